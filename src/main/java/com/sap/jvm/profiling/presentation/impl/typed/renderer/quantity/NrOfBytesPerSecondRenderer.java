package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer for the number of bytes per second quantity.
 */
public class NrOfBytesPerSecondRenderer extends ByteBasedRenderer {
  /**
   * Creates a new instance of {@link NrOfBytesPerSecondRenderer}.
   * @param viewer  the viewer this is created for
   * @param theme   the theme this is created for
   */
  public NrOfBytesPerSecondRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // These per-second labels still use the "nrOfBytes" tag. With no getMaxFromContext here, the
    // maximum comes from the base class.
    super(viewer, theme, I18n.__("Unit|bytes per second", "B/s"), I18n.__("Unit|kilo bytes per second", "KB/s"), 
          I18n.__("Unit|mega bytes per second", "MB/s"), I18n.__("Unit|giga bytes per second", "GB/s"), 
          I18n.__("Unit|tera bytes per second", "TB/s"), I18n.__("Unit|peta bytes per second", "PB/s"), "nrOfBytes");
  }
}
