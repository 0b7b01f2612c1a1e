/*
 * Loads recorded profiling data from disk into the controller's model. The constructor chooses one
 * of three paths and sets the flags for it. The first recovers original event data when no
 * filename is given and a ".recover" marker sits in the temp directory. The second reads a
 * snapshot file or saved restore info through a snapshot resource manager. The third streams a
 * plain event file through the session's reader. process() must follow construction: it branches
 * on the same flags, including the fallback flags set when snapshot initialization failed. If
 * snapshot info cannot be used, event data is replayed instead, and a finished or cancelled run
 * deletes the ".recover" marker.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.controller.FileController;
import com.sap.jvm.profiling.controller.impl.resource.OfflineResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.PrfOfflineResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ProfilingSessionReader;
import com.sap.jvm.profiling.controller.impl.resource.ResourceReaderImpl;
import com.sap.jvm.profiling.controller.impl.resource.SnpOfflineResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceSetImpl;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.tracing.Trace;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final public class FileControllerImpl extends ControllerImpl implements FileController {
  
  // ------------------- 
  // --- Fields --- 
  // ------------------- 
  
  private String            filename;
  /**
   * Created by the constructor on every path, and the resource manager is registered with it
   * before any reading starts.
   */
  private ProfilingSession  session;
  /**
   * Set in the constructor only for plain event files or the prf fallback; on the other paths
   * restoreEventData or recover assign it later.
   */
  private ProfilingReader   reader;
  /**
   * A Prf manager for recovery and plain event files, a Snp manager otherwise; processSnapshotInfo
   * and restoreEventData cast it to SnpOfflineResourceManagerImpl, so they may only run on the
   * snapshot path.
   */
  private OfflineResourceManagerImpl resourceManager;
  
  /**
   * True only when no filename was given and the ".recover" marker exists; process() then runs
   * recover() and nothing else.
   */
  private boolean isOrigDataRecovery;
  
  /**
   * Decided from the first byte of the file; stays false when no filename was given.
   */
  private boolean isSnapshotFile;
  private boolean isRestoreInfoAvail;

  /**
   * Maximum work for byte-based progress reports; only the private isSnapshotFile() and recover()
   * set it, so it stays 0 when the constructor opens no file, such as restore info without a
   * filename.
   */
  private long fileLength;
  
  /**
   * Set only when snapshot initialization fails and a filename exists: fallbackPrf for a
   * non-snapshot file, so process() reads it as events; fallbackSnp for a snapshot file, so
   * process() skips snapshot info and replays event data.
   */
  private boolean fallbackPrf;
  private boolean fallbackSnp;
  
  private String tmpDirectory;

  
  // -------------------------------- 
  // --- Constructors / Initialization 
  // -------------------------------- 
  
  public FileControllerImpl(ControllerFactoryImpl controllerFactory, String id, String filename, String tmpDirectory)
    throws IOException {
    super(controllerFactory, id);
    this.filename = filename;
    this.tmpDirectory = tmpDirectory;
    this.fallbackPrf = false;
    this.fallbackSnp = false;
    
    //check whether .recover file exists -> filename == null -> orig data/ofr snp
    String recoverFilename = tmpDirectory + File.separator + ".recover";
    // Recovery needs no filename; version info read from the temp directory is handed to the Prf
    // manager, and the early return skips every snapshot check below.
    if(filename == null && (new File(recoverFilename).exists())){
      isOrigDataRecovery = true;
      this.session = ProfilingFactory.createSession();
      this.resourceManager = new PrfOfflineResourceManagerImpl(this, tmpDirectory, false, 
                                                                  ProfilingSessionReader.getVersionInfo(tmpDirectory));
      this.session.registerResourceManager(resourceManager);
      return;
    }
    
    isRestoreInfoAvail = OfflineResourceManagerImpl.isRestoreInfoAvail(tmpDirectory);
    // Without a filename the only remaining source is saved restore info, so the absence of both
    // means nothing can be loaded.
    if(!isRestoreInfoAvail && filename==null)
      throw new FileNotFoundException("No information found");
    
      
    // A null filename skips opening any file, which also leaves fileLength at 0.
    isSnapshotFile = filename==null?false: isSnapshotFile();
    
    if(isSnapshotFile || isRestoreInfoAvail) {      
      // Binds the session to the filename only for a non-snapshot file with restore info; for
      // example "a.prf" whose first byte is not a snapshot encoding gets createSession("a.prf"),
      // while a snapshot file gets an unbound session.
      session =   !isSnapshotFile && filename != null ? ProfilingFactory.createSession(filename) :
                                                                       ProfilingFactory.createSession();
      
      // The session reader gets the filename only for a snapshot file; otherwise it works from the
      // restore info in the temp directory.
      final ProfilingSessionReader sessionReader = 
        new ProfilingSessionReader(isSnapshotFile?filename:null, tmpDirectory, isRestoreInfoAvail);
      
      resourceManager = 
        new SnpOfflineResourceManagerImpl(filename, isSnapshotFile, sessionReader, this, tmpDirectory);
      session.registerResourceManager(resourceManager);
      try {
        resourceManager.init();
        // Properties are taken only after init succeeds; on failure they are left as they were.
        properties = sessionReader.getProperties();
      }catch(final Throwable ex){
        Trace.warn("Error during initialization resource manager.", ex);
        // With no filename there is no file to fall back to, so any init failure becomes an
        // IOException.
        if(filename == null){
          throw new IOException("Problem during initialization resource manager.");
        }
        fallbackPrf = !isSnapshotFile;
        fallbackSnp = isSnapshotFile;
        ((SnpOfflineResourceManagerImpl)resourceManager).fallback();
        // Only the prf fallback gets a reader here; the snapshot fallback obtains its event reader
        // later, in restoreEventData.
        if(fallbackPrf){
          reader = session.getReader();
          registerHandlers(reader);   
        }
      }
    }else {
      // Plain event file without restore info: handlers are registered on the session reader at
      // once, before process() pulls packets.
      session = ProfilingFactory.createSession(filename);
      reader = session.getReader();
      registerHandlers(reader);
      resourceManager = new PrfOfflineResourceManagerImpl(this, tmpDirectory, true, null);
      session.registerResourceManager(resourceManager);
    }
  }
  
  // ----------------------------------------------- 
  // --- Public Methods (of interface FileController)  
  // ----------------------------------------------- 
  
  public ProfilingSession getProfilingSession() {
    return session;
  }

  
  public ProfilingReader getReader() {
    return reader;
  }

  
  public void process(ProgressReporter progressReporter)
    throws IOException {
 
    // Recovery replays the events, then removes the marker so a later construction without a
    // filename does not recover the same data again.
    if(isOrigDataRecovery) {
      recover(progressReporter);
      
      String recoverFilename = tmpDirectory + File.separator + ".recover";
      (new File(recoverFilename)).delete();
      return;
    }
    boolean success;
    String recoverFilename = tmpDirectory + File.separator + ".recover";
    
    // The snapshot path is taken only when the prf fallback is off; otherwise events are streamed
    // from the reader set in the constructor.
    if(!fallbackPrf && (isSnapshotFile || isRestoreInfoAvail)) {
      // In the snapshot fallback, snapshot info is not even tried and the event replay runs
      // directly.
      success = fallbackSnp ? false : processSnapshotInfo(progressReporter);
      
      if (!success) { // process prf-event file as a fallback
        
        restoreEventData(progressReporter);
        // For a snapshot file, this marker in the temp directory records that its snapshot info
        // could not be used; createNewFile leaves an existing marker as it is.
        if(isSnapshotFile) {
          // create dummy file: corrupted snapshot file
          File corruptedFile = new File(tmpDirectory, ".corruptedSnpFile");
          corruptedFile.createNewFile();
        }
      
      }
    }else {
      // Progress is bytes read against the file length taken when the file was first opened.
      final long maxWorkToDo = fileLength;
      try {
        try {
          for(;;){
            final ProfilingPacket packet = reader.nextPacket();
            if(packet == null){break;}
            if(progressReporter != null){
              boolean doContinue = progressReporter.report(reader.getNrOfReadBytes(), maxWorkToDo);
              // On cancel the marker is removed and the method returns; the finally still closes
              // the writers, but the session reader is not closed on this path.
              if(doContinue == false){
                (new File(recoverFilename)).delete();
                return;
              }
            }
          }
        }
        catch(final EOFException e) {
          // A truncated file ends the loop like a normal end of data, so snapshots are still built
          // from whatever packets were read.
          Trace.warn("Got an unexpected EOF while reading %s", e, filename);
        }
        // The timestamp of the last packet read serves as the time for the final snapshot
        // creation.
        final long DUMMY_GC_EVENT_TIMEMILLIS = reader.getLastlyReadTimestamp();
        modelController.createSnapshotsInternal(DUMMY_GC_EVENT_TIMEMILLIS, true);
      }
      finally {
        // Writers are closed even when reading or snapshot creation throws.
        resourceManager.closeWriters();
      }
    }
    if(session.getReader()!=null)
      session.getReader().close();
    (new File(recoverFilename)).delete();
  }

  // -------------------------------- 
  // --- Private utility methods 
  // -------------------------------- 
  
  private boolean processSnapshotInfo(ProgressReporter progressReporter) throws IOException {
    final SnpOfflineResourceManagerImpl snpResourceManager = (SnpOfflineResourceManagerImpl)resourceManager;
    
    // Load work is added to the maximum before any reading, so the later reportNext calls count
    // against it.
    if(progressReporter != null) {
      final long maxLoadWork = snpResourceManager.calculateLoadWork();
      progressReporter.addToMaximumWork(maxLoadWork);
    }
    
    snpResourceManager.readMapInfo(progressReporter);
    snpResourceManager.readViewState();
    // Only failures while reading traces or snapshots return false and trigger the event replay;
    // errors from map info, view state, heart beats, alerts or resources propagate as IOException.
    try {
      final ProfilingTraceSetImpl traceSet = readTraceInfo(snpResourceManager.getTraceInfoReader());
      final Snapshot[] snapshots = snpResourceManager.readSnapshots();
      // The trace history is set before snapshots are added to the model.
      modelController.setTraceHistory(traceSet);
      addSnapshots(snapshots, progressReporter);
    }catch (IOException ex) {
      Trace.warn("Error during reading trace and and snapshot information.", ex);
      return false;
    }
    readHeartBeatInfo(snpResourceManager.getHeartBeatReader(), progressReporter);
    readAlertsInfo(snpResourceManager.getAlertsReader(), progressReporter);
    snpResourceManager.readResources();
    return true;
  }
  
  private void restoreEventData(ProgressReporter progressReporter) throws IOException {
    final SnpOfflineResourceManagerImpl snpResourceManager = (SnpOfflineResourceManagerImpl)resourceManager;
    try {
      // Replaces the reader field with the Snp manager's event reader, so getReader() returns this
      // reader afterwards even though the finally closes it.
      reader = snpResourceManager.getEventReader();
      registerHandlers(reader);
      
      final long maxWorkToDo = fileLength;
      for(;;){
        final ProfilingPacket packet = reader.nextPacket();
        if(packet == null){
          break;
        }
        if(progressReporter != null){
          boolean doContinue = progressReporter.report(reader.getNrOfReadBytes(), maxWorkToDo);
          if(doContinue == false){
            // Cancelling skips snapshot creation and the view state store; the finally still
            // closes the reader.
            return;
          }
        }
      }
      
      final long DUMMY_GC_EVENT_TIMEMILLIS = reader.getLastlyReadTimestamp();
      modelController.createSnapshotsInternal(DUMMY_GC_EVENT_TIMEMILLIS, true);
      // The view state store is created only after a complete replay.
      snpResourceManager.createViewStateStore();
    }
    finally {
      if(reader != null) {
        reader.close();
      }
    }
  }
  
  private void recover(ProgressReporter reporter)
    throws IOException {    
    // Here the reporter is used without a null check, and each report compares bytes read against
    // the reporter's overall maximum, which now includes the event file length.
    fileLength = ProfilingSessionReader.getEventFileLength(tmpDirectory);
    reporter.addToMaximumWork(fileLength);
    // Map info is read before the event reader is opened and its packets replayed.
    ProfilingSessionReader.readMapInfo(tmpDirectory, this, reporter);
    try {
      reader = resourceManager.getEventReader();
      registerHandlers(reader);
      
      for(;;){
        final ProfilingPacket packet = reader.nextPacket();
        if(packet == null){
          break;
        }
        boolean doContinue = reporter.report(reader.getNrOfReadBytes(), reporter.getMaximumWork());
        if(doContinue == false){
          return;
        }
      }
      final long DUMMY_GC_EVENT_TIMEMILLIS = reader.getLastlyReadTimestamp();
      modelController.createSnapshotsInternal(DUMMY_GC_EVENT_TIMEMILLIS, true);
    }
    finally {
      if(reader != null) {
        reader.close();
      }
    }
  }
  
  /**
   * Reads only the first byte and treats the two listed encoding values as a snapshot; as a side
   * effect it records fileLength. An empty file makes read() return -1, and any I/O error,
   * including a missing file, also returns false.
   */
  private boolean isSnapshotFile() {
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile(filename, "r");
      // the first byte holds the encoding version
      final int encoding = file.read();
      fileLength = file.length();
      return encoding == 8 ||
             encoding == 4;
    }
    catch(final IOException ex) {
      Trace.warn("I/O error during reading file \"" + filename + "\".", ex);
      return false;
    }
    finally {
      if(file != null) {
        try {
          file.close();
        }catch(final IOException ex) {
          Trace.warn("I/O error during closing file \"" + filename + "\".", ex);
        }
      }
    }
  }
  
  /**
   * Same first-byte test as the instance method, but it needs no controller and does not touch
   * fileLength.
   */
  static public boolean isSnapshotFile(String filename) {
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile(filename, "r");
      // the first byte holds the encoding version
      final int encoding = file.read();
      return encoding == 8 ||
             encoding == 4;
    }
    catch(final IOException ex) {
      Trace.warn("I/O error during reading file \"" + filename + "\".", ex);
      return false;
    }
    finally {
      if(file != null) {
        try {
          file.close();
        }catch(final IOException ex) {
          Trace.warn("I/O error during closing file \"" + filename + "\".", ex);
        }
      }
    }
  } 
  
  /**
   * Every packet from the temporary reader is cast to HeartBeatEvent, so this store must hold only
   * heart beats; the session's last timestamp becomes the heart beat end time, and both readers
   * are closed in the finally.
   */
  private void readHeartBeatInfo(final ResourceReaderImpl heartBeatReader, ProgressReporter reporter) throws IOException{
    ProfilingReader tmpReader = null;
    try {      
      tmpReader = session.getReader(heartBeatReader, null);
      
      ProfilingPacket packet = null;
      
      while((packet = tmpReader.nextPacket()) != null) {
        reporter.reportNextOrThrow();
        heartBeatInfo.handle((HeartBeatEvent)packet);
      }
      session.setLastlyReadTimestamp(heartBeatInfo.getEndTimeMillis());
    }finally {
      if(tmpReader != null)
        tmpReader.close();
      heartBeatReader.close();
    }
  }
  
  /**
   * A null reader means there is no alerts store, so a warning is logged and nothing is read.
   * Otherwise the handler is attached first, and the loop only drives the packets through it,
   * reporting one step per packet.
   */
  private void readAlertsInfo(final ResourceReaderImpl alertsReader, ProgressReporter reporter) throws IOException{
    if(alertsReader == null){
      Trace.warn("There is no alerts store, no alerts info is provided!");
      return;
    }
    ProfilingReader tmpReader = null;
    try {      
      tmpReader = session.getReader(alertsReader, null);
      alertsInfo.initHandler(tmpReader);
      while((tmpReader.nextPacket()) != null) {
        reporter.reportNextOrThrow();
      }
    }finally {
      if(tmpReader != null)
        tmpReader.close();
      alertsReader.close();
    }
  }
  
  /**
   * Advances to the first packet before deserializing the trace set; the assert is checked only
   * when assertions are enabled, and the resource reader is closed in every case.
   */
  private ProfilingTraceSetImpl readTraceInfo(final ResourceReaderImpl traceInfoReader) throws IOException {
    try {
      final boolean hasNext = traceInfoReader.nextPacket();
      assert(hasNext);
      return ProfilingTraceSetImpl.read(traceInfoReader);
    }
    finally {
      traceInfoReader.close();
    }
  }
  
  /**
   * Adds snapshots in array order, one progress step each when a reporter is given.
   */
  private void addSnapshots(final Snapshot[] snapshots, ProgressReporter reporter)
    throws IOException {
    for(int i=0; i<snapshots.length; i++) {
      modelController.addSnapshot(snapshots[i]);
      
      if(reporter != null) {
        reporter.reportNext(); 
      }
    }
  }
}
