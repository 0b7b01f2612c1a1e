/*
 * Enables the allocation trace in a launch configuration, starting from the allocation settings
 * saved in the profiling preferences.
 */
package com.sap.jvm.profiling.ui.launching.shortcuts;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Launch shortcut for allocation hotspot analysis.
 *
 */
public class AllocationHotspotAnalysisShortcut extends ProfilingLaunchShortcut {
	
	/**
	 * The base class calls this on an unsaved working copy and saves it afterwards; only the
	 * allocation trace attribute is overwritten here.
	 */
	@Override
	public void modifyConfiguration(ILaunchConfigurationWorkingCopy config) {
		IPreferenceStore preferenceStore = ProfilingRuntime.getPreferenceStore();
		CfgContext allocationCfg = CfgContext.deserializeFromString(preferenceStore.getString(ProfilingTraceType.ALLOCATION_TRACE.asKey()));
		allocationCfg.setValue("KEY_ENABLEMENT", true); // enable the trace
		config.setAttribute(ProfilingTraceType.ALLOCATION_TRACE.asKey(), allocationCfg.serializeToString());
	}
	
	@Override
	public String getShortcutTypeIdentifier() {
		// Stored in each new configuration and matched exactly when looking for one to reuse, so
		// renaming it stops older configurations from matching.
		return "Allocation Analysis";
	}

}
