/*
 * Static entry point that forwards every call to one shared ControllerFactoryImpl, created when
 * the class initializes. A setting made through setResourceCacheUsage therefore reaches the same
 * instance that serves later calls. The factory builds file and remote controllers and tests
 * whether a path is a recover workspace or a snapshot file. It also extracts data from a file into
 * an output directory under a base filename and fetches a Resource by controller id and resource
 * id.
 */
package com.sap.jvm.profiling.controller;

import com.sap.jvm.profiling.controller.impl.ControllerFactoryImpl;
import com.sap.jvm.profiling.controller.impl.FileControllerImpl;
import com.sap.jvm.profiling.controller.impl.RemoteControllerImpl;
import com.sap.jvm.profiling.resource.Resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ControllerFactory {
  
  /**
   * Single delegate for the life of the class, with no setter to swap it.
   */
  private static final ControllerFactoryImpl impl = new ControllerFactoryImpl();
  
  public static FileControllerImpl create(String filename, String sessionDirectory, File tempDirectory) throws FileNotFoundException, IOException {
    return impl.createFileController(filename, sessionDirectory, tempDirectory);
  }
  
  /**
   * Overload without the GC flag passes true for isGCTraceEnabledAllowed.
   */
  public static RemoteControllerImpl createRemoteController(String backupFileName, String sessionDirectory, File tempDirectory) {
    return impl.createRemoteController(backupFileName, sessionDirectory, tempDirectory, true);
  }
  
  public static RemoteControllerImpl createRemoteController(String backupFileName, String sessionDirectory, File tempDirectory, boolean isGCTraceEnabledAllowed) {
    return impl.createRemoteController(backupFileName, sessionDirectory, tempDirectory, isGCTraceEnabledAllowed);
  }

  public static void extractOriginalData(String file, String sessionDirectory, String outputDirectory, String baseFilename) throws IOException {
    impl.extractOriginalData(file, sessionDirectory, outputDirectory, baseFilename);
  }
  
  public static boolean isRecoverWorkspace(String path) {
    return impl.isRecoverWorkspace(path);
  }
  
  public static boolean isSnapshotFile(String filename) throws IOException {
    return impl.isSnapshotFile(filename);
  }
  
  public static Resource getResource(String controllerId, int resourceId) throws IOException {
    return impl.getResource(controllerId, resourceId);
  }
  
  public static void setResourceCacheUsage(boolean useCache) {
    impl.setResourceCacheUsage(useCache);
  }
}
