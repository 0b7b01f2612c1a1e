/*
 * Enables the synchronization trace in a launch configuration, based on the synchronization
 * settings saved in the profiling preferences.
 */
package com.sap.jvm.profiling.ui.launching.shortcuts;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Launch shortcut for synchronization analysis.
 *
 */
public class SynchronizationAnalysisShortcut extends ProfilingLaunchShortcut {
	
	@Override
	public void modifyConfiguration(ILaunchConfigurationWorkingCopy config) {
		IPreferenceStore preferenceStore = ProfilingRuntime.getPreferenceStore();
		// The preference string is parsed, enabled, serialized again and stored under the same
		// key, so other trace attributes stay as the base class set them.
		CfgContext syncCfg = CfgContext.deserializeFromString(preferenceStore.getString(ProfilingTraceType.SYNCHRONIZATION_TRACE.asKey()));
		syncCfg.setValue("KEY_ENABLEMENT", true); // enable the trace
		config.setAttribute(ProfilingTraceType.SYNCHRONIZATION_TRACE.asKey(), syncCfg.serializeToString());
	}
	
	@Override
	public String getShortcutTypeIdentifier() {
		// Written into each new configuration and compared exactly when searching for
		// configurations to reuse.
		return "Synchronization";
	}

}
