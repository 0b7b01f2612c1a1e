package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.dataset.XLongPredicate;
import com.sap.jvm.profiling.util.dataset.XYList;
import com.sap.jvm.profiling.util.dataset.XYListIterator;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Implementation of a data XY list that can be used to store any type of data along with the points
 */
public class Uint16BasedDataXYList implements WritableTimeSeries, XYList
{
  /**
   * File layout: per point two chars (x offset, then y with bit 15 as emphasis), so 4 bytes per
   * point. Then nrOfSupportPoints longs of supporting x values at size*4, ints of point indices at
   * size*4 + n*8, and ints of data sizes at size*4 + n*12. The getters depend on this order.
   */
  private static final int VERSION = 2;
  
  private final long minX;
  
  private final long maxX;
  
  private final long minY;
  
  private final long maxY;
  
  private final long lastY;

  private final int xLog;

  private final int yLog;
  
  private final int size;
  
  private final int nrOfSupportPoints;

  private FileCollection.Array<long[]> supportingPointsArray;
  
  private FileCollection.Array<int[]> supportingPointIndicesArray;

  private FileCollection.Array<int[]> supportingPointDataSizesArray;

  private FileCollection.Array<char[]> dataArray;

  private int fileIndex;
  
  private int dataFileIndex;
  
  private FileCollection fileCollection;
  
  private FileCollection dataFileCollection;
  
  private final DataConverter converter;
  
  /**
   * Creates a new Uint16BasedDataXYList from the data stored in the DataXYListBuilder 
   * @param dos File that will contain the time series
   * @param ddos File that will contain the data
   * @param builder Builder that contains the data from the before calculated time series
   * @param reporter Progress reporter for the creation process
   * @throws IOException Thrown if any of the input/output operations fails
   */
  public Uint16BasedDataXYList(DataOutputStream dos, DataOutputStream ddos, DataXYListBuilder builder, ProgressReporter reporter) throws IOException
  {
    minX = builder.getMinX();
    maxX = builder.getMaxX();
    minY = builder.getMinY();
    maxY = builder.getMaxY();
    lastY = builder.getLastY();
    xLog = Uint16BasedXYList.getLogForScale(builder.getMinimumXSeparation() / (1 << 17));
    // y is scaled to 15 bits so bit 15 of the char stays free for the emphasis flag.
    yLog = Uint16BasedXYList.getLogForScale((maxY - minY) / (1 << 14));
    size = builder.getSize();
    converter = builder.getConverter();

    SplitArray64 sp = new SplitArray64();
    SplitArray32 spi = new SplitArray32();
    SplitArray32 spds = new SplitArray32();
    int nrOfPoints = 0;
    int lastPointNr = -1;
    
    DataInputStream dis = builder.getInputStream();
    
    DataInputStream ddis = builder.getDataInputStream();
    long xOff = 0;
    int dataOffset = 0;
    int toSkip = 0;
    
    try
    {
      long lastX = Long.MIN_VALUE;
      for (int i = 0; i < size; ++i)
      {
        reporter.reportNextOrThrow();
        long x = dis.readLong();
        long y = dis.readLong();
        char emphasized = dis.readByte() != 0 ? (char) (1 << 15) : 0;
        
        // Data records are length-prefixed: one byte for lengths below 255, otherwise 255 followed
        // by a 4-byte int. A 300-byte payload therefore takes 5 + 300 = 305 bytes, and toSkip
        // holds that full record length.
        int dataSize = ddis.readByte() & 0xFF;
        toSkip = 1 + dataSize;
        if (dataSize == 255)
        {
          dataSize = ddis.readInt();
          toSkip = 5 + dataSize;
        }
        
        byte [] data = new byte[dataSize];
        ddis.readFully(data);
        
        // Rewritten to ddos in the same length-prefixed format, so getData can parse it.
        if (dataSize < 255)
        {
          ddos.writeByte(dataSize);
          ddos.write(data);
        }
        else
        {
          ddos.writeByte(255);
          ddos.writeInt(dataSize);
          ddos.write(data);
        }
        
        assert(x >= minX && x <= maxX);
        // Bucket number of x. A new bucket starts every 2^(xLog+16) x units from minX, e.g. every
        // 65536 units when xLog is 0. The first point of each new bucket becomes a supporting
        // point.
        int pointNr = (int) ((x - minX) >>> (xLog + 16));
        if (pointNr > lastPointNr)
        {
          lastPointNr = pointNr;
          sp.resize(nrOfPoints + 1);
          spi.resize(nrOfPoints + 1);
          spds.resize(nrOfPoints + 1);
          sp.set(nrOfPoints, x);
          spi.set(nrOfPoints, i);
          // Stores the bytes of data records since the previous supporting point, with 0 for the
          // first. A bucket's data offset is the sum of entries up to and including it.
          spds.set(nrOfPoints, dataOffset);
          dataOffset = 0;
          xOff = x;
          ++nrOfPoints;
        }

        // Relative to the bucket's first x, which lies in the same bucket, so it fits in 16 bits
        // after the shift.
        int xCompressed = (int) ((x - xOff) >>> xLog);
        int yCompressed = (int) ((y - minY) >>> yLog);
        assert(xCompressed < (1 << 16) && xCompressed >= 0); 
        assert(yCompressed < (1 << 15) && yCompressed >= 0); 
        assert(lastX <= x);
        lastX = x;
        dataOffset += toSkip;
        
        dos.writeChar(xCompressed);
        dos.writeChar(emphasized | yCompressed);
      }
      
      long[] supportingPoints = new long[nrOfPoints + 1];
      for (int i = 0; i < nrOfPoints; ++i)
      {
        supportingPoints[i] = sp.get(i);
      }
      // Sentinel larger than any real x. binarySearch never lands past the last real point, and
      // the iterator's lookup at supportingPointIndex + 1 stays in bounds.
      supportingPoints[nrOfPoints] = Long.MAX_VALUE - 1; 
      sp = null;

      int[] supportingPointIndices = new int[nrOfPoints + 1];
      for (int i = 0; i < nrOfPoints; ++i)
      {
        supportingPointIndices[i] = spi.get(i);
      }
      // Sentinel index equal to size, so nextSupportingPointIndex never matches a real index after
      // the last bucket.
      supportingPointIndices[nrOfPoints] = size; 
      spi = null;
      
      int[] supportingPointDataSizes = new int[nrOfPoints + 1];
      for (int i = 0; i < nrOfPoints; ++i)
      {
        supportingPointDataSizes[i] = spds.get(i);
      }
      supportingPointDataSizes[nrOfPoints] = size; 
      spds = null;

      for (int i = 0; i <= nrOfPoints; ++i)
      {
        dos.writeLong(supportingPoints[i]);
      }
      for (int i = 0; i <= nrOfPoints; ++i)
      {
        dos.writeInt(supportingPointIndices[i]);
      }
      for (int i = 0; i <= nrOfPoints; ++i)
      {
        dos.writeInt(supportingPointDataSizes[i]);
      }
    }
    finally
    {
      dos.close();
      ddos.close();
    }
    // Counts the sentinel entry.
    nrOfSupportPoints = nrOfPoints + 1;
  }

  public Uint16BasedDataXYList(FileCollection fileCollection, FileCollection dataFileCollection, DataConverter converter, BasicResourceReader reader, ProgressReporter reporter) throws IOException
  {
    this.converter = converter;
    reader.readVersion(VERSION);
    
    minX = reader.readInt64();
    maxX = reader.readInt64();
    minY = reader.readInt64();
    maxY = reader.readInt64();
    lastY = reader.readInt64();
    xLog = reader.readInt32();
    yLog = reader.readInt32();
    size = reader.readInt32();
    nrOfSupportPoints = reader.readInt32();
    fileIndex = reader.readInt32();
    dataFileIndex = reader.readInt32();
    assignFile(fileCollection, fileIndex, dataFileCollection, dataFileIndex);
  }
  
  /**
   * Rebinds the backing files. Arrays already loaded by the getters are kept.
   */
  public void assignFile(FileCollection collection, int index, FileCollection dataCollection, int dataIndex)
  {
    fileIndex = index;
    fileCollection = collection;
    dataFileIndex = dataIndex;
    dataFileCollection = dataCollection;
  }
  
  /**
   * Returns the minimum x value, that this list contains 
   * @return minimum x value
   */
  public long getMinX()
  {
    return minX;
  }

  /**
   * Returns the maximum x value, that this list contains 
   * @return maximum x value
   */
  public long getMaxX()
  {
    return maxX;
  }

  /**
   * Returns the minimum y value, that this list contains 
   * @return minimum y value
   */
  public long getMinY()
  {
    return minY;
  }

  /**
   * Returns the maximum y value, that this list contains 
   * @return maximum y value
   */
  public long getMaxY()
  {
    return maxY;
  }
  
  /**
   * Returns the last y value in the list
   * @return last y value
   */
  public long getLastY()
  {
    return lastY;
  }

  /**
   * Returns the number of points in this list
   * @return number of points in this list
   */
  public int getSize()
  {
    return size;
  }
  
  private synchronized long [] getSupportingPoints()
  {
    if (null == supportingPointsArray)
    {
      // The supporting x values start after size points of 4 bytes each.
      supportingPointsArray = fileCollection.getLongArray(fileIndex, size * 4, nrOfSupportPoints);
    }
    return supportingPointsArray.getContent();
  }

  private synchronized int [] getSupportingPointIndices()
  {
    if (null == supportingPointIndicesArray)
    {
      supportingPointIndicesArray = fileCollection.getIntArray(fileIndex, size * 4 + nrOfSupportPoints * 8, nrOfSupportPoints);
    }
    return supportingPointIndicesArray.getContent();
  }

  private synchronized int [] getSupportingPointDataSizes()
  {
    if (null == supportingPointDataSizesArray)
    {
      supportingPointDataSizesArray = fileCollection.getIntArray(fileIndex, size * 4 + nrOfSupportPoints * 12, nrOfSupportPoints);
    }
    return supportingPointDataSizesArray.getContent();
  }

  private synchronized char [] getData()
  {
    if (null == dataArray)
    {
      // Two chars per point.
      dataArray = fileCollection.getCharArray(fileIndex, 0, size * 2);
    }
    return dataArray.getContent();
  }

  /**
   * Returns the index of a x value that is contained in this list.
   * If there is no such x value in the list, then the index of the largest x smaller is returned.
   * @param x The x value for that we search the index
   * @return The index of the largest x smaller than or equal to {@link x}
   */
  public int getIndexOfX(long x)
  {
    // Out-of-range x is clamped to the first or last index.
    if (x < minX)
    {
      return 0;
    } 

    if (x > maxX)
    {
      return size - 1;
    }
    
    int pos = Arrays.binarySearch(getSupportingPoints(), x);
    if (pos >= 0)
    {
      // x is exactly one supporting point
      return getSupportingPointIndices()[pos];
    }
    
    // x is between two supporting points
    assert(pos < -1);
    // Index of the last supporting point below x. x >= minX keeps pos >= 0, assuming the first
    // point has x equal to minX.
    pos = -pos - 2;
    int index = getSupportingPointIndices()[pos];
    assert(getX(index) < x);
    XYListIterator it = getIterator(index, size - 1);
    while (it.next())
    {
      if (it.x >= x)
      {
        assert(index > 0);
        it.close();
        // Returns the index on an exact match, otherwise the previous one, which has the largest x
        // below the target.
        return it.x == x ? index : index - 1;
      }
      ++index;
    }
    
    it.close();
    return size - 1;
  }

  /**
   * Returns the x value for the given index
   * @param index index of the value to read
   * @pre assert(index >= 0 && index < size)
   * @return x value for the given index
   */
  public long getX(int index)
  {
    int supportingPointIndex = Arrays.binarySearch(getSupportingPointIndices(), index);
    if (supportingPointIndex < 0)
    {
      // An index inside a bucket maps to that bucket's supporting point. The max guards against
      // -1.
      supportingPointIndex = Math.max(0, -supportingPointIndex - 2);
    }
    char raw = getData()[index * 2];
    // Lossy within 2^xLog, e.g. supporting x 1000, raw 3, xLog 2 gives 1000 + 12 = 1012.
    return getSupportingPoints()[supportingPointIndex] + ((long)raw << xLog);
  }

  /**
   * Returns the y value for the given index
   * @param index index of the value to read
   * @pre assert(index >= 0 && index < size)
   * @return y value for the given index
   */
  public long getY(int index)
  {
    char raw = (char) (getData()[1 + index * 2] & ((1 << 15) - 1));
    // Lossy within 2^yLog: only the upper bits of y - minY are stored.
    return minY + ((long)raw << yLog);
  }
  
  public boolean isEmphasized(int index)
  {
    char raw = (char) (getData()[1 + index * 2] & (1 << 15));
    return raw != 0;
  }

  /**
   * Returns the lowest index less or equal start from which on all x values up to start apply the given predicate
   * @param start Index to start the search from
   * @param predicate Predicate to apply on all x values
   * @pre assert(start >= 0 && start < size)
   * @pre assert(predicate.applies(getX(start)))
   * @post assert(return >= 0 && return <= start)
   * @post assert(predicate.applies(getX(return)))
   * @post assert(!predicate.applies(getX(return - 1)))
   * @return lowest index less or equal start from which on all x values up to start apply the given predicate
   */
  public int getLowest(int start, XLongPredicate predicate)
  {
    // Linear walk, and each getX does a binary search, so cost grows with the distance covered.
    int result = start;
    while (result >= 0 && predicate.applies(getX(result)))
    {
      --result;
    }
    return result + 1;
  }

  /**
   * Returns the highest index greater or equal start up to which all x values from start apply the given predicate
   * @param start Index to start the search from
   * @param predicate Predicate to apply on all x values
   * @pre assert(start >= 0 && start < size)
   * @pre assert(predicate.applies(getX(start)))
   * @post assert(return >= 0 && return >= start)
   * @post assert(predicate.applies(getX(return)))
   * @post assert(!predicate.applies(getX(return + 1)))
   * @return highest index greater or equal start up to which all x values from start apply the given predicate
   */
  public int getHighest(int start, XLongPredicate predicate)
  {
    int result = start;
    while (result < size && predicate.applies(getX(result)))
    {
      ++result;
    }
    return result - 1;
  }

  /**
   * Returns a new iterator for the list
   * @param firstIndex index of the first point the iterator returns
   * @param lastIndex index of the last point the iterator returns
   * @return new iterator for the list
   */
  public XYListIterator getIterator(int firstIndex, int lastIndex)
  {
    try
    {
      return new ListIterator(firstIndex, lastIndex);
    }
    catch (IOException e)
    {
      // we can not let this leave from this method, but we have to do something
      throw new RuntimeException(e);
    }
  }

  /**
   * Serializes the description of the list to the writer
   * @param writer BasicResourceWriter to write the data to
   * @param reporter Progress reporter for the serialization process
   * @throws IOException Thrown if any of the input/output operations fails
   */
  public void write(BasicResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    writer.writeVersion(VERSION);
    
    writer.writeInt64(minX);
    writer.writeInt64(maxX);
    writer.writeInt64(minY);
    writer.writeInt64(maxY);
    writer.writeInt64(lastY);
    writer.writeInt32(xLog);
    writer.writeInt32(yLog);
    writer.writeInt32(size);
    writer.writeInt32(nrOfSupportPoints);
    writer.writeInt32(fileIndex);
    writer.writeInt32(dataFileIndex);
  }

  class ListIterator extends XYListIterator
  {
    private int index;
    
    private int lastIndex;

    private long[] supportingPoints;

    private int[] supportingPointIndices;

    private char [] data;
    
    private int supportingPointIndex;
    
    private int nextSupportingPointIndex;
    
    private long xOff;

    public ListIterator(int firstIndex, int lastIndex) throws IOException
    {
      this.index = firstIndex;
      this.lastIndex = lastIndex;
      // For an empty range the arrays stay null, and next returns false right away.
      if (index <= lastIndex)
      {
        supportingPoints = getSupportingPoints();
        supportingPointIndices = getSupportingPointIndices();
        data = getData();
        
        int spi = Arrays.binarySearch(supportingPointIndices, index);
        supportingPointIndex = spi < 0 ? Math.max(0, -spi - 2) : spi;
        // The sentinel entry keeps this +1 lookup in bounds for the last bucket.
        nextSupportingPointIndex = supportingPointIndices[supportingPointIndex + 1]; 
        
        xOff = supportingPoints[supportingPointIndex];
      }
    }

    /**
     * Iterates the iterator to the next point in the list
     * @return <code>true</code> if there was a next point, else <code>false</code>
     */
    @Override
    public boolean next()
    {
      if (index > lastIndex)
      {
        return false;
      }
      
      // Crossing into the next bucket switches the base x.
      if (index == nextSupportingPointIndex)
      {
        ++supportingPointIndex;
        nextSupportingPointIndex = supportingPointIndices[supportingPointIndex + 1]; 
        xOff = supportingPoints[supportingPointIndex];
      }

      x = xOff + ((long)data[index * 2] << xLog);
      char raw = data[index * 2 + 1];
      y = minY + ((long)(raw & ((1 << 15) - 1)) << yLog);
      emphasized = (raw & (1 << 15)) != 0;
      ++index;
      return true;
    }

    /**
     * Closes the iterator and releases all its resources 
     */
    @Override
    public void close()
    {
      supportingPoints = null;
      supportingPointIndices = null;
      data = null;
    }
  }

  /**
   * {@inheritDoc}
   */
  public Object getData(long x, long y)
  {
    // Finds the bucket holding x, then counts the points before the first one with x at or above
    // the target.
    int pos = Arrays.binarySearch(getSupportingPoints(), x);
    if (pos < 0)
    {
      pos = Math.max(0, -pos - 2);
    }
    int index = getSupportingPointIndices()[pos];
    int startIndex = index;
    XYListIterator it = getIterator(index, size - 1);
    while (it.next())
    {
      if (x <= it.x)
      {
        it.close();
        break;
      }
      ++index;
    }
    
    // The sum of entries 0..pos gives the byte offset of bucket pos's first data record.
    long offset = 0;
    for (int i = 0; i <= pos; ++i)
    {
      offset += getSupportingPointDataSizes()[i];
    }
    
    DataInputStream dis = null;
    try
    {
      dis = dataFileCollection.getInputStream(dataFileIndex, 0);
      // Skips in chunks so each skipBytes argument fits in an int.
      int step = 1000000;
      while (offset > step)
      {
        dis.skipBytes(step);
        offset -= step;
      }
      dis.skipBytes((int) offset);
      
      // Skips the length-prefixed records of the points in this bucket that come before index.
      for (int i = startIndex; i < index; ++i)
      {
        int toSkip = dis.readByte() & 0xff;
        if (toSkip == 255)
        {
          toSkip = dis.readInt();
        }
        dis.skipBytes(toSkip);
      }
      
      int toSkip = dis.readByte() & 0xff;
      if (toSkip == 255)
      {
        toSkip = dis.readInt();
      }
      
      // A zero-length payload stands for null, as StringConverter writes for a null value.
      if (toSkip == 0)
      {
        return null;
      }
      
      byte [] result = new byte[toSkip];
      dis.readFully(result);
      return converter.convert(result);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      if (dis != null)
      {
        try
        {
          dis.close();
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
      }
    }
  }
}
