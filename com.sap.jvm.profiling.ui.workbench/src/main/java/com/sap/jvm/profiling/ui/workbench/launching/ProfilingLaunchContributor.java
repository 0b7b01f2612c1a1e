/*
 * Callback interface the offline launch uses to build a Configuration: launch calls
 * monitorInitialized first, then createProfilingConfiguration with the id, session, reader and
 * controller once these exist; it may return null or cancel the monitor.
 */
package com.sap.jvm.profiling.ui.workbench.launching;

import com.sap.jvm.profiling.OfflineProfilingSession;
import com.sap.jvm.profiling.controller.Controller;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Contribute to create the profiling configuration for offline and online.
 *
 */
public interface ProfilingLaunchContributor 
{
	
	void monitorInitialized();
	
	Configuration createProfilingConfiguration(String id, 
										OfflineProfilingSession session, 
										ProfilingReader reader, 
										Controller controller, 
										IProgressMonitor monitor);

}
