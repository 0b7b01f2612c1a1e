/*
 * Maps timestamps to event counts for a snapshot. The creating constructor reads the snapshot's
 * event stream once. For each heartbeat and GC statistic it writes a pair of longs (timestamp,
 * events read so far) to a side file, and keeps every 4096th timestamp in memory as a supporting
 * point. getBookmarks uses these points to seek near a timestamp, then scans the file record by
 * record. This relies on timestamps in the file rising with position. write copies the header, the
 * points and the raw file into a resource, and the reading constructor rebuilds the side file from
 * it.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.pair.LongPair;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TimestampToBookmarkConverterImpl extends AbstractResource implements TimestampToBookmarkConverter
{

  private static final int VERSION = 0;
  
  /**
   * Instance initializers run after super(name), so getResourceName inside getFileName already
   * sees the name.
   */
  private final File filename = getFileName();
  
  /**
   * Entry k holds the timestamp of record k * 2^supportingPointLog in the side file.
   */
  private final long [] supportingPoints;

  /**
   * Number of 16-byte pairs in the side file.
   */
  private final int size;
  
  private final int supportingPointLog;
  
  /**
   * Number of packets the reader had read when the scan ended. getBookmarks returns it as the end
   * bookmark when the file holds no pairs.
   */
  private long lastPacketNr;
  
  protected TimestampToBookmarkConverterImpl(ResourceName name, ProgressReporter reporter) throws IOException
  {
    super(name);
    
    final Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
    // A value of 12 gives one supporting point per 4096 records. It is persisted, so a reloaded
    // resource keeps the spacing it was built with.
    supportingPointLog = 12;
    Creator creator = new Creator(filename, 1 << supportingPointLog);
    
    ProfilingReader reader = snapshot.getEventReader(reporter);
    try
    {
      ProfilingPacket packet;
      while (null != (packet = reader.nextPacket()))
      {
        if (packet instanceof HeartBeatEvent)
        {
          creator.add(((HeartBeatEvent) packet).getTimeMillis(), reader.createBookmark().getNrOfReadEvents());
        }
        else if (packet instanceof GcStatistic)
        {
          GcStatistic gc = (GcStatistic) packet;
          // GC records use the end of the collection, with the duration divided by 1000 first. For
          // example, timestamp 5000 and duration 2500 store 5002.
          long timeStamp = gc.getTimestamp() + gc.getDuration() / 1000;
          creator.add(timeStamp, reader.createBookmark().getNrOfReadEvents());
        }
      }
    }
    finally
    {
      reader.close();
    }
    // This call also closes the side file's stream, so it must come after the last add.
    supportingPoints = creator.getSupportingPoints();
    size = creator.getSize();
    lastPacketNr = reader.getNrOfReadPackets();
  }
  
  public TimestampToBookmarkConverterImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
  {
    super(name);
    
    reader.readVersion(VERSION);
    size = reader.readInt32();
    lastPacketNr = reader.readInt64();
    supportingPointLog = reader.readInt32();
    
    // The stored work value is registered before the byte copy below reports against it.
    reporter.addWork(I18n.___2("Reading the time series"), reader.readInt64());
    supportingPoints = new long[reader.readInt32()];
    for (int i = 0; i < supportingPoints.length; ++i)
    {
      supportingPoints[i] = reader.readInt64();
    }
    
    // Byte length of the pair data. It is copied in chunks of up to 8192 bytes into the local side
    // file.
    long left = reader.readInt64();
    final RandomAccessFile file = new RandomAccessFile(filename, "rw"); //$NON-NLS-1$
    byte [] buffer = new byte[8192];
    try
    {
      while (left > 0)
      {
        int toRead = (int)Math.min(buffer.length, left);
        reporter.reportWorkOrThrow(toRead);
        reader.readBytes(buffer, 0, toRead);
        file.write(buffer, 0, toRead);
        left -= toRead;
      }
    }
    finally
    {
      file.close();
    }
  }
  
  public static TimestampToBookmarkConverterImpl create(ResourceName name, ProgressReporter reporter) throws IOException
  {
    return new TimestampToBookmarkConverterImpl(name, reporter);
  }

  /**
   * Streams pairs to the side file and samples a supporting point at the start of each block.
   */
  private static class Creator
  {
    private int left;
    
    private DataOutputStream dos;
    
    private final SplitArray64 supportingPoints;
    
    private int size;
    
    private final int supportingPointDistance;
    
    public Creator(File filename, int supportingPointDistance) throws IOException
    {
      dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
      this.supportingPointDistance = supportingPointDistance;
      supportingPoints = new SplitArray64();
      left = 0;
    }
    
    public void add(long timeStamp, long packeteNr) throws IOException
    {
      dos.writeLong(timeStamp);
      dos.writeLong(packeteNr);
      // left starts at 0, so the first record always opens a block. After that, one record in
      // every supportingPointDistance does: with 4096 these are records 0, 4096 and 8192.
      if (left == 0)
      {
        supportingPoints.resize(supportingPoints.size() + 1);
        supportingPoints.set(supportingPoints.size() - 1, timeStamp);
        left = supportingPointDistance;
      }
      --left;
      ++size;
    }
    
    public int getSize()
    {
      return size;
    }

    public long[] getSupportingPoints()
    {
      long [] result = new long[(int)supportingPoints.size()];
      for (int i = 0; i < result.length; ++i)
      {
        result[i] = supportingPoints.get(i);
      }

      try
      {
        dos.close();
      }
      catch (IOException e)
      {
        Trace.warn("Could not close", e); //$NON-NLS-1$
      }
      
      return result;
    }
  }

  /** 
   * {@inheritDoc}
   */
  public LongPair getBookmarks(long startTimestamp, long endTimestamp)
  {
    assert(startTimestamp <= endTimestamp);
    
    // With no pairs, the whole packet range from 0 to lastPacketNr is returned.
    if (0 == size)
    {
      return new LongPair(0, lastPacketNr);
    }
    
    // search the supporting point that comes directly before {@link startTimestamp}
    int pos = supportingPoints.length - 1;
    // Scans back to the last supporting point at or before startTimestamp. If none qualifies, pos
    // ends at -1 and is clamped to 0 below.
    while (pos >= 0 && supportingPoints[pos] > startTimestamp)
    {
      --pos;
    }
    // we go back one more supporting point to be sure to catch overlaps at the supporting points
    pos = Math.max(0, pos - 1);
    
    // this can be optimized by using an iterator
    RandomAccessFile file = null;
    try
    {
      file = new RandomAccessFile(filename, "r"); //$NON-NLS-1$
      // Each record is 16 bytes. For example, pos 2 starts at record 8192, at byte offset 131072.
      int i = pos * (1 << supportingPointLog);
      file.seek(16L * i);
      
      long start = 0;
      while (i < size)
      {
        long ts = file.readLong();
        long packetNr = file.readLong();
        // start becomes the event count of the last record with a timestamp at or before
        // startTimestamp. On an exact match the scan stops, so the first of several equal
        // timestamps wins. If the first record is already later, start stays 0.
        if (ts > startTimestamp)
        {
          break;
        }
        start = packetNr;
        ++i;
        if (ts == startTimestamp)
        {
          break;
        }
      }

      // now find the first supporting point after {@link endTimestamp}
      while (pos < supportingPoints.length && endTimestamp >= supportingPoints[pos])
      {
        ++pos;
      }
      // Stays -1 if no scanned record is at or before endTimestamp.
      long end = -1;
      // again, we go back one supporting point to be sure to catch overlaps at the supporting points
      pos = Math.max(0, pos - 1);

      i = pos * (1 << supportingPointLog);
      file.seek(16L * i);
      while (i < size)
      {
        long ts = file.readLong();
        long packetNr = file.readLong();
        // There is no break on equality here, so among equal timestamps the last record's count is
        // used.
        if (ts > endTimestamp)
        {
          break;
        }
        end = packetNr;
        ++i;
      }
      
      return new LongPair(start, end);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    finally
    {
      if (file != null)
      {
        try
        {
          file.close();
        }
        catch (IOException e)
        {
          Trace.warn("Could not close file", e); //$NON-NLS-1$
        }
      }
    }
  }

  /** 
   * {@inheritDoc}
   */
  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
  {
    writer.writeVersion(VERSION);
    writer.writeInt32(size);
    writer.writeInt64(lastPacketNr);
    writer.writeInt32(supportingPointLog);
    
    writer.writeInt64(calculateWriteWork());
    writer.writeInt32(supportingPoints.length);
    for (int i = 0; i < supportingPoints.length; ++i)
    {
      writer.writeInt64(supportingPoints[i]);
    }

    // The write order must match the reading constructor: version, size, lastPacketNr, log, work,
    // point count, points, byte length, then the bytes.
    long left = filename.length();
    assert(left == 16L * size);
    writer.writeInt64(left);
    final RandomAccessFile file = new RandomAccessFile(filename, "r"); //$NON-NLS-1$
    try
    {
      byte[] buffer = new byte[8192];
      while (left > 0)
      {
        int toRead = (int) Math.min(buffer.length, left);
        reporter.reportWorkOrThrow(toRead);
        file.readFully(buffer, 0, toRead);
        writer.writeBytes(buffer, 0, toRead);
        left -= toRead;
      }
    }
    finally
    {
      file.close();
    }
  }

  /** 
   * {@inheritDoc}
   */
  public long calculateWriteWork()
  {
    // One unit per supporting point plus one per byte of the side file.
    return supportingPoints.length + filename.length();
  }

  private File getFileName()
  {
    ResourceManager manager = getResourceName().getResourceManager();
    String prefix = manager.getAddonPrefix(getResourceName());
    // The side file sits beside the resource, named by the manager's addon prefix plus ".dat".
    return new File(prefix + ".dat"); //$NON-NLS-1$
  }

  /** 
   * {@inheritDoc}
   */
  public boolean isModifiable()
  {
    return false;
  }

  /** 
   * {@inheritDoc}
   */
  public ResourceName[] getDependents()
  {
    return null;
  }

}
