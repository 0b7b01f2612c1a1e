/*
 * Builds a disk index that maps timestamps to event counts in a profiling snapshot, stores it, and
 * answers range queries from it. The building constructor reads every packet of the snapshot. For
 * each heart-beat event, the nested Creator appends a 16-byte record (time, events read so far) to
 * a data file next to the resource, and keeps in memory the time of every 4096th record as a
 * supporting point. getBookmarks uses the supporting points to seek near the wanted block, then
 * scans records from the file. write and the reading constructor pass the header fields,
 * supporting points and raw file bytes through the resource streams in the same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
import com.sap.jvm.profiling.util.pair.LongPair;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;
import com.sap.jvm.tracing.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Converter to get the given bookmarks for a given timestamp
 */
public class TimestampToBookmarkConverterImpl extends AbstractResource implements TimestampToBookmarkConverter {

  /**
   * Data file named from the resource manager's addon prefix plus ".dat"; it holds size records of
   * two longs each.
   */
  private final File filename;
  /**
   * Time of the first record in each block of 2^supportingPointLog records; with a log of 12,
   * entry k is the time of record k * 4096.
   */
  private final long[] supportingPoints;
  /**
   * Number of 16-byte records in the data file.
   */
  private final int size;
  private final int supportingPointLog;
  /**
   * Packet count of the whole stream, returned as the end when the file has no records.
   */
  private long lastPacketNr;
  private static final int VERSION = 0;

  protected TimestampToBookmarkConverterImpl(ResourceName name, ProgressReporter reporter) throws IOException {
    super(name);
    this.filename = this.getFileName();
    final Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
    final ProfilingReader reader = snapshot.getEventReader(reporter);
    // A log of 12 gives blocks of 4096 records, that is 65536 bytes of file per supporting point.
    this.supportingPointLog = 12;
    final Creator creator = new Creator(this.filename, 1 << this.supportingPointLog);
    ProfilingPacket packet;
    while ((packet = reader.nextPacket()) != null) {

      // filter HeartBeat events
      if (packet instanceof HeartBeatEvent) {
        // The bookmark taken just after this packet is read supplies the event count stored with
        // the heartbeat's time.
        creator.add((HeartBeatEvent)packet, reader.createBookmark().getNrOfReadEvents());
      }
    }
    // getSupportingPoints also closes the output stream, so it must follow the last add and come
    // before the file is read.
    this.supportingPoints = creator.getSupportingPoints();
    this.size = creator.getSize();
    this.lastPacketNr = reader.getNrOfReadPackets();
  }

  public TimestampToBookmarkConverterImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    super(name);
    this.filename = this.getFileName();
    reader.readVersion(VERSION);
    this.size = reader.readInt32();
    this.lastPacketNr = reader.readInt64();
    this.supportingPointLog = reader.readInt32();
    // The stored work amount is registered first; each copied chunk then reports its own length
    // against it.
    reporter.addWork(I18n.___2("Reading the time series"), reader.readInt64());
    this.supportingPoints = new long[reader.readInt32()];
    for (int i = 0; i < this.supportingPoints.length; ++i) {
      this.supportingPoints[i] = reader.readInt64();
    }
    // Byte length of the data file, copied into a new local file in chunks of at most 8192 bytes.
    long left = reader.readInt64();
    final RandomAccessFile file = new RandomAccessFile(this.filename, "rw");
    final byte[] b = new byte[8192];
    try {
      while (left > 0) {
        final int toRead = (int)Math.min(b.length, left);
        reporter.reportWorkOrThrow(toRead);
        reader.readBytes(b, 0, toRead);
        file.write(b, 0, toRead);
        left -= toRead;
      }
    } finally {
      file.close();
    }
  }

  public static TimestampToBookmarkConverterImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    return new TimestampToBookmarkConverterImpl(name, reporter);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter#getStartBookmark
   * (long)
   */
  @Override
  public Bookmark getStartBookmark(final long timestamp) {
    // dummy implementation: no support for the method
    return null;
  }

  /*
   * (non-Javadoc)
   * @see
   * com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter#getEndBookmark
   * (long)
   */
  @Override
  public Bookmark getEndBookmark(final long timestamp) {
    // dummy implementation: no support for the method
    return null;
  }

  /**
   * Start is the event count of the first record whose time equals startTimestamp, else of the
   * last record before it, or 0 if none is found; end is the count of the last record at or before
   * endTimestamp, or -1.
   */
  public LongPair getBookmarks(final long startTimestamp, final long endTimestamp) {
    assert(startTimestamp <= endTimestamp);
    if (this.size == 0) {
      return new LongPair(0, this.lastPacketNr);
    }
    int pos = this.supportingPoints.length - 1;
    while (pos >= 0 && this.supportingPoints[pos] > startTimestamp) {
      --pos;
    }
    // The backward scan leaves pos at the last supporting point not after startTimestamp, or -1.
    // Stepping one block further back lets records with an equal time at the end of the previous
    // block be reached. For example, pos 3 becomes 2, and reading starts at record 8192, byte
    // 131072.
    pos = Math.max(0, pos - 1);
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile(this.filename, "r");
      final RandomAccessFile finalFile = file;
      int index = pos * (1 << this.supportingPointLog);
      file.seek(16l * index);
      long start = 0;
      final InputStream fis = new InputStream() {
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
          return finalFile.read(b, off, len);
        }

        @Override
        public int read() throws IOException {
          return finalFile.read();
        }
      };
      DataInput dis = new DataInputStream(new BufferedInputStream(fis));
      // Records are read straight from the file; the loop stops at the first later record, at an
      // exact match, or at the end of the records.
      while (index < this.size) {
        final long ts = file.readLong();
        final long packetNr = file.readLong();
        if (ts > startTimestamp) {
          break;
        }
        start = packetNr;
        ++index;
        if (ts == startTimestamp) break;
      }

      // pos carries on from the start search, moves to the first supporting point later than
      // endTimestamp, then drops back one block to the block that can hold the last record not
      // after it.
      while (pos < this.supportingPoints.length && endTimestamp >= this.supportingPoints[pos]) {
        ++pos;
      }
      long end = -1;
      pos = Math.max(0, pos - 1);
      index = pos * (1 << this.supportingPointLog);
      file.seek(16l * index);
      dis = new DataInputStream(new BufferedInputStream(fis));
      // Unlike the start scan, this loop does not stop on an equal time, so end takes the last of
      // several records with the same time.
      while (index < this.size) {
        final long ts = file.readLong();
        final long packetNr = file.readLong();
        if (ts > endTimestamp) break;
        end = packetNr;
        ++index;
      }
      return new LongPair(start, end);
    } catch(final IOException e) {
      // I/O failures surface as unchecked exceptions, since the method declares none.
      throw new RuntimeException(e);
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch(final IOException e) {
          Trace.warn("Could not close file", e);
        }
      }
    }
  }

  @Override
  public boolean isModifiable() {
    return false;
  }

  @Override
  public ResourceName[] getDependents() {
    return null;
  }

  @Override
  public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
    // Field order must match the reading constructor exactly, including the work value, which that
    // constructor passes to its reporter.
    writer.writeVersion(VERSION);
    writer.writeInt32(this.size);
    writer.writeInt64(this.lastPacketNr);
    writer.writeInt32(this.supportingPointLog);
    writer.writeInt64(this.calculateWriteWork());
    writer.writeInt32(this.supportingPoints.length);
    for (int i = 0; i < this.supportingPoints.length; ++i) {
      writer.writeInt64(this.supportingPoints[i]);
    }
    long left = this.filename.length();
    // Each record is two longs, so the file length is 16 bytes per record.
    assert(left == 16l * this.size);
    writer.writeInt64(left);
    final RandomAccessFile file = new RandomAccessFile(this.filename, "r");
    try {
      final byte[] b = new byte[8192];
      while (left > 0) {
        final int toRead = (int)Math.min(b.length, left);
        reporter.reportWorkOrThrow(toRead);
        file.readFully(b, 0, toRead);
        writer.writeBytes(b, 0, toRead);
        left -= toRead;
      }
    } finally {
      file.close();
    }
  }

  @Override
  public long calculateWriteWork() {
    // Sum of the supporting-point count and the data file's length in bytes.
    return this.supportingPoints.length + this.filename.length();
  }

  private File getFileName() {
    final ResourceName resourceName = this.getResourceName();
    final ResourceManager resourceManager = resourceName.getResourceManager();
    String prefix = resourceManager.getAddonPrefix(resourceName);
    prefix += ".dat";
    return new File(prefix);
  }

  private static class Creator {

    /**
     * Creates or overwrites the data file; supportingPointDistance is the number of records per
     * block.
     */
    public Creator(final File filename, final int supportingPointDistance) throws IOException {
      this.dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filename)));
      this.supportingPointDistance = supportingPointDistance;
      this.supportingPoints = new SplitArray64();
      this.left = 0;
    }

    /**
     * Each call appends one 16-byte record. When left is zero, the record's time becomes a new
     * supporting point, so with a distance of 4096 records 0, 4096, 8192 and so on start blocks.
     */
    public void add(final HeartBeatEvent event, final long packeteNr) throws IOException {
      this.dos.writeLong(event.getTimeMillis());
      this.dos.writeLong(packeteNr);
      if (this.left == 0) {
        this.supportingPoints.resize(this.supportingPoints.size() + 1);
        this.supportingPoints.set(this.supportingPoints.size() - 1, event.getTimeMillis());
        this.left = this.supportingPointDistance;
      }
      --this.left;
      ++this.size;
    }

    public int getSize() {
      return this.size;
    }

    public long[] getSupportingPoints() {
      // Copies the growable array into a plain one, then closes the stream, which flushes the
      // buffered records to the file.
      final long[] result = new long[(int)this.supportingPoints.size()];
      for (int i = 0; i < result.length; ++i) {
        result[i] = this.supportingPoints.get(i);
      }
      try {
        this.dos.close();
      } catch(final IOException e) {
        Trace.warn("Could not close", e);
      }
      return result;
    }
    /**
     * Records still to add before the next supporting point is taken; it starts at zero so the
     * first record opens a block.
     */
    private int left;
    private final SplitArray64 supportingPoints;
    private final int supportingPointDistance;
    private DataOutputStream dos;
    private int size;
  }
}
