/*
 * Follows a method parameter trace on the controller side and turns it into
 * MethodParameterSnapshot objects. A successful enable response stores the parameter specs and
 * starts an empty list for method-to-trace events. Each entry event raises a running total and a
 * since-last-snapshot count, and pushes the total into the trace object. Snapshots are made either
 * from a snapshot marker response or through the base class's createSnapshotInternal path. Both
 * pass the delta or the total count, the specs and the collected methods to the snapshot factory,
 * then reset the delta count. resetCollectionState clears all of this for the next trace.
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
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link MethodParameterModel}.
 */
public final class MethodParameterModelImpl extends
        AbstractModelImpl<MethodParameterSnapshot> implements MethodParameterModel, MethodParameterEventHandler,
        SnapshotMarkerHandler, MethodToTraceHandler {
    
    /**
     * Localized through I18n._s and used by getDefaultSnapshotName.
     */
    public static final String DEFAULT_SNAPSHOT_NAME = I18n._s("Method Parameter Snapshot");

    /**
     * Running count of entry events since the last resetCollectionState; snapshots never reset it.
     */
    private long nrOfInvocations;
    /**
     * Set only by a successful enable response and cleared by resetCollectionState. While it is
     * null, snapshot marker responses are not consumed.
     */
    private List<MethodParameterSpec> specs;
    /**
     * Count used for delta snapshots. For example, 10 entries, then a snapshot, then 4 entries
     * gives a delta snapshot a count of 4 and a full snapshot a count of 14.
     */
    private long nrOfInvocationsSinceLastSnapshotCreation;

    // only filled during a trace
    private ArrayList<MethodParameterMethodToTraceEvent> methodsToTrace;
    
    
    public MethodParameterModelImpl(final ControllerImpl controller) {
        super(ProfilingTraceType.METHOD_PARAMETER_TRACE, controller);
    }
    
    
    @Override
    public long getNrOfInvocations() {
        return this.nrOfInvocations;
    }
    
    @Override
    public MethodParameterSnapshotController getSnapshotController(MethodParameterSnapshot snapshot) {
        // The name is the snapshot's own name plus a create-snapshot-controller element, the
        // element type that MethodParameterSnapshotControllerResourceHandler accepts.
        ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateMethodParameterSnapshotController());
        ResourceManager resourceManager = name.getResourceManager();
        MethodParameterSnapshotController retValue = null;
        ProgressReporter progressReporter = new ProgressReporter();
        // If resolution fails, the IOException is traced and null is returned; the progress
        // reporter is finished in either case.
        try {
            retValue = (MethodParameterSnapshotController) resourceManager.get(name, progressReporter);
        } catch (IOException ioe) {
            Trace.error(ioe);
        }
        progressReporter.finish();
        return retValue;
    }
    
    public void handle(DisableMethodParameterTraceResponse disableTraceResponse) {
        handleDisableResponse(disableTraceResponse);
    }
    
    public void handle(EnableMethodParameterTraceResponse enableTraceResponse) {
        // The base handling runs first; the specs and a fresh method list are set up only when the
        // response reports success.
        handleEnableResponse(enableTraceResponse);
        if (enableTraceResponse.isSuccess()) {
            this.specs = enableTraceResponse.getParameterSpecs();
            this.methodsToTrace = new ArrayList<>();
        }
    }
    
    public void handle(MethodParameterEntryEvent methodParameterEntryEvent) {
        // Entry events that arrive while no trace object exists are dropped, so neither counter
        // moves.
        if (trace == null)
            return;
        ++this.nrOfInvocations;
        ++this.nrOfInvocationsSinceLastSnapshotCreation;
        ((MethodParameterTraceImpl) this.trace).setNrOfInvocations(this.nrOfInvocations);
    }
    
    /**
     * Exit events are accepted but not counted.
     */
    public void handle(MethodParameterExitEvent methodParameterExitEvent) {
    }
    
    /**
     * Consumes the marker only when a trace has been enabled (specs set) and the marker targets
     * all traces or this trace type. It creates a named snapshot with stop set to false and
     * reports consumption through the return value. This path calls the name-taking
     * createSnapshotInternal, not the override below, so the delta count is reset explicitly here.
     */
    public boolean handle(SnapshotMarkerResponse snapshotMarkerResponse) {
        boolean consumed = false;
        if (this.specs != null) {
            ProfilingTraceType traceType = snapshotMarkerResponse.getTraceType();
            if (traceType == ProfilingTraceType.ALL_TRACES
                    || traceType == ProfilingTraceType.METHOD_PARAMETER_TRACE) {
                createSnapshotInternal(snapshotMarkerResponse.getName(),
                        snapshotMarkerResponse.isDelta(),
                        snapshotMarkerResponse.getCreationTimeStamp(), false);
                resetStateAfterSnapshotCreation();
                consumed = true;
            }
        }
        return consumed;
    }
    
    /**
     * Entry events here carry no return values. getReturnValuesForEntryEvent throws AssertionError
     * when assertions are enabled and otherwise returns null.
     */
    public boolean providesReturnValuesInEntryEvents() {
        return false;
    }
    
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent methodParameterEntryEvent) {
        assert false;
        return null;
    }

    public void handle(MethodParameterMethodToTraceEvent methodToTraceEvent) {
        // The list is also null again after resetCollectionState, so late events are dropped then
        // too.
        if (methodsToTrace != null) { // We might be called before response. Ignore such events.
            methodsToTrace.add(methodToTraceEvent);
        }
    }

    /**
     * Apply-error and near-miss events are accepted and ignored.
     */
    public void handle(MethodParameterApplyErrorEvent applyErrorEvent) {       
    }

    public void handle(MethodParameterNearMissEvent nearMissEvent) {
    }

    /**
     * Synchronized; after the base class has created the snapshot, only the delta count is reset
     * and the total keeps running.
     */
    @Override
    protected synchronized void createSnapshotInternal(boolean isDelta,
            long creationTimeStamp, boolean stop) {
        super.createSnapshotInternal(isDelta, creationTimeStamp, stop);
        resetStateAfterSnapshotCreation();
    }
    
    @Override
    protected Snapshot createSnapshot(int snapshotOccurrenceNr, String snapshotName, Bookmark lowerBookmark, Bookmark upperBookmark,
            long previousSnapshotEndTimeStamp, long currentSnapshotEndTimeStamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {
        // The snapshot factory is fetched from the profiling session on first use and kept for
        // later snapshots.
        if (this.snapshotFactory == null) {
            this.snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
        }
        // The snapshot's resource name is a snapshot element carrying the occurrence number,
        // followed by a SnapshotEndTag element.
        com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement snapshotElement =
                new com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement(snapshotOccurrenceNr);
        ResourceName snapshotName1 = this.controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
        snapshotName1 = snapshotName1.addElement(new SnapshotEndTag());
        // A delta snapshot receives the count since the last snapshot, and a full one receives the
        // running total; the current specs and method list go with it.
        return this.snapshotFactory.createMethodParameterSnapshot(snapshotOccurrenceNr, snapshotName1, snapshotName, lowerBookmark, upperBookmark,
                isDelta ? this.nrOfInvocationsSinceLastSnapshotCreation : this.nrOfInvocations, this.specs, 
                this.methodsToTrace, previousSnapshotEndTimeStamp, currentSnapshotEndTimeStamp, isVirtual, (MethodParameterSnapshot) parentSnapshot);
    }
    
    @Override
    protected ProfilingTraceImpl createTrace(final Response response) {
        // Assumes the response is an EnableMethodParameterTraceResponse; the trace spec is built
        // from its parameter specs and include flags.
        return new MethodParameterTraceImpl("Method Parameter Trace", createSpecification((EnableMethodParameterTraceResponse) response),
                this.controller.getProfilingSession());
    }
    
    @Override
    protected String getDefaultSnapshotName() {
        return DEFAULT_SNAPSHOT_NAME;
    }
    
    @Override
    protected void resetCollectionState() {
        // Clears both counters, the start timestamp, the specs and the method list, and sets the
        // last snapshot end timestamp to -1. Until the next successful enable, markers and
        // method-to-trace events are then ignored.
        this.nrOfInvocations = 0;
        this.nrOfInvocationsSinceLastSnapshotCreation = 0;
        this.startTimeStamp = 0;
        this.lastSnapshotEndTimeStamp = -1;
        this.specs = null;
        this.methodsToTrace = null;
    }
    
    private void resetStateAfterSnapshotCreation() {
        this.nrOfInvocationsSinceLastSnapshotCreation = 0;
    }
    
    /**
     * Copies the six fields of each spec into a RequestedMethodParameter in list order. It adds
     * the response's timestamp, CPU-time and stack-trace flags, the same field mapping as
     * MethodParameterStatisticUtils.createRequestedMethodParameter.
     */
    private MethodParameterTraceSpec createSpecification(EnableMethodParameterTraceResponse response) {
        List<RequestedMethodParameter> list = new ArrayList<RequestedMethodParameter>();
        for (MethodParameterSpec mp : response.getParameterSpecs()) {
            RequestedMethodParameter rmp = new RequestedMethodParameter(mp.getName(), mp.getDescription(), mp.getMethod(),
                    mp.getIndex(), mp.getIncludeType(), mp.getModifiers());
            list.add(rmp);
        }
        return new MethodParameterTraceSpec(list, response.includeTimeStamp(), response.includeCpuTime(), response.includeStackTrace());
    }

    @Override
    protected GenericSnapshotElement createSnapshotElement(int id) {
        // Uses the same snapshot element type as createSnapshot above, keyed by the given id.
        return new com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement(id);
    }

    @Override
    protected Snapshot createSnapshot(SnapshotFactory snapshotFactory, int id, ResourceName resourceName, String name,
            Snapshot mergedSnapshot, boolean isVirtual, ProgressReporter progress) throws IOException {
        // Variant used for merged snapshots; the merged snapshot must be a MethodParameterSnapshot
        // for the cast to hold.
        return snapshotFactory.createMethodParameterSnapshot(id, resourceName, name, (MethodParameterSnapshot) mergedSnapshot, isVirtual, progress);
    }
    
}
