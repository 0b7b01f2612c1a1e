/*
 * Collects allocation-trace statistics from profiling events and turns them into allocation
 * snapshots. Successful enable responses store the trace configuration, and the method-parameter
 * variants also store parameter specs and start an empty list for methods-to-trace events.
 * Allocation events add to running totals, to counters since the last snapshot and to counters
 * since the last listener notification, while method entry and exit events count invocations.
 * Snapshot creation, whether called directly or triggered by a snapshot-marker response, goes
 * ahead only while a configuration is held, passes either totals or deltas to the snapshot
 * factory, and then clears the per-snapshot counters.
 */
package com.sap.jvm.profiling.controller.impl.model.alloc;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.AllocationTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.ChangeEvent;
import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.controller.model.alloc.AllocationSnapshotController;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.memory.command.AllocationTraceType;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.memory.response.DisableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationTraceResponse;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.event.MethodToTraceHandler;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.alloc.Elements.AllocationSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of {@link AllocationModel}.
 */
public final class AllocationModelImpl extends AbstractModelImpl<AllocationSnapshot>
		implements AllocationEventHandler, AllocationModel, MethodParameterEventHandler, SnapshotMarkerHandler,
		MethodToTraceHandler {

	/**
	 * Default snapshot name. This will be initialized once during loading of
	 * the class.
	 */
	public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Allocation Statistic");

	/**
	 * A change notification is considered only once more than 8192 bytes or more than 1000
	 * allocations have built up since the last one.
	 */
	private static final long NR_OF_ALLOCATED_BYTES_NOTIFICATION_BARRIER = 8192;
	private static final long NR_OF_ALLOCATIONS_NOTIFICATION_BARRIER = 1000;

	public AllocationModelImpl(ControllerImpl controller) {
		super(ProfilingTraceType.ALLOCATION_TRACE, controller);
	}

	@Override
	public long getNrOfAllocations() {
		return nrOfAllocations;
	}

	@Override
	public long getNrOfAllocatedBytes() {
		return nrOfAllocatedBytes;
	}

	/**
	 * The base class handles the response first, and the configuration is kept only on success; a
	 * non-null allocTraceConfig is what later allows markers and snapshot requests to create
	 * snapshots.
	 */
	@Override
	public void handle(EnableAllocationTraceResponse response) {
		handleEnableResponse(response);
		if (response.isSuccess()) {
			this.allocTraceConfig = response.getConfiguration();
		}
	}

	@Override
	public void handle(EnableAdaptiveAllocationTraceResponse response) {
		handleEnableResponse(response);
		if (response.isSuccess()) {
			this.allocTraceConfig = response.getConfiguration();
		}
	}

	@Override
	public void handle(DisableAllocationTraceResponse response) {
		handleDisableResponse(response);
	}

	/**
	 * Besides the configuration, the method-parameter variant keeps the parameter specs and
	 * installs a fresh list, so methods-to-trace events arriving afterwards are collected; while
	 * the list is null those events are dropped.
	 */
	@Override
	public void handle(EnableAllocationMptTraceResponse response) {
		handleEnableResponse(response);
		if (response.isSuccess()) {
			this.allocTraceConfig = response.getConfiguration();
			this.specs = response.getParameterSpecs();
			this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
		}
	}

	@Override
	public void handle(EnableAdaptiveAllocationMptTraceResponse response) {
		handleEnableResponse(response);
		if (response.isSuccess()) {
			this.allocTraceConfig = response.getConfiguration();
			this.specs = response.getParameterSpecs();
			this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
		}
	}

	@Override
	public void handle(DisableAllocationMptTraceResponse response) {
		handleDisableResponse(response);
	}

	@Override
	public void handle(AllocationEvent event) {
		// Bytes are size times count, so an event of size 24 with 10 allocations adds 10
		// allocations and 240 bytes to each of the three counter pairs below.
		nrOfAllocations = nrOfAllocations + event.getNrOfAllocations();
		nrOfAllocatedBytes = nrOfAllocatedBytes + event.getSize() * event.getNrOfAllocations();
		((AllocationTraceImpl)this.trace).setNrOfAllocatedBytes(nrOfAllocatedBytes);
		((AllocationTraceImpl)this.trace).setNrOfAllocations(nrOfAllocations);

		nrOfAllocationsSinceLastSnapshotCreation = nrOfAllocationsSinceLastSnapshotCreation + event.getNrOfAllocations();
		nrOfAllocatedBytesSinceLastSnapshotCreation = nrOfAllocatedBytesSinceLastSnapshotCreation + event.getSize()
				* event.getNrOfAllocations();

		nrOfAllocationsSinceLastNotification = nrOfAllocationsSinceLastNotification + event.getNrOfAllocations();
		nrOfAllocatedBytesSinceLastNotification = nrOfAllocatedBytesSinceLastNotification + event.getSize()
				* event.getNrOfAllocations();

		// Even past a barrier, listeners hear at most once per 3000 ms, and the notification
		// counters reset only when an event actually fires; 1001 allocations arriving within 2
		// seconds of the last notification keep accumulating until an allocation event comes after
		// the 3 second mark.
		if (nrOfAllocatedBytesSinceLastNotification > NR_OF_ALLOCATED_BYTES_NOTIFICATION_BARRIER
				|| nrOfAllocationsSinceLastNotification > NR_OF_ALLOCATIONS_NOTIFICATION_BARRIER) {
			final long currentTimeStamp = System.currentTimeMillis();
			if (currentTimeStamp - this.timeStampSinceLastNotification > 3000L) {
				notifyChangeListener(new ChangeEvent("BasicStatisticsUpdated"));
				this.timeStampSinceLastNotification = currentTimeStamp;
				nrOfAllocatedBytesSinceLastNotification = 0;
				nrOfAllocationsSinceLastNotification = 0;
			}
		}
	}

	@Override
	public boolean handle(SnapshotMarkerResponse event) {
		boolean consumed = false;

		// The marker is acted on only while a configuration is held and it targets all traces or
		// the allocation trace; the return value tells the caller whether it was consumed.
		if (allocTraceConfig != null) {
			final ProfilingTraceType type = event.getTraceType();
			if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.ALLOCATION_TRACE) {
				// Passing false for stop keeps the trace running after this snapshot.
				createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
				consumed = true;
				/*
				 * Snapshot Marker events are no reset events! So reinitialize
				 * basic statistics here:
				 */
				resetStateAfterSnapshotCreation();
			}
		}

		return consumed;

	}

	@Override
	public void handle(EnableMethodParameterTraceResponse response) {
		// Config response not interesting
	}

	@Override
	public void handle(DisableMethodParameterTraceResponse response) {
		// Config response not interesting
	}

	@Override
	public void handle(MethodParameterEntryEvent event) {
		// Each entry raises the pending-exit count and each exit lowers it, so the count is the
		// number of invocations still open.
		nrOfInvocations++;
		nrOfInvocationsSinceLastSnapshotCreation++;
		nrOfExitEventsPending++;
	}

	@Override
	public void handle(MethodParameterExitEvent event) {
		nrOfExitEventsPending--;
	}

	@Override
	public void handle(MethodParameterMethodToTraceEvent event) {
		if (methodsToTrace != null) {
			methodsToTrace.add(event);
		}
	}

	@Override
	public void handle(MethodParameterApplyErrorEvent event) {
		// ignore event
	}

	@Override
	public void handle(MethodParameterNearMissEvent event) {
		// ignore event
	}

	@Override
	public boolean providesReturnValuesInEntryEvents() {
		return false;
	}

	/**
	 * Never reached while providesReturnValuesInEntryEvents returns false; the assert trips if it
	 * is called with assertions enabled.
	 */
	@Override
	public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {
		assert false;
		return null;
	}

	/**
	 * Resolves the controller through the resource manager by appending a
	 * CreateAllocationSnapshotController element to the snapshot's resource name; an IOException
	 * is logged and null returned, and the reporter is finished in both cases.
	 */
	@Override
	public AllocationSnapshotController getSnapshotController(AllocationSnapshot snapshot) {
		ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateAllocationSnapshotController());
		ResourceManager manager = name.getResourceManager();
		AllocationSnapshotController result = null;
		ProgressReporter reporter = new ProgressReporter();
		try {
			result = (AllocationSnapshotController)manager.get(name, reporter);
		} catch (IOException e) {
			Trace.error("Unexpected exception", e);
		}
		reporter.finish();
		return result;
	}

	/**
	 * Does nothing without a configuration; with stop set the configuration is cleared, so later
	 * markers and snapshot requests are ignored until a new enable response arrives.
	 */
	@Override
	public synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
		if (allocTraceConfig == null) {
			return;
		}
		super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
		if (stop) {
			allocTraceConfig = null;
		}
		resetStateAfterSnapshotCreation();
	}

	/**
	 * Builds a new snapshot under the next free id whose resource name is the snapshot element,
	 * then each filter element in order, then the end tag, and adds it to the store before
	 * returning it.
	 */
	@Override
	public synchronized AllocationSnapshot createSnapshot(String name, AllocationSnapshot snapshot,
			List<ResourceNameElement> filterElements, boolean isVirtual, ProgressReporter reporter) throws IOException {
		// The factory is fetched lazily from the profiling session on first use and reused
		// afterwards.
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		int snapshotId = this.getSnapshotStore().getNextFreeSnapshotId();
		int elementId = snapshotId;
		// A virtual snapshot gets its own new id, but its resource name reuses the source
		// snapshot's element id so it addresses the same underlying data; the cast expects that
		// first element to be an AllocationSnapshotElement.
		if (isVirtual) {
			ResourceNameElement[] elements = snapshot.asResourceName().getElements();
			elementId = ((AllocationSnapshotElement)elements[0]).getId();
		}
		AllocationSnapshotElement snapshotElement = new AllocationSnapshotElement(elementId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager()
				.createResourceName(snapshotElement);
		for (ResourceNameElement resourceNameElement : filterElements) {
			resourceName = resourceName.addElement(resourceNameElement);
		}
		resourceName = resourceName.addElement(new SnapshotEndTag());
		AllocationSnapshot snapshotNew = snapshotFactory.createAllocationSnapshot(snapshotId, resourceName, name, snapshot, isVirtual, reporter);
		addSnapshot(snapshotNew, reporter);
		return snapshotNew;
	}


	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}

	@Override
	protected ProfilingTraceImpl createTrace(Response response) {
		// The configuration is taken from whichever of the four enable response types was
		// received.
		AllocationTraceConfiguration config = null;
		if (response instanceof EnableAllocationTraceResponse) {
			config = ((EnableAllocationTraceResponse)response).getConfiguration();
		} else if (response instanceof EnableAdaptiveAllocationTraceResponse) {
			config = ((EnableAdaptiveAllocationTraceResponse)response).getConfiguration();
		} else if (response instanceof EnableAllocationMptTraceResponse) {
			config = ((EnableAllocationMptTraceResponse)response).getConfiguration();
		} else if (response instanceof EnableAdaptiveAllocationMptTraceResponse) {
			config = ((EnableAdaptiveAllocationMptTraceResponse)response).getConfiguration();
		} else {
			assert (false);
		}
		final AllocationTraceSpec spec = createSpecification(config);
		return new AllocationTraceImpl("Allocation Trace", spec, controller.getProfilingSession());
	}

	/**
	 * A delta snapshot reports counts since the last snapshot, otherwise totals; delta invocations
	 * add the exits pending at the last snapshot, so with 5 entries and 2 exits before snapshot A
	 * (3 pending) and 4 entries after, the next delta reports 4 + 3 = 7.
	 */
	@Override
	protected Snapshot createSnapshot(int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark, long startTimestamp, long endTimestamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		AllocationSnapshotElement snapshotElement = new AllocationSnapshotElement(snapshotId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager()
				.createResourceName(snapshotElement);
		resourceName = resourceName.addElement(new SnapshotEndTag());
		return snapshotFactory.createAllocationSnapshot(snapshotId, resourceName, name, startBookmark, endBookmark, allocTraceConfig, isDelta?nrOfAllocationsSinceLastSnapshotCreation:nrOfAllocations, isDelta?nrOfAllocatedBytesSinceLastSnapshotCreation:nrOfAllocatedBytes, isDelta?nrOfInvocationsSinceLastSnapshotCreation + nrOfExitEventsPendingInLastSnapshot:nrOfInvocations, specs, methodsToTrace, startTimestamp, endTimestamp, isVirtual, (AllocationSnapshot)parentSnapshot);
	}

	/**
	 * Clears all counters, the specs, the methods-to-trace list and the configuration; the
	 * notification timestamp is set to now, so the first notification waits at least 3000 ms.
	 */
	@Override
	protected void resetCollectionState() {
		nrOfAllocations = 0;
		nrOfAllocatedBytes = 0;
		nrOfAllocatedBytesSinceLastNotification = 0;
		nrOfAllocationsSinceLastNotification = 0;
		nrOfAllocatedBytesSinceLastSnapshotCreation = 0;
		nrOfAllocationsSinceLastSnapshotCreation = 0;
		nrOfInvocations = 0;
		nrOfInvocationsSinceLastSnapshotCreation = 0;
		nrOfExitEventsPending = 0;
		nrOfExitEventsPendingInLastSnapshot = 0;
		timeStampSinceLastNotification = System.currentTimeMillis();
		startTimeStamp = 0;
		lastSnapshotEndTimeStamp = -1;
		methodsToTrace = null;
		specs = null;
		allocTraceConfig = null;
	}

	/**
	 * Clears only the per-snapshot deltas, leaving totals and notification counters; the open
	 * invocations are recorded so the next delta snapshot counts them.
	 */
	private void resetStateAfterSnapshotCreation() {
		nrOfAllocationsSinceLastSnapshotCreation = 0;
		nrOfAllocatedBytesSinceLastSnapshotCreation = 0;
		nrOfInvocationsSinceLastSnapshotCreation = 0;
		nrOfExitEventsPendingInLastSnapshot = nrOfExitEventsPending;
	}

	/**
	 * ADAPTIVE sets the adaptive flag and WITH_OBJECT_IDS sets the id flag; any other type leaves
	 * both false, while line numbers and both filters are copied as given.
	 */
	private AllocationTraceSpec createSpecification(AllocationTraceConfiguration config) {
		AllocationTraceSpec spec = new AllocationTraceSpec();
		spec.setIsAdaptive(config.getType() == AllocationTraceType.ADAPTIVE);
		spec.setIncludeLineNrs(config.isIncludingLineNrs());
		spec.setIncludeIds(config.getType() == AllocationTraceType.WITH_OBJECT_IDS);
		ThreadFilter threadFilter = config.getAllocatedObjectThreadFilter();
		spec.setThreadFilter(threadFilter);
		spec.setClassFilter(config.getAllocatedObjectClassFilter());
		return spec;
	}

	/**
	 * Totals since the last collection reset; invocations come from method entry events.
	 */
	private long nrOfAllocations;
	private long nrOfAllocatedBytes;
	private long nrOfInvocations;
	private List<MethodParameterSpec> specs;
	private List<MethodParameterMethodToTraceEvent> methodsToTrace;

	/**
	 * Reset when a change notification fires.
	 */
	private long nrOfAllocationsSinceLastNotification;
	private long nrOfAllocatedBytesSinceLastNotification;
	/**
	 * Reset after each snapshot; these feed delta snapshots.
	 */
	private long nrOfAllocationsSinceLastSnapshotCreation;
	private long nrOfAllocatedBytesSinceLastSnapshotCreation;
	private long nrOfInvocationsSinceLastSnapshotCreation;
	/**
	 * Entries minus exits so far, and its value when the last snapshot was taken.
	 */
	private long nrOfExitEventsPending;
	private long nrOfExitEventsPendingInLastSnapshot;

	/**
	 * Non-null only between a successful enable response and a stopping snapshot or reset.
	 */
	private AllocationTraceConfiguration allocTraceConfig;
	private SnapshotFactory snapshotFactory;
}
