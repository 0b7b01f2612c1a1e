/*
 * Enables the thread hotspot trace in a launch configuration, starting from the thread hotspot
 * settings saved in the profiling preferences.
 */
package com.sap.jvm.profiling.ui.launching.shortcuts;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Launch shortcut for thread hotspot analysis.
 *
 */
public class ThreadHotspotAnalysisShortcut extends ProfilingLaunchShortcut {
	
	/**
	 * The base class calls this on an unsaved working copy and saves it afterwards; only the
	 * thread hotspot attribute is overwritten.
	 */
	@Override
	public void modifyConfiguration(ILaunchConfigurationWorkingCopy config) {
		IPreferenceStore preferenceStore = ProfilingRuntime.getPreferenceStore();
		CfgContext allocationCfg = CfgContext.deserializeFromString(preferenceStore.getString(ProfilingTraceType.THREAD_HOTSPOT_TRACE.asKey()));
		allocationCfg.setValue("KEY_ENABLEMENT", true); // enable the trace
		config.setAttribute(ProfilingTraceType.THREAD_HOTSPOT_TRACE.asKey(), allocationCfg.serializeToString());
	}
	
	@Override
	public String getShortcutTypeIdentifier() {
		// Appended to new configuration names and matched exactly when reusing configurations, so
		// changing it stops older ones from matching.
		return "Thread Hotspot";
	}

}
