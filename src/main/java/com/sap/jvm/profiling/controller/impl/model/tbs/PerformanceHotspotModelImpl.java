/*
 * Turns time-based sampling events and method-parameter events for the performance hotspot trace
 * into running totals, and builds performance hotspot snapshots from them. A successful enable
 * response stores the sampling configuration; the combined variant also stores parameter specs and
 * starts an empty list of methods to trace. While a configuration is stored, a snapshot marker for
 * this trace type or for all traces creates a snapshot. Every counter comes in two sets, lifetime
 * totals and totals since the last snapshot: delta snapshots take the second set, full snapshots
 * the first, and the second set is cleared after each snapshot. Each sample event also pushes the
 * sample count, sampled time span and interpreted fraction onto the live trace object.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.PerformanceHotspotTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.tbs.PerformanceHotspotModel;
import com.sap.jvm.profiling.controller.model.tbs.PerformanceHotspotSnapshotController;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.method.command.TimeBasedSamplingConfiguration;
import com.sap.jvm.profiling.method.event.MethodParameterApplyErrorEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.event.MethodParameterEventHandler;
import com.sap.jvm.profiling.method.event.MethodParameterExitEvent;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.method.event.MethodParameterNearMissEvent;
import com.sap.jvm.profiling.method.event.MethodToTraceHandler;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEvent;
import com.sap.jvm.profiling.method.event.TimeBasedSamplingEventHandler;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.DisableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Time-based sampling
 * 
 */
public final class PerformanceHotspotModelImpl extends AbstractModelImpl<PerformanceHotspotSnapshot> implements
        PerformanceHotspotModel, TimeBasedSamplingEventHandler, MethodParameterEventHandler, SnapshotMarkerHandler,
        MethodToTraceHandler {

    /**
     * Name used when a snapshot is created without an explicit name; passed through I18n for
     * translation.
     */
    public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Performance Hotspot Snapshot");

    /**
     * Divisor that turns the nanosecond event timestamps into milliseconds, so all sample times
     * held below are in milliseconds.
     */
    private static final long NR_OF_NANO_SECONDS_PER_MILLIS = 1000000;

    /**
     * Non-null only between a successful enable response and a stopping snapshot or a reset;
     * snapshot markers are ignored while it is null.
     */
    private TimeBasedSamplingConfiguration traceConfig;

    /**
     * Lifetime totals since the last reset; each one has a matching since-last-snapshot field that
     * feeds delta snapshots.
     */
    private long nrOfSamples;
    private long runningTime;
    private long runningTimeSinceLastSnapshotCreation;
    private long cpuTime;
    private long cpuTimeSinceLastSnapshotCreation;
    private long sleepingTime;
    private long sleepingTimeSinceLastSnapshotCreation;
    private long nrOfInvocations;
    /**
     * Interpreted and non-interpreted counts are per running thread, but
     * compiledOrInterpretedSamplePoints counts whole sample events that had at least one such
     * thread.
     */
    private long interpretedSamples;
    private long nonInterpretedSamples;
    private long compiledOrInterpretedSamplePoints;
    /**
     * Filled only by the combined sampling and parameter-trace enable response; methodsToTrace
     * stays null otherwise, so method-to-trace events are dropped.
     */
    private List<MethodParameterSpec> specs;
    private List<MethodParameterMethodToTraceEvent> methodsToTrace;
    /**
     * Sample times in milliseconds; zero means no sample has arrived yet since the last reset.
     */
    private long firstSampleTime;
    private long lastTraceEnabledTime;
    private long lastSampleTime;

    // Last snapshot sizes
    private long nrOfSamplesSinceLastSnapshotCreation;
    private long nrOfInvocationsSinceLastSnapshotCreation;
    /**
     * Entry events raise this and exit events lower it, so it counts invocations that have started
     * but not yet ended.
     */
    private long nrOfExitEventsPending;
    /**
     * Copy of the pending count taken at the last snapshot, added to delta invocation counts so
     * calls still open at that snapshot are counted again in the next one.
     */
    private long nrOfExitEventsPendingInLastSnapshot;

    /**
     * Registers this model for the performance hotspot trace type with the owning controller.
     */
    public PerformanceHotspotModelImpl(ControllerImpl controller) {
        super(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, controller);
    }

    @Override
    public PerformanceHotspotSnapshotController getSnapshotController(PerformanceHotspotSnapshot snapshot) {
        // The controller is resolved through the resource manager under the snapshot's name plus a
        // controller-creation element, which PerformanceHotspotSnapshotControllerResourceHandler
        // recognises and answers.
        ResourceName name = snapshot.asResourceName().addElement(new Elements.CreatePerformanceHotspotSnapshotController());
        ResourceManager manager = name.getResourceManager();
        PerformanceHotspotSnapshotController result = null;
        ProgressReporter reporter = new ProgressReporter();
        try {
            // An IOException is only logged, so callers get null rather than an exception when the
            // controller cannot be built.
            result = (PerformanceHotspotSnapshotController) manager.get(name, reporter);
        } catch (IOException e) {
            Trace.error("Unexpected exception", e);
        }
        // Finishes the reporter after a caught IOException as well as after success.
        reporter.finish();
        return result;
    }

    @Override
    protected Snapshot createSnapshot(int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark,
            long startTimestamp, long endTimestamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {
        // The factory is fetched lazily on first use and then reused for the rest of the session.
        if (snapshotFactory == null) {
            snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
        }
        com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement snapshotElement = new com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
        // The snapshot's resource name is the snapshot element followed by an end tag.
        resourceName = resourceName.addElement(new SnapshotEndTag());
        // Each count argument picks the since-last-snapshot total for a delta snapshot and the
        // lifetime total otherwise; for example, with 3 invocations still open at the last
        // snapshot and 5 new entries since, a delta snapshot reports 8 invocations.
        return snapshotFactory.createPerformanceHotspotSnapshot(snapshotId, resourceName, name, startBookmark,
                                                                endBookmark, traceConfig,

                                                                isDelta ? nrOfSamplesSinceLastSnapshotCreation
                                                                        : nrOfSamples,
                                                                isDelta ? runningTimeSinceLastSnapshotCreation
                                                                        : runningTime,
                                                                isDelta ? cpuTimeSinceLastSnapshotCreation : cpuTime,
                                                                isDelta ? sleepingTimeSinceLastSnapshotCreation
                                                                        : sleepingTime,
                                                                isDelta ? nrOfInvocationsSinceLastSnapshotCreation
                                                                        + nrOfExitEventsPendingInLastSnapshot
                                                                        : nrOfInvocations,
                                                                specs, methodsToTrace, startTimestamp, endTimestamp,
                                                                isVirtual,
                                                                (PerformanceHotspotSnapshot) parentSnapshot);
    }

    /**
     * Example: startTimeStamp 1000, trace enabled at 5000 ms and last sample at 5250 ms gives an
     * end time stamp of 1000 + 250 = 1250.
     */
    @Override
    protected synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
        // End time stamp of a snapshot is the time when the last sample has been collected, measured
        // relative to the time the trace was enabled. Without any sample the given time stamp is used.
        super
                .createSnapshotInternal(delta,
                                        lastSampleTime == 0 ? endCollectionTimeStamp : startTimeStamp
                                                + (lastSampleTime - lastTraceEnabledTime), stop);

        // A stopping snapshot clears the configuration, so later snapshot markers are no longer
        // consumed by this model.
        if (stop) {
            this.traceConfig = null;
        }
        // Runs after the base class has built the snapshot, so the since-last counters still hold
        // this snapshot's values while it is created.
        resetStateAfterSnapshotCreation();
    }

    @Override
    protected ProfilingTraceImpl createTrace(Response response) {
        TimeBasedSamplingConfiguration config = null;
        // The configuration comes from whichever of the two enable responses started the trace;
        // any other response type hits the assertion.
        if (response instanceof EnableTimeBasedSamplingResponse) {
            config = ((EnableTimeBasedSamplingResponse) response).getConfiguration();
        } else if (response instanceof EnableTimeBasedSamplingMptResponse) {
            config = ((EnableTimeBasedSamplingMptResponse) response).getTbsConfiguration();
        } else {
            assert (false);
        }
        PerformanceHotspotTraceSpec spec = createSpecification(config);
        return new PerformanceHotspotTraceImpl("Performance Hotspot Trace", spec, controller.getProfilingSession());
    }

    @Override
    protected String getDefaultSnapshotName() {
        return DEFAULT_SNAPSHOT_NAME;
    }

    @Override
    protected void resetCollectionState() {
        // Clears lifetime and since-last totals alike, along with the stored configuration, the
        // method list and the sample times.
        nrOfSamples = 0;
        runningTime = 0;
        cpuTime = 0;
        sleepingTime = 0;
        nrOfInvocationsSinceLastSnapshotCreation = 0;
        nrOfSamplesSinceLastSnapshotCreation = 0;
        runningTimeSinceLastSnapshotCreation = 0;
        cpuTimeSinceLastSnapshotCreation = 0;
        sleepingTimeSinceLastSnapshotCreation = 0;

        nrOfInvocations = 0;
        nrOfInvocationsSinceLastSnapshotCreation = 0;
        nrOfExitEventsPending = 0;
        nrOfExitEventsPendingInLastSnapshot = 0;
        startTimeStamp = 0;
        // Minus one marks that no snapshot has ended yet.
        lastSnapshotEndTimeStamp = -1;
        methodsToTrace = null;
        traceConfig = null;
        interpretedSamples = 0;
        nonInterpretedSamples = 0;
        compiledOrInterpretedSamplePoints = 0;
        firstSampleTime = 0;
        lastSampleTime = 0;
    }

    /**
     * Clears only the since-last counters; lifetime totals carry on into the next snapshot.
     */
    private void resetStateAfterSnapshotCreation() {
        // Reset counters for snapshot
        nrOfSamplesSinceLastSnapshotCreation = 0;
        nrOfInvocationsSinceLastSnapshotCreation = 0;
        runningTimeSinceLastSnapshotCreation = 0;
        cpuTimeSinceLastSnapshotCreation = 0;
        sleepingTimeSinceLastSnapshotCreation = 0;
        // Pending exits are not reset, only copied, because those invocations may still end after
        // this snapshot.
        nrOfExitEventsPendingInLastSnapshot = nrOfExitEventsPending;
    }

    /*** Handle TBS command and events *************************************************/

    @Override
    public void handle(EnableTimeBasedSamplingResponse response) {
        // The base class handles the response first; the configuration is stored only when
        // enabling succeeded.
        handleEnableResponse(response);
        if (response.isSuccess()) {
            this.traceConfig = response.getConfiguration();
        }
    }

    @Override
    public void handle(DisableTimeBasedSamplingResponse response) {
        handleDisableResponse(response);
    }

    @Override
    public void handle(EnableTimeBasedSamplingMptResponse response) {
        handleEnableResponse(response);
        if (response.isSuccess()) {
            this.traceConfig = response.getTbsConfiguration();
            this.specs = response.getParameterSpecs();
            // A fresh list per successful enable, so methods to trace from an earlier run are not
            // carried into this one.
            this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
        }
    }

    @Override
    public void handle(DisableTimeBasedSamplingMptResponse response) {
        handleDisableResponse(response);
    }

    @Override
    public void handle(TimeBasedSamplingEvent event) {
        // Compute time spent and number of samples
        nrOfSamples++;
        // Timestamp converted from nanoseconds to milliseconds; for example, 7,500,000,000 ns
        // becomes 7500 ms.
        long currTime = event.getTimeStamp() / NR_OF_NANO_SECONDS_PER_MILLIS;
        // The first sample after a reset also fixes the reference time used to place snapshot end
        // stamps relative to the trace start.
        if (firstSampleTime == 0) {
            firstSampleTime = currTime;
            lastTraceEnabledTime = firstSampleTime;
        }
        lastSampleTime = currTime;
        boolean hasCompiledOrInterpreted = false;
        // Each thread in the event adds the event's elapsed time to either sleeping or running
        // time, so an event with 4 threads, 3 of them running, and 10 elapsed adds 30 running and
        // 10 sleeping.
        for (int i = 0; i < event.getNrOfThreads(); i++) {
            if (event.isSleeping(i)) {
                sleepingTime += event.getElapsedTime();
                sleepingTimeSinceLastSnapshotCreation += event.getElapsedTime();
            } else {
                runningTime += event.getElapsedTime();
                runningTimeSinceLastSnapshotCreation += event.getElapsedTime();
                // CPU time is read per thread, unlike elapsed time, which is the same for every
                // thread in the event.
                cpuTime += event.getElapsedCpuTime(i);
                cpuTimeSinceLastSnapshotCreation += event.getElapsedCpuTime(i);

                // Interpreted vs. compiled

                if (!event.topIsNative(i)) {
                    // Native frames are skipped; a top frame in the interpreter counts as
                    // interpreted, and one that is neither interpreter nor other counts as
                    // non-interpreted.
                    if (event.topIsInterpreter(i)) {
                        interpretedSamples++;
                        hasCompiledOrInterpreted = true;
                    } else if (!event.topIsOther(i)) {
                        nonInterpretedSamples++;
                        hasCompiledOrInterpreted = true;
                    }
                }
            }
        }
        // Counts the whole event once, however many of its threads were interpreted or
        // non-interpreted.
        if (hasCompiledOrInterpreted) {
            compiledOrInterpretedSamplePoints++;
        }

        // Update computed values in trace node
        PerformanceHotspotTraceImpl traceImpl = (PerformanceHotspotTraceImpl) trace;
        traceImpl.setNrOfSamples(nrOfSamples);
        // Sampled span in milliseconds from the first to the latest sample.
        traceImpl.setSampleTime(lastSampleTime - firstSampleTime);
        // The fraction is published only after 300 qualifying sample events; before that the trace
        // gets -1.
        int delayNonNativeSamples = 300;
        if (compiledOrInterpretedSamplePoints >= delayNonNativeSamples) {
            // Example: 120 interpreted and 360 non-interpreted samples give 120 / 480 = 0.25; the
            // count threshold makes the denominator at least 1.
            double fraction = (double) interpretedSamples / (interpretedSamples + nonInterpretedSamples);
            traceImpl.setInterpretedFraction(fraction);
        } else {
            traceImpl.setInterpretedFraction(-1);
        }

        nrOfSamplesSinceLastSnapshotCreation++;
    }

    @Override
    public boolean handle(SnapshotMarkerResponse event) {
        boolean consumed = false;
        // Markers are consumed only while a configuration is stored and the marker targets this
        // trace or all traces; otherwise false lets other handlers take them.
        if (traceConfig != null) {
            ProfilingTraceType type = event.getTraceType();
            if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE) {
                createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
                resetStateAfterSnapshotCreation();

                consumed = true;
            }
        }
        return consumed;
    }

    @Override
    public void handle(EnableMethodParameterTraceResponse response) {
        // Do nothing
    }

    @Override
    public void handle(DisableMethodParameterTraceResponse response) {
        // Do nothing
    }

    @Override
    public void handle(MethodParameterEntryEvent event) {
        // Each entry counts as an invocation in both totals and stays pending until its exit
        // event.
        nrOfInvocations++;
        nrOfInvocationsSinceLastSnapshotCreation++;
        nrOfExitEventsPending++;
    }

    @Override
    public void handle(MethodParameterExitEvent event) {
        nrOfExitEventsPending--;
    }

    @Override
    public void handle(MethodParameterApplyErrorEvent event) {
        // Do nothing
    }

    @Override
    public void handle(MethodParameterNearMissEvent event) {
        // Do nothing
    }

    @Override
    public void handle(MethodParameterMethodToTraceEvent event) {
        // Method-to-trace events are collected only after the combined enable response has created
        // the list.
        if (methodsToTrace != null) {
            methodsToTrace.add(event);
        }
    }

    @Override
    public boolean providesReturnValuesInEntryEvents() {
        // Entry events from this model carry no return values, so getReturnValuesForEntryEvent is
        // not expected to be called.
        return false;
    }

    @Override
    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {
        assert (false);
        return null;
    }

    /**
     * Create time-based sampling specification
     * 
     * @return time-based sampling specification
     */
    private PerformanceHotspotTraceSpec createSpecification(TimeBasedSamplingConfiguration config) {
        PerformanceHotspotTraceSpec spec = new PerformanceHotspotTraceSpec();
        // Sleeping threads are ignored by default and reported only when the configuration does
        // not ask to ignore them.
        spec.ignoreSleepingThreads();
        // Fixed user filter on every spec.
        spec.setUserFilter("**");
        if (!config.ignoreSleepingThreads()) {
            spec.reportSleepingThreads();
        }
        // Thread filter and smoothing are copied unchanged from the configuration.
        spec.setThreadFilter(config.getThreadFilter());
        spec.setSmooth(config.getSmooth());
        return spec;
    }

    @Override
    protected GenericSnapshotElement createSnapshotElement(int id) {
        // Element that identifies a snapshot with the given id in resource names.
        return new com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement(id);
    }

    @Override
    protected Snapshot createSnapshot(SnapshotFactory factory, int id, ResourceName resourceName, String name,
            Snapshot parent, boolean isVirtual, ProgressReporter reporter) throws IOException {
        // This overload builds the snapshot from an existing resource name, for example one being
        // restored, rather than from live counters.
        return factory.createPerformanceHotspotSnapshot(id, resourceName, name, (PerformanceHotspotSnapshot) parent,
                                                        isVirtual, reporter);
    }

}
