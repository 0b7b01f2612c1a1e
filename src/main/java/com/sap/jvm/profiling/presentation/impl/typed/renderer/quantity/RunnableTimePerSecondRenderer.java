/*
 * Adds no behaviour of its own: the constructor passes the viewer and theme straight to
 * CPUTimePerSecondRenderer and overrides nothing, so all rendering comes from the parent.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * A specific version of <code>CPUTimePerSecondRenderer</code>.
 */
public class RunnableTimePerSecondRenderer extends CPUTimePerSecondRenderer {
    
    public RunnableTimePerSecondRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, theme);
    }

}
