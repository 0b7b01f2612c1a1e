/*
 * Tracks synchronization contention from profiling events and turns the running figures into
 * synchronization snapshots. Enter events from monitors or reentrant locks record a per-thread
 * start time. An entered event closes that interval and adds it to the blocked time, an exit event
 * clears the start, and each wait-enter event is counted. Every figure is kept twice, as a total
 * since collection began and as an amount since the last snapshot, and createSnapshot picks one
 * set depending on whether the snapshot is a delta. Snapshots are created only while a
 * configuration from a successful enable response is held; a stopping snapshot or a collection
 * reset drops it.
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
 * The model implementation for synchronization measurements 
 */
public final class SynchronizationModelImpl extends
                                             AbstractModelImpl<SynchronizationSnapshot>
                                            implements SynchronizationEventHandler,
                                                       SynchronizationModel,
                                                       SnapshotMarkerHandler {

    /**  Default name of a synchronization model snapshot */
    public static final String DEFAULT_SNAPSHOT_NAME = I18n._s("Synchronization Snapshot"); //$NON-NLS-1$

    /**
     * Running totals since collection began. As they change they are also written into the trace,
     * and only resetCollectionState clears them.
     */
    private long nrOfBlockedEvents;
    private long blockedTime;
    private long nrOfWaitEvents;

    /**
     * The same figures counted since the last snapshot was created.
     * resetStateAfterSnapshotCreation zeroes them after each snapshot, so a delta snapshot reports
     * only the new part. For example, with 5 blocked events in total and 2 after the last
     * snapshot, a delta snapshot gets 2 and a full one gets 5.
     */
    private long nrOfBlockedEventsSinceLastSnapshotCreation;
    private long blockedTimeSinceLastSnapshotCreation;
    private long nrOfWaitEventsSinceLastSnapshotCreation;

    /**  Nr of threads is limited to 2^15*/
    private long[] startBlockedTimes;

    /** The synchronization trace configuration for the current trace */
    private SynchronizationTraceConfiguration syncTraceConfig;

    /**
     * Constructor 
     * @see AbstractModelImpl#AbstractModelImpl(ProfilingTraceType, ControllerImpl)
     * 
     * @param controller The controller
     */
    public SynchronizationModelImpl(ControllerImpl controller) {
        // Registers this model with the base class under the synchronization trace type.
        super(ProfilingTraceType.SYNCHRONIZATION_TRACE, controller);
    }

    /**
     * Ensure that all needed arrays are initialized
     */
    private void ensureStartBlockedTime() {
        // The array is allocated lazily on the first enter, entered or exit event and dropped
        // again by resetCollectionState, so every handler calls this before indexing it.
        if (this.startBlockedTimes == null) {
            // One slot per thread index. 0x10000 gives 65536 slots, one for every char thread
            // index.
            this.startBlockedTimes = new long[0x10000];
            for (int i = 0; i < this.startBlockedTimes.length; i++) {
                // -1 marks a thread with no open enter; the entered handler relies on it to skip
                // intervals whose start was never seen.
                this.startBlockedTimes[i] = -1;
            }
        }
    }

    /**
     * The configuration is stored only when enabling succeeded; while it is null, snapshot markers
     * and snapshot requests are ignored.
     */
    public void handle(EnableSynchronizationTraceResponse response) {
        super.handleEnableResponse(response);
        if (response.isSuccess())
            this.syncTraceConfig = response.getConfiguration();
    }

    /**
     * Disabling leaves the configuration in place; it is dropped only when a stopping snapshot is
     * created or collection state is reset.
     */
    public void handle(DisableSynchronizationTraceResponse response) {
        super.handleDisableResponse(response);
    }

    /**
     * Monitor entries share the generic enter logic with reentrant lock entries, so both feed the
     * same counters and per-thread slots.
     */
    public void handle(MonitorEnterEvent event) {
        this.handleImpl(event);
    }

    /**
     * Handle method for all event types, which mark the entering of a synchronization
     * 
     * @param event the event
     */
    private void handleImpl(SyncEnterEvent event) {
        // The thread index is used directly as an array slot and must lie within the slots
        // allocated here.
        ensureStartBlockedTime();
        // Each enter counts as a blocked event at once, before it is known how long the thread
        // will wait. The new total is pushed into the trace, and the cast relies on createTrace
        // building a SynchronizationTraceImpl.
        this.nrOfBlockedEvents++;
        ((SynchronizationTraceImpl) this.trace).setNrOfBlockedEvents(this.nrOfBlockedEvents);
        this.nrOfBlockedEventsSinceLastSnapshotCreation++;
        // Cumulated safepoint time is subtracted so that safepoint pauses between enter and
        // entered are not counted as blocked time; the entered handler subtracts its own cumulated
        // value the same way.
        this.startBlockedTimes[event.getThreadIndex()] =
 event.getTimeStamp() - event.getCumulatedSafepointTime();
    }

    public void handle(MonitorEnteredEvent event) {
        this.handleImpl(event);
    }

    /**
     * Handle method for all event types, which mark the enabling of a synchronization
     * 
     * @param event the event
     */
    private void handleImpl(SyncEnteredEvent event) {
        ensureStartBlockedTime();
        long start = this.startBlockedTimes[event.getThreadIndex()];

        if (start == -1) {
            // This can happen when the tracing starts for a thread
            // Since the matching event before the trace started is not traced of course the
            // event for the entered state is not a matching one
            return;
        }

        // Example: an enter at timestamp 1000 with 100 cumulated safepoint time stores 900. An
        // entered event at 1500 with 300 cumulated then gives 1500 - 300 - 900 = 300 added to the
        // blocked time, so the 200 spent in safepoints in between is excluded.
        long blockedTimeNS = event.getTimeStamp() - event.getCumulatedSafepointTime() - start;

        // The total is written back into the trace as it grows, the same way as the blocked event
        // count.
        this.blockedTime += blockedTimeNS;
        ((SynchronizationTraceImpl) this.trace).setBlockedTime(this.blockedTime);

        this.blockedTimeSinceLastSnapshotCreation += blockedTimeNS;

        // Clearing the slot closes the interval, so a second entered event for the same thread
        // without a new enter adds nothing.
        this.startBlockedTimes[event.getThreadIndex()] = -1;
    }

    public void handle(MonitorExitEvent event) {
        this.handleImpl(event);
    }

    /**
     * Handle method for all event types, which mark the leaving of a synchronization area
     * 
     * @param event the event
     */
    private void handleImpl(SyncExitEvent event) {
        ensureStartBlockedTime();

        // An exit closes any pending interval for the thread without adding blocked time, so a
        // later entered event without its own enter is skipped.
        this.startBlockedTimes[event.getThreadIndex()] = -1;
    }

    /**
     * Notify and notifyAll events leave every counter unchanged.
     */
    public void handle(MonitorNotifyEvent event) {
    }

    public void handle(MonitorNotifyAllEvent event) {
    }

    /**
     * A wait entry is counted in both the total and the since-last-snapshot figure. No duration is
     * measured, and the wait exit handler below changes nothing.
     */
    public void handle(MonitorWaitEnterEvent event) {
        this.nrOfWaitEvents++;
        this.nrOfWaitEventsSinceLastSnapshotCreation++;
    }

    public void handle(MonitorWaitExitEvent event) {
    }

    /**
     * Creates a snapshot when a configuration is held and the marker targets all traces or the
     * synchronization trace. The returned flag tells the caller whether this model consumed the
     * marker.
     */
    public boolean handle(SnapshotMarkerResponse event) {
        boolean consumed = false;
        if (this.syncTraceConfig != null) {
            ProfilingTraceType type = event.getTraceType();
            if (type == ProfilingTraceType.ALL_TRACES
                || type == ProfilingTraceType.SYNCHRONIZATION_TRACE) {
                // The marker's name, delta flag and creation timestamp are passed on, and false
                // keeps the trace running.
                createSnapshotInternal(event.getName(),
                                       event.isDelta(),
                                       event.getCreationTimeStamp(),
                                       false);
                consumed = true;

                // Reset internal counts
                resetStateAfterSnapshotCreation();
            }
        }
        return consumed;
    }

    @Override
    public SynchronizationSnapshotController
            getSnapshotController(SynchronizationSnapshot snapshot) {
        // The name is the snapshot's own name plus the controller creation element, which is the
        // shape SynchronizationSnapshotControllerResourceHandler accepts.
        ResourceName name =
                                  snapshot.asResourceName()
                                          .addElement(new Elements.CreateSynchronizationSnapshotController());
        ResourceManager manager = name.getResourceManager();
        SynchronizationSnapshotController result = null;
        ProgressReporter reporter = new ProgressReporter();
        try {
            // An IOException is only traced, and callers then get null.
            result = (SynchronizationSnapshotController) manager.get(name, reporter);
        }
        catch (IOException e) {
            Trace.error(e);
        }

        // Runs after a successful lookup as well as after a caught IOException.
        reporter.finish();

        return result;
    }

    /**
     * Creates a snapshot only while a synchronization trace is configured; stopping
     * drops the configuration.
     */
    @Override
    public synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
        // Without a configuration nothing is created and the counters stay as they are.
        if (this.syncTraceConfig == null) {
            return;
        }
        super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
        if (stop) {
            this.syncTraceConfig = null;
        }
        // Only the since-last-snapshot figures are cleared; the totals keep growing for later full
        // snapshots.
        resetStateAfterSnapshotCreation();
    }

    @Override
    protected String getDefaultSnapshotName() {
        return DEFAULT_SNAPSHOT_NAME;
    }

    @Override
    protected ProfilingTraceImpl createTrace(Response response) {
        SynchronizationTraceConfiguration config = null;
        // Only an enable response carries the configuration; any other response type trips the
        // assertion when assertions are enabled.
        if (response instanceof EnableSynchronizationTraceResponse) {
            EnableSynchronizationTraceResponse enableResponse =
                                                                (EnableSynchronizationTraceResponse) response;
            config = enableResponse.getConfiguration();
        }
        else {
            assert false;
        }

        // The specification is built from the configuration, so config has to be non-null at this
        // point.
        SynchronizationTraceSpec spec = createSpecification(config);

        return new SynchronizationTraceImpl("Synchronization Trace", //$NON-NLS-1$
                                            spec,
                                            this.controller.getProfilingSession());
    }

    /**
     * {@inheritDoc}
     * 
     * @see AbstractModelImpl#createSnapshot(int, String, com.sap.jvm.profiling.core.Bookmark, com.sap.jvm.profiling.core.Bookmark, long, long, boolean, boolean, com.sap.jvm.profiling.snapshot.Snapshot)
     * 
     * @param parentSnapshot The parent snapshot  (<tt>null</tt> if it is not a delta snapshot)
     */
    @Override
    protected Snapshot createSnapshot(int snapshotId,
                                      String name,
                                      Bookmark startBookmark,
                                      Bookmark endBookmark,
                                      long startTimestamp,
                                      long endTimestamp,
                                      boolean isVirtual,
                                      boolean isDelta,
                                      Snapshot parentSnapshot) {

        // get snapshot factory
        if (this.snapshotFactory == null) {
            // The factory is looked up once for the session and kept in the inherited field for
            // later snapshots.
            this.snapshotFactory = SnapshotFactory.get(this.controller.getProfilingSession());
        }

        // create snapshot resource name
        com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement snapshotElement =
                                                                                                      new com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement(snapshotId);

        // The snapshot's resource name is the synchronization snapshot element for this id,
        // created through the session's resource manager.
        ResourceName resourceName =
                                    this.controller.getProfilingSession()
                                                   .getResourceManager()
                                                   .createResourceName(snapshotElement);

        // A SnapshotEndTag is appended as the last element. Below, the delta flag chooses between
        // the since-last-snapshot counters and the totals for all three figures.
        resourceName = resourceName.addElement(new SnapshotEndTag());

        // create snapshot and return it
        return snapshotFactory.createSynchronizationSnapshot(snapshotId,
                                                             resourceName,
                                                             name,
                                                             startBookmark,
                                                             endBookmark,
                                                             this.startTraceBookmark,
                                                             endBookmark,
                                                             this.syncTraceConfig,
                                                             isDelta
                                                                     ? this.nrOfBlockedEventsSinceLastSnapshotCreation
                                                                     : this.nrOfBlockedEvents,
                                                             isDelta
                                                                     ? this.blockedTimeSinceLastSnapshotCreation
                                                                     : this.blockedTime,
                                                             isDelta
                                                                     ? this.nrOfWaitEventsSinceLastSnapshotCreation
                                                                     : this.nrOfWaitEvents,
                                                             startTimestamp,
                                                             endTimestamp,
                                                             isVirtual,
                                                             (SynchronizationSnapshot) parentSnapshot);
    }

    @Override
    protected void resetCollectionState() {
        // Clears all counters and timestamps for a new collection. The per-thread array is dropped
        // and reallocated on the next event, so intervals opened before the reset are forgotten.
        this.nrOfBlockedEvents = 0;
        this.blockedTime = 0;
        this.nrOfWaitEvents = 0;
        this.nrOfBlockedEventsSinceLastSnapshotCreation = 0;
        this.blockedTimeSinceLastSnapshotCreation = 0;
        this.nrOfWaitEventsSinceLastSnapshotCreation = 0;
        this.startTimeStamp = 0;
        this.lastSnapshotEndTimeStamp = -1;
        this.startBlockedTimes = null;

        // With the configuration gone, markers and snapshot requests are ignored until another
        // enable response succeeds.
        this.syncTraceConfig = null;
    }

    /**
     * Reset some internal state after a snapshot was created 
     */
    private void resetStateAfterSnapshotCreation() {
        // Called after every created snapshot, from both the marker path and
        // createSnapshotInternal.
        this.nrOfBlockedEventsSinceLastSnapshotCreation = 0;
        this.blockedTimeSinceLastSnapshotCreation = 0;
        this.nrOfWaitEventsSinceLastSnapshotCreation = 0;
    }

    /**
     * Create the actual synchronization trace specification
     *  
     * @param config The synchronization configuration
     * @return The synchronization trace specification
     */
    private SynchronizationTraceSpec
            createSpecification(SynchronizationTraceConfiguration config) {
        SynchronizationTraceSpec spec = new SynchronizationTraceSpec();

        // Only the thread filter is carried over from the configuration into the specification.
        spec.setThreadFilter(config.getThreadFilter());

        return spec;
    }

    /**
     * Object identification events change no synchronization figure.
     */
    public void handle(ObjectIdentificationEvent event) {
    }

    /**
     * Reentrant lock events go through the same enter, entered and exit logic as monitor events,
     * so their blocked time and counts merge with the monitor figures.
     */
    public void handle(ReentrantLockEnterEvent event) {
        this.handleImpl(event);
    }

    public void handle(ReentrantLockEnteredEvent event) {
        this.handleImpl(event);
    }

    public void handle(ReentrantLockExitEvent event) {
        this.handleImpl(event);
    }

    /******************************************************************/

    /**
     * {@inheritDoc}
     * 
     * @see com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl#createSnapshotElement(int)
     */
    @Override
    protected GenericSnapshotElement
            createSnapshotElement(int id) {
        // Builds the same element type that createSnapshot uses for a snapshot's resource name,
        // keyed by the snapshot id.
        return new com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement(id);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl#createSnapshot(com.sap.jvm.profiling.snapshot.SnapshotFactory, int, com.sap.jvm.profiling.resource.ResourceName, java.lang.String, com.sap.jvm.profiling.snapshot.Snapshot, boolean, com.sap.jvm.profiling.resource.ProgressReporter)
     */
    @Override
    protected Snapshot createSnapshot(SnapshotFactory factory,
                                      int id,
                                      ResourceName resourceName,
                                      String name,
                                      Snapshot parent,
                                      boolean isVirtual,
                                      ProgressReporter reporter) throws IOException {
        // Builds a synchronization snapshot through the given factory with progress reporting. The
        // parent is cast, so it must be null or a synchronization snapshot.
        return factory.createSynchronizationSnapshot(id,
                                                     resourceName,
                                                     name,
                                                     (SynchronizationSnapshot) parent,
                                                     isVirtual,
                                                     reporter);
    }
}
