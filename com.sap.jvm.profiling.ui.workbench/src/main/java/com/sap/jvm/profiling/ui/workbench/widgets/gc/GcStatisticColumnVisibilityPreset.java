/*
 * A named preset that holds a GC type and two column selection strings. A non-null user selection
 * overrides the default, and a null one falls back to it.
 */
package com.sap.jvm.profiling.ui.workbench.widgets.gc;

import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.ui.widgets.common.Preset;

public class GcStatisticColumnVisibilityPreset extends Preset {

    private GcType gcType;
    private String selection;
    private final String defaultSelection;

    public GcStatisticColumnVisibilityPreset(String name,
                                             boolean userPreset,
                                             GcType gcType,
                                             String selection,
                                             String defaultSelection) {
        super(name, userPreset);
        // When assertions are enabled, at least one selection must be non-null, so getSelection
        // cannot return null for a new preset.
        assert selection != null || defaultSelection != null;

        this.gcType = gcType;
        this.selection = selection;
        this.defaultSelection = defaultSelection;
    }

    public String getSelection() {
        // For example, a selection of null with a default of "a,b" yields "a,b". A selection of
        // "c" yields "c" whatever the default is.
        return selection == null ? defaultSelection : selection;
    }

    public String getUserSelection() {
        return selection;
    }

    public String getDefaultSelection() {
        return defaultSelection;
    }

    public boolean hasDefault() {
        return defaultSelection != null;
    }

    /**
     * Clears only the user override, so getSelection falls back to the default. If there is no
     * default either, it returns null.
     */
    public void resetToDefaults() {
        selection = null;
    }

    public GcType getGcType() {
        return gcType;
    }
}
