/*
 * Offline resource manager that loads a saved profiling session through a ProfilingSessionReader.
 * init parses the reader and copies its version info and its event, heartbeat and alert stores
 * into the inherited fields. The other methods open ResourceReaderImpl readers over the reader's
 * stores for map info, snapshots, resources and view state. Resource queries stay disabled from
 * construction until readResources has registered the stored resources. readSnapshots and
 * readResources both move nextUniqueResourceId past each id they read. fallback deletes files from
 * the session directory and, for snapshot files, re-reads the basic session data.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotFactory;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.elements.GenericSnapshotElement;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;

public final class SnpOfflineResourceManagerImpl extends OfflineResourceManagerImpl
{
	private final ProfilingSessionReader sessionReader;
	private final boolean isSnapshotFile;
	
	public SnpOfflineResourceManagerImpl(String filename, boolean isSnapshotFile, ProfilingSessionReader sessionReader, ControllerImpl controller, String sessionDirectory, File tempDirectory) throws IOException
	{
		super(controller, sessionDirectory, tempDirectory);
		
		// Stays set until readResources has filled resourceMap.
		noResourceQueriesAllowed = true;
		
		this.sessionReader = sessionReader;
		this.isSnapshotFile = isSnapshotFile;
	}
	
	@Override
	public void init() throws IOException
	{
		// The store getters are read after parsing, so they reflect the parsed file.
		sessionReader.parse();
		versionInfo = sessionReader.getVersionInfo();
		eventStore = sessionReader.getEventStore();
		heartBeatStore = sessionReader.getHeartBeatStore();
		alertsStore = sessionReader.getAlertsStore();
	}
	
	public long calculateLoadWork()
	{
		return sessionReader.calculateLoadWork();
	}
	
	public ResourceReaderImpl getHeartBeatReader() throws IOException
	{
		return new ResourceReaderImpl(0, -1, sessionReader.getHeartBeatStore().asDataProvider(), controller, null);
	}
	
	public ResourceReaderImpl getAlertsReader() throws IOException
	{
		try
		{
			// A session without an alerts store yields null. A missing alerts file also yields
			// null; it is logged as a warning rather than thrown.
			if (null == sessionReader.getAlertsStore())
			{
				return null;
			}
			return new ResourceReaderImpl(0, -1, sessionReader.getAlertsStore().asDataProvider(), controller, null);
		} catch (FileNotFoundException e)
		{
			Trace.warn("The alerts store file is not available in the workspace: " + e.getMessage());
		}
		return null;
	}
	
	
	public ResourceReaderImpl getTraceInfoReader() throws IOException
	{
		return new ResourceReaderImpl(0, -1, sessionReader.getTraceInfoStore().asDataProvider(), controller, null);
	}
	
	public void readMapInfo(ProgressReporter progressReporter) throws IOException
	{
		ResourceReaderImpl mapInfoReader = null;
		try
		{
			mapInfoReader = new ResourceReaderImpl(0, -1, sessionReader.getMapInfoStore().asDataProvider(), controller, null);
			session.readMapInfo(mapInfoReader, sessionReader.getMapMetaInfo(), progressReporter);
		}
		finally
		{
			// The reader is closed even when reading the map info throws; it is still null if
			// creating it failed.
			if(mapInfoReader != null)
			{
				mapInfoReader.close();
			}
		}
	}
	
	public synchronized Snapshot[] readSnapshots() throws IOException
	{
		ResourceStore[] stores = sessionReader.getSnapshotStores();
		HashSet<Snapshot> foundSnapshots = new HashSet<Snapshot>();
		SnapshotFactory snapshotFactory = SnapshotFactory.get(controller.getProfilingSession());
		
		for (int i=0;i<stores.length;i++)
		{
			ResourceReaderImpl reader = new ResourceReaderImpl(0, -1, stores[i].asDataProvider(), controller, null);
			// Each snapshot store is read as a first packet holding the snapshot's resource name
			// followed by its unique id.
			boolean hasNext = reader.nextPacket();
			assert(hasNext);
			ResourceName name = reader.readResourceName();
			int uniqueId = reader.readInt32();
			assert(uniqueId >= 0);
			
			// Keeps the next id above every id read, e.g. reading 7 while the next id is 5 sets it
			// to 8.
			if(uniqueId >= nextUniqueResourceId)
			{
				nextUniqueResourceId = uniqueId + 1;
			}
			
			SnapshotStore store = null;
			GenericSnapshotElement snapshotElement = (GenericSnapshotElement)name.getElements()[0];
			// The first name element selects the model by its trace type, and that model's
			// snapshot store receives the snapshot.
			store = controller.getModelController().getModel(snapshotElement.getType().getTraceType()).getSnapshotStore();
			assert(store != null);
			
			ProgressReporter reporter = new ProgressReporter();
			try
			{
				Snapshot snapshot = snapshotFactory.readSnapshot(name, reader, store, reporter);
				// Removing before adding replaces an equal snapshot found earlier with the one
				// read later, since HashSet.add keeps an existing equal element.
				if(foundSnapshots.contains(snapshot))
				{
					foundSnapshots.remove(snapshot);
				}
				
				foundSnapshots.add(snapshot);
				
				store(name, stores[i], uniqueId);
			}
			finally
			{
				// The reporter is finished and the reader closed even when reading fails; the
				// exception still propagates and ends the loop.
				reporter.finish();
				reader.close();
			}
		}
		
		Snapshot[] retValue = new Snapshot[foundSnapshots.size()];
		retValue = foundSnapshots.toArray(retValue);
		
		return retValue;
	}
	
	public synchronized void readResources()
	{
		ResourceStore[] stores = sessionReader.getResourceStores();
	
		for (int i=0;i<stores.length;i++)
		{
			ResourceReaderImpl reader = null;
			try
			{
				// Null stores and stores with no packet are skipped, and an IOException on one
				// store is logged before the loop moves on.
				if (null == stores[i])
					continue;
				reader = new ResourceReaderImpl(0, -1, stores[i].asDataProvider(), controller, null);
				boolean hasNext = reader.nextPacket();
				if (!hasNext)
					continue;
				ResourceName name = reader.readResourceName();
				int resourceId = reader.readInt32();
				
				// For a name already in resourceMap, the existing id is kept and only its store is
				// replaced, so the last store read for a name wins.
				ResourceData resourceData = resourceMap.get(name);
				if(resourceData == null)
				{
					// assertId runs only when assertions are enabled.
					assert(assertId(resourceId, name));
					resourceData = new ResourceData();
					resourceData.id = resourceId;
					resourceMap.put(name, resourceData);
					
					traceMap(name, "Read");
					
					if(resourceId >= nextUniqueResourceId)
					{
						nextUniqueResourceId = resourceId + 1;
					}
				}
				
				resourceData.store = stores[i];
			}
			catch (IOException ex)
			{
				Trace.warn("Error during reading resource.", ex);
			}
			finally
			{
				if (reader != null)
					reader.close();
			}
		}
		
		// Queries are allowed again after the loop, even if some stores could not be read.
		noResourceQueriesAllowed = false;
	}
	
	public void createViewStateStore() throws IOException
	{
		// Creates a view state store in the session directory without reading saved state, unlike
		// readViewState.
		viewStateStore = new ViewStateStore(sessionDirectory);
	}
	
	public void readViewState() throws IOException
	{
		ResourceStore store = sessionReader.getViewStateStore();
		viewStateStore = new ViewStateStore(sessionDirectory, store.asDataProvider());
	}
	
	public void fallback() throws IOException
	{
		// delete possibly partly written files, keeping the main profiling data file
		File resourceDirectory = new File(sessionDirectory);
		File[] resourceFiles = resourceDirectory.listFiles();
		for(int i=0; i<resourceFiles.length; i++)
		{
			// Every other entry in the session directory is deleted, and the results of delete are
			// not checked.
			if(!resourceFiles[i].getName().equals("profilingData.prf"))
			{
				resourceFiles[i].delete();
			}
		}
		
		// Only for snapshot files are the basics re-parsed and the inherited fields refreshed from
		// the reader.
		if(isSnapshotFile)
		{
			// re-read the basic session data
			sessionReader.parseBasics();
			versionInfo = sessionReader.getVersionInfo();
			eventStore = sessionReader.getEventStore();
			heartBeatStore = sessionReader.getHeartBeatStore();
			alertsStore = sessionReader.getAlertsStore();
		}
	}
}
