package com.sap.jvm.profiling.snapshot.impl.util.series;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Helper class for writing an XEventList
 */
public class XEventListBuilder {
  /**
   * Name of the (old) file
   */
  private final File filename;

  /**
   * Minimum x-position
   */
  private long minX = Long.MAX_VALUE;

  /**
   * Maximum x-position
   */
  private long maxX = Long.MIN_VALUE;

  /**
   * Number of entries
   */
  private int size;
  /**
   * DataOutputStream for writing the events
   */
  private DataOutputStream dos;

  /**
   * For converting data to bytes
   */
  private DataConverter converter;

  /**
   * Constructor
   *
   * @param filename Name of the file
   */
  public XEventListBuilder(final File filename, final DataConverter converter) throws IOException {
    // The events go to a file named after the given one plus ".gz". Its content is zlib-framed
    // deflate data, read back with an Inflater that uses the same header setting.
    this.filename = new File(filename + ".gz");
    this.converter = converter;
    dos = new DataOutputStream(new BufferedOutputStream(new DeflaterOutputStream(
      new FileOutputStream(this.filename), new Deflater(Deflater.BEST_SPEED, false))));
  }

  /**
   * Add an event without span and without data
   */
  public void add(final long x) throws IOException {
    dos.writeLong(x);
    dos.writeLong(0L);
    dos.writeByte(0);

    ++size;
    minX = Math.min(minX, x);
    maxX = Math.max(maxX, x);
  }

  /**
   * Add an event without span
   */
  public void add(final long x, final Object data) throws IOException {
    assert data == null || converter != null;

    dos.writeLong(x);
    dos.writeLong(0L);
    if (data == null) {
      dos.write(0);
    } else {
      byte[] bytes = converter.convert(data);
      // Lengths 0 to 254 fit in one byte, and 255 marks that a four-byte length follows. For
      // example, 300 bytes are written as 0xff and then 300. Null and empty data both write a
      // single 0.
      if (bytes.length < 255) {
        dos.write((byte) bytes.length);
      } else {
        dos.writeByte((byte) 0xff);
        dos.writeInt(bytes.length);
      }
      dos.write(bytes);
    }

    ++size;
    minX = Math.min(minX, x);
    maxX = Math.max(maxX, x);
  }

  /**
   * Add an event without data
   */
  public void add(final long x, final long range) throws IOException {
    dos.writeLong(x);
    dos.writeLong(range);
    dos.writeByte(0);

    ++size;
    minX = Math.min(minX, x);
    // The maximum covers the end of the span, x + range, not only its start.
    maxX = Math.max(maxX, x + range);
  }

  /**
   * Add an event
   */
  public void add(final long x, final long range, final Object data) throws IOException {
    assert data == null || converter != null;

    dos.writeLong(x);
    dos.writeLong(range);
    if (data == null) {
      dos.write(0);
    } else {
      byte[] bytes = converter.convert(data);
      if (bytes.length < 255) {
        dos.write((byte) bytes.length);
      } else {
        dos.writeByte((byte) 0xff);
        dos.writeInt(bytes.length);
      }
      dos.write(bytes);
    }

    ++size;
    minX = Math.min(minX, x);
    maxX = Math.max(maxX, x + range);
  }

  /**
   * Minimum X-position
   */
  public long getMinX() {
    return minX;
  }

  /**
   * Maximum X-Position
   */
  public long getMaxX() {
    return maxX;
  }

  /**
   * Number of entries
   */
  public int getSize() {
    return size;
  }

  /**
   * The file holding the events
   */
  public File getFilename() throws IOException {
    // The first call closes the stream so the file is complete. Any add after this fails because
    // the stream is gone.
    if (dos != null) {
      dos.close();
      dos = null;
    }

    return filename;
  }

  /**
   * The converter for the data.
   */
  public DataConverter getConverter() {
    return converter;
  }
}
