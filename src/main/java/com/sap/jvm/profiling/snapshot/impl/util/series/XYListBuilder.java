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

/**
 * Helper class for writing an XYList
 */
public class XYListBuilder {
  /**
   * Name of the (old) file
   */
  private final File filename;

  /**
   * DataOutputStream for writing the events
   */
  protected DataOutputStream dos;
  /**
   * DataInputStream for reading the events again
   */
  private DataInputStream dis;

  /**
   * Last x value
   */
  private long lastX = Long.MIN_VALUE;

  /**
   * Minimum x value
   */
  private long minX = Long.MIN_VALUE;

  /**
   * Maximum x value
   */
  private long maxX = Long.MAX_VALUE;

  /**
   * Minimum y value
   */
  private long minY = Long.MAX_VALUE;

  /**
   * Maximum y value
   */
  private long maxY = Long.MIN_VALUE;

  /**
   * Last y-value
   */
  private long lastY;

  /**
   * Minimum x-separation
   */
  private long minXSep = Long.MAX_VALUE;

  /**
   * Number of entries
   */
  private int size;

  /**
   * Constructor
   *
   * @param filename Name of the temporary file
   * @throws IOException
   */
  public XYListBuilder(final File filename) throws IOException {
    // Only the base name is kept. The file on disk is this name plus ".gz", and getFilename
    // returns the base name.
    this.filename = filename;
    dos = new DataOutputStream(new BufferedOutputStream(
      new DeflaterOutputStream(new FileOutputStream(filename + ".gz"),
        new Deflater(Deflater.BEST_SPEED, false))));
  }

  /**
   * Add pair
   *
   * @return Whether the pair was added
   */
  public boolean add(final long x, final long y) throws IOException {
    // The first pair sets the ranges. With no pairs the getters return the initial values, and
    // minXSep stays Long.MAX_VALUE, as it does when all x are equal.
    if (size == 0) {
      minX = x;
      maxX = x;
      minY = y;
      maxY = y;
    } else {
      // x must not decrease, so a smaller x is rejected: it is not written and changes neither
      // the ranges nor the last y. An equal x is accepted but does not count as a separation:
      // x = 10, 10, 15 gives 5.
      final long sep = x - lastX;
      if (sep < 0) {
        return false;
      } else if (sep > 0) {
        minXSep = Math.min(minXSep, sep);
      }

      minX = Math.min(minX, x);
      maxX = Math.max(maxX, x);
      minY = Math.min(minY, y);
      maxY = Math.max(maxY, y);
    }

    // Each pair takes 16 bytes, x then y, with no header, so readers rely on getSize() for the
    // count.
    dos.writeLong(x);
    dos.writeLong(y);

    ++size;
    lastX = x;
    lastY = y;

    return true;
  }

  /**
   * The file holding the events
   */
  public File getFilename() {
    return filename;
  }

  /**
   * Returns a new DataInputStream for the temporary file
   */
  public DataInputStream getInputStream() throws IOException {
    // This ends writing. Call it once and only after the last add, since dos is null afterwards.
    dos.close();
    dos = null;

    dis = new DataInputStream(new BufferedInputStream(
      new InflaterInputStream(new FileInputStream(filename + ".gz"), new Inflater(false))));

    return dis;
  }

  /**
   * Closes this builder. Deletes the files
   */
  public void close() {
    try {
      if (dos != null) {
        dos.close();
      }
    } catch (final IOException ex) {
      Trace.warn(ex, "Could not close");
    }
    try {
      if (dis != null) {
        dis.close();
      }
    } catch (final IOException ex) {
      Trace.warn(ex, "Could not close");
    }

    new File(filename + ".gz").delete();
  }

  /**
   * Minimum x value
   */
  public long getMinX() {
    return minX;
  }

  /**
   * Maximum x value
   */
  public long getMaxX() {
    return maxX;
  }

  /**
   * Minimum y value
   */
  public long getMinY() {
    return minY;
  }

  /**
   * Maximum y value
   */
  public long getMaxY() {
    return maxY;
  }

  /**
   * Last y value
   */
  public long getLastY() {
    return lastY;
  }

  /**
   * Number of entries
   */
  public int getSize() {
    return size;
  }

  /**
   * Minimum x-separation
   */
  public long getMinimumXSeparation() {
    return minXSep;
  }
}
