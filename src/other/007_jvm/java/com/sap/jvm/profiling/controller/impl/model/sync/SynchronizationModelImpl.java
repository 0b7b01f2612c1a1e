/*
 * Collects synchronization statistics from trace events: monitor and reentrant-lock enter events
 * are counted as blocked events, each thread's enter is paired with its matching entered event to
 * add up blocked time, and wait-enter events are counted. Every counter is kept twice, once as a
 * running total and once since the last snapshot, so snapshots can hold either full or delta
 * figures. A successful enable response stores the trace configuration, and snapshot creation
 * through either a marker response or createSnapshotInternal does nothing while that configuration
 * is null. After each snapshot the since-last-snapshot counters are cleared, while the totals keep
 * growing until resetCollectionState runs.
 */
package com.sap.jvm.profiling.controller.impl.model.sync;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.SynchronizationTraceImpl;
import com.sap.jvm.profiling.controller.model.ChangeEvent;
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
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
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
import java.util.List;

public final class SynchronizationModelImpl extends AbstractModelImpl<SynchronizationSnapshot> implements SynchronizationEventHandler, SynchronizationModel, SnapshotMarkerHandler {
	
	public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Synchronization Statistic");
	
	/**
	 * A change notification is considered only once more than this many blocked events have
	 * arrived since the last one.
	 */
	private static final long NR_OF_MONITOR_BLOCKED_EVENTS_NOTIFICATION_BARRIER = 50;
	
	private long nrOfBlockedEvents;
	private long blockedTime;
	private long nrOfWaitEvents;
	
	/**
	 * Delta counters for the next snapshot, cleared by resetStateAfterSnapshotCreation while the
	 * totals above are kept.
	 */
	private long nrOfBlockedEventsSinceLastSnapshotCreation;
	private long blockedTimeSinceLastSnapshotCreation;
	private long nrOfWaitEventsSinceLastSnapshotCreation;
	
	private long nrOfBlockedEventsSinceLastNotification;
	
	/**
	 * Created lazily from the profiling session by whichever snapshot-creation method runs first.
	 */
	private SnapshotFactory snapshotFactory;
	
	// Per-thread start time of a pending blocked enter, -1 if none
	private long[] startBlockedTimes = new long[65536]; 
	
	/**
	 * Non-null only between a successful enable response and a stop or reset, and acts as the gate
	 * for all snapshot creation.
	 */
	private SynchronizationTraceConfiguration syncTraceConfig;
	
	public SynchronizationModelImpl(ControllerImpl controller) {
		super(ProfilingTraceType.SYNCHRONIZATION_TRACE, controller);
		// Every slot starts at -1, so an entered event that has no earlier enter for its thread
		// adds no blocked time.
		for (int i = 0; i < startBlockedTimes.length; ++i) {
			startBlockedTimes[i] = -1;
		}
	}
	
	/*
	 * Response handling
	 */
	
	public void handle(EnableSynchronizationTraceResponse response) {
		handleEnableResponse(response);
		// The configuration is kept only on success, so a failed enable leaves snapshot creation
		// disabled.
		if (response.isSuccess()) {
			syncTraceConfig = response.getConfiguration();
		}
	}
	
	public void handle(DisableSynchronizationTraceResponse response) {
		handleDisableResponse(response);
	}
	
	/*
	 * Event handling
	 */
	
	public void handle(MonitorEnterEvent event) {
		handleImpl(event);
	}
	
	/**
	 * Shared by monitor and reentrant-lock enter events. The thread index must be below 65536, the
	 * size of startBlockedTimes.
	 */
	private void handleImpl(SyncEnterEvent event) {
		++nrOfBlockedEvents;
		((SynchronizationTraceImpl)trace).setNrOfBlockedEvents(nrOfBlockedEvents);
		++nrOfBlockedEventsSinceLastSnapshotCreation;
		++nrOfBlockedEventsSinceLastNotification;
		// Both limits must be passed before listeners are told. For example, the 51st event
		// notifies only if more than 3000 ms have passed since the last notification; if not, the
		// counter keeps growing and every later event checks the time again.
		if (nrOfBlockedEventsSinceLastNotification > NR_OF_MONITOR_BLOCKED_EVENTS_NOTIFICATION_BARRIER) {
			long currentTimeStamp = System.currentTimeMillis();
			if (currentTimeStamp - timeStampSinceLastNotification > 3000L) {
			    notifyChangeListener(new ChangeEvent("BasicStatisticsUpdated"));
				timeStampSinceLastNotification = currentTimeStamp;
				nrOfBlockedEventsSinceLastNotification = 0;
			}
		}
		// Subtracting the thread's cumulated safepoint time lets line 129 exclude safepoint
		// pauses. For example, an enter at 1000 with 100 cumulated stores 900. An entered at 1500
		// with 250 cumulated gives 1250 - 900 = 350, leaving out the 150 spent in safepoints while
		// blocked.
		startBlockedTimes[event.getThreadIndex()] = event.getTimeStamp() - event.getCumulatedSafepointTime(); 
	}
	
	public void handle(MonitorEnteredEvent event) {
		handleImpl(event);
	}
	
	private void handleImpl(SyncEnteredEvent event) {
		long start = startBlockedTimes[event.getThreadIndex()];
		if (start == -1) {
			// No matching enter event was observed for this thread
			return;
		}
		// Safepoint time is subtracted from both ends, so safepoint pauses while blocked are not
		// counted. The difference is used in the same unit as the event timestamps.
		long blockedTimeNS = event.getTimeStamp() - event.getCumulatedSafepointTime() - start;
		blockedTime += blockedTimeNS;
		((SynchronizationTraceImpl)trace).setBlockedTime(blockedTime);
		blockedTimeSinceLastSnapshotCreation += blockedTimeNS;
		// Clearing the slot means a second entered event without a new enter adds nothing.
		startBlockedTimes[event.getThreadIndex()] = -1;
	}
	
	public void handle(MonitorExitEvent event) {
		handleImpl(event);
	}
	
	private void handleImpl(SyncExitEvent event){
		// Dropping a pending start here means a later entered event for this thread, without a
		// fresh enter, adds no blocked time.
		startBlockedTimes[event.getThreadIndex()] = -1;
	}
	
	/**
	 * Notify, notify-all and wait-exit events leave every counter unchanged; only wait-enter is
	 * counted.
	 */
	public void handle(MonitorNotifyEvent event) {}
	
	public void handle(MonitorNotifyAllEvent event) {}	
	
	public void handle(MonitorWaitEnterEvent event) {
		++nrOfWaitEvents;
		++nrOfWaitEventsSinceLastSnapshotCreation;
	}
	
	public void handle(MonitorWaitExitEvent event) {}
	
	/*
	 * Snapshot support
	 */
	
	public boolean handle(SnapshotMarkerResponse event) {
		boolean consumed = false;
		// Markers that arrive while the trace is not enabled are left unconsumed and create no
		// snapshot.
		if (syncTraceConfig != null) {
			ProfilingTraceType type = event.getTraceType();
			if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.SYNCHRONIZATION_TRACE) {
				createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
				consumed = true;
				// Delta counters are cleared only after the snapshot has been built from them.
				resetStateAfterSnapshotCreation();
			}
		}
		return consumed;
	}

	public void handle(ObjectIdentificationEvent event) {}
	
	public SynchronizationSnapshotController getSnapshotController(SynchronizationSnapshot snapshot) {
		ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateSynchronizationSnapshotController());
		ResourceManager manager = name.getResourceManager();
		SynchronizationSnapshotController result = null;
		ProgressReporter reporter = new ProgressReporter();
		try {
			// The controller is produced by the resource manager from the snapshot's resource name
			// with a controller-creation element appended. On IOException the error is traced and
			// null is returned.
			result = (SynchronizationSnapshotController)manager.get(name, reporter);
		} catch (IOException e) {
			Trace.error("Unexpected exception", e);
		}
		reporter.finish();
		return result;
	}

	/**
	 * Returns without building a snapshot while no configuration is set. A stop clears the
	 * configuration, so later markers and snapshot calls are ignored until a new enable succeeds.
	 */
	@Override
	public synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
		if (syncTraceConfig == null) {
			return;
		}
		super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
		if (stop) {
			syncTraceConfig = null;
		}
		resetStateAfterSnapshotCreation();
	}
	
    /**
     * Builds a new snapshot from an existing one, with an optional list of filter elements placed
     * between the snapshot element and the end tag of its resource name.
     */
    public synchronized SynchronizationSnapshot createSnapshot(
			String name,
			SynchronizationSnapshot snapshot,
			List<ResourceNameElement> filterElements,
			boolean isVirtual,
			ProgressReporter reporter) throws IOException {
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}		
		int snapshotId = getSnapshotStore().getNextFreeSnapshotId();
		int elementId = snapshotId;
		// A virtual snapshot keeps the element id of its source. For example, with next free id 7
		// and a source element id of 3, the new snapshot gets id 7 and its resource name starts
		// with element 3. A non-virtual one uses 7 for both.
		if (isVirtual) {
			ResourceNameElement[] elements = snapshot.asResourceName().getElements();
			// Requires that the source's first resource name element is a synchronization snapshot
			// element.
			elementId = ((SynchronizationSnapshotElement)elements[0]).getId();
		}
		SynchronizationSnapshotElement snapshotElement = new SynchronizationSnapshotElement(elementId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		for (ResourceNameElement resourceNameElement : filterElements) {
			resourceName = resourceName.addElement(resourceNameElement);
		}
		resourceName = resourceName.addElement(new SnapshotEndTag());
		final SynchronizationSnapshot snapshotNew = snapshotFactory.createSynchronizationSnapshot(
			snapshotId,
			resourceName,
			name, snapshot, 
			isVirtual, reporter);
		// The snapshot is registered through addSnapshot before being returned.
		addSnapshot(snapshotNew, reporter);	
		return snapshotNew;
	}
	
	/*
	 * Special model functions
	 */
	
	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}

	/**
	 * Builds the trace object from an enable response, taking its thread filter from that
	 * response's configuration.
	 */
	@Override
	protected ProfilingTraceImpl createTrace(Response response) {
		SynchronizationTraceConfiguration config = null;
		if (response instanceof EnableSynchronizationTraceResponse) {
			config = ((EnableSynchronizationTraceResponse)response).getConfiguration();
		} else {
			assert(false);
		}
		SynchronizationTraceSpec spec = createSpecification(config);
		return new SynchronizationTraceImpl("Synchronization Trace", spec, controller.getProfilingSession());
	}

	/**
	 * Counter values are chosen by isDelta. For example, with 120 blocked events in total and 20
	 * since the last snapshot, a delta snapshot records 20 and a full one records 120; blocked
	 * time and wait counts follow the same rule.
	 */
	@Override
	protected Snapshot createSnapshot(
		int snapshotId,
		String name,
		Bookmark startBookmark,
		Bookmark endBookmark,
		long startTimestamp,
		long endTimestamp,
		boolean isVirtual,
		boolean isDelta,
		Snapshot parentSnapshot) {
		
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}		
		
		// Unlike the public createSnapshot, the element id is always the snapshot id and no filter
		// elements are added.
		SynchronizationSnapshotElement snapshotElement = new SynchronizationSnapshotElement(snapshotId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		resourceName = resourceName.addElement(new SnapshotEndTag());

		return snapshotFactory.createSynchronizationSnapshot(
				snapshotId,
				resourceName,
				name,
				startBookmark,
				endBookmark,
				startTraceBookmark,
	            endBookmark,
				syncTraceConfig,
				isDelta ? nrOfBlockedEventsSinceLastSnapshotCreation : nrOfBlockedEvents,
				isDelta ? blockedTimeSinceLastSnapshotCreation : blockedTime,
				isDelta ? nrOfWaitEventsSinceLastSnapshotCreation : nrOfWaitEvents,
				startTimestamp,
				endTimestamp,
				isVirtual,
				(SynchronizationSnapshot)parentSnapshot);
	}

	/**
	 * Returns the model to its initial state: all counters are zeroed, every pending blocked start
	 * is cleared and the configuration is dropped, so snapshots stay disabled until the next
	 * successful enable.
	 */
	@Override
	protected void resetCollectionState() {
		nrOfBlockedEvents = 0;
		blockedTime = 0;
		nrOfWaitEvents = 0;
		nrOfBlockedEventsSinceLastSnapshotCreation = 0; 
		blockedTimeSinceLastSnapshotCreation = 0;
		nrOfWaitEventsSinceLastSnapshotCreation = 0; 
		nrOfBlockedEventsSinceLastNotification = 0;
		// Restarting the notification clock here means the first notification needs another full
		// 3000 ms after the reset.
		timeStampSinceLastNotification = System.currentTimeMillis();
		startTimeStamp = 0;
		lastSnapshotEndTimeStamp = -1;
		for (int i = 0; i < startBlockedTimes.length; ++i) {
			startBlockedTimes[i] = -1;
		}
		syncTraceConfig = null;
	}
	
	/**
	 * Only the delta counters are cleared; the totals and pending blocked starts survive across
	 * snapshots.
	 */
	private void resetStateAfterSnapshotCreation() {
		nrOfBlockedEventsSinceLastSnapshotCreation = 0;
		blockedTimeSinceLastSnapshotCreation = 0;
		nrOfWaitEventsSinceLastSnapshotCreation = 0;
	}
	
	
	/**
	 * Only the thread filter is copied from the configuration; config must not be null.
	 */
	private SynchronizationTraceSpec createSpecification(SynchronizationTraceConfiguration config) {
		SynchronizationTraceSpec spec = new SynchronizationTraceSpec();
		spec.setThreadFilter(config.getThreadFilter());
		return spec;
	}

	/**
	 * Reentrant-lock events go through the same shared handlers as monitor events, so both kinds
	 * add to the same counters and blocked time.
	 */
	public void handle(ReentrantLockEnterEvent event) {
		handleImpl(event);
	}

	public void handle(ReentrantLockEnteredEvent event) {
		handleImpl(event);
	}

	public void handle(ReentrantLockExitEvent event) {
		handleImpl(event);
	}
}
