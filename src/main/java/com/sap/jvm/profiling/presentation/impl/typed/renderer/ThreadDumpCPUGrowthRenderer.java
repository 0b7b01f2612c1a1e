/*
 * Shows a thread-dump entry's CPU growth as a duration formatted with the theme's sample time
 * format, leaving the cell blank when the quantity is not positive.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DurationFormatter;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.DurationBasedRenderer;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadDumpCPUGrowth;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public class ThreadDumpCPUGrowthRenderer extends DurationBasedRenderer {

  /**
   * Shared blank node, created once and returned for every entry whose quantity is zero or
   * negative.
   */
  private final TextNode emptyNode;

  public ThreadDumpCPUGrowthRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme, "elapsedTime", new DurationFormatter(theme.getSpec().getSampleTimeFormat()));
    this.emptyNode = viewer.newTextNode("");
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    // The cast assumes this renderer is only given ThreadDumpCPUGrowth entries; any other entry
    // type throws ClassCastException.
    ThreadDumpCPUGrowth qi = (ThreadDumpCPUGrowth) entry;
    return (qi.getQuantity()  > 0) ? super.getRenderer(entry, context, columnContext) : emptyNode;
  }
}
