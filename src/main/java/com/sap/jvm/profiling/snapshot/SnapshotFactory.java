/*
 * A facade through which snapshots of each kind are built, or read back, for one profiling
 * session. Every method passes its arguments unchanged and in the same order to a
 * SnapshotFactoryImpl and returns what it gives back. Most snapshot kinds have two creation
 * overloads. One receives the bookmarks, counters, trace configuration and collection timestamps
 * outright. The other receives only a parent snapshot, a virtual flag and a progress reporter.
 * Heap dump, class statistic, thread dump and GC history creation each have a single form. Every
 * method except the heap dump one locks the factory instance.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.GcTraceConfiguration;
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
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshotProperties;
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
     * Receives every call. It is final and set once in the constructor, so a factory always works
     * through the implementation built for its own session.
     */
    private final SnapshotFactoryImpl impl;

    /**
     * Private, so instances come only from get.
     */
    private SnapshotFactory(final SnapshotFactoryImpl impl) {
        this.impl = impl;
    }

    /**
     * Builds a new factory and a new implementation on every call instead of reusing one. Two
     * callers for the same session therefore get distinct instances. The synchronized methods lock
     * only their own instance, so calls made through different instances are not serialized
     * against each other.
     */
    public static SnapshotFactory get(final ProfilingSession session) {
        return new SnapshotFactory(new SnapshotFactoryImpl(session));
    }

    /**
     * The only method here not declared synchronized, so it never waits for the instance lock that
     * the others take. It takes no parent snapshot, and the virtual flag comes last, after the two
     * collection timestamps.
     */
    public HprofDumpSnapshot createHprofDumpSnapshot(final int id, final ResourceName resourceName, final String name,
                                                     final Bookmark start, final Bookmark end,
                                                     final HprofDumpProperties properties,
                                                     final long startCollectionTimeStamp,
                                                     final long endCollectionTimeStamp, final boolean isVirtual) {
        return impl
                .createHprofDumpSnapshot(id, resourceName, name, start, end, properties, startCollectionTimeStamp,
                                         endCollectionTimeStamp, isVirtual);
    }

    /**
     * Explicit-data form. The long counters for allocations, allocated bytes and invocations sit
     * side by side, followed by the two long timestamps. All are passed by position, so swapping
     * any two still compiles. The method-parameter specs and the methods to trace travel alongside
     * the allocation trace configuration. The parent comes last, after the virtual flag.
     */
    public synchronized AllocationSnapshot createAllocationSnapshot(final int id, final ResourceName resourceName,
                                                                    final String name, final Bookmark start,
                                                                    final Bookmark end,
                                                                    final AllocationTraceConfiguration allocTraceConfig,
                                                                    final long nrOfAllocations,
                                                                    final long nrOfAllocatedBytes,
                                                                    final long nrOfInvocations,
                                                                    final List<MethodParameterSpec> specs,
                                                                    final List<MethodParameterMethodToTraceEvent> methodsToTrace,
                                                                    final long startCollectionTimeStamp,
                                                                    final long endCollectionTimeStamp,
                                                                    boolean isVirtual, AllocationSnapshot parent) {
        return impl.createAllocationSnapshot(id, resourceName, name, start, end, allocTraceConfig, nrOfAllocations,
                                             nrOfAllocatedBytes, nrOfInvocations, specs, methodsToTrace,
                                             startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
    }

    /**
     * Parent-based form: only id, resource name, name, parent, virtual flag and a progress
     * reporter are given. The parent comes before isVirtual here, the reverse of the explicit
     * form. It can end with OperationCanceledException raised by the implementation.
     */
    public synchronized AllocationSnapshot createAllocationSnapshot(final int id, final ResourceName resourceName,
                                                                    final String name,
                                                                    final AllocationSnapshot parent,
                                                                    boolean isVirtual, ProgressReporter monitor)
            throws OperationCanceledException {
        return impl.createAllocationSnapshot(id, resourceName, name, parent, isVirtual, monitor);
    }

    /**
     * Explicit-data form for performance hotspot snapshots. It takes five long measures in a row
     * (samples, running time, CPU time, sleeping time, invocations), then two long timestamps. All
     * are positional, so a swapped pair is not caught by the compiler.
     */
    public synchronized PerformanceHotspotSnapshot
                    createPerformanceHotspotSnapshot(final int id, final ResourceName resourceName,
                                                     final String name, final Bookmark start, final Bookmark end,
                                                     final TimeBasedSamplingConfiguration traceConfig,
                                                     final long nrOfSamples, final long runningTime,
                                                     final long cpuTime, final long sleepingTime,
                                                     final long nrOfInvocations, final List<MethodParameterSpec> specs,
                                                     final List<MethodParameterMethodToTraceEvent> methodsToTrace,
                                                     final long startCollectionTimeStamp,
                                                     final long endCollectionTimeStamp, boolean isVirtual,
                                                     PerformanceHotspotSnapshot parent) {
        return
                impl.createPerformanceHotspotSnapshot(id, resourceName, name, start, end, traceConfig, nrOfSamples,
                                                      runningTime, cpuTime, sleepingTime, nrOfInvocations, specs,
                                                      methodsToTrace, startCollectionTimeStamp, endCollectionTimeStamp,
                                                      isVirtual, parent);
    }

    /**
     * Parent-based hotspot form. It is the only parent-based overload declared to throw
     * IOException rather than OperationCanceledException, so callers must handle the broader
     * checked type here.
     */
    public synchronized PerformanceHotspotSnapshot
                    createPerformanceHotspotSnapshot(final int id, final ResourceName resourceName,
                                                     final String name,
                                                     final PerformanceHotspotSnapshot parent, boolean isVirtual,
                                                     ProgressReporter monitor) throws IOException {
        return impl.createPerformanceHotspotSnapshot(id, resourceName, name, parent, isVirtual, monitor);
    }

    /**
     * Explicit-data form with only an invocation count plus the parameter specs and methods to
     * trace. Unlike its neighbours, it takes no trace configuration object.
     */
    public synchronized MethodParameterSnapshot
                    createMethodParameterSnapshot(final int id, final ResourceName resourceName,
                                                  final String name, final Bookmark start, final Bookmark end,
                                                  final long nrOfInvocations,
                                                  final List<MethodParameterSpec> specs,
                                                  final List<MethodParameterMethodToTraceEvent> methodsToTrace,
                                                  final long startCollectionTimeStamp,
                                                  final long endCollectionTimeStamp, boolean isVirtual,
                                                  MethodParameterSnapshot parent) {
        return impl.createMethodParameterSnapshot(id, resourceName, name, start, end, nrOfInvocations, specs,
                                                  methodsToTrace, startCollectionTimeStamp, endCollectionTimeStamp,
                                                  isVirtual, parent);
    }

    /**
     * Parent-based form for method parameter snapshots. The parent precedes the virtual flag, and
     * it may throw OperationCanceledException.
     */
    public synchronized MethodParameterSnapshot createMethodParameterSnapshot(final int id, final ResourceName
                                                                                                    resourceName,
                                                                              final String name,
                                                                              final MethodParameterSnapshot parent,
                                                                              boolean isVirtual,
                                                                              ProgressReporter monitor)
            throws OperationCanceledException {
        return impl.createMethodParameterSnapshot(id, resourceName, name, parent, isVirtual, monitor);
    }

    /**
     * File I/O form. It takes four long measures in the order read bytes, written bytes, read
     * duration, write duration, then the start and end collection timestamps.
     * createNetworkSnapshot uses the same sequence.
     */
    public synchronized IOSnapshot createIOSnapshot(final int id, final ResourceName resourceName,
                                                    final String name, final Bookmark start, final Bookmark end,
                                                    final IOTraceConfiguration config,
                                                    final long nrOfReadBytes,
                                                    final long nrOfWrittenBytes, final long readDuration,
                                                    final long writeDuration, final long startCollectionTimeStamp,
                                                    final long endCollectionTimeStamp, boolean isVirtual,
                                                    IOSnapshot parent) {
        return impl.createIOSnapshot(id, resourceName, name, start, end, config, nrOfReadBytes, nrOfWrittenBytes,
                                     readDuration, writeDuration, startCollectionTimeStamp, endCollectionTimeStamp,
                                     isVirtual, parent);
    }

    /**
     * Parent-based file I/O form. The parent precedes the virtual flag, and it may throw
     * OperationCanceledException.
     */
    public synchronized IOSnapshot createIOSnapshot(final int id, final ResourceName resourceName,
                                                    final String name, final IOSnapshot parent,
                                                    boolean isVirtual, ProgressReporter monitor)
            throws OperationCanceledException {
        return impl.createIOSnapshot(id, resourceName, name, parent, isVirtual, monitor);
    }

    /**
     * Takes two bookmark pairs, start/end and then completeStart/completeEnd, both passed through
     * as given. After the configuration come the blocked-event count, the blocked time and the
     * wait-event count.
     */
    public synchronized SynchronizationSnapshot
                    createSynchronizationSnapshot(final int id, final ResourceName resourceName,
                                                  final String name, final Bookmark start,
                                                  final Bookmark end, final Bookmark completeStart,
                                                  final Bookmark completeEnd,
                                                  final SynchronizationTraceConfiguration config,
                                                  final long nrOfBlockedEvents, final long blockedTime,
                                                  final long nrOfWaitEvents, final long startCollectionTimeStamp,
                                                  final long endCollectionTimeStamp, boolean isVirtual,
                                                  SynchronizationSnapshot parent) {
        return impl.createSynchronizationSnapshot(id, resourceName, name, start, end, completeStart, completeEnd,
                                                  config, nrOfBlockedEvents, blockedTime, nrOfWaitEvents,
                                                  startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
    }

    /**
     * Parent-based synchronization form, with the same argument layout as the other parent-based
     * overloads.
     */
    public synchronized SynchronizationSnapshot
                    createSynchronizationSnapshot(final int id, final ResourceName resourceName,
                                                  final String name, final SynchronizationSnapshot parent,
                                                  boolean isVirtual, ProgressReporter monitor)
            throws OperationCanceledException {
        return impl.createSynchronizationSnapshot(id, resourceName, name, parent, isVirtual, monitor);
    }

    /**
     * Same parameter layout as createIOSnapshot, but with a NetworkTraceConfiguration and a
     * NetworkSnapshot parent. The four long measures are again read bytes, written bytes, read
     * duration, write duration.
     */
    public synchronized NetworkSnapshot createNetworkSnapshot(final int id, final ResourceName resourceName,
                                                              final String name, final Bookmark start,
                                                              final Bookmark end,
                                                              final NetworkTraceConfiguration config,
                                                              final long nrOfReadBytes, final long nrOfWrittenBytes,
                                                              final long readDuration, final long writeDuration,
                                                              final long startCollectionTimeStamp,
                                                              final long endCollectionTimeStamp, boolean isVirtual,
                                                              NetworkSnapshot parent) {
        return impl
                .createNetworkSnapshot(id, resourceName, name, start, end, config, nrOfReadBytes, nrOfWrittenBytes,
                                       readDuration, writeDuration, startCollectionTimeStamp, endCollectionTimeStamp,
                                       isVirtual, parent);
    }

    /**
     * Parent-based network form. The parent precedes the virtual flag, and it may throw
     * OperationCanceledException.
     */
    public synchronized NetworkSnapshot createNetworkSnapshot(final int id, final ResourceName resourceName,
                                                              final String name, final NetworkSnapshot parent,
                                                              boolean isVirtual, ProgressReporter monitor)
            throws OperationCanceledException {
        return impl.createNetworkSnapshot(id, resourceName, name, parent, isVirtual, monitor);
    }

    /**
     * The GC form bundles its measures in one GcSnapshotProperties object instead of separate long
     * counters. It still takes both a GcTraceConfiguration and a parent.
     */
    public synchronized GcSnapshot createGcSnapshot(final int id, final ResourceName resourceName, final String name,
                                                    final Bookmark start, final Bookmark end,
                                                    final GcTraceConfiguration config,
                                                    final GcSnapshotProperties properties,
                                                    final long startCollectionTimeStamp,
                                                    final long endCollectionTimeStamp, boolean isVirtual,
                                                    GcSnapshot parent) {
        return impl
                .createGcSnapshot(id, resourceName, name, start, end, config, properties, startCollectionTimeStamp,
                                  endCollectionTimeStamp, isVirtual, parent);
    }

    /**
     * Parent-based GC form, declared to throw OperationCanceledException.
     */
    public synchronized GcSnapshot createGcSnapshot(final int id, final ResourceName resourceName, final String name,
                                                    final GcSnapshot parent, boolean isVirtual,
                                                    ProgressReporter monitor) throws OperationCanceledException {
        return impl.createGcSnapshot(id, resourceName, name, parent, isVirtual, monitor);
    }

    /**
     * Restores a snapshot from a resource reader under the given resource name, passing the store
     * and the progress reporter along. The result is typed only as Snapshot, and its getType tells
     * which concrete kind it is. Any IOException from the implementation propagates.
     */
    public synchronized Snapshot readSnapshot(final ResourceName resourceName, final ResourceReader reader,
                                              final SnapshotStore<Snapshot> store, ProgressReporter monitor)
            throws IOException {
        return impl.readSnapshot(resourceName, reader, store, monitor);
    }

    /**
     * Delegates to impl.CreateClassStatisticSnapshot, written with a capital C. It returns the
     * base Snapshot type even though the parent is a ClsSnapshot. The current young, old and perm
     * generation class statistics follow the parent, then the three generation sizes in the same
     * young, old, perm order.
     */
    public synchronized Snapshot createClassStatisticSnapshot(int snapshotId, final ResourceName resourceName,
                                                              final String name, final Bookmark startBookmark,
                                                              final Bookmark endBookmark, long startTimestamp,
                                                              long endTimestamp, boolean isVirtual,
                                                              ClsSnapshot parentSnapshot,
                                                              YoungGenClassStatistic currentYoungGenClassStatistic,
                                                              OldGenClassStatistic currentOldGenClassStatistic,
                                                              PermGenClassStatistic currentPermGenClassStatistic,
                                                              long sizeOfYoungGen, long sizeOfOldGen,
                                                              long sizeOfPermGen) {
        return impl.CreateClassStatisticSnapshot(snapshotId, resourceName, name, startBookmark, endBookmark,
                                                 startTimestamp, endTimestamp, isVirtual, parentSnapshot,
                                                 currentYoungGenClassStatistic, currentOldGenClassStatistic,
                                                 currentPermGenClassStatistic, sizeOfYoungGen, sizeOfOldGen,
                                                 sizeOfPermGen);
    }

    /**
     * Thread dump snapshots take an array of ThreadDump objects and no parent. This method hands
     * the array reference on without copying it. The virtual flag is last.
     */
    public synchronized ThreadDumpSnapshot createThreadDumpSnapshot(final int id, final ResourceName resourceName,
                                                                    final String name, final Bookmark start,
                                                                    final Bookmark end,
                                                                    final long startCollectionTimeStamp,
                                                                    final long endCollectionTimeStamp,
                                                                    final ThreadDump[] dumps,
                                                                    final boolean isVirtual) {
        return impl.createThreadDumpSnapshot(id, resourceName, name, start, end, startCollectionTimeStamp,
                                             endCollectionTimeStamp, dumps, isVirtual);
    }

    /**
     * GC history snapshots take the parent before the virtual flag and end with an
     * idToSessionKeyName string. All of these are forwarded unchanged.
     */
    public synchronized GcHistoryFileDumpSnapshot createGcHistorySnapshot(final int id, final ResourceName resourceName,
                                                                          final String name, final Bookmark start,
                                                                          final Bookmark end,
                                                                          final long startCollectionTimeStamp,
                                                                          final long endCollectionTimeStamp,
                                                                          final GcHistoryFileDumpSnapshot parent,
                                                                          final boolean isVirtual,
                                                                          final String idToSessionKeyName) {
        return impl.createGcHistorySnapshot(id, resourceName, name, start, end, startCollectionTimeStamp,
                                            endCollectionTimeStamp, parent, isVirtual, idToSessionKeyName);
    }
}
