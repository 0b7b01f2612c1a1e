/*
 * Enables the performance hotspot trace in a launch configuration, starting from the hotspot
 * settings saved in the profiling preferences.
 */
package com.sap.jvm.profiling.ui.launching.shortcuts;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Launch shortcut for performance hotspot analysis.
 *
 */
public class PerformanceHotspotAnalysisShortcut extends ProfilingLaunchShortcut {
	
	/**
	 * Used both when a configuration is created and when an existing one is rewritten; the working
	 * copy is saved by the caller, not here.
	 */
	@Override
	public void modifyConfiguration(ILaunchConfigurationWorkingCopy config) {
		IPreferenceStore preferenceStore = ProfilingRuntime.getPreferenceStore();
		CfgContext hotspotCfg = CfgContext.deserializeFromString(preferenceStore.getString(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE.asKey()));
		hotspotCfg.setValue("KEY_ENABLEMENT", true); // enable the trace
		config.setAttribute(ProfilingTraceType.PERFORMANCE_HOTSPOT_TRACE.asKey(), hotspotCfg.serializeToString());
	}
	
	@Override
	public String getShortcutTypeIdentifier() {
		// Kept in each configuration this shortcut creates and compared exactly when choosing
		// which configurations to reuse.
		return "Performance Hotspot";
	}

}
