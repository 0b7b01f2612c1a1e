/*
 * Represents a synchronization snapshot: a base snapshot range plus a wider "complete" bookmark
 * range for reading events, blocked and wait event counters, blocked time and the trace
 * configuration. read expects the base fields first and then the same fields, in the same order,
 * that write appends after super.write. computeProperties fills the counters lazily by walking the
 * synchronization events, but only when a counter is negative.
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

/**
 * Default implementation of the SynchronizationSnapshot interface.
 */
public final class SynchronizationSnapshotImpl extends SnapshotImpl implements SynchronizationSnapshot {

    /**
     * Bounds handed to the resource manager's event reader; when a stored resource lacks them,
     * read falls back to the plain start and end bookmarks.
     */
    private final Bookmark completeStart;
	private final Bookmark completeEnd;
	
	@SuppressWarnings("resource")
	public static SynchronizationSnapshotImpl read(ResourceName resourceName, ResourceReader resourceReader,
			SnapshotStore<Snapshot> store) throws IOException {
		// The read order must mirror the layout the base class and write produce, or every later
		// field is misaligned.
		int id = resourceReader.readInt32();
		String name = resourceReader.readString();
		Bookmark startBookmark = resourceReader.getSession().readBookmark(resourceReader);
		Bookmark endBookmark = resourceReader.getSession().readBookmark(resourceReader);
		long startCollectionTimestamp = resourceReader.readInt64();
		long endCollectionTimestamp = resourceReader.readInt64();
		boolean isVirtual = resourceReader.readBoolean();
		int parentSnapshotId = resourceReader.readInt32();
		long nrOfBlockedEvents = resourceReader.readInt64();
		long nrOfWaitEvents = resourceReader.readInt64();
		long blockedTime = resourceReader.readInt64();
		ThreadFilter filter = resourceReader.readNewThreadFilter();
		// Each trailing field is guarded by hasNext, so resources without these fields still load:
		// both bookmarks default to the plain range and wait/notify defaults to false.
		Bookmark completeStartBookmark = (resourceReader.hasNext() ? resourceReader.getSession().readBookmark(
				resourceReader) : startBookmark);
		Bookmark completeEndBookmark = (resourceReader.hasNext() ? resourceReader.getSession().readBookmark(
				resourceReader) : endBookmark);
		boolean isMonitorWaitWaitNotifyEnabled = (resourceReader.hasNext()) ? resourceReader.readBoolean() : false;
		// Only the thread filter and the wait/notify flag are persisted, so the configuration is
		// rebuilt from just these two values.
		SynchronizationTraceConfiguration conf = new SynchronizationTraceConfiguration();
		conf.setThreadFilter(filter);
		conf.setWaitNotifyEnabled(isMonitorWaitWaitNotifyEnabled);
		// The parent is passed as null here; only the parent id and the store are attached after
		// construction.
		SynchronizationSnapshotImpl snap = new SynchronizationSnapshotImpl(id, resourceName, name,
				resourceReader.getSession(), startBookmark, endBookmark, completeStartBookmark, completeEndBookmark,
				conf, nrOfBlockedEvents, blockedTime, nrOfWaitEvents, startCollectionTimestamp, endCollectionTimestamp,
				isVirtual, null);
		snap.setParentId(parentSnapshotId);
		snap.setSnapshotStore(store);
		return snap;
	}
	
	/**
	 * A negative value in any of these three counters makes computeProperties recompute all of
	 * them.
	 */
	private long nrOfBlockedEvents;
	private long blockedTime;
	private long nrOfWaitEvents;

	private final SynchronizationTraceConfiguration config;

	private ResourceName resourceName;

	public SynchronizationSnapshotImpl(int id, ResourceName resourceName, String name, ProfilingSession session,
			Bookmark startBookmark, Bookmark endBookmark, Bookmark completeStartBookmark, Bookmark completeEndBookmark, SynchronizationTraceConfiguration configuration, long nrOfBlockedEvents,
			long blockedTimeNS, long nrOfWaitEvents, long startCollectionTimeStamp, long endCollectionTimeStamp, boolean isVirtual, SynchronizationSnapshot parent) {
		super(SnapshotType.SYNCHRONIZATION_SNAPSHOT, id, name, startBookmark, endBookmark, startCollectionTimeStamp, endCollectionTimeStamp, session, isVirtual, parent);
		this.config = configuration;
		this.nrOfBlockedEvents = nrOfBlockedEvents;
		this.nrOfWaitEvents = nrOfWaitEvents;
		this.blockedTime = blockedTimeNS;
		this.resourceName = resourceName;
		this.completeStart = completeStartBookmark;
		this.completeEnd = completeEndBookmark;
	}
	
	public ResourceName asResourceName() {
	    return resourceName;
	}

	/**
	 * @see com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot#getBlockedEvents()
	 */
	public long getBlockedEvents() {
		return this.nrOfBlockedEvents;
	}

	/**
	 * @see com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot#getBlockedTime()
	 */
	public long getBlockedTime() {
		return this.blockedTime;
	}

	/**
	 * @see com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot#getMonitorWaitEvents()
	 */
	public long getMonitorWaitEvents() {
		return this.nrOfWaitEvents;
	}

	/**
	 * @see com.sap.jvm.profiling.snapshot.impl.SnapshotImpl#write(
	 *      com.sap.jvm.profiling.resource.PacketResourceWriter)
	 */
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// The base fields go first; the fields after them must keep the order that read consumes.
		super.write(writer);
		writer.writeInt64(this.nrOfBlockedEvents);
		writer.writeInt64(this.nrOfWaitEvents);
		writer.writeInt64(this.blockedTime);
		writer.writeNewThreadFilter(this.config.getThreadFilter());
		this.completeStart.write(writer);
		this.completeEnd.write(writer);
		writer.writeBoolean(this.config.isWaitNotifyEnabled());
	}
	
	@Override
	public ProfilingReader getEventReader(ProgressReporter progressReporter) throws OperationCanceledException {
		// Events are read over the complete range, not the start and end bookmarks, with null for
		// the third argument.
		return this.getSession().getResourceManager().getEventReader(this.completeStart, this.completeEnd, null, progressReporter);
	}

	/**
	 * @see com.sap.jvm.profiling.snapshot.impl.SnapshotImpl#isBeforeSnapshotEnd(
	 *      com.sap.jvm.profiling.core.ProfilingReader)
	 */
	public boolean isBeforeSnapshotEnd(ProfilingReader reader) {
		// Checks against the plain end bookmark, so an event reader spanning the complete range
		// can hit positions outside this snapshot.
		return reader.isBeforeBookmark(this.getEndBookmark());
	}

	/**
	 * @see com.sap.jvm.profiling.snapshot.impl.SnapshotImpl#isAfterSnapshotStart(
	 *      com.sap.jvm.profiling.core.ProfilingReader)
	 */
	public boolean isAfterSnapshotStart(ProfilingReader reader) {
		// Likewise compares with the plain start bookmark rather than the complete start.
		return reader.isAfterBookmark(this.getStartBookmark());
	}

	public Bookmark getCompleteStartBookmark() {
		return this.completeStart;
	}

	public Bookmark getCompleteEndBookmark() {
		return this.completeEnd;
	}
	
	public void computeProperties(ProgressReporter progressReporter) throws IOException  {
		// Skips recomputation only if all three counters are non-negative; for example,
		// blockedTime -1 with counts 5 and 2 resets all three and recomputes them.
		if (this.blockedTime >= 0 && this.nrOfBlockedEvents >= 0 && this.nrOfWaitEvents >= 0) {
			return;
		}
		this.blockedTime = 0;
		this.nrOfBlockedEvents = 0;
		this.nrOfWaitEvents = 0;

		SynchronizationEventIteratorImpl it;
		// Walks the events of this snapshot's own resource and reports progress through the given
		// reporter.
		it = new SynchronizationEventIteratorImpl(this.asResourceName(), progressReporter, I18n.___2("Analyzing the synchronization events ... (<%> %)"), false);
		try {
			while( it.next()){
			    TimeAndCount value = it.getValue();
				// Each value contributes its duration to the blocked time and its count to the
				// blocked events; for example, values (10 ns, 2) and (5 ns, 1) give 15 ns and 3.
				this.blockedTime += value.getDuration();
				this.nrOfBlockedEvents += value.getCount();
			}
			// The wait count comes from the iterator as a whole once iteration ends, not from the
			// per-value sums.
			this.nrOfWaitEvents = it.getWaitCount();
		} catch( IOException ex ) {
			// The exception is logged and not rethrown, so the counters keep any partial sums;
			// because those sums are non-negative, later calls return early.
			Trace.error("Failed to analyze the synchronization events", ex); 	
		}
	}

	public SynchronizationTraceConfiguration getTraceConfiguration() {
		return this.config;
	}
}
