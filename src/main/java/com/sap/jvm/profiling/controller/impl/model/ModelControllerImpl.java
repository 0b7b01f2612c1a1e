package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.action.ActionFactoryImpl;
import com.sap.jvm.profiling.controller.impl.model.alloc.AllocationModelImpl;
import com.sap.jvm.profiling.controller.impl.model.cls.ClsModelImpl;
import com.sap.jvm.profiling.controller.impl.model.gc.GcHistoryFileDumpModelImpl;
import com.sap.jvm.profiling.controller.impl.model.gc.GcModelImpl;
import com.sap.jvm.profiling.controller.impl.model.hprof.HprofDumpModelImpl;
import com.sap.jvm.profiling.controller.impl.model.io.IOModelImpl;
import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterModelImpl;
import com.sap.jvm.profiling.controller.impl.model.net.NetworkModelImpl;
import com.sap.jvm.profiling.controller.impl.model.sync.SynchronizationModelImpl;
import com.sap.jvm.profiling.controller.impl.model.tbs.PerformanceHotspotModelImpl;
import com.sap.jvm.profiling.controller.impl.model.thread.ThreadDumpModelImpl;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ProfilingSessionWriter;
import com.sap.jvm.profiling.controller.impl.resource.ResourceUtils;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceSetImpl;
import com.sap.jvm.profiling.controller.model.ModelController;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The profiling model of an open session.
 *
 */
public final class ModelControllerImpl implements ModelController {

    // collection of all models
    private AbstractModelImpl<?>[] models;


    private ControllerImpl controller;

    private ActionFactoryImpl actionFactory;

    private ProfilingTraceSetImpl traceHistory;


    /**
     * Constructs the profiling model of the open session.
     *
     * @param controller  The associated profiling controller.
     */
    public ModelControllerImpl(final ControllerImpl controller) {
        this.controller = controller;
        // Indexed by trace type ordinal; a type with no model assigned below, such as ALL_TRACES,
        // keeps a null slot.
        models = new AbstractModelImpl[ProfilingTraceType.values().length];
        // The typed getters cast these slots, so each type must keep the model class assigned
        // here.
        models[ProfilingTraceType.ALLOCATION_TRACE.ordinal()] = new AllocationModelImpl(controller);
        models[ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE.ordinal()] = new PerformanceHotspotModelImpl(controller);
        models[ProfilingTraceType.METHOD_PARAMETER_TRACE.ordinal()] = new MethodParameterModelImpl(controller);
        models[ProfilingTraceType.IO_TRACE.ordinal()] = new IOModelImpl(controller);
        models[ProfilingTraceType.SYNCHRONIZATION_TRACE.ordinal()] = new SynchronizationModelImpl(controller);
        models[ProfilingTraceType.NETWORK_TRACE.ordinal()] = new NetworkModelImpl(controller);
        models[ProfilingTraceType.HPROF_DUMP.ordinal()] = new HprofDumpModelImpl(controller);
        models[ProfilingTraceType.GC_TRACE.ordinal()] = new GcModelImpl(controller);
        models[ProfilingTraceType.CLASS_STATISTIC_TRACE.ordinal()] = new ClsModelImpl(controller);
        models[ProfilingTraceType.THREAD_DUMP_TRACE.ordinal()] = new ThreadDumpModelImpl(controller);
        models[ProfilingTraceType.GC_HISTORY_FILE_DUMP.ordinal()] = new GcHistoryFileDumpModelImpl(controller);

        traceHistory = new ProfilingTraceSetImpl();
    }

    public ProfilingTraceSetImpl getTraceHistory() {
        return traceHistory;
    }

    public AllocationModelImpl getAllocationModel() {
        return (AllocationModelImpl)models[ProfilingTraceType.ALLOCATION_TRACE.ordinal()];
    }

    public PerformanceHotspotModelImpl getPerformanceHotspotModel() {
        return (PerformanceHotspotModelImpl)models[ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE.ordinal()];
    }

    public MethodParameterModelImpl getMethodParameterModel() {
        return (MethodParameterModelImpl)models[ProfilingTraceType.METHOD_PARAMETER_TRACE.ordinal()];
    }

    public IOModelImpl getIOModel() {
        return (IOModelImpl)models[ProfilingTraceType.IO_TRACE.ordinal()];
    }

    public SynchronizationModelImpl getSynchronizationModel() {
        return (SynchronizationModelImpl)models[ProfilingTraceType.SYNCHRONIZATION_TRACE.ordinal()];
    }

    public NetworkModelImpl getNetworkModel() {
        return (NetworkModelImpl)models[ProfilingTraceType.NETWORK_TRACE.ordinal()];
    }

    public HprofDumpModelImpl getHprofDumpModel() {
        return (HprofDumpModelImpl)models[ProfilingTraceType.HPROF_DUMP.ordinal()];
    }

    public GcModelImpl getGcModel() {
        return (GcModelImpl)models[ProfilingTraceType.GC_TRACE.ordinal()];
    }

    public ClsModelImpl getClassStatisticsModel() {
        return (ClsModelImpl)models[ProfilingTraceType.CLASS_STATISTIC_TRACE.ordinal()];
    }

    public ThreadDumpModelImpl getThreadDumpModel() {
        return (ThreadDumpModelImpl) models[ProfilingTraceType.THREAD_DUMP_TRACE.ordinal()];
    }

    public boolean hasModel(final ProfilingTraceType type) {
        return models[type.ordinal()] != null;
    }


    public GcHistoryFileDumpModelImpl getGcHistoryFileDumpModel() {
        return  (GcHistoryFileDumpModelImpl)models[ProfilingTraceType.GC_HISTORY_FILE_DUMP.ordinal()];
    }


    /**
     * Get the actual model for the given <code>traceType</code>
     * @param traceType The type for which the model should be returned.
     * @return The model for the given <code>traceType</code>
     */
    public AbstractModelImpl<?> getModel(final ProfilingTraceType traceType) {
        // Logs but still returns null; callers must check.
        AbstractModelImpl<?> result = models[traceType.ordinal()];
        if (result == null) {
            Trace.error("No model found for trace type " + traceType);
        }
        return result;
    }

    /**
     * Create a snapshot for all models.
     */
    public void createSnapshots() {
        // A full, non-delta snapshot for every model that exists.
        for (int i = 0; i < models.length; i++) {
            if (models[i] != null) {
                models[i].createSnapshot(false);
            }
        }
    }

    /**
     * Create a snapshot for the model with this specific trace type.
     *
     * @param type The trace type.
     * @param delta Whether a delta snapshot should be created
     */
    public void createSnapshot(final ProfilingTraceType type, final boolean delta) {
        AbstractModelImpl<?> m = models[type.ordinal()];
        if (m != null) {
            m.createSnapshot(delta);
        } else {
            // Only fails with assertions enabled; otherwise nothing happens for a type without a
            // model.
            assert false;
        }
    }

    /**
     * On cancel or I/O failure this returns without adding any snapshot to a model.
     */
    public void createSnapshots(final ProfilingTraceType[] traceTypes, final long startHeartBeatPacketIndex,
            final long endHeartBeatPacketIndex, final ProgressReporter reporter) {
        SnapshotCreator creator =
            new SnapshotCreator(controller, traceTypes, startHeartBeatPacketIndex, endHeartBeatPacketIndex);
        try {
            creator.create(reporter);
        } catch (OperationCanceledException e) {
            return;
        } catch (IOException e) {
            Trace.error("Could not create the snapshots", e);
            return;
        }

        // ALL_TRACES yields the snapshots of every type; each goes to the model at its trace
        // type's ordinal.
        Snapshot[] snapshots = creator.getSnapshots(ProfilingTraceType.ALL_TRACES);
        for (int i = 0; i < snapshots.length; i++) {
            int modelIndex = snapshots[i].getType().getTraceType().ordinal();
            if (models[modelIndex] != null) {
                models[modelIndex].addSnapshot(snapshots[i]);
            } else {
                assert false;
            }
            // The controller is told of every snapshot, even one with no model to hold it when
            // assertions are off.
            this.controller.snapshotCreated(snapshots[i], null);
        }
    }

    /**
     * Returns the controller instance.
     *
     * @return Returns the controller.
     */
    public ControllerImpl getController() {
        return controller;
    }

    /**
     * Add the given snapshot to the associated model.
     *
     * @param snapshot The snapshot.
     */
    public void addSnapshot(final Snapshot snapshot) {
        int modelIndex = snapshot.getType().getTraceType().ordinal();
        if (models[modelIndex] != null) {
            SnapshotStore<Snapshot> store = (SnapshotStore<Snapshot>)models[modelIndex].getSnapshotStore();
            store.add(snapshot);
        } else {
            assert false;
        }
    }

    /**
     * Get an array of all snapshots of the associated session.
     *
     * <p>The snapshots of all models and the temporary snapshots are returned.
     *
     * @return An array of all snapshots of the associated session.
     */
    public Snapshot[] getSnapshots() {
        // Per model in ordinal order, the stored snapshots first, then its temporary ones.
        ArrayList<Snapshot> tmpSnapshots = new ArrayList<Snapshot>();
        for (int i = 0; i < models.length; i++) {
            if (models[i] != null) {
                SnapshotStore<?> store = models[i].snapshotStore;
                int size = store.size();
                for (int j = 0; j < size; j++) {
                    tmpSnapshots.add(store.get(j));
                }
                for (Iterator<?> iterator = models[i].tmpSnapshots.iterator(); iterator.hasNext();) {
                    Snapshot snapshot = (Snapshot) iterator.next();
                    tmpSnapshots.add(snapshot);
                }
            }
        }
        Snapshot[] snapshots = new Snapshot[tmpSnapshots.size()];
        snapshots = tmpSnapshots.toArray(snapshots);
        return snapshots;
    }


    /**
     * Returns the snapshot for the given resource name.
     *
     * @param resourceName
     *            The snapshot resource name.
     * @return Returns the link to the {@code Snapshot}.
     */
    public Snapshot getSnapshot(final ResourceName resourceName) {
        if (resourceName == null) {
            throw new IllegalArgumentException("The parameter \"resourceName\" is null.");
        }
        // Looked up through the session's resource manager, not through the models.
        return SnapshotResourceManagerFactory.get(resourceName.getSession()).getSnapshot(resourceName);
    }


    /**
     * Removes the given snapshot and its sub snapshots from the resource
     * manager and from the associated model.
     *
     * @param snapshot The snapshot to remove.
     */
    public void removeSnapshot(final Snapshot snapshot) {
        AbstractResourceManagerImpl resourceManager =
            (AbstractResourceManagerImpl)controller.getProfilingSession().getResourceManager();
        // Sub snapshots go first; this recurses, because removeSnapshot looks for sub snapshots of
        // each child in turn.
        removeSubSnapshots(snapshot, resourceManager);
        resourceManager.removeSnapshot(snapshot);

        int modelIndex = snapshot.getType().getTraceType().ordinal();
        if (models[modelIndex] != null) {
            SnapshotStore<Snapshot> store = (SnapshotStore<Snapshot>)models[modelIndex].getSnapshotStore();
            store.remove(snapshot);
        } else {
            assert false;
        }
    }

    /**
     * This method looks for sub snapshots of the given snapshot.
     * If it has found sub snapshots, these sub snapshots will be removed.
     *
     * @param snapshot
     *            The snapshot which is possibly a base of sub snapshots.
     * @param resourceManager
     *            The current resource manager.
     */
    private void removeSubSnapshots(final Snapshot snapshot, final AbstractResourceManagerImpl resourceManager) {
        // An I/O error here is logged and the parent snapshot is still removed.
        try {
            ProgressReporter reporter = new ProgressReporter();
            ResourceName controllerName = ResourceUtils.getControllerName(snapshot);

            SnapshotController<?, ?> snapshotController = (SnapshotController<?, ?>)resourceManager.get(controllerName, reporter);
            List<SnapshotController<?, ?>> snps = new ArrayList<SnapshotController<?, ?>>();

            findSubSnapshots(snapshotController, snps, resourceManager);

            for (SnapshotController<?, ?> s : snps) {
                removeSnapshot(s.getSnapshot());
            }
        } catch (IOException e) {
            Trace.error(e.getMessage(), e);
        }
    }

    /**
     * This method traverses a tree of resource controllers. The next level of
     * snapshot controllers will be added to the parameter {@code List} and all
     * other controllers will be traversed recursively.
     *
     * @param resCnt
     *            The resource controller whose children will be traversed.
     * @param snps
     *            The list of snapshot controllers
     * @param mgr
     *            The current resource manager.
     */
    private void findSubSnapshots(final ResourceController resCnt, final List<SnapshotController<?, ?>> snps,
                                  final AbstractResourceManagerImpl mgr) {
        // Descends only through non-snapshot controllers; a found snapshot's own children are
        // handled when it is removed.
        for (ResourceController res : mgr.getChildren(resCnt)) {
            if (res instanceof SnapshotController) {
                snps.add((SnapshotController<?, ?>)res);
            } else {
                findSubSnapshots(res, snps, mgr);
            }
        }
    }

    /**
     * Writes the open session to the given file.
     *
     * @param filename   The name of the file.
     * @param reporter   The progress reporter.
     * @throws IOException if an I/O error occurs.
     */
    public void write(final String filename, final ProgressReporter reporter) throws IOException {
        ProfilingSessionWriter writer = new ProfilingSessionWriter(controller);
        writer.write(filename, reporter);
    }

    public ActionFactoryImpl getActionFactory() {
        return actionFactory;
    }

    public void setActionFactoryImpl(final ActionFactoryImpl actionFactory) {
        this.actionFactory = actionFactory;
    }

    public void createSnapshotsInternal(final long creationTimeStamp, final boolean stopTrace) {
        for (int i = 0; i < models.length; i++) {
            // The GC history file dump model is skipped; all other models get a delta snapshot
            // with the given time stamp.
            if (i != ProfilingTraceType.GC_HISTORY_FILE_DUMP.ordinal()) {
                if (models[i] != null) {
                    models[i].createSnapshotInternal(true, creationTimeStamp, stopTrace);
                }
            }
        }
    }

    /**
     * Sets the trace history and passes every trace of it to the controller
     * as enabled and disabled.
     *
     * @param traces the trace history.
     */
    public void setTraceHistory(final ProfilingTraceSetImpl traces) {
        traceHistory = traces;
        // The history will be transferred to the controller.
        for (int i = 0; i < traceHistory.size(); i++) {
            ProfilingTraceImpl trace = traceHistory.get(i);
            this.controller.traceEnabled(trace);
            this.controller.traceDisabled(trace);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean supportsPrfWriting() {
        AbstractResourceManagerImpl manager =
                        (AbstractResourceManagerImpl) controller.getProfilingSession().getResourceManager();
        // Writing a prf file is possible only while the backup file exists.
        return new File(manager.getBackupFileName()).exists();
    }

    /**
     * {@inheritDoc}
     */
    public void writePrf(final String filename, final ProgressReporter reporter) throws IOException {
        // Returns without creating the target file.
        if (!supportsPrfWriting()) {
            Trace.warn("Trying to write the missing prf file");
            return;
        }
        AbstractResourceManagerImpl manager =
            (AbstractResourceManagerImpl) controller.getProfilingSession().getResourceManager();
        File prfFile = new File(manager.getBackupFileName());
        FileInputStream fis = new FileInputStream(prfFile);
        FileOutputStream fos = new FileOutputStream(filename);
        long length = prfFile.length();
        // The total work is the file length in bytes; progress is reported as a running byte
        // count.
        reporter.addWork("", length);

        int read = 0;
        byte[] buffer = new byte[8192];
        while ((read = fis.read(buffer)) > 0) {
            // Bytes beyond the length taken at the start are read but not written.
            if (read > length) {
                read = (int)length;
            }
            fos.write(buffer, 0, read);
            reporter.report(reporter.getActualWork() + read);
            length -= read;
        }

        fis.close();
        fos.close();
    }
}
