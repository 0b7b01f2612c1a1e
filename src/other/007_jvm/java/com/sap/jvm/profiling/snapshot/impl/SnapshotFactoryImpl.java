/*
 * Builds every concrete snapshot kind and hands each one the ProfilingSession given at
 * construction. Each kind has two creators. One takes fully measured totals. The other derives a
 * child from a parent snapshot: it copies the parent's configuration, parameter specs and
 * bookmarks, and passes -1 in place of counters instead of inheriting the parent's totals.
 * Allocation and GC children are further narrowed to the packet and time window named by
 * NarrowSnapshotByPacketNr elements in the resource name, using four static helpers. Reading
 * stored snapshots is delegated to SnapshotImpl.read, and only the two GC creators are
 * synchronized on the factory.
 */
package com.sap.jvm.profiling.snapshot.impl;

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
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.elements.NarrowSnapshotByPacketNr;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.impl.alloc.AllocationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.cls.ClsSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.gc.GcSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.hprof.HprofDumpSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.io.IOSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.mpt.MethodParameterSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.net.NetworkSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.tbs.PerformanceHotspotSnapshotImpl;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;

import java.io.IOException;
import java.util.List;

public final class SnapshotFactoryImpl {
	/**
	 * Session passed into every snapshot built here; the narrowing helpers instead take the
	 * session from the resource name when they create bookmarks.
	 */
	private ProfilingSession session;

	public SnapshotFactoryImpl(ProfilingSession session) {
		this.session = session;
	}

	/**
	 * Returns the later of the parent's start collection time and each narrowing element's start
	 * time, so the window can only shrink. Example: a parent starting at 100 with an element
	 * starting at 150 gives 150, while an element starting at 80 leaves 100. With no narrowing
	 * elements the parent's start is returned unchanged.
	 */
	private static long getAdjustedStartTimestamp(Snapshot parent,
			ResourceName name) {
		long startTimeStamp = parent.getStartCollectionTimeStamp();
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof NarrowSnapshotByPacketNr) {
				NarrowSnapshotByPacketNr narrowElement = (NarrowSnapshotByPacketNr) element;
				startTimeStamp = Math.max(startTimeStamp,
						narrowElement.getStartTimestamp());
			}
		}
		return startTimeStamp;
	}

	/**
	 * Mirror of the start helper: takes the minimum of the parent's end collection time and each
	 * narrowing element's end time. Example: a parent ending at 500 with an element ending at 400
	 * gives 400, while an element ending at 600 leaves 500.
	 */
	private static long getAdjustedEndTimestamp(Snapshot parent,
			ResourceName name) {
		long endTimeStamp = parent.getEndCollectionTimeStamp();
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof NarrowSnapshotByPacketNr) {
				NarrowSnapshotByPacketNr narrowElement = (NarrowSnapshotByPacketNr) element;
				endTimeStamp = Math.min(endTimeStamp,
						narrowElement.getEndTimestamp());
			}
		}
		return endTimeStamp;
	}

	/**
	 * Unlike the timestamp helpers, no maximum is taken here: each NarrowSnapshotByPacketNr
	 * element overwrites the packet number, so the last such element in the name decides. Without
	 * one, the event count of the parent's start bookmark is used. The bookmark is then created
	 * through the session of the resource name, not the factory's session field.
	 */
	private static Bookmark getAdjustedStartBookmark(Snapshot parent,
			ResourceName name) {
		long startPacket = parent.getStartBookmark().getNrOfReadEvents();
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof NarrowSnapshotByPacketNr) {
				startPacket = ((NarrowSnapshotByPacketNr) element)
						.getStartPacket();
			}
		}
		return name.getSession().createBookmarkByPacketNr(startPacket);
	}

	/**
	 * Works like the start-bookmark helper, but for the end: the last narrowing element's end
	 * packet wins, otherwise the event count of the parent's end bookmark is used.
	 */
	private static Bookmark getAdjustedEndBookmark(Snapshot parent,
			ResourceName name) {
		long endPacket = parent.getEndBookmark().getNrOfReadEvents();
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof NarrowSnapshotByPacketNr) {
				endPacket = ((NarrowSnapshotByPacketNr) element).getEndPacket();
			}
		}
		return name.getSession().createBookmarkByPacketNr(endPacket);
	}

	/**
	 * Wraps the given dump properties, bounds and timestamps into a snapshot; nothing is derived
	 * or checked here.
	 */
	public HprofDumpSnapshot createHprofDumpSnapshot(int id,
			ResourceName resourceName, String name, Bookmark start,
			Bookmark end, HprofDumpProperties properties,
			long startCollectionTimeStamp, long endCollectionTimeStamp,
			boolean isVirtual) {
		return new HprofDumpSnapshotImpl(id, resourceName, name, session,
				start, end, properties, startCollectionTimeStamp,
				endCollectionTimeStamp, isVirtual);
	}

	/**
	 * All totals are stored as passed; the parent only links the new snapshot into the hierarchy.
	 */
	public AllocationSnapshot createAllocationSnapshot(int id,
			ResourceName resourceName, String name, Bookmark start,
			Bookmark end, AllocationTraceConfiguration allocTraceConfig,
			long nrOfAllocations, long nrOfAllocatedBytes,
			long nrOfInvocations, List<MethodParameterSpec> specs,
			List<MethodParameterMethodToTraceEvent> methodsToTrace,
			long startCollectionTimeStamp, long endCollectionTimeStamp,
			boolean isVirtual, AllocationSnapshot parent) {
		return new AllocationSnapshotImpl(id, resourceName, name, session,
				start, end, allocTraceConfig, nrOfAllocations,
				nrOfAllocatedBytes, nrOfInvocations, specs, methodsToTrace,
				startCollectionTimeStamp, endCollectionTimeStamp, isVirtual,
				parent);
	}

	/**
	 * Derives an allocation child whose bookmarks and timestamps are narrowed by the resource
	 * name. The allocation count and byte total are passed as -1, while the trace configuration,
	 * invocation count, parameter specs and traced methods come from the parent.
	 */
	public AllocationSnapshot createAllocationSnapshot(int id,
			ResourceName resourceName, String name, AllocationSnapshot parent,
			boolean isVirtual, ProgressReporter reporter)
			throws OperationCanceledException {
		Bookmark startBookmark = getAdjustedStartBookmark(parent, resourceName);
		Bookmark endBookmark = getAdjustedEndBookmark(parent, resourceName);
		long startTimeStamp = getAdjustedStartTimestamp(parent, resourceName);
		long endTimeStamp = getAdjustedEndTimestamp(parent, resourceName);
		AllocationSnapshotImpl snapshot = new AllocationSnapshotImpl(id,
				resourceName, name, session, startBookmark, endBookmark,
				parent.getTraceConfiguration(), -1, -1,
				parent.getNrOfInvocations(), parent.getParameterSpecs(),
				parent.getMethodsToTrace(), startTimeStamp, endTimeStamp,
				isVirtual, parent);
		return snapshot;
	}

	public PerformanceHotspotSnapshot createPerformanceHotspotSnapshot(int id,
			ResourceName resourceName, String name, Bookmark start,
			Bookmark end, TimeBasedSamplingConfiguration traceConfig,
			long nrOfSamples, long runningTime, long cpuTime,
			long sleepingTime, long nrOfInvocations,
			List<MethodParameterSpec> specs,
			List<MethodParameterMethodToTraceEvent> methodsToTrace,
			long startCollectionTimeStamp, long endCollectionTimeStamp,
			boolean isVirtual, PerformanceHotspotSnapshot parent) {
		return new PerformanceHotspotSnapshotImpl(id, resourceName, name,
				session, start, end, traceConfig, nrOfSamples, runningTime,
				cpuTime, sleepingTime, nrOfInvocations, specs, methodsToTrace,
				startCollectionTimeStamp, endCollectionTimeStamp, isVirtual,
				parent);
	}

	/**
	 * Derives a hotspot child over exactly the parent's bookmarks and timestamps, with no
	 * narrowing by the resource name. It uses a constructor that takes no sample or time totals
	 * but does receive the progress reporter.
	 */
	public PerformanceHotspotSnapshot createPerformanceHotspotSnapshot(int id,
			ResourceName resourceName, String name,
			PerformanceHotspotSnapshot parent, boolean isVirtual,
			ProgressReporter reporter) throws IOException {
		PerformanceHotspotSnapshotImpl snapshot = new PerformanceHotspotSnapshotImpl(
				id, resourceName, name, session, parent.getStartBookmark(),
				parent.getEndBookmark(), parent.getConfig(),
				parent.getNrOfInvocations(), parent.getParameterSpecs(),
				parent.getMethodsToTrace(),
				parent.getStartCollectionTimeStamp(),
				parent.getEndCollectionTimeStamp(), isVirtual, parent, reporter);
		return snapshot;
	}

	public MethodParameterSnapshot createMethodParameterSnapshot(int id,
			ResourceName resourceName, String name, Bookmark start,
			Bookmark end, long nrOfInvocations, List<MethodParameterSpec> specs,
			List<MethodParameterMethodToTraceEvent> methodsToTrace,
			long startCollectionTimeStamp, long endCollectionTimeStamp,
			boolean isVirtual, MethodParameterSnapshot parent) {
		return new MethodParameterSnapshotImpl(id, resourceName, name, session,
				start, end, nrOfInvocations, specs, methodsToTrace,
				startCollectionTimeStamp, endCollectionTimeStamp, isVirtual,
				parent);
	}

	/**
	 * Keeps the parent's window, specs and traced methods, but passes -1 for the invocation count.
	 */
	public MethodParameterSnapshot createMethodParameterSnapshot(int id,
			ResourceName resourceName, String name,
			MethodParameterSnapshot parent, boolean isVirtual,
			ProgressReporter reporter) throws OperationCanceledException {
		MethodParameterSnapshotImpl snapshot = new MethodParameterSnapshotImpl(
				id, resourceName, name, session, parent.getStartBookmark(),
				parent.getEndBookmark(), -1, parent.getParameterSpecs(),
				parent.getMethodsToTrace(),
				parent.getStartCollectionTimeStamp(),
				parent.getEndCollectionTimeStamp(), isVirtual, parent);
		return snapshot;
	}

	public IOSnapshotImpl createIOSnapshot(int id, ResourceName resourceName,
			String name, Bookmark start, Bookmark end,
			IOTraceConfiguration config, long nrOfReadBytes,
			long nrOfWrittenBytes, long readDuration, long writeDuration,
			long startCollectionTimeStamp, long endCollectionTimeStamp,
			boolean isVirtual, IOSnapshot parent) {
		return new IOSnapshotImpl(id, resourceName, name, session, start, end,
				config, nrOfReadBytes, nrOfWrittenBytes, readDuration,
				writeDuration, startCollectionTimeStamp, endCollectionTimeStamp,
				isVirtual, parent);
	}

	/**
	 * Copies the parent's window and IO trace configuration; the read and written byte counts and
	 * both durations are passed as -1.
	 */
	public IOSnapshot createIOSnapshot(int id, ResourceName resourceName,
			String name, IOSnapshot parent, boolean isVirtual,
			ProgressReporter reporter) throws OperationCanceledException {
		IOSnapshotImpl snapshot = new IOSnapshotImpl(id, resourceName, name,
				session, parent.getStartBookmark(), parent.getEndBookmark(),
				parent.getTraceConfiguration(), -1, -1, -1, -1,
				parent.getStartCollectionTimeStamp(),
				parent.getEndCollectionTimeStamp(), isVirtual, parent);
		return snapshot;
	}

	public SynchronizationSnapshotImpl createSynchronizationSnapshot(int id,
			ResourceName resourceName, String name, Bookmark start,
			Bookmark end, Bookmark completeStart, Bookmark completeEnd,
			SynchronizationTraceConfiguration config, long nrOfBlockedEvents,
			long blockedTime, long nrOfWaitEvents,
			long startCollectionTimeStamp, long endCollectionTimeStamp,
			boolean isVirtual, SynchronizationSnapshot parent) {
		return new SynchronizationSnapshotImpl(id, resourceName, name, session,
				start, end, completeStart, completeEnd, config,
				nrOfBlockedEvents, blockedTime, nrOfWaitEvents,
				startCollectionTimeStamp, endCollectionTimeStamp, isVirtual,
				parent);
	}

	/**
	 * Besides the parent's window, the complete start and end bookmarks are also copied; the
	 * blocked event count, blocked time and wait event count are -1.
	 */
	public SynchronizationSnapshot createSynchronizationSnapshot(int id,
			ResourceName resourceName, String name,
			SynchronizationSnapshot parent, boolean isVirtual,
			ProgressReporter reporter) throws OperationCanceledException {
		SynchronizationSnapshotImpl snapshot = new SynchronizationSnapshotImpl(
				id, resourceName, name, session, parent.getStartBookmark(),
				parent.getEndBookmark(), parent.getCompleteStartBookmark(),
				parent.getCompleteEndBookmark(), parent.getTraceConfiguration(),
				-1, -1, -1, parent.getStartCollectionTimeStamp(),
				parent.getEndCollectionTimeStamp(), isVirtual, parent);
		return snapshot;
	}

	public NetworkSnapshotImpl createNetworkSnapshot(int id,
			ResourceName resourceName, String name, Bookmark start,
			Bookmark end, NetworkTraceConfiguration config,
			long nrOfReadBytes, long nrOfWrittenBytes, long readDuration,
			long writeDuration, long startCollectionTimeStamp,
			long endCollectionTimeStamp, boolean isVirtual, NetworkSnapshot parent) {
		return new NetworkSnapshotImpl(id, resourceName, name, session, start,
				end, config, nrOfReadBytes, nrOfWrittenBytes, readDuration,
				writeDuration, startCollectionTimeStamp, endCollectionTimeStamp,
				isVirtual, parent);
	}

	/**
	 * Same shape as the IO child: the parent's window and network configuration, with byte counts
	 * and durations passed as -1.
	 */
	public NetworkSnapshot createNetworkSnapshot(int id,
			ResourceName resourceName, String name, NetworkSnapshot parent,
			boolean isVirtual, ProgressReporter reporter) throws OperationCanceledException {
		NetworkSnapshotImpl snapshot = new NetworkSnapshotImpl(id,
				resourceName, name, session, parent.getStartBookmark(),
				parent.getEndBookmark(), parent.getTraceConfiguration(), -1, -1,
				-1, -1, parent.getStartCollectionTimeStamp(),
				parent.getEndCollectionTimeStamp(), isVirtual, parent);
		return snapshot;
	}

	/**
	 * Synchronized on the factory, like the derived GC creator. GcSnapshotImpl takes the
	 * collection timestamps right after the configuration, earlier in the list than the other
	 * snapshot constructors do.
	 */
	public synchronized GcSnapshot createGcSnapshot(int id,
			ResourceName resourceName, String name, Bookmark start,
			Bookmark end, GcTraceConfiguration config, GcType gcType,
			long durationFull, long durationYoung, long durationConc,
			long maxDurationFull, long maxDurationYoung, long maxDurationConc,
			long nrGcsFull, long nrGcsYoung, long nrGcsConc, long firstGcId,
			long lastGcId, long startCollectionTimeStamp,
			long endCollectionTimeStamp, boolean isVirtual, GcSnapshot parent) {
		return new GcSnapshotImpl(id, resourceName, name, session, start, end,
				config, startCollectionTimeStamp, endCollectionTimeStamp,
				gcType, durationFull, durationYoung, durationConc,
				maxDurationFull, maxDurationYoung, maxDurationConc, nrGcsFull,
				nrGcsYoung, nrGcsConc, firstGcId, lastGcId, isVirtual, parent);
	}

	/**
	 * Narrowed like the allocation child, and the GC type is copied from the parent. Durations,
	 * maximum durations and GC counts for full, young and concurrent collections are all -1, while
	 * firstGcId is Long.MAX_VALUE and lastGcId is 0.
	 */
	public synchronized GcSnapshot createGcSnapshot(int id,
			ResourceName resourceName, String name, GcSnapshot parent,
			boolean isVirtual, ProgressReporter reporter) throws OperationCanceledException {		
		Bookmark startBookmark = getAdjustedStartBookmark(parent, resourceName);
		Bookmark endBookmark = getAdjustedEndBookmark(parent, resourceName);
		long startTimeStamp = getAdjustedStartTimestamp(parent, resourceName);
		long endTimeStamp = getAdjustedEndTimestamp(parent, resourceName);
		return new GcSnapshotImpl(id, resourceName, name, session,
				startBookmark, endBookmark, parent.getTraceConfiguration(),
				startTimeStamp, endTimeStamp, parent.getGcType(), -1, -1, -1,
				-1, -1, -1, -1, -1, -1, Long.MAX_VALUE, 0, isVirtual, parent);
	}

	/**
	 * Delegates to SnapshotImpl.read, which picks the concrete type from the leading type index in
	 * the stream.
	 */
	public SnapshotImpl readSnapshot(ResourceName resourceName,
			ResourceReader reader, SnapshotStore<Snapshot> store,
			ProgressReporter reporter) throws IOException {
		return SnapshotImpl.read(resourceName, reader, store, reporter);
	}

	/**
	 * ClsSnapshotImpl takes its arguments in a different order from the other constructors: id,
	 * name, bookmarks, timestamps and session come first, then the virtual flag and resource name.
	 * The three current generation statistics are passed through as given.
	 */
	public Snapshot CreateClassStatisticSnapshot(int snapshotId,
			ResourceName resourceName, String name, Bookmark start,
			Bookmark end, long startCollectionTimeStamp,
			long endCollectionTimeStamp, boolean isVirtual, ClsSnapshot parent,
			YoungGenClassStatistic currentYoungGenClassStatistic,
			OldGenClassStatistic currentOldGenClassStatistic,
			PermGenClassStatistic currentPermGenClassStatistic) {
		return new ClsSnapshotImpl(snapshotId, name, start, end,
				startCollectionTimeStamp, endCollectionTimeStamp, session,
				isVirtual, resourceName, parent, currentYoungGenClassStatistic,
				currentOldGenClassStatistic, currentPermGenClassStatistic);
	}
}
