/*
 * Adapts NormalMethodAndReceiver entries to MethodRendererBase: the constructor passes the viewer,
 * the theme and the called-method tag up to the base, and the two overrides unwrap an entry into
 * its method location and its receiver class object.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodAndReceiver;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renders called methods together with their receiver.
 */
public class NormalMethodAndReceiverRenderer extends MethodRendererBase {

    /**
     * Same string as NormalMethodRenderer.TAG, so both renderers use one tag.
     */
    public static final String TAG = "methodObject.called";

    public NormalMethodAndReceiverRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, TAG, theme);
    }

    @Override
    protected MethodLocation getLocation(ProviderEntry entry) {
        // Entries must be NormalMethodAndReceiver; any other ProviderEntry makes this cast throw
        // ClassCastException.
        NormalMethodAndReceiver method = (NormalMethodAndReceiver)entry;
        return method.getMethod().asMethodLocation();
    }

    @Override
    protected ClassObject getReceiver(ProviderEntry entry) {
        NormalMethodAndReceiver method = (NormalMethodAndReceiver)entry;
        return method.getReceiver();
    }

}
