/*
 * Collects file I/O statistics for a profiling session and turns them into I/O snapshots. Read and
 * write events add bytes and durations to three sets of counters: running totals, amounts since
 * the last snapshot, and amounts since the last change notification. Full snapshots report the
 * running totals, delta snapshots the since-snapshot amounts, and the since-notification amounts
 * throttle listener updates. A successful enable response stores the trace configuration, and
 * snapshot requests are ignored while it is null. A stopping snapshot or a reset clears it again,
 * while the public createSnapshot builds filtered snapshots named through resource names.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.IOTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.ChangeEvent;
import com.sap.jvm.profiling.controller.model.io.IOModel;
import com.sap.jvm.profiling.controller.model.io.IOSnapshotController;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.io.event.FileCloseEvent;
import com.sap.jvm.profiling.io.event.FileNotFoundEvent;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.io.event.FileReadEvent;
import com.sap.jvm.profiling.io.event.FileWriteEvent;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.response.DisableIOTraceResponse;
import com.sap.jvm.profiling.io.response.EnableIOTraceResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public final class IOModelImpl extends AbstractModelImpl<IOSnapshot> implements IOEventHandler, IOModel, SnapshotMarkerHandler {
    
    // ***** FIELDS ********************************************************
    
    private static final long  NR_OF_TRANSFERRED_BYTES_NOTIFICATION_BARRIER = 8192L;
    /**
     * Threshold for read or write duration since the last notification, in the units the events
     * report; 100 * 1000 * 1000 = 100,000,000.
     */
    private static final long  IO_DURATION_NOTIFICATION_BARRIER = 100L * 1000L * 1000L;
    public static final String DEFAULT_SNAPSHOT_NAME                        = I18n.___2("File I/O Statistic");
    
    /**
     * Running totals since the last collection reset; they feed full snapshots and the trace's
     * byte counters.
     */
    private long               nrOfReadBytes;
    private long               nrOfWrittenBytes;
    private long               readDuration;
    private long               writeDuration;
    /**
     * Amounts since the last listener notification; they are cleared only when a notification is
     * actually sent.
     */
    private long               nrOfReadBytesSinceLastNotification;
    /**
     * Amounts since the last snapshot; they feed delta snapshots and are cleared after each
     * snapshot.
     */
    private long               nrOfReadBytesSinceLastSnapshotCreation;
    private long               nrOfWrittenBytesSinceLastNotification;
    private long               nrOfWrittenBytesSinceLastSnapshotCreation;
    private long               readDurationSinceLastSnapshotCreation;
    private long               readDurationSinceLastNotification;
    private long               writeDurationSinceLastSnapshotCreation;
    private long               writeDurationSinceLastNotification;
    
    /**
     * Fetched lazily from the profiling session by either createSnapshot method on first use.
     */
    private SnapshotFactory    snapshotFactory;
    
    /**
     * Non-null means tracing is enabled and snapshots may be taken. It is set on a successful
     * enable and cleared by a stopping snapshot or a collection reset.
     */
    private IOTraceConfiguration  ioTraceConfig;
    
    // ***** C'TOR *********************************************************
    
    public IOModelImpl(ControllerImpl controller) {
        super(ProfilingTraceType.IO_TRACE, controller);
    }
    
    // ***** IMPLEMENTATION ************************************************
    
    @Override
    public void handle(EnableIOTraceResponse response) {
        // The base class handles the response first; the configuration is kept only on success, so
        // after a failed enable snapshot requests stay ignored.
        handleEnableResponse(response);
        
        if (response.isSuccess()) {
            ioTraceConfig = response.getConfiguration();
        }
    }

    @Override
    public void handle(DisableIOTraceResponse response) {
        handleDisableResponse(response);
    }
    
    /**
     * Returns true only when tracing is enabled and the marker targets all traces or the I/O
     * trace; in every other case nothing is created and false is returned.
     */
    public boolean handle(SnapshotMarkerResponse event) {
        boolean consumed = false;
        if (ioTraceConfig != null) {
            ProfilingTraceType type = event.getTraceType();
            if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.IO_TRACE) {
                // Passes stop as false, so the configuration is kept and tracing continues after
                // the marker's snapshot.
                createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
                // Clears the delta counters so the next delta snapshot covers only events after
                // this marker.
                resetStateAfterSnapshotCreation();
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * Open, not-found and close events carry no statistics that this model tracks.
     */
    @Override
    public void handle(FileOpenEvent event) {
    }

    @Override
    public void handle(FileNotFoundEvent event) {
    }

    @Override
    public void handle(FileReadEvent event) {
        // Only the read side is updated; the byte count is passed to an int parameter of
        // updateStatistics.
        updateStatistics(event.getNrOfReadBytes(), 0L, event.getDuration(), 0L);
    }

    @Override
    public void handle(FileWriteEvent event) {
        updateStatistics(0, event.getNrOfWrittenBytes(), 0L, event.getDuration());
    }

    @Override
    public void handle(FileCloseEvent event) {
    }

    @Override
    public IOSnapshotController getSnapshotController(IOSnapshot snapshot) {
        
        // The snapshot's resource name with a controller-creation element appended is resolved by
        // its resource manager into the controller.
        ResourceName resourceName = snapshot.asResourceName().addElement(new Elements.CreateIOSnapshotController());
        ResourceManager resourceManager = resourceName.getResourceManager();
        IOSnapshotController snapshotController = null;
        
        ProgressReporter progressReporter = new ProgressReporter();
        
        // On IOException the error is traced and null is returned; the progress reporter is
        // finished in both cases.
        try {
            snapshotController = (IOSnapshotController) resourceManager.get(resourceName, progressReporter);
        } catch (IOException e) {
            Trace.error("Unexpected exception", e);
        }
        progressReporter.finish();
        
        return snapshotController;
    }
    
    @Override
    public synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {

        // Without an enable configuration no snapshot is taken and no counters are reset.
        if (ioTraceConfig == null) {
            return;
        }

        super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
        // A stopping snapshot clears the configuration, so later requests return early until a new
        // successful enable.
        if (stop) {
            ioTraceConfig = null;
        }

        // The delta counters are cleared even when stopping; totals stay until
        // resetCollectionState.
        resetStateAfterSnapshotCreation();
    }
    
    /**
     * Each snapshot takes the store's next free id. A filtered snapshot names its data through the
     * root snapshot's selector plus the filter elements, and the result is added to the store
     * before it is returned.
     */
    public synchronized IOSnapshot createSnapshot(String snapshotName, 
                                                  IOSnapshot parentSnapshot, 
                                                  List<ResourceNameElement> filterResourceNameElements,
                                                  boolean hasFilter,
                                                  ProgressReporter progressReporter) throws IOException {
        if (snapshotFactory == null) {
            snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
        }
        int snapshotId = getSnapshotStore().getNextFreeSnapshotId();
        
        // For a filtered snapshot the selector uses the id in the first element of the parent's
        // resource name, so the parent must be non-null and rooted in an IOSnapshotElement.
        // Example: parent rooted at id 3 and next free id 7 gives selector 3, while the snapshot
        // itself keeps id 7.
        int selectorId = snapshotId;
        // In case of virtual snapshots we use the id of the root snapshot
        if (hasFilter) {
            ResourceNameElement[] profilingResourceTypeElements = parentSnapshot.asResourceName().getElements();
            IOSnapshotElement rootSnapshotElement = (IOSnapshotElement)profilingResourceTypeElements[0];
            selectorId = rootSnapshotElement.getId();
        }
        ResourceNameElement selectorElement = new IOSnapshotElement(selectorId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(selectorElement);
        // Filter elements are appended in list order after the selector, and the end tag always
        // comes last.
        for (Iterator<ResourceNameElement> iterResourceNameElement = filterResourceNameElements.iterator(); iterResourceNameElement.hasNext();) {
            ResourceNameElement resourceNameElement = iterResourceNameElement.next();
            resourceName = resourceName.addElement(resourceNameElement);
        }
        resourceName = resourceName.addElement(new SnapshotEndTag());
        IOSnapshot snapshot = snapshotFactory.createIOSnapshot(
                    snapshotId, 
                    resourceName, 
                    snapshotName, 
                    parentSnapshot, 
                    hasFilter, 
                    progressReporter
        );
        addSnapshot(snapshot, progressReporter);
        
        return snapshot;
    }
    
    @Override
    protected String getDefaultSnapshotName() {
        return DEFAULT_SNAPSHOT_NAME;
    }
    
    @Override
    protected ProfilingTraceImpl createTrace(Response response) {
        
        IOTraceConfiguration ioTraceConfig = null;
        // Only an enable response supplies a configuration; the trace spec built from it copies
        // just the thread filter.
        if (response instanceof EnableIOTraceResponse) {
            ioTraceConfig = ((EnableIOTraceResponse)response).getConfiguration();
        } else {
            assert(false); //we should not get here
        }
        IOTraceSpec spec = createSpecification(ioTraceConfig);
        return new IOTraceImpl("File I/O Trace", spec, controller.getProfilingSession());
    }
    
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

        // An unfiltered snapshot's resource name is just its own id as selector followed by the
        // end tag.
        ResourceNameElement selectorElement = new IOSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(selectorElement);
        resourceName = resourceName.addElement(new SnapshotEndTag());
        
        // isDelta picks the since-snapshot amounts instead of running totals. Example: 1000 bytes
        // read, a snapshot taken, then 500 more read: a delta snapshot reports 500 read bytes, a
        // full one 1500.
        IOSnapshot snapshot = snapshotFactory.createIOSnapshot(
                    snapshotId, 
                    resourceName,
                    name, 
                    startBookmark, 
                    endBookmark, 
                    ioTraceConfig, 
                    isDelta ? nrOfReadBytesSinceLastSnapshotCreation : nrOfReadBytes,
                    isDelta ? nrOfWrittenBytesSinceLastSnapshotCreation : nrOfWrittenBytes,
                    isDelta ? readDurationSinceLastSnapshotCreation : readDuration,
                    isDelta ? writeDurationSinceLastSnapshotCreation : writeDuration,
                    startTimestamp, 
                    endTimestamp, 
                    isVirtual, 
                    (IOSnapshot) parentSnapshot 
        );
        
        return snapshot;
    }
    
    @Override
    protected void resetCollectionState() {
        // Clears all three counter sets and the configuration, so snapshots are ignored until the
        // next successful enable.
        nrOfReadBytes = 0L;
        nrOfReadBytesSinceLastNotification = 0L;
        nrOfReadBytesSinceLastSnapshotCreation = 0L;
        nrOfWrittenBytes = 0L;
        nrOfWrittenBytesSinceLastNotification = 0L;
        nrOfWrittenBytesSinceLastSnapshotCreation = 0L;
        readDuration = 0L;
        readDurationSinceLastSnapshotCreation = 0L;
        readDurationSinceLastNotification = 0L;
        writeDuration = 0L;
        writeDurationSinceLastSnapshotCreation = 0L;
        writeDurationSinceLastNotification = 0L;
        
        // Restarts the notification clock, so the first update after a reset needs more than 3000
        // ms to pass.
        timeStampSinceLastNotification = System.currentTimeMillis();
        startTimeStamp = 0;
        lastSnapshotEndTimeStamp = -1;
        ioTraceConfig = null;
    }

    
    // ***** PRIVATE METHODS ***********************************************
    
    private void resetStateAfterSnapshotCreation() {
        // Only the since-snapshot amounts are cleared; running totals and notification amounts
        // keep accumulating.
        nrOfReadBytesSinceLastSnapshotCreation = 0L;
        nrOfWrittenBytesSinceLastSnapshotCreation = 0L;
        readDurationSinceLastSnapshotCreation = 0L;
        writeDurationSinceLastSnapshotCreation = 0L;
    }
    
    private IOTraceSpec createSpecification(IOTraceConfiguration config) {
        IOTraceSpec spec = new IOTraceSpec();
        spec.setThreadFilter(config.getThreadFilter());
        return spec;
    }

    /**
     * Each event is added to all three counter sets; the trace is given the new running byte
     * totals on every call.
     */
    private void updateStatistics(int readBytesToAdd, long writtenBytesToAdd, long readDurationToAdd, long writeDurationToAdd) {
        nrOfReadBytes += readBytesToAdd;
        nrOfWrittenBytes += writtenBytesToAdd;
        readDuration += readDurationToAdd;
        writeDuration += writeDurationToAdd;
        
        ((IOTraceImpl)trace).setNrOfReadBytes(nrOfReadBytes);
        ((IOTraceImpl)trace).setNrOfWrittenBytes(nrOfWrittenBytes);
      
        nrOfReadBytesSinceLastSnapshotCreation += readBytesToAdd;
        nrOfWrittenBytesSinceLastSnapshotCreation += writtenBytesToAdd;
        readDurationSinceLastSnapshotCreation += readDurationToAdd;
        writeDurationSinceLastSnapshotCreation += writeDurationToAdd;
        
        nrOfReadBytesSinceLastNotification += readBytesToAdd;
        nrOfWrittenBytesSinceLastNotification += writtenBytesToAdd;
        readDurationSinceLastNotification += readDurationToAdd;
        writeDurationSinceLastNotification += writeDurationToAdd;
        // A notification is due when combined bytes exceed 8192 or either duration exceeds its
        // threshold. Example: 5000 read plus 4000 written gives 9000, which exceeds 8192.
        if (nrOfReadBytesSinceLastNotification
                + nrOfWrittenBytesSinceLastNotification > NR_OF_TRANSFERRED_BYTES_NOTIFICATION_BARRIER
                || readDurationSinceLastNotification > IO_DURATION_NOTIFICATION_BARRIER
                || writeDurationSinceLastNotification > IO_DURATION_NOTIFICATION_BARRIER) {

            // Even when a threshold is crossed, listeners are notified only if more than 3000 ms
            // have passed since the last notification; otherwise the amounts keep growing and the
            // next event checks again.
            long currentTimeStamp = System.currentTimeMillis();
            // notify listeners at most every 3 seconds
            if (currentTimeStamp - timeStampSinceLastNotification > 3000L) {
                notifyChangeListener(new ChangeEvent("BasicStatisticsUpdated"));
                timeStampSinceLastNotification = currentTimeStamp;

                // Cleared only after a notification is sent, so amounts held back by the time
                // limit count toward the next check.
                nrOfReadBytesSinceLastNotification = 0L;
                nrOfWrittenBytesSinceLastNotification = 0L;
                readDurationSinceLastNotification = 0L;
                writeDurationSinceLastNotification = 0L;
            }
        }
    }

}
