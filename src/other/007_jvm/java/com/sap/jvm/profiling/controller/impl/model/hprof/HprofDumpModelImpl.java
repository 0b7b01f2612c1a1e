/*
 * Follows a heap dump trace through its profiling events and turns each finished dump into a
 * snapshot. An HprofDumpResponse enables the trace and sets its properties, and HprofDumpStart is
 * remembered. Write and addon-write events update the trace's byte and object counts and share a
 * three-second throttle on change notifications. HprofDumpEnd combines the remembered start with
 * the end to build final properties and create the snapshot. createSnapshot obtains the session's
 * SnapshotFactory lazily and names each snapshot by its id plus an end tag. Snapshot markers and
 * seek events have no effect.
 */
package com.sap.jvm.profiling.controller.impl.model.hprof;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.HprofDumpTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.ChangeEvent;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpModel;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpSnapshotController;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.HprofDumpEnd;
import com.sap.jvm.profiling.memory.event.HprofDumpEventHandler;
import com.sap.jvm.profiling.memory.event.HprofDumpSeek;
import com.sap.jvm.profiling.memory.event.HprofDumpStart;
import com.sap.jvm.profiling.memory.event.HprofDumpWrite;
import com.sap.jvm.profiling.memory.event.HprofDumpWriteAddon;
import com.sap.jvm.profiling.memory.response.HprofDumpResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpProperties;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * A HPROF dump model.
 */
public final class HprofDumpModelImpl extends
        AbstractModelImpl<HprofDumpSnapshot> implements HprofDumpEventHandler,
        HprofDumpModel, SnapshotMarkerHandler {

    /**
     * Localized label that getDefaultSnapshotName returns.
     */
    public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Heap Dump");

    /**
     * Null until the first createSnapshot call, then reused for every later snapshot.
     */
    private SnapshotFactory snapshotFactory;

    /**
     * Most recent properties, set by the response handler or the end handler; createSnapshot
     * passes whatever is stored here to the factory.
     */
    private HprofDumpProperties properties;

    /**
     * Start event of the dump in progress; the end handler reads its name and its data, so a start
     * must be handled before the matching end.
     */
    private HprofDumpStart lastStart;

    /**
     * Creates an empty <code>HprofDumpModel</code>.
     * 
     * @param controller
     *            the controller
     */
    public HprofDumpModelImpl(ControllerImpl controller) {
        super(ProfilingTraceType.HPROF_DUMP, controller);
    }

    /**
     * Get the snapshot controller for the given snapshot.
     *
     * @param snapshot the snapshot
     * @return the controller
     */
    @Override
	public HprofDumpSnapshotController getSnapshotController(HprofDumpSnapshot snapshot) {
		// The snapshot controller is requested as a resource: the snapshot's name plus the
		// creation element.
		ResourceName name = snapshot.asResourceName().addElement(new Elements.CreateHprofDumpSnapshotController());
		ResourceManager manager = name.getResourceManager();
		HprofDumpSnapshotController result = null;
		ProgressReporter reporter = new ProgressReporter();
		try {
			result = (HprofDumpSnapshotController) manager.get(name, reporter);
		} catch (IOException e) {
			// On IOException the error is only traced, and null is returned to the caller.
			Trace.error("Unexpected exception", e);
		}
		// The reporter is finished after the lookup whether it succeeded or raised IOException.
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

    /**
     * {@inheritDoc}
     */
    @Override
    protected ProfilingTraceImpl createTrace(Response response) {
        // A fresh properties object is built from the response here; the properties field is not
        // touched and stays as the handlers last set it.
        HprofDumpProperties properties = new HprofDumpProperties((HprofDumpResponse) response);
        return new HprofDumpTraceImpl("Heap Dump", properties, // NON-NLS-1$
                controller.getProfilingSession());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Snapshot createSnapshot(int snapshotId, String snapshotName, 
            Bookmark startBookmark, Bookmark endBookmark, 
            long snapshotStartTime, long endStopTime, boolean inRun, boolean diff, Snapshot parent) {
        // Lazy lookup, so the factory is fetched from the profiling session only when a first
        // snapshot is made.
        if (snapshotFactory == null) {
            snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
        }
        com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement snapshotElement =
                new com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement(snapshotId);
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(
                snapshotElement);
        // The name is the snapshot element carrying the id, followed by SnapshotEndTag.
        resourceName=resourceName.addElement(new SnapshotEndTag());
        // The current properties field is passed, so the snapshot gets whatever the last response
        // or end event stored.
        return snapshotFactory.createHprofDumpSnapshot(snapshotId, resourceName, 
                snapshotName, startBookmark, endBookmark, properties, snapshotStartTime, endStopTime, inRun);
    }

    /**
     * {@inheritDoc}
     */
    public boolean handle(SnapshotMarkerResponse response) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public void handle(HprofDumpResponse evt) {

        handleEnableResponse(evt);

        // Controller has been initialized?
        if (trace != null) {
            // The properties are replaced as a whole, not merged, each time a response arrives
            // after the trace exists.
            properties = new HprofDumpProperties(evt);
            ((HprofDumpTraceImpl) trace).setProperties(properties);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handle(HprofDumpStart evt) {
        // Only the latest start is kept; a second start arriving before an end overwrites the
        // first.
        lastStart = evt;
    }

    /**
     * {@inheritDoc}
     */
    public void handle(HprofDumpEnd evt) {
        // Final properties are built from both the start and the end event and replace the trace's
        // properties before the snapshot is created from them.
        properties = new HprofDumpProperties(lastStart, evt);
        ((HprofDumpTraceImpl) trace).setProperties(properties);
        // The snapshot takes its name from the start event and its end time from the end event.
        createSnapshotInternal(lastStart.getName(), false, evt.getEndTime(), true);
    }

    /**
     * {@inheritDoc}
     */
    public void handle(HprofDumpWrite evt) {
        // The setters overwrite rather than add, so the trace shows the byte and object counts
        // carried by the latest write event.
        long     size      = evt.getWrittenBytes();
        long     nrOf      = evt.getDumpedObjects();
        ((HprofDumpTraceImpl) trace).getProperties().setSize(size);
        ((HprofDumpTraceImpl) trace).getProperties().setNrOfObjects(nrOf);
        long currentTimeStamp = System.currentTimeMillis();
        // The timestamp is shared with the addon handler, so both are throttled together. For
        // example, with the last notice at 10000 ms, a write at 12000 ms stays silent, while one
        // at 13001 ms notifies and resets the mark.
        if (currentTimeStamp-timeStampSinceLastNotification>3000) {
            notifyChangeListener(new ChangeEvent("BasicStatisticsUpdated"));
            timeStampSinceLastNotification = currentTimeStamp;
        }
    }

    public void handle(HprofDumpWriteAddon evt) {
        // The addon size is overwritten with each event's value and throttled on the same shared
        // timestamp as main writes.
        long addonSize = evt.getWrittenBytes();
        ((HprofDumpTraceImpl) trace).getProperties().setAddonSize(addonSize);
        long currentTimeStamp = System.currentTimeMillis();
        if (currentTimeStamp-timeStampSinceLastNotification>3000) {
            notifyChangeListener(new ChangeEvent("BasicStatisticsUpdated"));
            timeStampSinceLastNotification = currentTimeStamp;
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handle(HprofDumpSeek evt) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void resetCollectionState() {
        // NOP
    }
}
