/*
 * Checks and prepares a launch configuration for online profiling. validateConfiguration requires
 * a non-blank host and an integer port and returns a usable monitor, or null with the reason
 * logged to the plugin. createConfigurationTemplates writes each configured trace type value into
 * its own file in the configuration's temporary directory.
 */
package com.sap.jvm.profiling.ui.workbench.launching;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.widgets.configuration.Configuration;
import com.sap.jvm.profiling.ui.workbench.ProfilingWorkbenchPlugin;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base class to handle online profiling.
 *
 */
abstract public class AbstractProfilingOnlineLaunchDelegate
{
	/**
	 * Shared tracer for the online launch delegates.
	 */
	protected final static Tracer trace = Trace.get("Profiling/Online/LaunchDelegate", AbstractProfilingOnlineLaunchDelegate.class);
	
	/**
	 * Validate the configuration
	 *
	 * @return monitor or <code>null</code> if error occurs
	 */
	protected IProgressMonitor validateConfiguration(ProfilingLaunchConfiguration config, IProgressMonitor monitor)
	{
		// A null monitor is replaced so callers always get a monitor back on success.
		IProgressMonitor safeMonitor = monitor;
		if(safeMonitor == null)
		{
			safeMonitor = new NullProgressMonitor();
		}
		
		// Cancellation returns null just like invalid input, so callers stop without telling the
		// two apart.
		if(safeMonitor.isCanceled())
		{
			return null;
		}
		
		ProfilingWorkbenchPlugin plugin = ProfilingWorkbenchPlugin.getDefault();
		
		String hostName = config.getStringValue("com.sap.jvm.profiling.ui.widgets.hostName");
		String portValue = config.getStringValue("com.sap.jvm.profiling.ui.widgets.port");
		if(portValue != null)
		{
			portValue = portValue.trim();
		}
		
		
		
		try
		{
			// A null, empty or whitespace-only host name is rejected before the port is checked.
			if(hostName == null || hostName.trim().equals(""))
			{
				plugin.logError("Invalid host definition of <" + config.getName() + ">!");
				return null;
			}
			
			if(portValue == null)
			{
				plugin.logError("The port number of <"+ config.getName() + "> is not specified!");
				return null;
			}

			// Only checks that the trimmed text parses as a decimal int; the parsed value is
			// discarded.
			Integer.parseInt(portValue);
		}
		catch (NumberFormatException e) 
		{
			plugin.logError("Invalid port specification <" + portValue +">!");
			return null;
		}	
		
		return safeMonitor;
	}
	
	/**
	 * Writes the configured value of each trace type into a template file in the
	 * temporary directory of the profiling configuration.
	 */
	protected void createConfigurationTemplates(ProfilingLaunchConfiguration config,
											Configuration prfConfig,
	                                        IProgressMonitor monitor)
	{
		for (ProfilingTraceType type : ProfilingTraceType.values())
		{
			// A canceled monitor skips every remaining type, though the loop still runs to its
			// end.
			if(monitor.isCanceled())
			{
				continue;
			}
			
			// ALL_TRACES gets no file; each other type gets one named after it.
			if(type == ProfilingTraceType.ALL_TRACES)
			{
				continue;
			}
			
			String value = config.getStringValue(type.asKey());
			if (value != null)
			{
				// FileWriter overwrites any file of that name left from an earlier launch.
				File tmpFile = new File(ProfilingRuntime.getRuntime().getConfigurationTempDir(prfConfig),
						type.name());
				try
				{
					FileWriter writer = new FileWriter(tmpFile);
					writer.write(value);
					writer.flush();
					writer.close();
				}
				catch (IOException e)
				{
					// A failed write is only traced; the remaining trace types are still written.
					Trace.error(e, "the configuration template for the launch could not be created", new Object[]{e});
				}
			}
		}
	}
}
