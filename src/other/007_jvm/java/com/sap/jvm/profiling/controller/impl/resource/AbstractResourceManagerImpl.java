/*
 * Keeps the resources of one profiling session both in memory and as files in a session directory.
 * A map ties each resource name to an entry that may hold the loaded resource, a numeric id, the
 * file store of its serialized form, or any mix of these. A lookup tries the loaded entry first,
 * then re-reads the stored file, then asks a handler to create the resource; newly created
 * resources are queued on a task manager that writes them to per-resource files. The same ids key
 * a view-state store that tracks open, closed, expanded and parent/child state for the resource
 * tree. Closing the manager writes map info, trace history, controller properties and a saved
 * marker into the directory.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.alerts.CreateAlertsController;
import com.sap.jvm.profiling.controller.impl.model.alloc.AllocationModelImpl;
import com.sap.jvm.profiling.controller.impl.model.gc.GcModelImpl;
import com.sap.jvm.profiling.controller.impl.model.io.IOModelImpl;
import com.sap.jvm.profiling.controller.impl.model.mpt.MethodParameterModelImpl;
import com.sap.jvm.profiling.controller.impl.model.net.NetworkModelImpl;
import com.sap.jvm.profiling.controller.impl.model.sync.SynchronizationModelImpl;
import com.sap.jvm.profiling.controller.impl.model.tbs.PerformanceHotspotModelImpl;
import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.PresentationResourceUtil;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.resource.VersionMismatchException;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The constructor leaves the event, heart-beat and alerts writers and stores and the view-state
 * store unset, yet methods here dereference them, so they must be assigned before those methods
 * run; only the alerts store is checked for null.
 */
public abstract class AbstractResourceManagerImpl implements
		ResourceManager, SnapshotResourceManager {

	/**
	 * Bare file names inside the session directory; the constructor and writeOnClose join them
	 * with the directory and File.separator.
	 */
	public static final String EVENT_INFO_FILENAME = "events.tmp";
	public static final String MAP_INFO_FILENAME = "mapInfo.tmp";
	public static final String TRACE_HISTORY_FILENAME = "trcHistory.tmp";
	public static final String HEART_BEAT_INFO_FILENAME = "heartBeat.tmp";
	public static final String ALERTS_INFO_FILENAME = "alerts.tmp";
	public static final String CONTROLLER_PROPERTIES_FILENAME = "controllerProps.tmp";
	/**
	 * Backing file that getStackTraceIdFile opens and removeStackTraceIdFile closes and deletes.
	 */
	public static final String STACK_TRACE_ID_2_INDEX_FILENAME = "id2index.map";
	/**
	 * writeOnClose writes this marker as its very last step, after every other session file.
	 */
	public static final String SAVED_FILENAME = ".saved";
	public static final String RECOVER_FILENAME = ".recover";

	/**
	 * getFilename uses the plain prefix for resources not tied to a snapshot;
	 * getResourceFilenamePrefix picks one of the other prefixes from the snapshot type.
	 */
	protected static final String RESOURCE_FILE_PREFIX = "resource";
	protected static final String ALLOCATION_RESOURCE_FILE_PREFIX = "alloc_snapshot";
	protected static final String PERFORMANCE_RESOURCE_FILE_PREFIX = "perf_snapshot";
	protected static final String MPT_RESOURCE_FILE_PREFIX = "mpt_snaphot";
	protected static final String SYNCHRONIZATION_RESOURCE_FILE_PREFIX = "sync_snaphot";
	protected static final String IO_RESOURCE_FILE_PREFIX = "io_snaphot";
	protected static final String NET_RESOURCE_FILE_PREFIX = "net_snaphot";
	protected static final String HPROF_DUMP_RESOURCE_FILE_PREFIX = "hprof_snaphot";
	protected static final String CLASS_STATISITC_DUMP_RESOURCE_FILE_PREFIX = "class_statistic_snaphot";
	protected static final String GC_RESOURCE_FILE_PREFIX = "gc_snaphot";

	/**
	 * Static, so a change through setResourceCacheUsage applies to every instance; when false, get
	 * never re-reads stored files and always has the handler create the resource again.
	 */
	private static boolean useResourceCache = true;
	
	protected final String eventFilename;
	protected final String heartBeatFilename;
	protected final String alertsFilename;
	protected final String stackIdBackupFileName;

	protected RandomAccessFile stackIdBackupFile;
	protected ResourceWriterImpl eventWriter;
	protected ResourceWriterImpl heartBeatWriter;
	protected ResourceWriterImpl alertsWriter;
	protected ResourceStore eventStore;
	protected ResourceStore heartBeatStore;
	protected ResourceStore alertsStore;
	protected String directory;
	protected ControllerImpl controller;
	protected ProfilingSession session;
	/**
	 * Guarded by this object's monitor in most methods. An entry may hold only a reserved id, only
	 * a store written by a task, or a loaded resource; closed() clears the resource but keeps the
	 * id and store, so the resource can later be re-read.
	 */
	protected Map<ResourceName, ResourceData> resourceMap;
	protected TaskManager taskManager;
	protected ViewStateStore viewStateStore;
	/**
	 * Cached result of the last chunk-header scan of the event store, together with the total
	 * packet count summed from it; both are refreshed only when a bookmark asks for more packets
	 * than the count knows.
	 */
	protected ChunkHeaderMetaData[] eventMetaData;
	protected long nrOfEventPackets;
	/**
	 * Starts at 1 and is only incremented here, so ids are not reused within an instance, not even
	 * after clearCache empties the map.
	 */
	protected int nextUniqueResourceId;
	private ResourceNameElementsHandler elementsHandler;
	/**
	 * Interning table for name elements: the keys are weak, and the value is a WeakReference
	 * because a strong value would keep its own key reachable and the entry would never be
	 * dropped.
	 */
	private final WeakHashMap<ResourceNameElement, WeakReference<ResourceNameElement>> elements;
	/**
	 * Set at the end of close; isOpen, getChildren and closed() check it so calls made after
	 * shutdown do not touch the cleared map.
	 */
	private boolean closed;
	
	/**
	 * Derives every absolute file name from the directory, creates the directory when it is
	 * missing, and registers this instance with SnapshotResourceManagerFactory under the session,
	 * which is how getBaseSnapshotName later finds a manager from a name's session.
	 */
	public AbstractResourceManagerImpl(final ControllerImpl controller,
			final String directory) throws IOException {
		super();
		this.controller = controller;
		this.session = controller.getProfilingSession();
		this.directory = directory;
		File file = new File(directory);
		if (file.exists() == false) {
			// The result of mkdirs is ignored; a failure shows up only when a file in the
			// directory is opened.
			file.mkdirs();
		}
		this.eventFilename = this.directory + File.separator
				+ EVENT_INFO_FILENAME;
		this.heartBeatFilename = this.directory + File.separator
				+ HEART_BEAT_INFO_FILENAME;
		this.alertsFilename = this.directory + File.separator
				+ ALERTS_INFO_FILENAME;
		this.stackIdBackupFileName = this.directory + File.separator
				+ STACK_TRACE_ID_2_INDEX_FILENAME;
		this.resourceMap = new HashMap<ResourceName, AbstractResourceManagerImpl.ResourceData>();
		this.taskManager = new TaskManager();
		this.nextUniqueResourceId = 1; // invalid id is not allowed
		this.elementsHandler = new ResourceNameElementsHandler();
		SnapshotResourceManagerFactory.set(session, this);
		this.elements = new WeakHashMap<ResourceNameElement, WeakReference<ResourceNameElement>>();
	}
	
	public ControllerImpl getController() {
		return controller;
	}
	
	public PacketResourceWriter getEventWriter() {
		return this.eventWriter;
	}

	public PacketResourceWriter getHeartBeatWriter() {
		return this.heartBeatWriter;
	}

	public PacketResourceWriter getAlertsWriter() {
		return this.alertsWriter;
	}
	
	/**
	 * Flushes pending events so the store holds everything written so far, then wraps the whole
	 * store in a reader (start 0, count -1, no chunk metadata); on an IOException it traces the
	 * error and returns null.
	 */
	public ProfilingReader getEventReader() {
		try {
			if (this.eventWriter != null)
				this.eventWriter.flush();
			ResourceReaderImpl packetReader = new ResourceReaderImpl(0, -1,
					this.eventStore.asDataProvider(), this.controller, null);
			return this.session.getReader(packetReader, null);
		} catch (IOException ex) {
			Trace.error("Could not get event reader", ex);
		}
		return null;
	}

	/**
	 * Returns a reader for the inclusive packet range between two bookmarks; the reporter and
	 * threadFilter are used only for a rescan and for filtering. Cancellation propagates, while
	 * any other IOException is traced and gives null.
	 */
	public ProfilingReader getEventReader(final Bookmark start,
			final Bookmark end, ThreadFilter threadFilter,
			final ProgressReporter reporter) throws OperationCanceledException {
		try {
			if (this.eventWriter != null)
				this.eventWriter.flush();
			ResourceDataProvider dataProvider = this.eventStore
					.asDataProvider();
			// On the first call nrOfEventPackets is 0, so any end bookmark past packet 0 triggers
			// a full scan; later calls rescan only when the end lies beyond the packets counted at
			// the last scan.
			if (end.getNrOfReadEvents() > this.nrOfEventPackets) {
				reporter.setWork(I18n.___2("Scanning the snapshot (<%> %)"),
						dataProvider.length());
				this.eventMetaData = ResourceReaderImpl
						.generateChunkHeaderMetaData(dataProvider, reporter);
				this.nrOfEventPackets = 0;
				for (int i = 0; i < this.eventMetaData.length; i++) {
					this.nrOfEventPackets += this.eventMetaData[i]
							.getNrOfPackets();
				}
				// The scan reads through the provider, so it is rewound before the packet reader
				// uses it.
				dataProvider.seek(0);
			}

			// The count is inclusive of both ends: a start at packet 100 and an end at packet 149
			// give 149 - 100 + 1 = 50 packets.
			ResourceReaderImpl packetReader = new ResourceReaderImpl(start
					.getNrOfReadEvents(), end.getNrOfReadEvents()
					- start.getNrOfReadEvents() + 1, dataProvider,
					controller, this.eventMetaData);
			ProfilingReader reader = session.getReader(packetReader, threadFilter);
			// The packet reader reports how many packets precede the requested start; they are
			// consumed here so the first packet the caller reads is the start packet.
			long nrOfStartPacketsToSkip = packetReader.getNrOfPacketsToSkip();
			while (nrOfStartPacketsToSkip > 0) {
				reader.nextPacket();
				nrOfStartPacketsToSkip--;
			}
			return reader;

		} catch (OperationCanceledException e) {
			throw e;
		} catch (IOException ex) {
			Trace.error("Could not get event reader", ex);
		}
		return null;
	}

	/**
	 * Reuses the id of a name already in the map; for an unknown name each call draws a fresh id
	 * without recording it. The first packet written holds the resource name followed by the id,
	 * the same order getResourceFromFileSystem reads back. The type code depends only on whether
	 * the name is a snapshot name.
	 */
	public ResourceWriterImpl getWriter(ResourceName resourceName)
			throws IOException {
		int uniqueResourceId = getUniqueResourceIdentifier(resourceName);
		String filename = getFilename(resourceName, uniqueResourceId);
		short type = ResourceUtils.isSnapshotName(resourceName) ? (short) 5002
				: (short) 5004;
		ResourceWriterImpl retValue = new ResourceWriterImpl(filename, session, type,
				(short) 1, false);
		retValue.initializePacket((short) 30000);
		resourceName.write(retValue);
		retValue.writeInt32(uniqueResourceId);

		return retValue;
	}
	
	/**
	 * Built from the same file name getWriter would use for this name, with "_addon" appended, so
	 * add-on files sit next to the resource file.
	 */
	public String getAddonPrefix(ResourceName name) {
		return getFilename(name, getUniqueResourceIdentifier(name)) + "_addon";
	}

	/**
	 * Examples: a snapshot-related name of allocation snapshot 3 with id 7 gives
	 * dir/alloc_snapshot_3_7; the snapshot name itself gives dir/alloc_snapshot_3 with no id; a
	 * plain resource with id 7 gives dir/resource_7.
	 */
	private String getFilename(ResourceName resourceName, int id) {
		String resourceFileName = RESOURCE_FILE_PREFIX;
		if (ResourceUtils.isSnapshotRelated(resourceName)) {
			Snapshot snapshot = getSnapshot(resourceName);
			assert (snapshot != null);
			resourceFileName = getResourceFilenamePrefix(snapshot.getType())
					+ "_" + snapshot.getId();
		}
		if (ResourceUtils.isSnapshotName(resourceName))
			return this.directory + File.separator + resourceFileName;
		return this.directory + File.separator + resourceFileName + "_" + id;
	}

	/**
	 * Resolution order: the loaded entry, then the stored file when caching is on, then creation
	 * by the handler. A handler lookup that finds nothing raises an IOException, and only a
	 * freshly created resource is queued for writing to disk.
	 */
	public Resource get(final ResourceName name,
			final ProgressReporter progressReporter) throws IOException {
		Resource resource = getResource(name);
		if (resource != null) {
			return resource;
		}
		ResourceHandler resourceHandler = getHandler(name);
		if (resourceHandler == null) {
			throw new IOException("Could not get resource handler for " + name);
		}
		ResourceData resourceData = null;
		if (useResourceCache) {
			resourceData = getResourceFromFileSystem(name, resourceHandler, progressReporter);
		}
	
		// storeResource returns the earlier resource if another thread stored one first, so every
		// caller gets the same instance.
		if (resourceData != null) {
			return storeResource(resourceData.resource, resourceData.id);
		}
		
		int id;
		// Reserving the id under the manager lock makes sure the entry exists, so it can be used
		// as a lock of its own below.
		synchronized (this) {
			id = getUniqueResourceIdentifier(name);
			storeResource(name, id);
			resourceData = resourceMap.get(name);
		}

		Resource retValue;
		// The lock is the entry rather than the manager, so a slow create blocks only callers of
		// the same name; a second caller waits here and then returns the first caller's resource.
		synchronized (resourceData) {
			if (resourceData.resource != null) {
				return resourceData.resource;
			}
			resource = resourceHandler.create(name, progressReporter);
			assert (resource != null);
			retValue = storeResource(resource, id);
		}
		// Equality means this call's resource was the one stored, so exactly one write task is
		// queued per created resource.
		if (retValue == resource) {
			taskManager.add(new ResourceWriteTask(resourceHandler, name, resource));
		}
		return retValue;
	}

	/**
	 * Scans the map linearly for the id. An entry that is already loaded is returned directly, an
	 * entry that is only registered is resolved through get by name, and an unknown id gives null.
	 */
	public Resource get(int id, final ProgressReporter progressReporter) throws IOException {
		ResourceName resourceName = null;
		synchronized (this) {
			for (Map.Entry<ResourceName, ResourceData> current : this.resourceMap.entrySet()) {
				if (current.getValue().id != id) {
					continue;
				}
				if (current.getValue().resource != null) {
					return current.getValue().resource;
				}
				resourceName = current.getKey();
				break;
			}	
		}
		if (resourceName == null) {
			return null;
		}
		return get(resourceName, progressReporter);		
	}
	
	/**
	 * Interns elements: while an equal element read earlier is still reachable, that instance is
	 * returned, so equal names share element objects.
	 */
	public ResourceNameElement readResourceNameElement(ResourceReader reader)
			throws IOException {
		ResourceNameElement result = elementsHandler.readElement(reader);
		synchronized (elements) {
			WeakReference<ResourceNameElement> ref = elements.get(result);
			if (ref != null) {
				ResourceNameElement orig = ref.get();
				// The referent may have been collected while the key was still in the map; in that
				// case the newly read element replaces it.
				if (orig != null) {
					return orig;
				}
			}
			elements.put(result, new WeakReference<ResourceNameElement>(result));
			return result;
		}
	}

	public void writeResourceNameElement(final ResourceNameElement element,
			final ResourceWriter writer) throws IOException {
		elementsHandler.writeElement(element, writer);
	}

	public ResourceNameImpl createResourceName(ResourceNameElement element) {
		return new ResourceNameImpl(controller, element);
	}

	/**
	 * Flushes first so the copy includes buffered events, and passes whether the controller is a
	 * RemoteController on to copyContent.
	 */
	public void writeEventInfo(final RandomAccessFile file,
			final ProgressReporter reporter) throws IOException {
		if (this.eventWriter != null)
			this.eventWriter.flush();
		this.eventStore.copyContent(file, this.controller instanceof RemoteController,
				reporter);
	}

	public void writeHeartBeatInfo(final RandomAccessFile file,
			final ProgressReporter reporter) throws IOException {
		if (this.heartBeatWriter != null)
			this.heartBeatWriter.flush();
		this.heartBeatStore.copyContent(file,
				this.controller instanceof RemoteController, reporter);
	}

	public void writeAlertsInfo(final RandomAccessFile file,
			final ProgressReporter reporter) throws IOException {
		if (this.alertsWriter != null)
			this.alertsWriter.flush();
		// Without an alerts store nothing is written; getAlertsInfoPayloadLength reports 0 in the
		// same case, so length and content agree.
		if (this.alertsStore != null)
			this.alertsStore.copyContent(file,
					this.controller instanceof RemoteController, reporter);
	}

	/**
	 * Each call opens a new read-write handle, which creates the file if needed, and keeps the
	 * newest handle in the field. An IOException is traced and rethrown unchecked.
	 */
	public synchronized RandomAccessFile getStackTraceIdFile() {
		try {
			this.stackIdBackupFile = new RandomAccessFile(
					this.stackIdBackupFileName, "rw");
		} catch (IOException ex) {
			Trace.error("Cannot create the stack trace id2index file.", ex);
			throw new RuntimeException("Cannot create the stack trace id2index file");
		}
		return this.stackIdBackupFile;
	}

	/**
	 * Closes the last handle handed out and then deletes the file; the result of delete is
	 * ignored.
	 */
	public void removeStackTraceIdFile() {
		if (this.stackIdBackupFile != null) {
			try {
				this.stackIdBackupFile.close();
			} catch (IOException ex) {
				Trace.warn("Error during closing stack trace id2index file.",
						ex);
			}
		}
		// remove the file
		new File(this.stackIdBackupFileName).delete();
	}

	/**
	 * Expects the snapshot's controller name to have an entry. It marks that view closed, deletes
	 * the backing file of every entry belonging to the snapshot when the file name matches a
	 * resource pattern, and drops those entries from the map.
	 */
	public synchronized void removeSnapshot(final Snapshot snapshot) {
		ResourceName snapshotName = snapshot.asResourceName();
		ResourceName controllerName = ResourceUtils.getControllerName(snapshot);
		ResourceData snpData = this.resourceMap.get(controllerName);
		this.viewStateStore.closed(snpData.id);
		// Keys are collected and removed after the loop because removing from a HashMap while
		// iterating over its entry set throws ConcurrentModificationException.
		List<ResourceName> toRemove = new LinkedList<ResourceName>();  
		for (Map.Entry<ResourceName, ResourceData> entry : this.resourceMap
				.entrySet()) {
			if (snapshotName.equals(ResourceUtils.getSnapshotName(entry
					.getKey()))) {
				File file = new File(entry.getValue().store.getFilename());
				if (OfflineResourceManagerImpl.isResource(file.getName())
						|| OfflineResourceManagerImpl
								.isSnapshotResource(file.getName())) {
					if (!file.delete()) {
						Trace.warn("Cannot remove file: " + file.getName());
					}
					// View-state entries are dropped only for snapshot controller names; other
					// removed resources keep theirs.
					if (ResourceUtils.isSnapshotControllerName(entry.getKey())) {
						this.viewStateStore.removeInvalidSnpEntry(entry
								.getValue().id);
					}
				}
				toRemove.add(entry.getKey());
			}
		}
		for (ResourceName resourceName : toRemove) {
			this.resourceMap.remove(resourceName);
		}
	}

	/**
	 * Together with getStatisticResourceNames this splits the map keys by isSnapshotName, so each
	 * key appears in exactly one of the two arrays.
	 */
	public synchronized ResourceName[] getSnapshotResourceNames() {
		ArrayList<ResourceName> snapshotResourceNames = new ArrayList<ResourceName>();
		Iterator<ResourceName> names = this.resourceMap.keySet().iterator();
		while (names.hasNext()) {
			ResourceName resourceName = names.next();
			if (ResourceUtils.isSnapshotName(resourceName)) {
				snapshotResourceNames.add(resourceName);
			}
		}
		ResourceName[] retValue = new ResourceName[snapshotResourceNames.size()];
		retValue = snapshotResourceNames.toArray(retValue);
		return retValue;
	}

	public synchronized ResourceName[] getStatisticResourceNames() {
		ArrayList<ResourceName> statisticResourceNames = new ArrayList<ResourceName>();
		Iterator<ResourceName> names = this.resourceMap.keySet().iterator();
		while (names.hasNext()) {
			ResourceName resourceName = names.next();
			if (!ResourceUtils.isSnapshotName(resourceName)) {
				statisticResourceNames.add(resourceName);
			}
		}
		ResourceName[] retValue = new ResourceName[statisticResourceNames.size()];
		retValue = statisticResourceNames.toArray(retValue);
		return retValue;
	}

	/**
	 * Writes nothing while the entry has no store yet, for instance while its write task is still
	 * queued.
	 */
	public synchronized void writeResource(ResourceName resourceName,
			RandomAccessFile file, ProgressReporter reporter)
			throws IOException {
		ResourceData resourceData = this.resourceMap.get(resourceName);
		if (resourceData != null && resourceData.store != null) {
			resourceData.store.copyContent(file, reporter);
		}
	}

	/**
	 * Works in three phases: it checks the resource and prepares writer and handler under the
	 * lock, writes without holding the lock, then records the new store under the lock. Resources
	 * that are not loaded or not modifiable are skipped.
	 */
	public void updateResource(ResourceName resourceName,
			ProgressReporter reporter) throws IOException {
		ResourceWriterImpl writer = null;
		ResourceHandler handler = null;
		Resource resource = null;
		synchronized (this) {
			ResourceData resourceData = this.resourceMap.get(resourceName);
			resource = resourceData.resource;
			if (resource == null || resource.isModifiable() == false) {
				return;
			}
			writer = getWriter(resourceName);
			handler = getHandler(resourceName);
		}
		handler.write(resourceName, resource, writer, reporter);
		writer.close();
		// Checked again because closed() may have released the resource during the write; in that
		// case the entry keeps its previous store.
		synchronized (this) {
			ResourceData resourceData = this.resourceMap.get(resourceName);
			resource = resourceData.resource;
			if (resource == null || resource.isModifiable() == false) {
				return;
			}
			resourceData.store = new ResourceStore(writer.getFilename());
		}
	}

	/**
	 * Appends every stored resource file one after another, in the map's iteration order; entries
	 * without a store are skipped.
	 */
	public synchronized void writeResources(final RandomAccessFile file,
			final ProgressReporter reporter) throws IOException {
		Iterator<ResourceData> it = this.resourceMap.values().iterator();
		while (it.hasNext()) {
			ResourceData data = it.next();
			if (data.store == null) {
				continue;
			}
			data.store.copyContent(file, reporter);
		}
	}

	public void writeViewState(final RandomAccessFile file,
			final ProgressReporter reporter) throws IOException {
		this.viewStateStore.writePayload(file, reporter);
	}

	/**
	 * Translates between names and the ids the view-state store works with; a negative parent id
	 * means no parent, and the parent name is found by a linear search over the entries.
	 */
	public synchronized ResourceName getParent(ResourceName child) {
		ResourceData resourceData = this.resourceMap.get(child);
		int childId = resourceData.id;
		assert childId > 0;
		int parentId = this.viewStateStore.getParent(childId);
		if (parentId < 0)
			return null;
		Iterator<Map.Entry<ResourceName, ResourceData>> it = this.resourceMap
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<ResourceName, ResourceData> entry = it.next();
			if (entry.getValue().id == parentId)
				return entry.getKey();
		}
		return null;
	}

	/**
	 * Both names must already have entries; the child's snapshot-controller flag is passed on to
	 * the view-state store.
	 */
	public synchronized void setParent(ResourceName parent, ResourceName child) {
		ResourceData parentResourceData = this.resourceMap.get(parent);
		int parentId = parentResourceData.id;
		assert parentId > 0;
		ResourceData childResourceData = this.resourceMap.get(child);
		int childId = childResourceData.id;
		assert childId > 0;
		this.viewStateStore.setParent(parentId, childId, ResourceUtils
				.isSnapshotControllerName(child));
	}

	/**
	 * Reads the map without taking the lock, unlike most other lookups here.
	 */
	public int getId(Resource resource) {
		ResourceData resourceData = this.resourceMap.get(resource
				.getResourceName());
		assert (resourceData != null);
		return resourceData.id;
	}

	/**
	 * This method closes all the writers which are open.
	 */
	public void closeWriters() {
		// Nested finally blocks make sure each writer field is set to null and the next writer is
		// still attempted even if a close throws an unchecked exception; IOExceptions are only
		// traced.
		try {
			if ((this.eventWriter != null) && (!this.eventWriter.isClosed())) {
				try {
					this.eventWriter.close();
				} catch (IOException ex) {
					Trace.error("Error while closing the event writer", ex);
				}
			}
		} finally {
			this.eventWriter = null;
			try {
				if ((this.heartBeatWriter != null)
						&& (!this.heartBeatWriter.isClosed())) {
					try {
						this.heartBeatWriter.close();
					} catch (IOException ex) {
						Trace
								.error(
										"Error while closing the heart beat writer",
										ex);
					}
				}
			} finally {
				this.heartBeatWriter = null;
				try {
					if ((this.alertsWriter != null)
							&& (!this.alertsWriter.isClosed())) {
						try {
							this.alertsWriter.close();
						} catch (IOException ex) {
							Trace.error("Error while closing the alerts writer",
									ex);
						}
					}
				} finally {
					this.alertsWriter = null;
				}
			}
		}
	}

	/**
	 * The order matters: background writes stop first so none overlaps the final writes,
	 * writeOnClose needs the map for statistic names so it runs before the clear, and the writers
	 * are closed last. An IOException while writing is traced and closing goes on.
	 */
	public void close() {
		assert (!this.closed);
		this.taskManager.stop();
		try {
			writeOnClose();
		} catch (IOException ex) {
			Trace.error("Could not write offline resource", ex);
		}
		if (this.viewStateStore != null)
			this.viewStateStore.close();
		removeStackTraceIdFile();
		this.resourceMap.clear();
		closeWriters();
		this.closed = true;
	}

	/**
	 * Each create method below delegates to createSnapshot with its own type, casts the result,
	 * and reports the new snapshot and the view to attach it to through
	 * controller.snapshotCreated.
	 */
	public AllocationSnapshot createAllocationSnapshot(final String name,
			final ResourceName resourceName,
			final ResourceName parentViewName,
			final ProgressReporter reporter) throws IOException {
		AllocationSnapshot snapshot = (AllocationSnapshot) createSnapshot(
				SnapshotType.ALLOCATION_SNAPSHOT, name, resourceName, reporter);
		this.controller.snapshotCreated(snapshot, parentViewName);
		return snapshot;
	}

	public PerformanceHotspotSnapshot createPerformanceHotspotSnapshot(
			final String name, final ResourceName resourceName,
			final ResourceName parentViewName,
			final ProgressReporter reporter) throws IOException {
		PerformanceHotspotSnapshot snapshot = (PerformanceHotspotSnapshot) createSnapshot(
				SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT, name, resourceName,
				reporter);
		this.controller.snapshotCreated(snapshot, parentViewName);
		return snapshot;
	}

	public IOSnapshot createIOSnapshot(final String name,
			final ResourceName resourceName,
			final ResourceName parentViewName,
			final ProgressReporter reporter) throws IOException {
		IOSnapshot snapshot = (IOSnapshot) createSnapshot(
				SnapshotType.IO_SNAPSHOT, name, resourceName, reporter);
		this.controller.snapshotCreated(snapshot, parentViewName);
		return snapshot;
	}

	public SynchronizationSnapshot createSynchronizationSnapshot(
			final String name, final ResourceName resourceName,
			final ResourceName parentViewName, final ProgressReporter reporter)
			throws IOException {
		SynchronizationSnapshot snapshot = (SynchronizationSnapshot) createSnapshot(
				SnapshotType.SYNCHRONIZATION_SNAPSHOT, name, resourceName,
				reporter);
		this.controller.snapshotCreated(snapshot, parentViewName);
		return snapshot;
	}

	public NetworkSnapshot createNetworkSnapshot(final String name,
			final ResourceName resourceName,
			final ResourceName parentViewName,
			final ProgressReporter reporter) throws IOException {
		NetworkSnapshot snapshot = (NetworkSnapshot) createSnapshot(
				SnapshotType.NETWORK_SNAPSHOT, name, resourceName, reporter);
		this.controller.snapshotCreated(snapshot, parentViewName);
		return snapshot;
	}

	public MethodParameterSnapshot createMethodParameterSnapshot(
			final String name, final ResourceName resourceName,
			final ResourceName parentViewName, final ProgressReporter reporter)
			throws IOException {
		MethodParameterSnapshot snapshot = (MethodParameterSnapshot) createSnapshot(
				SnapshotType.METHOD_PARAMETER_SNAPSHOT, name, resourceName,
				reporter);
		this.controller.snapshotCreated(snapshot, parentViewName);
		return snapshot;
	}

	/**
	 * Like the other create methods; createSnapshot has a branch for GC_SNAPSHOT, so the cast
	 * receives a GC snapshot.
	 */
	public GcSnapshot createGcSnapshot(final String name,
			final ResourceName resourceName,
			final ResourceName parentViewName,
			final ProgressReporter reporter) throws IOException {
		GcSnapshot snapshot = (GcSnapshot) createSnapshot(
				SnapshotType.GC_SNAPSHOT, name, resourceName, reporter);
		this.controller.snapshotCreated(snapshot, parentViewName);
		return snapshot;
	}

	
	/**
	 * Returns null for names not related to a snapshot. Otherwise it returns an existing snapshot
	 * with the derived name, or builds a virtual sub-snapshot on top of the parent snapshot, which
	 * it resolves recursively, filtered by the inner name elements.
	 */
	public synchronized Snapshot getSnapshot(final ResourceName name) {
		if (!ResourceUtils.isSnapshotRelated(name)) {
			return null;
		}

		ResourceName snapshotName = ResourceUtils.createSnapshotName(name,
				this.controller);
		Snapshot snapshot = getSnapshotInternal(snapshotName);
		if (snapshot != null) {
			return snapshot;
		}

		ResourceName parentName = ResourceUtils
				.getParentSnapshotName(snapshotName);
		// The recursion ends at the first ancestor that already exists as a snapshot or whose name
		// is not snapshot related, where it yields null.
		Snapshot parentSnapshot = getSnapshot(parentName);
		ResourceNameElement[] elements = snapshotName.getElements();
		// With five elements the loop keeps indices 1 to 3, so three filters; with two or fewer
		// elements the list stays empty.
		List<ResourceNameElement> filterElements = new ArrayList<ResourceNameElement>();

		// the first and the last element are not used as filters
		for (int i = 1; i < elements.length - 1; ++i) {
			filterElements.add(elements[i]);
		}

		final ProgressReporter reporter = new ProgressReporter();
		try {
			/*
			 * create the snapshot virtually
			 */
			if (parentSnapshot instanceof AllocationSnapshot) {
				AllocationModelImpl allocModelImpl = this.controller
						.getModelController().getAllocationModel();
				return allocModelImpl.createSnapshot("Virtual Sub Snapshot",
						(AllocationSnapshot) parentSnapshot, filterElements,
						true, reporter);
			}
			if (parentSnapshot instanceof PerformanceHotspotSnapshot) {
				PerformanceHotspotModelImpl perfModelImpl = this.controller
						.getModelController().getPerformanceHotspotModel();
				return perfModelImpl.createSnapshot("Virtual Sub Snapshot",
						(PerformanceHotspotSnapshot) parentSnapshot,
						filterElements, true, reporter);
			}
			if (parentSnapshot instanceof MethodParameterSnapshot) {
				MethodParameterModelImpl mptModelImpl = this.controller
						.getModelController().getMethodParameterModel();
				return mptModelImpl.createSnapshot("Virtual Sub Snapshot",
						(MethodParameterSnapshot) parentSnapshot,
						filterElements, true, reporter);
			}
			if (parentSnapshot instanceof IOSnapshot) {
				IOModelImpl ioModelImpl = this.controller.getModelController()
						.getIOModel();
				return ioModelImpl.createSnapshot("Virtual Sub Snapshot",
						(IOSnapshot) parentSnapshot, filterElements, true,
						reporter);
			}
			if (parentSnapshot instanceof SynchronizationSnapshot) {
				SynchronizationModelImpl syncModelImpl = this.controller
						.getModelController().getSynchronizationModel();
				return syncModelImpl.createSnapshot("Virtual Sub Snapshot",
						(SynchronizationSnapshot) parentSnapshot,
						filterElements, true, reporter);
			}
			if (parentSnapshot instanceof NetworkSnapshot) {
				NetworkModelImpl netModelImpl = this.controller
						.getModelController().getNetworkModel();
				return netModelImpl.createSnapshot("Virtual Sub Snapshot",
						(NetworkSnapshot) parentSnapshot, filterElements, true,
						reporter);
			}
			if (parentSnapshot instanceof GcSnapshot) {
				GcModelImpl gcModelImpl = this.controller.getModelController()
						.getGcModel();
				return gcModelImpl.createSnapshot("Virtual Sub Snapshot",
						(GcSnapshot) parentSnapshot, filterElements, true,
						reporter);
			}
		} catch (OperationCanceledException e) {
			/*
			 * the return value is null, the trace is merely for debugging
			 * purposes
			 */
			Trace.debug("Creating the snapshot was cancelled", e);
			// A cancelled creation gives null, and an IOException also ends at the final return
			// null after being traced.
			return null;
		} catch (IOException e) {
			/*
			 * the returned value is null, we write out an error trace to know
			 * that something went wrong.
			 */
			Trace.error("Could not create the snapshot", e);
		} finally {
			// Runs on every exit, including the early returns inside the try.
			reporter.finish();
		}
		return null;
	}

	/**
	 * Rebuilds a name from the snapshot's first element plus every following element that does not
	 * define a snapshot, up to and including the first SnapshotEndTag. For elements [root,
	 * filterA, def, end, tail], where def defines a snapshot, the result is root/filterA/end.
	 */
	public ResourceName getBaseSnapshotName(ResourceName name) {
		SnapshotResourceManager manager = 
			SnapshotResourceManagerFactory.get(name.getSession());
		ResourceName snapshotName = manager.getSnapshot(name).asResourceName();
		ResourceNameElement[] elements = snapshotName.getElements();
		ResourceName baseName = name.getResourceManager().
			createResourceName(elements[0]);
		for (int i = 1; i < elements.length; i++) {
			if (!ResourceUtils.isSnapshotDefiningElement(elements[i])) {
				baseName = baseName.addElement(elements[i]);
			}
			if (elements[i] instanceof SnapshotEndTag) {
				break;
			}
		}
		return baseName;
	}
	
	/**
	 * Unlike getSnapshot this only looks up existing snapshots and never creates a virtual one.
	 */
	public Snapshot getExplicitSnapshot(ResourceName name) {
		ResourceName snapshotName = ResourceUtils.getSnapshotName(name);
		return getSnapshotInternal(snapshotName);
	}

	/**
	 * getNrOfSnapshots and getNrOfResources count the same split as the two name-array methods, so
	 * their sum equals the map size.
	 */
	public synchronized int getNrOfSnapshots() {
		int nrOfSnapshots = 0;
		for (ResourceName name : this.resourceMap.keySet()) {
			if (ResourceUtils.isSnapshotName(name)) {
				nrOfSnapshots++;
			}
		}
		return nrOfSnapshots;
	}

	public synchronized int getNrOfResources() {
		int nrOfResources = 0;
		for (ResourceName name : this.resourceMap.keySet()) {
			if (!ResourceUtils.isSnapshotName(name)) {
				nrOfResources++;
			}
		}
		return nrOfResources;
	}

	/**
	 * Loads, through get, every controller resource whose view is open; the lock is reentrant, so
	 * calling get while holding it is allowed.
	 */
	public synchronized ResourceController[] getResourceController(
			ProgressReporter progressReporter) throws IOException {
		ArrayList<ResourceController> retList = new ArrayList<ResourceController>();
		Iterator<ResourceName> it = getResourceControllerNames().iterator();
		while (it.hasNext()) {
			ResourceName name = it.next();
			Resource resource = get(name, progressReporter);
			retList.add((ResourceController) resource);
		}
		ResourceController[] retValue = new ResourceController[retList.size()];
		retValue = retList.toArray(retValue);
		return retValue;
	}

	/**
	 * Lists only top-level views: virtual snapshots, controllers whose view is closed, and
	 * controllers that have a parent name are skipped; child views are reached through
	 * getChildren.
	 */
	public synchronized SnapshotController<?>[] getSnapshotResourceController()
			throws IOException {
		ArrayList<SnapshotController<?>> retList = new ArrayList<SnapshotController<?>>();
		Snapshot[] snapshots = this.controller.getModelController()
				.getSnapshots();
		ProgressReporter reporter = new ProgressReporter();
		for (int i = 0; i < snapshots.length; i++) {
			if (snapshots[i].isVirtual()) {
				continue;
			}
			ResourceName controllerName = ResourceUtils
					.getControllerName(snapshots[i]);
			SnapshotController<?> snapshotController = (SnapshotController<?>) get(
					controllerName, reporter);
			if (this.viewStateStore.isClosed(snapshotController.getId())) {
				continue;
			}
			if (snapshotController.getParentName() != null) {
				continue;
			}
			retList.add((SnapshotController<?>) get(controllerName, reporter));
		}
		reporter.finish();
		SnapshotController<?>[] retValue = new SnapshotController<?>[retList
				.size()];
		retValue = retList.toArray(retValue);
		return retValue;
	}

	/**
	 * With opened set, the alerts controller is returned whatever its view state; otherwise null
	 * comes back when the view-state store does not know its id or marks it closed.
	 */
	public synchronized AlertsController getAlertsResourceController(
			boolean opened) throws IOException {
		ResourceName name = createResourceName(new CreateAlertsController(
				this.controller.getId()));
		Resource resource = get(name, new ProgressReporter());
		assert (resource instanceof AlertsController);
		if (!opened
				&& (!this.viewStateStore.isAvailable(resource.getId()) 
						|| this.viewStateStore.isClosed(resource.getId()))) {
			return null;
		}
		return (AlertsController) resource;
	}

	/**
	 * After close this reports false instead of consulting the view-state store.
	 */
	public synchronized boolean isOpen(final ResourceController resourceController) {
		if (this.closed) {
			return false;
		}
		ResourceData resourceData = this.resourceMap.get(resourceController
				.getResourceName());
		return this.viewStateStore.isOpen(resourceData.id);
	}

	/**
	 * Resolves the child ids from the view-state store into controllers, loading any that are not
	 * in memory. An IOException stops the search and returns the children found so far; after
	 * close it returns an empty array.
	 */
	public synchronized ResourceController[] getChildren(
			final ResourceController resourceController) {
		if (this.closed) {
			return new ResourceController[0];
		}
		ResourceData resourceData = this.resourceMap.get(resourceController
				.getResourceName());
		int viewId = resourceData.id;
		ArrayList<ResourceController> childrenResources = new ArrayList<ResourceController>();

		int[] childrenIds = this.viewStateStore.getChildren(viewId);
		try {
			ProgressReporter reporter = new ProgressReporter();
			if (childrenIds.length > 0) {
				// Iterates a copy because get can add entries to the live map, which would break
				// an iterator over it.
				HashMap<ResourceName, ResourceData> copy = new HashMap<ResourceName, ResourceData>(
						this.resourceMap);
				for (Map.Entry<ResourceName, ResourceData> current : copy
						.entrySet()) {
					for (int i = 0; i < childrenIds.length; ++i) {
						if (current.getValue().id != childrenIds[i]) {
							continue;
						}
						if (current.getValue().resource == null)
							childrenResources.add((ResourceController) get(
									current.getKey(), reporter));
						else
							childrenResources.add((ResourceController) current
									.getValue().resource);
						break;
					}
					// Stops early once every child id is matched; with ids [4, 9] the scan ends at
					// the second match.
					if (childrenResources.size() == childrenIds.length)
						break;
				}
			}
			reporter.finish();
		} catch (IOException ex) {
			/* return the children found so far */
		}
		ResourceController[] retValue = new ResourceController[childrenResources
				.size()];
		retValue = childrenResources.toArray(retValue);
		return retValue;
	}

	public long getEventInfoPayloadLength() {
		return this.eventStore.getPayloadLength();
	}

	public long getHeartBeatInfoPayloadLength() {
		return this.heartBeatStore.getPayloadLength();
	}

	public long getAlertsInfoPayloadLength() {
		return this.alertsStore == null ? 0L : this.alertsStore
				.getPayloadLength();
	}

	/**
	 * A cache hit on a snapshot controller also marks its view opened, so lookups reopen it as a
	 * side effect.
	 */
	private synchronized Resource getResource(ResourceName resourceName) {
		ResourceData resourceData = this.resourceMap.get(resourceName);
		Resource resource = resourceData == null ? null : resourceData.resource;
		int resourceId = resourceData == null ? -1 : resourceData.id;
		if (resource != null) {
			if (resource instanceof SnapshotController) {
				this.viewStateStore.opened(resourceId, ResourceUtils
						.isSnapshotControllerName(resourceName));
			}
			return resource;
		}
		return null;
	}

	/**
	 * Reads the header packet written by getWriter (name, then id), reserves that id in the map,
	 * and lets the handler read the body. Cancellation is rethrown; a version mismatch or any
	 * other Throwable is traced and yields null, so get falls back to creating the resource. The
	 * reader is always closed.
	 */
	private ResourceData getResourceFromFileSystem(ResourceName resourceName,
			ResourceHandler resourceHandler, ProgressReporter progressReporter) 
	throws OperationCanceledException 
	{
		ResourceStore resourceStore = null;
		synchronized (this) {
			ResourceData resourceData = this.resourceMap.get(resourceName);
			if (resourceData != null) {
				resourceStore = resourceData.store;
			}
		}

		if (resourceStore != null) {
			ResourceReaderImpl reader = null;
			try {
				reader = new ResourceReaderImpl(0, -1, resourceStore
						.asDataProvider(), this.controller, null);
				boolean hasNext = reader.nextPacket();
				assert (hasNext);
				ResourceName readName = reader.readResourceName();
				int id = reader.readInt32();
				assert (resourceName.equals(readName));
				assert (id >= 0);
				// Registers the id read from the file rather than a new one, so the resource keeps
				// the id its view state was recorded under.
				storeResource(resourceName, id);
				Resource resource = resourceHandler.read(resourceName, reader,
						progressReporter);
				assert (resource != null);

				ResourceData retValue = new ResourceData();
				retValue.resource = resource;
				retValue.id = id;
				return retValue;
			} catch (OperationCanceledException e) {
				throw e;
			} catch (VersionMismatchException e) {
				Trace.debug("Version mismatch while reading " + resourceName, e);
			} catch (Throwable t) {
				Trace.warn("Could not read the resource " + resourceName, t);
				/* no reason to stop execution */
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		}
		return null;
	}

	/**
	 * The first resource stored for a name wins; later calls get that winner back and change
	 * neither the resource nor the id.
	 */
	private synchronized Resource storeResource(Resource resource, int id) {
		ResourceData resourceData = 
			this.resourceMap.get(resource.getResourceName());
		if (resourceData == null) {
			resourceData = new ResourceData();
			this.resourceMap.put(resource.getResourceName(), resourceData);
		}
		if (resourceData.resource != null) {
			return resourceData.resource;
		}

		resourceData.resource = resource;
		resourceData.id = id;
		return resource;
	}

	/**
	 * Only reserves an id for the name. It returns an already loaded resource untouched, otherwise
	 * it sets the id and returns null.
	 */
	private synchronized Resource storeResource(ResourceName name, int id) {
		ResourceData resourceData = this.resourceMap.get(name);
		if (resourceData == null) {
			resourceData = new ResourceData();
			this.resourceMap.put(name, resourceData);
		}
		if (resourceData.resource != null) {
			return resourceData.resource;
		}
		resourceData.id = id;
		return null;
	}

	/**
	 * Takes no lock itself; its caller getResourceController is synchronized. A name is kept when
	 * the controller factory has a handler for it and its view is open.
	 */
	private List<ResourceName> getResourceControllerNames() {
		ArrayList<ResourceName> retValue = new ArrayList<ResourceName>();
		Iterator<ResourceName> it = this.resourceMap.keySet().iterator();
		while (it.hasNext()) {
			ResourceName name = it.next();
			if (ControllerResourceUtil.getFactory().get(name) != null) {
				ResourceData resourceData = this.resourceMap.get(name);
				if (this.viewStateStore.isOpen(resourceData.id)) {
					retValue.add(name);
				}
			}
		}
		return retValue;
	}

	/**
	 * Same filter construction as getSnapshot but with the virtual flag false. The parent is the
	 * snapshot the given name already belongs to, which may be null. Types without a branch here,
	 * such as HPROF_DUMP_SNAPSHOT and CLASS_STATISTIC_SNAPSHOT, give null.
	 */
	private Snapshot createSnapshot(final SnapshotType type, final String name,
			final ResourceName resourceName, final ProgressReporter reporter)
			throws IOException {
		ResourceName snapshotName = ResourceUtils.asSnapshotName(resourceName,
				this.controller);
		ResourceName parentName = ResourceUtils.getSnapshotName(resourceName);
		Snapshot parentSnapshot = getSnapshotInternal(parentName);
		ResourceNameElement[] elements = snapshotName.getElements();
		List<ResourceNameElement> filterElements = new ArrayList<ResourceNameElement>();

		// the first and the last element are not used as filters
		for (int i = 1; i < elements.length - 1; ++i) {
			filterElements.add(elements[i]);
		}

		if (type == SnapshotType.ALLOCATION_SNAPSHOT) {
			AllocationModelImpl allocModelImpl = this.controller
					.getModelController().getAllocationModel();
			return allocModelImpl.createSnapshot(name,
					(AllocationSnapshot) parentSnapshot, filterElements, false,
					reporter);
		} else if (type == SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT) {
			PerformanceHotspotModelImpl perfModelImpl = this.controller
					.getModelController().getPerformanceHotspotModel();
			return perfModelImpl.createSnapshot(
					name, (PerformanceHotspotSnapshot) parentSnapshot,
					filterElements, false, reporter);
		} else if (type == SnapshotType.IO_SNAPSHOT) {
			IOModelImpl ioModelImpl = this.controller.getModelController()
					.getIOModel();
			return ioModelImpl.createSnapshot(name,
					(IOSnapshot) parentSnapshot, filterElements, false,
					reporter);
		} else if (type == SnapshotType.SYNCHRONIZATION_SNAPSHOT) {
			SynchronizationModelImpl syncModelImpl = this.controller
					.getModelController().getSynchronizationModel();
			return syncModelImpl.createSnapshot(name,
					(SynchronizationSnapshot) parentSnapshot, filterElements,
					false, reporter);
		} else if (type == SnapshotType.NETWORK_SNAPSHOT) {
			NetworkModelImpl netModelImpl = this.controller.getModelController()
					.getNetworkModel();
			return netModelImpl.createSnapshot(name,
					(NetworkSnapshot) parentSnapshot, filterElements, false,
					reporter);
		} else if (type == SnapshotType.METHOD_PARAMETER_SNAPSHOT) {
			MethodParameterModelImpl mptModelImpl = this.controller
					.getModelController().getMethodParameterModel();
			return mptModelImpl.createSnapshot(name,
					(MethodParameterSnapshot) parentSnapshot, filterElements,
					false, reporter);
		} else if (type == SnapshotType.GC_SNAPSHOT) {
			GcModelImpl gcModelImpl = this.controller.getModelController()
					.getGcModel();
			return gcModelImpl.createSnapshot(name,
					(GcSnapshot) parentSnapshot, filterElements, false,
					reporter);
		}
		return null;
	}

	/**
	 * Compares the name against every snapshot the model controller reports, one by one, and
	 * returns the first match or null.
	 */
	private Snapshot getSnapshotInternal(ResourceName name) {
		Snapshot[] snapshots = this.controller.getModelController()
				.getSnapshots();
		for (int i = 0; i < snapshots.length; i++) {
			if (name.equals(snapshots[i].asResourceName())) {
				return snapshots[i];
			}
		}
		return null;
	}

	/**
	 * Factories are asked in a fixed order (snapshot, presentation, controller), and the first
	 * non-null handler wins; with assertions disabled a name none of them handles yields null.
	 */
	private ResourceHandler getHandler(final ResourceName resourceName) {
		ResourceHandler resourceHandler = SnapshotResouceUtil.getFactory().get(
				resourceName);
		if (resourceHandler != null) {
			return resourceHandler;
		}
		resourceHandler = PresentationResourceUtil.getFactory().get(
				resourceName);
		if (resourceHandler != null) {
			return resourceHandler;
		}
		resourceHandler = ControllerResourceUtil.getFactory().get(resourceName);
		assert (resourceHandler != null);
		return resourceHandler;
	}

	/**
	 * Drops ids and stores along with the loaded resources; names seen later get new ids because
	 * the counter is not reset.
	 */
	public synchronized void clearCache() {
		this.resourceMap.clear();
	}
	
	/**
	 * The work estimate is the sum of the stored file payloads plus the handler estimate for each
	 * loaded modifiable resource, and the handler calls run outside the lock. Stores of 1000 and
	 * 500 bytes plus one estimate of 200 give 1700; a modifiable resource that also has a store
	 * counts in both parts.
	 */
	public long calculateResourceWriteWork() {
		LinkedList<Resource> toCheck = new LinkedList<Resource>();
		long retValue = 0L;
		synchronized (this) {
			Iterator<ResourceData> it = this.resourceMap.values().iterator();
			while (it.hasNext()) {
				ResourceData resourceData = it.next();
				Resource resource = resourceData.resource;
				if (resource != null && resource.isModifiable()) {
					toCheck.add(resource);
				}
				if (resourceData.store != null) {
					retValue += resourceData.store.getPayloadLength(); 
				}
			}
		}
		for (Resource resource : toCheck) {
			ResourceHandler handler = getHandler(resource.getResourceName());
			retValue += handler.calculateWriteWork(
				resource.getResourceName(), resource);
		}
		return retValue;
	}
	
	public synchronized void open(final ResourceName resourceName) {
		ResourceData resourceData = this.resourceMap.get(resourceName);
		this.viewStateStore.opened(resourceData.id, ResourceUtils
				.isSnapshotControllerName(resourceName));
	}

	/**
	 * Marks the view closed, then releases in-memory resources breadth-first. A name that no other
	 * loaded resource references loses its resource, while its id and store remain, and its
	 * nearest registered prefix and its declared dependents are queued for the same check.
	 */
	public synchronized void closed(final ResourceName resourceName) {
		if (this.closed) {
			return;
		}
		ResourceData resourceData = this.resourceMap.get(resourceName);
		assert (resourceData.id > 0);
		this.viewStateStore.closed(resourceData.id);

		LinkedList<ResourceName> toCheck = new LinkedList<ResourceName>();
		toCheck.add(resourceName);
		while (!toCheck.isEmpty()) {
			ResourceName currentName = toCheck.removeFirst();
			// A resource still referenced stays loaded and nothing behind it is queued, so shared
			// dependents survive as long as one user is loaded.
			if (!isReferenced(currentName)) {
				ResourceName dep = getImplicitDependent(currentName);
				if (dep != null)
					toCheck.add(dep);
				resourceData = this.resourceMap.get(currentName);
				Resource resource = null;
				if (resourceData != null) {
					resource = resourceData.resource;
					resourceData.resource = null;
				}
				if (resource != null) {
					ResourceName[] deps = resource.getDependents();
					if (deps != null)
						for (ResourceName d : deps)
							toCheck.add(d);
				}
			}
		}
	}

	/**
	 * A name counts as referenced when some other loaded resource lists it among its dependents or
	 * has it as its nearest registered prefix, so a loaded child keeps its parent loaded. Other is
	 * judged by reference comparison of the names.
	 */
	private boolean isReferenced(final ResourceName resourceName) {
		Iterator<ResourceData> it = 
			this.resourceMap.values().iterator();
		while (it.hasNext()) {
			ResourceData currentData = it.next();
			Resource current = currentData.resource;
			if (current != null && current.getResourceName() != resourceName) {
				ResourceName[] deps = current.getDependents();
				if (deps != null) {
					for (ResourceName dep : deps) {
						if (dep.equals(resourceName))
							return true;
					}
				}
				ResourceName dep = getImplicitDependent(current
						.getResourceName());
				if (dep != null && dep.equals(resourceName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Strips trailing elements until a prefix present in the map is found. For a/b/c it tries a/b,
	 * then a, and returns null when none is registered.
	 */
	private ResourceName getImplicitDependent(final ResourceName resourceName) {
		ResourceName tmpName = resourceName.stripLastElement();
		while (tmpName != null) {
			if (this.resourceMap.containsKey(tmpName))
				return tmpName;
			tmpName = tmpName.stripLastElement();
		}
		return tmpName;
	}

	/**
	 * For a new name this draws a fresh id without recording it, so callers must store the name to
	 * keep the id.
	 */
	private synchronized int getUniqueResourceIdentifier(ResourceName name) {
		ResourceData resourceData = this.resourceMap.get(name);
		if (resourceData != null) {
			return resourceData.id;
		}
		return (this.nextUniqueResourceId++);
	}

	/**
	 * Writes the closing files in order: map info (skipped for SnpOfflineResourceManagerImpl
	 * instances), rewritten statistic resources, trace history, controller properties, and finally
	 * the saved marker. Any IOException propagates at once, so the marker step is reached only
	 * when every earlier step completed.
	 */
	private void writeOnClose() throws IOException {
		final ProgressReporter reporter = new ProgressReporter();
		if (!(this instanceof SnpOfflineResourceManagerImpl)) {
			String mapInfoFilename = directory + File.separator
					+ MAP_INFO_FILENAME;
			RandomAccessFile fileMapInfo = new RandomAccessFile(
					mapInfoFilename, "rw");
			ProfilingSessionWriter.writeMapInfo(this.session,
					mapInfoFilename, fileMapInfo, reporter);
			fileMapInfo.close();
		}
		
		/* update all statistic (i.e. the non-snapshot) resources */
		ResourceName[] statisticResources = getStatisticResourceNames();
		// updateResource skips resources that are not loaded or not modifiable, so only changed
		// statistic views are rewritten.
		for (int i = 0; i < statisticResources.length; ++i) {
			updateResource(statisticResources[i], reporter);
		}
		
		String traceHistoryFilename = this.directory + File.separator
				+ TRACE_HISTORY_FILENAME;
		RandomAccessFile fileTraceHistory = new RandomAccessFile(
				traceHistoryFilename, "rw");
		ProfilingSessionWriter.writeTraceInfo(this.session, this.controller,
				fileTraceHistory, reporter);
		fileTraceHistory.close();
		String controllerPropsFilename = this.directory + File.separator
				+ CONTROLLER_PROPERTIES_FILENAME;
		FileOutputStream outputStream = new FileOutputStream(
				controllerPropsFilename);
		this.controller.getProperties().store(outputStream, null);
		outputStream.close();
		reporter.finish();
		String saveFilename = this.directory + File.separator + SAVED_FILENAME;
		RandomAccessFile saveFile = new RandomAccessFile(saveFilename, "rw");
		ProfilingVersion version = session.getVersion();
		// The marker holds a UTF string, the three version parts as shorts, and a final byte,
		// written through the standard DataOutput methods.
		saveFile.writeUTF("success");
		saveFile.writeShort(version.getMajorVersion());
		saveFile.writeShort(version.getMinorVersion());
		saveFile.writeShort(version.getMicroVersion());
		saveFile.writeByte(8);
		saveFile.close();
	}

	/**
	 * Maps each snapshot type to its file prefix; an unmapped type trips the assertion when
	 * assertions are enabled and otherwise gives null.
	 */
	private String getResourceFilenamePrefix(final SnapshotType type) {
		if (type == SnapshotType.ALLOCATION_SNAPSHOT) {
			return ALLOCATION_RESOURCE_FILE_PREFIX;
		} else if (type == SnapshotType.PERFORMANCE_HOTSPOT_SNAPSHOT) {
			return PERFORMANCE_RESOURCE_FILE_PREFIX;
		} else if (type == SnapshotType.METHOD_PARAMETER_SNAPSHOT) {
			return MPT_RESOURCE_FILE_PREFIX;
		} else if (type == SnapshotType.IO_SNAPSHOT) {
			return IO_RESOURCE_FILE_PREFIX;
		} else if (type == SnapshotType.SYNCHRONIZATION_SNAPSHOT) {
			return SYNCHRONIZATION_RESOURCE_FILE_PREFIX;
		} else if (type == SnapshotType.NETWORK_SNAPSHOT) {
			return NET_RESOURCE_FILE_PREFIX;
		} else if (type == SnapshotType.HPROF_DUMP_SNAPSHOT) {
			return HPROF_DUMP_RESOURCE_FILE_PREFIX;
		} else if (type == SnapshotType.GC_SNAPSHOT) {
			return GC_RESOURCE_FILE_PREFIX;
		} else if (type == SnapshotType.CLASS_STATISTIC_SNAPSHOT) {
			return CLASS_STATISITC_DUMP_RESOURCE_FILE_PREFIX;
		} else {
			assert (false);
		}
		return null;
	}

	/**
	 * Registers a written file for a name and replaces any earlier store; a name without an entry
	 * gets an id from the counter.
	 */
	public synchronized void store(final ResourceName name, final String filename) {
		ResourceData resourceData = this.resourceMap.get(name);
		if (resourceData == null) {
			resourceData = new ResourceData();
			resourceData.id = getUniqueResourceIdentifier(name); 
			this.resourceMap.put(name, resourceData);
		}
		resourceData.store = new ResourceStore(filename);
	}
	
	/**
	 * Unlike the other store method, the given id also overwrites the id of an existing entry.
	 */
	public synchronized void store(final ResourceName name, 
		final ResourceStore store, int id) {
		ResourceData resourceData = this.resourceMap.get(name);
		if (resourceData == null) {
			resourceData = new ResourceData();
			resourceData.id = id;
			this.resourceMap.put(name, resourceData);				
		}
		resourceData.store = store;
		resourceData.id = id;
	}


	/**
	 * One map entry; any of the three fields may be unset, depending on how far the name has been
	 * resolved or written.
	 */
	protected class ResourceData {
		public Resource resource;
		public int id;
		public ResourceStore store;
	}

	/**
	 * Queued by get for each newly created resource. It writes the resource to its own file,
	 * closes the writer even when the write fails, and registers the file as the entry's store
	 * only after a successful write.
	 */
	private class ResourceWriteTask implements Task {
		private ResourceHandler resourceHandler;
		private ResourceName resourceName;
		private Resource resource;

		public ResourceWriteTask(final ResourceHandler resourceHandler,
				final ResourceName resourceName, final Resource resource) {
			this.resourceHandler = resourceHandler;
			this.resourceName = resourceName;
			this.resource = resource;
		}

		public Boolean run() throws Exception {
			ResourceWriterImpl resourceWriter = getWriter(this.resourceName);
			ProgressReporter progressReporter = new ProgressReporter();
			try {
				this.resourceHandler.write(this.resourceName, this.resource,
						resourceWriter, progressReporter);
			} finally {
				progressReporter.finish();
				resourceWriter.close();
			}
			store(resourceName, resourceWriter.getFilename());
			return true;
		}
	}

	/**
	 * collapse, expand and isExpanded forward to the view-state store by id and expect the name to
	 * have an entry.
	 */
	public synchronized void collapse(ResourceName resourceName) {
		ResourceData resourceData = this.resourceMap.get(resourceName);
		this.viewStateStore.expanded(resourceData.id, false);
	}

	public synchronized void expand(ResourceName resourceName) {
		ResourceData resourceData = this.resourceMap.get(resourceName);
		this.viewStateStore.expanded(resourceData.id, true);
	}

	public synchronized boolean isExpanded(ResourceName resourceName) {
		ResourceData resourceData = this.resourceMap.get(resourceName);
		return this.viewStateStore.isExpanded(resourceData.id);
	}

	/**
	 * Returns every key in the map, whether or not its resource is currently loaded.
	 */
	public synchronized ResourceName[] getKnownResourceNames() {
		ArrayList<ResourceName> result = new ArrayList<ResourceName>();
		for (ResourceName name : this.resourceMap.keySet()) {
			ResourceData data = this.resourceMap.get(name);
			if (data != null) {
				result.add(name);
			}
		}
		return result.toArray(new ResourceName[result.size()]);
	}
	
	/**
	 * Static switch for all instances; see useResourceCache.
	 */
	public static void setResourceCacheUsage(boolean useCache) {
		useResourceCache = useCache;
	}
	
	/**
	 * Only builds the absolute path inside the session directory; no file is created.
	 */
	public String getBackupFileName() {
		return new File(this.directory, 
			"profilingData.prf").getAbsolutePath();
	}
	
	/**
	 * Creates the file in the session directory rather than the system temp directory, and
	 * deleteOnExit removes it when the JVM exits normally.
	 */
	public File createTemporaryFile(String prefix, String suffix) throws IOException {
		File file = File.createTempFile(prefix, suffix, new File(this.directory));
		file.deleteOnExit();
		return file;
	}

}
