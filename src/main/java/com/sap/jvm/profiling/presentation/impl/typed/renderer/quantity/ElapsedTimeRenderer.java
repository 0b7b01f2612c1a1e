package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.DurationFormatter;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * A renderer for formatting for elapsed time values.
 */
public class ElapsedTimeRenderer extends DurationBasedRenderer {
  /**
   * Creates a new instance of {@link ElapsedTimeRenderer}.
   * @param viewer  the viewer this is created for.
   * @param theme   the renderer theme this is created for.
   */
  public ElapsedTimeRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    // Elapsed times use the theme's sample time format, not the CPU time format.
    super(viewer, theme, "elapsedTime", new DurationFormatter(theme.getSpec().getSampleTimeFormat()));
  }
  
  /**
   * Returns the maximum elapsed time for a call tree described by the given {@link EntryContext}.
   * @param context         the {@link EntryContext} to get the maximum elapsed time from.
   * @param columnContext   the current {@link ColumnContext}
   * @return                the maximum elapsed time for a call tree described by the given {@link EntryContext}.
   */
  @Override
  protected long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
    long result = 0;
      
    // The column's own maximum is preferred when the column holds long values. columnContext must
    // not be null, since it is dereferenced unconditionally.
    if (columnContext.column instanceof LongValueColumn) {
      result = ((LongValueColumn)columnContext.column).getMaxValue();
    }
    
    // The context's maximum is used only when the column gave 0, which also happens for a column
    // whose values are all zero, and only if a context exists.
    return result == 0 && context != null ? context.getMaxElapsedTime() : result;
  }
}
