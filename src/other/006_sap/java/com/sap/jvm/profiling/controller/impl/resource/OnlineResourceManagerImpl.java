/*
 * Resource manager for a live session. Its constructor fills the inherited writers and stores for
 * the event, heartbeat and alerts files, adds a view state store on resourcePath, and takes
 * version info from the session instead of a stored field.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.File;
import java.io.IOException;

public final class OnlineResourceManagerImpl extends AbstractResourceManagerImpl
{
	
	public OnlineResourceManagerImpl(ControllerImpl ctrl, String resourcePath, File profiledTmpDir) throws IOException
	{
		super(ctrl, resourcePath, profiledTmpDir);
		eventWriter = new ResourceWriterImpl(eventFilename, ctrl.getProfilingSession(), (short) 5001, (short) 1, true);
		heartBeatWriter = new ResourceWriterImpl(heartBeatFilename, ctrl.getProfilingSession(), (short) 5003, (short) 1, false);
		alertsWriter = new ResourceWriterImpl(alertsFilename, ctrl.getProfilingSession(), (short) 5008, (short) 1, false);
		eventStore = new ResourceStore(eventFilename);
		heartBeatStore = new ResourceStore(heartBeatFilename);
		alertsStore = new ResourceStore(alertsFilename);
		viewStateStore = new ViewStateStore(resourcePath);
	}

	public ProfilingVersion getVersionInfo()
	{
		return session.getVersion();
	}
}
