/*
 * Collects file I/O statistics from trace events and turns them into I/O snapshots for one
 * profiling controller. Read and write events add bytes and durations to two sets of counters:
 * totals kept until resetCollectionState, and deltas that are zeroed after each snapshot. The byte
 * totals are also pushed to the trace object. A successful enable response stores the trace
 * configuration; while it is set, snapshot markers and createSnapshotInternal produce snapshots,
 * and createSnapshot chooses the delta or the total counters. Stopping or resetting clears the
 * configuration again.
 */
package com.sap.jvm.profiling.controller.impl.model.io;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.IOTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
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
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public final class IOModelImpl extends AbstractModelImpl<IOSnapshot> implements IOEventHandler, IOModel, SnapshotMarkerHandler {
	
    public static final String DEFAULT_SNAPSHOT_NAME = I18n._s("File I/O Snapshot");

    /**
     * Running totals since the last resetCollectionState. Only updateStatistics adds to them, and
     * snapshot creation leaves them untouched.
     */
    private long nrOfReadBytes;
    private long nrOfWrittenBytes;
    private long readDuration;
    private long writeDuration;

    /**
     * Counters for the span since the last snapshot, zeroed by resetStateAfterSnapshotCreation.
     * Example: read 100 bytes, take a snapshot, then read 50 more; nrOfReadBytes is 150 while
     * nrOfReadBytesSinceLastSnapshotCreation is 50.
     */
    private long nrOfReadBytesSinceLastSnapshotCreation;
    private long nrOfWrittenBytesSinceLastSnapshotCreation;
    private long readDurationSinceLastSnapshotCreation;
    private long writeDurationSinceLastSnapshotCreation;

    /**
     * Set only by a successful enable response and cleared on stop or by resetCollectionState.
     * While it is null, marker handling and createSnapshotInternal skip snapshot creation. The
     * value is handed to each snapshot that createSnapshot builds.
     */
    private IOTraceConfiguration ioTraceConfig;

	/**
	 * Creates a new Model for file I/O statistics
	 * 
	 * @param controller the owning controller
	 */
	public IOModelImpl(final ControllerImpl controller) {
		super(ProfilingTraceType.IO_TRACE, controller);
	}

    /**
     * Handles a response for enabling file I/O monitoring.
     * 
     * @param response the response
     */
    public void handle(final EnableIOTraceResponse response) {
        // The base class handles the response first. The configuration is stored only on success,
        // so a failed enable leaves ioTraceConfig as it was.
        handleEnableResponse(response);
        if (response.isSuccess()) {
        	ioTraceConfig = response.getConfiguration();
	    }
    }

    /**
     * Handles an response for disabling file I/O monitoring.
     * 
     * @param response the response, must not be <code>null</code>
     */
	public void handle(final DisableIOTraceResponse response) {
       // ioTraceConfig is not touched here; within this class it is cleared only by
       // createSnapshotInternal with stop set or by resetCollectionState.
       handleDisableResponse(response);
    }

    /**
     * Returns true only when the marker became an I/O snapshot, which requires a held trace
     * configuration and a marker that targets all traces or the I/O trace.
     */
    public boolean handle(final SnapshotMarkerResponse event) {
    	boolean consumed = false;

    	// only consider snapshot markers if an I/O trace is active
    	if ( ioTraceConfig != null ) {
    		final ProfilingTraceType type = event.getTraceType();

            // only consider bookmarks as start/end bookmarks if they refer to this type of event
            if ( (type == ProfilingTraceType.ALL_TRACES) || (type == ProfilingTraceType.IO_TRACE) ) {
            	// Passes stop as false, so ioTraceConfig stays set and later markers still produce
            	// snapshots. The marker's own name, delta flag and timestamp are used.
            	createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
                consumed = true;

	            // reset the collected stats for the next snapshot
	            resetStateAfterSnapshotCreation();
            }
        }
    	
        return consumed;
    }
	
    public void handle(final FileOpenEvent event) {
		// open/close events are ignored currently
	}

    public void handle(final FileNotFoundEvent event) {
		// fnf events are ignored currently
	}

    public void handle(final FileReadEvent event) {
		updateStatistics(event.getNrOfReadBytes(), 0, event.getDuration(), 0);
	}

    public void handle(final FileWriteEvent event) {
		updateStatistics(0, event.getNrOfWrittenBytes(), 0, event.getDuration());
	}

    public void handle(final FileCloseEvent event) {
		// open/close events are ignored currently
	}
			
	/**
	 * Appends a CreateIOSnapshotController element to the snapshot's resource name, which is the
	 * element type IOSnapshotControllerResourceHandler.canHandle accepts. It then resolves that
	 * name through its resource manager.
	 */
	@Override
    public IOSnapshotController getSnapshotController(final IOSnapshot snapshot) {

        // ResourceName for the IOSnapshotController
        ResourceName name = snapshot.asResourceName();
        name = name.addElement(new Elements.CreateIOSnapshotController());

        // now get the model root controller
        final ResourceManager manager = name.getResourceManager();
        final ProgressReporter reporter = new ProgressReporter();
        IOSnapshotController result = null;
        try {
            result = (IOSnapshotController)manager.get(name, reporter);
        } catch (IOException e) {
            // A failed lookup is only traced, so the method returns null in that case and callers
            // must allow for it.
            Trace.error(e);
        }
        reporter.finish();

        return result;
    }

    
    /**
     * Synchronized, and a no-op while no trace configuration is held. With stop set, the
     * configuration is cleared only after the base call, so it stays set throughout that call. In
     * every case that gets past the guard, the delta counters are zeroed last.
     */
    @Override
    synchronized public void createSnapshotInternal(final boolean delta, final long endCollectionTimeStamp, final boolean stop) {
        if ( ioTraceConfig == null ) {
            return;
        }

        super.createSnapshotInternal(delta, endCollectionTimeStamp, stop);

        if ( stop ) {
            ioTraceConfig = null;
        }

        resetStateAfterSnapshotCreation();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl#getDefaultSnapshotName()
     */
    @Override
    protected String getDefaultSnapshotName() {
        return DEFAULT_SNAPSHOT_NAME;
    }

    @Override
    protected ProfilingTraceImpl createTrace(final Response response) {

        IOTraceConfiguration config = null;

        // Only an EnableIOTraceResponse supplies a configuration. For any other response config
        // stays null: the assertion fires when assertions are enabled, and otherwise
        // createSpecification dereferences the null config.
        if ( response instanceof EnableIOTraceResponse ) {
            config = ((EnableIOTraceResponse)response).getConfiguration();
        } else {
            assert(false);
        }

        final IOTraceSpec spec = createSpecification(config);

        return new IOTraceImpl("File I/O Trace", spec, controller.getProfilingSession());
    }


    @Override
    protected Snapshot createSnapshot(final int snapshotId, final String name, final Bookmark startBookmark, final Bookmark endBookmark, final long startTimestamp, final long endTimestamp, final boolean isVirtual, final boolean isDelta, final Snapshot parentSnapshot) {

        // The factory is looked up lazily on first use and then reused for every later snapshot of
        // this model.
        if ( snapshotFactory == null ) {
            snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
        }

        //Create an element belonging to this model
        final IOSnapshotElement snapshotElement = new IOSnapshotElement(snapshotId);


        //Create the resource name for this element
        ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);

        //Mark the resource name as an completely stored resource and not only a resource head
        resourceName =  resourceName.addElement(new SnapshotEndTag());

        // isDelta selects which counter set goes into the snapshot. After reading 100 bytes,
        // taking a snapshot and reading 50 more, a delta snapshot records 50 read bytes and a full
        // one records 150. The current ioTraceConfig is passed along as well.
        return snapshotFactory.createIOSnapshot(snapshotId,
                resourceName,
                name,
                startBookmark,
                endBookmark,
                ioTraceConfig,
                (isDelta ? nrOfReadBytesSinceLastSnapshotCreation : nrOfReadBytes),
                (isDelta ? nrOfWrittenBytesSinceLastSnapshotCreation : nrOfWrittenBytes),
                (isDelta ? readDurationSinceLastSnapshotCreation : readDuration),
                (isDelta ? writeDurationSinceLastSnapshotCreation : writeDuration),
                startTimestamp,
                endTimestamp,
                isVirtual,
                (IOSnapshot)parentSnapshot
                );
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl#resetCollectionState()
     */
    @Override
    protected void resetCollectionState() {
        // Clears both counter sets, the inherited start and last-end timestamps, and the
        // configuration. Collection therefore restarts from zero, and the guarded snapshot paths
        // do nothing until a new enable succeeds.
        nrOfReadBytes = 0;
        nrOfReadBytesSinceLastSnapshotCreation = 0;
        
        nrOfWrittenBytes  = 0;
        nrOfWrittenBytesSinceLastSnapshotCreation = 0;
        
        readDuration = 0;
        readDurationSinceLastSnapshotCreation = 0;
        
        writeDuration = 0;
        writeDurationSinceLastSnapshotCreation = 0;

        startTimeStamp = 0;
        lastSnapshotEndTimeStamp = -1;

        ioTraceConfig = null;
    }

    /**
     * Resets the statistics collected since the last snapshot creation.
     */
    private void resetStateAfterSnapshotCreation() {
        // Only the since-snapshot counters are cleared; the totals keep growing for non-delta
        // snapshots.
        nrOfReadBytesSinceLastSnapshotCreation = 0;
        nrOfWrittenBytesSinceLastSnapshotCreation = 0;
        readDurationSinceLastSnapshotCreation = 0;
        writeDurationSinceLastSnapshotCreation = 0;
    }

    /**
	 * Creates I/O trace specification with data required for snapshot creation
	 * from <code>ioTraceConfig</code> configuration object.
	 * 
	 * @param config the trace configuration
	 * 
	 * @return the created specification
	 */
	private IOTraceSpec createSpecification(final IOTraceConfiguration config) {
		final IOTraceSpec spec = new IOTraceSpec();
        spec.setThreadFilter(config.getThreadFilter());

        return spec;
	}

    /**
     * Byte totals are written to the trace, which must be the IOTraceImpl that createTrace builds;
     * durations are kept only in this model. The overall totals are updated before the
     * since-snapshot counters, and both sets receive the same increments.
     */
    private void updateStatistics(final int readBytesToAdd, final long writtenBytesToAdd, final long readDurationToAdd, final long writeDurationToAdd) {
    	
    	// update the overall statistics
        nrOfReadBytes += readBytesToAdd;
        nrOfWrittenBytes += writtenBytesToAdd;
        readDuration += readDurationToAdd;
        writeDuration += writeDurationToAdd;

        // write the overall statistics to the trace
        ((IOTraceImpl)trace).setNrOfReadBytes(nrOfReadBytes);
        ((IOTraceImpl)trace).setNrOfWrittenBytes(nrOfWrittenBytes);
		
        // update the statistics since the last snapshot creation
        nrOfReadBytesSinceLastSnapshotCreation += readBytesToAdd;
        nrOfWrittenBytesSinceLastSnapshotCreation += writtenBytesToAdd;
        readDurationSinceLastSnapshotCreation += readDurationToAdd;
        writeDurationSinceLastSnapshotCreation += writeDurationToAdd;
    }

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl#createSnapshotElement(int)
	 */
	@Override
	protected GenericSnapshotElement createSnapshotElement(final int id) {
		// Builds the same element type that createSnapshot uses for its resource name, keyed by
		// the given id.
		return new IOSnapshotElement(id);
	}

	@Override
	protected Snapshot createSnapshot(SnapshotFactory factory, int snapshotId, ResourceName resourceName, String name, Snapshot parentSnapshot, boolean isVirtual, ProgressReporter reporter) throws IOException {
		// Unlike the other overload, this one gives the factory no counters, timestamps or
		// configuration. It passes only the id, resource name, name, parent, virtual flag and
		// reporter.
		return factory.createIOSnapshot(snapshotId, resourceName, name, (IOSnapshot)parentSnapshot, isVirtual, reporter);
	}
}
