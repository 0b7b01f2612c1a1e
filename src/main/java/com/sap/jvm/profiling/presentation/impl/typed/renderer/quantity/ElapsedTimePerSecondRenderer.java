package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Same as {@link CPUTimePerSecondRenderer}, under a different name.
 */
public class ElapsedTimePerSecondRenderer extends CPUTimePerSecondRenderer {
  /**
   * Creates a new {@link ElapsedTimePerSecondRenderer} instance with viewer and theme.
   * @param viewer  the current model viewer
   * @param theme   the current renderer theme
   */
  public ElapsedTimePerSecondRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // This inherits the parent's labels and its "cpuTimePerSecond" tag unchanged.
    super(viewer, theme);
  }
}
