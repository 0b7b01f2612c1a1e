/*
 * Formats nanosecond elapsed times with a duration formatter whose pattern comes from the theme's
 * sample time format. The maximum used for scaling is taken from the column when it holds long
 * values, otherwise from the entry context.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.DurationFormatter;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Renders elapsed times in nanoseconds.
 */
public class ElapsedTimeRenderer extends DurationBasedRenderer  {

  /**
   * Creates a new {@link ElapsedTimeRenderer}. 
   * 
   * @param viewer 
   * @param theme 
   */
  public ElapsedTimeRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme, "elapsedTime", new DurationFormatter(theme.getSpec().getSampleTimeFormat()));
  }

  @Override
  protected long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
    long max = 0;
    if(columnContext != null && columnContext.column instanceof LongValueColumn) {
      max = ((LongValueColumn) columnContext.column).getMaxValue();
    }
    // A zero column maximum also falls back to the context; with a null context the result stays
    // 0.
    if(max == 0 && context != null) {
      max = context.getMaxElapsedTime();
    }
    return max;
  }

}
