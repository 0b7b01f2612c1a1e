/*
 * A single shared store that saves config presets to the analysis presets file through the base
 * PresetsStore. Saving writes one Setting child per map entry, holding the trace type's enum name
 * and the context's serialized string. Loading reads those children back into a map of trace type
 * to context.
 */
package com.sap.jvm.profiling.ui.cfg.presets;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.ui.cfg.CfgContext;
import com.sap.jvm.profiling.ui.widgets.common.PresetsStore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IMemento;

public class CfgPresetsStore extends PresetsStore<CfgPreset>{
	
	/** The instance of this class */
	private final static CfgPresetsStore instance = new CfgPresetsStore();
	
	/** The file name to store the presets */
	private static final String FILE = "analysis_presets.xml";
	
	/** Tag to store settings */
	private static final String PRESET_SETTING = "Setting";
	
	/** Tag to store a trace type */
	private static final String TRACE_TYPE = "Trace";
	
	/** Tag to store the serialized settings */
	private static final String TRACE_SETTINGS = "Settings";
	
	private CfgPresetsStore() {
		super(FILE);
	}
	
	public static CfgPresetsStore getInstance(){
		return instance;
	}

	@Override
	public CfgPreset loadPresetSettings(String name, boolean user, IMemento presetElement) {
		
		Map<ProfilingTraceType, CfgContext> settingsMap = new HashMap<ProfilingTraceType, CfgContext>();
		
		IMemento[] settingsElements = presetElement.getChildren(PRESET_SETTING);
		
        // A preset with no Setting children loads with an empty map.
        for(int i = 0; i < settingsElements.length; i++) {
            final IMemento element = settingsElements[i];
            
            // valueOf throws if the stored name is missing or matches no current constant. That
            // exception stops the load of this preset.
            ProfilingTraceType trace = ProfilingTraceType.valueOf(element.getString(TRACE_TYPE));
            CfgContext settings = CfgContext.deserializeFromString(element.getString(TRACE_SETTINGS));
            
            // If the same trace type appears twice, the later entry replaces the earlier one.
            settingsMap.put(trace, settings);
        }
        
        return new CfgPreset(name,settingsMap,user);
	}

	@Override
	public void savePresetSettings(CfgPreset preset, IMemento presetElement) {
		
		Map<ProfilingTraceType, CfgContext> settingsMap = preset.getSettings();
		
		for(Map.Entry<ProfilingTraceType, CfgContext> entry : settingsMap.entrySet()){
			final IMemento settingsElement = presetElement.createChild(PRESET_SETTING);
			
			// name() is the counterpart of the valueOf call in loadPresetSettings, so saved trace
			// types read back to the same constants.
			settingsElement.putString(TRACE_TYPE, entry.getKey().name());
			settingsElement.putString(TRACE_SETTINGS, entry.getValue().serializeToString());
		}
		
	}
}
