/*
 * Keeps running network I/O totals for the network trace and turns them into network snapshots.
 * Each read or write event adds bytes and duration to two counter sets, one since collection start
 * and one since the last snapshot; the trace object then receives the start totals. A delta
 * snapshot records the since-last counters and a full one the start totals, and the since-last set
 * is zeroed after each snapshot. The configuration stored from a successful enable response gates
 * snapshot creation and is cleared by a stopping snapshot or a collection reset.
 */
package com.sap.jvm.profiling.controller.impl.model.net;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.trace.NetworkTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.model.net.NetworkModel;
import com.sap.jvm.profiling.controller.model.net.NetworkSnapshotController;
import com.sap.jvm.profiling.controller.trace.NetworkTraceSpec;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.event.SnapshotMarkerHandler;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.net.command.NetworkTraceConfiguration;
import com.sap.jvm.profiling.net.event.DirectedSocketReadEvent;
import com.sap.jvm.profiling.net.event.DirectedSocketWriteEvent;
import com.sap.jvm.profiling.net.event.NetworkEventHandler;
import com.sap.jvm.profiling.net.event.SocketAcceptEvent;
import com.sap.jvm.profiling.net.event.SocketBindEvent;
import com.sap.jvm.profiling.net.event.SocketCloseEvent;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.net.event.SocketConnectFailureEvent;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.net.event.SocketReadEvent;
import com.sap.jvm.profiling.net.event.SocketWriteEvent;
import com.sap.jvm.profiling.net.response.DisableNetworkTraceResponse;
import com.sap.jvm.profiling.net.response.EnableNetworkTraceResponse;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * The NetworkModelImpl class is the implementation of the {@link NetworkModel} interface.
 * It uses a NetworkTrace object to create NetworkSnapshots.
 */
public final class NetworkModelImpl extends AbstractModelImpl<NetworkSnapshot>
	implements NetworkEventHandler, NetworkModel, SnapshotMarkerHandler {

	/** The default name of a snapshot */
	public static final String DEFAULT_SNAPSHOT_NAME = I18n.___2("Network I/O Snapshot");

	// total nr of read and written bytes since start
	private long nrOfReadBytes;
	private long nrOfWrittenBytes;
	// total read and write time since start
	private long readDuration;
	private long writeDuration;
	// total nr of read and written bytes since  last snapshot creation
	private long nrOfReadBytesSinceLastSnapshotCreation;
	private long nrOfWrittenBytesSinceLastSnapshotCreation;
	// total read and write time since last snapshot creation
	private long readDurationSinceLastSnapshotCreation;
	private long writeDurationSinceLastSnapshotCreation; 
	
	/**
	 * Null means no active trace; both snapshot paths then do nothing.
	 */
	private NetworkTraceConfiguration netTraceConfig;

	/**
	 * Constructs an instance of NetworkModelImpl.
	 * @param controller the controller.
	 */
	public NetworkModelImpl(ControllerImpl controller) {
		super(ProfilingTraceType.NETWORK_TRACE, controller);
	}

	/**
	 * {@inheritDoc}
	 */
	public void handle(EnableNetworkTraceResponse response) {
		// Base handling runs before the success check, so it sees failed enable responses too.
		handleEnableResponse(response);
		if(response.isSuccess()) {
			// Kept for later snapshots, each of which is created with this configuration.
			netTraceConfig = response.getConfiguration();
		}
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public void handle(DisableNetworkTraceResponse response) {
		// Leaves netTraceConfig as it is; only a stopping snapshot or resetCollectionState clears
		// it.
		handleDisableResponse(response);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean handle(SnapshotMarkerResponse event) {
		boolean result=false;
		if(netTraceConfig!= null) {
			ProfilingTraceType type = event.getTraceType();
			// Markers for any other trace type are ignored and the method returns false.
			if(type == ProfilingTraceType.ALL_TRACES || type == ProfilingTraceType.NETWORK_TRACE)	{
				// Stop is false, so the configuration survives and later markers still produce
				// snapshots.
				createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
				result = true;
				// Zeroing must follow creation because createSnapshot reads the since-last
				// counters; zeroing first would give an empty delta.
				resetStateAfterSnapshotCreation();
			}	
		}			
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public void handle(SocketOpenEvent event) {
		// Nothing to do.
	}

	/**
	 * {@inheritDoc}
	 */	
	public void handle(SocketBindEvent event) {
		// Nothing to do.
	}

	/**
	 * {@inheritDoc}
	 */	
	public void handle(SocketConnectEvent event) {
		// Nothing to do.
	}

	/**
	 * {@inheritDoc}
	 */		
	public void handle(SocketConnectFailureEvent event) {
		// Nothing to do.
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public void handle(SocketAcceptEvent event) {
		// Nothing to do.
	}	

	/**
	 * {@inheritDoc}
	 */	
	public void handle(SocketReadEvent event) {
		// E.g. a 512-byte read of duration 3 adds 512 to both read-byte counters and 3 to both
		// read-duration counters, leaving the write side unchanged.
		updateStatistics(event.getNrOfReadBytes(), 0, event.getDuration(), 0);
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public void handle(DirectedSocketReadEvent event) {
		// Directed reads are counted exactly like plain reads.
		updateStatistics(event.getNrOfReadBytes(), 0, event.getDuration(), 0);
	}		
	
	/**
	 * {@inheritDoc}
	 */	
	public void handle(SocketWriteEvent event) {
		// Writes touch only the write-side counters.
		updateStatistics(0, event.getNrOfWrittenBytes(), 0, event.getDuration());
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public void handle(DirectedSocketWriteEvent event) {
		updateStatistics(0, event.getNrOfWrittenBytes(), 0, event.getDuration());
	}		

	/**
	 * {@inheritDoc}
	 */	
	public void handle(SocketCloseEvent event) {
		// Nothing to do.
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected String getDefaultSnapshotName() {
		return DEFAULT_SNAPSHOT_NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	protected ProfilingTraceImpl createTrace(Response response) {
		NetworkTraceConfiguration config = null;
		// Only an enable response carries the configuration the trace specification is built from.
		if(response instanceof EnableNetworkTraceResponse) {
			config = ((EnableNetworkTraceResponse)response).getConfiguration();
		} else {
			assert false;
		}
		NetworkTraceSpec spec = createSpecification(config);
		return new NetworkTraceImpl("Network I/O Trace", spec, controller.getProfilingSession());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Snapshot createSnapshot(int id, String name, Bookmark startBookmark,
		Bookmark endBookmark, long startTimestamp, long endTimestamp, 
		boolean isVirtual, boolean isDelta, Snapshot parentSnapshot) {
		// The factory is fetched on first use and reused afterwards.
		if(snapshotFactory == null) {
			this.snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		}
		NetworkSnapshotElement element = new NetworkSnapshotElement(id);
		ResourceName rn = controller.getProfilingSession().getResourceManager().createResourceName(element);
		// The resulting name is the name of the snapshot element followed by the end tag.
		rn = rn.addElement(new SnapshotEndTag());
		// E.g. with 1000 read bytes since start and 200 since the last snapshot, a delta snapshot
		// records 200 and a full one 1000; the same choice applies to each of the four counters.
		return
			snapshotFactory.createNetworkSnapshot(id, rn, name, startBookmark, endBookmark, netTraceConfig,
				isDelta ? nrOfReadBytesSinceLastSnapshotCreation : nrOfReadBytes,
				isDelta ? nrOfWrittenBytesSinceLastSnapshotCreation : nrOfWrittenBytes,
				isDelta ? readDurationSinceLastSnapshotCreation : readDuration,
				isDelta ? writeDurationSinceLastSnapshotCreation : writeDuration, startTimestamp, 
				endTimestamp, isVirtual, (NetworkSnapshot)parentSnapshot);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public NetworkSnapshotController getSnapshotController(NetworkSnapshot snapshot) {
		// Appending this element makes the name end in the type that
		// NetSnapshotControllerResourceHandler.canHandle accepts, so the manager routes the lookup
		// there.
		ResourceName rn = snapshot.asResourceName().addElement(new Elements.CreateNetworkSnapshotController());
		ResourceManager rm = rn.getResourceManager();
		NetworkSnapshotController retvalue = null;
		ProgressReporter pr = new ProgressReporter();
		try {
			// On IOException the error is logged and null is returned; null also results when no
			// stored snapshot matches.
			retvalue = (NetworkSnapshotController)rm.get(rn, pr);
		} catch(IOException e) {
			Trace.error("Unexpected exception", e);
		}
		// The reporter is finished whether or not the lookup succeeded.
		pr.finish();
		return retvalue;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public synchronized void createSnapshotInternal(boolean isDelta, long endTimeStamp, boolean stop) {
		// Without a configuration the call does nothing and the counters are kept.
		if (netTraceConfig != null) {
			super.createSnapshotInternal(isDelta, endTimeStamp, stop);
			if (stop) {
				// Cleared only after the base call, so this last snapshot still receives the
				// configuration.
				netTraceConfig = null;
			}
			resetStateAfterSnapshotCreation();
		}		
	}
	
	
	/**
	 * {@inheritDoc}
	 */	
	protected void resetCollectionState() {
		// Clears both counter sets and the start timestamp; -1 marks that no snapshot has ended
		// yet.
		nrOfReadBytes = 0;
		nrOfReadBytesSinceLastSnapshotCreation = 0;
		nrOfWrittenBytes = 0;
		nrOfWrittenBytesSinceLastSnapshotCreation = 0;
		readDuration = 0;
		readDurationSinceLastSnapshotCreation = 0;
		writeDuration = 0;
		writeDurationSinceLastSnapshotCreation = 0;
		this.startTimeStamp = 0;
		lastSnapshotEndTimeStamp = -1;
		netTraceConfig = null;
	}

	/**
	 * Resets the counters collected since the last snapshot creation.
	 */
	private void resetStateAfterSnapshotCreation() {
		nrOfReadBytesSinceLastSnapshotCreation = 0;
		nrOfWrittenBytesSinceLastSnapshotCreation = 0;
		readDurationSinceLastSnapshotCreation = 0;
		writeDurationSinceLastSnapshotCreation = 0;
	}
	
	/**
	 * Creates the network trace specification.
	 * 
	 * @param config The network trace configuration
	 * @return The network trace specification
	 */
	private NetworkTraceSpec createSpecification(NetworkTraceConfiguration config) {
		NetworkTraceSpec spec = new NetworkTraceSpec();
		spec.setThreadFilter(config.getThreadFilter());
		spec.setResolveAllHosts(config.isResolveAllHosts());
		return spec;
	}
	
	/**
	 * Updates the network statistics
	 * @param nrOfReadBytesToAdd The nr of bytes to to added to the total number of read bytes
	 * @param nrOfWrittenBytesToAdd  The nr of bytes to to added to the total number of written bytes
	 * @param readDurationToAdd Read duration to add
	 * @param writeDurationToAdd Write duration to add
	 */
	private void updateStatistics( int nrOfReadBytesToAdd, long nrOfWrittenBytesToAdd, 
		long readDurationToAdd, long writeDurationToAdd) {
		// Read bytes arrive as int but are summed into long fields.
		nrOfReadBytes += nrOfReadBytesToAdd;
		nrOfWrittenBytes += nrOfWrittenBytesToAdd;
		readDuration += readDurationToAdd;
		writeDuration += writeDurationToAdd;
		
		((NetworkTraceImpl)trace).setNrOfReadBytes(nrOfReadBytes);
		((NetworkTraceImpl)trace).setNrOfWrittenBytes(nrOfWrittenBytes);
		// These grow in step with the totals and go back to zero only in
		// resetStateAfterSnapshotCreation.
		nrOfReadBytesSinceLastSnapshotCreation += nrOfReadBytesToAdd;
		nrOfWrittenBytesSinceLastSnapshotCreation += nrOfWrittenBytesToAdd;
		readDurationSinceLastSnapshotCreation += readDurationToAdd;
		writeDurationSinceLastSnapshotCreation += writeDurationToAdd;		
	}

	@Override
	protected GenericSnapshotElement createSnapshotElement(int id) {
		return new NetworkSnapshotElement(id);
	}

	@Override
	protected Snapshot createSnapshot(SnapshotFactory snapshotFactory,
			int id, ResourceName resourceName, String name,
			Snapshot parent, boolean isVirtual,
			ProgressReporter progressReporter) throws IOException {
		// This overload takes no counters or configuration; the snapshot comes from the factory
		// using the given resource name.
		return snapshotFactory.createNetworkSnapshot(
				id, resourceName, name, (NetworkSnapshot)parent, isVirtual, progressReporter);
	}
}
