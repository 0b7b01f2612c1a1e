package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.IOException;

/**
 * The resource manager used in prf-style.
 */
public final class PrfOfflineResourceManagerImpl extends OfflineResourceManagerImpl {

  /**
   * Basic constructor for the prf-based storage.
   * 
   * @param controller the controller instance for offline profiling (needed to export profiling events in the
   *          correct format)
   * @param directoryName the storage directory
   * @param storeEvents if the event file should be written
   * @param version the version of the event file
   * @throws IOException if one of the resource writers could not be created
   */
  public PrfOfflineResourceManagerImpl(ControllerImpl controller, String directoryName, boolean storeEvents, ProfilingVersion version) throws IOException {
    super(controller, directoryName);
    // The event writer stays null unless storeEvents is set, so users must check before writing
    // events.
    eventWriter = storeEvents ? new ResourceWriterImpl(eventFilename, controller.getProfilingSession(), (short) 5001, (short) 1, true) : null;
    heartBeatWriter = new ResourceWriterImpl(heartBeatFilename, controller.getProfilingSession(), (short) 5003, (short) 1, false);
    alertsWriter = new ResourceWriterImpl(alertsFilename, controller.getProfilingSession(), (short) 5008, (short) 1, false);
    // The event store is created even when no event file is written.
    eventStore = new ResourceStore(eventFilename);
    heartBeatStore = new ResourceStore(heartBeatFilename);
    alertsStore = new ResourceStore(alertsFilename);
    // View state is kept in the same storage directory.
    viewStateStore = new ViewStateStore(directoryName);
    // Records the event file version passed by the caller.
    versionInfo = version;
  }
}
