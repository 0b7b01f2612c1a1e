/*
 * Keeps the collection state of a method parameter trace and turns it into snapshots. An enable
 * response that succeeds stores the parameter specs and starts a list of methods-to-trace events.
 * Entry events then raise a total invocation count and a count since the last snapshot. Snapshot
 * marker responses or direct snapshot requests build a snapshot from that state and reset the
 * since-last counter. resetCollectionState clears everything, so after it marker responses and
 * methods-to-trace events are ignored until the next successful enable.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.MethodParameterTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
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
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MethodParameterModelImpl extends AbstractModelImpl<MethodParameterSnapshot> implements MethodParameterModel,
																											 MethodParameterEventHandler,
																											 SnapshotMarkerHandler,
																											 MethodToTraceHandler {
	
	/**
	 * Localized name used when a snapshot is created without an explicit name.
	 */
	public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Method Parameter Snapshot");
	
	/**
	 * Total entry events since collection was last reset; mirrored into the trace on each entry.
	 */
	private long nrOfInvocations;
	/**
	 * Null until a successful enable response; handle(SnapshotMarkerResponse) checks it to decide
	 * whether the marker is consumed.
	 */
	private List<MethodParameterSpec> specs; 
	/**
	 * Reported instead of the total for delta snapshots and zeroed after each snapshot.
	 */
	private long nrOfInvocationsSinceLastSnapshotCreation;
	/**
	 * Null outside an enabled trace, which makes methods-to-trace events drop silently.
	 */
	private ArrayList<MethodParameterMethodToTraceEvent> methodsToTrace;
	
	public MethodParameterModelImpl(ControllerImpl controller) {
		super(ProfilingTraceType.METHOD_PARAMETER_TRACE, controller);
	}

	@Override
	public long getNrOfInvocations() {
		return this.nrOfInvocations;
	}
	
	@Override
	public MethodParameterSnapshotController getSnapshotController(MethodParameterSnapshot snapshot) {
		ResourceNameElement controllerElement = new Elements.CreateMethodParameterSnapshotController();
		ResourceName resourceName = snapshot.asResourceName().addElement(controllerElement);
		ResourceManager resourceManager = resourceName.getResourceManager();
		MethodParameterSnapshotController result = null;
		// A fresh reporter is used and always finished, even when the lookup fails.
		ProgressReporter pr = new ProgressReporter();
		try {
			result = (MethodParameterSnapshotController) resourceManager.get(resourceName, pr);
		} catch (IOException e) {
			// The failure is only logged; the method then returns null, so callers must check the
			// result.
			Trace.error("Unexpected exception", e);
		}
		pr.finish();
		return result;
	}
	
	@Override
	public void handle(DisableMethodParameterTraceResponse response) {
		handleDisableResponse(response);
	}
	
	@Override
	public void handle(EnableMethodParameterTraceResponse response) {
		handleEnableResponse(response);
		// Specs and the event list are set only on success; after a failed enable, markers stay
		// unconsumed and methods-to-trace events are dropped.
		if (response.isSuccess()) {
			specs = response.getParameterSpecs();
			methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
		}
	}
	
	@Override
	public void handle(MethodParameterEntryEvent event) {
		// Entry events that arrive without an active trace are not counted.
		if(this.trace == null) {
			return;
		}
		++this.nrOfInvocations;
		++nrOfInvocationsSinceLastSnapshotCreation;
		((MethodParameterTraceImpl) this.trace).setNrOfInvocations(nrOfInvocations);
	}
	
	@Override
	public void handle(MethodParameterExitEvent event) {
	}
			
	@Override
	public boolean handle(SnapshotMarkerResponse event) {
		boolean consumed = false;
		// A marker is consumed only while specs are set and the trace type is ALL_TRACES or
		// METHOD_PARAMETER_TRACE, leaving other markers for other handlers.
		if (specs != null) {
			ProfilingTraceType traceType = event.getTraceType();
			if (traceType == ProfilingTraceType.ALL_TRACES || traceType == ProfilingTraceType.METHOD_PARAMETER_TRACE) {
				createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
				// Zeroing here makes the next delta snapshot count only entries after this marker.
				resetStateAfterSnapshotCreation();
				consumed = true;
			}
		}
		return consumed;
	}

	@Override
	public void handle(MethodParameterMethodToTraceEvent event) {
		if (methodsToTrace != null) {
			methodsToTrace.add(event);
		}
	}

	@Override
	public void handle(MethodParameterApplyErrorEvent event) {
	}
	
	@Override
	public void handle(MethodParameterNearMissEvent event) {
	}

	@Override
	public boolean providesReturnValuesInEntryEvents() {
		return false;
	}

	@Override
	public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {
		// providesReturnValuesInEntryEvents returns false, so this is not expected to be called;
		// with assertions enabled it throws AssertionError.
		assert false;
		return null; 
	}
		
	@Override	
	protected synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
		// The base snapshot runs first so it still sees the since-last count before it is zeroed.
		super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
		resetStateAfterSnapshotCreation();
	}

	@Override
	protected ProfilingTraceImpl createTrace(Response responseMessage) {
		// The response must be an EnableMethodParameterTraceResponse, or the cast throws
		// ClassCastException.
		return new MethodParameterTraceImpl("Method Parameter Trace",  createSpecification((EnableMethodParameterTraceResponse)responseMessage), controller.getProfilingSession());
	}

	@Override
	protected Snapshot createSnapshot(int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark, long startTimeStamp, long endTimeStamp, boolean isVirtual, boolean isDelta, Snapshot parent) {
		// The factory is looked up once from the profiling session and reused afterwards.
		if (snapshotFactory == null) {
			snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement element = new com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement(snapshotId);
		ResourceName er = this.controller.getProfilingSession().getResourceManager().createResourceName(element);
		er = er.addElement(new SnapshotEndTag());
		// Delta snapshots get the since-last count, others the total; after 7 entries a delta
		// snapshot reports 7 and the counter resets, and after 3 more a delta reports 3 while a
		// full one reports 10.
		return snapshotFactory.createMethodParameterSnapshot(snapshotId, er, name, startBookmark, endBookmark, isDelta ? nrOfInvocationsSinceLastSnapshotCreation : nrOfInvocations, specs, methodsToTrace, startTimeStamp, endTimeStamp, isVirtual, (MethodParameterSnapshot) parent);
	}

	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}	
	
	@Override
	protected void resetCollectionState() {
		// Clearing specs and methodsToTrace also disables marker and methods-to-trace handling
		// until the next successful enable.
		nrOfInvocations = 0;
		nrOfInvocationsSinceLastSnapshotCreation = 0;
		startTimeStamp = 0;
		// Uses -1, not 0, for the last snapshot end time.
		lastSnapshotEndTimeStamp = -1;
		specs = null; 
		methodsToTrace = null;
	}
		
	private void resetStateAfterSnapshotCreation() {
		nrOfInvocationsSinceLastSnapshotCreation = 0;
	}

	private MethodParameterTraceSpec createSpecification(EnableMethodParameterTraceResponse response) {
		List<RequestedMethodParameter> paramList = new ArrayList<RequestedMethodParameter>();
		// Each spec is copied field by field into a requested parameter, keeping the response's
		// order.
		for (MethodParameterSpec spec : response.getParameterSpecs()) {
			RequestedMethodParameter param = new RequestedMethodParameter(spec.getName(), spec.getDescription(), spec.getMethod(), spec.getIndex(), spec.getIncludeType(), spec.getModifiers());
			paramList.add(param);
		}
		// The timestamp, CPU time and stack trace flags are taken straight from the enable
		// response.
		return new MethodParameterTraceSpec(paramList, response.includeTimeStamp(), response.includeCpuTime(), response.includeStackTrace());
	}

	@Override
	protected GenericSnapshotElement createSnapshotElement(int id) {
		return new com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement(id);
	}

	@Override
	protected Snapshot createSnapshot(SnapshotFactory factory, int id, ResourceName rn, String name, Snapshot parent, boolean delta, ProgressReporter pr) throws IOException {
		// The parent must be a MethodParameterSnapshot or null, or the cast throws
		// ClassCastException.
		return factory.createMethodParameterSnapshot(id, rn, name, (MethodParameterSnapshot)parent, delta, pr);
	}
}
