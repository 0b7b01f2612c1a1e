/*
 * Creates file-based and remote controllers, keeps a registry of the live ones, and resolves a
 * resource from a controller identifier plus a numeric resource identifier. Each created
 * controller receives this factory and a fresh identifier, and controllerClosed removes it from
 * the registry again. The factory's monitor guards the registry. The class monitor guards
 * identifier generation, because its counter is static and shared by all factory instances.
 * Snapshot extraction, workspace recovery and snapshot-file checks are passed straight to
 * ProfilingSessionReader and FileControllerImpl.
 */
package com.sap.jvm.profiling.controller.impl;

import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.controller.impl.model.compare.CompareCreationContextFactory;
import com.sap.jvm.profiling.controller.impl.resource.AbstractResourceManagerImpl;
import com.sap.jvm.profiling.controller.impl.resource.ProfilingSessionReader;
import com.sap.jvm.profiling.presentation.resource.CreationContextFactory;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class ControllerFactoryImpl {
  
  /**
   * Holds the last identifier handed out, based on milliseconds, and is shared by every factory.
   */
  private static long uniqueId = 0;

  private List<Controller> controllers = new LinkedList<Controller>();
  
  public ControllerFactoryImpl() {
    // Each constructed factory registers a new CompareCreationContextFactory with the static
    // CreationContextFactory.
    initializeStaticControllerContent();
  }
  
  public synchronized FileControllerImpl createFileController(String snapshotFile, final String temporaryPath, final File hostTmpDirectory) throws FileNotFoundException, IOException {
    FileControllerImpl controller = new FileControllerImpl(this, generateUniqueIdentifier(), snapshotFile, temporaryPath, hostTmpDirectory);
    controllers.add(controller);
    return controller;
  }

  public synchronized RemoteControllerImpl createRemoteController(final String backupFilename, final String temporaryPath, final File hostTmpDirectory, final boolean traceTypeGCAllowed) {
    RemoteControllerImpl controller = new RemoteControllerImpl(this, generateUniqueIdentifier(), backupFilename, temporaryPath, hostTmpDirectory, traceTypeGCAllowed);
    controllers.add(controller);
    return controller;
  }

  public void extractOriginalData(String snapshotFile, String filepathPrefix, final String temporaryPath, final String snapshotFileName) throws IOException {
    ProfilingSessionReader.extractOriginalData(snapshotFile, filepathPrefix, temporaryPath, snapshotFileName);
  }

  public boolean isRecoverWorkspace(String snapshotTempDirectory) {
    return ProfilingSessionReader.isRecoverWorkspace(snapshotTempDirectory);
  }
  
  public boolean isSnapshotFile(String snapshotFilename) throws IOException {
    return FileControllerImpl.isSnapshotFile(snapshotFilename);
  }
  
  public Resource getResource(String uniqueControllerIdentifier, int uniqueResourceIdentifier) throws IOException {
    // find controller for this identifier
    Controller controller = null;
    // Only the lookup holds the lock, and the resource is fetched outside it. The assert expects
    // at most one controller per identifier.
    synchronized(this) {
      for(Controller contr : controllers) {
        if(contr.getId().equals(uniqueControllerIdentifier)) {
          assert controller == null;
          controller = contr;
        }
      }
    }
    if(controller != null) {
      AbstractResourceManagerImpl resourceManager = (AbstractResourceManagerImpl) controller.getProfilingSession().getResourceManager();
      ProgressReporter progressReporter = new ProgressReporter();
      Resource resource = resourceManager.get(uniqueResourceIdentifier, progressReporter);
      progressReporter.finish();
      return resource;
    } else {
      // An unknown controller identifier yields null rather than an exception.
      return null;
    }
  }
  
  public synchronized void controllerClosed(Controller controller) {
    controllers.remove(controller);
  }
    
  private void initializeStaticControllerContent() {
    CreationContextFactory.registerElementContextCreatorFactory(new CompareCreationContextFactory());
  }
  
  /**
   * Example: a clock of 1000 with a last id of 999 gives 1000. A second call in the same
   * millisecond gives 1001. A later clock reading of 1005 gives 1005.
   */
  private synchronized static String generateUniqueIdentifier() {
    long tmpId = System.currentTimeMillis();
    // keep ids strictly increasing, even within the same millisecond
    uniqueId = tmpId > uniqueId ? tmpId : uniqueId + 1;
    return String.valueOf(uniqueId);
  }

public void setResourceCacheUsage(boolean useCache) {
	// The cache setting is static on the manager class, so it is not scoped to this factory's
	// controllers.
	AbstractResourceManagerImpl.setResourceCacheUsage(useCache);
}

}
