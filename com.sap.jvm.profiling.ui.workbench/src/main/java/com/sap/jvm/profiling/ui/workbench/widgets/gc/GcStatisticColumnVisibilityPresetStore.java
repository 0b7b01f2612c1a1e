/*
 * Keeps one shared store that persists GC column presets to a file through the base presets store.
 * Each preset is converted to and from memento string attributes holding its GC type name, user
 * selection and default selection.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.ui.widgets.common.PresetsStore;

import org.eclipse.ui.IMemento;

public class GcStatisticColumnVisibilityPresetStore extends PresetsStore<GcStatisticColumnVisibilityPreset> {

	private static final String FILE = "gc_columns_presets.xml";
    private static final GcStatisticColumnVisibilityPresetStore instance = new GcStatisticColumnVisibilityPresetStore();

    private static final String GC_TYPE = "GcType";
    private static final String SELECTION = "Selection";
    private static final String DEFAULT_SELECTION = "DefaultSelection";

    private GcStatisticColumnVisibilityPresetStore() {
    	super(FILE);
    }
    
    public static GcStatisticColumnVisibilityPresetStore getInstance() {
        return instance;
    }

    @Override
    public GcStatisticColumnVisibilityPreset loadPresetSettings(String name, boolean user, IMemento presetElement) {
        String gcTypeName = presetElement.getString(GC_TYPE);
        // A missing GC type attribute maps to UNSUPPORTED. An unknown name makes GcType.valueOf
        // throw IllegalArgumentException.
        GcType gcType = gcTypeName == null ? GcType.UNSUPPORTED : GcType.valueOf(gcTypeName);
        String selectionString = presetElement.getString(SELECTION);
        // Either selection may be absent and read as null. The preset constructor asserts that at
        // least one of them is present.
        String defaultSelectionString = presetElement.getString(DEFAULT_SELECTION);
        
        return new GcStatisticColumnVisibilityPreset(name, user, gcType, selectionString, defaultSelectionString);
    }

    @Override
    public void savePresetSettings(GcStatisticColumnVisibilityPreset preset, IMemento memento) {
        // The GC type is written by its enum constant name so that GcType.valueOf can read it back
        // on load.
        memento.putString(GC_TYPE, preset.getGcType().name());
        // Writes the raw user selection rather than getSelection, so a preset reset to its
        // defaults still falls back to the default after it is reloaded.
        memento.putString(SELECTION, preset.getUserSelection());
        memento.putString(DEFAULT_SELECTION, preset.getDefaultSelection());
    }
}
