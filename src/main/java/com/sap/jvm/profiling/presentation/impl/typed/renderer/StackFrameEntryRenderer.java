/*
 * Renders thread-dump stack-frame entries by handing MethodRendererBase the method location stored
 * in each StackFrameEntry, and no receiver class.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.StackFrameEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;

public final class StackFrameEntryRenderer extends MethodRendererBase {

  public static final String TAG = "threaddump.stackframe";

  public StackFrameEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, TAG, theme);
  }

  @Override
  protected MethodLocation getLocation(ProviderEntry entry) {
    // The cast throws ClassCastException if any other entry type reaches this renderer.
    return ((StackFrameEntry)entry).getMethodLocation();
  }

  @Override
  protected ClassObject getReceiver(ProviderEntry entry) {
    return null;
  }
}
