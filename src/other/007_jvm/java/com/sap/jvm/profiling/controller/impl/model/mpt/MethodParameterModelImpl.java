/*
 * Tracks one method parameter trace and turns it into snapshots. A successful enable response
 * stores the parameter specs and starts an empty list of methods to trace. Entry events then raise
 * the invocation counters and send throttled change notifications. A snapshot marker, or the base
 * class's snapshot path, builds a snapshot from the counters, specs and method list through
 * SnapshotFactory, and then clears the since-last-snapshot counter. resetCollectionState sets
 * specs and methodsToTrace back to null, so markers and method-to-trace events are ignored until
 * the next successful enable. The public createSnapshot instead derives a new snapshot from an
 * existing one plus filter elements.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.MethodParameterTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.ChangeEvent;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterModel;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterSnapshotController;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;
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
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MethodParameterModelImpl extends AbstractModelImpl<MethodParameterSnapshot> implements MethodParameterModel, MethodParameterEventHandler, SnapshotMarkerHandler, MethodToTraceHandler {
	public final static String DEFAULT_SNAPSHOT_NAME = I18n.___2("Method Parameter Statistic");
	
	/**
	 * A notification needs more than this many invocations since the last one, plus the 3000 ms
	 * gap checked in the entry handler.
	 */
	private final static long NR_OF_INVOCATIONS_NOTIFICATION_BARRIER = 100; 
	
	/**
	 * Count since the last collection reset; non-delta snapshots record this value.
	 */
	private long nrOfInvocations;
	/**
	 * Null until a successful enable response and again after a reset; the snapshot marker handler
	 * does nothing while it is null.
	 */
	private List<MethodParameterSpec> specs;
	private long nrOfInvocationsSinceLastNotification;
	/**
	 * Set to zero after every snapshot; delta snapshots record this value.
	 */
	private long nrOfInvocationsSinceLastSnapshotCreation;
	/**
	 * Incremented per entry event and decremented per exit event; set to zero on reset.
	 */
	private long nrOfExitEventsPending;
	/**
	 * Obtained lazily from the profiling session by whichever createSnapshot runs first.
	 */
	private SnapshotFactory snapshotFactory;
	/**
	 * Null before a successful enable response, so method-to-trace events arriving earlier are
	 * dropped.
	 */
	private ArrayList<MethodParameterMethodToTraceEvent> methodsToTrace;
	
	public MethodParameterModelImpl(ControllerImpl controller) {
		super(ProfilingTraceType.METHOD_PARAMETER_TRACE, controller);
	}

	public long getNrOfInvocations() {
		return this.nrOfInvocations;
	}
	
	/**
	 * Appends the snapshot-controller element to the snapshot's own name and resolves it through
	 * that name's resource manager. On IOException it logs and returns null; the reporter is
	 * finished in both cases.
	 */
	public MethodParameterSnapshotController getSnapshotController(MethodParameterSnapshot snapshot) {
		ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateMethodParameterSnapshotController());
		ResourceManager manager = name.getResourceManager();
		MethodParameterSnapshotController result = null;
		ProgressReporter reporter = new ProgressReporter();
		try {
			result = (MethodParameterSnapshotController) manager.get(name, reporter);
		} catch (IOException e) {
			Trace.error("Unexpected exception", e);
		}
		reporter.finish();
		return result;
	}

	public void handle(DisableMethodParameterTraceResponse response) {
		handleDisableResponse(response);
	}

	/**
	 * Base handling runs first. specs and a fresh, empty method list are set only on success, so a
	 * later successful enable discards the methods gathered before it.
	 */
	public void handle(EnableMethodParameterTraceResponse response) {
		handleEnableResponse(response);
		if (response.isSuccess()) {
			this.specs = response.getParameterSpecs();
			this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.event.MethodParameterEntryEvent)
	 */
	public void handle(MethodParameterEntryEvent event) {
		// Events arriving while no trace exists are ignored and leave every counter unchanged.
		if (this.trace == null) {
			return;
		}

		++this.nrOfInvocations;
		++this.nrOfInvocationsSinceLastSnapshotCreation;
		++this.nrOfExitEventsPending;

		((MethodParameterTraceImpl) this.trace).setNrOfInvocations(this.nrOfInvocations);

		// notify listeners only after enough invocations and at most every 3 seconds
		++this.nrOfInvocationsSinceLastNotification;
		// Example: the 101st invocation passes the barrier, but it notifies only if more than 3000
		// ms have passed since the last notification. Otherwise the counter keeps growing and each
		// later event rechecks the clock, so the first event after the gap fires.
		if (this.nrOfInvocationsSinceLastNotification > NR_OF_INVOCATIONS_NOTIFICATION_BARRIER) {
			long currentTimeStamp = System.currentTimeMillis();
			if((currentTimeStamp - this.timeStampSinceLastNotification) > 3000L) {
				notifyChangeListener(new ChangeEvent("BasicStatisticsUpdated")); 
				// The timestamp and the counter are reset together, and only when a notification
				// is actually sent.
				this.timeStampSinceLastNotification = currentTimeStamp;
				this.nrOfInvocationsSinceLastNotification = 0;
			}			
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.event.MethodParameterExitEvent)
	 */
	public void handle(MethodParameterExitEvent event) {
		// Unlike entry events, this is not gated on the trace existing.
		--this.nrOfExitEventsPending;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.core.event.SnapshotMarkerHandler#handle(com.sap.jvm.profiling.core.response.SnapshotMarkerResponse)
	 */
	public boolean handle(SnapshotMarkerResponse event) {
		// Stays false while specs is null or the marker targets another trace type, telling the
		// caller the marker was not handled here.
		boolean consumed = false;			
		if (this.specs != null) {
			ProfilingTraceType type = event.getTraceType();
			if ((type == ProfilingTraceType.ALL_TRACES) || (type == ProfilingTraceType.METHOD_PARAMETER_TRACE)) {
				// Uses the base class's named snapshot path and then clears the delta counter, so
				// the next delta snapshot counts only invocations after this marker.
				this.createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
				this.resetStateAfterSnapshotCreation();
				consumed = true;
			}
		}
		return consumed;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent)
	 */
	public void handle(MethodParameterApplyErrorEvent event) {
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#handle(com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent)
	 */
	public void handle(MethodParameterNearMissEvent event) {
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#providesReturnValuesInEntryEvents()
	 */
	public boolean providesReturnValuesInEntryEvents() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.method.event.MethodParameterEventHandler#getReturnValuesForEntryEvent(com.sap.jvm.profiling.method.event.MethodParameterEntryEvent)
	 */
	public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {
		// Reached only if a caller ignores providesReturnValuesInEntryEvents() returning false. It
		// fails when assertions are enabled and returns null otherwise.
		assert(false);
		return null;
	}

	public void handle(MethodParameterMethodToTraceEvent event) {
		// Events outside an enabled collection (methodsToTrace null) are dropped silently.
		if (this.methodsToTrace != null) {
			this.methodsToTrace.add(event);
		}
	}

	/**
	 * Example: if the store's next free id is 7 and the source snapshot's first element has id 3,
	 * a virtual snapshot gets id 7 but a name starting with element 3. A non-virtual snapshot uses
	 * 7 for both. filterElements must not be null, because iterating a null list throws
	 * NullPointerException.
	 */
	public synchronized MethodParameterSnapshot createSnapshot(String name, MethodParameterSnapshot snapshot, List<ResourceNameElement> filterElements, boolean isVirtual, ProgressReporter reporter) throws IOException {
		if (this.snapshotFactory == null) {
			this.snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		
		int snapshotId = this.getSnapshotStore().getNextFreeSnapshotId();
		int elementId = snapshotId;
		if (isVirtual) {
			ResourceNameElement []elements = snapshot.asResourceName().getElements();
			// Casts the source name's first element, so a virtual source must have a name that
			// begins with a method parameter snapshot element.
			elementId = ((com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement) elements[0]).getId();
		}
		com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement snapshotElement = 
			new com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement(elementId);
		
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		for (ResourceNameElement resourceNameElement : filterElements) {
			resourceName = resourceName.addElement(resourceNameElement);
		}
		// The end tag follows all filter elements, in the order they were given.
		resourceName = resourceName.addElement(new SnapshotEndTag());

		MethodParameterSnapshot snapshotNew = this.snapshotFactory.createMethodParameterSnapshot(snapshotId, resourceName, name, snapshot, isVirtual, reporter);

		// The new snapshot is registered with the store only after the factory has built it.
		super.addSnapshot(snapshotNew, reporter);
		return snapshotNew;
	}

	@Override
	protected synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
		super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
		this.resetStateAfterSnapshotCreation();
	}

	@Override
	protected Snapshot createSnapshot(int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark, long startTimestamp, long endTimestamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {
		if (this.snapshotFactory == null) {
			this.snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		
		com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement snapshotElement = 
			new com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement(snapshotId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		resourceName = resourceName.addElement(new SnapshotEndTag());
		
		return this.snapshotFactory.createMethodParameterSnapshot(
			snapshotId, 
			resourceName, 
			name, 
			startBookmark, 
			endBookmark, 
			((isDelta) ? this.nrOfInvocationsSinceLastSnapshotCreation : this.nrOfInvocations),
			this.specs,
			this.methodsToTrace,
			startTimestamp, 
			endTimestamp,			
			isVirtual,
			(MethodParameterSnapshot) parentSnapshot
		);
	}

	@Override
	protected ProfilingTraceImpl createTrace(Response response) {
		// Expects the response to be an EnableMethodParameterTraceResponse; any other type causes
		// a ClassCastException.
		return new MethodParameterTraceImpl("Method Parameter Trace", createSpecification((EnableMethodParameterTraceResponse) response), controller.getProfilingSession());
	}

	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}

	@Override
	protected void resetCollectionState() {
		this.nrOfInvocations = 0;
		this.nrOfInvocationsSinceLastNotification = 0;
		// Setting the timestamp to now means the first notification after a reset waits at least
		// 3000 ms.
		this.timeStampSinceLastNotification = System.currentTimeMillis();
		this.nrOfInvocationsSinceLastSnapshotCreation = 0;
		this.nrOfExitEventsPending = 0;
		this.startTimeStamp = 0;
		this.lastSnapshotEndTimeStamp = -1;
		// Clearing specs and methodsToTrace stops marker and method-to-trace handling until the
		// next successful enable.
		this.specs = null;
		this.methodsToTrace = null;
	}

	private void resetStateAfterSnapshotCreation() {
		this.nrOfInvocationsSinceLastSnapshotCreation = 0;
	}

	/**
	 * Copies each response spec, in response order, into a RequestedMethodParameter: name,
	 * description, method, index, include type and modifiers. It then adds the response's time
	 * stamp, CPU time and stack trace flags.
	 */
	private MethodParameterTraceSpec createSpecification(EnableMethodParameterTraceResponse response) {
		List<RequestedMethodParameter> parameterList = new ArrayList<RequestedMethodParameter>();
		for (MethodParameterSpec spec : response.getParameterSpecs()) {
			RequestedMethodParameter parameter =
				new RequestedMethodParameter(spec.getName(), spec.getDescription(),
					spec.getMethod(), spec.getIndex(), 
					spec.getIncludeType(), spec.getModifiers());
			parameterList.add(parameter);
		}
		MethodParameterTraceSpec mptSpec = new MethodParameterTraceSpec(parameterList, 
			response.includeTimeStamp(), 
			response.includeCpuTime(), 
			response.includeStackTrace());
		return mptSpec;
	}
}
