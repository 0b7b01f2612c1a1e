package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.BasicResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.util.dataset.XEventList;
import com.sap.jvm.profiling.util.dataset.XEventListIterator;
import com.sap.jvm.util.persistence.FileHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * XEventListImpl
 */
public class XEventListImpl implements WritableTimeSeries, XEventList {
  /**
   * Serialization version
   */
  private static final int VERSION = 1;

  /**
   * Minimum x-position
   */
  private final long minX;

  /**
   * Maximum x-position
   */
  private final long maxX;

  /**
   * Number of entries
   */
  private final int size;

  /**
   * For converting bytes to data (or null if no data)
   */
  private final DataConverter converter;

  /**
   * The file index within the file collection
   */
  private int fileIndex;

  /**
   * The file collection
   */
  private FileCollection fileCollection;

  /**
   * Constructor used by the builder
   *
   * @param dos The file system stream
   * @param builder The builder
   */
  public XEventListImpl(final DataOutputStream dos, final XEventListBuilder builder)
      throws IOException {
    minX = builder.getMinX();
    maxX = builder.getMaxX();
    size = builder.getSize();
    converter = builder.getConverter();

    // builder.getFilename() closes the builder's stream first, so the compressed file is complete
    // before it is inflated into dos. The events are stored uncompressed.
    InputStream is =
      new InflaterInputStream(new FileInputStream(builder.getFilename()), new Inflater(false));
    FileHelper.copy(is, dos);
    is.close();
    // The passed stream is closed here, so the caller must not write to it afterwards.
    dos.close();

    builder.getFilename().delete();
  }

  /**
   * Constructor used by reader
   *
   * @param fileCollection The file collection where the data stream is located
   * @param converter Converter for converting bytes to object (or null if to be ignored)
   * @param reader The resource reader
   * @param reporter The progress reporter
   */
  public XEventListImpl(final FileCollection fileCollection, final DataConverter converter,
      final BasicResourceReader reader, final ProgressReporter reporter) throws IOException {
    // Fields are read in the order write() emits them. The converter is not stored and comes from
    // the caller.
    reader.readVersion(VERSION);

    minX = reader.readInt64();
    maxX = reader.readInt64();
    size = reader.readInt32();
    fileIndex = reader.readInt32();

    this.fileCollection = fileCollection;
    this.converter = converter;
  }

  @Override
  public void assignFile(final FileCollection collection, final int index,
      final FileCollection dataCollection, final int dataIndex) {
    // Lists made by the builder have no file collection until this is called, so getIterator fails
    // before it. dataCollection and dataIndex are ignored.
    this.fileIndex = index;
    this.fileCollection = collection;
  }

  public long getMinX() {
    return minX;
  }

  public long getMaxX() {
    return maxX;
  }

  public int getSize() {
    return size;
  }

  public XEventListIterator getIterator() {
    try {
      return new Iterator();
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void write(final BasicResourceWriter writer, final ProgressReporter reporter)
      throws IOException {
    writer.writeVersion(VERSION);

    writer.writeInt64(minX);
    writer.writeInt64(maxX);
    writer.writeInt32(size);
    writer.writeInt32(fileIndex);
  }

  /**
   * Private class for iterating the events
   */
  private class Iterator extends XEventListIterator {
    /**
     * Input stream to the data file
     */
    private DataInputStream dis;

    /**
     * Entries left
     */
    private int left;

    /**
     * Constructor
     */
    public Iterator() throws IOException {
      dis = fileCollection.getInputStream(fileIndex, 0);

      // The stored count ends the iteration, not the end of the stream.
      left = size;
    }

    public boolean next() {
      if (left == 0) {
        return false;
      }

      --left;

      try {
        x = dis.readLong();
        range = dis.readLong();

        // This is an unsigned length byte from 0 to 255, where 255 means a four-byte length
        // follows.
        int dataLen = dis.readByte() & 0xff;
        if (dataLen == 0xff) {
          dataLen = dis.readInt();
        }

        // Without a converter, payload bytes are read and discarded, and data is null.
        if (converter != null) {
          byte[] tmp = new byte[dataLen];
          int off = 0;
          // read() may return fewer bytes than asked, so this loops until the buffer is full. A
          // result of 0 or -1 means the data ended early.
          while (dataLen > 0) {
            int read = dis.read(tmp, off, dataLen);
            if (read <= 0) {
              throw new RuntimeException("Could not read the data");
            }

            off += read;
            dataLen -= read;
          }

          // A zero length still calls the converter, with an empty array.
          data = converter.convert(tmp);
        } else {
          dis.readFully(new byte[dataLen]);
          data = null;
        }

        return true;
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * Implementation of the close method
     */
    public void close() {
      if (dis != null) {
        try {
          dis.close();
        } catch (final IOException e) {
          throw new RuntimeException(e);
        }

        dis = null;
      }
    }
  }
}
