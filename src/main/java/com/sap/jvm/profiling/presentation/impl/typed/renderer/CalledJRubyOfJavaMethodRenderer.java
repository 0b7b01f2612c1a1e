package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for called methods.
 */
public class CalledJRubyOfJavaMethodRenderer extends JRubyOrJavaMethodRendererBase {
    /**
     * Tag for the icons.
     */
    public static final String TAG = "methodObject.jruby.called.image";

    /**
     * Creates the renderer.
     * 
     * @param viewer the viewer being used
     */
    public CalledJRubyOfJavaMethodRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        // Only the icon tag is specific to this class. All rendering comes from
        // JRubyOrJavaMethodRendererBase.
        super(viewer, CalledJRubyOfJavaMethodRenderer.TAG, theme);
    }
}
