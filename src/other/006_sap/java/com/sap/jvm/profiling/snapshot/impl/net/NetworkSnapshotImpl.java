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
 * Implementation of a network snapshot
 *
 */
public final class NetworkSnapshotImpl extends SnapshotImpl implements NetworkSnapshot {

  private ResourceName resourceName;

  private long nrOfReadBytes;
  private long nrOfWrittenBytes;
  private long readDuration, writeDuration;

  private final NetworkTraceConfiguration config;

  /**
   * The four counters and the trace configuration are read in the same order write() emits them
   * after the base snapshot fields.
   */
  public static NetworkSnapshotImpl read(final ResourceName resourceName,
                                         final ResourceReader reader,
                                         final SnapshotStore<Snapshot> snapshotStore) throws IOException {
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

    // No parent object is passed; the parent is linked only through parentId and the snapshot
    // store set below.
    final NetworkSnapshotImpl snapshot =
      new NetworkSnapshotImpl(id, resourceName, name, reader.getSession(), start, end, config,
                       nrOfReadBytes, nrOfWrittenBytes,
                       readDuration, writeDuration, startTimestamp, endTimestamp,
                       isVirtual, null);
    snapshot.setParentId(parentId);
    snapshot.setSnapshotStore(snapshotStore);
    return snapshot;
  }

  /**
   * This constructor creates a NetworkSnapshotImpl object from the given arguments.
   * @param id The corresponding snapshot id
   * @param resourceName A resource name referring to a network trace snapshot
   * @param session A profiling session
   * @param start The bookmark marking the begin of the network trace snapshot
   * @param end The bookmark marking the end of the network trace snapshot
   * @param config The configuration of the network trace snapshot
   * @param nrOfReadBytes The number of all read bytes that were transferred during the trace
   * @param nrOfWrittenBytes The number of all written bytes that were transferred during the trace
   * @param readDuration The duration of all read operations within the network trace
   * @param writeDuration The duration of all write operations within the network trace
   */
  public NetworkSnapshotImpl(final int id, final ResourceName resourceName, final String name, final ProfilingSession session,
                             final Bookmark start, final Bookmark end, final NetworkTraceConfiguration config,
                             final long nrOfReadBytes, final long nrOfWrittenBytes,
                             final long readDuration, final long writeDuration,
                             final long startCollectionTimeStamp, final long endCollectionTimeStamp,
                             final boolean isVirtual,final NetworkSnapshot parent) {
    super(SnapshotType.NETWORK_SNAPSHOT, id, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);
    this.config = config;
    this.nrOfReadBytes = nrOfReadBytes;
    this.nrOfWrittenBytes = nrOfWrittenBytes;
    this.readDuration = readDuration;
    this.writeDuration = writeDuration;
    this.resourceName = resourceName;
  }

  @Override
  public ResourceName asResourceName() {
    return resourceName;
  }

  @Override
  public void computeProperties(final ProgressReporter progressReporter) throws IOException {
    // When this condition holds, the stored totals are kept. Otherwise all four are reset to zero
    // and summed again from the events.
    if (nrOfReadBytes >= 0 && nrOfWrittenBytes > 0 && readDuration >= 0 && writeDuration >= 0) {
      return;
    }
    nrOfReadBytes = nrOfWrittenBytes = readDuration = writeDuration = 0;

    final NetworkValueIteratorBase it = getNetworkEventIterator(progressReporter, I18n.___2("Analyzing the network I/O events ... (<%> %)")); //$NON-NLS-1$
    try {
      while (it.next()) {
        nrOfReadBytes += it.getNrOfReadBytes();
        readDuration += it.getReadTime();
        nrOfWrittenBytes += it.getNrOfWrittenBytes();
        writeDuration += it.getWriteTime();
      }
    } catch (final IOException ex) {
      Trace.error("Failed to analyze the I/O events", ex); //$NON-NLS-1$
    }
  }

  @Override
  public long getNrOfTransferredBytes() {
    // Read plus written bytes, e.g. 100 read and 50 written give 150.
    return nrOfReadBytes + nrOfWrittenBytes;
  }

  @Override
  public long getNrOfWrittenBytes() {
    return nrOfWrittenBytes;
  }

  @Override
  public long getNrOfReadBytes() {
    return nrOfReadBytes;
  }

  @Override
  public long getDuration() {
    // Sum of read and write times, not the wall-clock span of the trace. E.g. 30 read plus 20
    // write gives 50, even if the operations overlapped.
    return readDuration + writeDuration;
  }

  @Override
  public long getReadDuration() {
    return readDuration;
  }

  @Override
  public long getWriteDuration() {
    return writeDuration;
  }

  @Override
  public NetworkValueIteratorBase getNetworkEventIterator(final ProgressReporter pr, final String text) throws OperationCanceledException {
    return new NetworkValueIterator(this, asResourceName(), pr, text);
  }

  @Override
  public void write(final PacketResourceWriter writer) throws IOException {
    super.write(writer);
    writer.writeInt64(nrOfReadBytes);
    writer.writeInt64(nrOfWrittenBytes);
    writer.writeInt64(readDuration);
    writer.writeInt64(writeDuration);
    writeNetTraceConfig(writer);
  }

  /**
   * This method returns the configuration of the snapshot's network trace,
   * i.e. the configuration used when the network trace was started.
   * @return The configuration
   */
  @Override
  public NetworkTraceConfiguration getTraceConfiguration() {
    return this.config;
  }

  /**
   * This method writes the network trace configuration.
   *
   * @param resourceWriter   A resource writer
   *
   * @throws IOException
   */
  private void writeNetTraceConfig(final ResourceWriter resourceWriter) throws IOException {
    // Field order must match readNetTraceConfig: thread filter first, then the resolve flag.
    resourceWriter.writeNewThreadFilter(config.getThreadFilter());
    resourceWriter.writeBoolean(config.isResolveAllHosts());
  }

  private static NetworkTraceConfiguration readNetTraceConfig(final ResourceReader resourceReader) throws IOException {
    final ThreadFilter threadFilter = resourceReader.readNewThreadFilter();
    // A record that ends after the thread filter is still accepted; resolveAllHosts then defaults
    // to false.
    final boolean resolveAllHosts = resourceReader.hasNext() ? resourceReader.readBoolean() : false;
    final NetworkTraceConfiguration retValue = new NetworkTraceConfiguration();
    retValue.setThreadFilter(threadFilter);
    retValue.setResolveAllHosts(resolveAllHosts);
    return retValue;
  }

}
