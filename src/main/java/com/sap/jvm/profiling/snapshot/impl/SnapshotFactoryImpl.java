/*
 * Builds the concrete snapshot objects for one profiling session. Most snapshot kinds have a pair
 * of creators. The first passes the caller's bookmarks, timestamps and counters straight to the
 * implementation constructor. The second derives a child from a parent snapshot: it narrows the
 * parent's packet and timestamp range with any NarrowSnapshotByPacketNr elements in the resource
 * name, and copies the parent's trace configuration. The session given at construction goes to
 * every snapshot built here. readSnapshot leaves deserialization to SnapshotImpl.read.
 */
package com.sap.jvm.profiling.snapshot.impl;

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
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.elements.NarrowSnapshotByPacketNr;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshotProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.impl.alloc.AllocationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.cls.ClsSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.gc.GcHistoryFileDumpSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.gc.GcSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.hprof.HprofDumpSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.io.IOSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.mpt.MethodParameterSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.net.NetworkSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.sync.SynchronizationSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.tbs.PerformanceHotspotSnapshotImpl;
import com.sap.jvm.profiling.snapshot.impl.thread.ThreadDumpSnapshotImpl;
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

/**
 * Keeps no state besides the session, and every creator builds a new object on each call. Only the
 * two GC creators are synchronized; they lock this instance.
 */
public final class SnapshotFactoryImpl {
	/**
	 * Set once by the constructor and handed to each snapshot constructor. The narrowing helpers
	 * below build bookmarks from the resource name's own session instead of this field.
	 */
	private ProfilingSession session;

	public SnapshotFactoryImpl(ProfilingSession session) {
		this.session = session;
	}

	/**
	 * Starts from the parent's start collection timestamp and raises it to the largest start
	 * timestamp of any narrowing element, so a child never starts before its parent. For example,
	 * a parent start of 1000 with elements starting at 1500 and 1200 gives 1500. With no narrowing
	 * elements the parent's value is returned unchanged.
	 */
	private static long getAdjustedStartTimestamp(Snapshot parent, ResourceName name) {
		long startTimeStamp = parent.getStartCollectionTimeStamp();
		for (ResourceNameElement element : name.getElements()) {
			// Other element kinds in the name have no effect on the range.
			if (element instanceof NarrowSnapshotByPacketNr) {
				NarrowSnapshotByPacketNr narrowElement = (NarrowSnapshotByPacketNr) element;
				startTimeStamp = Math.max(startTimeStamp, narrowElement.getStartTimestamp());
			}
		}
		return startTimeStamp;
	}

	/**
	 * Mirrors the start computation, but lowers the parent's end collection timestamp to the
	 * smallest end timestamp of any narrowing element. For example, a parent end of 5000 with an
	 * element ending at 4000 gives 4000, and an element ending at 6000 leaves 5000.
	 */
	private static long getAdjustedEndTimestamp(Snapshot parent, ResourceName name) {
		long endTimeStamp = parent.getEndCollectionTimeStamp();
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof NarrowSnapshotByPacketNr) {
				NarrowSnapshotByPacketNr narrowElement = (NarrowSnapshotByPacketNr) element;
				endTimeStamp = Math.min(endTimeStamp, narrowElement.getEndTimestamp());
			}
		}
		return endTimeStamp;
	}

	/**
	 * Works in packet numbers rather than time. It begins with the read-event count of the
	 * parent's start bookmark and takes the maximum with each narrowing element's start packet.
	 * For example, a parent at 10 with an element starting at packet 25 yields a bookmark at
	 * packet 25.
	 */
	private static Bookmark getAdjustedStartBookmark(Snapshot parent, ResourceName name) {
		long startPacket = parent.getStartBookmark().getNrOfReadEvents();
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof NarrowSnapshotByPacketNr) {
				startPacket = Math.max(startPacket, ((NarrowSnapshotByPacketNr) element).getStartPacket());
			}
		}
		// Builds the bookmark through the resource name's session, so the name must carry a
		// session.
		return name.getSession().createBookmarkByPacketNr(startPacket);
	}

	/**
	 * Takes the minimum of the parent's end read-event count and each narrowing element's end
	 * packet. For example, a parent at 300 with an element ending at packet 200 yields a bookmark
	 * at packet 200.
	 */
	private static Bookmark getAdjustedEndBookmark(Snapshot parent, ResourceName name) {
		long endPacket = parent.getEndBookmark().getNrOfReadEvents();
		for (ResourceNameElement element : name.getElements()) {
			if (element instanceof NarrowSnapshotByPacketNr) {
				endPacket = Math.min(endPacket, ((NarrowSnapshotByPacketNr) element).getEndPacket());
			}
		}
		return name.getSession().createBookmarkByPacketNr(endPacket);
	}

	/**
	 * Passes the given values straight to the constructor with the factory's session inserted; no
	 * parent is involved.
	 */
	public HprofDumpSnapshot createHprofDumpSnapshot(int id, ResourceName resourceName, String name, Bookmark start,
			Bookmark end, HprofDumpProperties properties, long startCollectionTimeStamp, long endCollectionTimeStamp,
			boolean isVirtual) {
		return new HprofDumpSnapshotImpl(id, resourceName, name, session, start, end, properties,
				startCollectionTimeStamp, endCollectionTimeStamp, isVirtual);
	}

	/**
	 * Creates an allocation snapshot from explicit totals and range. The parent argument is simply
	 * forwarded, with no narrowing applied.
	 */
	public AllocationSnapshot createAllocationSnapshot(int id, ResourceName resourceName, String name, Bookmark start,
			Bookmark end, AllocationTraceConfiguration allocTraceConfig, long nrOfAllocations, long nrOfAllocatedBytes,
			long nrOfInvocations, List<MethodParameterSpec> specs,
			List<MethodParameterMethodToTraceEvent> methodsToTrace, long startCollectionTimeStamp,
			long endCollectionTimeStamp, boolean isVirtual, AllocationSnapshot parent) {
		return new AllocationSnapshotImpl(id, resourceName, name, session, start, end, allocTraceConfig,
				nrOfAllocations, nrOfAllocatedBytes, nrOfInvocations, specs, methodsToTrace, startCollectionTimeStamp,
				endCollectionTimeStamp, isVirtual, parent);
	}

	/**
	 * Derives an allocation snapshot from a parent. The range comes from the four narrowing
	 * helpers, and the configuration, invocation count, parameter specs and methods to trace are
	 * copied from the parent.
	 */
	public AllocationSnapshot createAllocationSnapshot(int id, ResourceName resourceName, String name,
			AllocationSnapshot parent, boolean isVirtual, ProgressReporter reporter)
			throws OperationCanceledException {
		// Each of the four helpers loops over the name elements on its own, so bookmarks and
		// timestamps are narrowed independently of each other.
		Bookmark startBookmark = getAdjustedStartBookmark(parent, resourceName);
		Bookmark endBookmark = getAdjustedEndBookmark(parent, resourceName);
		long startTimeStamp = getAdjustedStartTimestamp(parent, resourceName);
		long endTimeStamp = getAdjustedEndTimestamp(parent, resourceName);
		// Passes -1 for both the allocation count and the allocated-byte count, while the
		// invocation count is copied from the parent.
		AllocationSnapshotImpl snapshot = new AllocationSnapshotImpl(id, resourceName, name, session, startBookmark,
				endBookmark, parent.getTraceConfiguration(), -1, -1, parent.getNrOfInvocations(),
				parent.getParameterSpecs(), parent.getMethodsToTrace(), startTimeStamp, endTimeStamp, isVirtual, parent);
		return snapshot;
	}

	/**
	 * Creates a hotspot snapshot from explicit sample, running, CPU and sleeping totals plus the
	 * given range.
	 */
	public PerformanceHotspotSnapshot createPerformanceHotspotSnapshot(int id, ResourceName resourceName, String name,
			Bookmark start, Bookmark end, TimeBasedSamplingConfiguration traceConfig, long nrOfSamples, long runningTime,
			long cpuTime, long sleepingTime, long nrOfInvocations, List<MethodParameterSpec> specs,
			List<MethodParameterMethodToTraceEvent> methodsToTrace, long startCollectionTimeStamp,
			long endCollectionTimeStamp, boolean isVirtual, PerformanceHotspotSnapshot parent) {
		return new PerformanceHotspotSnapshotImpl(id, resourceName, name, session, start, end, traceConfig,
				nrOfSamples, runningTime, cpuTime, sleepingTime, nrOfInvocations, specs, methodsToTrace,
				startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
	}

	/**
	 * Derives a hotspot snapshot from a parent and the narrowed range. Unlike the other derived
	 * creators, it passes no counter arguments to the constructor but does pass the progress
	 * reporter, and it declares IOException.
	 */
	public PerformanceHotspotSnapshot createPerformanceHotspotSnapshot(int id, ResourceName resourceName, String name,
			PerformanceHotspotSnapshot parent, boolean isVirtual, ProgressReporter reporter) throws IOException {
		Bookmark startBookmark = getAdjustedStartBookmark(parent, resourceName);
		Bookmark endBookmark = getAdjustedEndBookmark(parent, resourceName);
		long startTimeStamp = getAdjustedStartTimestamp(parent, resourceName);
		long endTimeStamp = getAdjustedEndTimestamp(parent, resourceName);
		return new PerformanceHotspotSnapshotImpl(id, resourceName, name, session,
				startBookmark, endBookmark, parent.getConfig(), parent.getNrOfInvocations(), parent.getParameterSpecs(),
				parent.getMethodsToTrace(), startTimeStamp, endTimeStamp, isVirtual, parent, reporter);
	}

	/**
	 * Creates a method-parameter snapshot from explicit invocation count, specs and methods to
	 * trace.
	 */
	public MethodParameterSnapshot createMethodParameterSnapshot(int id, ResourceName resourceName, String name,
			Bookmark start, Bookmark end, long nrOfInvocations, List<MethodParameterSpec> specs,
			List<MethodParameterMethodToTraceEvent> methodsToTrace, long startCollectionTimeStamp,
			long endCollectionTimeStamp, boolean isVirtual, MethodParameterSnapshot parent) {
		return new MethodParameterSnapshotImpl(id, resourceName, name, session, start, end, nrOfInvocations, specs,
				methodsToTrace, startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
	}

	/**
	 * Derives a method-parameter snapshot, copying the specs and methods to trace from the parent
	 * and using the narrowed bookmarks and timestamps.
	 */
	public MethodParameterSnapshot createMethodParameterSnapshot(int id, ResourceName resourceName, String name,
			MethodParameterSnapshot parent, boolean isVirtual, ProgressReporter reporter)
			throws OperationCanceledException {
		Bookmark startBookmark = getAdjustedStartBookmark(parent, resourceName);
		Bookmark endBookmark = getAdjustedEndBookmark(parent, resourceName);
		long startTimeStamp = getAdjustedStartTimestamp(parent, resourceName);
		long endTimeStamp = getAdjustedEndTimestamp(parent, resourceName);
		// Passes -1 as the invocation count instead of copying the parent's value.
		MethodParameterSnapshotImpl snapshot = new MethodParameterSnapshotImpl(id, resourceName, name, session,
				startBookmark, endBookmark, -1, parent.getParameterSpecs(), parent.getMethodsToTrace(), startTimeStamp,
				endTimeStamp, isVirtual, parent);
		return snapshot;
	}

	/**
	 * Creates an I/O snapshot from explicit read and write byte counts and durations; its return
	 * type is the implementation class.
	 */
	public IOSnapshotImpl createIOSnapshot(int id, ResourceName resourceName, String name, Bookmark start,
			Bookmark end, IOTraceConfiguration config, long nrOfReadBytes, long nrOfWrittenBytes, long readDuration,
			long writeDuration, long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual,
			IOSnapshot parent) {
		return new IOSnapshotImpl(id, resourceName, name, session, start, end, config, nrOfReadBytes, nrOfWrittenBytes,
				readDuration, writeDuration, startCollectionTimeStamp, endCollectionTimeStamp, isVirtual, parent);
	}

	/**
	 * Derives an I/O snapshot from a parent, copying only the trace configuration.
	 */
	public IOSnapshot createIOSnapshot(int id, ResourceName resourceName, String name, IOSnapshot parent,
			boolean isVirtual, ProgressReporter reporter) throws OperationCanceledException {
		Bookmark startBookmark = getAdjustedStartBookmark(parent, resourceName);
		Bookmark endBookmark = getAdjustedEndBookmark(parent, resourceName);
		long startTimeStamp = getAdjustedStartTimestamp(parent, resourceName);
		long endTimeStamp = getAdjustedEndTimestamp(parent, resourceName);
		// Passes -1 for all four values: read bytes, written bytes, read duration and write
		// duration.
		IOSnapshotImpl snapshot = new IOSnapshotImpl(id, resourceName, name, session, startBookmark, endBookmark,
				parent.getTraceConfiguration(), -1, -1, -1, -1, startTimeStamp, endTimeStamp, isVirtual, parent);
		return snapshot;
	}

	/**
	 * Creates a synchronization snapshot. It has a second pair of complete start and end bookmarks
	 * next to the start and end range.
	 */
	public SynchronizationSnapshotImpl createSynchronizationSnapshot(int id, ResourceName resourceName, String name,
			Bookmark start, Bookmark end, Bookmark completeStart, Bookmark completeEnd,
			SynchronizationTraceConfiguration config, long nrOfBlockedEvents, long blockedTime, long nrOfWaitEvents,
			long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual,
			SynchronizationSnapshot parent) {
		return new SynchronizationSnapshotImpl(id, resourceName, name, session, start, end, completeStart, completeEnd,
				config, nrOfBlockedEvents, blockedTime, nrOfWaitEvents, startCollectionTimeStamp,
				endCollectionTimeStamp, isVirtual, parent);
	}

	/**
	 * Derives a synchronization snapshot from a parent and the narrowed range.
	 */
	public SynchronizationSnapshot createSynchronizationSnapshot(int id, ResourceName resourceName, String name,
			SynchronizationSnapshot parent, boolean isVirtual, ProgressReporter reporter)
			throws OperationCanceledException {
		Bookmark startBookmark = getAdjustedStartBookmark(parent, resourceName);
		Bookmark endBookmark = getAdjustedEndBookmark(parent, resourceName);
		long startTimeStamp = getAdjustedStartTimestamp(parent, resourceName);
		long endTimeStamp = getAdjustedEndTimestamp(parent, resourceName);
		// Only the start and end bookmarks are narrowed. The complete start and end bookmarks are
		// copied from the parent unchanged, and the blocked-event count, blocked time and
		// wait-event count are all passed as -1.
		SynchronizationSnapshotImpl snapshot = new SynchronizationSnapshotImpl(id, resourceName, name, session,
				startBookmark, endBookmark, parent.getCompleteStartBookmark(), parent.getCompleteEndBookmark(),
				parent.getTraceConfiguration(), -1, -1, -1, startTimeStamp, endTimeStamp, isVirtual, parent);
		return snapshot;
	}

	/**
	 * Creates a network snapshot from explicit read and write byte counts and durations; its
	 * return type is the implementation class.
	 */
	public NetworkSnapshotImpl createNetworkSnapshot(int id, ResourceName resourceName, String name, Bookmark start,
			Bookmark end, NetworkTraceConfiguration config, long nrOfReadBytes, long nrOfWrittenBytes,
			long readDuration, long writeDuration, long startCollectionTimeStamp, long endCollectionTimeStamp,
			boolean isVirtual, NetworkSnapshot parent) {
		return new NetworkSnapshotImpl(id, resourceName, name, session, start, end, config, nrOfReadBytes,
				nrOfWrittenBytes, readDuration, writeDuration, startCollectionTimeStamp, endCollectionTimeStamp,
				isVirtual, parent);
	}

	/**
	 * Derives a network snapshot in the same way as the I/O version, copying only the parent's
	 * trace configuration.
	 */
	public NetworkSnapshot createNetworkSnapshot(int id, ResourceName resourceName, String name, NetworkSnapshot parent,
			boolean isVirtual, ProgressReporter reporter) throws OperationCanceledException {
		Bookmark startBookmark = getAdjustedStartBookmark(parent, resourceName);
		Bookmark endBookmark = getAdjustedEndBookmark(parent, resourceName);
		long startTimeStamp = getAdjustedStartTimestamp(parent, resourceName);
		long endTimeStamp = getAdjustedEndTimestamp(parent, resourceName);
		// Passes -1 for both byte counts and both durations.
		NetworkSnapshotImpl snapshot = new NetworkSnapshotImpl(id, resourceName, name, session, startBookmark, endBookmark,
				parent.getTraceConfiguration(), -1, -1, -1, -1, startTimeStamp, endTimeStamp, isVirtual, parent);
		return snapshot;
	}

	/**
	 * Synchronized on this factory, so it cannot run at the same time as the other GC creator on
	 * the same instance.
	 */
	public synchronized GcSnapshot createGcSnapshot(int id, ResourceName resourceName, String name, Bookmark start,
			Bookmark end, GcTraceConfiguration config, GcSnapshotProperties properties, long startCollectionTimeStamp,
			long endCollectionTimeStamp, boolean isVirtual, GcSnapshot parent) {
		return new GcSnapshotImpl(id, resourceName, name, session, start, end, config, startCollectionTimeStamp,
				endCollectionTimeStamp, properties, isVirtual, parent);
	}

	/**
	 * Derives a GC snapshot from a parent, also under the factory lock. Where the explicit creator
	 * takes a properties object, this one passes the parent's GC type, and it forwards the
	 * progress reporter.
	 */
	public synchronized GcSnapshot createGcSnapshot(int id, ResourceName resourceName, String name, GcSnapshot parent,
			boolean isVirtual, ProgressReporter reporter) throws OperationCanceledException {
		Bookmark startBookmark = getAdjustedStartBookmark(parent, resourceName);
		Bookmark endBookmark = getAdjustedEndBookmark(parent, resourceName);
		long startTimeStamp = getAdjustedStartTimestamp(parent, resourceName);
		long endTimeStamp = getAdjustedEndTimestamp(parent, resourceName);
		return new GcSnapshotImpl(id, resourceName, name, session, startBookmark, endBookmark,
				parent.getTraceConfiguration(), startTimeStamp, endTimeStamp, parent.getGcType(), isVirtual,
				parent, reporter);
	}

	/**
	 * Does not use the factory's session; the resource name, reader and store passed in are all
	 * that SnapshotImpl.read receives.
	 */
	public SnapshotImpl readSnapshot(ResourceName resourceName, ResourceReader reader,
			SnapshotStore<Snapshot> store, ProgressReporter reporter) throws IOException {
		return SnapshotImpl.read(resourceName, reader, store, reporter);
	}

	/**
	 * Creates a class-statistics snapshot from the current young, old and perm generation
	 * statistics and their sizes. There is no derived counterpart here.
	 */
	public Snapshot CreateClassStatisticSnapshot(int snapshotId, ResourceName resourceName, String name,
			Bookmark start, Bookmark end, long startCollectionTimeStamp, long endCollectionTimeStamp,
			boolean isVirtual, ClsSnapshot parent, YoungGenClassStatistic currentYoungGenClassStatistic,
			OldGenClassStatistic currentOldGenClassStatistic, PermGenClassStatistic currentPermGenClassStatistic,
			long sizeOfYoungGen, long sizeOfOldGen, long sizeOfPermGen) {
		// This constructor takes its arguments in a different order from the others: the name
		// comes before the bookmarks, the session after the timestamps, and the resource name
		// after the virtual flag.
		return new ClsSnapshotImpl(snapshotId, name, start, end, startCollectionTimeStamp, endCollectionTimeStamp,
				session, isVirtual, resourceName, parent, currentYoungGenClassStatistic, currentOldGenClassStatistic,
				currentPermGenClassStatistic, sizeOfYoungGen, sizeOfOldGen, sizeOfPermGen);
	}

	/**
	 * Creates a thread-dump snapshot holding the given dump array. It takes no parent argument.
	 */
	public ThreadDumpSnapshot createThreadDumpSnapshot(int id, ResourceName resourceName, String name, Bookmark start, Bookmark end, long startCollectionTimeStamp, long endCollectionTimeStamp, ThreadDump[] dumps, boolean isVirtual) {
		return new ThreadDumpSnapshotImpl(id, resourceName, name, session, start, end, startCollectionTimeStamp, endCollectionTimeStamp, dumps, isVirtual);
	}

	/**
	 * Creates a GC history snapshot with the given range and parent, forwarding the session key
	 * name string unchanged.
	 */
	public GcHistoryFileDumpSnapshot createGcHistorySnapshot(int id, ResourceName resourceName, String name,
			Bookmark startBookmark, Bookmark endBookmark, long startTimeStamp, long endTimeStamp,
			GcHistoryFileDumpSnapshot parent, boolean isVirtual, String idToSessionKeyName) {
		// The session is passed after the timestamps here, matching this constructor's own
		// parameter order.
		return new GcHistoryFileDumpSnapshotImpl(id, resourceName, name, startBookmark, endBookmark, startTimeStamp, endTimeStamp, session,
				isVirtual, parent, idToSessionKeyName);
	}

}
