package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.DurationFormat;
import com.sap.jvm.profiling.i18n.DurationFormatter;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renders numbers that denote durations measured in milliseconds.
 */
public final class DurationRenderer extends DurationBasedRenderer  {

  /**
   * Creates a new {@link DurationRenderer}.
   * 
   * @param viewer 
   * @param theme 
   */
  public DurationRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // Durations are shown as hours, minutes and seconds.
    super(viewer, theme, "duration", new DurationFormatter(DurationFormat.HH_MM_SS));
  }
  
  /**
   * Values arrive in milliseconds and are scaled to nanoseconds, so 1500 ms becomes 1 500 000 000
   * ns. Inputs above about 9.2e12 ms overflow the long.
   */
  @Override
  protected String getQuantityText(long quantity, long max, int dummy) {
    // milliseconds to nanoseconds
    return super.getQuantityText(quantity * 1000000, max * 1000000, dummy);
  }

  /**
   * Axis labels are scaled the same way. The unit index comes from a tick size in milliseconds,
   * so it moves up the two units from nanoseconds to milliseconds: a 1000 ms tick is labelled in
   * seconds.
   */
  @Override
  protected String getQuantityTextForAxis(long quantity, long max, int format) {
    return super.getQuantityTextForAxis(quantity * 1000000, max * 1000000, format + 2);
  }
}
