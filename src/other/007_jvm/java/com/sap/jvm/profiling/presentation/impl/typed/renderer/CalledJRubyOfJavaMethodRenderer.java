/*
 * Renders called method entries that may be JRuby or Java. It adds no logic of its own, only
 * passing the viewer, theme, listener and its image TAG to the base-class constructor.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.viewer.ModelViewer;

public class CalledJRubyOfJavaMethodRenderer extends JRubyOrJavaMethodRendererBase {

  public static final String TAG = "methodObject.jruby.called.image";

  public CalledJRubyOfJavaMethodRenderer(ModelViewer viewer, RendererThemeImpl theme,
      TypedModelListener listener) {
    super(viewer, TAG, theme, listener);
  }
}
