package com.sap.jvm.profiling.controller.impl.model;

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
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Abstract base class for all models.
 * 
 */
public abstract class AbstractModelImpl<T extends Snapshot> implements Model<T> {

	protected ControllerImpl controller;
	protected SnapshotStoreImpl<T> snapshotStore;
	/**
	 * Holds a non-virtual snapshot only while addSnapshot(Snapshot, ProgressReporter) computes its
	 * properties.
	 */
	protected ArrayList<T> tmpSnapshots;
	protected Bookmark startTraceBookmark;
	protected long startTimeStamp;
	protected Bookmark lastSnapshotEndBookmark;
	/**
	 * -1 means no snapshot has ended yet, so getStartTimeStamp falls back to the trace start time.
	 */
	protected long lastSnapshotEndTimeStamp = -1;
	protected ProfilingTraceImpl trace;
	protected ProfilingTraceType traceType;
	private SnapshotNameProvider snpNameProvider;
	
	/** Snapshot factory, obtained lazily from the profiling session */
	protected SnapshotFactory snapshotFactory;
	
	/**
	 * Creates a new <code>AbstractModelImpl</code> object.
	 * @param traceType the <code>ProfilingTraceType</code>
	 * @param controller the <code>ControllerImpl</code>
	 */
	protected AbstractModelImpl(final ProfilingTraceType traceType, 
    	                        final ControllerImpl controller) {
		this.traceType = traceType;
		this.controller = controller;
		//the controller must be set (at the creation of this object) 
		//-> use snapshot factory for virtual snapshots 
		assert controller != null;
		snapshotStore = new SnapshotStoreImpl<T>(controller);
		tmpSnapshots = new ArrayList<T>();
	}
	
	/**
	 * @see com.sap.jvm.profiling.controller.model.Model#setSnapshotNameProvider(SnapshotNameProvider)
	 */
	public void setSnapshotNameProvider(final SnapshotNameProvider provider) {
		this.snpNameProvider = provider;
	}
	
	/**
	 * Handles the final enable response. This response finally enables the trace.
	 * 
	 * @param response the <code>Response</code> for enabling the corresponding snapshot type
	 */
	public void handleEnableResponse(final Response response) {
		// Runs before the outcome is checked, so a failed enable also leaves a fresh collection
		// state.
		resetCollectionState();
		if (response.isSuccess()) {
			this.startTraceBookmark = controller.getReader().createBookmark();
			// The trace start doubles as the last snapshot end, so the first delta snapshot covers
			// everything since enabling.
			this.lastSnapshotEndBookmark = this.startTraceBookmark;
			this.lastSnapshotEndTimeStamp = -1;
			this.startTimeStamp = response.getTime();
			
			// remote controller must always notify the traceset about it.
			if (traceType != ProfilingTraceType.GC_TRACE && controller instanceof RemoteControllerImpl) {
				ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl) controller).getTraceSet();
				this.trace = traceSet.setState(traceType, ProfilingTraceState.ENABLED);
				// A refused trace is not added to the history and nobody is notified; trace stays
				// null, so snapshot creation returns early.
				if (trace == null) {
					// trace can not be enabled
					return;
				}
			} else {
				this.trace = createTrace(response);	
			}
			
			this.trace.setStartBookmark(this.startTraceBookmark);
			this.trace.setStartTimeStamp(this.startTimeStamp);
			
			controller.getModelController().getTraceHistory().add(this.trace);
			
			controller.traceEnabled(this.trace);
		} else { // response not success
			// trace start not successful
			Trace.error("The \"" + traceType.toString() + "\" cannot be enabled: [%s].", new Object[] { response.getErrorMessage() });
			if (controller instanceof RemoteControllerImpl) {
				ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl) controller).getTraceSet();
				traceSet.remove(traceType);
			}
			ErrorHandler errorHandler = controller.getErrorHandler();
			if (errorHandler != null) {
				// Method parameter trace responses carry their message in an error object instead
				// of getErrorMessage().
				String errorMessage = response instanceof EnableMethodParameterTraceResponse ? ((EnableMethodParameterTraceResponse) response).getError().getMessage() : response.getErrorMessage(); 
				errorHandler.handleTraceEnableError(traceType, errorMessage);
			}
		}
	}
	
	
	/**
	 * Handles the disable response. This response finally disables the trace. A final
	 * snapshot is created.
	 * @param response the <code>Response</code> for disabling the corresponding snapshot type
	 */
	public void handleDisableResponse(final Response response) {
		if (response.isSuccess()) {
			// add final snapshot after trace is disabled
			createSnapshotInternal(true, response.getTime(), true);
		} else { // response not success
			Trace.error("The " + traceType.toString() + " cannot be disabled: [%s].", new Object[] { response.getErrorMessage() });
		}
		// Reset happens whether or not the disable succeeded.
		resetCollectionState();
	}
	
	/**
	 * @return the <code>SnapshotStore</code> containing all <code>Snapshot</code> objects
	 *         which belong to this model
	 */
	public SnapshotStoreImpl<T> getSnapshotStore() {
		return snapshotStore;
	}
	
	/**
	 * @see Model#createSnapshot(boolean)
	 */
	public void createSnapshot(final boolean delta) {
		// without an action factory no snapshot marker can be requested
		final ActionFactory actionFactory = controller.getModelController().getActionFactory();
		if (actionFactory == null) throw new IllegalStateException("We are running in a remote scenario.");
      
        // Determine snapshot name to be used
        final String proposedName = proposeSnapshotName(true);
        
		// Null means the name provider declined, so no marker is requested.
		if (proposedName == null) {
			return;
		}
		
		// The marker is followed by a flush; the snapshot itself is built later, when the marker
		// response reaches handleSnapshotMarkerResponse.
		final ActionSet actionSet = new ActionSet();
		actionSet.add(actionFactory.getSnapshotMarkerAction(traceType, proposedName, delta));
		actionSet.add(actionFactory.getFlushAction());
		
		((RemoteControllerImpl) controller).applyActions(actionSet);
	}
	
	public void createSnapshotWithParent(final ResourceName parentName, final String name, final long endTimeStamp, final boolean delta) {
		createSnapshotInternal(name, delta, endTimeStamp, false, parentName);
	}
	
	protected void handleSnapshotMarkerResponse(final SnapshotMarkerResponse event) {
		createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
	}

	/**
	 * Names proposed here never go through the name provider.
	 */
	protected synchronized void createSnapshotInternal(final boolean delta, final long endCollectionTimeStamp, final boolean stop) {
		
		if (trace == null) {
			// no trace given
			return;
		}

		// create the snapshot with an automatically proposed name
		createSnapshotInternal(proposeSnapshotName(false), delta, endCollectionTimeStamp, stop);
	}
	
	/**
	 * A delta snapshot starts where the previous one ended; a full snapshot starts at the trace
	 * start. Example: trace started at 1000, last snapshot ended at 5000: delta gives 5000, full
	 * gives 1000.
	 */
	private long getStartTimeStamp(final boolean delta) {
		return delta && lastSnapshotEndTimeStamp != -1 ? lastSnapshotEndTimeStamp : this.startTimeStamp;
	}
	
	protected synchronized Snapshot createSnapshotInternal(final String name, final boolean delta, 
												final long endCollectionTimeStamp, final boolean stop) {
		return createSnapshotInternal(name, delta, endCollectionTimeStamp, stop, null);
	}
	
	protected synchronized Snapshot createSnapshotInternal(final String name, final boolean delta, 
												final long endCollectionTimeStamp, 
												final boolean stop, final ResourceName parentName) {
		if (trace == null) {
			// no trace given
			return null;
		}
		
		Snapshot snapshotNew;
		// The end bookmark is the reader's current position; a delta snapshot starts at the
		// previous snapshot's end bookmark.
		final Bookmark snapshotEndBookmark = controller.getReader().createBookmark();
		final Bookmark snapshotStartBookmark = delta ? lastSnapshotEndBookmark : this.startTraceBookmark;
		final int snapshotId = getSnapshotStore().getNextFreeSnapshotId();
		snapshotNew = createSnapshot(snapshotId, name,
                  					 snapshotStartBookmark, snapshotEndBookmark,
                  					 getStartTimeStamp(delta), endCollectionTimeStamp,
                  					 false, delta, null);

		addSnapshot(snapshotNew);
		controller.snapshotCreated(snapshotNew, parentName);
		
		// Stopping removes the trace from the remote trace set and clears it, so later calls
		// return null until the trace is enabled again.
		if (stop) {
			this.trace.setEndBookmark(snapshotEndBookmark);
			this.trace.setEndTimeStamp(endCollectionTimeStamp);
			this.trace.setTraceState(ProfilingTraceState.DISABLED);
			if (controller instanceof RemoteControllerImpl) {
				ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl) controller).getTraceSet();
				traceSet.remove(traceType);
			}
			controller.traceDisabled(this.trace);
			this.trace = null;
		}
		// Updated even after a stop, so the next delta after re-enabling would still refer to this
		// end.
		this.lastSnapshotEndBookmark = snapshotEndBookmark;
		this.lastSnapshotEndTimeStamp = endCollectionTimeStamp;	
		
		return snapshotNew;
	}
	
	/**
	 * The finally block removes the snapshot from tmpSnapshots even if computeProperties throws;
	 * in that case it is never stored.
	 */
	public void addSnapshot(final Snapshot snapshot, final ProgressReporter reporter) throws IOException {
		if (!snapshot.isVirtual()) {
			tmpSnapshots.add((T) snapshot);
			try {
				snapshot.computeProperties(reporter);
			} finally {
				tmpSnapshots.remove(snapshot);
			}
		}
		addSnapshot(snapshot);
	}
	
	public void addSnapshot(final Snapshot snapshot) {
        //Ensure snapshot has a name.
        if (snapshot.getName() == null) {
            //Try to automatically create a name based on existing ones 
            String newName = proposeSnapshotName(true);
            //This can happen if the snapshot name provider returns null
            if(newName == null) {
                // The name provider declined; an empty name is used so the snapshot still gets
                // stored.
                newName = "";
            }
            snapshot.setName(newName);
        }
        ((SnapshotStoreImpl) getSnapshotStore()).add(snapshot);
        
		//store the snapshot in the session immediately
		try {
            // Write failures are only logged; the snapshot stays in the store even when it could
            // not be persisted.
            ResourceManager resourceManager = this.controller.getProfilingSession().getResourceManager();
            ResourceName resourceName = snapshot.asResourceName();
            PacketResourceWriter resourceWriter = resourceManager.getWriter(resourceName);
            snapshot.write(resourceWriter);
            resourceManager.store(resourceName, resourceWriter.getFilename());
            resourceWriter.close();
        } catch (IOException e) {
            Trace.error("Could not write snapshot %s", e, new Object[] { snapshot.getName() });
        }		
	}
	
	public synchronized void createSnapshots(final long startHeartBeatPacketIndex,
						    	   			 final long endHeartBeatPacketIndex,
							   				 final ProgressReporter reporter) throws IOException {
	
		final SnapshotCreator snapshotCreator = new SnapshotCreator(controller, 
			    new ProfilingTraceType[] { traceType },
	            startHeartBeatPacketIndex, 
			    endHeartBeatPacketIndex);
		snapshotCreator.create(reporter);
		
		// A cancelled update adds no snapshots at all.
		if (reporter != null && reporter.isCancelled()) {
			// The model update was cancelled - return.
			return;
		}
		
		final Snapshot[] snapshots = snapshotCreator.getSnapshots(traceType);
		for (int i = 0; i < snapshots.length; ++i) {
			addSnapshot(snapshots[i], reporter);
			controller.snapshotCreated(snapshots[i], null);
		}
	}
	
	/**
	 * Creates a new trace object.
	 * @param response an enable response
	 * @return the <code>ProfilingTraceImpl</code> object
	 */
	protected abstract ProfilingTraceImpl createTrace(Response response);
	
	/**
	 * Returns the default snapshot name pattern. A counter is appended to
	 * the returned name to make proposed snapshot names unique.
	 * @return the default snapshot name pattern 
	 */
	protected abstract String getDefaultSnapshotName();
	
	/**
	 * Returns a valid name for a new snapshot.
	 * @return a valid name for a new snapshot
	 */
	private String proposeSnapshotName(final boolean notifyNameProvider) {
		// Determine snapshot name to be used
		String proposedName = null;
		// Tries "<default> 1", "<default> 2", ... until no stored snapshot has that name. Example:
		// with "X 1" and "X 2" taken, the result is "X 3".
		int nameSuffixCnt = 0;
		boolean unique = false;
		
		// Determine snapshot name to be used
		while (!unique) {
			++nameSuffixCnt;
			
			proposedName = getDefaultSnapshotName() + " " + nameSuffixCnt;
			
			unique = true;
			for (int i = 0; i < snapshotStore.size(); ++i) {
				if (snapshotStore.get(i).getName().equals(proposedName)) {
					unique = false;
					break;
				}
			}
		}
		// Automatic proposals skip the provider and are always unique in the store.
		if (!notifyNameProvider) return proposedName;
		if (snpNameProvider == null) return proposedName;
		
		final String userName;
		// A null from the provider makes the caller abort snapshot creation.
		if ((userName = snpNameProvider.provideName(traceType, proposedName)) == null) return null;
		String fixedUserName = null;
		proposedName = userName;
		
		// ask the name provider for a new proposal as long as the name is taken
		while (proposedName != null) {
			fixedUserName = proposedName;
			proposedName = null;

			for (int i = 0; i < snapshotStore.size(); ++i) {
				if (snapshotStore.get(i).getName().equals(fixedUserName)) {
					proposedName = snpNameProvider.updateProposal(userName, fixedUserName);
					break;
				}
			}
		}
		return fixedUserName;
	}
	
	/**
	 * Resets the collection state.
	 */
	protected abstract void resetCollectionState();
	
	/**
	 * Creates a <code>Snapshot</code> for the given snapshot type
	 * @param snapshotId the snapshot ID
	 * @param name the name of the snapshot
	 * @param startBookmark the start bookmark
	 * @param endBookmark the end bookmark
	 * @param startTimeStamp the start timestamp
	 * @param endTimeStamp the end timestamp
     * @param saved snapshot created in new session (not from recording)
     * @param delta the delta flag
	 * @param parent the parent snapshot
	 */
	protected abstract Snapshot createSnapshot(final int snapshotId, final String name,
			                                   final Bookmark startBookmark,
			                                   final Bookmark endBookmark,
	                        			   	   final long startTimeStamp,
	                        			       final long endTimeStamp,
	                        			       final boolean saved,
	                        			       final boolean delta,
	                        			       final Snapshot parent);
	
	/**
	 * @see com.sap.jvm.profiling.controller.model.Model#createSnapshot(String, Snapshot, List, boolean, ProgressReporter)
	 */
	public synchronized Snapshot createSnapshot(String name, Snapshot snapshot, List<ResourceNameElement> filterElements, boolean isVirtual, ProgressReporter reporter) throws IOException {
		// Only snapshot types with an explicit start and stop can be derived; others yield null.
		if(!snapshot.getType().hasExplicitStartAndStop()) {
            return null;
        }
        
        // Created on first use, as the profiling session may not be set up when the model is
        // constructed.
        if (snapshotFactory == null) {
            snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());   
        }
        
        int snapshotId = getSnapshotStore().getNextFreeSnapshotId();
		GenericSnapshotElement snapshotElement;
		int idElement = snapshotId;
        // A virtual snapshot's resource name reuses the id of the source snapshot's first element,
        // while snapshotId is still newly allocated for the store.
        if(isVirtual) {
			ResourceNameElement[] elements = snapshot.asResourceName().getElements();
			GenericSnapshotElement parentSnapshotElement = (GenericSnapshotElement)elements[0];
			idElement = parentSnapshotElement.getId();
		}
		snapshotElement = createSnapshotElement(idElement);
       	
		ResourceName resourceName = controller.getProfilingSession().getResourceManager().createResourceName(snapshotElement);
		
		// Filter elements are appended in list order, and the SnapshotEndTag always closes the
		// name.
		Iterator<ResourceNameElement> iterator = filterElements.iterator();
		while(iterator.hasNext()) {
			ResourceNameElement filterElement = iterator.next();
			resourceName = resourceName.addElement(filterElement);
		}
		resourceName = resourceName.addElement(new SnapshotEndTag());
	
		Snapshot snapshotNew = createSnapshot(snapshotFactory, snapshotId, resourceName, name, snapshot, isVirtual, reporter);
		addSnapshot(snapshotNew, reporter);
		return snapshotNew;
	}
	
	protected abstract GenericSnapshotElement createSnapshotElement(int id);
	
	protected abstract Snapshot createSnapshot(SnapshotFactory snapshotFactory, int snapshotId, ResourceName resourceName, String name, 
																	  Snapshot snapshot, boolean isVirtual, ProgressReporter reporter) throws IOException;
}
