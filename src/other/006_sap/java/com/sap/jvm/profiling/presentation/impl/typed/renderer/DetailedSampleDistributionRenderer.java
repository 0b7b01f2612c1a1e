/*
 * Renders a time-distribution entry as one horizontal bar split into six shares: interpreter,
 * compiled and inlined time, each with its native counterpart. The bar has a five-unit space on
 * each side. The bar node and its root are built once in the constructor and then reused. Each
 * getRenderer call overwrites the bar's values and returns the same root, so a caller must finish
 * with one result before asking for the next. The tooltip lists the same six shares plus the
 * remaining other time, each as a time and a percentage.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.TimeDistributionEntryBase;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public class DetailedSampleDistributionRenderer extends SampleDistributionRendererBase {
  /**
   * Theme key under which the bar alone is decorated, so the theme can style the bar apart from
   * its padding.
   */
  public static final String PERCENTAGE_TAG = "detailedSampleDistribution.percentage-bar";

  /**
   * Mutable bar shared by all calls; its segment positions are replaced on each getRenderer call.
   */
  private final PercentageBarNode percentageNode;
  /**
   * Fixed wrapper returned by both getRenderer and getMaximumVersion, so the width estimate and
   * the drawn cell use the same layout.
   */
  private final RendererNode rootNode;
  
  public DetailedSampleDistributionRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme);
    this.percentageNode = viewer.newPercentageBarNode();
    // The theme decorates only the bar, which sits between two five-unit spacers inside an align
    // node.
    this.rootNode = viewer.newAlignNode(1, viewer.newMultiChildNode(viewer.newSpaceNode(5), theme.decorate(PERCENTAGE_TAG, viewer, this.percentageNode), viewer.newSpaceNode(5)));
  }

  @Override
  public RendererNode getRenderer(ProviderEntry rawEntry, EntryContext context, ColumnContext columnContext) {
    TimeDistributionEntryBase entry = (TimeDistributionEntryBase) rawEntry;
    // With zero total time there are no shares to show, so all six positions are set to zero and
    // the bar is empty.
    if (entry.getTotalTime() == 0) {
      this.percentageNode.setPercentage(0, 0, 0, 0, 0, 0);
    } else {
      // Each value is the cumulative end position of one bar segment.
      double endInterpreter = entry.getInterpreterPercentage();
      // Example: interpreter 10, native interpreter 5 and compiled 40 give end positions 10, 15
      // and 55, so each segment starts where the previous one ended.
      double endNativeInterpreter = endInterpreter + entry.getNativeInterpreterPercentage();
      double endCompiled = endNativeInterpreter + entry.getCompiledPercentage();
      double endNativeCompiled = endCompiled + entry.getNativeCompiledPercentage();
      double endInlined = endNativeCompiled + entry.getInlinedPercentage();
      double endNativeInlined = endInlined + entry.getNativeInlinedPercentage();
      // Positions are passed from the full sum down to the first segment, the reverse of the order
      // they are computed in. Other time gets no segment in the bar.
      this.percentageNode.setPercentage(endNativeInlined, endInlined, endNativeCompiled, endCompiled, endNativeInterpreter, endInterpreter);
    }
    return this.rootNode;
  }
  
  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
    // Returns the same root without touching the bar, so whatever values were last set stay in
    // place.
    return this.rootNode;
  }

  @Override
  public String getToolTip(ProviderEntry rawEntry, EntryContext context, ColumnContext columnContext) {
    TimeDistributionEntryBase entry = (TimeDistributionEntryBase) rawEntry;
    // No tooltip for entries with zero total time, which matches the empty bar.
    if (entry.getTotalTime() == 0) {
      return null;
    }
    // Seven lines, one per category, each with the text from getTimeText and the formatted
    // percentage; only the last line has no trailing newline.
    StringBuilder result = new StringBuilder();
    result.append(I18n.___2("Time in interpreter: {0} ({1})\n", new Object[] {getTimeText(entry.getInterpreterTime()), DataFormatter.getPercentage(entry.getInterpreterPercentage())}));
    result.append(I18n.___2("Time in interpreter for native: {0} ({1})\n", new Object[] {getTimeText(entry.getNativeInterpreterTime()), DataFormatter.getPercentage(entry.getNativeInterpreterPercentage())}));
    result.append(I18n.___2("Time compiled: {0} ({1})\n", new Object[] {getTimeText(entry.getCompiledTime()), DataFormatter.getPercentage(entry.getCompiledPercentage())}));
    result.append(I18n.___2("Time compiled for native: {0} ({1})\n", new Object[] {getTimeText(entry.getNativeCompiledTime()), DataFormatter.getPercentage(entry.getNativeCompiledPercentage())}));
    result.append(I18n.___2("Time inlined: {0} ({1})\n", new Object[] {getTimeText(entry.getInlinedTime()), DataFormatter.getPercentage(entry.getInlinedPercentage())}));
    result.append(I18n.___2("Time inlined for native: {0} ({1})\n", new Object[] {getTimeText(entry.getNativeInlinedTime()), DataFormatter.getPercentage(entry.getNativeInlinedPercentage())}));
    result.append(I18n.___2("Time other: {0} ({1})", new Object[] {getTimeText(entry.getOtherTime()), DataFormatter.getPercentage(entry.getOtherPercentage())}));
    return result.toString();
  }
}
