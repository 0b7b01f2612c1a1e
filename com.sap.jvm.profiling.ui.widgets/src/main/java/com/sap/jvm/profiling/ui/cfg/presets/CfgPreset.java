/*
 * A named preset that holds one config context per trace type. The name and the user flag are
 * passed to the base Preset.
 */
package com.sap.jvm.profiling.ui.cfg.presets;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.widgets.common.Preset;

import java.util.Map;

/**
 * Class that represents an analysis config preset.
 */
public class CfgPreset extends Preset{
    
	/** The config settings per trace type */
	private final Map<ProfilingTraceType, CfgContext> settings;
	
	
	public CfgPreset(String name, Map<ProfilingTraceType, CfgContext>  settings, boolean userPreset) {
		super(name,userPreset);
		
		// The caller's map is stored as given, so later changes to that map show up in the preset.
		this.settings = settings;
	}
	
	public Map<ProfilingTraceType, CfgContext>  getSettings() {
		return settings;
	}
	
	@Override
	public boolean hasDefault() {
		// Presets of this type always report that they have no default.
		return false;
	}
}
