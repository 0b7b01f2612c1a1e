/*
 * Gathers thread dumps sent by the profiled VM and cuts them into thread dump snapshots. A
 * successful enable response stores the configuration and the start time. Each ThreadDumpsEvent
 * appends a dump and pushes the count, quality and duration to the trace, if there is one.
 * Snapshot marker responses and the final ThreadDumpsLastEvent turn the collected dumps into a
 * snapshot and empty the list. While no configuration is stored, snapshot requests are ignored.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ThreadDumpTraceImpl;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpModel;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpSnapshotController;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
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
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.event.ThreadDumpsEvent;
import com.sap.jvm.profiling.thread.event.ThreadDumpsLastEvent;
import com.sap.jvm.profiling.thread.response.EnableThreadDumpsResponse;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link ThreadDumpModel} for controllers.
 */
public final class ThreadDumpModelImpl extends AbstractModelImpl<ThreadDumpSnapshot>
    implements ThreadDumpEventHandler, ThreadDumpModel, SnapshotMarkerHandler {

    public static final String DEFAULT_SNAPSHOT_NAME = I18n._s("Thread Dumps Snapshot");

    /**
     * Non-null only from a successful enable response until a snapshot created with stop set;
     * createSnapshotInternal and the marker handler do nothing while it is null.
     */
    ThreadDumpConfiguration threadDumpConfig;

    /**
     * Holds the dumps received since the last snapshot; createSnapshot copies them into an array,
     * and the list is cleared after each snapshot.
     */
    List<ThreadDump> dumps = new ArrayList<>();
    /**
     * The count is reset only by resetCollectionState, not by intermediate snapshots, so quality
     * reflects the whole collection.
     */
    int number;
    /**
     * Milliseconds from startTime to the latest event's time; estimateQuality relies on this unit.
     */
    long duration;
    long startTime;
    /**
     * Not cleared by resetCollectionState; the next successful enable response sets it again.
     */
    long lastTimestamp;

    /**
     * Constructs an instance of this class.
     * 
     * @param controller
     *            the controller to handle events related to this model
     */
    public ThreadDumpModelImpl(ControllerImpl controller) {
        super(ProfilingTraceType.THREAD_DUMP_TRACE, controller);
        resetCollectionState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ThreadDumpSnapshotController getSnapshotController(ThreadDumpSnapshot snapshot) {
        ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateThreadDumpSnapshotController());
        ResourceManager manager = name.getResourceManager();
        ThreadDumpSnapshotController result = null;
        ProgressReporter reporter = new ProgressReporter();
        try {
            // The manager either returns an existing controller for this name or creates one.
            result = (ThreadDumpSnapshotController) manager.get(name, reporter);
        } catch (IOException e) {
            // On failure the error is logged and null is returned, so callers must handle a null
            // controller.
            Trace.error(e);
        }
        // The reporter is finished on both the success and the failure path.
        reporter.finish();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDefaultSnapshotName() {
        return DEFAULT_SNAPSHOT_NAME;
    }

    @Override
    protected ProfilingTraceImpl createTrace(Response response) {

        ThreadDumpConfiguration config = null;
        if (response instanceof EnableThreadDumpsResponse) {
            config = ((EnableThreadDumpsResponse) response).getConfiguration();
        } else {
            assert false;
        }

        ThreadDumpTraceSpec spec = new ThreadDumpTraceSpec(config);
        return new ThreadDumpTraceImpl("Thread Dump Trace", spec, controller.getProfilingSession());
    }

    @Override
    protected Snapshot createSnapshot(
        int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark, long startTimestamp,
        long endTimestamp, boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {

        // The factory is fetched once and cached for later snapshots.
        if (snapshotFactory == null) {
            snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
        }

        com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement snapshotElement = new com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement(
            snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(
            snapshotElement);
        resourceName = resourceName.addElement(new SnapshotEndTag());

        // The array is a copy taken now, so clearing the list afterwards does not change the
        // snapshot.
        return snapshotFactory.createThreadDumpSnapshot(
            snapshotId, resourceName, name, startBookmark, endBookmark, startTimestamp, endTimestamp,
            dumps.toArray(new ThreadDump[0]), isVirtual);
    }

    @Override
    public synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {

        // Ignore this event if EnableThreadDumpsResponse was not (yet) sent.
        if (threadDumpConfig == null) {
            return;
        }

        // With stop set, the configuration is dropped, so later requests are ignored until the
        // next enable. Clearing the list means the next snapshot holds only newer dumps.
        super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);
        if (stop) {
            this.threadDumpConfig = null;
        }
        this.dumps.clear();
    }

    public void handle(EnableThreadDumpsResponse response) {
        handleEnableResponse(response);
        // A failed enable leaves the configuration null, so no snapshots are taken.
        if (response.isSuccess()) {
            this.threadDumpConfig = response.getConfiguration();
            this.startTime = response.getTime();
            // Starts at startTime so that a last event with no dumps still yields a sensible end
            // timestamp.
            this.lastTimestamp = this.startTime;
        }
    }

    public void handle(ThreadDumpsEvent threadDumpsEvent) {
        ThreadDump curDump = threadDumpsEvent.getThreadDump();
        this.dumps.add(curDump);

        ++number;
        lastTimestamp = curDump.getTimeStamp();
        // Duration uses the event's time, not the dump's timestamp.
        this.duration = threadDumpsEvent.getTime() - this.startTime;

        if (trace != null) {
            int quality = estimateQuality();
            ThreadDumpTraceImpl traceImpl = (ThreadDumpTraceImpl) trace;
            traceImpl.setNumberThreadDumps(number);
            traceImpl.setQuality(quality);
            traceImpl.setDuration(duration);
        }
    }

    /**
     * Estimations when to say that we have a good set of dumps:
     * <ul>
     * <li>Minimum is 3 dumps and a duration of at least 1 ms
     * <li>The quality grows with the duration (relative to 3 minutes) and the number of dumps (relative to 10).
     * </ul>
     * Furthermore quality is 100% if 90% are reached.
     * 
     * @return The quality of the {@link ThreadDumpSnapshot} between 0 and 100.
     */
    private int estimateQuality() {
        // Fewer than 3 dumps or zero duration gives 0. For example, 10 dumps over 180000 ms gives
        // factor 1, p = 1 - e^-1.6 ≈ 0.798, and a quality of 80.
        if (number < 3 || duration < 1) {
            return 0;
        }

        // 3 * 60 * 1000 = 180000 ms; double arithmetic avoids integer truncation.
        double factor = (duration / (3d * 60 * 1000)) * number / 10;

        double p = 1 - Math.exp(-1.6 * factor);

        double pResult = 100d * p;

        assert (0 <= pResult && pResult <= 100);

        // For example, 20 dumps over 180000 ms gives factor 2 and p ≈ 95.9, which snaps to 100.
        if (pResult >= 90) {
            pResult = 100d;
        }

        return (int) Math.round(pResult);
    }

    public void handle(ThreadDumpsLastEvent event) {
        // The max keeps the end timestamp from falling before the start, for example when no dump
        // arrived after enabling.
        long timestamp = Math.max(lastTimestamp, startTime);
        createSnapshotInternal(true, timestamp, true);
        resetCollectionState();
    }

    public boolean handle(SnapshotMarkerResponse event) {
        boolean consumed = false;
        if (threadDumpConfig != null) {
            ProfilingTraceType type = event.getTraceType();
            // Markers for other trace types are left unconsumed (false) for other handlers.
            if (type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.THREAD_DUMP_TRACE) {
                createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
                consumed = true;
                // Empties the list here as well, since this path goes through the named overload
                // rather than the one that clears.
                dumps.clear();
            }
        }

        return consumed;
    }
    
    @Override
    protected void resetCollectionState() {
        dumps.clear();
        number = 0;
        startTime = 0L;
        duration = 0L;
    }

    @Override
    protected GenericSnapshotElement createSnapshotElement(int id) {
        return new com.sap.jvm.profiling.snapshot.thread.Elements.ThreadDumpSnapshotElement(id);
    }

    @Override
    protected Snapshot createSnapshot(
            SnapshotFactory factory,
            int id,
            ResourceName resourceName,
            String name,
            Snapshot parent,
            boolean isVirtual,
            ProgressReporter reporter) throws IOException
    {
        // Callers of this overload get UnsupportedOperationException; thread dump snapshots come
        // from the other createSnapshot, which uses the collected dumps.
        throw new UnsupportedOperationException();
    }

}
