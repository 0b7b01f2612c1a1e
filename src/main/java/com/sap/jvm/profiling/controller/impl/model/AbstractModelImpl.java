/*
 * Keeps the bookkeeping for one trace type and turns positions of the controller's reader into
 * snapshots. An enable response records the start bookmark and timestamp and attaches a trace
 * object. After that, snapshot-marker responses, explicit requests and the disable response each
 * cut a snapshot. A snapshot runs from the trace start, or for a delta from the previous
 * snapshot's end, up to the reader's current bookmark. Each snapshot is added to the snapshot
 * store, written through the session's resource manager and reported to the controller. The trace
 * field acts as the switch: while it is null, snapshot cutting returns at once, and stopping the
 * trace sets it back to null.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.ErrorHandler;
import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.RemoteControllerImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceSetImpl;
import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.controller.model.SnapshotNameProvider;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.response.SnapshotMarkerResponse;
import com.sap.jvm.profiling.method.response.EnableMethodParameterTraceResponse;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModelImpl<T extends Snapshot> implements Model<T> {

    protected ControllerImpl controller;
	protected SnapshotStoreImpl<T> snapshotStore;
	/**
	 * Holds a non-virtual snapshot only while its properties are being computed in
	 * addSnapshot(Snapshot, ProgressReporter); a finally block removes it again.
	 */
	protected ArrayList<T> tmpSnapshots;

	//general trace information
    protected Bookmark startTraceBookmark;
    /**
     * Taken from the enable response's time; it is the start time of full snapshots and of the
     * first delta snapshot.
     */
    protected long startTimeStamp;
    /**
     * Reader position where the previous snapshot ended, so delta snapshots start here; on enable
     * it is set to the trace start bookmark.
     */
    protected Bookmark lastSnapshotEndBookmark;
	/**
	 * -1 means no snapshot has been cut since enable, so getStartTimeStamp falls back to
	 * startTimeStamp.
	 */
	protected long lastSnapshotEndTimeStamp = -1;
    /**
     * Non-null only from a successful enable until the snapshot that stops the trace; every
     * createSnapshotInternal variant returns early while it is null.
     */
    protected ProfilingTraceImpl trace;
    protected ProfilingTraceType traceType;

    /**
     * Optional; when it is null, proposeSnapshotName returns the generated default name even when
     * notify is true.
     */
    private SnapshotNameProvider snpNameProvider;

    /**
     * Created lazily from the profiling session on the first call to createSnapshot(String,
     * Snapshot, ...).
     */
    protected SnapshotFactory snapshotFactory;


	protected AbstractModelImpl(ProfilingTraceType traceType, ControllerImpl controller) {
		this.traceType = traceType;
		this.controller = controller;
		assert(controller!=null);
		this.snapshotStore = new SnapshotStoreImpl<T>(controller);
		this.tmpSnapshots = new ArrayList<T>();
	}

    @Override
	public void setSnapshotNameProvider(SnapshotNameProvider snpNameProvider) {
    	this.snpNameProvider = snpNameProvider;
    }


	/**
	 * handles an enable-trace response.
	 *
	 * @param response response to handle.
	 */
	public void handleEnableResponse(Response response) {
		// Reset happens before success is checked, so a failed enable also clears whatever state
		// the subclass had collected.
		resetCollectionState();
		if (response.isSuccess()) {
			// The reader's current position becomes both the trace start and the start of the
			// first delta snapshot.
			this.startTraceBookmark = controller.getReader().createBookmark();
			this.lastSnapshotEndBookmark = startTraceBookmark;
			this.lastSnapshotEndTimeStamp = -1;
			this.startTimeStamp = response.getTime();
			// For non-GC traces on a remote controller, the trace object is taken from the
			// controller's trace set while it is moved to ENABLED. GC traces and other controllers
			// build their own trace through createTrace.
			if (this.traceType != ProfilingTraceType.GC_TRACE && controller instanceof RemoteControllerImpl) {
                ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl)controller).getTraceSet();
                this.trace = traceSet.setState(traceType, ProfilingTraceState.ENABLED);
                // If the trace set returns null, enabling stops here: no trace start data is set,
                // nothing is added to the history and the controller is not notified, although the
                // bookmark and timestamp fields above are already set.
                if (this.trace == null) return;
            } else {
				this.trace = createTrace(response);
			}

			this.trace.setStartBookmark(startTraceBookmark);
			this.trace.setStartTimeStamp(startTimeStamp);
			controller.getModelController().getTraceHistory().add(this.trace);
			controller.traceEnabled(this.trace);
		} else {
			Trace.error(() -> "The " + traceType.toString() + " cannot be enabled: [" + response.getErrorMessage() + "].");
            // On failure, a remote controller's trace set loses its entry for this trace type.
            if (controller instanceof RemoteControllerImpl) {
                ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl)controller).getTraceSet();
                traceSet.remove(traceType);
            }

			ErrorHandler errorHandler = controller.getErrorHandler();
			if (errorHandler!= null) {
				String errorMessage = null;
				// Method-parameter trace responses carry their message in an error object, so it
				// is read from there instead of from getErrorMessage.
				if (response instanceof EnableMethodParameterTraceResponse) {
				    EnableMethodParameterTraceResponse enableResponse = (EnableMethodParameterTraceResponse)response;
					errorMessage = enableResponse.getError().getMessage();
				}
				else {
					errorMessage = response.getErrorMessage();
				}
				errorHandler.handleTraceEnableError(traceType, errorMessage);
			}
		}
	}


	/**
	 * handles a disable-trace response.
	 *
	 * @param response response to handle.
	 */
	public void handleDisableResponse(Response response) {
		// A successful disable cuts a final delta snapshot that ends at the response time and
		// stops the trace. The collection state is reset afterwards whether or not disabling
		// succeeded.
		if  (response.isSuccess()) {
			createSnapshotInternal(true, response.getTime(),true);
		} else {
			Trace.error(() -> "The " + traceType.toString() +
						  " cannot be disabled: [" + response.getErrorMessage() + "].");
		}
		resetCollectionState();
	}

	/**
	 * returns the {@link SnapshotStoreImpl} currently used in the model.
	 * @return the snapshot store of the model
	 */
	@Override
	public SnapshotStoreImpl<T> getSnapshotStore() {
		return snapshotStore;
	}

    @Override
	public void createSnapshot(boolean delta) {

	    ActionFactory actionFactory = controller.getModelController().getActionFactory();
	    if (actionFactory == null) {
	        throw new IllegalStateException("We are running in a remote scenario.");
	    }

        // Asks the name provider, if there is one; a null answer means no marker is sent and no
        // snapshot is requested.
        String proposedName = proposeSnapshotName(true);
        if (proposedName == null) return; //no proposed snapshot name; nothing to do here anymore

        // Nothing is added to the store here; only a snapshot marker and then a flush are sent
        // through the remote controller.
        ActionSet actionSet = new ActionSet();
        actionSet.add(actionFactory.getSnapshotMarkerAction(traceType, proposedName, delta));
        actionSet.add(actionFactory.getFlushAction());

        RemoteControllerImpl remoteController = (RemoteControllerImpl)(controller);
        remoteController.applyActions(actionSet);
	}


	@Override
	public void createSnapshotWithParent(
			ResourceName parentResource,
			String snapshotName,
			long tsEnd,
			boolean isDelta) {
		// The caller supplies the name and end time; the parent resource is passed on to
		// controller.snapshotCreated, and the trace keeps running.
		createSnapshotInternal(snapshotName, isDelta, tsEnd, false, parentResource);
	}

	protected void handleSnapshotMarkerResponse(SnapshotMarkerResponse event) {
		// The marker response supplies the name, delta flag and creation time; the trace is not
		// stopped.
		createSnapshotInternal(event.getName(), event.isDelta(),event.getCreationTimeStamp(),false);
	}

	
	
	/**
	 * The name is generated without the provider, so this path always gets a non-null name, even
	 * during a disable.
	 */
	protected synchronized void createSnapshotInternal(boolean isDelta, long tsEnd, boolean stopTrace) {
		if (trace == null) {
			return;
		}

		// propose a name without asking the name provider
		String name = proposeSnapshotName(false);

		createSnapshotInternal(name, isDelta, tsEnd, stopTrace);
	}

	/**
	 * Example: with an enable at time 1000 and a previous snapshot ending at 5000, the next delta
	 * snapshot starts at 5000. The first delta snapshot (last end still -1) and every full
	 * snapshot start at 1000.
	 */
	private long getStartTimeStamp(boolean isDelta) {
		long startTs = startTimeStamp;

		if (isDelta && lastSnapshotEndTimeStamp != -1) {
			startTs = lastSnapshotEndTimeStamp;
		}

		return startTs;
	}

	protected synchronized Snapshot createSnapshotInternal(String name, boolean isDelta, long tsEnd, boolean stopTrace) {
		return createSnapshotInternal(
			name,
			isDelta,
			tsEnd,
			stopTrace,
			null);
	}

	protected synchronized Snapshot createSnapshotInternal(
		String name,
		boolean isDelta,
		long tsEnd,
		boolean stopTrace,
		ResourceName parentResourceName) {
		if (trace == null) {
			return null;
		}

		// the current reader position marks the end of the snapshot
		Bookmark endBookmark = controller.getReader().createBookmark();

		// create a snapshot
		Bookmark startBookmark = isDelta ? lastSnapshotEndBookmark : this.startTraceBookmark;
		//ensure a new snapshot id
		int id = getSnapshotStore().getNextFreeSnapshotId();
		// Snapshots cut from the live reader are never virtual and never have a parent snapshot.
		Snapshot snapshot = createSnapshot(
				id, name,
				startBookmark,
				endBookmark,
				getStartTimeStamp(isDelta),
				tsEnd,
				false,
				isDelta,
				null);
		// The snapshot is stored and written before the controller is notified and before the
		// trace can be stopped below.
		addSnapshot(snapshot);
		controller.snapshotCreated(snapshot, parentResourceName);

		// stop trace
		if (stopTrace) {
			trace.setEndBookmark(endBookmark);
			trace.setEndTimeStamp(tsEnd);
			trace.setTraceState(ProfilingTraceState.DISABLED);
			if (controller instanceof RemoteControllerImpl) {
                ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl)controller).getTraceSet();
                traceSet.remove(traceType);
            }
			controller.traceDisabled(trace);
			trace = null;
		}

		// update infos for last snapshot
		this.lastSnapshotEndBookmark = endBookmark;
		this.lastSnapshotEndTimeStamp = tsEnd;

		return snapshot;
	}


	/**
	 * Virtual snapshots skip property computation. For any other snapshot, if computeProperties
	 * throws, the snapshot is removed from tmpSnapshots, the IOException propagates and the
	 * snapshot is never stored.
	 */
	public void addSnapshot(Snapshot snapshot, ProgressReporter reporter) throws IOException {
		// compute the properties
		if (!snapshot.isVirtual()) {
			tmpSnapshots.add((T)snapshot);
			try {
				snapshot.computeProperties(reporter);
			} finally {
				tmpSnapshots.remove(snapshot);
			}
		}

		addSnapshot(snapshot);
	}

	/**
	 * An unnamed snapshot gets a proposed name, asking the provider, or an empty string when the
	 * provider returns null. The snapshot is then added to the store and written through a packet
	 * writer obtained for its resource name.
	 */
	public void addSnapshot(Snapshot snapshot) {

		if (snapshot.getName() == null) {
			String name = proposeSnapshotName(true);
			snapshot.setName((name != null) ? name : "");
		}

		((SnapshotStoreImpl) getSnapshotStore()).add(snapshot);

        //write the snapshot to the resource
        try {
            ProfilingSession session = controller.getProfilingSession();
            ResourceManager resourceManager = session.getResourceManager();
            ResourceName resolvedName = snapshot.asResourceName();
            PacketResourceWriter writer = resourceManager.getWriter(resolvedName);
            snapshot.write(writer);
            // The writer's file name is registered as the reference for the resource name before
            // the writer is closed. An IOException is only logged, so the snapshot stays in the
            // store even when writing fails.
            String reference = writer.getFilename();
            resourceManager.store(resolvedName, reference);
            writer.close();
        } catch (IOException ex) {
            Trace.error(ex, () -> "Could not write snapshot " + snapshot.getName());
        }
	}
	
	
	// create snapshots
	@Override
	public synchronized void createSnapshots(long startHeartBeatIndex, long stopHeartBeatIndex, ProgressReporter reporter)
			throws IOException {
		// Rebuilds snapshots for this model's trace type between the two heartbeat indexes; if the
		// reporter reports cancellation afterwards, nothing is added.
		SnapshotCreator creator = new SnapshotCreator(
				controller,
				new ProfilingTraceType[]{this.traceType},
				startHeartBeatIndex,
				stopHeartBeatIndex);
		creator.create(reporter);

		if (reporter != null && reporter.isCancelled()) {
			return;
		}

		// add this model's snapshots to the model
		Snapshot[] snapshots = creator.getSnapshots(this.traceType);
		// Each snapshot goes through the property-computing addSnapshot and is then reported to
		// the controller with no parent resource.
		for (int i = 0; i < snapshots.length; i++) {
			addSnapshot(snapshots[i], reporter);
			controller.snapshotCreated(snapshots[i], null);
		}
	}

	/**
	 * createTrace is reached only for GC traces or non-remote controllers; the default snapshot
	 * name is the prefix for generated names.
	 */
	protected abstract ProfilingTraceImpl createTrace(Response response);
	protected abstract String getDefaultSnapshotName();


	/**
	 * Generates the first free name of the form default name, a space and a counter starting at 1;
	 * for example, with X 1 and X 2 already stored the loop yields X 3. Without notify, or without
	 * a provider, that name is returned as is.
	 */
	private String proposeSnapshotName(boolean notify) {
		String name = null;

		for (int j = 0; name == null; j++) {
			name = getDefaultSnapshotName() + " " + (j + 1);

			for (int i = 0; i < snapshotStore.size(); i++) {
				if (snapshotStore.get(i).getName().equals(name)) {
					name = null;
					break;
				}
			}
		}

		if (!notify) {
			return name;
		}

		// do we even have a provider?
		if (this.snpNameProvider == null) {
			return name;
		}

		// propose to provider
		String userName = this.snpNameProvider.provideName(traceType, name);
		// A null from provideName is passed on, so createSnapshot sends no marker and addSnapshot
		// falls back to an empty name.
		if (userName == null) {
			// the provider doesn't want a name anymore
			return null;
		}

		// check again
		name = userName;
		String newProposal = null;
		// While the candidate clashes with a stored name, updateProposal is asked for another one,
		// always given the provider's first answer. A null from updateProposal ends the loop, and
		// the last name checked is returned.
		while (name != null) {
			newProposal = name;
			name = null;

			for (int j = 0; j < snapshotStore.size(); j++) {
				if (snapshotStore.get(j).getName().equals(newProposal)) {
					name = this.snpNameProvider.updateProposal(userName, newProposal);
					break;
				}
			}
		}

		return newProposal;
	}


    /**
     * Subclass hook that runs at the start of every enable response and at the end of every
     * disable response.
     */
    protected abstract void resetCollectionState();


    /**
     * Hook for live snapshots; within this class it is called only with isVirtual false and a null
     * parent.
     */
    protected abstract Snapshot createSnapshot(
        int id,
        String name,
        Bookmark startPosition,
        Bookmark stopPosition,
        long tsStart,
        long tsStop,
        boolean isVirtual,
        boolean isDelta,
        Snapshot parent);

	/**
	 * Derives a snapshot from an existing one and returns null unless that snapshot's type has an
	 * explicit start and stop. The new resource name consists of a fresh snapshot element, then
	 * the sub-snapshot identifier elements in order, then an end tag. The result is stored through
	 * the property-computing addSnapshot.
	 */
	public synchronized Snapshot createSnapshot(
		String name,
		Snapshot snapshot,
		List<ResourceNameElement> subSnapshotIdentifier,
		boolean asVirtual,
		ProgressReporter reporter) throws IOException {
		// only snapshot types with explicit start and stop are supported
		if (!snapshot.getType().hasExplicitStartAndStop()) {
			return null;
		}

		// we create a snapshot
		if (snapshotFactory == null) {
			ProfilingSession session = controller.getProfilingSession();
			snapshotFactory = SnapshotFactory.get(session);
		}
		int id = getSnapshotStore().getNextFreeSnapshotId();

		// virtual snapshots reuse the id of their parent snapshot element
		int piParent = id;
        // A virtual snapshot's element takes the id of the source snapshot's first resource-name
        // element, which is cast to GenericSnapshotElement; the new snapshot still gets its own id
        // from the store.
        if (asVirtual) {
            // the element has a parent snapshot
            ResourceNameElement[] metaDataAndSnapshotIds = snapshot.asResourceName().getElements();
            int parentId = ((GenericSnapshotElement) metaDataAndSnapshotIds[0]).getId();

            piParent = parentId;
        }

        // create the element for the new snapshot
        GenericSnapshotElement snapshotElement = createSnapshotElement(piParent);

        ResourceManager resMan = controller.getProfilingSession().getResourceManager();
        ResourceName snapshotResource = resMan.createResourceName(snapshotElement);
        for (ResourceNameElement elem : subSnapshotIdentifier) {
        	snapshotResource = snapshotResource.addElement(elem);
        }
        snapshotResource = snapshotResource.addElement(new SnapshotEndTag());

		Snapshot result = createSnapshot(
			snapshotFactory,
			id,
			snapshotResource,
			name,
			snapshot,
			asVirtual,
			reporter);
		addSnapshot(result, reporter);
        return result;
	}

	/**
	 * Builds the snapshot element that heads the new resource name, using either the new id or the
	 * parent id.
	 */
	protected abstract GenericSnapshotElement createSnapshotElement(int snapshotId);
	protected abstract Snapshot createSnapshot(
		SnapshotFactory factory,
		int id,
		ResourceName resUriBuilder,
		String name,
		Snapshot histo,
		boolean virtual,
		ProgressReporter reporter) throws IOException;
	
}
