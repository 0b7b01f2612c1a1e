/*
 * Renders CPU time cells, totals and tooltips, for both plain CpuTime entries and CpuTimeDiff
 * entries from a comparison view. Plain values and zero differences use the NUMBER_TAG root, while
 * positive and negative differences use roots decorated with their own tags. The three roots share
 * one number node, and every method sets its value before returning a root. A caller must
 * therefore use a returned node before calling any renderer method again, because the next call
 * overwrites what the earlier node shows.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTime;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTimeDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class CpuTimeRenderer extends DurationRendererBase {

  public static final String NUMBER_TAG = "cpuTime.number";
  public static final String NEG_NUMBER_TAG = "cpuTime.neg-number";
  public static final String POS_NUMBER_TAG = "cpuTime.pos-number";

  /**
   * Single value holder set by every rendering call and wrapped by all three roots below.
   */
  private final NumberNode numberNode;
  private final RendererNode root;
  private final RendererNode diffPositiveRoot;
  private final RendererNode diffNegativeRoot;

  public CpuTimeRenderer(ModelViewer factory, RendererThemeImpl theme,
      TypedModelListener listener) {
    super(theme.getSpec().getCpuTimeFormat(), factory, theme, listener);
    numberNode = factory.newNumberNode();
    root = factory.newAlignNode(1, theme.decorate(NUMBER_TAG, factory, numberNode));
    diffPositiveRoot = factory.newAlignNode(1, theme.decorate(POS_NUMBER_TAG, factory, numberNode));
    diffNegativeRoot = factory.newAlignNode(1, theme.decorate(NEG_NUMBER_TAG, factory, numberNode));
  }

  private RendererNode getRenderer(long duration, EntryContext context) {
    // The entry's duration is formatted relative to the context's maximum CPU time.
    numberNode.setNumber(duration, getDurationAsString(duration, context.getMaxCpuTime()));
    return root;
  }

  private RendererNode getDiffRenderer(long duration, EntryContext context) {
    // Only positive differences get a "+ " prefix. A zero difference falls back to the undecorated
    // root, so it is not coloured as a gain or a loss.
    numberNode.setNumber(duration, (duration > 0 ? "+ " : "") +  getDurationAsString(duration, context.getMaxCpuTime()));
    if (duration == 0) {
      return root;
    } else {
      return duration < 0 ? diffNegativeRoot : diffPositiveRoot;
    }
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
    // Any entry that is not a CpuTimeDiff is cast to CpuTime, so other entry types fail with a
    // ClassCastException here.
    if (entry instanceof CpuTimeDiff) {
      CpuTimeDiff diffTime = (CpuTimeDiff)entry;
      return getDiffRenderer(diffTime.getCpuTime(), context);
    } else {
      CpuTime cpuTime = (CpuTime) entry;
      return getRenderer(cpuTime.getCpuTime(), context);
    }
  }


  @Override
  public RendererNode getMaximumVersion(EntryContext context) {
    // The maximum version formats the largest CPU time with three leading spaces, making it wider
    // than the unpadded minimum version below.
    numberNode.setNumber(context.getMaxCpuTime(), "   " + getDurationAsString(context.getMaxCpuTime(), context.getMaxCpuTime()));
    return root;
  }

  @Override
  public RendererNode getMinimumVersion(EntryContext context) {
    // Uses the maximum CPU time too, without padding.
    numberNode.setNumber(context.getMaxCpuTime(), getDurationAsString(context.getMaxCpuTime(), context.getMaxCpuTime()));
    return root;
  }

  @Override
  public RendererNode getRendererForOtherChildren(ProviderEntry[] children,
      EntryContext context) {
    // Only CpuTime children are added, and others are skipped. With no matching children the sum
    // stays 0, which renders through the plain root.
    long sum = 0;
    for (ProviderEntry entry : children) {
      if (entry instanceof CpuTime) {
        CpuTime cpuTime = (CpuTime)entry;
        sum += cpuTime.getCpuTime();
      }
    }

    return getRenderer(sum, context);
  }

  @Override
  public RendererNode getRendererForCombinedItems(ProviderEntry[] children,
      EntryContext context) {
    // Combined items render exactly as an "other children" total.
    return getRendererForOtherChildren(children, context);
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context) {
    if (entry instanceof CpuTimeDiff) {
      return getDiffToolTip((CpuTimeDiff)entry, context);
    } else {
      CpuTime cpuTime = (CpuTime) entry;
      return getToolTipString(cpuTime.getCpuTime(), 0);
    }
  }
  private String getDiffToolTip(CpuTimeDiff entry, EntryContext context) {
    // Builds a two-line tooltip: this view's time, then the other view's time inserted into the
    // localized "{0} in the other view" template.
    StringBuilder result = new StringBuilder(getToolTipString(entry.getCpuTime(), 0));
    result.append("\n");
    result.append(I18n.___3("{0} in the other view",
        getToolTipString(entry.getOtherTime(), 0)));
    return result.toString();
  }

  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] children,
      EntryContext context) {
    // No tooltip is offered for the "other children" total, and combined items reuse this null.
    return null;
  }

  @Override
  public String getToolTipForCombinedItems(ProviderEntry[] children,
      EntryContext context) {
    return getToolTipForOtherChildren(children, context);
  }

}
