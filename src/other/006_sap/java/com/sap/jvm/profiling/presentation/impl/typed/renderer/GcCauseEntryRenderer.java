/*
 * Displays a GC cause as short text using one alternate node that holds a text node for every
 * GcCause constant, in declaration order. Rendering selects the child whose index equals the
 * cause's ordinal, so that index alignment must hold. Both size estimates return the same node,
 * whichever cause it currently selects. Tooltips use the cause's long description, and the
 * summarized renderer adds a count node built on each call.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.GcCauseEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class GcCauseEntryRenderer extends EntryRendererBase {
  /**
   * Shared node changed in place by setSelected, so the last selection applies to every reference
   * already returned.
   */
  private final AlternateNode<?> allCauses;

  public GcCauseEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme);
    GcCause[] causes = GcCause.values();
    // Index i holds the text of the cause with ordinal i, because GcCause.values() lists constants
    // in declaration order.
    RendererNode[] rawTexts = new RendererNode[causes.length];
    for (int i = 0; i < causes.length; ++i) {
      rawTexts[i] = viewer.newTextNode(causes[i].getShortDescrDisplay());
    }
    // Starts with child 0 selected, which is the first declared cause.
    this.allCauses = viewer.newAlternateNode(0, rawTexts);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
    return allCauses;
  }

  @Override
  public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
    return allCauses;
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    // Selecting by ordinal works because the constructor built the children in values() order.
    this.allCauses.setSelected(((GcCauseEntry) entry).getCause().ordinal());
    return allCauses;
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    return ((GcCauseEntry) entry).getCause().getLongDescrDisplay();
  }

  @Override
  public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long number) {
    GcCauseEntry cause = (GcCauseEntry) entry;
    this.allCauses.setSelected(cause.getCause().ordinal());
    // A new container is built on each call, but it wraps the shared allCauses, so a later
    // setSelected also changes this row.
    return viewer.newMultiChildNode(this.allCauses, viewer.newTextNode(I18n.___2("{0}: {1}", new Object[] {"", ""})), viewer.newAlignNode(1, viewer.newTextNode(I18n.__("{0} a number of times", "{0} \u00d7 ", new Object[] {Long.valueOf(number)}))));
  }
  
  @Override
  public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long number) {
    GcCauseEntry cause = (GcCauseEntry) entry;
    // Example: number 4 gives '4 GCs triggered by:' followed by the cause's long description on
    // the next line.
    return I18n.___2("{0} GCs triggered by:\n{1}", new Object[] {Long.valueOf(number), cause.getCause().getLongDescrDisplay()});
  }

}
