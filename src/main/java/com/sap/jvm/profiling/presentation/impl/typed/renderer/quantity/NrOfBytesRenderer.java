package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for number of bytes quantity.
 */
public class NrOfBytesRenderer extends ByteBasedRenderer {
  /**
   * Creates a new instance of {@link NrOfBytesRenderer}.
   * @param viewer  the viewer this is created for
   * @param theme   the theme this is created for
   */
  public NrOfBytesRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // Uses the default B to PB labels.
    super(viewer, theme, "nrOfBytes");
  }

  @Override
  protected long getMaxFromContext(EntryContext context, ColumnContext columnConext) {
    // A missing context gives a maximum of 0 rather than an exception.
    if (context == null) {
      return 0;
    }
    
    return context.getMaxBytes();
  }
}
