/*
 * Resource manager for a live session. Its constructor fills the base-class fields with writers
 * and stores for the event, heartbeat and alerts file names kept by the base class, and with a
 * view-state store for the session directory. The version it reports comes from the session object
 * held by the base class.
 */
package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.ControllerImpl;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

import java.io.File;
import java.io.IOException;

public final class OnlineResourceManagerImpl<T extends TypedModel> extends AbstractResourceManagerImpl<T> {
	public OnlineResourceManagerImpl(ControllerImpl controller,String sessionDirectory,File tempDirectory) throws IOException {
		super(controller,sessionDirectory,tempDirectory);
		
		// Each writer gets its own short type code and version 1; only the event writer passes
		// true as the last argument.
		eventWriter=new ResourceWriterImpl(eventFilename,controller.getProfilingSession(),(short)5001,(short)1,true);
    	heartBeatWriter=new ResourceWriterImpl(heartBeatFilename,controller.getProfilingSession(),(short)5003,(short)1,false);
    	alertsWriter=new ResourceWriterImpl(alertsFilename,controller.getProfilingSession(),(short)5008,(short)1,false);
    	
    	eventStore=new ResourceStore(eventFilename);
    	heartBeatStore=new ResourceStore(heartBeatFilename);
    	alertsStore=new ResourceStore(alertsFilename);

    	viewStateStore=new ViewStateStore(sessionDirectory);
	}
	
	public ProfilingVersion getVersionInfo() {
		return session.getVersion();
	}
}
