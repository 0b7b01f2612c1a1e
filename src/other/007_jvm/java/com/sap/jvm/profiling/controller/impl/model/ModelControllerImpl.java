package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.action.ActionFactoryImpl;
import com.sap.jvm.profiling.controller.impl.model.alloc.AllocationModelImpl;
import com.sap.jvm.profiling.controller.impl.model.cls.ClsModelImpl;
import com.sap.jvm.profiling.controller.impl.model.gc.GcModelImpl;
import com.sap.jvm.profiling.controller.impl.model.hprof.HprofDumpModelImpl;
import com.sap.jvm.profiling.controller.impl.model.io.IOModelImpl;
import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterModelImpl;
import com.sap.jvm.profiling.controller.impl.model.net.NetworkModelImpl;
import com.sap.jvm.profiling.controller.impl.model.sync.SynchronizationModelImpl;
import com.sap.jvm.profiling.controller.impl.model.tbs.PerformanceHotspotModelImpl;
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
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the {@link ModelController} interface.
 */
public final class ModelControllerImpl implements ModelController {

	/**
	 * Indicates the index of the allocation model.
	 */
	private static final int ALLOCATION_MODEL_INDEX = 0;

	/**
	 * Indicates the index of the performance hotspot model.
	 */
	private static final int PERFORMANCE_HOTSPOT_MODEL_INDEX = 1;

	/**
	 * Indicates the index of the method parameter model.
	 */
	private static final int METHOD_PARAMETER_MODEL_INDEX = 2;

	/**
	 * Indicates the index of the file I/O model.
	 */
	private static final int IO_MODEL_INDEX = 3;
	
	/**
	 * Indicates the index of the method model.
	 */
	private static final int METHOD_MODEL_INDEX = 4;
	
	/**
	 * Indicates the index of the synchronization model.
	 */
	private static final int SYNCHRONIZATION_MODEL_INDEX = 5;
	
	/**
	 * Indicates the index of the network model.
	 */
	private static final int NETWORK_MODEL_INDEX = 6;

	/**
	 * Indicates the index of the hprof dump model.
	 */
	private static final int HPROF_DUMP_MODEL_INDEX = 7;

	/**
	 * Indicates the index of the gc statistics model.
	 */
	private static final int GC_MODEL_INDEX = 8;

	/**
	 * Indicates the index of the class statistics model.
	 */
	private static final int CLASS_STATISTICS_MODEL_INDEX = 9;
	
	/**
	 * Indicates the number of models.
	 */
	private static final int NUMBER_MODELS = 10;

	/**
	 * All models of the Profiling Controller.
	 */
	private AbstractModelImpl<?>[] models;

	/**
	 * Associated Profiling Controller.
	 */
	private ControllerImpl controller;

	/**
	 * Associated Action Factory.
	 */
	private ActionFactoryImpl actionFactory;
	
	/**
	 * The history of traces (i.e. traces that have been enabled but meanwhile disabled again).
	 */
	private ProfilingTraceSetImpl traceHistory;
	
	/**
	 * Constructor.
	 * 
	 * @param controller		the associated controller.
	 */
	public ModelControllerImpl(ControllerImpl controller) {
		// Create models.
		this.controller = controller;
		// Every slot is filled below. The loops over NUMBER_MODELS call each entry without a null
		// check, so a new model needs an index constant below NUMBER_MODELS, a slot here, and
		// NUMBER_MODELS raised to match.
		models = new AbstractModelImpl<?>[NUMBER_MODELS];
		models[ALLOCATION_MODEL_INDEX] = new AllocationModelImpl(controller);
		models[PERFORMANCE_HOTSPOT_MODEL_INDEX] = new PerformanceHotspotModelImpl(
				controller);
		models[METHOD_PARAMETER_MODEL_INDEX] = new MethodParameterModelImpl(controller);
		models[IO_MODEL_INDEX] = new IOModelImpl(controller);
		models[METHOD_MODEL_INDEX] = new IOModelImpl(controller);
		models[SYNCHRONIZATION_MODEL_INDEX] = new SynchronizationModelImpl(controller);
		models[NETWORK_MODEL_INDEX] = new NetworkModelImpl(controller);
		models[HPROF_DUMP_MODEL_INDEX] = new HprofDumpModelImpl(controller);
		models[GC_MODEL_INDEX] = new GcModelImpl(controller);		
		models[CLASS_STATISTICS_MODEL_INDEX] = new ClsModelImpl(controller);
		
		// Create history model.
		traceHistory = new ProfilingTraceSetImpl();
	}
	
	/**
	 * Gets the profiling trace history.
	 */
	public ProfilingTraceSetImpl getTraceHistory() {
		return traceHistory;
	}
	
	/**
	 * Gets the allocation analysis model.
	 * 
	 * @return the allocation analysis model.
	 */
	public AllocationModelImpl getAllocationModel() {
		// Each cast relies on the constructor having put the matching model type in that index.
		return (AllocationModelImpl) models[ALLOCATION_MODEL_INDEX];
	}

	/**
	 * Gets the performance hotspot model.
	 * 
	 * @return the performance hotspot model.
	 */
	public PerformanceHotspotModelImpl getPerformanceHotspotModel() {
		return (PerformanceHotspotModelImpl) models[PERFORMANCE_HOTSPOT_MODEL_INDEX];
	}

	/**
	 * Gets the method parameter model.
	 * 
	 * @return the method parameter model.
	 */
	public MethodParameterModelImpl getMethodParameterModel() {
		return (MethodParameterModelImpl) models[METHOD_PARAMETER_MODEL_INDEX];
	}

	/**
	 * Gets the file I/O model.
	 * 
	 * @return the file I/O model.
	 */
	public IOModelImpl getIOModel() {
		return (IOModelImpl) models[IO_MODEL_INDEX];
	}
	
	/**
	 * Gets the synchronization model.
	 * 
	 * @return the synchronization model.
	 */
	public SynchronizationModelImpl getSynchronizationModel() {
		return (SynchronizationModelImpl) models[SYNCHRONIZATION_MODEL_INDEX];
	}
	
	/**
	 * Gets the network model;
	 *  
	 * @return the network model.
	 */
	public NetworkModelImpl getNetworkModel() {
		return (NetworkModelImpl) models[NETWORK_MODEL_INDEX];
	}

	/**
	 * Gets the hprof dump model.
	 *  
	 * @return the hprof dump model.
	 */
	public HprofDumpModelImpl getHprofDumpModel() {
		return (HprofDumpModelImpl) models[HPROF_DUMP_MODEL_INDEX];
	}
	
	/**
	 * Gets the gc statistics model.
	 *  
	 * @return the gc statistics model.
	 */
	public GcModelImpl getGcModel() {
		return (GcModelImpl) models[GC_MODEL_INDEX];
	}
	
	/**
	 * Gets the class statistics model.
	 *  
	 * @return the class statistics model.
	 */
	public ClsModelImpl getClassStatisticsModel() {
		return (ClsModelImpl) models[CLASS_STATISTICS_MODEL_INDEX];
	}
	
	/**
	 * Creates a snapshot of the traces into all models.
	 */
	public void createSnapshots() {
		for (int i = 0; i < NUMBER_MODELS; i++) {
			// Every model is called with false as the delta argument.
			models[i].createSnapshot(false);
		}
	}

	/**
	 * Creates a snapshot into the specified model.
	 * 
	 * @param type				the profiling trace type.
	 * @param delta				passed on to the model's snapshot creation.
	 */
	public void createSnapshot(ProfilingTraceType type, boolean delta) {
		// Dispatch compares the type constant by identity. A type without a branch here reaches
		// the assertion and, with assertions disabled, creates nothing.
		if (type == ProfilingTraceType.ALLOCATION_TRACE) {
			models[ALLOCATION_MODEL_INDEX].createSnapshot(delta);
		} else if (type == ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE) {
			models[PERFORMANCE_HOTSPOT_MODEL_INDEX].createSnapshot(delta);
		} else if (type == ProfilingTraceType.METHOD_PARAMETER_TRACE) {
			models[METHOD_PARAMETER_MODEL_INDEX].createSnapshot(delta);
		} else if (type == ProfilingTraceType.IO_TRACE) {
			models[IO_MODEL_INDEX].createSnapshot(delta);
		} else if (type == ProfilingTraceType.SYNCHRONIZATION_TRACE) {
			models[SYNCHRONIZATION_MODEL_INDEX].createSnapshot(delta);
		} else if (type == ProfilingTraceType.NETWORK_TRACE) {
			models[NETWORK_MODEL_INDEX].createSnapshot(delta);
		} else if (type == ProfilingTraceType.HPROF_DUMP) {
			models[HPROF_DUMP_MODEL_INDEX].createSnapshot(delta);
		} else if (type == ProfilingTraceType.GC_STATISTIC_TRACE) {
			models[GC_MODEL_INDEX].createSnapshot(delta);
		} else {
			assert(false);
		}
	}

	/**
	 * Creates snapshot(s) with the given type(s).
	 * 
	 * @param types						the types for which snapshots should be created. The {@link ProfilingTraceType#ALL_TRACES} 
	 * 									type means every available type.
	 * @param startHeartBeatPacketIndex	the index of the starting heartbeat packet.
	 * @param endHeartBeatPacketIndex	the index of the ending heartbeat packet.
	 * @param reporter					the progress reporter to use.
	 */
	public void createSnapshots(
			ProfilingTraceType[] types, 
			long startHeartBeatPacketIndex, 
			long endHeartBeatPacketIndex,
			ProgressReporter reporter) {
		
		SnapshotCreator creator = new SnapshotCreator(
				this.controller, 
				types, 
				startHeartBeatPacketIndex, 
				endHeartBeatPacketIndex);
		
		try {
			creator.create(reporter);
		} catch (OperationCanceledException e) {
			return;
		} catch (IOException e) {
			Trace.error("Could not create the snapshots", e);
			return;
		}
		
		// ALL_TRACES takes every snapshot the creator made, whichever types were requested.
		Snapshot[] snapshots = creator.getSnapshots(ProfilingTraceType.ALL_TRACES);
		for (int i = 0; i < snapshots.length; i++) {
			
			// Add snapshot to the models.
			if (snapshots[i] instanceof AllocationSnapshot) {
				getAllocationModel().addSnapshot(snapshots[i]);
			} else if (snapshots[i] instanceof PerformanceHotspotSnapshot) {
				getPerformanceHotspotModel().addSnapshot(snapshots[i]);
			} else if (snapshots[i] instanceof MethodParameterSnapshot) {
				getMethodParameterModel().addSnapshot(snapshots[i]);
			} else if (snapshots[i] instanceof SynchronizationSnapshot) {
				getSynchronizationModel().addSnapshot(snapshots[i]);
			} else if (snapshots[i] instanceof IOSnapshot) {
				getIOModel().addSnapshot(snapshots[i]);
			} else if (snapshots[i] instanceof NetworkSnapshot) {
				getNetworkModel().addSnapshot(snapshots[i]);
			} else if (snapshots[i] instanceof HprofDumpSnapshot) {
				getHprofDumpModel().addSnapshot(snapshots[i]);
			} else if (snapshots[i] instanceof GcSnapshot) {
				getGcModel().addSnapshot(snapshots[i]);
			} else if (snapshots[i] instanceof ClsSnapshot) {
				getClassStatisticsModel().addSnapshot(snapshots[i]);
			} else {
				assert(false);
			}
			
			// Notify the controller about the new snapshot.
			controller.snapshotCreated(snapshots[i],null);
		}
	}

	/**
	 * Gets the associated Profiling Controller.
	 * 
	 * @return the associated Profiling Controller.
	 */
	public ControllerImpl getController() {
		return controller;
	}

	/**
	 * Adds a snapshot to the store of its model. If the snapshot is of an unknown type,
	 * an assertion is thrown.
	 * 
	 * @param snapshot			the snapshot.
	 * 
	 */
	public void addSnapshot(Snapshot snapshot) {
		// Only the model's store is updated here; unlike createSnapshots, the controller is not
		// notified.
		if (snapshot instanceof AllocationSnapshot) {
			getAllocationModel().getSnapshotStore().add(
					(AllocationSnapshot) snapshot);
		} else if (snapshot instanceof PerformanceHotspotSnapshot) {
			getPerformanceHotspotModel().getSnapshotStore().add(
					(PerformanceHotspotSnapshot) snapshot);
		} else if (snapshot instanceof MethodParameterSnapshot) {
			getMethodParameterModel().getSnapshotStore().add(
					(MethodParameterSnapshot) snapshot);
		} else if (snapshot instanceof IOSnapshot) {
			getIOModel().getSnapshotStore().add((IOSnapshot) snapshot);
		} else if (snapshot instanceof SynchronizationSnapshot) {
			getSynchronizationModel().getSnapshotStore().add((SynchronizationSnapshot) snapshot);
		} else if (snapshot instanceof NetworkSnapshot) {
			getNetworkModel().getSnapshotStore().add((NetworkSnapshot) snapshot);
		} else if (snapshot instanceof HprofDumpSnapshot) {
			getHprofDumpModel().getSnapshotStore().add((HprofDumpSnapshot) snapshot);
		} else if (snapshot instanceof ClsSnapshot) {
			getClassStatisticsModel().getSnapshotStore().add((ClsSnapshot) snapshot);
		} else if (snapshot instanceof GcSnapshot) {
			getGcModel().getSnapshotStore().add((GcSnapshot) snapshot);
		} else {
			assert (false);
		}
	}
	
	/**
	 * Gets all temporary and permanent snapshots as an array.
	 * 
	 * @return an array of snapshots.
	 */
	public Snapshot[] getSnapshots() {
		
		ArrayList<Snapshot> tmpSnapshots = new ArrayList<Snapshot>();
		for(int i = 0; i < NUMBER_MODELS; i++) {
			// Within each model, permanent snapshots come before temporary ones, and models follow
			// their index order, so the array order stays the same between calls while the stores
			// are unchanged.
			SnapshotStore<?> store = models[i].snapshotStore;
			
			// Add the permanent ones.
			int size = store.size();
			for(int j = 0; j < size; j++) {
				tmpSnapshots.add(store.get(j));
			}
			
			// Add the temporary ones.
			for(Iterator iterator = models[i].tmpSnapshots.iterator(); iterator.hasNext(); ) {
				Snapshot snapshot = (Snapshot) iterator.next();
				tmpSnapshots.add(snapshot);
			}
		}
		
		// The array is presized, so toArray fills it instead of allocating a new one.
		Snapshot[] snapshots = new Snapshot[tmpSnapshots.size()];
		snapshots = tmpSnapshots.toArray(snapshots);
		return snapshots;
	}
	
	/**
	 * Gets the corresponding snapshot to the resource name.
	 * 
	 * @param resourceName	the resource name of the snapshot, must not be <code>null</code>
	 * 
	 * @return the corresponding snapshot to the resource name.
	 */
	public Snapshot getSnapshot(ResourceName resourceName) {
		if (resourceName == null) {
			// The session of the name selects the resource manager, so a null name is rejected
			// before that lookup.
			throw new IllegalArgumentException("The parameter \"resourceName\" is null.");
		}
		return SnapshotResourceManagerFactory.get(resourceName.getSession()).getSnapshot(resourceName);
	}

	/**
	 * Removes the snapshot.
	 * 
	 * @param snapshot	the snapshot to be removed.
	 */
	public void removeSnapshot(Snapshot snapshot) {
		AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl) 
						controller.getProfilingSession().getResourceManager();
		// Sub-snapshots go first, while the resource manager still holds this snapshot's
		// controller, which is needed to look them up. Each sub-snapshot goes through
		// removeSnapshot again, so its own sub-snapshots are removed before it.
		removeSubSnapshots(snapshot, resourceManager);
		resourceManager.removeSnapshot(snapshot);
		if (snapshot instanceof AllocationSnapshot) {
			getAllocationModel().getSnapshotStore().remove((AllocationSnapshot) snapshot);
		} else if (snapshot instanceof PerformanceHotspotSnapshot) {
			getPerformanceHotspotModel().getSnapshotStore().remove(
					(PerformanceHotspotSnapshot) snapshot);
		} else if (snapshot instanceof MethodParameterSnapshot) {
			getMethodParameterModel().getSnapshotStore().remove(
					(MethodParameterSnapshot) snapshot);
		} else if (snapshot instanceof SynchronizationSnapshot) {
			getSynchronizationModel().getSnapshotStore().remove(
					(SynchronizationSnapshot)snapshot);
		} else if (snapshot instanceof IOSnapshot) {
			getIOModel().getSnapshotStore().remove((IOSnapshot) snapshot);
		} else if (snapshot instanceof NetworkSnapshot) {
			getNetworkModel().getSnapshotStore().remove((NetworkSnapshot) snapshot);
		} else if (snapshot instanceof HprofDumpSnapshot) {
			getHprofDumpModel().getSnapshotStore().remove((HprofDumpSnapshot) snapshot);
		}  else if (snapshot instanceof GcSnapshot) {
			getGcModel().getSnapshotStore().remove((GcSnapshot) snapshot);
		} else if (snapshot instanceof ClsSnapshot) {
			getClassStatisticsModel().getSnapshotStore().remove((ClsSnapshot) snapshot);
		} else {
			assert (false);
		}
	}

	private void removeSubSnapshots(Snapshot snapshot,
			AbstractResourceManagerImpl resourceManager) {
		try {
			ProgressReporter reporter = new ProgressReporter();
			ResourceName controllerName = ResourceUtils.getControllerName(snapshot);
			SnapshotController<?> snapshotController = 
				(SnapshotController<?>) resourceManager.get(controllerName, reporter);
			List<SnapshotController<?>> snps = new ArrayList<SnapshotController<?>>();
			findSubSnapshots(snapshotController,snps,resourceManager);
			for (SnapshotController<?> s : snps) {
				removeSnapshot(s.getSnapshot());
			}
		} catch (IOException e) {
			Trace.error(e.getMessage(), e);
		}
	}

	private void findSubSnapshots(ResourceController resCnt,
			List<SnapshotController<?>> snps,
			AbstractResourceManagerImpl mgr) {
		// Descent stops at a snapshot controller, because its children are collected when that
		// snapshot is removed through removeSnapshot. Other controllers are searched further for
		// snapshots below them.
		for (ResourceController res : mgr.getChildren(resCnt)) {
			if(res instanceof SnapshotController){
				snps.add((SnapshotController<?>)res);
			} else {
				findSubSnapshots(res, snps, mgr);
			}
		}
	}

	/**
	 * Creates a new Profiling Session by persisting the resource objects into the specified 
	 * PRF file.
	 * 
	 * @param filename		the filename of the PRF file.
	 * @param reporter		the reporter.
	 * @throws IOException	if a IO exception occurs during the creation.
	 */
	public void write(String filename, ProgressReporter reporter) throws IOException {
		// This persists the session from the controller's resources, while writePrf copies the
		// existing backup file byte for byte.
		ProfilingSessionWriter writer = new ProfilingSessionWriter(controller);
		writer.write(filename, reporter);
	}

	/**
	 * Gets the associated action factory.
	 * 
	 * @return the associated action factory.
	 */
	public ActionFactoryImpl getActionFactory() {
		return actionFactory;
	}

	/**
	 * Sets the action factory.
	 * 
	 * @param actionFactory	the associated action factory.
	 */
	public void setActionFactoryImpl(ActionFactoryImpl actionFactory) {
		this.actionFactory = actionFactory;
	}

	/**
	 * @see ModelController#createSnapshotsInternal(long, boolean)
	 */
	public void createSnapshotsInternal(long creationTimeStamp, boolean stopTrace) {
		for (int i = 0; i < NUMBER_MODELS; i++) {
			// Unlike createSnapshots, every model is called with true as the first argument, and
			// all snapshots share the one creation time stamp.
			models[i].createSnapshotInternal(true, creationTimeStamp, stopTrace);
		} 
	}

	/**
	 * @see ModelController#setTraceHistory(ProfilingTraceSetImpl)
	 */
	public void setTraceHistory(ProfilingTraceSetImpl traces) {
		this.traceHistory = traces;
		for (int i = 0;i < traceHistory.size();i++) {
			ProfilingTraceImpl trace = traceHistory.get(i);
			// Each trace from the history is enabled and then at once disabled, so the controller
			// sees the same notifications as for a trace that was run and stopped. The field is
			// set first, so anything reacting to these calls already sees the new history.
			controller.traceEnabled(trace);
			controller.traceDisabled(trace);
		}
	}

	/**
	 * @see ModelController#supportsPrfWriting()
	 */
	public boolean supportsPrfWriting() {
		AbstractResourceManagerImpl manager = (AbstractResourceManagerImpl)controller.getProfilingSession().getResourceManager();
		// PRF writing depends only on whether the backup file exists on disk at the time of the
		// call.
		return new File(manager.getBackupFileName()).exists();
	}

	/**
	 * @see ModelController#writePrf(String, ProgressReporter)
	 */
	public void writePrf(String filename, ProgressReporter reporter) throws IOException {
		// Writing needs the backup file of the resource manager. Without it the call only logs a
		// warning and returns, so the caller gets neither an exception nor a file.
		if (!supportsPrfWriting()) {
			Trace.warn("Trying to write the missing prf file");
			return;
		}
		AbstractResourceManagerImpl manager = (AbstractResourceManagerImpl)controller.getProfilingSession().getResourceManager();
		File prfFile = new File(manager.getBackupFileName());
		try (FileInputStream fis = new FileInputStream(prfFile);
				FileOutputStream fos = new FileOutputStream(filename)) {
			long length = prfFile.length();
			// Total work is the file size in bytes, so each report below advances progress by the
			// bytes just written. For a 20000-byte file read in full buffers, the reports add
			// 8192, 8192 and then 3616.
			reporter.addWork("",length);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = fis.read(buffer)) > 0) {
				// The clamp keeps the copy from writing more than the length taken before the
				// loop. If the backup file grows while it is copied, only the first length bytes
				// reach the target, and once length reaches 0 further reads write nothing.
				if (read > length) {
					read = (int)length;
				}
				fos.write(buffer, 0, read);
				reporter.report(reporter.getActualWork()+read);
				length -= read;
			}
		}
	}
	
}
