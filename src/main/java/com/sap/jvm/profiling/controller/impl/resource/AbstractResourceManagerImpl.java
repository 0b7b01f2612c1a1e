/*
 * Manages every resource of one profiling session through a map from resource name to an entry.
 * Each entry holds the loaded resource, a numeric id and the file store that persists it. Lookups
 * are served first from memory, then from files already written to the session directory, and
 * otherwise by asking a handler to create the resource, after which a background task writes it to
 * its own file and records that file in the entry. The ids also key a view-state store that tracks
 * which views are open, closed, expanded or parented to one another. Event, heart-beat and alerts
 * data go through separate writers and stores, and each writer is flushed before its data is read
 * or copied.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.model.AbstractModelImpl;
import com.sap.jvm.profiling.controller.impl.model.alerts.CreateAlertsController;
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
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.SnapshotDefiningElement;
import com.sap.jvm.profiling.snapshot.SnapshotEndTag;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The constructor leaves the event, heart-beat and alerts writers and stores, and the view-state
 * store, unassigned. These protected fields must be set before any method that reads them is
 * called; otherwise that call fails with a null reference.
 */
public abstract class AbstractResourceManagerImpl<T extends TypedModel> implements ResourceManager, SnapshotResourceManager {

  /**
   * File names inside the session directory for the event, map, trace history, heart-beat, alerts,
   * controller properties and stack-trace id data.
   */
  public static final String EVENT_INFO_FILENAME = "events.tmp";
  public static final String MAP_INFO_FILENAME = "mapInfo.tmp";
  public static final String TRACE_HISTORY_FILENAME = "trcHistory.tmp";
  public static final String HEART_BEAT_INFO_FILENAME = "heartBeat.tmp";
  public static final String ALERTS_INFO_FILENAME = "alerts.tmp";
  public static final String CONTROLLER_PROPERTIES_FILENAME = "controllerProps.tmp";
  public static final String STACK_TRACE_ID_2_INDEX_FILENAME = "id2index.map";

  /**
   * Marker file names in the session directory; writeOnClose writes the saved marker as its final
   * step.
   */
  public static final String SAVED_FILENAME = ".saved";
  public static final String RECOVER_FILENAME = ".recover";

  /**
   * Prefixes used by getFilename. The generic prefix is for resources not tied to a snapshot, and
   * getResourceFilenamePrefix picks one of the others from the snapshot type.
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
  protected static final String THREAD_DUMP_RESOURCE_FILE_PREFIX = "thread_dump_snapshot";
  protected static final String GC_RESOURCE_FILE_PREFIX = "gc_snaphot";
  protected static final String GC_HISTORY_FILE_DUMP_RESOURCE_FILE_PREFIX = "gc_history_snaphot";

  /**
   * When false, get() never reloads a resource from a stored file and builds any missing resource
   * through its handler instead. The flag is static, so setResourceCacheUsage changes it for every
   * manager.
   */
  private static boolean useResourceCache = true;
  /**
   * Read once when the class loads; map tracing is on only when the system property equals the
   * exact string true.
   */
  private static final boolean traceMapOperations = System.getProperty("com.sap.jvm.profiling.traceResourceManagerMap", "false").equals("true");
  
  /**
   * Creates the session directory if it is missing and derives the fixed file paths inside it. It
   * then registers this instance as the session's snapshot resource manager, so the factory can
   * hand it out before the constructor has finished.
   */
  public AbstractResourceManagerImpl(ControllerImpl controller, String sessionDirectory, File tempDirectory) throws IOException {
    this.controller = controller;
    this.session = controller.getProfilingSession();
    this.sessionDirectory = sessionDirectory;
    this.tempDirectory = tempDirectory;
    File file = new File(sessionDirectory);
    if (!file.exists()) {
      file.mkdirs();
    }
    this.eventFilename = sessionDirectory + File.separator + EVENT_INFO_FILENAME;
    this.heartBeatFilename = sessionDirectory + File.separator + HEART_BEAT_INFO_FILENAME;
    this.alertsFilename = sessionDirectory + File.separator + ALERTS_INFO_FILENAME;
    this.stackIdBackupFileName = sessionDirectory + File.separator + STACK_TRACE_ID_2_INDEX_FILENAME;

    this.resourceMap = new HashMap<ResourceName, ResourceData>();
    this.taskManager = new TaskManager();

    // Ids start at 1 and are taken from this counter by getUniqueResourceIdentifier. Nothing in
    // this class resets it.
    nextUniqueResourceId = 1;
    elementsHandler = ResourceNameElementsHandler.getInstance();

    SnapshotResourceManagerFactory.set(session, this);

    // Interning table for name elements read from files. Weak keys and weak values let elements
    // that are no longer in use be collected.
    this.elements = new WeakHashMap<ResourceNameElement, WeakReference<ResourceNameElement>>();
    
    // In order to avoid that two or more threads call a create method
    // of a resource simultaneously, the following is done
    creatingResources = Collections.synchronizedSet(new HashSet<ResourceName>());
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
   * Flushes pending event packets so the reader sees everything written so far, then reads the
   * event store from offset 0 with no thread filter and no chunk metadata. An I/O failure is
   * traced and gives null rather than an exception.
   */
  public ProfilingReader getEventReader() {
    try {
      if (this.eventWriter != null) {
        this.eventWriter.flush();
      }
      ResourceReaderImpl packetReader = new ResourceReaderImpl(0L, -1L, this.eventStore.asDataProvider(), controller, null);
      return this.session.getReader(packetReader, null);
    } catch (IOException ex) {
      Trace.error("Could not get event reader", ex);
      return null;
    }
  }

  /**
   * Builds a reader over the events from the start bookmark through the end bookmark. Chunk
   * metadata is rescanned only when the end lies beyond the packet count already known, so
   * repeated calls within known data reuse the cached metadata.
   */
  public ProfilingReader getEventReader(Bookmark start, Bookmark end, ThreadFilter threadFilter,
                                        ProgressReporter reporter) throws OperationCanceledException {
    try {
      if (this.eventWriter != null) {
        this.eventWriter.flush();
      }
      ResourceDataProvider dataProvider = this.eventStore.asDataProvider();
      // Example: if 500 packets were counted and the end bookmark reaches event 600, all chunk
      // headers are read again and the total is recomputed from them.
      if (end.getNrOfReadEvents() > this.nrOfEventPackets) {
        reporter.setWork(I18n.___2("Scanning the snapshot (<%> %)"), dataProvider.length());

        this.eventMetaData = ResourceReaderImpl.generateChunkHeaderMetaData(dataProvider, reporter);
        this.nrOfEventPackets = 0L;
        for (int i = 0; i < this.eventMetaData.length; i++) {
          this.nrOfEventPackets += this.eventMetaData[i].getNrOfPackets();
        }
        // The scan moves the provider's position, so it is put back to the start before the packet
        // reader uses it.
        dataProvider.seek(0L);
      }

      // The count includes both ends: a start of 10 and an end of 14 request 5 events.
      ResourceReaderImpl packetReader = new ResourceReaderImpl(start.getNrOfReadEvents(), (end.getNrOfReadEvents()
              - start.getNrOfReadEvents() + 1L), dataProvider, controller, this.eventMetaData);
      ProfilingReader reader = this.session.getReader(packetReader, threadFilter);
      // The packet reader reports how many leading packets must be skipped and how many of them
      // are thread-info packets. The thread-info packets are consumed first, then the initial
      // continued packet is skipped, then the remaining packets are consumed, so the returned
      // reader sits past every skipped packet.
      long nrOfStartPacketsToSkip = packetReader.getNrOfPacketsToSkip();
      long nrOfThreadInfoPacketsToSkip = packetReader.getNrOfThreadInfoPacketsToSkip();
      assert nrOfThreadInfoPacketsToSkip <= nrOfStartPacketsToSkip;

      while (nrOfThreadInfoPacketsToSkip > 0) {
        reader.nextPacket();
        nrOfStartPacketsToSkip--;
        nrOfThreadInfoPacketsToSkip--;
      }
      packetReader.skipInitialContinuedPacket();
      while (nrOfStartPacketsToSkip > 0) {
        reader.nextPacket();
        nrOfStartPacketsToSkip--;
      }
      return reader;
    } catch (OperationCanceledException e) {
      throw e;
    } catch (IOException ex) {
      Trace.error("Could not get event reader", ex);
      return null;
    }
  }

  /**
   * Opens a new file for a resource. Its first packet holds the resource name followed by the id,
   * and getResourceFromFileSystem reads these back in the same order and checks them. The id is
   * the one already in the map for this name, or the next counter value if the name is unknown.
   */
  public ResourceWriterImpl getWriter(ResourceName resourceName) throws IOException {
    int uniqueResourceId = getUniqueResourceIdentifier(resourceName);
    String filename = getFilename(resourceName, uniqueResourceId);
    // Snapshot names get a different header type code than all other resources.
    short type = ResourceUtils.isSnapshotName(resourceName) ? (short) 5002 : (short) 5004;
    ResourceWriterImpl retValue = new ResourceWriterImpl(filename, this.session, type, (short) 1, false);
    retValue.initializePacket((short) 30000);
    resourceName.write(retValue);
    retValue.writeInt32(uniqueResourceId);
    return retValue;
  }
  
  /**
   * Derived from the resource's file name. If the name is not yet in the map, this call advances
   * the id counter without storing the id.
   */
  public String getAddonPrefix(ResourceName name) {
    return getFilename(name, getUniqueResourceIdentifier(name)) + "_addon";
  }
  
  public File getTempDirectory() {
    return this.tempDirectory;
  }

  /**
   * Snapshot-related names are named after their snapshot's type prefix and id; every other name
   * uses the generic prefix. A snapshot name maps to one file per snapshot, while other names also
   * append their own id. Example: a resource with id 7 under a performance snapshot with id 3 maps
   * to perf_snapshot_3_7, that snapshot's name maps to perf_snapshot_3, and an unrelated resource
   * with id 7 maps to resource_7.
   */
  private String getFilename(ResourceName resourceName, int id) {
    String resourceFileName = RESOURCE_FILE_PREFIX;
    if (ResourceUtils.isSnapshotRelated(resourceName)) {
      Snapshot snapshot = getSnapshot(resourceName);
      // A snapshot-related name must resolve to a snapshot here, because its type and id are read
      // on the next line.
      assert snapshot != null;
      resourceFileName = getResourceFilenamePrefix(snapshot.getType()) + "_" + snapshot.getId();
    }
    return ResourceUtils.isSnapshotName(resourceName) ? sessionDirectory + File.separator + resourceFileName : sessionDirectory
            + File.separator + resourceFileName + "_" + id;
  }

  /**
   * Looks a resource up in three stages: an instance already in memory, then a file written
   * earlier, then creation by the handler. Only one thread creates a given name at a time, while
   * the others wait on the shared map entry. A resource obtained through the creation path is
   * queued for a background write to disk.
   */
  public Resource get(ResourceName name, ProgressReporter progressReporter) throws IOException {
    // Name lookups must not happen once queries are disabled; get(int) returns null in that state
    // instead.
    assert !noResourceQueriesAllowed;

    // An in-memory hit on a snapshot controller also marks its view as opened.
    Resource resource = getResource(name);

    if (resource != null) {
      return resource;
    }

    // A handler is needed even when a stored file exists, because reading the file also goes
    // through the handler.
    ResourceHandler resourceHandler = getHandler(name);
    if (resourceHandler == null) {
      throw new IOException("Could not get resource handler for " + name);
    }

    ResourceData resourceData = null;

    // A stored file is reused only when caching is on. A missing, outdated or unreadable file
    // gives null and falls through to creation.
    if (useResourceCache) {
      resourceData = getResourceFromFileSystem(name, resourceHandler, progressReporter);
    }

    if (resourceData != null) {
      // storeResource returns the instance already held by the entry, if any, so when another
      // thread stored one first, that instance wins.
      return storeResource(resourceData.resource, resourceData.id);
    }
    Resource retValue = null;
    boolean doCreate = false;
    
    // The following synchronized block is needed here to gain access on the
    // resource map used in storeResource(). 
    int id;
    // Taking the id and making sure an entry exists are done under the manager lock. This way
    // concurrent callers for the same name share one entry object, which then serves as the
    // monitor for creating the resource.
    synchronized (this) {
       id = getUniqueResourceIdentifier(name);
       storeResource(name, id);
       resourceData = resourceMap.get(name);
    }

    // If another thread has finished in the meantime, its instance is returned. Otherwise this
    // thread becomes the creator only if it adds the name to creatingResources first; add returns
    // false when another thread has already claimed the name.
    synchronized (resourceData) {
      if (resourceData.resource != null) {
        resourceData.notifyAll();
        return resourceData.resource;
      } else {
        doCreate = creatingResources.add(name);
      }
    }
    // Loops until a resource is obtained. A waiter whose creator failed can claim the name on a
    // later pass and create the resource itself.
    while (retValue == null) {
      if (doCreate) {
        IOException toThrow = null;
        try {
          retValue = resourceHandler.create(name, progressReporter);
        } catch (IOException e) {
          toThrow = e;
        } catch (Throwable t) {
          toThrow = new IOException("Creating " + name + " failed");
          toThrow.initCause(t);
        }
        // A null result from the handler is treated as a failure.
        if (toThrow == null && retValue == null) {
          toThrow = new IOException("Creating " + name + " returned null");
        }
        // On failure the claim is released and the waiters are woken so one of them can try again;
        // the error is then rethrown.
        if (toThrow != null) {
          synchronized (resourceData) {
            creatingResources.remove(name);
            resourceData.notifyAll();
          }
          throw toThrow;
        }
        // The shared entry is filled through storeResource before the claim is released, so a
        // waiter never finds the name both unclaimed and without a resource.
        retValue = storeResource(retValue, id);
        synchronized (resourceData) {
          assert resourceData.resource != null;
          resourceData.notifyAll();
          creatingResources.remove(name);
        }
      } else {
        // Waiters wait at most one second at a time, try the claim again after each wait, and keep
        // the progress reporter moving.
        synchronized (resourceData) {
          doCreate = creatingResources.add(name);
          long simulatedWork = 0;
          long alreadySimulated = 0;
          while (!doCreate && resourceData.resource == null) {
            try {
              // Progress bookkeeping with a running total. Pass 1 raises the announced total to
              // 100 and pass 2 to 200; after that the check holds only when the pass count reaches
              // 100, 200 and so on, so the total grows by 100 every 100 waits and stays ahead of
              // the reported steps.
              if (simulatedWork - 100 <= alreadySimulated) {
                simulatedWork += 100;
                progressReporter.addWork(I18n.___2("Waiting for other view to load ..."), simulatedWork);
              }
              alreadySimulated += 1;
              progressReporter.reportNext();
              resourceData.wait(1000L);
              doCreate = creatingResources.add(name);
            } catch (InterruptedException ie) {
              continue;
            }
          }
          // At this point either a resource has appeared or this thread now holds the claim. In
          // the second case retValue stays null, and the outer loop goes on to create the
          // resource.
          retValue = resourceData.resource;
        }
      }
    }
    // Both the creator and any waiter that leaves the loop queue a background write of the
    // resource to a file derived from its name and id.
    taskManager.add(new ResourceWriteTask(resourceHandler, name, retValue));
    return retValue;
  }

  /**
   * Finds the name that owns the id by scanning the whole map. A loaded instance is returned
   * directly; otherwise loading is delegated to get(name, reporter). The result is null when
   * queries are disabled or when no entry carries the id.
   */
  public Resource get(int id, ProgressReporter progressReporter) throws IOException {
    if (this.noResourceQueriesAllowed) {
      return null;
    }

    // Determine the resource name of the resource with this id
    ResourceName resourceName = null;
    
    synchronized (this) {
      Iterator<Entry<ResourceName, ResourceData> > entryIter = resourceMap.entrySet().iterator();
      while (entryIter.hasNext()) {
        Entry<ResourceName, ResourceData> current = entryIter.next();
        if (current.getValue().id != id) {
          continue;
        } else if (current.getValue().resource != null) {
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
   * Interns elements. If an equal element is still alive, it is returned in place of the one just
   * read, so names read from many files share element instances. A reference whose element was
   * collected is replaced by the new element.
   */
  public ResourceNameElement readResourceNameElement(ResourceReader reader) throws IOException {
    ResourceNameElement result = elementsHandler.readElement(reader);
    synchronized (elements) {
      WeakReference<ResourceNameElement> ref = elements.get(result);
      if (ref != null) {
        ResourceNameElement orig = ref.get();
        if (orig != null) {
          return orig;
        }
      }
      elements.put(result, new WeakReference<ResourceNameElement>(result));
      return result;
    }
  }

  public void writeResourceNameElement(ResourceNameElement element, ResourceWriter writer) throws IOException {
    elementsHandler.writeElement(element, writer);
  }

  public ResourceNameImpl createResourceName(ResourceNameElement element) {
    return new ResourceNameImpl(this.controller, element);
  }

  /**
   * Each copy method flushes its writer first so buffered packets reach the store before copying.
   * The flag passed on tells the store whether the controller is a RemoteController.
   */
  public void writeEventInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
    if (this.eventWriter != null) {
      this.eventWriter.flush();
    }
    this.eventStore.copyContent(file, controller instanceof RemoteController, reporter);
  }

  public void writeHeartBeatInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
    if (this.heartBeatWriter != null) {
      this.heartBeatWriter.flush();
    }
    this.heartBeatStore.copyContent(file, controller instanceof RemoteController, reporter);
  }

  /**
   * The alerts store may be absent, in which case nothing is copied.
   */
  public void writeAlertsInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException {
    if (this.alertsWriter != null) {
      this.alertsWriter.flush();
    }
    
    if (alertsStore != null) {
      this.alertsStore.copyContent(file, controller instanceof RemoteController, reporter);
    }
  }

  /**
   * Opens the id-to-index file in read-write mode, creating it if needed. Each call opens a new
   * handle and keeps the latest one for removeStackTraceIdFile. An I/O failure becomes an
   * unchecked exception.
   */
  public synchronized RandomAccessFile getStackTraceIdFile() {
    try {
      this.stackIdBackupFile = new RandomAccessFile(this.stackIdBackupFileName, "rw");
      return this.stackIdBackupFile;
    } catch (IOException ex) {
      Trace.error("Cannot create the stack trace id2index file.", ex);
      throw new RuntimeException("Cannot create the stack trace id2index file");
    }
  }

  /**
   * Closes the latest handle, if there is one, and deletes the file; close() calls this.
   */
  public void removeStackTraceIdFile() {
    if (this.stackIdBackupFile != null) {
      try {
        this.stackIdBackupFile.close();
      } catch (IOException ex) {
        Trace.warn("Error during closing stack trace id2index file.", ex);
      }
    }
    new File(this.stackIdBackupFileName).delete();
  }

  /**
   * Removes the snapshot's controller and every resource with the same snapshot name from the map.
   * Files are deleted only when their name is recognised as a resource or snapshot resource file.
   */
  public synchronized void removeSnapshot(Snapshot snapshot) {
    ResourceName snapshotName = snapshot.asResourceName();
    ResourceName controllerName = ResourceUtils.getControllerName(snapshot);
    // The controller name must be in the map, since its id is read in the next step.
    ResourceData snpData = this.resourceMap.get(controllerName);

    // Mark the entry as closed in the view state store. This should happen
    // BEFORE to files belonging to this resource are removed. Otherwise, we
    // would have to remove the entry since the content of the files cannot be 
    // recovered anymore in this session.
    this.viewStateStore.closed(snpData.id);

    // Keys are collected first and removed after the loop.
    List<ResourceName> toRemove = new LinkedList<ResourceName>();
    for (Entry<ResourceName, ResourceData> entry : this.resourceMap.entrySet()) {
      if (snapshotName.equals(ResourceUtils.getSnapshotName(entry.getKey()))) {
        ResourceStore store = entry.getValue().store;
        if (store != null) {
          File file = new File(store.getFilename());
          if (OfflineResourceManagerImpl.isResource(file.getName()) || OfflineResourceManagerImpl.isSnapshotResource(file.getName())) {
            if (!file.delete()) {
              Trace.warn("Cannot remove file: " + file.getName());
            }
            // A view-state entry is removed only for a snapshot controller whose file was deleted.
            if (ResourceUtils.isSnapshotControllerName(entry.getKey())) {
              this.viewStateStore.removeInvalidSnpEntry(entry.getValue().id);
            }
          }
        }
        toRemove.add(entry.getKey());
      }
    }
    for (ResourceName resourceName : toRemove) {
      traceMap(resourceName, "remove");
      this.resourceMap.remove(resourceName);
    }
  }

  /**
   * Returns the snapshot names in the map as a fresh array; getStatisticResourceNames returns all
   * the other names.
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

  /**
   * Returns every map name that is not a snapshot name, the complement of
   * getSnapshotResourceNames.
   */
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
   * Waits for all queued background writes first, so the store holds the latest write. Names
   * without an entry or without a store are skipped without an error.
   */
  public void writeResource(ResourceName resourceName, RandomAccessFile file, ProgressReporter reporter) throws IOException {
    taskManager.waitForFinish();

    synchronized (this) {
      ResourceData resourceData = this.resourceMap.get(resourceName);
      if ((resourceData == null) || (resourceData.store == null)) {
        return;
      }
      resourceData.store.copyContent(file, reporter);
    }
  }

  /**
   * Rewrites a loaded, modifiable resource to a new file and points its entry at that file. The
   * name must already be in the map. The manager lock is released while the handler writes, so the
   * entry is checked again afterwards; if the resource was dropped or is no longer modifiable, the
   * entry keeps its old store.
   */
  public void updateResource(ResourceName resourceName, ProgressReporter reporter) throws IOException {
    ResourceWriterImpl writer = null;
    ResourceHandler handler = null;
    Resource resource = null;
    synchronized (this) {
      ResourceData resourceData = this.resourceMap.get(resourceName);
      resource = resourceData.resource;
      if (resource == null || !resource.isModifiable()) {
        return;
      }
      writer = getWriter(resourceName);
      handler = getHandler(resourceName);
    }

    handler.write(resourceName, resource, writer, reporter);
    writer.close();

    synchronized (this) {
      ResourceData resourceData = this.resourceMap.get(resourceName);
      resource = resourceData.resource;
      if (resource == null || !resource.isModifiable()) {
        return;
      }
      resourceData.store = new ResourceStore(writer.getFilename());
    }
  }

  public void writeViewState(RandomAccessFile file, ProgressReporter reporter) throws IOException {
    this.viewStateStore.writePayload(file, reporter);
  }

  /**
   * Maps the child's id to a parent id through the view state, then scans the map for the entry
   * carrying that id. A missing child entry, a negative parent id or no matching entry gives null.
   */
  public synchronized ResourceName getParent(ResourceName child) {
    ResourceData resourceData = this.resourceMap.get(child);
    if (resourceData == null) {
      return null;
    }
    int childId = resourceData.id;
    assert childId > 0;

    int parentId = this.viewStateStore.getParent(childId);
    if (parentId < 0) {
      return null;
    }

    Iterator<Entry<ResourceName, ResourceData>> it = this.resourceMap.entrySet().iterator();
    while (it.hasNext()) {
      Entry<ResourceName, ResourceData> entry = it.next();
      if (entry.getValue().id == parentId) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * Both names must be in the map. The view state records the link by id and is told whether the
   * child is a snapshot controller.
   */
  public synchronized void setParent(ResourceName parent, ResourceName child) {
    ResourceData parentResourceData = this.resourceMap.get(parent);
    int parentId = parentResourceData.id;
    assert parentId > 0;

    ResourceData childResourceData = this.resourceMap.get(child);
    int childId = childResourceData.id;
    assert childId > 0;

    this.viewStateStore.setParent(parentId, childId, ResourceUtils.isSnapshotControllerName(child));
  }

  /**
   * The resource's name must be in the map.
   */
  public synchronized int getId(Resource resource) {
    ResourceData resourceData = this.resourceMap.get(resource.getResourceName());
    assert resourceData != null;
    return resourceData.id;
  }

  /**
   * Closes the event, heart-beat and alerts writers in turn. The nested finally blocks clear each
   * field and still try the next writer even if closing one throws an unchecked exception; I/O
   * errors are only traced.
   */
  public void closeWriters() {
    try {
      if (this.eventWriter != null) {
        if (!this.eventWriter.isClosed()) {
          try {
            this.eventWriter.close();
          } catch (IOException ex) {
            Trace.error("Error while closing the event writer", ex);
          }
        }
      }
    }
    finally {
      this.eventWriter = null;

      try {
        if (this.heartBeatWriter != null) {
          if (!this.heartBeatWriter.isClosed()) {
            try {
              this.heartBeatWriter.close();
            } catch (IOException ex) {
              Trace.error("Error while closing the heart beat writer", ex);
            }
          }        
        }
      }
      finally {
        this.heartBeatWriter = null;
        
        try {
          if (this.alertsWriter != null) {
            if (!this.alertsWriter.isClosed()) {
              try {
                this.alertsWriter.close();
              } catch (IOException ex) {
                Trace.error("Error while closing the alerts writer", ex);
              }
            }        
          }
        }
        finally {
          this.alertsWriter = null;
        }
      }
    }
  }

  /**
   * The task queue is stopped before the final files are written. The map is cleared only after
   * writeOnClose has updated the statistic resources from it, and the writers are closed last. A
   * failure in writeOnClose is traced and the shutdown continues.
   */
  public void close() {
    assert !closed;
    taskManager.stop();

    try {
      writeOnClose();
    } catch (IOException ex) {
        Trace.error("Could not write offline resource", ex);
    }
    
    if (this.viewStateStore != null) {
      this.viewStateStore.close();
    }
    removeStackTraceIdFile();

    for (ResourceName name : this.resourceMap.keySet()) {
      traceMap(name, "closed");      
    }
    this.resourceMap.clear();

    closeWriters();
    // From now on isOpen, getChildren and closed() return early.
    this.closed = true;
  }

  /**
   * Creates the snapshot through the private overload, then notifies the controller, passing the
   * view that should act as its parent. A null snapshot from the overload is passed on unchanged.
   */
  public Snapshot createSnapshot(SnapshotType type, String snapshotName, ResourceName resourceName, ResourceName parentViewName, 
                                 ProgressReporter reporter) throws IOException {
    Snapshot snapshot = createSnapshot(type, snapshotName, resourceName, reporter);
    this.controller.snapshotCreated(snapshot, parentViewName);
    return snapshot;
  }

  /**
   * Resolves the snapshot a name belongs to. If no existing snapshot matches, the method recurses
   * on the parent snapshot name and asks the parent's model to build a virtual sub snapshot,
   * filtered by the name's middle elements. It returns null for names not tied to a snapshot, for
   * parents without explicit start and stop, and on cancellation or I/O errors.
   */
  public synchronized Snapshot getSnapshot(ResourceName name) {
    if (!ResourceUtils.isSnapshotRelated(name)) {
      // Not from a snapshot, hence no support for these resources in this store
      return null;
    }

    ResourceName snapshotName = ResourceUtils.createSnapshotName(name, this.controller);
    Snapshot snapshot = getSnapshotInternal(snapshotName);
    if (snapshot != null) {
      return snapshot;
    }

    // Try find the snapshot from which the current snapshot must be derived
    ResourceName parentName = ResourceUtils.getParentSnapshotName(snapshotName);
    Snapshot parentSnapshot = getSnapshot(parentName);

    ResourceNameElement[] nameElements = snapshotName.getElements();
    List<ResourceNameElement> filterElements = new ArrayList<ResourceNameElement>();
    // The filter leaves out the first and the last name element. For elements [a, b, c, d] the
    // filter is [b, c]; a name with two or fewer elements gives an empty filter.
    for (int i = 1; i < (nameElements.length - 1); i++) {
      filterElements.add(nameElements[i]);
    }

    ProgressReporter reporter = new ProgressReporter();

    try {
      if (!parentSnapshot.getType().hasExplicitStartAndStop()) {
        // Virtual sub snapshots are supported only below snapshots
        // with explicit start and stop
        return null;
      }

      AbstractModelImpl<?> model = this.controller.getModelController().getModel(parentSnapshot.getType().getTraceType());
      return model.createSnapshot("Virtual Sub Snapshot", parentSnapshot, filterElements, true, reporter);
    } catch (OperationCanceledException e) {
      Trace.debug("Creating the snapshot was cancelled", e);
      return null;
    } catch (IOException e) {
      Trace.error("Could not create the snapshot", e);
      return null;
    } finally {
      reporter.finish();
    }
  }

  /**
   * Rebuilds a name from the first element of the owning snapshot's name plus each later element
   * that does not define a snapshot, stopping after the first end tag. The snapshot is looked up
   * through the manager registered for the name's session. Example: [root, D, x, E, y], with D
   * defining a snapshot and E an end tag that does not, gives [root, x, E].
   */
  public ResourceName getBaseSnapshotName(ResourceName name) {
    SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
    ResourceName snapshotName = manager.getSnapshot(name).asResourceName();
    ResourceNameElement[] nameElements = snapshotName.getElements();
    ResourceName baseName = name.getResourceManager().createResourceName(nameElements[0]);
    for (int i = 1; i < nameElements.length; i++) {
      if (!(nameElements[i] instanceof SnapshotDefiningElement)) {
        baseName = baseName.addElement(nameElements[i]);
      }
      if (nameElements[i] instanceof SnapshotEndTag) {
        break;
      }
    }
    return baseName;
  }

  /**
   * Searches only existing snapshots; unlike getSnapshot, it never derives a virtual one.
   */
  public Snapshot getExplicitSnapshot(ResourceName name) {
    ResourceName snapshotName = ResourceUtils.getSnapshotName(name);
    return getSnapshotInternal(snapshotName);
  }

  /**
   * Counts by scanning the map; this count and getNrOfResources add up to the map size.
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
   * The names of open controllers are collected under the lock; each one is then loaded or created
   * through get.
   */
  public ResourceController[] getResourceController(ProgressReporter progressReporter) throws IOException {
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
   * Returns the top-level controllers of non-virtual snapshots whose views are not closed.
   * Controllers that have a parent are left out and appear through getChildren of that parent.
   * Each get may load or create a controller.
   */
  public SnapshotController<?, ?>[] getSnapshotResourceController() throws IOException {
    ArrayList<SnapshotController<?, ?>> retList = new ArrayList<SnapshotController<?, ?>>();
    Snapshot[] snapshots = this.controller.getModelController().getSnapshots();
    ProgressReporter reporter = new ProgressReporter();
    for (int i = 0; i < snapshots.length; ++i) {
      if (snapshots[i].isVirtual()) {
        // Virtual snapshots are skipped
        continue;
      }

      ResourceName controllerName = ResourceUtils.getControllerName(snapshots[i]);
      SnapshotController<?, ?> snapshotController = (SnapshotController<?, ?>) get(controllerName, reporter);
      if (viewStateStore.isClosed(snapshotController.getId())) {
        // All closed snapshot controller ignored here
        continue;
      }
      
      if (snapshotController.getParentName() != null) {
        // View is handled below its parent
        continue;
      }
      
      // This repeated lookup is served from memory, and for a cached snapshot controller
      // getResource also marks its view as opened.
      retList.add((SnapshotController<?, ?>) get(controllerName, reporter));
    }

    reporter.finish();

    SnapshotController<?, ?>[] retValue = new SnapshotController[retList.size()];
    retValue = retList.toArray(retValue);

    return retValue;
  }

  /**
   * Always loads or creates the alerts controller for this controller id. When opened is false, it
   * is returned only if the view state knows its id and does not mark it closed; otherwise the
   * result is null.
   */
  public AlertsController getAlertsResourceController(boolean opened) throws IOException {
    ResourceName name = createResourceName(new CreateAlertsController(this.controller.getId()));
    Resource resource = get(name, new ProgressReporter());

    assert (resource instanceof AlertsController);

    if (opened == false && (!this.viewStateStore.isAvailable(resource.getId())
                            || this.viewStateStore.isClosed(resource.getId()))) {
      return null;
    }

    return (AlertsController) resource;
  }

  /**
   * Unless the manager is closed, the controller's name must be in the map.
   */
  public synchronized boolean isOpen(ResourceController resourceController) {
    if (this.closed) {
      return false;
    }
    
    ResourceData resourceData = this.resourceMap.get(resourceController.getResourceName());
    return this.viewStateStore.isOpen(resourceData.id);
  }

  /**
   * Collects the controllers whose ids the view state lists as children of this view, loading any
   * that are not in memory. The loop runs over a copy because get, called while this lock is held,
   * can add map entries. An I/O error stops the collection, and the children gathered so far are
   * returned.
   */
  public synchronized ResourceController[] getChildren(ResourceController resourceController) {
    if (this.closed) {
      return new ResourceController[0];
    }
    
    ResourceData resourceData = this.resourceMap.get(resourceController.getResourceName());
    int viewId = resourceData.id;
    
    ArrayList<ResourceController> childrenResources = new ArrayList<ResourceController>();
    int[] childrenIds = this.viewStateStore.getChildren(viewId);
    try {
      ProgressReporter reporter = new ProgressReporter();
      if (childrenIds.length > 0) {
        // Avoid 'ConcurrentModificationException'
        HashMap<ResourceName, ResourceData> copy = new HashMap<ResourceName, ResourceData>(this.resourceMap);

        for (Entry<ResourceName, ResourceData> current : copy.entrySet()) {
          boolean found = false;
          for (int i = 0; i < childrenIds.length; ++i) {
            if (current.getValue().id == childrenIds[i]) {
              if (current.getValue().resource == null) {
                childrenResources.add((ResourceController) get(current.getKey(), reporter));
              } else {
                childrenResources.add((ResourceController) current.getValue().resource);
              }
              found = true;
              break;
            }
          }

          if (found) {
            // Stops as soon as every listed child has been found; with child ids [4, 9], the scan
            // ends at the second match.
            if (childrenResources.size() == childrenIds.length) {
              break;
            }
          }
        }
      }
      reporter.finish();
    } catch (IOException ex) { /* ignore */
    }

    ResourceController[] retValue = new ResourceController[childrenResources.size()];
    retValue = childrenResources.toArray(retValue);
    return retValue;
  }

  public long getEventInfoPayloadLength() {
    return eventStore.getPayloadLength();
  }

  public long getHeartBeatInfoPayloadLength() {
    return heartBeatStore.getPayloadLength();
  }

  /**
   * Zero when there is no alerts store.
   */
  public long getAlertsInfoPayloadLength() {
    return (alertsStore == null) ? 0L : alertsStore.getPayloadLength();
  }

  /**
   * Returns the loaded instance or null. A hit on a snapshot controller also records it as opened
   * in the view state, flagged by whether the name is a snapshot controller name.
   */
  private synchronized Resource getResource(ResourceName resourceName) {
    ResourceData resourceData = this.resourceMap.get(resourceName);

    Resource resource = resourceData == null ? null : resourceData.resource;
    int resourceId = resourceData == null ? -1 : resourceData.id;

    if (resource != null) {
      if (resource instanceof SnapshotController<?, ?>) {
        this.viewStateStore.opened(resourceId, ResourceUtils.isSnapshotControllerName(resourceName));
      }
      return resource;
    }

    return null;
  }

  /**
   * Reads a resource back from its stored file. The first packet must carry the same name and a
   * non-negative id, as written by getWriter, and that id goes into the map entry before the
   * handler reads the body. The result is returned without being published; get does that. Version
   * mismatches are traced at debug level and other failures as warnings; both give null, so the
   * caller creates the resource anew, while cancellation is rethrown.
   */
  private ResourceData getResourceFromFileSystem(ResourceName resourceName, ResourceHandler resourceHandler, 
                                                 ProgressReporter progressReporter) throws OperationCanceledException {
    ResourceStore resourceStore = null;
    synchronized (this) {
      ResourceData resourceData = this.resourceMap.get(resourceName);
      if (resourceData != null) {
        resourceStore = resourceData.store;
      }
    }

    ResourceReaderImpl reader = null;
    if (resourceStore != null) {
      try {
        reader = new ResourceReaderImpl(0L, -1L, resourceStore.asDataProvider(), controller, null);
        boolean hasNext = reader.nextPacket();
        assert hasNext;
        ResourceName readName = reader.readResourceName();
        int id = reader.readInt32();
        assert resourceName.equals(readName);
        assert id >= 0;
        // The entry takes the id stored in the file before the body is read.
        storeResource(resourceName, id);
        Resource loadedResource = resourceHandler.read(resourceName, reader, progressReporter);
        assert loadedResource != null;
        
        ResourceData retValue = new ResourceData();
        retValue.resource = loadedResource; 
        retValue.id = id;
        return retValue;
      } catch (OperationCanceledException e) {
        // Rethrow the exception to the caller of the method
        throw e;
      } catch (VersionMismatchException e) {
        // Just a regular situation, don't warn to not confuse the users
        Trace.debug("Version mismatch while reading " + resourceName, e);
      } catch (Throwable t) {
        // No proper resource, will be recreated
        Trace.warn("Could not read the resource " + resourceName, t);
      } finally {
        // The reader is closed on every path, including cancellation.
        if (reader != null) {
          reader.close();
        }
      }
    }

    return null;
  }

  /**
   * Publishes a loaded resource under its own name. If the entry already holds a resource, that
   * earlier instance is returned and the new one is dropped, so callers must use the return value.
   * Filling an empty entry wakes the threads waiting on it in get.
   */
  private synchronized Resource storeResource(Resource resource, int id) {
    ResourceData resourceData = this.resourceMap.get(resource.getResourceName());
    if (resourceData != null) {
      synchronized (resourceData) {
        if (resourceData.resource == null) {
          resourceData.resource = resource;
          resourceData.id = id;
          traceMap(resource.getResourceName(), "store(resource, id), already present");
          resourceData.notifyAll();
          return resource;
        } else {
          return resourceData.resource;
        }
      }
    }
    
    resourceData = new ResourceData();
    this.resourceMap.put(resource.getResourceName(), resourceData);
    resourceData.resource = resource;
    resourceData.id = id;
    traceMap(resource.getResourceName(), "store(resource, id), not present");
    return resource;
  }

  /**
   * Makes sure an entry exists for the name, without a resource. For an existing entry that holds
   * a loaded resource, the id is left unchanged and that resource is returned; otherwise the id is
   * overwritten and the result is null.
   */
  private synchronized Resource storeResource(ResourceName name, int id) {
    ResourceData resourceData = this.resourceMap.get(name);
    if (resourceData == null) {
      // A new resource
      assert assertId(id, name);
      resourceData = new ResourceData();
      this.resourceMap.put(name, resourceData);
      resourceData.id = id;
      traceMap(name, "store(name, id), not present");
    } else {
      // The same resource, but probably another id due to another challenged
      // view state
      assert assertId(id, name);
      if (resourceData.resource != null) {
    	  // A resource is present, just return it
    	  return resourceData.resource;
      }
      resourceData.id = id;
      traceMap(name, "store(name, id), already present");
    }
    return null;
  }

  /**
   * Selects the map names that the controller factory has a handler for and whose view is open.
   */
  private synchronized List<ResourceName> getResourceControllerNames() {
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
   * Derives the new snapshot name, looks up the existing snapshot the resource belongs to as the
   * parent, and asks the model for the type's trace type to create the snapshot, filtered by the
   * middle name elements and with the flag false where getSnapshot passes true. Types without
   * explicit start and stop give null.
   */
  private Snapshot createSnapshot(SnapshotType type, String name, ResourceName resourceName, ProgressReporter reporter)
          throws IOException {
    ResourceName snapshotName = ResourceUtils.asSnapshotName(resourceName, this.controller);

    ResourceName parentName = ResourceUtils.getSnapshotName(resourceName);
    Snapshot parentSnapshot = getSnapshotInternal(parentName);

    ResourceNameElement[] nameElements = snapshotName.getElements();
    List<ResourceNameElement> filterElements = new ArrayList<ResourceNameElement>();
    for (int i = 1; i < (nameElements.length - 1); i++) {
      filterElements.add(nameElements[i]);
    }

    if (type.hasExplicitStartAndStop()) {
      AbstractModelImpl<?> model = this.controller.getModelController().getModel(type.getTraceType());
      return model.createSnapshot(name, parentSnapshot, filterElements, false, reporter);
    }

    return null;
  }

  /**
   * Linear search over the model controller's snapshots by resource name; null when none matches.
   */
  private Snapshot getSnapshotInternal(ResourceName name) {
    Snapshot[] snapshots = this.controller.getModelController().getSnapshots();
    for (int i = 0; i < snapshots.length; ++i) {
      if (name.equals(snapshots[i].asResourceName())) {
        return snapshots[i];
      }
    }
    return null;
  }

  /**
   * The handler factories are asked in a fixed order: snapshot, presentation, then controller. The
   * first non-null answer wins, so a name known to several factories goes to the earliest one.
   * Null means no factory knows the name.
   */
  private ResourceHandler getHandler(ResourceName resourceName) {
    ResourceHandler resourceHandler = null;
    resourceHandler = SnapshotResouceUtil.getFactory().get(resourceName);
    if (resourceHandler != null) {
      return resourceHandler;
    }

    resourceHandler = PresentationResourceUtil.getFactory().get(resourceName);
    if (resourceHandler != null) {
      return resourceHandler;
    }

    resourceHandler = ControllerResourceUtil.getFactory().get(resourceName);
    return resourceHandler;
  }

  /**
   * Drops every entry, including ids and store references. The id counter is not reset, so
   * resources stored later get new ids.
   */
  public synchronized void clearCache() {
    for (ResourceName name : this.resourceMap.keySet()) {
      traceMap(name, "cleared cached");
    }
    this.resourceMap.clear();
  }

  /**
   * Adds up the stored payload lengths and, for each loaded modifiable resource, the handler's
   * estimate of its write work; the handlers are asked after the lock is released. Example: stores
   * of 1000 and 500 plus one modifiable resource estimated at 200 give 1700.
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
      retValue += handler.calculateWriteWork(resource.getResourceName(), resource);
    }

    return retValue;
  }

  /**
   * The name must be in the map.
   */
  public synchronized void open(ResourceName resourceName) {
    ResourceData resourceData = this.resourceMap.get(resourceName);
    this.viewStateStore.opened(resourceData.id, ResourceUtils.isSnapshotControllerName(resourceName));
  }

  /**
   * Marks the view closed, then drops loaded instances that nothing else needs. Starting from the
   * closed name, each name that no other loaded resource references loses its instance while its
   * entry and store stay. Its nearest ancestor in the map and its declared dependents are queued
   * for the same check. An instance is dropped at most once and ancestors are strictly shorter
   * names, so the walk ends.
   */
  public synchronized void closed(ResourceName resourceName) {
    if (this.closed) {
      // The manager itself is already closed, no cleanup required
      return;
    }
    
    ResourceData resourceData = this.resourceMap.get(resourceName);
    assert resourceData.id > 0;
    this.viewStateStore.closed(resourceData.id);

    LinkedList<ResourceName> toCheck = new LinkedList<ResourceName>();
    toCheck.add(resourceName);
    while (!toCheck.isEmpty()) {
      ResourceName currentName = toCheck.removeFirst();
      if (isReferenced(currentName)) {
        continue;
      }
      
      ResourceName dep = getImplicitDependent(currentName);
      if (dep != null) {
        toCheck.add(dep);
      }
      
      resourceData = this.resourceMap.get(currentName);
      
      Resource resource = null;
      if (resourceData != null) {
        resource = resourceData.resource;
        // Allow resource to be collected but keep the related store 
        resourceData.resource = null;
      }
      
      if (resource != null) {
        ResourceName[] deps = resource.getDependents();
        if (deps != null) {
          for (ResourceName d : deps) {
            toCheck.add(d);
          }
        }
      }
    }
  }

  /**
   * A name counts as referenced when some other loaded resource lists it as a dependent or has it
   * as its nearest ancestor in the map. The resource itself is excluded by comparing name
   * identity, not equality.
   */
  private synchronized boolean isReferenced(ResourceName resourceName) {
    Iterator<ResourceData> it = this.resourceMap.values().iterator();
    while (it.hasNext()) {
      ResourceData currentData = it.next();
      
      Resource current = currentData.resource;
      if (current != null && current.getResourceName() != resourceName) {
        ResourceName[] deps = current.getDependents();
        if (deps != null) {
          for (ResourceName dep : deps) {
            if (dep.equals(resourceName)) {
              return true;
            }
          }
        }

        // A resource is also referenced by one of its children
        ResourceName dep = getImplicitDependent(current.getResourceName());
        if (dep != null && dep.equals(resourceName)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Strips trailing elements one at a time until a prefix present in the map is found. Example:
   * for a/b/c with only a in the map, a/b is tried and then a, which is returned. Null once
   * stripping yields null.
   */
  private synchronized ResourceName getImplicitDependent(ResourceName resourceName) {
    ResourceName tmpName = resourceName.stripLastElement();
    while (tmpName != null) {
      if (this.resourceMap.containsKey(tmpName)) {
        return tmpName;
      }
      tmpName = tmpName.stripLastElement();
    }
    return tmpName;
  }

  /**
   * Returns the id of an existing entry. For an unknown name it hands out the next counter value
   * without recording it, so two calls for the same unknown name give different ids. Example: with
   * the counter at 5, an unknown name gets 5 and the counter becomes 6.
   */
  private synchronized int getUniqueResourceIdentifier(ResourceName name) {
    ResourceData resourceData = this.resourceMap.get(name);
    if (resourceData != null) {
      return resourceData.id;
    }
    return this.nextUniqueResourceId++;
  }

  /**
   * Writes the files needed to reopen the session: map info (skipped for the offline snapshot
   * manager subclass), updated statistic resources, trace history, controller properties and
   * finally the saved marker. Any IOException leaves the method early, so the marker exists only
   * after all earlier steps have succeeded.
   */
  private void writeOnClose() throws IOException {
    ProgressReporter reporter = new ProgressReporter();

    if (!(this instanceof SnpOfflineResourceManagerImpl)) {
      String mapInfoFilename = this.sessionDirectory + File.separator + MAP_INFO_FILENAME;
      RandomAccessFile fileMapInfo = new RandomAccessFile(mapInfoFilename, "rw");
      ProfilingSessionWriter.writeMapInfo(session, mapInfoFilename, fileMapInfo, reporter);
      fileMapInfo.close();
    }

    ResourceName[] statisticResources = getStatisticResourceNames();
    for (int i = 0; i < statisticResources.length; i++) {
      // updateResource skips resources that are not loaded or not modifiable.
      updateResource(statisticResources[i], reporter);
    }

    String traceHistoryFilename = this.sessionDirectory + File.separator + TRACE_HISTORY_FILENAME;
    RandomAccessFile fileTraceHistory = new RandomAccessFile(traceHistoryFilename, "rw");
    ProfilingSessionWriter.writeTraceInfo(this.session, this.controller, fileTraceHistory, reporter);
    fileTraceHistory.close();

    String controllerPropsFilename = this.sessionDirectory + File.separator + CONTROLLER_PROPERTIES_FILENAME;
    FileOutputStream outputStream = new FileOutputStream(controllerPropsFilename);
    this.controller.getProperties().store(outputStream, null);
    outputStream.close();

    reporter.finish();

    String saveFilename = this.sessionDirectory + File.separator + SAVED_FILENAME;
    RandomAccessFile saveFile = new RandomAccessFile(saveFilename, "rw");
    ProfilingVersion version = this.session.getVersion();
    // Marker layout: the UTF string success, then the major, minor and micro version as shorts,
    // then one byte with value 8.
    saveFile.writeUTF("success");
    saveFile.writeShort(version.getMajorVersion());
    saveFile.writeShort(version.getMinorVersion());
    saveFile.writeShort(version.getMicroVersion());
    saveFile.writeByte(8);
    saveFile.close();
  }
  
  /**
   * Maps each snapshot type to its file prefix; an unlisted type fails the assertion when
   * assertions are on and otherwise gives null.
   */
  private String getResourceFilenamePrefix(SnapshotType type) {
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
    } else if (type == SnapshotType.THREAD_DUMP_SNAPSHOT) {
      return THREAD_DUMP_RESOURCE_FILE_PREFIX;
    } else if (type == SnapshotType.GC_SNAPSHOT) {
      return GC_RESOURCE_FILE_PREFIX;
    } else if (type == SnapshotType.CLASS_STATISTIC_SNAPSHOT) {
      return CLASS_STATISITC_DUMP_RESOURCE_FILE_PREFIX;
    } else if (type == SnapshotType.GC_HISTORY_FILE_DUMP_SNAPSHOT) {
      return GC_HISTORY_FILE_DUMP_RESOURCE_FILE_PREFIX;
    } else {
      assert false;
    } 
    return null;
  }
  
  /**
   * Attaches a file to a name, creating the entry with a new id if needed. An existing entry keeps
   * its id and resource and only gets the new store. ResourceWriteTask calls this after a write.
   */
  public synchronized void store(ResourceName name, String filename) {
    ResourceData resourceData = resourceMap.get(name);
    if (resourceData == null) {
      // A new resource
      int id = getUniqueResourceIdentifier(name);
      assert assertId(id, name);
      resourceData = new ResourceData();
      resourceData.id = id;
      resourceMap.put(name, resourceData);
      traceMap(name, "store(name, file), not present");
    }
    resourceData.store = new ResourceStore(filename);
  }
  
  /**
   * Sets both the store and the id, creating the entry or overwriting an existing one. A loaded
   * resource in an existing entry is left in place.
   */
  public synchronized void store(ResourceName name, ResourceStore store, int id) {
    assert assertId(id, name);
    ResourceData resourceData = this.resourceMap.get(name);
    if (resourceData == null) {
      // A new resource
      resourceData = new ResourceData();
      resourceData.id = id;
      this.resourceMap.put(name, resourceData);
      resourceData.store = store;
      traceMap(name, "store(name, store, id), not present");
    } else {
      // The same resource but probably another id due to another challenged
      // view state
      resourceData.store = store;        
      resourceData.id = id;
      traceMap(name, "store(name, store, id), already present");
    }
  }
  
  /**
   * One entry per name. The entry object is also the monitor on which get waits while another
   * thread creates the resource.
   */
  protected class ResourceData {
    public Resource resource; // Might be null if the store is filled
    public int id;            // Must be != 0 if the store is filled
    public ResourceStore store; // Might be null if the resource is not modifiable
  }

  /**
   * Background job queued by get. It writes the resource through its handler to the file chosen by
   * getWriter, always finishes the reporter and closes the writer, and records the file in the map
   * only after the write succeeded.
   */
  private class ResourceWriteTask implements Task {

    private ResourceHandler resourceHandler;
    private ResourceName resourceName;
    private Resource resource;

    public ResourceWriteTask(ResourceHandler resourceHandler, ResourceName resourceName, Resource resource) {
      this.resourceHandler = resourceHandler;
      this.resourceName = resourceName;
      this.resource = resource;
    }

    public Boolean run() throws Exception {
      ResourceWriterImpl resourceWriter = AbstractResourceManagerImpl.this.getWriter(resourceName);
      ProgressReporter progressReporter = new ProgressReporter();
      try {
        this.resourceHandler.write(this.resourceName, this.resource, resourceWriter, progressReporter);
      } finally {
        progressReporter.finish();
        resourceWriter.close();
      }
      AbstractResourceManagerImpl.this.store(this.resourceName, resourceWriter.getFilename());  
      return true;
    }
  }

  /**
   * The name must be in the map; expand, by contrast, ignores unknown names.
   */
  public synchronized void collapse(ResourceName resourceName) {
    ResourceData resourceData = this.resourceMap.get(resourceName);
    this.viewStateStore.expanded(resourceData.id, false);
  }

  public synchronized void expand(ResourceName resourceName) {
    ResourceData resourceData = this.resourceMap.get(resourceName);
    if (resourceData != null) {
      this.viewStateStore.expanded(resourceData.id, true);
    }
  }

  /**
   * The name must be in the map.
   */
  public synchronized boolean isExpanded(ResourceName resourceName) {
    ResourceData resourceData = this.resourceMap.get(resourceName);
    return this.viewStateStore.isExpanded(resourceData.id);
  }

  /**
   * Keys whose value is null are skipped; every other key in the map is returned.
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
   * Static, so the change affects get in every manager.
   */
  public static void setResourceCacheUsage(boolean useCache) {
    useResourceCache = useCache;
  }
  
  /**
   * A fixed file name in the session directory, returned as an absolute path; this method does not
   * create the file.
   */
  public String getBackupFileName() {
    return new File(sessionDirectory, "profilingData.prf").getAbsolutePath();
  }
  
  /**
   * The file is created in the session directory and is deleted when the JVM exits normally.
   */
  public File createTemporaryFile(String prefix, String suffix) throws IOException {
    File file = File.createTempFile(prefix, suffix, new File(sessionDirectory));
    file.deleteOnExit();
    return file;
  }
  
  /**
   * Create a temporary directory in the session directory.
   * 
   * @param prefix    prefix of directory name, at least three characters
   * @return          the created directory
   * @throws IOException if the directory name cannot be created
   */
  public synchronized File createTemporaryDirectory(String prefix) throws IOException {
    // A unique temporary file name is reserved first, then that file is deleted and a directory is
    // made under the same name. At exit, deleteOnExit removes the directory only if it is empty by
    // then.
    File file = File.createTempFile(prefix, "_TMP_DIR", new File(this.sessionDirectory));
    file.delete();
    file.mkdir();
    file.deleteOnExit();
    return file;
  }
  
  /**
   * Prints one line per map operation when the trace property is set; the name must still have an
   * entry, because its id is printed. Elements are joined with semicolons, and once the text would
   * exceed 300 characters, that element and every later one appear only as # plus their class.
   * Example: if two elements already fill 290 characters and the third renders to 20, the third
   * and all later ones are shown as class names.
   */
  protected final void traceMap(ResourceName name, String operation) {
    if (AbstractResourceManagerImpl.traceMapOperations) {
      int maxLen = 300;
      StringBuilder builder = new StringBuilder();
      boolean onlyShorts = false;
      
      for (ResourceNameElement current : name.getElements()) {
        if (builder.length() > 0) {
          builder.append(";");
        }
        
        String toAdd = current.toString();
        if (builder.length() + toAdd.length() > maxLen) {
          onlyShorts = true;
        }
        
        if (onlyShorts) {
          builder.append("#" + current.getClass());
        } else {
          builder.append(current.toString());          
        }
      }
      
      System.out.println((new Date()) + " " + operation + ": resId=" + this.resourceMap.get(name).id +  ", ctrlId=" + this.controller.getId() + ", name=" + builder);
    }
  }
  
  /**
   * Used only inside assert statements and always returns true. The nested asserts do the
   * checking: at most one entry may carry the id, and that entry must belong to the given name.
   */
  protected synchronized boolean assertId(int id, ResourceName name) {
    boolean found = false;
    for (Entry<ResourceName, ResourceData> entry : this.resourceMap.entrySet()) {
      if (entry.getValue().id == id) {
        assert !found; // More than one entry found
        assert name.equals(entry.getKey());
        found = true;
      }
    }
    return true;
  }

  /**
   * Set at the end of close(); once true, isOpen, getChildren and closed() return early.
   */
  private boolean closed;
  protected ControllerImpl controller;
  protected ProfilingSession session;
  protected String sessionDirectory;
  private File tempDirectory;
  /**
   * Paths fixed in the constructor inside the session directory.
   */
  protected final String eventFilename;
  protected final String heartBeatFilename;
  protected final String alertsFilename;
  protected final String stackIdBackupFileName;
  /**
   * Handle from the latest getStackTraceIdFile call, closed by removeStackTraceIdFile.
   */
  protected RandomAccessFile stackIdBackupFile;

  /**
   * Guarded by this manager's monitor; each value also serves as the monitor for its own entry.
   */
  protected Map<ResourceName, ResourceData> resourceMap;

  /**
   * Runs the queued ResourceWriteTasks; writeResource waits for them and close stops the queue.
   */
  protected TaskManager taskManager;
  /**
   * Writers append the event, heart-beat and alerts data that the matching stores read back;
   * readers and copy methods flush the writer first. None of these is assigned in this class.
   */
  protected ResourceWriterImpl eventWriter;
  protected ResourceWriterImpl heartBeatWriter;
  protected ResourceWriterImpl alertsWriter;
  protected ResourceStore eventStore;
  protected ResourceStore heartBeatStore;
  protected ResourceStore alertsStore;
  /**
   * Holds open, closed, expanded and parent state per resource id.
   */
  protected ViewStateStore viewStateStore;

  /**
   * Chunk header metadata from the last event scan and the packet total summed from it;
   * getEventReader rescans when a bookmark lies beyond that total.
   */
  protected ChunkHeaderMetaData[] eventMetaData;
  protected long nrOfEventPackets;

  /**
   * Next id to hand out; starts at 1.
   */
  protected int nextUniqueResourceId;

  private ResourceNameElementsHandler elementsHandler;
  
  // Note: The following data structure is protected by a 'synchronized' block 
  private final WeakHashMap<ResourceNameElement, WeakReference<ResourceNameElement>> elements;
  
  /**
   * Names currently being created in get; adding a name to this set is how a thread claims the
   * right to create it.
   */
  private final Set<ResourceName> creatingResources;
  
  /**
   * When set, get(name) fails its assertion and get(id) returns null.
   */
  protected boolean noResourceQueriesAllowed;
}
