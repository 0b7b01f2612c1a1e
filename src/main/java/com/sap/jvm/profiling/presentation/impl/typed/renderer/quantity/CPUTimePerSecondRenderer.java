package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renderer that formats CPU time per second.
 */
public class CPUTimePerSecondRenderer extends DurationBasedRenderer {
  /**
   * Default contructor.
   * @param viewer  The current model viewer.
   * @param theme   The current renderer theme.
   */
  public CPUTimePerSecondRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // The eight unit labels are passed from smallest to largest: ns, µs, ms, s, minutes, hours,
    // days, years, each per second.
    super(viewer, theme, "cpuTimePerSecond", 
          I18n.__("Unit|nanoseconds per second", "ns/s"),
          I18n.__("Unit|microseconds per second", "\u00b5s/s"),
          I18n.__("Unit|milliseconds per second", "ms/s"),
          I18n.__("Unit|seconds per second", "s/s"), I18n.__("Unit|minutes per second", "m/s"),
          I18n.__("Unit|hours per second", "h/s"), I18n.__("Unit|days per second", "d/s"),
          I18n.__("Unit|years per second", "y/s"));
  }
}
