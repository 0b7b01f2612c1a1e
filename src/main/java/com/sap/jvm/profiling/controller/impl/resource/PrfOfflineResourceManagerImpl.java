/*
 * Offline resource manager that builds the same heartbeat and alerts writers, stores and
 * view-state store as the online manager. It creates the event writer only when asked, and it
 * keeps a version handed in by the caller, which the base class getVersionInfo returns.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.ProfilingVersion;

import java.io.File;
import java.io.IOException;

public final class PrfOfflineResourceManagerImpl extends OfflineResourceManagerImpl {
	public PrfOfflineResourceManagerImpl(ControllerImpl controller, String sessionDirectory, File tempDirectory,boolean createEventWriter, ProfilingVersion version) throws IOException {
		super(controller,sessionDirectory,tempDirectory);

		// With createEventWriter false the eventWriter field stays null, while the event store is
		// still created below.
		eventWriter = createEventWriter ? new ResourceWriterImpl(eventFilename,controller.getProfilingSession(),(short)5001,(short)1,true) : null;
    	heartBeatWriter=new ResourceWriterImpl(heartBeatFilename,controller.getProfilingSession(),(short)5003,(short)1,false);
    	alertsWriter=new ResourceWriterImpl(alertsFilename,controller.getProfilingSession(),(short)5008,(short)1,false);
		
    	eventStore=new ResourceStore(eventFilename);
    	heartBeatStore=new ResourceStore(heartBeatFilename);
    	alertsStore=new ResourceStore(alertsFilename);

    	viewStateStore=new ViewStateStore(sessionDirectory);
    	
    	versionInfo = version;
	}
}
