/*
 * Builds every kind of profiling snapshot by forwarding each call unchanged to a
 * SnapshotFactoryImpl bound to one ProfilingSession. Most kinds come in two overloads. One
 * assembles a snapshot from values the caller already holds: bookmarks around the recorded range,
 * aggregate counts and durations, and collection timestamps. The other derives a new snapshot from
 * an existing parent of the same kind while reporting progress. It also reads a stored snapshot
 * back from a resource reader. Every create and read method except createHprofDumpSnapshot is
 * synchronized on the factory instance, so those calls on one factory run one at a time.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.memory.event.OldGenClassStatistic;
import com.sap.jvm.profiling.memory.event.PermGenClassStatistic;
import com.sap.jvm.profiling.memory.event.YoungGenClassStatistic;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.impl.SnapshotFactoryImpl;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.IOException;
import java.util.List;

public class SnapshotFactory {

  /**
   * Receives every call; the factory adds only locking and holds no other state.
   */
  private final SnapshotFactoryImpl impl;

  /**
   * Private so that instances come only from get.
   */
  private SnapshotFactory(SnapshotFactoryImpl impl) {
    this.impl = impl;
  }

  /**
   * Each call builds a new factory around a new SnapshotFactoryImpl, so two factories obtained for
   * the same session are distinct objects whose synchronized methods lock separately. Callers that
   * need calls serialized must share one returned instance.
   */
  public static SnapshotFactory get(ProfilingSession session) {
    return new SnapshotFactory(new SnapshotFactoryImpl(session));
  }

  /**
   * Unlike the other create methods this one is not synchronized, so it can run concurrently with
   * them on the same factory. It takes no parent and has only the explicit-value form, with dump
   * details passed as HprofDumpProperties.
   */
  public HprofDumpSnapshot createHprofDumpSnapshot(int id, ResourceName resourceName, String name,
      Bookmark start, Bookmark end, HprofDumpProperties properties,
      long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual) {
    return impl.createHprofDumpSnapshot(id, resourceName, name, start, end, properties,
      startCollectionTimeStamp, endCollectionTimeStamp, isVirtual);
  }

  /**
   * Explicit-value form: the caller supplies the bookmark range, the allocation trace
   * configuration, the totals for allocations, allocated bytes and invocations, and the
   * method-parameter specs and traced methods, all passed through in the same order. The parent
   * links the result to another allocation snapshot.
   */
  public synchronized AllocationSnapshot createAllocationSnapshot(int id,
      ResourceName resourceName, String name, Bookmark start, Bookmark end,
      AllocationTraceConfiguration allocTraceConfig, long nrOfAllocations, long nrOfAllocatedBytes,
      long nrOfInvocations, List<MethodParameterSpec> specs,
      List<MethodParameterMethodToTraceEvent> methodsToTrace, long startCollectionTimeStamp,
      long endCollectionTimeStamp, boolean isVirtual, AllocationSnapshot parent) {
    return impl.createAllocationSnapshot(id, resourceName, name, start, end, allocTraceConfig,
      nrOfAllocations, nrOfAllocatedBytes, nrOfInvocations, specs, methodsToTrace,
      startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
  }

  /**
   * Derivation form: builds the snapshot from an existing allocation snapshot given as parent,
   * passing reporter through. Nothing here catches the declared OperationCanceledException, so it
   * reaches the caller unchanged.
   */
  public synchronized AllocationSnapshot createAllocationSnapshot(int id,
      ResourceName resourceName, String name, AllocationSnapshot parent, boolean isVirtual,
      ProgressReporter reporter) throws OperationCanceledException {
    return impl.createAllocationSnapshot(id, resourceName, name, parent, isVirtual, reporter);
  }

  /**
   * Explicit-value form for sampling data: the sample count, the running, CPU and sleeping times
   * and the invocation count come from the caller, together with the sampling configuration and
   * method-parameter lists.
   */
  public synchronized PerformanceHotspotSnapshot createPerformanceHotspotSnapshot(int id,
      ResourceName resourceName, String name, Bookmark start, Bookmark end,
      TimeBasedSamplingConfiguration traceConfig, long nrOfSamples, long runningTime, long cpuTime,
      long sleepingTime, long nrOfInvocations, List<MethodParameterSpec> specs,
      List<MethodParameterMethodToTraceEvent> methodsToTrace, long startCollectionTimeStamp,
      long endCollectionTimeStamp, boolean isVirtual, PerformanceHotspotSnapshot parent) {
    return impl.createPerformanceHotspotSnapshot(id, resourceName, name, start, end, traceConfig,
      nrOfSamples, runningTime, cpuTime, sleepingTime, nrOfInvocations, specs, methodsToTrace,
      startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
  }

  /**
   * Derivation form from a parent; it declares IOException where the other derivation forms
   * declare OperationCanceledException.
   */
  public synchronized PerformanceHotspotSnapshot createPerformanceHotspotSnapshot(int id,
      ResourceName resourceName, String name, PerformanceHotspotSnapshot parent,
      final boolean isVirtual, final ProgressReporter reporter) throws IOException {
    return impl.createPerformanceHotspotSnapshot(id, resourceName, name, parent, isVirtual,
      reporter);
  }

  /**
   * Carries only the invocation count, the method-parameter specs and the traced methods, with no
   * trace configuration object.
   */
  public synchronized MethodParameterSnapshot createMethodParameterSnapshot(int id,
      ResourceName resourceName, String name, Bookmark start, Bookmark end, long nrOfInvocations,
      List<MethodParameterSpec> specs, List<MethodParameterMethodToTraceEvent> methodsToTrace,
      long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual,
      MethodParameterSnapshot parent) {
    return impl.createMethodParameterSnapshot(id, resourceName, name, start, end, nrOfInvocations,
      specs, methodsToTrace, startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
  }

  /**
   * Derives from a parent method parameter snapshot, passing isVirtual and reporter through.
   */
  public synchronized MethodParameterSnapshot createMethodParameterSnapshot(int id,
      ResourceName resourceName, String name, MethodParameterSnapshot parent, boolean isVirtual,
      ProgressReporter reporter) throws OperationCanceledException {
    return impl.createMethodParameterSnapshot(id, resourceName, name, parent, isVirtual, reporter);
  }

  /**
   * File I/O totals: bytes read and written and time spent in reads and writes, with the I/O trace
   * configuration.
   */
  public synchronized IOSnapshot createIOSnapshot(int id, ResourceName resourceName, String name,
      Bookmark start, Bookmark end, IOTraceConfiguration config, long nrOfReadBytes,
      long nrOfWrittenBytes, long readDuration, long writeDuration, long startCollectionTimeStamp,
      long endCollectionTimeStamp, boolean isVirtual, IOSnapshot parent) {
    return impl.createIOSnapshot(id, resourceName, name, start, end, config, nrOfReadBytes,
      nrOfWrittenBytes, readDuration, writeDuration, startCollectionTimeStamp,
      endCollectionTimeStamp, isVirtual, parent);
  }

  /**
   * Derivation form for file I/O; the parent must be an IOSnapshot.
   */
  public synchronized IOSnapshot createIOSnapshot(int id, ResourceName resourceName, String name,
      IOSnapshot parent, boolean isVirtual, ProgressReporter reporter)
      throws OperationCanceledException {
    return impl.createIOSnapshot(id, resourceName, name, parent, isVirtual, reporter);
  }

  /**
   * Takes two bookmark pairs, start and end plus completeStart and completeEnd, and forwards both.
   * It also takes the blocked-event count, the blocked time and the wait-event count.
   */
  public synchronized SynchronizationSnapshot createSynchronizationSnapshot(int id,
      ResourceName resourceName, String name, Bookmark start, Bookmark end,
      Bookmark completeStart, Bookmark completeEnd, SynchronizationTraceConfiguration config,
      long nrOfBlockedEvents, long blockedTime, long nrOfWaitEvents,
      long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual,
      SynchronizationSnapshot parent) {
    return impl.createSynchronizationSnapshot(id, resourceName, name, start, end, completeStart,
      completeEnd, config, nrOfBlockedEvents, blockedTime, nrOfWaitEvents,
      startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
  }

  /**
   * Derivation form for synchronization data from a parent of the same kind.
   */
  public synchronized SynchronizationSnapshot createSynchronizationSnapshot(int id,
      ResourceName resourceName, String name, SynchronizationSnapshot parent, boolean isVirtual,
      ProgressReporter reporter) throws OperationCanceledException {
    return impl.createSynchronizationSnapshot(id, resourceName, name, parent, isVirtual, reporter);
  }

  /**
   * Same value layout as createIOSnapshot, but typed with NetworkTraceConfiguration and returning
   * a NetworkSnapshot.
   */
  public synchronized NetworkSnapshot createNetworkSnapshot(int id, ResourceName resourceName,
      String name, Bookmark start, Bookmark end, NetworkTraceConfiguration config,
      long nrOfReadBytes, long nrOfWrittenBytes, long readDuration, long writeDuration,
      long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual,
      NetworkSnapshot parent) {
    return impl.createNetworkSnapshot(id, resourceName, name, start, end, config, nrOfReadBytes,
      nrOfWrittenBytes, readDuration, writeDuration, startCollectionTimeStamp,
      endCollectionTimeStamp, isVirtual, parent);
  }

  /**
   * Derivation form for network data from a parent NetworkSnapshot.
   */
  public synchronized NetworkSnapshot createNetworkSnapshot(int id, ResourceName resourceName,
      String name, NetworkSnapshot parent, boolean isVirtual, ProgressReporter reporter)
      throws OperationCanceledException {
    return impl.createNetworkSnapshot(id, resourceName, name, parent, isVirtual, reporter);
  }

  /**
   * GC totals are split into full, young and concurrent collections: summed and maximum durations,
   * counts as int, the first and last GC ids, and id lists for full and concurrent collections.
   * gcType is forwarded alongside them.
   */
  public synchronized GcSnapshot createGcSnapshot(int id, ResourceName resourceName, String name,
      Bookmark start, Bookmark end, GcTraceConfiguration config, GcType gcType, long durationFull,
      long durationYoung, long durationConc, long maxDurationFull, long maxDurationYoung,
      long maxDurationConc, int nrGcsFull, int nrGcsYoung, int nrGcsConc, long firstGcId,
      long lastGcId, List<Long> fullGcIds, List<Long> concGcIds, long startCollectionTimeStamp,
      long endCollectionTimeStamp, boolean isVirtual, GcSnapshot parent) {
    return impl.createGcSnapshot(id, resourceName, name, start, end, config, gcType, durationFull,
      durationYoung, durationConc, maxDurationFull, maxDurationYoung, maxDurationConc, nrGcsFull,
      nrGcsYoung, nrGcsConc, firstGcId, lastGcId, fullGcIds,
      concGcIds, startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
  }

  /**
   * Derivation form for GC data from a parent GcSnapshot.
   */
  public synchronized GcSnapshot createGcSnapshot(int id, ResourceName resourceName, String name,
      GcSnapshot parent, boolean isVirtual, ProgressReporter reporter)
      throws OperationCanceledException {
    return impl.createGcSnapshot(id, resourceName, name, parent, isVirtual, reporter);
  }

  /**
   * Rebuilds a snapshot from reader under resourceName, handing the store to the implementation.
   * The result is typed only as Snapshot, so callers check getType or cast to reach kind-specific
   * methods.
   */
  public synchronized Snapshot readSnapshot(final ResourceName resourceName,
      ResourceReader reader, SnapshotStore<Snapshot> store, final ProgressReporter reporter)
      throws IOException {
    return impl.readSnapshot(resourceName, reader, store, reporter);
  }

  /**
   * Returns the plain Snapshot type rather than a ClsSnapshot, although parentSnapshot is a
   * ClsSnapshot. It takes the current young, old and perm generation class statistics and their
   * sizes.
   */
  public synchronized Snapshot createClassStatisticSnapshot(int snapshotId,
      ResourceName resourceName, String name, Bookmark startBookmark, Bookmark endBookmark,
      long startTimestamp, long endTimestamp, boolean isVirtual, ClsSnapshot parentSnapshot,
      YoungGenClassStatistic currentYoungGenClassStatistic,
      OldGenClassStatistic currentOldGenClassStatistic,
      PermGenClassStatistic currentPermGenClassStatistic, long sizeOfYoungGen, long sizeOfOldGen,
      long sizeOfPermGen) {
    return impl.CreateClassStatisticSnapshot(snapshotId, resourceName, name, startBookmark,
      endBookmark, startTimestamp, endTimestamp, isVirtual, parentSnapshot,
      currentYoungGenClassStatistic, currentOldGenClassStatistic, currentPermGenClassStatistic,
      sizeOfYoungGen, sizeOfOldGen, sizeOfPermGen);
  }

  /**
   * Wraps a captured ThreadDump with its bookmark range and timestamps; there is no parent and no
   * derivation form.
   */
  public synchronized ThreadDumpSnapshot createThreadDumpSnapshot(int id,
      ResourceName resourceName, String name, Bookmark start, Bookmark end,
      long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual,
      ThreadDump threadDump) {
    return impl.createThreadDumpSnapshot(id, resourceName, name, start, end,
      startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, threadDump);
  }

}
