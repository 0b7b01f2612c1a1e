/*
 * Adapts NormalMethod entries to MethodRendererBase, passing the viewer, the theme and the
 * called-method tag to the base, and unwrapping each entry into its method location with no
 * receiver.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renders single normal methods without a receiver.
 */
public final class NormalMethodRenderer extends MethodRendererBase {

    public static final String TAG = "methodObject.called";

    public NormalMethodRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, TAG, theme);
    }

    @Override
    protected MethodLocation getLocation(ProviderEntry entry) {
        // A ProviderEntry that is not a NormalMethod makes this cast throw ClassCastException.
        NormalMethod method = (NormalMethod)entry;
        return method.getMethod().asMethodLocation();
    }

    @Override
    protected ClassObject getReceiver(ProviderEntry entry) {
        // Null stands for the missing receiver; the entry is not inspected.
        return null;
    }

}
