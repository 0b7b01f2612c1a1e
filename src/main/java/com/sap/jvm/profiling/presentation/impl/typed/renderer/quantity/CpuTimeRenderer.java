package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.DurationFormatter;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * A renderer for formatting of CPU time values.
 */
public final class CpuTimeRenderer extends DurationBasedRenderer {
  /**
   * The duration format comes from the theme's CPU time setting.
   */
  public CpuTimeRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme, "cpuTime", new DurationFormatter(theme.getSpec().getCpuTimeFormat()));
  }
  
  /**
   * Returns the maximum CPU time for the call tree described by the provided {@link EntryContext}.
   * @param context         the {@link EntryContext} to calculate the maximal CPU time from.
   * @param columnContext   the current {@link ColumnContext}
   * @return                the maximum CPU time for the call tree described by the provided {@link EntryContext}.
   */
  @Override
  protected long getMaxFromContext(EntryContext context, ColumnContext columnContext) {
    // A missing context gives a maximum of 0 rather than an exception. The column context is not
    // used here.
    return context == null ? 0 : context.getMaxCpuTime();
  }
}
