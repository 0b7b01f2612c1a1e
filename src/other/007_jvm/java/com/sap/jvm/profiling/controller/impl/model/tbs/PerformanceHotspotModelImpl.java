/*
 * Gathers time-based sampling events into running totals and turns them into performance hotspot
 * snapshots. Each sampling event adds running, CPU and sleeping time into lifetime counters and
 * into a "since last snapshot" twin. Method-parameter entry and exit events count invocations and
 * open exits. Enable responses store the sampling configuration, and snapshot markers only act
 * while it is set. createSnapshot reads the lifetime or the delta counters, and
 * createSnapshotInternal then zeroes the deltas. A second createSnapshot builds a derived snapshot
 * from a base snapshot plus filter elements, and getSnapshotController resolves the controller for
 * any snapshot through the resource manager.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.PerformanceHotspotTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.ChangeEvent;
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
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Model for the performance hotspot trace, and also the sink for sampling, method-parameter,
 * snapshot-marker and method-to-trace events.
 */
public final class PerformanceHotspotModelImpl extends AbstractModelImpl<PerformanceHotspotSnapshot> implements PerformanceHotspotModel, TimeBasedSamplingEventHandler, MethodParameterEventHandler,
                                                                                                               SnapshotMarkerHandler, MethodToTraceHandler {

    /* default snapshot name */
    public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Performance Hotspot Statistic");

    /* how many samples are taken until an update notification is send */
    private final static long NR_OF_SAMPLES_NOTIFICATION_BARRIER = 200;

    /**
     * Sample time stamps arrive in nanoseconds. Dividing by this gives milliseconds, for example
     * 5_000_000_000 becomes 5_000.
     */
    private final static long NR_OF_NANO_SECONDS_PER_MILLIS = 1000000;

    /* configuration of the trace */
    private TimeBasedSamplingConfiguration traceConfig;

    /* statistical information */
    private long nrOfSamples;
    /**
     * Elapsed time summed over every non-sleeping thread of every sample. The
     * SinceLastSnapshotCreation field below holds the same sum counted only from the last
     * snapshot.
     */
    private long runningTime;
    private long runningTimeSinceLastSnapshotCreation;
    /**
     * Per-thread CPU time of non-sleeping threads, kept both as a lifetime total and as a value
     * since the last snapshot.
     */
    private long cpuTime;
    private long cpuTimeSinceLastSnapshotCreation;
    /**
     * Elapsed time of threads that were marked sleeping in a sample.
     */
    private long sleepingTime;
    private long sleepingTimeSinceLastSnapshotCreation;
    /**
     * Number of MethodParameterEntryEvents seen since the last resetCollectionState.
     */
    private long nrOfInvocations;
    /**
     * Set only by a successful time-based-sampling MPT enable response, and passed unchanged into
     * every snapshot.
     */
    private List<MethodParameterSpec> specs; // MPT info for snapshot
    /**
     * Null unless an MPT enable succeeded. While non-null it collects every method-to-trace event.
     */
    private List<MethodParameterMethodToTraceEvent> methodsToTrace; // MPT info for snapshot

    /**
     * Millisecond time of the first sample. A value of 0 means no sample has arrived yet.
     */
    private long firstSampleTime;
    /**
     * Set to firstSampleTime when the first sample arrives. It is the base for the snapshot
     * end-time offset in createSnapshotInternal.
     */
    private long lastTraceEnabledTime;
    /**
     * Millisecond time of the most recent sample. A value of 0 makes createSnapshotInternal fall
     * back to the caller's end time stamp.
     */
    private long lastSampleTime;

    /* statistical information needed for notifocation*/
    private long nrOfSamplesSinceLastNotify;
    /**
     * Wall-clock milliseconds of the last BasicStatisticsUpdated notification.
     */
    private long timeStampSinceLastNotify;

    /* statistical information needed for snapshot creation*/
    private long nrOfSamplesSinceLastSnapshotCreation;
    /**
     * Entry events since the last snapshot. Delta snapshots report this value plus
     * nrOfExitEventsPendingInLastSnapshot.
     */
    private long nrOfInvocationsSinceLastSnapshotCreation;
    
    /* information about events left in the trace buffer (without matching exit event combination) */
    private long nrOfExitEventsPending;
    /**
     * Open entries (entries minus exits) copied at the last snapshot reset. Example: 3 are open
     * when snapshot A is taken and 5 new entries follow, so the next delta snapshot reports 5 + 3
     * = 8 invocations.
     */
    private long nrOfExitEventsPendingInLastSnapshot;
    
    /**
     * Fetched lazily from the profiling session by both createSnapshot methods.
     */
    private SnapshotFactory snapshotFactory;

    public PerformanceHotspotModelImpl(ControllerImpl controller) {
        super(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, controller);
    }

    /**
     * Appends the snapshot-controller element to the snapshot's name and asks that name's resource
     * manager for the object. An IOException is logged and gives null. The reporter is finished on
     * both paths.
     */
    public PerformanceHotspotSnapshotController getSnapshotController(PerformanceHotspotSnapshot snapshot) {
        ResourceName name = snapshot.asResourceName().addElement(new Elements.CreatePerformanceHotspotSnapshotController());
        ResourceManager manager = name.getResourceManager();

        PerformanceHotspotSnapshotController result = null;
        ProgressReporter reporter = new ProgressReporter();

        try {
            result = (PerformanceHotspotSnapshotController)manager.get(name, reporter);
        } catch (IOException e) {
            Trace.error("Unexpected exception", e);
        }

        reporter.finish();

        return result;

    }

    /**
     * Builds a snapshot from the current counters. When delta is true it reads the
     * since-last-snapshot fields, otherwise it reads the lifetime totals.
     */
    @Override
    protected Snapshot createSnapshot(int snapshotId, String snapshotName, Bookmark startBookmark, Bookmark endBookmark, long startTimeStamp, long endTimeStamp, boolean isVirtual, 
    		boolean delta, Snapshot snapshotPredecessor) {
        if (snapshotFactory == null) {
            snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
        }
        // Create resource name with given snapshot ID ...
        PerformanceHotspotSnapshotElement snapshotElement = new PerformanceHotspotSnapshotElement(snapshotId);
        // The resource name is the snapshot-id element followed by an end tag. The derived
        // createSnapshot inserts filter elements between these two.
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
        // and append snapshot end tag
        resourceName = resourceName.addElement(new SnapshotEndTag());
        // Example: with delta true, 40 new samples and 8 invocations are passed, not the 500 and
        // 60 lifetime values. specs and methodsToTrace are passed either way.
        return snapshotFactory.createPerformanceHotspotSnapshot(
        		snapshotId, 
        		resourceName, 
        		snapshotName, 
        		startBookmark,
        		endBookmark,
        		traceConfig, 
        		delta ? nrOfSamplesSinceLastSnapshotCreation : nrOfSamples,
        		delta ? runningTimeSinceLastSnapshotCreation : runningTime,
        		delta ? cpuTimeSinceLastSnapshotCreation     : cpuTime,
        		delta ? sleepingTimeSinceLastSnapshotCreation : sleepingTime,
        		delta ? (nrOfInvocationsSinceLastSnapshotCreation+nrOfExitEventsPendingInLastSnapshot) : nrOfInvocations,
        		specs,
        		methodsToTrace,
        		startTimeStamp,
        		endTimeStamp,
        		isVirtual,
        		(PerformanceHotspotSnapshot)snapshotPredecessor
        		);
    }


    /**
     * The end time stamp is the offset of the last sample from the first, added to startTimeStamp.
     * Example: startTimeStamp 10_000 with samples from 5_000 to 5_750 ms gives 10_750. With no
     * sample, endCollectionTimeStamp is used as given.
     */
    @Override
    protected synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean doStop) {
        super.createSnapshotInternal(delta, lastSampleTime == 0 ? endCollectionTimeStamp : startTimeStamp+(lastSampleTime-lastTraceEnabledTime), doStop);
        // Clearing traceConfig on stop makes handle(SnapshotMarkerResponse) ignore later markers.
        if(doStop) {
            traceConfig = null;
        }
        // Runs after the superclass call so that the snapshot is built from the delta counters
        // before they are zeroed.
        resetStateAfterSnapshotCreation();
    }

    @Override
    protected ProfilingTraceImpl createTrace(Response response) {
        // The configuration comes from whichever of the two enable-response types is given, and
        // the trace specification is built from it.
        TimeBasedSamplingConfiguration traceConfig = null;
        if (response instanceof EnableTimeBasedSamplingResponse) {
            EnableTimeBasedSamplingResponse r = (EnableTimeBasedSamplingResponse)response;
            traceConfig = r.getConfiguration();
        } else if (response instanceof EnableTimeBasedSamplingMptResponse) {
            EnableTimeBasedSamplingMptResponse r = (EnableTimeBasedSamplingMptResponse)response;
            traceConfig = r.getTbsConfiguration();
        } else {
            assert(false);
        }
        PerformanceHotspotTraceSpec traceSpec = createSpecification(traceConfig);
        return new PerformanceHotspotTraceImpl("Performance Hotspot Trace", traceSpec, controller.getProfilingSession());
    }

    @Override
    protected String getDefaultSnapshotName() {
        return DEFAULT_SNAPSHOT_NAME;
    }

    /**
     * Clears lifetime totals, time stamps and method-to-trace state for a new collection. Setting
     * timeStampSinceLastNotify to now holds back the first notification for at least 3 seconds.
     */
    @Override
    protected void resetCollectionState() {
        nrOfSamples = 0;
        runningTime = 0;
        cpuTime = 0;
        sleepingTime = 0;
        nrOfInvocationsSinceLastSnapshotCreation = 0;
        nrOfSamplesSinceLastNotify = 0;
        timeStampSinceLastNotify = System.currentTimeMillis();
        nrOfSamplesSinceLastSnapshotCreation = 0;
        nrOfInvocations = 0;
        nrOfInvocationsSinceLastSnapshotCreation = 0;
        nrOfExitEventsPending = 0;
        nrOfExitEventsPendingInLastSnapshot = 0;
        startTimeStamp = 0;
        firstSampleTime = 0;
        lastSampleTime = 0;
        // lastSnapshotEndTimeStamp is an inherited field and is set to -1 here.
        lastSnapshotEndTimeStamp = -1;
        methodsToTrace = null;
        this.traceConfig = null;
    }
    
    /**
     * Zeroes the delta counters and carries the still-open entry count into the next delta. Two
     * calls in a row leave the same state as one.
     */
    private void resetStateAfterSnapshotCreation() {
        nrOfSamplesSinceLastSnapshotCreation = 0;
        nrOfInvocationsSinceLastSnapshotCreation = 0;
        runningTimeSinceLastSnapshotCreation = 0;
        cpuTimeSinceLastSnapshotCreation = 0;
        sleepingTimeSinceLastSnapshotCreation = 0;
        nrOfExitEventsPendingInLastSnapshot = nrOfExitEventsPending;
    }

    /**
     * Lets the shared handling run first, then keeps the configuration only on success. A failed
     * enable leaves traceConfig unchanged.
     */
    public void handle(EnableTimeBasedSamplingResponse response) {
        handleEnableResponse(response);
        if (response.isSuccess()) {
            traceConfig = response.getConfiguration();
        }
    }

    public void handle(DisableTimeBasedSamplingResponse response) {
        handleDisableResponse(response);
    }

    /**
     * On success also stores the parameter specs and starts a new empty methodsToTrace list, which
     * turns on collection in handle(MethodParameterMethodToTraceEvent).
     */
    public void handle(EnableTimeBasedSamplingMptResponse response) {
        handleEnableResponse(response);
        if (response.isSuccess()) {
            traceConfig = response.getTbsConfiguration();
            specs = response.getParameterSpecs();
            methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
        }
    }

    public void handle(DisableTimeBasedSamplingMptResponse response) {
        handleDisableResponse(response);
    }

    /**
     * Each thread in the sample adds the sample's elapsed time to either sleeping time or running
     * time. Non-sleeping threads also add their own CPU time. Example: 3 threads with 10 elapsed,
     * one of them sleeping, add 10 to sleeping time and 20 to running time.
     */
    public void handle(TimeBasedSamplingEvent tbv) {
        // Accumulate sample statistics per thread
        ++nrOfSamples;
        for(int i=0;i<tbv.getNrOfThreads();++i) {
            if (tbv.isSleeping(i)) {
                sleepingTime += tbv.getElapsedTime();
                sleepingTimeSinceLastSnapshotCreation += tbv.getElapsedTime();
            }
            else
            {
                runningTime += tbv.getElapsedTime();
                runningTimeSinceLastSnapshotCreation += tbv.getElapsedTime();
                cpuTime += tbv.getElapsedCpuTime(i);
                cpuTimeSinceLastSnapshotCreation += tbv.getElapsedCpuTime(i);
            }
        }

        // The millisecond time stamp drives the trace's sample-time display and the snapshot
        // end-time offset.
        lastSampleTime = (tbv.getTimeStamp() / NR_OF_NANO_SECONDS_PER_MILLIS);
        // The first sample fixes both firstSampleTime and lastTraceEnabledTime. The trace then
        // reports lastSampleTime - firstSampleTime.
        if (firstSampleTime == 0) {
            firstSampleTime = lastSampleTime;
            lastTraceEnabledTime = firstSampleTime;
        }

        ((PerformanceHotspotTraceImpl)trace).setNrOfSamples(nrOfSamples);
        ((PerformanceHotspotTraceImpl)trace).setSampleTime(lastSampleTime - firstSampleTime);

        // A notification needs both more than 200 samples and more than 3000 ms since the last
        // one. If the time has not passed, the counter keeps growing and the check repeats on
        // every later sample.
        ++nrOfSamplesSinceLastNotify;
        ++nrOfSamplesSinceLastSnapshotCreation;
        if (nrOfSamplesSinceLastNotify > NR_OF_SAMPLES_NOTIFICATION_BARRIER) {
            long currentTimeStamp = System.currentTimeMillis();

            if (currentTimeStamp - timeStampSinceLastNotify > 3000L) {
                notifyChangeListener(new ChangeEvent("BasicStatisticsUpdated"));
                timeStampSinceLastNotify = currentTimeStamp;
                nrOfSamplesSinceLastNotify = 0;
            }
        }
    }

    /**
     * Returns true only when a sampling configuration is active and the marker targets all traces
     * or this trace type.
     */
    public boolean handle(SnapshotMarkerResponse response) {
        boolean isHandled = false;
        // We only react on markers if there is an active performance hot spot trace at all
        if (traceConfig != null) {
            // Now check if the marker specifies a performance trace
            ProfilingTraceType type = response.getTraceType();
            if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE) {
                // Uses the marker's name, delta flag and creation time. The reset that follows
                // zeroes the deltas again, which changes nothing if they were already zeroed.
                createSnapshotInternal(response.getName(), response.isDelta(), response.getCreationTimeStamp(), false);
                resetStateAfterSnapshotCreation();
                isHandled = true;
            }
        }
        return isHandled;
    }


    public void handle(EnableMethodParameterTraceResponse response) {
        // nothing to do here
    }

    public void handle(DisableMethodParameterTraceResponse response) {
        // nothing to do here
    }

    /**
     * Every entry adds one open exit, and the matching exit event removes it. Whatever is still
     * open at snapshot time is carried into the next delta count.
     */
    public void handle(MethodParameterEntryEvent event) {
    	++nrOfInvocations;
        ++nrOfInvocationsSinceLastSnapshotCreation;
    	++nrOfExitEventsPending;
    }

    public void handle(MethodParameterExitEvent event) {
        --nrOfExitEventsPending;
    }

    public void handle(MethodParameterApplyErrorEvent event) {
      // nothing to do here
    }

    public void handle(MethodParameterNearMissEvent event) {
      // nothing to do here
    }

    
    /**
     * add found method as a method to trace
     * activated in method parameter statistic, ignored otherwise
     */
    public void handle(MethodParameterMethodToTraceEvent event) {
        // A null list means no MPT enable has succeeded, so the event is dropped.
        if (methodsToTrace != null) {
            methodsToTrace.add(event);
        }
    }

    /**
     * Reports that entry events carry no return values. getReturnValuesForEntryEvent asserts and
     * returns null.
     */
    public boolean providesReturnValuesInEntryEvents() {
        return false;
    }


    public ArrayList<Parameter> getReturnValuesForEntryEvent(MethodParameterEntryEvent event) {
        assert(false);
        return null;
    }


	/**
	 * Creates a derived snapshot under the next free id and registers it through addSnapshot with
	 * the same reporter. IOExceptions propagate to the caller.
	 */
	public synchronized PerformanceHotspotSnapshot createSnapshot(String name, PerformanceHotspotSnapshot baseSnapshot, List<ResourceNameElement> filterElements, boolean virtualThreads, ProgressReporter reporter)
		throws IOException {
        if (snapshotFactory == null) {
            snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
        }

		int snapshotId = getSnapshotStore().getNextFreeSnapshotId();
		int opSnapshotId = snapshotId;
		// With virtualThreads, the resource name reuses the base snapshot's id, taken from its
		// first element, while the new snapshot keeps the new id.
		if (virtualThreads) {
			ResourceNameElement[] elements = baseSnapshot.asResourceName().getElements();
			PerformanceHotspotSnapshotElement elem = (PerformanceHotspotSnapshotElement)elements[0];
			opSnapshotId = elem.getId();
		} 
        
        // Create resource name with given snapshot ID ...
        PerformanceHotspotSnapshotElement snapshotElement = new PerformanceHotspotSnapshotElement(opSnapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
        
        // and append filter parameters
        for (Iterator<ResourceNameElement> iterator = filterElements.iterator(); iterator.hasNext();) {
            ResourceNameElement resourceNameElement = iterator.next();
            resourceName = resourceName.addElement(resourceNameElement);
        }
                
        // and append snapshot end tag
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        PerformanceHotspotSnapshot snapshotNew = snapshotFactory.createPerformanceHotspotSnapshot(snapshotId, resourceName, name, baseSnapshot, virtualThreads, reporter);
        addSnapshot(snapshotNew, reporter);
        return snapshotNew;
	}


    /**
     * Sleeping threads start out ignored and are reported only when the configuration does not
     * ignore them. The user filter is always "**" and the thread filter is copied from the
     * configuration.
     */
    private PerformanceHotspotTraceSpec createSpecification(TimeBasedSamplingConfiguration config) {
        PerformanceHotspotTraceSpec traceSpec = new PerformanceHotspotTraceSpec();

        // Do not report sleeping threads
        traceSpec.ignoreSleepingThreads();

        traceSpec.setUserFilter("**");

        // Configure trace as specified by the configuration
        if (!config.ignoreSleepingThreads()) {
            traceSpec.reportSleepingThreads();
        }
        traceSpec.setThreadFilter(config.getThreadFilter());

        return traceSpec;
    }

}
