/*
 * Renders a called-method entry through MethodRendererBase, supplying its own image TAG. The base
 * class asks this subclass for the entry's location, read from CalledMethod, and for the receiver
 * class, which this renderer never provides.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;

public final class CalledMethodRenderer extends MethodRendererBase {

  public static final String TAG = "methodObject.called.image";

  public CalledMethodRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
    super(viewer, TAG, theme, listener);
  }
  
  @Override
  protected MethodLocation getLocation(ProviderEntry entry) {
    // Entries passed here must be CalledMethod instances, or the cast throws.
    return ((CalledMethod)entry).getLocation();
  }

  @Override
  protected ClassObject getReceiver(ProviderEntry entry) {
    // Always null, because called-method entries carry no receiver class here.
    return null;
  }
}
