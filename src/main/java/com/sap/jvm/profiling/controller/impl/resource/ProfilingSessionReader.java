/*
 * Locates the sections of a profiling snapshot file, or of a workspace directory of .tmp files,
 * and wraps each section's payload range in a ResourceStore so later readers can load the data on
 * demand. A snapshot file is a fixed header followed by sections that each start with a short
 * type, a short header length and a long payload length. Each section reader starts at the current
 * file pointer and leaves it at its section's end, so sections must be visited in file order.
 * parse() picks one of three paths from the constructor arguments and fills the fields the getters
 * expose, including map counts and a load-work total for progress reporting. The static methods
 * prepare a recovery directory: they copy map and event data out of a snapshot or workspace and
 * write a .recover marker holding the protocol version and encoding.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.MapMetaInfo;
import com.sap.jvm.profiling.controller.exception.UnsupportedSnapshotFileVersionException;
import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.controller.impl.FileControllerImpl;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.exception.InvalidFileFormatException;
import com.sap.jvm.profiling.exception.UnsupportedEncodingException;
import com.sap.jvm.profiling.exception.UnsupportedVersionException;
import com.sap.jvm.profiling.resource.BasicResourceReader;
import com.sap.jvm.profiling.resource.ByteArrayBasicResourceReader;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.util.persistence.FileHelper;
import com.sap.jvm.tracing.Trace;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Properties;

public final class ProfilingSessionReader {
  /**
   * Snapshot file to read; null when the session is restored from the workspace directory alone
   * (see parse).
   */
  private final String filename;
  
  /**
   * Profiling protocol version, taken from the snapshot header or from the .saved file in the
   * directory.
   */
  private ProfilingVersion versionInfo;
  /**
   * Starts empty; replaced by the file's properties section or filled from controllerProps.tmp,
   * and stays empty when neither exists.
   */
  private Properties properties;
  
  private ResourceStore mapInfoStore;
  private ResourceStore eventStore;
  private ResourceStore heartBeatInfoStore;
  private ResourceStore alertsInfoStore;
  private MapMetaInfo mapMetaInfo;
  
  private ResourceStore traceInfoStore;
  /**
   * One entry per snapshot section; entries whose payload length is zero are null (see
   * readResourceStore), and snapshot files found in the directory are appended after those from
   * the file.
   */
  private ResourceStore[] snapshotStores;
  private ResourceStore[] resourceStores;
  private ResourceStore viewStateStore;
  
  /**
   * First read from the header; readResourcesInfoHeader uses them as the index where directory
   * entries are appended, then sets them to the merged array lengths, so before it runs they must
   * equal the arrays' lengths, or be zero with null arrays.
   */
  private int nrOfSnapshots;
  private int nrOfResources;
  
  /**
   * Work units a loader will report: map entry counts plus heartbeat packets, and in the full and
   * restore paths also one unit per snapshot and resource.
   */
  private long totalLoadWork;
  
  /**
   * Workspace directory holding the .tmp files, marker files and saved resource files; parseFile
   * does not use it.
   */
  private String directory;
  
  private boolean isRestoreInfoAvail;

  public ProfilingSessionReader(String filename, String directory, boolean isRestoreInfoAvail) throws IOException {
    this.filename = filename;
    this.directory = directory;
    this.isRestoreInfoAvail = isRestoreInfoAvail;
    mapMetaInfo = new MapMetaInfo();
    properties = new Properties();
  }
  
  /**
   * Chooses one of three paths. Restore info without a file name rebuilds everything from the
   * directory, and a file name without restore info reads the whole snapshot file. Otherwise (both
   * set, or neither) the file is read fully unless a .corruptedSnpFile marker exists; then only
   * its header, map, event, heartbeat and alerts sections are read and trace history comes from
   * trcHistory.tmp. In this mixed path saved directory resources are then added, and view state
   * and controller properties come from directory files.
   */
  public void parse() throws IOException{
    // parses a snapshot or dump file
    if (isRestoreInfoAvail && filename == null){
      restoreContent();
    } else if (filename != null && !isRestoreInfoAvail){
      parseFile();
    } else {
      // parse only the currupted snapshot with comittable part
      boolean corruptedFile = new File(directory, ".corruptedSnpFile").exists();
      if (corruptedFile){
        parseBasics();
        String traceInfoFilename = directory + File.separator + "trcHistory.tmp";
        RandomAccessFile file = new RandomAccessFile(traceInfoFilename, "r");
        readTraceInfoHeader(traceInfoFilename, file);
        file.close();
      } else {
        parseFile();
      }
      
      // Must run after parseFile or parseBasics, because it appends at nrOfSnapshots and
      // nrOfResources and relies on them matching the arrays those methods left.
      readResourcesInfoHeader();
      
      String viewStateInfoFilename = directory + File.separator + "viewState.tmp";
      // Uses the same start and end arguments as restoreContent for this file; the view-state
      // section inside the snapshot is replaced by the directory file here.
      viewStateStore = new ResourceStore(viewStateInfoFilename, 0, -1);
      String controllerPropsFilename = directory + File.separator + "controllerProps.tmp";
      
      FileInputStream is = null;
      // A missing controllerProps.tmp is not an error. When it exists, its keys are loaded into
      // the same Properties object, on top of any read from the snapshot, overwriting equal keys.
      try {
        is = new FileInputStream(controllerPropsFilename);
        properties.load(is);
      } catch (FileNotFoundException ex) {
      } finally {
        if (is != null) {
          is.close();
        }
      }
    }
  }
  
  /**
   * Reads the header and the leading sections up to the optional alerts section, stopping before
   * trace, snapshot, resource, view-state and properties sections. The section readers share the
   * file pointer, so this order must match the file layout.
   */
  public void parseBasics() throws IOException {
    // Reads only header information, map info and event info
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile(filename, "r");

      readHeaderInfo(file);
      
      // The header's counts are cleared because no snapshot or resource sections are read here;
      // readResourcesInfoHeader then appends directory entries starting at index 0.
      nrOfSnapshots = 0;
      nrOfResources = 0;
      
      mapInfoStore = readMapInfoHeader(filename, file, mapMetaInfo);
      readEventInfoHeader(filename, file);
      
      readHeartBeatInfoHeader(filename, file);
      if(isAlertsSectionAvailable(file)){
        readAlertsInfoHeader(filename, file);
      }
      // Counts only map entries and heartbeat packets; e.g. 2 loaders, 300 classes, 4000 methods,
      // 900 stack traces and 50 packets give 5252.
      totalLoadWork = mapMetaInfo.nrOfClassLoaders + mapMetaInfo.nrOfClasses
          + mapMetaInfo.nrOfMethods + mapMetaInfo.nrOfStackTraces + mapMetaInfo.nrOfHeartBeatPackets;

    } catch (IOException ex) {
      throw ex;
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (IOException ex) {
          Trace.error("Error while closing file: " + filename, ex);
        }
      }
    }
  }
  
  public ResourceStatisticsImpl getStatistics() {
    return null;
  }

  public ResourceStore getMapInfoStore() {
    return mapInfoStore;
  }

  public ResourceStore getEventStore() {
    return eventStore;
  }

  /**
   * May contain null entries for empty snapshot sections; null until a parse path has run.
   */
  public ResourceStore[] getSnapshotStores() {
    return snapshotStores;
  }

  public ResourceStore[] getResourceStores() {
    return resourceStores;
  }
  
  public ResourceStore getHeartBeatStore() {
    return heartBeatInfoStore;
  }
  
  public ResourceStore getAlertsStore() {
    return alertsInfoStore;
  }
  
  public ResourceStore getTraceInfoStore(){
    return traceInfoStore;
  }
  
  public ResourceStore getViewStateStore(){
    return viewStateStore;
  }

  public ProfilingVersion getVersionInfo() {
    return versionInfo;
  }
  
  public Properties getProperties(){
    return properties;
  }
  
  /**
   * This and the following map counts are filled by readMapInfoHeader during parse.
   */
  public int getNrOfClassLoaders() {
    return mapMetaInfo.nrOfClassLoaders;
  }

  public int getNrOfClasses() {
    return mapMetaInfo.nrOfClasses;
  }

  public int getNrOfMethods() {
    return mapMetaInfo.nrOfMethods;
  }

  public int getNrOfStackTraces() {
    return mapMetaInfo.nrOfStackTraces;
  }
  
  public int getNrOfAnnotationDefinitions() {
    return mapMetaInfo.nrOfAnnotationDefinitions;
  }
  
  public int getNrOfMethodParameterSpecifications() {
    return mapMetaInfo.nrOfSpecs;
  }
  
  public int getNrOfMethodParameterDefinitionSets() {
    return mapMetaInfo.nrOfDefinitionSets;
  }
  
  public long getNrOfHeartBeatPackets() {
    return mapMetaInfo.nrOfHeartBeatPackets;
  }
  
  public boolean hasGcStatistic() {
    return mapMetaInfo.hasGcStatistic;
  }
  
  public int getNrOfHostnames(){
    return mapMetaInfo.nrOfHostnames;
  }
  
  public int getNrOfServices(){
    return mapMetaInfo.nrOfServices;
  }

  public MapMetaInfo getMapMetaInfo() {
    return mapMetaInfo;
  }
  
  /**
   * Returns the total set by the last parse path; it stays 0 until one has run.
   */
  public long calculateLoadWork() {
    return totalLoadWork;
  }
  
  /**
   * True when the .recover marker, as written by extractOriginalData or
   * extractOriginalWorkspaceData, exists in the directory.
   */
  public static boolean isRecoverWorkspace(String directory){
    return new File(directory, ".recover").exists();
  }
  
  /**
   * Handles three cases. A null filename copies mapInfo.tmp and events.tmp from srcDirectory. A
   * file that isSnapshotFile rejects is copied whole under destFilename next to an empty .recover
   * marker. A snapshot file has its protocol version written to .recover, its whole map section
   * copied to mapInfo.tmp, and its event payload copied to events.tmp behind a freshly written
   * header.
   */
  public static void extractOriginalData(String filename, String srcDirectory, String destDirectory, String destFilename) throws IOException{
    if(filename == null){
      extractOriginalWorkspaceData(srcDirectory, destDirectory, destFilename);
      return;
    }
    
    if(!FileControllerImpl.isSnapshotFile(filename)){
      File srcFile = new File(filename);
      FileHelper.copy(srcFile, new File(destDirectory, destFilename));
      // Opening in rw mode creates the marker as an empty file; closing it at once leaves it with
      // no version data.
      String recoverFilename = destDirectory + File.separator + ".recover";
      RandomAccessFile recoverFile = new RandomAccessFile(recoverFilename, "rw");
      recoverFile.close();
      return;
    }
    
    RandomAccessFile file = null;
    RandomAccessFile mapDestFile = null;
    RandomAccessFile eventDestFile = null;
    RandomAccessFile recoverFile = null;
    
    try {
      file = new RandomAccessFile(filename, "r");

      String recoverFilename = destDirectory + File.separator + ".recover";
      recoverFile = new RandomAccessFile(recoverFilename, "rw");
      
      // Must run first: it reads the header from offset 0, and seekToMapInfo then repositions the
      // pointer using the header length.
      writeRecoverHeaderInfo(file, recoverFile);
      
      seekToMapInfo(file);
      
      String mapDestFilename = destDirectory + File.separator + "mapInfo.tmp";
      mapDestFile = new RandomAccessFile(mapDestFilename, "rw");
      copyMapInfo(file, mapDestFile);
      
      String eventDestFilename = destDirectory + File.separator + "events.tmp";
      eventDestFile = new RandomAccessFile(eventDestFilename, "rw");
      
      // write event info header
      eventDestFile.writeShort(0x1389); // type: event info
      eventDestFile.writeInt(0xDEADBEEF); // magic number: 0xDEADBEEF
      eventDestFile.writeShort(0x000A); // header length: 10
      // This last short completes the 10 bytes announced as header length (2 type, 4 magic, 2
      // length, 2); the event payload is appended right after it.
      eventDestFile.writeShort(0x0001);
      
      // The source pointer is at the event section because copyMapInfo leaves it just past the map
      // section it copied.
      copyEventInfo(file, eventDestFile);
      
    } catch (IOException ex) {
      throw ex;
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (IOException ex) {
          Trace.warn("Cannot close file: \"" + filename + "\".", ex);
        }
      }
      if (recoverFile != null){
        try {
          recoverFile.close();
        } catch (IOException ex) {
          Trace.warn("Cannot close file: \"" + destDirectory + File.separator + ".recover" + "\".", ex);
        }
      }
      if (mapDestFile != null){
        try {
          mapDestFile.close();
        } catch (IOException ex) {
          Trace.warn("Cannot close file: \"" + destDirectory + File.separator + "mapInfo.tmp" + "\".", ex);
        }
      }
      if (eventDestFile != null){
        try {
          eventDestFile.close();
        } catch (IOException ex) {
          Trace.warn("Cannot close file: \"" + destDirectory + File.separator + "events.tmp" + "\".", ex);
        }
      }
    }
  }

  /**
   * Workspace variant: copies both files unchanged and writes a .recover marker with the fixed
   * protocol version 1.0.0 and encoding 8, instead of values read from a snapshot header.
   */
  private static void extractOriginalWorkspaceData(String srcDirectory, String destDirectory, String destFilename) throws IOException {
    File mapFile = new File(srcDirectory, "mapInfo.tmp");
    FileHelper.copy(mapFile, new File(destDirectory, "mapInfo.tmp"));
    
    File eventFile = new File(srcDirectory, "events.tmp");
    FileHelper.copy(eventFile, new File(destDirectory, "events.tmp"));
    
    String recoverFilename = destDirectory + File.separator + ".recover";
    RandomAccessFile recoverFile = null;
    try {
      recoverFile  = new RandomAccessFile(recoverFilename, "rw");
      
      recoverFile.writeUTF("success");
      recoverFile.writeShort(1); // major version
      recoverFile.writeShort(0); // minor version
      recoverFile.writeShort(0); // micro version
      recoverFile.write(8); // encoding: 8bit-encoded
      
      
    } catch (IOException ex) {
      throw ex;
    } finally {
      try {
        if (recoverFile != null){
          recoverFile.close();
        }
      } catch (IOException ex) {
        Trace.warn("Cannot close file: " + recoverFilename, ex);
      }
    }
  }

  /**
   * Reads the snapshot header from the current pointer, which must be offset 0, and writes the
   * .recover layout: a UTF status string, the three protocol version shorts, then the encoding
   * byte. The file-format version is read only to skip it. The source pointer ends just after the
   * protocol version, so callers must reposition it before reading sections.
   */
  private static void writeRecoverHeaderInfo(RandomAccessFile srcFile, RandomAccessFile destFile) throws IOException {
    int encoding = srcFile.read(); // encoding
    srcFile.readInt(); // magic number: 0xDEADBEEF
    
    srcFile.readShort(); // header length
    srcFile.readShort(); // snapshot file format version - major
    srcFile.readShort(); // snapshot file format version - minor
    srcFile.readShort(); // snapshot file format version - micro
    short majorFileVersion = srcFile.readShort(); // profiling protocol version - major
    short minorFileVersion = srcFile.readShort(); // profiling protocol version - minor
    short microFileVersion = srcFile.readShort(); // profiling protocol version - micro
    
    destFile.writeUTF("success");
    destFile.writeShort(majorFileVersion);
    destFile.writeShort(minorFileVersion);
    destFile.writeShort(microFileVersion);
    destFile.write(encoding); // encoding of the source file
  }
  
  /**
   * Reads the protocol version back from .recover, skipping the status string; the trailing
   * encoding byte is not read. For the empty marker made for a non-snapshot file, readUTF reaches
   * end of file and the EOFException propagates.
   */
  public static ProfilingVersion getVersionInfo(String directory) throws IOException {
    // read version information from the recovery file
    String recoverFilename = directory + File.separator + ".recover";
    RandomAccessFile recoverFile = null;
    try {
      recoverFile = new RandomAccessFile(recoverFilename, "r");

      recoverFile.readUTF();
      return new ProfilingVersion(recoverFile.readShort(),
                                  recoverFile.readShort(),
                                  recoverFile.readShort());
    } catch (IOException ex) {
      throw ex;
    } finally {
      if (recoverFile != null){
        try {
          recoverFile.close();
        } catch (IOException ex) {
          Trace.warn("Error during closing recovery file: " + recoverFilename, ex);
        }
      }
    }
  }
  
  /**
   * Returns 0 both for an empty events.tmp and when the file cannot be opened or measured, so
   * callers cannot tell these apart.
   */
  public static long getEventFileLength(String directory){
    String eventFilename = directory + File.separator + "events.tmp";
    RandomAccessFile eventFile = null;
    try {
      eventFile = new RandomAccessFile(eventFilename, "r");
      return eventFile.length();
    } catch (IOException ex) {
      return 0;
    } finally {
      if (eventFile != null){
        try {
          eventFile.close();
        } catch (IOException ex) {
          Trace.warn("Cannot close file: " + eventFilename, ex);
        }
      }
    }
  }
  
  /**
   * Loads the map section stored in directory/mapInfo.tmp into the controller's profiling session.
   * The header is parsed for counts, the reporter's maximum work grows by the four map entry
   * counts (heartbeat packets are not included), and the session reads the entries through a
   * ResourceReaderImpl built on the store's data provider.
   */
  public static void readMapInfo(String directory, ControllerImpl controller, ProgressReporter reporter) throws IOException{
    String mapInfoFilename = directory + File.separator + "mapInfo.tmp";
    RandomAccessFile mapInfoFile = null;
    ResourceReaderImpl mapInfoReader = null;
    try {
      mapInfoFile = new RandomAccessFile(mapInfoFilename, "r");
      
      MapMetaInfo mapMetaInfo = new MapMetaInfo();
      ResourceStore mapInfoStore = readMapInfoHeader(mapInfoFilename, mapInfoFile, mapMetaInfo);
      
      mapInfoReader = new ResourceReaderImpl(0, -1, mapInfoStore.asDataProvider(), controller, null);
      
      reporter.addToMaximumWork(mapMetaInfo.nrOfClassLoaders + mapMetaInfo.nrOfClasses + mapMetaInfo.nrOfMethods + mapMetaInfo.nrOfStackTraces);
      
      controller.getProfilingSession().readMapInfo(mapInfoReader, mapMetaInfo, reporter);
    } catch (IOException ex) {
      throw ex;
    } finally {
      // Both the file and the reader are closed on success and on failure; the file served only
      // for parsing the header.
      if (mapInfoFile != null) {
        try {
          mapInfoFile.close();
        } catch (IOException ex) {
          Trace.warn("Error during closing file: " + mapInfoFilename, ex);
        }
      }
      if (mapInfoReader != null){
        mapInfoReader.close();
      }
    }
  }

  /**
   * The header length sits at byte offset 5, after the 1-byte encoding and the 4-byte magic
   * number. Since the header starts at offset 0, that length is also the offset of the first
   * section, the map section.
   */
  private static void seekToMapInfo(RandomAccessFile file) throws IOException {
    file.seek(5);
    short headerLength = file.readShort();
    file.seek(headerLength);
  }
  
  /**
   * Copies the map section including its header, so the copy can be parsed from offset 0 by
   * readMapInfoHeader; e.g. header length 60 and payload 5000 copy 5060 bytes.
   */
  private static void copyMapInfo(RandomAccessFile srcFile, RandomAccessFile destFile) throws IOException {
    long start = srcFile.getFilePointer();
    srcFile.readShort(); // typ
    short headerLength = srcFile.readShort();
    long payloadLength = srcFile.readLong();
    
    srcFile.seek(start);
    copyContent(srcFile, destFile, payloadLength + headerLength);
  }

  /**
   * Copies only the event payload, skipping the section header by seeking to start plus header
   * length, because extractOriginalData writes its own header in front.
   */
  private static void copyEventInfo(RandomAccessFile srcFile, RandomAccessFile destFile) throws IOException {
    long start = srcFile.getFilePointer();
    srcFile.readShort(); // type
    short headerLength = srcFile.readShort();
    long payloadLength = srcFile.readLong();
    
    srcFile.seek(start + headerLength);
    copyContent(srcFile, destFile, payloadLength);
  }

  /**
   * Copies nrOfBytes from the source's current pointer in chunks of at most 1 MiB, looping because
   * read may return fewer bytes than asked; e.g. 2,500,000 bytes go as 1,048,576, 1,048,576 and
   * 402,848.
   */
  private static void copyContent(RandomAccessFile srcFile,
                                  RandomAccessFile destFile, 
                                  long nrOfBytes) throws IOException {
    byte[] buffer = new byte[1048576];
    long nrOfCopiedBytes = 0;
    int nrOfReadBytes;
    while (nrOfCopiedBytes < nrOfBytes){
      int toRead = (nrOfBytes - nrOfCopiedBytes) > buffer.length ? buffer.length : (int)(nrOfBytes - nrOfCopiedBytes);
      nrOfReadBytes = srcFile.read(buffer, 0, toRead);
      destFile.write(buffer, 0, nrOfReadBytes);
      nrOfCopiedBytes += nrOfReadBytes; 
    }
  }
  
  /**
   * Reads every section in file order; each reader leaves the pointer at its section's end for the
   * next one.
   */
  private void parseFile() throws IOException {
    RandomAccessFile file = null;

    try {
      file = new RandomAccessFile(filename, "r");

      readHeaderInfo(file);

      mapInfoStore = readMapInfoHeader(filename, file, mapMetaInfo);
      readEventInfoHeader(filename, file);
      readHeartBeatInfoHeader(filename, file);
      // Alerts are optional, so the next section type is peeked before reading it.
      if(isAlertsSectionAvailable(file)){
        readAlertsInfoHeader(filename, file);
      }
      readTraceInfoHeader(filename, file);
      // Snapshot and resource sections follow, as many as the header counts that readHeaderInfo
      // set.
      readSnapshotInfoHeader(filename, file);
      readResourceInfoHeader(filename, file);
      readViewStateHeader(filename, file);
      // Reads the optional properties section that closes the file.
      readProperties(filename, file);

      // E.g. 3 snapshots, 2 resources and map counts plus packets summing to 5252 give 5257.
      totalLoadWork = nrOfSnapshots + nrOfResources + mapMetaInfo.nrOfClassLoaders + mapMetaInfo.nrOfClasses + 
          mapMetaInfo.nrOfMethods + mapMetaInfo.nrOfStackTraces + mapMetaInfo.nrOfHeartBeatPackets;

    } catch (IOException ex) {
      throw ex;
    } finally {
      if (file != null) {
        try {
          file.close();
        } catch (IOException ex) {
          Trace.warn("Error during closing file: " + filename, ex);
        }
      }
    }
  }
  
  /**
   * Peeks at the next section type and moves the pointer back 2 bytes, so the following reader
   * still starts at the section header; 0x1390 marks the alerts section. At end of file readShort
   * throws EOFException.
   */
  private boolean isAlertsSectionAvailable(RandomAccessFile file) throws IOException{
    // check next section type if it is alerts section return true else false
    short sectionType = file.readShort();
    file.seek(file.getFilePointer() - 2);
    return sectionType == 0x1390;
  }

  /**
   * Rebuilds the session from the directory: version and encoding from .saved, map counts from
   * mapInfo.tmp, whole-file stores for events, heartbeats and alerts, the trace section from
   * trcHistory.tmp, and snapshots and resources from saved resource files.
   */
  private void restoreContent() throws IOException{
    RandomAccessFile file = null;
    String headerInfo = directory + File.separator + ".saved";
    
    file = new RandomAccessFile(headerInfo, "r");
    
    file.readUTF();
    versionInfo = new ProfilingVersion(file.readShort(), file.readShort(), file.readShort());
    // The encoding byte is optional in .saved; files that end right after the version keep this
    // default.
    int encoding = 8; // encoding default is 8bit
    try {
      encoding = file.readByte(); // encoding type
    } catch (EOFException ex) {
      // Ignored. Taking the default encoding.
    }
    file.close();
    
    // Both checks run before .saved is deleted, so a rejected restore leaves that file in place.
    if(encoding != 8)
      throw new UnsupportedEncodingException(encoding);
    
    if (!versionInfo.isCompatible(1, 6, 0)){
      throw new UnsupportedVersionException("Profiling protocol is not supported: " + 
                                            versionInfo.toString(), versionInfo);
    }

    File savedFile = new File(headerInfo);
    savedFile.delete();
    
    String mapInfoFilename = directory + File.separator + "mapInfo.tmp";
    file = new RandomAccessFile(mapInfoFilename, "r");
    // mapInfo.tmp holds a complete map section starting at offset 0, as copyMapInfo writes it.
    mapInfoStore = readMapInfoHeader(mapInfoFilename, file, mapMetaInfo);
    file.close();

    String eventInfoFilename = directory + File.separator + "events.tmp";
    // Event, heartbeat and alerts stores use the single-argument constructor over the whole file;
    // no section header is parsed for them.
    eventStore = new ResourceStore(eventInfoFilename);
    
    String heartBeatInfoFilename = directory + File.separator + "heartBeat.tmp";
    heartBeatInfoStore = new ResourceStore(heartBeatInfoFilename);
    
    String alertsInfoFilename = directory + File.separator + "alerts.tmp";
    alertsInfoStore = new ResourceStore(alertsInfoFilename);
    
    String traceInfoFilename = directory + File.separator + "trcHistory.tmp";
    file = new RandomAccessFile(traceInfoFilename, "r");
    readTraceInfoHeader(traceInfoFilename, file);

    file.close();
    
    // Runs with both counts still 0 and null arrays, so all directory entries start at index 0.
    readResourcesInfoHeader();

    String viewStateInfoFilename = directory + File.separator + "viewState.tmp";
    viewStateStore = new ResourceStore(viewStateInfoFilename, 0, -1);

    String controllerPropsFilename = directory + File.separator + "controllerProps.tmp";
    
    FileInputStream is = null;
    try {
      is = new FileInputStream(controllerPropsFilename);
      properties.load(is);
    } catch (FileNotFoundException ex) {
    } finally {
      if (is != null) {
        is.close();
      }
    }
    
    // Same formula as in parseFile, now with the counts of the merged directory resources.
    totalLoadWork = nrOfSnapshots + nrOfResources + mapMetaInfo.nrOfClassLoaders + 
                    mapMetaInfo.nrOfClasses + mapMetaInfo.nrOfMethods +  mapMetaInfo.nrOfStackTraces +
                    mapMetaInfo.nrOfHeartBeatPackets;
  }

  /**
   * Validates the fixed header and reads the snapshot and resource counts. Layout: byte 0
   * encoding, bytes 1-4 magic, 5-6 header length, 7-12 file format version, 13-18 protocol
   * version, 19-22 snapshot count, 23-26 resource count. An empty file yields encoding -1 and so
   * an UnsupportedEncodingException.
   */
  private void readHeaderInfo(RandomAccessFile file) throws IOException{
    int encoding = file.read(); // encoding
    if (encoding == 4){
      // encoding 4 denotes the old snapshot file format 0.2.0
      ProfilingVersion versionSnapshotFile12 = new ProfilingVersion(0, 2, 0);
      throw new UnsupportedSnapshotFileVersionException("Snapshot file format is not supported: " + 
                                                        versionSnapshotFile12.toString(), versionSnapshotFile12);
    } else if(encoding != 8){
      throw new UnsupportedEncodingException(encoding);
    }
    int magicNumber = file.readInt(); // magic number: 0xDEADBEEF
    if(magicNumber != 0xDEADBEEF)
      throw new InvalidFileFormatException();
    short headerLength = file.readShort(); // header length
    
    short majorFileVersion = file.readShort(); // snapshot file format version - major
    short minorFileVersion = file.readShort(); // snapshot file format version - minor
    short microFileVersion = file.readShort(); // snapshot file format version - micro
    // These asserts run only with assertions enabled; the isCompatible check below applies
    // regardless.
    assert majorFileVersion >= 0;
    assert minorFileVersion >= 0;
    assert microFileVersion >= 0;
    // we support only snapshot files with format 2.0
    ProfilingVersion snapshotFileVersion = new ProfilingVersion(majorFileVersion, minorFileVersion, microFileVersion);
    if (!snapshotFileVersion.isCompatible(2, 0, 0)) {
      throw new UnsupportedSnapshotFileVersionException("Snapshot file format is not supported: " + 
                                                        snapshotFileVersion.toString(), snapshotFileVersion);
    }

    short majorProtVersion = file.readShort(); // profiling protocol version - major 
    short minorProtVersion = file.readShort(); // profiling protocol version - minor
    short microProtVersion = file.readShort(); // profiling protocol version - micro
    versionInfo = new ProfilingVersion(majorProtVersion, minorProtVersion, microProtVersion);
    if (!versionInfo.isCompatible(1, 6, 0)){
      throw new UnsupportedVersionException("Profiling protocol is not supported: " +
                                            versionInfo.toString(), versionInfo);
    }

    // These counts size the arrays built in readSnapshotInfoHeader and readResourceInfoHeader.
    nrOfSnapshots = file.readInt();
    nrOfResources = file.readInt();

    // Seeking to the header length skips any header bytes beyond those read, so a longer header
    // still lands on the first section.
    file.seek(headerLength);
  }
  
  /**
   * Parses a map section header at the current pointer into mapMetaInfo and returns a store over
   * its payload. The header length includes the 2-byte type and 2-byte length fields, hence a
   * buffer of headerLength - 4 bytes for the rest. Example: a section at offset 27 with header
   * length 60 and payload 5000 gives a store from 87 to 5087 and leaves the pointer at 5087.
   */
  private static ResourceStore readMapInfoHeader(String resourceFilename, RandomAccessFile file, MapMetaInfo mapMetaInfo) throws IOException{
    long currentPointer = file.getFilePointer();

    short sectionType = file.readShort(); // typ
    assert sectionType >= 0;
    short headerLength = file.readShort();
    byte[] data = new byte[headerLength - 4];
    file.readFully(data);
    BasicResourceReader reader = new ByteArrayBasicResourceReader(data);

    long payloadLength = reader.readInt64();
    
    // read meta info
    mapMetaInfo.nrOfClassLoaders = reader.readInt32();
    mapMetaInfo.nrOfClasses = reader.readInt32();
    mapMetaInfo.nrOfMethods = reader.readInt32();
    mapMetaInfo.nrOfStackTraces = reader.readInt32();
    mapMetaInfo.nrOfAnnotationDefinitions = reader.readInt32();
    mapMetaInfo.nrOfSpecs = reader.readInt32();
    mapMetaInfo.nrOfDefinitionSets = reader.readInt32();
    // Each later field is read only while the reader still holds enough bytes for it (any byte for
    // the boolean, 8 for a long, 4 for an int); otherwise it gets false, 0 or an empty string.
    mapMetaInfo.hasGcStatistic = reader.hasNext() ? reader.readBoolean() : false;
    mapMetaInfo.nrOfHeartBeatPackets = reader.hasNext(8) ? reader.readInt64() : 0;
    mapMetaInfo.nrOfHostnames = reader.hasNext(4) ? reader.readInt32() : 0;
    mapMetaInfo.nrOfServices = reader.hasNext(4) ? reader.readInt32() : 0;
    // The time zones follow as length-prefixed strings (ProfilingSessionWriter writes them with
    // writeUTF); older headers end before them.
    mapMetaInfo.defaultTimeZone = reader.hasNext(2) ? reader.readString() : "";
    mapMetaInfo.userTimeZone = reader.hasNext(2) ? reader.readString() : "";
    
    // The end comes from the stored lengths, not from the bytes consumed, so header fields this
    // code does not read are skipped.
    long mapInfoSectionEnd = currentPointer + headerLength + payloadLength;

    file.seek(mapInfoSectionEnd);
    return new ResourceStore(resourceFilename, currentPointer + headerLength, mapInfoSectionEnd);
  }

  /**
   * Besides type, header length and payload length, the event header holds a packet count that is
   * only validated, not stored.
   */
  private void readEventInfoHeader(String resourceFilename, RandomAccessFile file) throws IOException{
    long currentPointer = file.getFilePointer();
    
    short sectionType = file.readShort(); // typ
    assert sectionType >= 0;
    short headerLength = file.readShort();
    
    long payloadLength = file.readLong();
    long nrOfPackets = file.readLong();
    assert nrOfPackets >= 0;
    // Rejects a negative count even when assertions are disabled.
    if(nrOfPackets < 0)
      throw new IOException("The file seems to contain corrupted data.");
    
    long eventSectionEnd = currentPointer + headerLength + payloadLength;

    file.seek(eventSectionEnd);
    
    eventStore = new ResourceStore(resourceFilename, currentPointer + headerLength, eventSectionEnd);
  }  
  
  /**
   * Same layout as the other plain sections: the store spans start + header length up to that plus
   * the payload length, and the pointer moves to that end.
   */
  private void readHeartBeatInfoHeader(String resourceFilename, RandomAccessFile file) throws IOException{
    long currentPointer = file.getFilePointer();
    
    short sectionType = file.readShort(); // typ
    assert sectionType >= 0;
    short headerLength = file.readShort();
    
    long payloadLength = file.readLong();
    
    long heartBeatInfoSectionEnd = currentPointer + headerLength + payloadLength;

    file.seek(heartBeatInfoSectionEnd);
    
    heartBeatInfoStore = new ResourceStore(resourceFilename, currentPointer + headerLength, heartBeatInfoSectionEnd);
  }
  
  /**
   * Same layout as the heartbeat section; called only after isAlertsSectionAvailable has confirmed
   * the type.
   */
  private void readAlertsInfoHeader(String resourceFilename, RandomAccessFile file) throws IOException{
    long currentPointer = file.getFilePointer();
    
    short sectionType = file.readShort(); // typ
    assert sectionType >= 0;
    short headerLength = file.readShort();
    
    long payloadLength = file.readLong();
    
    long alertsInfoSectionEnd = currentPointer + headerLength + payloadLength;

    file.seek(alertsInfoSectionEnd);
    
    alertsInfoStore = new ResourceStore(resourceFilename, currentPointer + headerLength, alertsInfoSectionEnd);
  }
  
  /**
   * Used on both the snapshot file and trcHistory.tmp, so the latter must begin with a section
   * header.
   */
  private void readTraceInfoHeader(String resourceFilename, RandomAccessFile file) throws IOException{
    long currentPointer = file.getFilePointer();
    
    short sectionType = file.readShort(); // typ
    assert sectionType >= 0;
    short headerLength = file.readShort();
    
    long payloadLength = file.readLong();
    
    long traceInfoSectionEnd = currentPointer + headerLength + payloadLength;

    file.seek(traceInfoSectionEnd);
    
    traceInfoStore = new ResourceStore(resourceFilename, currentPointer + headerLength, traceInfoSectionEnd);
  }

  /**
   * Reads nrOfSnapshots consecutive sections; with a count of 0 the array is empty and no bytes
   * are read.
   */
  private void readSnapshotInfoHeader(String resourceFilename, RandomAccessFile file) throws IOException{
    snapshotStores = new ResourceStore[nrOfSnapshots];

    for(int i=0; i<nrOfSnapshots; ++i){
      snapshotStores[i] = readResourceStore(resourceFilename, file);
    }
  }

  /**
   * Same as readSnapshotInfoHeader, for nrOfResources resource sections.
   */
  private void readResourceInfoHeader(String resourceFilename, RandomAccessFile file) throws IOException{
    resourceStores = new ResourceStore[nrOfResources];

    for(int i=0; i<nrOfResources; ++i){
      resourceStores[i] = readResourceStore(resourceFilename, file);
    }
  }
  
  /**
   * Merges resource files found in the directory into resourceStores and snapshotStores.
   * isSnapshotResource is tested first, so a name both methods accept counts as a snapshot.
   * Existing entries keep their positions and directory entries follow in the order listFiles
   * returns, which is not guaranteed to be sorted.
   */
  private void readResourcesInfoHeader() throws IOException{
    ArrayList<ResourceStore> tmpResourceStores = new ArrayList<ResourceStore>();
    ArrayList<ResourceStore> tmpSnapshotStores = new ArrayList<ResourceStore>();

    File file = new File(directory);
    File[] files = file.listFiles();
    for(int i=0; i<files.length; ++i){
      if(OfflineResourceManagerImpl.isSnapshotResource(files[i].getName())){
        tmpSnapshotStores.add(new ResourceStore(files[i].getAbsolutePath()));
      } else if (OfflineResourceManagerImpl.isResource(files[i].getName())){
        tmpResourceStores.add(new ResourceStore(files[i].getAbsolutePath()));
      }
    }

    int newNrOfResources = tmpResourceStores.size();
    if(resourceStores != null){
      newNrOfResources += resourceStores.length;
    }

    ResourceStore[] newResourceStores = new ResourceStore[newNrOfResources];

    if(resourceStores != null){
      for(int i=0; i<resourceStores.length; ++i){
        newResourceStores[i] = resourceStores[i];
      }
    }

    for(int i=0; i<tmpResourceStores.size(); ++i){
      // Appends at nrOfResources, which equals resourceStores.length after parseFile and is 0 with
      // a null array after parseBasics or in restoreContent.
      newResourceStores[i + nrOfResources] = tmpResourceStores.get(i);
    }
    
    int newNrOfSnapshots = tmpSnapshotStores.size();
    if(snapshotStores != null){
      newNrOfSnapshots += snapshotStores.length;
    }
    
    ResourceStore[] newSnapshotStores = new ResourceStore[newNrOfSnapshots];
    
    if(snapshotStores != null){
      for(int i=0; i<snapshotStores.length; ++i){
        newSnapshotStores[i] = snapshotStores[i];
      }
    }
    
    for(int i=0; i<tmpSnapshotStores.size(); ++i){
      newSnapshotStores[i + nrOfSnapshots] = tmpSnapshotStores.get(i);
    }

    resourceStores = newResourceStores;
    snapshotStores = newSnapshotStores;
    
    // The counts now reflect the merged arrays, e.g. 2 resources from the file plus 3 directory
    // files give nrOfResources 5.
    nrOfSnapshots = newSnapshotStores.length;
    nrOfResources = newResourceStores.length;
  }
  
  /**
   * Reads one section header and always advances past the section, even when returning null for an
   * empty payload, so the next call starts at the next section.
   */
  private ResourceStore readResourceStore(String resourceFilename, RandomAccessFile file) throws IOException{
    long currentPointer = file.getFilePointer();
    
    short sectionType = file.readShort(); // typ
    assert sectionType >= 0;
    short headerLength = file.readShort();
    
    long payloadLength = file.readLong();
    
    long resourceSectionEnd = currentPointer + headerLength + payloadLength;
    
    file.seek(resourceSectionEnd);
    
    if(payloadLength == 0)
      return null;

    return new ResourceStore(resourceFilename, currentPointer + headerLength, resourceSectionEnd);
  }
  
  /**
   * View-state section of the snapshot file; the restore and mixed paths take the view state from
   * viewState.tmp instead.
   */
  private void readViewStateHeader(String resourceFilename, RandomAccessFile file) throws IOException{
    long currentPointer = file.getFilePointer();
    
    short sectionType = file.readShort(); // typ
    assert sectionType >= 0;
    short headerLength = file.readShort();
    
    long payloadLength = file.readLong();
    
    long resourceSectionEnd = currentPointer + headerLength + payloadLength;
    
    file.seek(resourceSectionEnd);
    
    viewStateStore = new ResourceStore(resourceFilename, currentPointer + headerLength, resourceSectionEnd);    
  }
  
  /**
   * Reads the optional properties section; at or past end of file it returns without touching
   * properties. Properties.load reads the stream until it ends instead of stopping at
   * payloadLength, so this section must come last; the final seek puts the pointer back at the
   * computed section end.
   */
  private void readProperties(String resourceFilename, RandomAccessFile file) throws IOException {  
    long currentPointer = file.getFilePointer();

    if (file.length() <= currentPointer) {
      return;
    }

    short sectionType = file.readShort(); // typ
    assert sectionType >= 0;
    short headerLength = file.readShort();

    long payloadLength = file.readLong();

    // A fresh instance replaces the constructor's empty one, so only keys from this section
    // remain.
    properties = new Properties();
    properties.load(new InputStreamHelper(file));
    
    long resourceSectionEnd = currentPointer + headerLength + payloadLength;

    file.seek(resourceSectionEnd);
  }
  
  /**
   * Adapts the RandomAccessFile to InputStream for Properties.load; reads share and advance the
   * file's pointer, and closing the stream closes the file. Properties.load leaves the stream
   * open, so readProperties can still seek afterwards.
   */
  private static class InputStreamHelper extends InputStream {
    private RandomAccessFile file;

    InputStreamHelper(RandomAccessFile file) {
      this.file = file;
    }

    @Override
    public int read() throws IOException {
      return file.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
      return file.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      return file.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
      file.close();
    }
  }
}
