/*
 * Loads a saved profiling session file through a ProfilingSessionReader and fills the inherited
 * offline resource manager state from it. init parses the file and copies the version info and the
 * event, heart beat and alerts stores into inherited fields. The other methods wrap single session
 * stores in ResourceReaderImpl instances, pass map data to the session, rebuild snapshots and
 * register resources in resourceMap, raising nextUniqueResourceId past every id they read.
 * fallback deletes the extracted files and, for snapshot files, re-reads only the basic session
 * parts.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;

/**
 * Provides functionality to handle files which contain profiling sessions with snapshots (*.snp).
 */
public final class SnpOfflineResourceManagerImpl extends OfflineResourceManagerImpl {

	/**
	 * All session data comes from this reader; later methods ask it for each store again instead
	 * of using the fields copied in init.
	 */
	private final ProfilingSessionReader sessionReader;
	/**
	 * Only fallback reads this flag: when true it re-parses the basic session parts after the
	 * cleanup.
	 */
	private final boolean isSnapshotFile;
	
	/**
	 * Constructor.
	 * 
	 * @param filename Name of the file.
	 * @param isSnapshotFile Whether the file is a snapshot file.
	 * @param sessionReader Reader for the profiling session.
	 * @param controller Controller.
	 * @param directory Directory for extraction.
	 * @throws IOException Thrown in error case.
	 */
	public SnpOfflineResourceManagerImpl(String filename, boolean isSnapshotFile,ProfilingSessionReader sessionReader, ControllerImpl controller, String directory) throws IOException {
		super(controller, directory);
		this.sessionReader = sessionReader;
		this.isSnapshotFile = isSnapshotFile;
	}
	
	/**
	 * Parses the session and takes over its stores.
	 * @throws IOException Thrown in error case.
	 */
	@Override
	public void init() throws IOException {
		// The four inherited fields are assigned only after parse returns; if it throws, none of
		// them is changed.
		sessionReader.parse();
		
		versionInfo = sessionReader.getVersionInfo();
		eventStore = sessionReader.getEventStore();
		heartBeatStore = sessionReader.getHeartBeatStore();
		alertsStore = sessionReader.getAlertsStore();
	}
	
	public long calculateLoadWork() {
		return sessionReader.calculateLoadWork();
	}
	
	/**
	 * Returns a resource reader to the heart beat information.
	 * 
	 * @return ResourceReader.
	 * @throws IOException Thrown in error case.
	 */
	public ResourceReaderImpl getHeartBeatReader() throws IOException {
		// Each call opens a new reader over the heart beat store; the caller owns it and should
		// close it, as readMapInfo does with its own reader.
		return new ResourceReaderImpl(0, -1, sessionReader.getHeartBeatStore().asDataProvider(), controller, null);		
	}
	
	/**
	 * Returns a resource reader to the alerts information. Returns null if the file does not exist.
	 * @return ResourceReader.
	 * @throws IOException Thrown in error case.
	 */
	public ResourceReaderImpl getAlertsReader() throws IOException {
		ResourceReaderImpl reader = null;
		
		try {
			// Two cases give null: the session has no alerts store, or the try block throws
			// FileNotFoundException, which is logged as a warning instead of propagating. Other
			// IOExceptions still reach the caller.
			if (sessionReader.getAlertsStore() == null) {
				return null;
			}
			reader = new ResourceReaderImpl(0, -1, sessionReader.getAlertsStore().asDataProvider(), controller, null);			
		} catch (FileNotFoundException e) {
			Trace.warn("The alerts store file is not available in the workspace: " + e.getMessage());
		}
		
		return reader;		
	}
	
	/**
	 * Returns a resource reader to read out the JVM trace information.
	 * @return ResourceReader.
	 * @throws IOException Thrown in error case.
	 */
	public ResourceReaderImpl getTraceInfoReader() throws IOException {
		return new ResourceReaderImpl(0, -1, sessionReader.getTraceInfoStore().asDataProvider(), controller, null);		
	}
	
	/**
	 * Passes a reader over the map info store to the session together with the session reader's
	 * table counts and GC statistic flag; the session reads the map data from it.
	 */
	public void readMapInfo(ProgressReporter progressReporter) throws IOException {
		ResourceReaderImpl reader = null;
		
		try {
			reader = new ResourceReaderImpl(0, -1, sessionReader.getMapInfoStore().asDataProvider(), controller, null);
			this.session.readMapInfo(reader, 
					sessionReader.getNrOfClassLoaders(), 
					sessionReader.getNrOfClasses(), 
					sessionReader.getNrOfMethods(), 
					sessionReader.getNrOfStackTraces(), 
					sessionReader.getNrOfAnnotationDefinitions(),
					sessionReader.getNrOfMethodParameterSpecifications(),
					sessionReader.getNrOfMethodParameterDefinitionSets(),
					sessionReader.getNrOfHeartBeatPackets(),
					sessionReader.hasGcStatistic(),
					sessionReader.getNrOfHostnames(),
					sessionReader.getNrOfServices(),
					progressReporter
					);
		} finally {
			// The reader is closed even when readMapInfo throws; it is null only if its
			// construction failed, and that exception propagates.
			if (reader != null) {
				reader.close();
			}
		}
	}

	public Snapshot[] readSnapshots() throws IOException {
		ResourceStore[] snapshotStores = sessionReader.getSnapshotStores();
		// The HashSet collapses snapshots that compare equal, so the returned array can be shorter
		// than the number of stores and has no defined order.
		HashSet<Snapshot> snapshots = new HashSet<Snapshot>();
		SnapshotFactory snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());

		for (int i = 0; i < snapshotStores.length; i++) {
			ResourceReaderImpl reader = new ResourceReaderImpl(0, -1, snapshotStores[i].asDataProvider(), controller, null);
			// Each snapshot store starts with a packet holding the resource name and an int id;
			// these assertions check that only when assertions are enabled.
			boolean success = reader.nextPacket();
			assert(success);
			ResourceName name = reader.readResourceName();
			int id = reader.readInt32();
			assert(id >= 0);
			
			// Keeps nextUniqueResourceId above every id seen: starting below 3, ids 3 then 7 raise
			// it to 8, and a later 5 leaves it at 8.
			if (id >= nextUniqueResourceId) {
				nextUniqueResourceId = id + 1;
			}
			SnapshotStore store = null;
			ResourceNameElement[] elements = name.getElements();
			// The first name element selects which model's snapshot store receives the data,
			// covering the same nine kinds as ResourceUtils. An unmatched kind leaves store null,
			// caught only by the assertion.
			if (elements[0] instanceof com.sap.jvm.profiling.snapshot.alloc.Elements.AllocationSnapshotElement) {
				store = controller.getModelController().getAllocationModel().getSnapshotStore();
			} else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.tbs.Elements.PerformanceHotspotSnapshotElement) {
				store = controller.getModelController().getPerformanceHotspotModel().getSnapshotStore();
			} else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.io.Elements.IOSnapshotElement) {
				store = controller.getModelController().getIOModel().getSnapshotStore();
			} else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.mpt.Elements.MethodParameterSnapshotElement) {
				store = controller.getModelController().getMethodParameterModel().getSnapshotStore();
			} else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.sync.Elements.SynchronizationSnapshotElement) {
				store = controller.getModelController().getSynchronizationModel().getSnapshotStore();
			} else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.net.Elements.NetworkSnapshotElement) {
				store = controller.getModelController().getNetworkModel().getSnapshotStore();				
			} else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.hprof.Elements.HprofDumpSnapshotElement) {
				store = controller.getModelController().getHprofDumpModel().getSnapshotStore();							
			} else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.gc.Elements.GcSnapshotElement) {
				store = controller.getModelController().getGcModel().getSnapshotStore();
			} else if (elements[0] instanceof com.sap.jvm.profiling.snapshot.cls.Elements.ClsSnapshotElement) {
				store = controller.getModelController().getClassStatisticsModel().getSnapshotStore();
			}
			assert(store != null);
			
			ProgressReporter reporter = new ProgressReporter();
			try {
				Snapshot snapshot = snapshotFactory.readSnapshot(name, reader, store, reporter);
				
				// HashSet.add keeps an existing equal element, so the earlier one is removed first
				// to let the snapshot read last replace it.
				if (snapshots.contains(snapshot)) {
					snapshots.remove(snapshot);	
				}
				snapshots.add(snapshot);
				// Runs only after the snapshot was read; a failing read skips it, the finally
				// block still closes the reader, and the exception ends the loop.
				store(name, snapshotStores[i], id);
			} finally {
				reporter.finish();
				reader.close();
			}
		}
		Snapshot[] retValue = new Snapshot[snapshots.size()];	
		retValue = snapshots.toArray(retValue);
		return retValue;
	}

	/**
	 * Registers each resource store under the name in its first packet. Null stores and stores
	 * without a packet are skipped, and an IOException on one store is logged so the remaining
	 * stores are still read.
	 */
	public synchronized void readResources() {
		ResourceStore[] resourceStores = sessionReader.getResourceStores();
		for (int i = 0; i < resourceStores.length; i++) {
			ResourceReaderImpl reader = null;
			try {
				if (resourceStores[i] == null) {
					continue;
				}
				
				reader = new ResourceReaderImpl(0, -1, resourceStores[i].asDataProvider(), controller, null);
				
				boolean hasAnotherPacket = reader.nextPacket();
				if (!hasAnotherPacket) {
					continue;
				}
				ResourceName resourceName = reader.readResourceName();
				int resourceId = reader.readInt32();
				
				// A name already in resourceMap keeps its id and only gets its store replaced; a
				// new name takes the id from the file and raises nextUniqueResourceId past it.
				// With two stores for one name, the last store wins while the first id stays.
				ResourceData data = resourceMap.get(resourceName);
				if (data == null) {
					data = new ResourceData();
					data.id = resourceId;
					resourceMap.put(resourceName, data);
					if (resourceId >= nextUniqueResourceId) {
						nextUniqueResourceId = resourceId + 1;
					}
				}
				data.store = resourceStores[i];
			} catch (IOException ex) {
				Trace.warn("Error during reading resource.", ex);
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
	}
	
	/**
	 * Builds the view state store from the directory alone, whereas readViewState also passes the
	 * session's stored view state.
	 */
	public void createViewStateStore() throws IOException {
		this.viewStateStore = new ViewStateStore(directory);				
	}
	
	public void readViewState() throws IOException {
		ResourceStore store = sessionReader.getViewStateStore();
		this.viewStateStore = new ViewStateStore(directory, store.asDataProvider());
	}

	/**
	 * Deletes every entry in the extraction directory except profilingData.prf; then, for snapshot
	 * files only, parses the basic session parts and re-takes the same four fields as init. Other
	 * files get only the cleanup.
	 */
	public void fallback() throws IOException {
		File currentDir = new File(directory);
		File[] files = currentDir.listFiles();
		
		for (int i=0; i<files.length; i++) {
			if (files[i].getName().equals("profilingData.prf")) {
				continue;
			}
			files[i].delete();
		}
		
		if (isSnapshotFile) {
			this.sessionReader.parseBasics();
			
			versionInfo = sessionReader.getVersionInfo();
			eventStore = sessionReader.getEventStore();
			heartBeatStore = sessionReader.getHeartBeatStore();
			alertsStore = sessionReader.getAlertsStore();
		}
	}
}
