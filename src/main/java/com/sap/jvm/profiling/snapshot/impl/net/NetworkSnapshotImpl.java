package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Network snapshot holding totals of bytes and time for read and write operations, plus its
 * network trace configuration.
 */
public final class NetworkSnapshotImpl extends SnapshotImpl implements
    NetworkSnapshot {

  // represents the number of bytes read over the network operations in this
  // snapshot
  private long nrOfReadBytes;

  // represents the number of bytes written over the network operations in this
  // snapshot
  private long nrOfWrittenBytes;

  // represents the time used by the read network operations
  private long readDuration;

  // represents the time used by the write network operations
  private long writeDuration;

  // name of this snapshot as a resource-name
  private ResourceName resourceName;

  /**
   * When read back, this holds only the thread filter and the resolve-all-hosts flag, the two
   * settings write() stores.
   */
  private final NetworkTraceConfiguration config;

  /**
   * creates a <tt>NetworkSnapshotImpl</tt> from a <tt>ResourceReader</tt>
   * 
   * @param resourceName
   *          name of this snapshot
   * @param reader
   *          the resource reader where the snapshot is read from
   * @param store
   *          the snapshot store which holds this snapshot
   * 
   * @return a <tt>NetworkSnapshotImpl</tt> read from <tt>reader</tt>
   * 
   * @throws IOException
   *           in case of any I/O error
   */
  public static NetworkSnapshotImpl read(final ResourceName resourceName,
      final ResourceReader reader, final SnapshotStore<Snapshot> store)
      throws IOException {
    // These reads must stay in step with write(). The four counters and the trace configuration
    // come last, in the order write() emits them.
    final int id = reader.readInt32();
    final String name = reader.readString();
    final Bookmark start = reader.getSession().readBookmark(reader);
    final Bookmark end = reader.getSession().readBookmark(reader);
    final long startTimestamp = reader.readInt64();
    final long endTimestamp = reader.readInt64();
    final boolean isVirtual = reader.readBoolean();
    final int parentId = reader.readInt32();
    final long nrOfReadBytes = reader.readInt64();
    final long nrOfWrittenBytes = reader.readInt64();
    final long readDuration = reader.readInt64();
    final long writeDuration = reader.readInt64();
    final NetworkTraceConfiguration config = readNetTraceConfig(reader);

    // Parent is passed as null. The link is kept only by id, through setParentId below.
    final NetworkSnapshotImpl snapshot = new NetworkSnapshotImpl(id,
        resourceName, name, reader.getSession(), start, end, config,
        nrOfReadBytes, nrOfWrittenBytes, readDuration, writeDuration, startTimestamp,
        endTimestamp, isVirtual, null);

    snapshot.setParentId(parentId);
    snapshot.setSnapshotStore(store);

    return snapshot;
  }

  /**
   * creates a <tt>NetworkSnapshotImpl</tt> from given parameters.
   * 
   * @param id
   *          the id of the snapshot
   * @param resourceName
   *          name of this snapshot
   * @param name
   *          the user defined name of the snapshot
   * @param session
   *          the profiling session in which the snapshot was taken
   * @param start
   *          the start time of the snapshot
   * @param end
   *          the end time of the snapshot
   * @param config
   *          the network trace configuration of the snapshot
   * @param nrOfReadBytes
   *          the number of bytes read over the network operations in the
   *          snapshot
   * @param nrOfWrittenBytes
   *          the number of bytes written over the network operations in the
   *          snapshot
   * @param readDuration
   *          the time used by the read network operations in the snapshot
   * @param writeDuration
   *          the time used by the write network operations in the snapshot
   * @param startCollectionTimeStamp
   *          the time at which the collection began
   * @param endCollectionTimeStamp
   *          the time at which the collection ended
   * @param isVirtual
   *          flag if this snapshot is virtual
   * @param parent
   *          the parent snapshot of this snapshot
   */
  public NetworkSnapshotImpl(final int id, final ResourceName resourceName,
      final String name, final ProfilingSession session, final Bookmark start,
      final Bookmark end, final NetworkTraceConfiguration config,
      final long nrOfReadBytes, final long nrOfWrittenBytes,
      final long readDuration, final long writeDuration,
      final long startCollectionTimeStamp, final long endCollectionTimeStamp,
      final boolean isVirtual, final NetworkSnapshot parent) {
    super(SnapshotType.NETWORK_SNAPSHOT, id, name, start, end,
        startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual,
        parent);
    this.config = config;
    this.nrOfReadBytes = nrOfReadBytes;
    this.nrOfWrittenBytes = nrOfWrittenBytes;
    this.readDuration = readDuration;
    this.writeDuration = writeDuration;
    this.resourceName = resourceName;
  }

  public ResourceName asResourceName() {
    return resourceName;
  }

  public void computeProperties(ProgressReporter progressReporter)
      throws IOException {
    // Stored totals are reused only when all four are non-negative and nrOfWrittenBytes is above
    // zero. A snapshot with nrOfWrittenBytes 0 therefore has its events scanned again on every
    // call.
    if (this.nrOfReadBytes >= 0 && this.nrOfWrittenBytes > 0
        && this.readDuration >= 0 && this.writeDuration >= 0) {
      return;
    }

    // Reset before summing, because the loop adds onto these fields.
    this.nrOfReadBytes = 0;
    this.nrOfWrittenBytes = 0;
    this.readDuration = 0;
    this.writeDuration = 0;

    final NetworkValueIterator it = getNetworkEventIterator(progressReporter,
        I18n._s("Analyzing the network I/O events ... (<%> %)"));
    try {
      while (it.next()) {
        this.nrOfReadBytes += it.getNrOfReadBytes();
        this.readDuration += it.getReadTime();
        this.nrOfWrittenBytes += it.getNrOfWrittenBytes();
        this.writeDuration += it.getWriteTime();
      }
    } catch (IOException ex) {
      // An I/O error during iteration is logged, not thrown. The fields then hold the sums of the
      // events read up to that point.
      Trace.error(ex, "Failed to analyze the I/O events");
    }
  }

  /**
   * Sum of both directions: for example, 1200 read plus 300 written gives 1500. Plain long
   * addition, so it wraps on overflow.
   */
  public long getNrOfTransferredBytes() {
    return this.nrOfReadBytes + this.nrOfWrittenBytes;
  }

  public long getNrOfWrittenBytes() {
    return this.nrOfWrittenBytes;
  }

  public long getNrOfReadBytes() {
    return this.nrOfReadBytes;
  }

  /**
   * Sum of both times: for example, readDuration 40 plus writeDuration 10 gives 50.
   */
  public long getDuration() {
    return this.readDuration + this.writeDuration;
  }

  public long getReadDuration() {
    return this.readDuration;
  }

  public long getWriteDuration() {
    return this.writeDuration;
  }

  public NetworkValueIterator getNetworkEventIterator(
      ProgressReporter progressReporter, String message)
      throws OperationCanceledException {
    return new NetworkValueIterator(this, asResourceName(), progressReporter,
        message);
  }

  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    // Must match read(). After the base fields come the four counters in exactly this order, then
    // the trace configuration.
    super.write(writer);
    writer.writeInt64(nrOfReadBytes);
    writer.writeInt64(nrOfWrittenBytes);
    writer.writeInt64(readDuration);
    writer.writeInt64(writeDuration);
    writeNetTraceConfig(writer);
  }
  
  public NetworkTraceConfiguration getTraceConfiguration() {
    return config;
  }
  
  /**
   * readNetTraceConfig reads these two values in this order.
   */
  private void writeNetTraceConfig(ResourceWriter writer) throws IOException {
    writer.writeNewThreadFilter(config.getThreadFilter());
    writer.writeBoolean(config.isResolveAllHosts());
  }
  
  private static NetworkTraceConfiguration readNetTraceConfig(ResourceReader reader) throws IOException {
    ThreadFilter threadFilter = reader.readNewThreadFilter();
    // Data that ends right after the thread filter is still accepted, and resolveAllHosts then
    // reads as false.
    final boolean resolveAllHosts = reader.hasNext() ? reader.readBoolean() : false;
    final NetworkTraceConfiguration retValue = new NetworkTraceConfiguration();
    retValue.setThreadFilter(threadFilter);
    retValue.setResolveAllHosts(resolveAllHosts);
    return retValue;
  }
}
