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
 * Base model implementation.
 * 
 * @param <T>
 *            snapshot type
 */
public abstract class AbstractModelImpl<T extends Snapshot> implements Model<T> {

    /**
     * The controller.
     */
    protected ControllerImpl controller;

    /**
     * The snapshot store.
     */
    protected SnapshotStoreImpl<T> snapshotStore;

    /**
     * The snapshots whose properties are currently being computed.
     */
    protected ArrayList<T> tmpSnapshots;

    /**
     * The bookmark at which the trace starts.
     */
    protected Bookmark startTraceBookmark;

    /**
     * The start timestamp.
     */
    protected long startTimeStamp;

    /**
     * The bookmark where the last snapshot ended.
     */
    protected Bookmark lastSnapshotEndBookmark;

    /**
     * The end timestamp for the last snapshot.
     */
    protected long lastSnapshotEndTimeStamp = -1;

    /**
     * The current active trace.
     */
    protected ProfilingTraceImpl trace;

    /**
     * The associated trace type.
     */
    protected ProfilingTraceType traceType;

    /**
     * The snapshot name provider.
     */
    private SnapshotNameProvider snpNameProvider;

    /**
     * The snapshot factory.
     */
    protected SnapshotFactory snapshotFactory;

    /**
     * Creates a new model.
     * 
     * @param traceType
     *            the type of the trace
     * @param controller
     *            the controller
     */
    protected AbstractModelImpl(ProfilingTraceType traceType, ControllerImpl controller) {
        // The assert only checks when assertions are enabled. The store below is created with the
        // same controller.
        this.traceType = traceType;
        this.controller = controller;
        assert (controller != null);
        this.snapshotStore = new SnapshotStoreImpl<T>(controller);
        this.tmpSnapshots = new ArrayList<T>();
    }

    /**
     * Sets the snapshot name provider.
     * 
     * @param provider
     *            the provider
     */
    public void setSnapshotNameProvider(SnapshotNameProvider provider) {
        this.snpNameProvider = provider;
    }

    /**
     * Handles an enable response for this model.
     * 
     * @param response
     *            the response
     */
    public void handleEnableResponse(Response response) {
        // State is reset before the success check, so a failed enable also clears what a previous
        // trace left behind.
        resetCollectionState();

        if (response.isSuccess()) {

            // enable was successful
            this.startTraceBookmark = controller.getReader().createBookmark();
            // The last-end bookmark starts equal to the trace start, so the first delta snapshot
            // covers the same range as a full one.
            this.lastSnapshotEndBookmark = this.startTraceBookmark;
            this.lastSnapshotEndTimeStamp = -1;
            this.startTimeStamp = response.getTime();

            // GC traces and local controllers build their own trace object. For every other type
            // on a remote controller, the trace comes from the remote trace set.
            if ((traceType == ProfilingTraceType.GC_TRACE) || !(controller instanceof RemoteControllerImpl)) {
                // create trace object
                trace = createTrace(response);
            } else {
                // remote case
                ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl) controller).getTraceSet();
                // The trace set may return null. The early return then leaves the bookmarks set
                // but trace null, so later snapshot requests do nothing.
                trace = traceSet.setState(traceType, ProfilingTraceState.ENABLED);

                // trace might be null
                if (trace == null) {
                    return;
                }
            }

            // The start bookmark and time are set before the trace enters the history and
            // listeners are notified, so both already see them.
            trace.setStartBookmark(startTraceBookmark);
            trace.setStartTimeStamp(this.startTimeStamp);

            controller.getModelController().getTraceHistory().add(trace);

            controller.traceEnabled(trace);
        } else {
            // enable failed
            Trace.error("The \"" + this.traceType.toString() + "\" cannot be enabled: [%s].", response.getErrorMessage());

            // remote case
            if (controller instanceof RemoteControllerImpl) {
                ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl) controller).getTraceSet();
                // On a remote controller, a failed enable removes the trace type from the trace
                // set again.
                traceSet.remove(traceType);
            }

            // call error handler (if any)
            ErrorHandler errorHandler = controller.getErrorHandler();
            if (null != errorHandler) {
                String errorMessage;

                // Method parameter trace responses carry their message in getError(). All other
                // responses use getErrorMessage().
                if (response instanceof EnableMethodParameterTraceResponse) {
                    errorMessage = ((EnableMethodParameterTraceResponse) response).getError().getMessage();
                } else {
                    errorMessage = response.getErrorMessage();
                }

                errorHandler.handleTraceEnableError(traceType, errorMessage);
            }
        }
    }

    /**
     * Handles a disable response.
     * 
     * @param response
     *            the response to handle
     */
    public void handleDisableResponse(Response response) {
        if (response.isSuccess()) {
            // A successful disable produces one last snapshot with stop set. That snapshot ends
            // the trace and sets trace to null.
            createSnapshotInternal(true, response.getTime(), true);
        } else {
            Trace.error("The " + this.traceType.toString() + " cannot be disabled: [%s].", response.getErrorMessage());
        }

        // The reset runs whether or not the disable succeeded.
        resetCollectionState();
    }

    /**
     * Gets the snapshot store.
     * 
     * @return the store
     */
    public SnapshotStoreImpl<T> getSnapshotStore() {
        return snapshotStore;
    }

    /**
     * Tells the model to issue the creation of a new snapshot.
     * 
     * @param delta
     *            flag if the snapshot is to be constructed as a delta snapshot
     */
    public void createSnapshot(boolean delta) {
        ActionFactory actionFactory = controller.getModelController().getActionFactory();
        // A null action factory means a remote scenario, in which this method cannot be used.
        if (actionFactory == null) {
            throw new IllegalStateException("We are running in a remote scenario.");
        }
        // Asks the name provider, which may cancel by returning null.
        String proposedName = proposeSnapshotName(true);

        if (proposedName == null) {
            // user has canceled the creation of the snapshot
            return;
        }

        ActionSet actionSet = new ActionSet();
        // No snapshot is built here. Only a marker action is sent, followed by a flush so that the
        // contents reach the host.
        actionSet.add(actionFactory.getSnapshotMarkerAction(this.traceType, proposedName, delta));
        actionSet.add(actionFactory.getFlushAction()); // ensures that the contents are written to the host
        ((RemoteControllerImpl) controller).applyActions(actionSet);
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.Model#createSnapshotWithParent(com.sap.jvm.profiling.resource.ResourceName, java.lang.String, long, boolean)
     */
    public void createSnapshotWithParent(ResourceName parentName, String name, long endTimeStamp, boolean delta) {
        // Never stops the trace; the parent resource name is passed on to the controller
        // notification.
        createSnapshotInternal(name, delta, endTimeStamp, false, parentName);
    }

    /**
     * Handler for snapshot markers from JVM. Creates a snapshot for the newly achieved marker.
     * 
     * @param event
     *            the snapshot marker response carrying the name, the delta flag and the creation time stamp
     */
    protected void handleSnapshotMarkerResponse(SnapshotMarkerResponse event) {
        // The snapshot uses the name, delta flag and time stamp carried by the marker and never
        // stops the trace.
        createSnapshotInternal(event.getName(), event.isDelta(), event.getCreationTimeStamp(), false);
    }

    /**
     * Creates a new snapshot with a proposed name, ending at the current position of the trace. If <code>stop</code> is set, the trace will be stopped after the snapshot was computed.
     * 
     * @param delta
     *            flag if the snapshot is to be constructed as a delta snapshot
     * @param endCollectionTimeStamp
     *            the time stamp when the trace ends
     * @param stop
     *            flag to indicate that the snapshot ends the trace
     */
    protected synchronized void createSnapshotInternal(boolean delta, long endCollectionTimeStamp, boolean stop) {
        // Returns silently when no trace is active, for example after the stopping snapshot has
        // set trace to null.
        if (this.trace == null) {
            // not running
            return;
        }

        // Passing false skips the name provider, so the proposed name is never null here.
        createSnapshotInternal(proposeSnapshotName(false), delta, endCollectionTimeStamp, stop);
    }

    /**
     * Gets the start time stamp.
     * 
     * @param delta
     *            the delta flag
     * @return the correct start time stamp
     */
    private long getStartTimeStamp(boolean delta) {

        // set start time stamp.
        if (delta && (lastSnapshotEndTimeStamp != -1)) {
            // -1 marks that no snapshot has ended yet. Example: trace start 1000, earlier snapshot
            // ended at 1500. A delta snapshot then starts at 1500, and a full one at 1000.
            return lastSnapshotEndTimeStamp;
        } else {
            return startTimeStamp;
        }
    }

    /**
     * Creates a new snapshot of type explicitStart from the bookmark of the previous snapshot (or if delta is set to false the start of the trace) to the newly achieved marker as new end
     * bookmark.
     * 
     * If the <code>stop</code> parameter is <code>true</code>, the trace will be stopped after the snapshot was computed.
     * 
     * @param name
     *            The name of the interval to be used for the snapshot element (excluding any leading Snapshot or Interval name)
     * 
     * @param delta
     *            flag if the snapshot is to be constructed as a delta snapshot
     * @param endCollectionTimeStamp
     *            the end of this snapshot/the start of the next snapshot
     * @param stop
     *            stop after the snapshot has been computed
     * 
     * @return the new snapshot.
     */
    protected synchronized Snapshot createSnapshotInternal(String name, boolean delta, long endCollectionTimeStamp, boolean stop) {
        return createSnapshotInternal(name, delta, endCollectionTimeStamp, stop, null);

    }

    /**
     * Creates a new snapshot of type explicitStart from the bookmark of the previous snapshot (or if delta is set to false the start of the trace) to the newly achieved marker as new end
     * bookmark.
     * 
     * If the <code>stop</code> parameter is <code>true</code>, the trace will be stopped after the snapshot was computed.
     * 
     * @param name
     *            The name of the interval to be used for the snapshot element (excluding any leading Snapshot or Interval name)
     * 
     * @param delta
     *            flag if the snapshot is to be constructed as a delta snapshot
     * @param endCollectionTimeStamp
     *            the end of this snapshot/the start of the next snapshot
     * @param stop
     *            stop after the snapshot has been computed
     * @param parentResources
     *            a name of a virtual resource represented by the snapshot (or <code>null</code>)
     * 
     * @return the new snapshot.
     */
    protected synchronized Snapshot createSnapshotInternal(String name, boolean delta, long endCollectionTimeStamp, boolean stop, ResourceName parentResources) {

        // Returns null when no trace is active, so callers must handle a null snapshot.
        if (this.trace == null) {
            // not running
            return null;
        }

        // The end bookmark is the reader's current position at the moment of the call.
        final Bookmark snapshotEndBookmark = controller.getReader().createBookmark();

        // A delta snapshot covers only the range since the last snapshot; a full snapshot covers
        // everything since the trace start.
        final Bookmark snapshotStartBookmark = delta ? lastSnapshotEndBookmark : startTraceBookmark;
        final int snapshotId = getSnapshotStore().getNextFreeSnapshotId();

        final Snapshot snapshotNew = createSnapshot(snapshotId, name, snapshotStartBookmark, snapshotEndBookmark, getStartTimeStamp(delta), endCollectionTimeStamp, false, delta, null);

        // The snapshot is stored and written before the controller is notified, so listeners can
        // already find it in the store.
        addSnapshot(snapshotNew);

        controller.snapshotCreated(snapshotNew, parentResources);

        if (stop) {
            // The trace end is set to this snapshot's end, so the trace and its last snapshot end
            // at the same bookmark and time.
            this.trace.setEndBookmark(snapshotEndBookmark);
            this.trace.setEndTimeStamp(endCollectionTimeStamp);
            this.trace.setTraceState(ProfilingTraceState.DISABLED);

            // remote case
            if (controller instanceof RemoteControllerImpl) {
                ProfilingTraceSetImpl traceSet = ((RemoteControllerImpl) controller).getTraceSet();
                traceSet.remove(this.traceType);
            }

            controller.traceDisabled(this.trace);
            // Clearing trace makes later snapshot requests no-ops until the next successful
            // enable.
            this.trace = null;
        }

        // Remember where this snapshot ended, so that the next one can start here (if requested to)
        lastSnapshotEndBookmark = snapshotEndBookmark;
        // Updated even when stopping, so the next delta snapshot starts where this one ended.
        lastSnapshotEndTimeStamp = endCollectionTimeStamp;

        return snapshotNew;

    }

    /**
     * Computes the properties of a non-virtual snapshot and adds it to the model.
     * 
     * @param snapshot
     *            the snapshot
     * @param reporter
     *            a progress reporter
     * @throws IOException
     */
    public void addSnapshot(Snapshot snapshot, ProgressReporter reporter) throws IOException {

        // Virtual snapshots skip property computation. A non-virtual one is listed in tmpSnapshots
        // only while computeProperties runs; the finally block removes it even when that call
        // throws.
        if (!snapshot.isVirtual()) {
            ((ArrayList) tmpSnapshots).add(snapshot);
            try {
                snapshot.computeProperties(reporter);
            } finally {
                tmpSnapshots.remove(snapshot);
            }
        }
        // The snapshot is stored even when it is virtual.
        addSnapshot(snapshot);
    }

    /**
     * Adds a snapshot without computing properties and writes it to the resource manager.
     * 
     * @param snapshot
     *            the snapshot
     */
    public void addSnapshot(Snapshot snapshot) {
        // A snapshot without a name gets one from the name provider. If the provider cancels, the
        // name becomes an empty string, so stored snapshots always have a name.
        if (snapshot.getName() == null) {
            String proposedName = proposeSnapshotName(true);
            if (proposedName == null) {
                proposedName = "";
            }
            snapshot.setName(proposedName);

        }
        // Add all new snapshots to the end of the list.
        ((SnapshotStoreImpl) getSnapshotStore()).add(snapshot);

        try {
            // Write errors are only logged; the snapshot stays in the store even when it could not
            // be written.
            ResourceManager manager = controller.getProfilingSession().getResourceManager();
            ResourceName resourceName = snapshot.asResourceName();
            PacketResourceWriter writer = manager.getWriter(resourceName);
            snapshot.write(writer);
            manager.store(resourceName, writer.getFilename());
            writer.close();
        } catch (IOException ex) {
            Trace.error("Could not write snapshot %s", ex, snapshot.getName());
        }
    }

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.Model#createSnapshots(long, long, com.sap.jvm.profiling.resource.ProgressReporter)
     */
    @Override
    public synchronized void createSnapshots(long startHeartBeatPacketIndex, long endHeartBeatPacketIndex, ProgressReporter reporter) throws IOException {

        // Snapshots are created only for this model's trace type.
        SnapshotCreator creator = new SnapshotCreator(controller, new ProfilingTraceType[] {traceType}, startHeartBeatPacketIndex, endHeartBeatPacketIndex);

        creator.create(reporter);

        // After cancellation nothing is added or reported.
        if ((reporter != null) && reporter.isCancelled()) {
            return;
        }

        final Snapshot[] snapshots = creator.getSnapshots(traceType);

        for (int i = 0; i < snapshots.length; i++) {
            // Properties are computed and the snapshot is stored before the controller is told
            // about it.
            addSnapshot(snapshots[i], reporter);
            controller.snapshotCreated(snapshots[i], null);
        }
    }

    /**
     * Creates a new trace. It does not enable the trace.
     * 
     * @param response
     *            the response
     * @return the trace
     */
    protected abstract ProfilingTraceImpl createTrace(Response response);

    /**
     * Get the default name for snapshot of the specific trace. The default name is incremented with the next free number.
     * 
     * @return the default name of the snapshot
     */
    protected abstract String getDefaultSnapshotName();

    /**
     * Proposes a name for a snapshot. The returned name is guaranteed to not clash with any existing name.
     * 
     * @param notifyNameProvider
     *            notify internal name provider
     * @return the proposed snapshot name
     */
    private String proposeSnapshotName(boolean notifyNameProvider) {

        // Tries "<default> 1", "<default> 2", and so on, and takes the first one not in the store.
        // Example: with "X 1" and "X 2" present, the result is "X 3". Every stored snapshot must
        // have a name, or the comparison throws.
        String name = null; // create a unique name
        int searchCount = 0;
        while (name == null) {
            searchCount++;
            name = getDefaultSnapshotName() + " " + searchCount;

            for (int i = 0; i < snapshotStore.size(); i++) {
                if (snapshotStore.get(i).getName().equals(name)) {
                    name = null;
                    break;
                }
            }
        }
        // Without notification the generated name is returned and never null.
        if (!notifyNameProvider) {
            return name;
        }
        // Check if a snapshot name provider has been set
        if (snpNameProvider == null) {
            return name;
        }

        // ask for preferred name
        String userName = snpNameProvider.provideName(this.traceType, name);

        // in case we have not user input we stop now
        if (userName == null) {
            // A null name from the provider means the user cancelled, and null is passed on.
            return null;
        }

        // Ensure that the preferred name is not occupied
        String newProposal = null;
        // The provider's name is checked against the store. On each clash, updateProposal is
        // called with the original user name and the clashing proposal, until a proposal does not
        // clash.
        name = userName;
        while (name != null) {
            newProposal = name;
            name = null;
            for (int i = 0; i < snapshotStore.size(); i++) {
                if (snapshotStore.get(i).getName().equals(newProposal)) {
                    name = snpNameProvider.updateProposal(userName, newProposal);
                    break;
                }
            }
        }

        return newProposal;
    }

    /**
     * Resets the internal state, because the trace gets disable and a new trace can come.
     */
    protected abstract void resetCollectionState();

    /**
     * Creates a new snapshot with the individual information of the trace and the given bookmarks.
     * 
     * @param snapshotId
     *            the snapshot id
     * @param name
     *            the name
     * @param startBookmark
     *            the start bookmark
     * @param endBookmark
     *            the end bookmark
     * @param startTimeStamp
     *            the start timestamp
     * @param endTimeStamp
     *            the end timestamp
     * @param explicitStart
     *            the explicit start flag
     * @param deltaSnapshot
     *            the delta flag
     * @param data
     *            the resource data
     * @return the created snapshot
     */
    protected abstract Snapshot createSnapshot(final int snapshotId, String name, Bookmark startBookmark, Bookmark endBookmark, long startTimeStamp, long endTimeStamp, boolean explicitStart,
            boolean deltaSnapshot, Snapshot data);


    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.model.Model#createSnapshot(java.lang.String, com.sap.jvm.profiling.snapshot.Snapshot, java.util.List, boolean,
     * com.sap.jvm.profiling.resource.ProgressReporter)
     */
    public synchronized Snapshot createSnapshot(String name, Snapshot source, List<ResourceNameElement> filterElements, boolean isVirtual, ProgressReporter reporter) throws IOException {
        // Only sources with explicit start and stop can be derived from; for all others null is
        // returned.
        if (!source.getType().hasExplicitStartAndStop()) {
            return null;
        }
        // The factory is created on first use and then reused.
        if (snapshotFactory == null) {
            snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
        }
        final int snapshotId = getSnapshotStore().getNextFreeSnapshotId();
        // A normal snapshot uses its new id as element id. A virtual one reuses the id of the
        // source's first element, which must be a GenericSnapshotElement.
        int elementId = snapshotId;
        // A virtual snapshot reuses the id of the source resource
        if (isVirtual) {
            ResourceName sourceName = source.asResourceName();
            GenericSnapshotElement firstElement = (GenericSnapshotElement) (sourceName.getElements()[0]);
            elementId = firstElement.getId();
        }
        GenericSnapshotElement resourceElement = createSnapshotElement(elementId);
        ResourceName name1 = controller.getProfilingSession().getResourceManager().createResourceName(resourceElement);
        // The filter elements follow the snapshot element in the given order, and the end tag
        // always comes last.
        for (Iterator<ResourceNameElement> iterator = filterElements.iterator(); iterator.hasNext();) {
            ResourceNameElement element = iterator.next();
            name1 = name1.addElement(element);
        }
        name1 = name1.addElement(new SnapshotEndTag());

        final Snapshot snapshotNew = createSnapshot(snapshotFactory, snapshotId, name1, name, source, isVirtual, reporter);

        // Properties are computed here only for non-virtual snapshots; every snapshot is stored
        // and written.
        addSnapshot(snapshotNew, reporter);

        return snapshotNew;
    }

    /**
     * Create a snapshot element.
     * 
     * @param id
     *            ID of the snapshot element
     * @return the snapshot element
     */
    protected abstract GenericSnapshotElement createSnapshotElement(int id);

    /**
     * Creates a new snapshot with the individual information of the trace and the given bookmarks.
     * 
     * @param factory
     *            the snapshot factory
     * @param snapshotId
     *            the snapshot id
     * @param name1
     *            the resource name
     * @param name
     *            the name
     * @param source
     *            the source snapshot
     * @param isVirtual
     *            virtual flag
     * @param progress
     *            progress reporter
     * 
     * @return the created snapshot
     * @throws IOException
     */
    protected abstract Snapshot createSnapshot(SnapshotFactory factory, int snapshotId, ResourceName name1, String name, Snapshot source, boolean isVirtual, ProgressReporter progress)
    throws IOException;

}
