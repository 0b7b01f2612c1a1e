/*
 * Aggregates time-based sampling events and method parameter trace entry and exit events into
 * running totals, and turns those totals into performance hotspot snapshots. Enable responses
 * store the sampling configuration (and, for the combined variant, the parameter specs and a fresh
 * method list). Each sample event adds per-thread time to the running or sleeping totals, and each
 * entry event counts an invocation. Snapshot creation, whether internal or triggered by a snapshot
 * marker, reads either the cumulative totals or the since-last-snapshot counters and then clears
 * those counters. Snapshot controllers are looked up through the resource manager by appending a
 * controller element to a snapshot's resource name.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.model.performance.elements.CreatePerformanceHotspotSnapshotController;
import com.sap.jvm.profiling.controller.impl.trace.PerformanceHotspotTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.ChangeEvent;
import com.sap.jvm.profiling.controller.model.performance.PerformanceHotspotModel;
import com.sap.jvm.profiling.controller.model.performance.PerformanceHotspotSnapshotController;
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
import com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.performance.elements.PerformanceHotspotSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the container for transient and historical performance hotspot data. 
 * Events are handled by receiving them from the underlying data structure and updating the
 * appropriate aggregated data and create snapshots on demand. The aggregated
 * values are valid for the period between the last two entries in the sequence of snapshots.
 */
public final class PerformanceHotspotModelImpl extends AbstractModelImpl<PerformanceHotspotSnapshot> implements PerformanceHotspotModel, TimeBasedSamplingEventHandler, MethodParameterEventHandler, SnapshotMarkerHandler, MethodToTraceHandler {
	/**
	 * Localized name used when a snapshot is created without an explicit name.
	 */
	public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Performance Hotspot Statistic");
	/**
	 * The counter must exceed this value, so a notification is considered only from the 201st
	 * sample since the last one, and is sent only if more than 3000 ms of wall-clock time have
	 * also passed.
	 */
	private static final long NR_OF_SAMPLES_NOTIFICATION_BARRIER = 200;		// used to reduce the number of notifications in case notifications are faster than every 3 seconds
	/**
	 * Divisor that turns event timestamps from nanoseconds into milliseconds, e.g. 5,000,000,000
	 * ns becomes 5000 ms.
	 */
	private static final long NR_OF_NANO_SECONDS_PER_MILLIS = 1000000L;
	
	/**
	 * Set by successful enable responses and cleared on stop or reset; while it is null, snapshot
	 * marker responses are ignored.
	 */
	private TimeBasedSamplingConfiguration traceConfig;
	/**
	 * Cumulative counters in this group are cleared only by resetCollectionState; the
	 * SinceLastSnapshotCreation counterparts are also cleared after every snapshot and feed delta
	 * snapshots.
	 */
	private long nrOfSamples;
	private long runningTime;
	private long runningTimeSinceLastSnapshotCreation;
	private long cpuTime;
	private long cpuTimeSinceLastSnapshotCreation;
	private long sleepingTime;
	private long sleepingTimeSinceLastSnapshotCreation;
	private long nrOfInvocations;		// number of MPT traced method invocations
	/**
	 * Parameter specs from the last successful combined enable response, handed to every snapshot
	 * created afterwards.
	 */
	private List<MethodParameterSpec> specs;
	/**
	 * Null unless a combined enable response succeeded, so method-to-trace events that arrive
	 * otherwise are dropped.
	 */
	private List<MethodParameterMethodToTraceEvent> methodsToTrace;

	/**
	 * Zero means no sample has arrived yet; the first sample sets both this field and
	 * lastTraceEnabledTime.
	 */
	private long firstSampleTime;		// in milliseconds
	private long lastTraceEnabledTime;	// in milliseconds
	private long lastSampleTime;		// in milliseconds
	private long nrOfSamplesSinceLastNotify;
	private long timeStampSinceLastNotify;
	private long nrOfSamplesSinceLastSnapshotCreation;
	private long nrOfInvocationsSinceLastSnapshotCreation; // number of MPT traced method invocations
	/**
	 * Entries minus exits, i.e. traced invocations still open at the moment.
	 */
	private long nrOfExitEventsPending;
	/**
	 * Copy of the open-invocation count taken at the last snapshot, added to the next delta's
	 * invocation count; e.g. 3 entries and 1 exit before a snapshot leave 2, so a delta with 4 new
	 * entries reports 6.
	 */
	private long nrOfExitEventsPendingInLastSnapshot;

	/**
	 * Created lazily on first use from the controller's profiling session.
	 */
	private SnapshotFactory snapshotFactory;
	
	 /**
	 * The constructor of this class.
	 * @param controller the {@link ControllerImpl} this controller operates on
	 */
    public PerformanceHotspotModelImpl(final ControllerImpl controller) {
        // Binds this model to the performance hotspot trace type in the base class.
        super(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE, controller);
    }
    
    /** {@inheritDoc} */
    @Override
	public PerformanceHotspotSnapshotController getSnapshotController(final PerformanceHotspotSnapshot snapshot) {
        //create the resource name of the resource
        ResourceName name = snapshot.asResourceName().addElement(new CreatePerformanceHotspotSnapshotController());
        // The name ends with a CreatePerformanceHotspotSnapshotController element, which
        // PerformanceHotspotSnapshotControllerResourceHandler recognizes and resolves to a
        // controller for this snapshot.
        ResourceManager manager = name.getResourceManager();
        PerformanceHotspotSnapshotController result = null;
        ProgressReporter reporter = new ProgressReporter();
        try {
            result = (PerformanceHotspotSnapshotController) manager.get(name, reporter);
        } catch (IOException e) {
			// An IOException is only logged, so callers receive null in that case.
			Trace.error("Unexpected exception", e); //$NON-NLS-1$
        }
        // Reached on success and after a logged IOException alike, so the reporter is finished in
        // both cases.
        reporter.finish();
        return result;
    }
       
	/** {@inheritDoc}*/
	@Override
	protected Snapshot createSnapshot(final int snapshotId, final String name, final Bookmark startBookmark, final Bookmark endBookmark, final long startTimestamp, final long endTimestamp, final boolean isVirtual, final boolean isDelta, final Snapshot parentSnapshot) {
		if (this.snapshotFactory == null) {
			this.snapshotFactory = SnapshotFactory.get(controller.getProfilingSession()); 
		}
        // The snapshot element carries the snapshot id, and the end tag appended below closes the
        // resource name.
        PerformanceHotspotSnapshotElement snapshotElement = new PerformanceHotspotSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
        
        //add end tag as element
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        // For delta snapshots every count comes from the since-last-snapshot counters, and the
        // invocation count also adds the invocations still open at the previous snapshot;
        // otherwise the cumulative totals are used.
        return snapshotFactory.createPerformanceHotspotSnapshot(snapshotId, resourceName, name, startBookmark, endBookmark, this.traceConfig, isDelta ? this.nrOfSamplesSinceLastSnapshotCreation : this.nrOfSamples, isDelta ? this.runningTimeSinceLastSnapshotCreation : this.runningTime, isDelta ? this.cpuTimeSinceLastSnapshotCreation : this.cpuTime, isDelta ? this.sleepingTimeSinceLastSnapshotCreation : this.sleepingTime, isDelta? (this.nrOfInvocationsSinceLastSnapshotCreation + this.nrOfExitEventsPendingInLastSnapshot) : this.nrOfInvocations, this.specs, this.methodsToTrace, startTimestamp, endTimestamp, isVirtual, (PerformanceHotspotSnapshot) parentSnapshot);
	}

	/** {@inheritDoc}*/
	@Override
	protected synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
		// Without any sample, the given end time is used; otherwise the last sample time is mapped
		// onto the collection timeline, e.g. start 10,000, first sample at 50,000 ms and last at
		// 53,000 ms give 13,000.
		super.createSnapshotInternal(
				delta, 
				lastSampleTime == 0 ? endCollectionTimeStamp : this.startTimeStamp + (this.lastSampleTime - this.lastTraceEnabledTime), 
				stop
				);
		// Clearing the configuration on stop makes later snapshot marker responses be ignored.
		if (stop) {
			this.traceConfig = null;
		}
		// Runs after the base class has built the snapshot, so the delta counters it read are
		// cleared only afterwards.
		this.resetStateAfterSnapshotCreation();
	}

	/** {@inheritDoc}*/
	@Override
	protected ProfilingTraceImpl createTrace(Response response) {
		TimeBasedSamplingConfiguration config = null;
        // Both enable response variants carry a sampling configuration under different getters.
        if (response instanceof EnableTimeBasedSamplingResponse) {
        	config = ((EnableTimeBasedSamplingResponse) response).getConfiguration();
        } else if (response instanceof EnableTimeBasedSamplingMptResponse) {
        	config = ((EnableTimeBasedSamplingMptResponse) response).getTbsConfiguration();
        } else {
        	// Any other response type trips this assertion when assertions are enabled.
        	assert(false);
        }

		PerformanceHotspotTraceSpec spec = createSpecification(config);
        
       return new PerformanceHotspotTraceImpl("Performance Hotspot Trace", spec, controller.getProfilingSession()); //$NON-NLS-1$
	}
	
	/** {@inheritDoc} */
	@Override
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}

	/** {@inheritDoc} */
	@Override
	protected void resetCollectionState() {
        // Restores the state for a fresh collection; the cumulative totals are cleared only here.
        this.nrOfSamples = 0;
        this.runningTime = 0;
        this.cpuTime = 0;
        this.sleepingTime = 0;
        this.nrOfInvocationsSinceLastSnapshotCreation = 0;
        this.nrOfSamplesSinceLastNotify = 0;
        // Set to the current time so the first change notification waits at least 3 seconds after
        // the reset.
        this.timeStampSinceLastNotify = System.currentTimeMillis();  
        this.firstSampleTime = 0;
        this.lastSampleTime = 0;
        this.nrOfSamplesSinceLastSnapshotCreation = 0;
        this.nrOfInvocations = 0;
        this.nrOfInvocationsSinceLastSnapshotCreation = 0;
        this.nrOfExitEventsPending = 0;
        this.nrOfExitEventsPendingInLastSnapshot = 0;
        this.startTimeStamp = 0;
		lastSnapshotEndTimeStamp = -1;
        this.methodsToTrace = null;
        this.traceConfig = null;
	}

	/**
	 * Resets the data gathered since the last snapshot. Shall be called after a snapshot
	 * is created
	 */
	private void resetStateAfterSnapshotCreation() {
        // Also called after marker-triggered snapshots, so each delta covers only the period since
        // the previous snapshot.
        this.nrOfSamplesSinceLastSnapshotCreation = 0;
        this.nrOfInvocationsSinceLastSnapshotCreation = 0;
        this.runningTimeSinceLastSnapshotCreation = 0;
        this.cpuTimeSinceLastSnapshotCreation = 0;
        this.sleepingTimeSinceLastSnapshotCreation = 0;
        // Remembers the invocations still open so the next delta can count them again.
        this.nrOfExitEventsPendingInLastSnapshot = this.nrOfExitEventsPending;
	}

	/** {@inheritDoc} */
	public void handle(final EnableTimeBasedSamplingResponse response) {
		// The base class handles the response first, and the configuration is kept only on
		// success.
		handleEnableResponse(response);
		//save trace configuration
		if (response.isSuccess()) {
			this.traceConfig = response.getConfiguration();
		}
	}

	/** {@inheritDoc} */
	public void handle(final DisableTimeBasedSamplingResponse response) {
		handleDisableResponse(response);
	}

	/** {@inheritDoc} */
	public void handle(EnableTimeBasedSamplingMptResponse response) {
		handleEnableResponse(response);
		//save trace configuration
		if (response.isSuccess()) {
			this.traceConfig = response.getTbsConfiguration();
	    	this.specs = response.getParameterSpecs();
	    	// A new empty list on each successful enable, so methods collected during an earlier
	    	// run are not carried over.
	    	this.methodsToTrace = new ArrayList<MethodParameterMethodToTraceEvent>();
		}
	}

	/** {@inheritDoc} */
	public void handle(DisableTimeBasedSamplingMptResponse response) {
		handleDisableResponse(response);
	}

	/** {@inheritDoc} */
	public void handle(final TimeBasedSamplingEvent event) {
		this.nrOfSamples++;
		// Each thread in a sample adds the sample's elapsed time to sleeping or running time, and
		// only running threads add their own CPU time; e.g. 3 threads, elapsed 10 and one sleeping
		// give running +20 and sleeping +10.
		for (int i=0; i<event.getNrOfThreads(); i++) {
			if (event.isSleeping(i)) {
				this.sleepingTime += event.getElapsedTime();
				this.sleepingTimeSinceLastSnapshotCreation += event.getElapsedTime();
			} else {
				this.runningTime += event.getElapsedTime();
				this.runningTimeSinceLastSnapshotCreation += event.getElapsedTime();
				this.cpuTime += event.getElapsedCpuTime(i);
				this.cpuTimeSinceLastSnapshotCreation += event.getElapsedCpuTime(i);
			}
		}
 		// Event timestamps arrive in nanoseconds.
 		this.lastSampleTime = event.getTimeStamp() / NR_OF_NANO_SECONDS_PER_MILLIS;			// now in ms
		// The first sample defines the time base used for the sample time and for the snapshot end
		// timestamp.
		if (this.firstSampleTime == 0) {
			this.firstSampleTime = this.lastSampleTime;
			lastTraceEnabledTime = this.firstSampleTime;
		}
        ((PerformanceHotspotTraceImpl) trace).setNrOfSamples(this.nrOfSamples);
        ((PerformanceHotspotTraceImpl) trace).setSampleTime(this.lastSampleTime - this.firstSampleTime);

        //Send notification after more than 200 new samples and > 3 seconds since last notification
        this.nrOfSamplesSinceLastNotify++;
        // Counted here rather than above so that both counters advance once per event, not once
        // per thread.
        this.nrOfSamplesSinceLastSnapshotCreation++;
        // Both conditions must hold; after more than 200 samples the notification can still be
        // postponed until 3 seconds have passed.
        if (this.nrOfSamplesSinceLastNotify > NR_OF_SAMPLES_NOTIFICATION_BARRIER) {
        	long currentTimeStamp = System.currentTimeMillis();
 			if (currentTimeStamp - this.timeStampSinceLastNotify > 3000 /* ms */) {
 	            notifyChangeListener(new ChangeEvent("BasicStatisticsUpdated")); //$NON-NLS-1$
 	            this.timeStampSinceLastNotify = currentTimeStamp;
 	            this.nrOfSamplesSinceLastNotify = 0;
        	}
        }
    }

	/**{@inheritDoc} */
	public boolean handle(final SnapshotMarkerResponse event) {
		boolean consumed = false;
		// Markers are handled only while a sampling configuration is active, and only when aimed
		// at all traces or this trace type.
		if (this.traceConfig != null) {
	        ProfilingTraceType type = event.getTraceType();
			if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE) {
				createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
				// Delta counters are cleared after the marker snapshot so the next delta starts
				// from this point.
				this.resetStateAfterSnapshotCreation();
				consumed = true;
			}
		}
		return consumed;
	}

	//
	//MPT traced methods
	//

	/** {@inheritDoc}
	 */
	public void handle(EnableMethodParameterTraceResponse event) {
		//do nothing
	}

	/** {@inheritDoc}
	 */
	public void handle(DisableMethodParameterTraceResponse event) {
		//do nothing
	}

	/** {@inheritDoc}
	 */
	public void handle(MethodParameterEntryEvent event) {
        // Every entry counts as an invocation and opens one pending exit.
        this.nrOfInvocations++;       
		this.nrOfInvocationsSinceLastSnapshotCreation++;       
		// Exceptions are not counted as separate events, so exits are assumed to balance entries.
		this.nrOfExitEventsPending++;		//count exceptions as exits
	}

	/** {@inheritDoc}
	 */
	public void handle(MethodParameterExitEvent event) {
		// Closes one pending invocation opened by an entry event.
		this.nrOfExitEventsPending--;		//count exceptions as exits
	}

	/** {@inheritDoc}
	 */
	public void handle(MethodParameterApplyErrorEvent event) {
		//do nothing
	}

	/** {@inheritDoc}
	 */
	public void handle(MethodParameterNearMissEvent event) {
		//do nothing
	}

	/** {@inheritDoc}
	 */
	public void handle(MethodParameterMethodToTraceEvent event) {
		// Collected only when a combined enable response has created the list.
		if (this.methodsToTrace != null) {
			this.methodsToTrace.add(event);
		}
	}

    /** {@inheritDoc} */
    public synchronized PerformanceHotspotSnapshot createSnapshot(final String name, final PerformanceHotspotSnapshot snapshot, final List<ResourceNameElement> filterElements, final boolean isVirtual, final ProgressReporter reporter) throws IOException {
    	if (this.snapshotFactory == null) {
    		this.snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
    	}
 		// A new snapshot id is always drawn from the store, even for virtual snapshots.
 		int snapshotId = getSnapshotStore().getNextFreeSnapshotId();
		int elementId = snapshotId;
    	// A virtual snapshot keeps the element id of the source snapshot's first element, so its
    	// resource name points at the source data while its own id is new.
    	if (isVirtual) {
    		ResourceNameElement[] elements = snapshot.asResourceName().getElements();
    		elementId = ((PerformanceHotspotSnapshotElement) elements[0]).getId();
    	}
		PerformanceHotspotSnapshotElement snapshotElement = new PerformanceHotspotSnapshotElement(elementId);
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
    	// Filter elements are inserted in order between the snapshot element and the end tag.
    	for (Iterator<ResourceNameElement> iterator = filterElements.iterator(); iterator.hasNext(); ) {
    		ResourceNameElement resourceNameElement = iterator.next();
    		resourceName = resourceName.addElement(resourceNameElement);
    	}
		resourceName = resourceName.addElement(new SnapshotEndTag());
		
		PerformanceHotspotSnapshot snapshotNew = snapshotFactory.createPerformanceHotspotSnapshot(snapshotId, resourceName, name, snapshot, isVirtual, reporter);
    	
		// The derived snapshot is added to the model's store before it is returned.
		this.addSnapshot(snapshotNew, reporter);
		
		return snapshotNew;
	}

    //
    // ** Internal utilities **
    //
	/**
	 * Creates the trace specification for the current time based sampling request
	 * @param config the time based sampling configuration
	 * @return the trace specification
	 */
	private PerformanceHotspotTraceSpec createSpecification(final TimeBasedSamplingConfiguration config) {
		
		//specify trace
		PerformanceHotspotTraceSpec spec = new PerformanceHotspotTraceSpec();
        
        //trace configuration
		spec.ignoreSleepingThreads();

		spec.setUserFilter("**"); //$NON-NLS-1$
        
		// Sleeping threads stay ignored unless the configuration asks for them.
		if (!config.ignoreSleepingThreads()) {
			spec.reportSleepingThreads();
		}
		
        // The thread filter is taken over unchanged from the sampling configuration.
        spec.setThreadFilter(config.getThreadFilter());
        return spec;
	}
}
