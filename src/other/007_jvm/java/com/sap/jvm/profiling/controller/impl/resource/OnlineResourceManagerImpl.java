package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.resource.ResourceStatistics;

import java.io.IOException;

/**
 * Sets up live recording for a session by creating writers and stores for the event, heartbeat and
 * alert files named by the superclass, along with a view state store for the directory. Only the
 * event writer is created with the true flag. Statistics are not available here, and version info
 * comes from the running session.
 */
public final class OnlineResourceManagerImpl extends AbstractResourceManagerImpl
{
  public OnlineResourceManagerImpl( final ControllerImpl controllerImpl, String directory )
    throws IOException
  {
    super( controllerImpl, directory );

    // The filename fields are read from the superclass, so super() must run before these writers
    // are built.
    this.eventWriter =
      new ResourceWriterImpl( this.eventFilename, controllerImpl.getProfilingSession(),
        (short) 5001, (short) 1, true );

    this.heartBeatWriter =
      new ResourceWriterImpl( this.heartBeatFilename, controllerImpl.getProfilingSession(),
        (short) 5003, (short) 1, false );

    this.alertsWriter =
      new ResourceWriterImpl( this.alertsFilename, controllerImpl.getProfilingSession(),
        (short) 5008, (short) 1, false );

    // Each store opens the same file that its writer above writes to.
    this.eventStore = new ResourceStore( this.eventFilename );
    this.heartBeatStore = new ResourceStore( this.heartBeatFilename );
    this.alertsStore = new ResourceStore( this.alertsFilename );
    this.viewStateStore = new ViewStateStore( directory );
  }

  public ResourceStatistics getStatistics()
  {
    // No statistics are kept for a live session, so callers get null.
    return null;
  }

  public ProfilingVersion getVersionInfo()
  {
    return this.session.getVersion();
  }
}
