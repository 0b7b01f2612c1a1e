/*
 * Turns the synchronization event stream of a profiling session into running totals and snapshots.
 * Enter events count a blocked event and store a per-thread start time. Entered events turn that
 * start into blocked time, and exit events clear it; wait-enter events are only counted. Each
 * total is kept twice, once for the whole trace and once since the last snapshot, and snapshot
 * creation reports one set or the other by the delta flag, then zeroes the since-last set. The
 * stored trace configuration gates snapshot creation: a successful enable response sets it, and
 * stopping the trace through a snapshot or resetting the collection state clears it.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.SynchronizationTraceImpl;
import com.sap.jvm.profiling.controller.model.sync.SynchronizationModel;
import com.sap.jvm.profiling.controller.model.sync.SynchronizationSnapshotController;
import com.sap.jvm.profiling.controller.trace.SynchronizationTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.ObjectIdentificationEvent;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.sync.command.SynchronizationTraceConfiguration;
import com.sap.jvm.profiling.sync.event.MonitorEnterEvent;
import com.sap.jvm.profiling.sync.event.MonitorEnteredEvent;
import com.sap.jvm.profiling.sync.event.MonitorExitEvent;
import com.sap.jvm.profiling.sync.event.MonitorNotifyAllEvent;
import com.sap.jvm.profiling.sync.event.MonitorNotifyEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitEnterEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitExitEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnterEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnteredEvent;
import com.sap.jvm.profiling.sync.event.ReentrantLockExitEvent;
import com.sap.jvm.profiling.sync.event.SyncEnterEvent;
import com.sap.jvm.profiling.sync.event.SyncEnteredEvent;
import com.sap.jvm.profiling.sync.event.SyncExitEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;
import com.sap.jvm.profiling.sync.response.DisableSynchronizationTraceResponse;
import com.sap.jvm.profiling.sync.response.EnableSynchronizationTraceResponse;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Acts as the model, the receiver of synchronization events and the receiver of snapshot marker
 * responses, so event delivery updates the counters below and snapshot creation reads them.
 */
public final class SynchronizationModelImpl extends AbstractModelImpl<SynchronizationSnapshot> implements
		SynchronizationEventHandler, SynchronizationModel, SnapshotMarkerHandler {

	public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Synchronization Snapshot");
	/**
	 * Whole-trace totals, cleared only by resetCollectionState; the blocked count and blocked time
	 * are also pushed into the trace object on each change, the wait count is not.
	 */
	private long nrOfBlockedEvents;
	private long blockedTime;
	private long nrOfWaitEvents;
	/**
	 * The same totals counted since the last snapshot; snapshot creation zeroes them, and a delta
	 * snapshot reports them instead of the whole-trace values.
	 */
	private long nrOfBlockedEventsSinceLastSnapshotCreation;
	private long blockedTimeSinceLastSnapshotCreation;
	private long nrOfWaitEventsSinceLastSnapshotCreation;
	/**
	 * Start of each thread's pending block, indexed by the event's thread index and already
	 * reduced by the safepoint time accumulated up to that point; -1 means no block is pending for
	 * that thread.
	 */
	private long[] startBlockedTimes;
	/**
	 * Non-null only while a trace runs; while it is null, snapshot creation and snapshot markers
	 * do nothing.
	 */
	private SynchronizationTraceConfiguration syncTraceConfig;

	
	public SynchronizationModelImpl(ControllerImpl controller) {
		super(ProfilingTraceType.SYNCHRONIZATION_TRACE, controller);
	}

	/**
	 * Allocated lazily with 64 * 1024 = 65536 slots, all -1, one for every char thread index. Every event handler that touches the array calls this first.
	 */
	private void ensureStartBlockedTime() {
		// Null both before the first event and after resetCollectionState, so each new trace
		// starts with a fresh array.
		if (startBlockedTimes == null) {
			startBlockedTimes = new long[64 * 1024];

			// Filling with -1 makes an entered event on a thread without a recorded enter be
			// ignored instead of being measured from zero.
			for (int i = 0; i < startBlockedTimes.length; ++i) {
				startBlockedTimes[i] = -1;
			}
		}
	}

	/**
	 * The base class processes the response first; the configuration is kept only on success, so a
	 * failed enable installs none.
	 */
	public void handle(EnableSynchronizationTraceResponse response) {
		handleEnableResponse(response);
		if (response.isSuccess()) {
			syncTraceConfig = response.getConfiguration();
		}
	}

	public void handle(DisableSynchronizationTraceResponse response) {
		handleDisableResponse(response);
	}

	public void handle(MonitorEnterEvent event) {
		handleImpl(event);
	}

	/**
	 * Counts the block as soon as the thread starts waiting for the lock, then records its start;
	 * a second enter on the same thread before any entered overwrites the earlier start.
	 */
	private void handleImpl(SyncEnterEvent event) {
		ensureStartBlockedTime();
		nrOfBlockedEvents++;
		((SynchronizationTraceImpl) trace).setNrOfBlockedEvents(nrOfBlockedEvents);
		nrOfBlockedEventsSinceLastSnapshotCreation++;
		startBlockedTimes[event.getThreadIndex()] = (event.getTimeStamp()) - (event.getCumulatedSafepointTime());
	}

	public void handle(MonitorEnteredEvent event) {
		handleImpl(event);
	}
	
	private void handleImpl(SyncEnteredEvent event) {
		ensureStartBlockedTime();
		long start = startBlockedTimes[event.getThreadIndex()];
		// No pending enter for this thread, so there is no interval to measure and the totals stay
		// unchanged.
		if (start == -1) {
			return;
		}
		// Both ends subtract the safepoint time accumulated so far, which removes safepoint pauses
		// during the block: an enter at 1000 with 100 accumulated stores 900, and an entered at
		// 1500 with 250 accumulated gives 1500 - 250 - 900 = 350 instead of 500.
		long blockedTimeNS = (event.getTimeStamp()) - (event.getCumulatedSafepointTime()) - (start);
		blockedTime += blockedTimeNS;
		((SynchronizationTraceImpl) trace).setBlockedTime(blockedTime);
		blockedTimeSinceLastSnapshotCreation += blockedTimeNS;
		// Clearing the slot means a repeated entered on the same thread adds nothing.
		startBlockedTimes[event.getThreadIndex()] = -1;
	}

	public void handle(MonitorExitEvent event) {
		handleImpl(event);
	}
	
	/**
	 * An exit ends any pending block without adding time, so an enter followed directly by an exit
	 * adds to the blocked count but not to blocked time.
	 */
	private void handleImpl(SyncExitEvent event) {
		ensureStartBlockedTime();
		startBlockedTimes[event.getThreadIndex()] = -1;
	}

	/**
	 * Wait events are only counted; no wait time is measured, and the wait-exit handler below
	 * records nothing.
	 */
	public void handle(MonitorWaitEnterEvent event) {
		nrOfWaitEvents++;
		nrOfWaitEventsSinceLastSnapshotCreation++;
	}

	@Override
	public void handle(MonitorWaitExitEvent event) {
		// for the time being nothing is done here
	}

	@Override
	public boolean handle(SnapshotMarkerResponse event) {
		boolean consumed = false;
		if (syncTraceConfig != null) {
			ProfilingTraceType type = event.getTraceType();
			
			if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.SYNCHRONIZATION_TRACE) {
				createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
				consumed = true;
				resetStateAfterSnapshotCreation(); 
			}
		}
		return consumed;
	}

	/**
	 * Appends the controller-creation element to the snapshot's resource name and asks that name's
	 * resource manager for it; on IOException the error is traced and null is returned, and the
	 * reporter is finished in both cases.
	 */
	@Override
	public SynchronizationSnapshotController getSnapshotController(SynchronizationSnapshot snapshot) {
		ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateSynchronizationSnapshotController());
		ResourceManager manager = name.getResourceManager();
		SynchronizationSnapshotController result = null;
		ProgressReporter reporter = new ProgressReporter();
		try {
			result = (SynchronizationSnapshotController) manager.get(name, reporter);
		} catch (IOException e) {
			Trace.error("Unexpected exception", e);
		}
		reporter.finish();
		return result;
	}

	/**
	 * Synchronized against other callers of this method; it returns at once when no trace runs.
	 * Stopping drops the configuration, so later requests do nothing until a new enable succeeds.
	 */
	@Override
	public synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
		if (syncTraceConfig == null) {
			// No synchronization trace is running => nothing to do
			return;
		}
		super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
		if (stop) {
			syncTraceConfig = null;
		}
		resetStateAfterSnapshotCreation();
	}
	
	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}
	
	/**
	 * Only an enable response carries a configuration; any other response type trips the
	 * assertion. The specification takes just the configuration's thread filter.
	 */
	@Override
	protected ProfilingTraceImpl createTrace(Response response) {
		SynchronizationTraceConfiguration config = null;
		if (response instanceof EnableSynchronizationTraceResponse) {
			config = ((EnableSynchronizationTraceResponse) response).getConfiguration();
		} else {
			assert false;
		}
		final SynchronizationTraceSpec spec = createSpecification(config);
		return new SynchronizationTraceImpl("Synchronization Trace", spec, controller.getProfilingSession());
	}

	/**
	 * Creates the factory lazily from the session and names the snapshot by its element plus an
	 * end tag. The isDelta flag picks the counter set: after 3 blocked events since the last
	 * snapshot and 10 in total, a delta reports 3 and a full snapshot 10.
	 */
	@Override
	protected Snapshot createSnapshot(int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark,
			long startTimestamp, long endTimestamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		
		SynchronizationSnapshotElement snapshotElement = new SynchronizationSnapshotElement(snapshotId); 

		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		resourceName = resourceName.addElement(new SnapshotEndTag());
		return snapshotFactory.createSynchronizationSnapshot(snapshotId, resourceName, name, startBookmark, endBookmark,
				startTraceBookmark, endBookmark, syncTraceConfig, 
				isDelta ? nrOfBlockedEventsSinceLastSnapshotCreation : nrOfBlockedEvents,  
				isDelta ? blockedTimeSinceLastSnapshotCreation : blockedTime, 
				isDelta ? nrOfWaitEventsSinceLastSnapshotCreation : nrOfWaitEvents,
				startTimestamp, endTimestamp, isVirtual, (SynchronizationSnapshot) parentSnapshot);
	}

	/**
	 * Returns the model to its pre-trace state: the counters, the base-class timestamps, the
	 * per-thread array (the next event reallocates it) and the configuration, which blocks
	 * snapshot creation until the next successful enable.
	 */
	@Override
	protected void resetCollectionState() {
		nrOfBlockedEvents = 0;
		blockedTime = 0;
		nrOfWaitEvents = 0;
		nrOfBlockedEventsSinceLastSnapshotCreation = 0;
		blockedTimeSinceLastSnapshotCreation = 0;
		nrOfWaitEventsSinceLastSnapshotCreation = 0;
		startTimeStamp = 0;
		lastSnapshotEndTimeStamp = -1;
		startBlockedTimes = null;
		syncTraceConfig = null;
	}

	private void resetStateAfterSnapshotCreation() {
		nrOfBlockedEventsSinceLastSnapshotCreation = 0;
		blockedTimeSinceLastSnapshotCreation = 0;
		nrOfWaitEventsSinceLastSnapshotCreation = 0;
	}
	
	
	private SynchronizationTraceSpec createSpecification(SynchronizationTraceConfiguration config) {
		final SynchronizationTraceSpec spec = new SynchronizationTraceSpec();
		spec.setThreadFilter(config.getThreadFilter());
		return spec;
	}
	
	/**
	 * Notify, notify-all and object identification events carry nothing that this model counts.
	 */
	@Override
	public void handle(MonitorNotifyEvent event) {
	}

	@Override
	public void handle(MonitorNotifyAllEvent event) {
	}

	@Override
	public void handle(ObjectIdentificationEvent event) {
	}

	/**
	 * Reentrant lock events go through the same enter, entered and exit logic as monitors, so both
	 * kinds share one set of totals and one per-thread array.
	 */
	@Override
	public void handle(ReentrantLockEnterEvent event) {
		handleImpl(event);
	}

	@Override
	public void handle(ReentrantLockEnteredEvent event) {
		handleImpl(event);
	}

	@Override
	public void handle(ReentrantLockExitEvent event) {
		handleImpl(event);
	}

	@Override
	protected GenericSnapshotElement createSnapshotElement(int id) {
		return new SynchronizationSnapshotElement(id);
	}

	/**
	 * A second creation path that takes a prepared resource name and a reporter and leaves
	 * everything to the factory, without passing any of the live counters.
	 */
	@Override
	protected Snapshot createSnapshot(SnapshotFactory factory, int id, ResourceName resourceName, String name, Snapshot parent, boolean isVirtual, ProgressReporter reporter) throws IOException {
		return factory.createSynchronizationSnapshot(id, resourceName, name, (SynchronizationSnapshot) parent, isVirtual, reporter);
	}

}
