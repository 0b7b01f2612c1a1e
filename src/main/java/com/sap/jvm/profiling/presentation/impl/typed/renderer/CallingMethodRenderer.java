/*
 * Adapts the shared method renderer to calling-method entries: it hands the calling-method icon
 * tag to the base constructor, reads each entry's location from its CallingMethod type and
 * supplies no receiver class.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for calling methods.
 */
public final class CallingMethodRenderer extends MethodRendererBase {
    /**
     * Tag for the icons.
     */
    public static final String TAG = "methodObject.calling.image";

    /**
     * Constructor.
     * 
     * @param viewer the viewer being used
     */
    public CallingMethodRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, CallingMethodRenderer.TAG, theme);
    }

    @Override
    protected MethodLocation getLocation(ProviderEntry entry) {
        // Entries must be CallingMethod instances; passing any other ProviderEntry type makes this
        // cast throw a ClassCastException.
        return ((CallingMethod)entry).getLocation();
    }

    @Override
    protected ClassObject getReceiver(ProviderEntry entry) {
        // No receiver class is supplied, so every entry yields null here.
        return null;
    }
}
