/*
 * Collects XY points, each with an emphasis flag and an attached data object, into two temporary
 * raw-deflate files: one for points and one for the converted data. It also tracks the X and Y
 * ranges and the smallest X step. After all adds, getInputStream and getDataInputStream switch
 * each file from writing to reading. close releases the streams and deletes both files.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.tracing.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class DataXYListBuilder
{
  private final File filename;

  private final File dataFilename;
  
  private DataOutputStream dos;

  private DataInputStream dis;

  private DataOutputStream ddos;

  private DataInputStream ddis;

  /**
   * Until the first add, these ranges keep their initial values, and minXSep stays at
   * Long.MAX_VALUE unless two points have different X.
   */
  private long lastX = Long.MIN_VALUE;
  
  private long minX = Long.MIN_VALUE;

  private long maxX = Long.MAX_VALUE;

  private long minY = Long.MAX_VALUE;

  private long maxY = Long.MIN_VALUE;

  private long minXSep = Long.MAX_VALUE;

  private int size;

  private final DataConverter converter;

  public DataXYListBuilder(File filename, File dataFilename, DataConverter converter) throws IOException
  {
    this.filename = filename;
    this.dataFilename = dataFilename;
    this.converter = converter;
    // Raw deflate without header (nowrap true); the readers use Inflater(true) to match. Files are
    // the given names with .gz appended.
    dos = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(filename + ".gz"), new Deflater(Deflater.BEST_SPEED, true))));
    ddos = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(new FileOutputStream(dataFilename + ".gz"), new Deflater(Deflater.BEST_SPEED, true))));
  }

  /**
   * Each point takes 17 bytes before compression: x, y, and 1 or 0 for emphasis. Null data skips
   * the converter and stores length 0.
   */
  public void add(long x, long y, boolean empazised, Object data) throws IOException
  {
    dos.writeLong(x);
    dos.writeLong(y);
    dos.writeByte(empazised ? 1 : 0);
    byte[] bytes = data == null ? new byte[0] : converter.convert(data);
    // Lengths below 255 take one byte; longer payloads write -1 and then a 4-byte length, so 300
    // bytes become -1, 300, then the bytes.
    if (bytes.length < 255)
    {
      ddos.writeByte(bytes.length);
    }
    else
    {
      ddos.writeByte(-1);
      ddos.writeInt(bytes.length);
    }
    ddos.write(bytes);
    
    if (size == 0)
    {
      minX = x;
      maxX = x;

      minY = y;
      maxY = y;
    }
    else
    {
      minX = Math.min(minX, x);
      maxX = Math.max(maxX, x);

      minY = Math.min(minY, y);
      maxY = Math.max(maxY, y);

      // X must not decrease, and equal X values do not count as a separation, so X values 0, 10,
      // 10, 25 give a minimum separation of 10.
      long sep = x - lastX;
      assert (sep >= 0);
      if (sep > 0)
      {
        minXSep = Math.min(minXSep, sep);
      }
    }

    size++;
    lastX = x;
  }

  public File getFilename()
  {
    return filename;
  }

  public File getDataFilename()
  {
    return dataFilename;
  }

  /**
   * Closing the writer flushes the compressed data before reading, and add can no longer be used
   * afterwards.
   */
  public DataInputStream getInputStream() throws IOException
  {
    dos.close();
    dos = null;
    dis = new DataInputStream(new BufferedInputStream(new InflaterInputStream(new FileInputStream(filename + ".gz"), new Inflater(true))));
    return dis;
  }
  
  public DataInputStream getDataInputStream() throws IOException
  {
    // Returns null once the data file has already been switched to reading.
    if (ddos == null)
    {
      return null;
    }
    ddos.close();
    ddos = null;
    ddis = new DataInputStream(new BufferedInputStream(new InflaterInputStream(new FileInputStream(dataFilename + ".gz"), new Inflater(true))));
    return ddis;
  }

  /**
   * Each stream is closed separately so one failure does not leave the others open. The temporary
   * files are deleted afterwards, so reading must finish first.
   */
  public void close()
  {
    try
    {
      if (dos != null)
      {
        dos.close();
      }
    }
    catch (IOException e)
    {
      Trace.warn("Could not close", e);
    }
    try
    {
      if (dis != null)
      {
        dis.close();
      }
    }
    catch (IOException e)
    {
      Trace.warn("Could not close", e);
    }

    try
    {
      if (ddos != null)
      {
        ddos.close();
      }
    }
    catch (IOException e)
    {
      Trace.warn("Could not close", e);
    }
    try
    {
      if (ddis != null)
      {
        ddis.close();
      }
    }
    catch (IOException e)
    {
      Trace.warn("Could not close", e);
    }

    new File(filename + ".gz").delete();
    new File(dataFilename + ".gz").delete();
  }

  public long getMinX()
  {
    return minX;
  }

  public long getMaxX()
  {
    return maxX;
  }

  public long getMinY()
  {
    return minY;
  }

  public long getMaxY()
  {
    return maxY;
  }

  public int getSize()
  {
    return size;
  }

  public long getMinimumXSeparation()
  {
    return minXSep;
  }

  public DataConverter getConverter()
  {
    return converter;
  }
}
