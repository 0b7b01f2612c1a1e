/*
 * Adapts the shared method renderer to calling-method entries: it hands the calling-method icon
 * tag to the base constructor, reads each entry's location from its CalledMethod type and supplies
 * no receiver class.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for called methods.
 */
public final class CalledMethodRenderer extends MethodRendererBase {
    /**
     * Tag for the icons.
     */
    public static final String TAG = "methodObject.called.image";

    /**
     * Creates the renderer.
     * 
     * @param viewer the viewer being used
     */
    public CalledMethodRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, CalledMethodRenderer.TAG, theme);
    }

    @Override
    protected MethodLocation getLocation(ProviderEntry entry) {
        // Entries must be CalledMethod instances; passing any other ProviderEntry type makes this
        // cast throw a ClassCastException.
        return ((CalledMethod)entry).getLocation();
    }

    @Override
    protected ClassObject getReceiver(ProviderEntry entry) {
        // No receiver class is supplied, so every entry yields null here.
        return null;
    }
}
