/*
 * Holds a synchronization snapshot: its bookmarks, trace configuration and three summary totals
 * for blocked events, blocked time and wait events. read rebuilds an instance from a resource in
 * the same field order that write emits, after the fields the superclass writes. computeProperties
 * recomputes the totals by scanning the synchronization events when any of them is negative. Event
 * reading spans the complete bookmarks, while the before-end and after-start checks test against
 * the snapshot's own start and end bookmarks.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class SynchronizationSnapshotImpl extends SnapshotImpl implements SynchronizationSnapshot {

  /**
   * These bookmarks bound the event range given to getEventReader; read sets them to start and end
   * when the stream holds no further data.
   */
  private final Bookmark completeStart;
  private final Bookmark completeEnd;
  private ResourceName resourceName;
  /**
   * These totals are mutable because computeProperties may overwrite them; a negative value in any
   * of them makes it recompute all three.
   */
  private long nrOfBlockedEvents;
  private long blockedTime;
  private long nrOfWaitEvents;
  private final SynchronizationTraceConfiguration config;

  /**
   * Reads the superclass fields first (id, name, bookmarks, timestamps, virtual flag, parent id),
   * then the counts in the order blocked events, wait events, blocked time, matching write.
   */
  public static SynchronizationSnapshotImpl read(ResourceName resourceName, ResourceReader reader,
      SnapshotStore<Snapshot> snapshotStore) throws IOException {

    int id = reader.readInt32();
    String name = reader.readString();
    Bookmark start = reader.getSession().readBookmark(reader);
    Bookmark end = reader.getSession().readBookmark(reader);
    long startCollectionTimeStamp = reader.readInt64();
    long endCollectionTimeStamp = reader.readInt64();
    boolean isVirtual = reader.readBoolean();
    int parentId = reader.readInt32();
    long blockedEvents = reader.readInt64();
    long waitNotifyEvents = reader.readInt64();
    long blockedTime = reader.readInt64();
    ThreadFilter threadFilter = reader.readNewThreadFilter();
    // The trailing fields are optional and each is read only if reader.hasNext(); otherwise the
    // complete bookmarks default to start and end and wait-notify to false. Because they are read
    // in sequence, a stream that holds only completeStart gets completeEnd equal to end.
    Bookmark completeStart = reader.hasNext() ? reader.getSession().readBookmark(reader) : start;
    Bookmark completeEnd = reader.hasNext() ? reader.getSession().readBookmark(reader) : end;
    boolean waitNotifyEnabled = reader.hasNext() ? reader.readBoolean() : false;

    // Only the thread filter and the wait-notify flag are restored; every other setting keeps the
    // default of a new SynchronizationTraceConfiguration.
    SynchronizationTraceConfiguration synchronizationConfiguration =
      new SynchronizationTraceConfiguration();
    synchronizationConfiguration.setThreadFilter(threadFilter);
    synchronizationConfiguration.setWaitNotifyEnabled(waitNotifyEnabled);

    // A snapshot that is read in gets no parent object; setParentId below links the parent by id
    // instead.
    SynchronizationSnapshotImpl snapshot =
      new SynchronizationSnapshotImpl(id, resourceName, name, reader.getSession(), start, end,
        completeStart, completeEnd, synchronizationConfiguration, blockedEvents, blockedTime,
        waitNotifyEvents, startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, null);
    
    snapshot.setParentId(parentId);
    snapshot.setSnapshotStore(snapshotStore);
    return snapshot;
  }

  public SynchronizationSnapshotImpl(int id, ResourceName resourceName, String name,
      ProfilingSession session, Bookmark start, Bookmark end, Bookmark completeStart,
      Bookmark completeEnd, SynchronizationTraceConfiguration config, long nrOfBlockedEvents,
      long blockedTime, long nrOfWaitEvents, long startCollectionTimeStamp,
      long endCollectionTimeStamp, boolean isVirtual, SynchronizationSnapshot parent) {

    super(SnapshotType.SYNCHRONIZATION_SNAPSHOT, id, name, start, end, startCollectionTimeStamp,
      endCollectionTimeStamp, session, isVirtual, parent);

    this.config = config;
    this.nrOfBlockedEvents = nrOfBlockedEvents;
    this.nrOfWaitEvents = nrOfWaitEvents;
    this.blockedTime = blockedTime;
    this.resourceName = resourceName;
    this.completeStart = completeStart;
    this.completeEnd = completeEnd;
  }

  @Override
  public ResourceName asResourceName() {
    return this.resourceName;
  }

  @Override
  public long getBlockedEvents() {
    return this.nrOfBlockedEvents;
  }

  @Override
  public long getBlockedTime() {
    return this.blockedTime;
  }

  @Override
  public long getMonitorWaitEvents() {
    return this.nrOfWaitEvents;
  }

  /**
   * The field order here must stay in step with read: the counts come as blocked events, wait
   * events, blocked time, followed by the filter, both complete bookmarks and the wait-notify
   * flag.
   */
  @Override
  public void write(PacketResourceWriter writer) throws IOException {
    super.write(writer);
    writer.writeInt64(nrOfBlockedEvents);
    writer.writeInt64(nrOfWaitEvents);
    writer.writeInt64(blockedTime);
    writer.writeNewThreadFilter(config.getThreadFilter());
    completeStart.write(writer);
    completeEnd.write(writer);
    writer.writeBoolean(config.isWaitNotifyEnabled());
  }

  @Override
  public ProfilingReader getEventReader(ProgressReporter optionalProgressReporter)
      throws OperationCanceledException {
    // The range read runs from completeStart to completeEnd and no thread filter is passed, while
    // the two checks below test against the start and end bookmarks instead.
    return getSession()
      .getResourceManager()
      .getEventReader(completeStart, completeEnd, null, optionalProgressReporter);
  }

  @Override
  public boolean isBeforeSnapshotEnd(ProfilingReader reader) {
    return reader.isBeforeBookmark(getEndBookmark());
  }

  @Override
  public boolean isAfterSnapshotStart(ProfilingReader reader) {
    return reader.isAfterBookmark(getStartBookmark());
  }

  @Override
  public Bookmark getCompleteStartBookmark() {
    return this.completeStart;
  }

  @Override
  public Bookmark getCompleteEndBookmark() {
    return this.completeEnd;
  }

  @Override
  public void computeProperties(ProgressReporter reporter) throws IOException {
    // Returns at once when all three totals are non-negative, so totals of 5, 120 and 0 are kept
    // as they are, while a blocked time of -1 forces a full rescan.
    if (blockedTime >= 0 && nrOfBlockedEvents >= 0 && nrOfWaitEvents >= 0) {
      return;
    }

    // Resetting first lets the loop accumulate from zero; if the scan fails, the partial sums
    // stay, and since they are non-negative a later call does not recompute them.
    blockedTime = 0;
    nrOfBlockedEvents = 0;
    nrOfWaitEvents = 0;

    SynchronizationEventIteratorImpl it =
      new SynchronizationEventIteratorImpl(
        asResourceName(),
        reporter,
        I18n._s("Analyzing the synchronization events ... (<%> %)"),
        false);

    try {
      // Each iterator value adds its duration to blockedTime and its count to nrOfBlockedEvents;
      // values (30, 2) and (10, 1) give a blocked time of 40 and 3 events.
      while (it.next()) {
        TimeAndCount value = it.getValue();
        blockedTime += value.getDuration();
        nrOfBlockedEvents += value.getCount();
      }
      // The wait count is taken from the iterator only after the loop has consumed every event.
      nrOfWaitEvents = it.getWaitCount();
    } catch (IOException ex) {
      // Read failures are logged through Trace and are not rethrown to the caller.
      Trace.error(ex, "Failed to analyze the synchronization events");
    }
  }

  @Override
  public SynchronizationTraceConfiguration getTraceConfiguration() {
    return this.config;
  }
}
