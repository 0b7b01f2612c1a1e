/*
 * Renders a fraction entry as a percentage text, followed by a bar in the good, medium and bad
 * cases, or by the word "unknown" alone when the fraction is negative. One text node and one bar
 * node are shared by all four prebuilt roots. getRenderer rewrites them on every call, so the node
 * it returns shows only the most recent entry. The root it returns depends only on which band the
 * fraction falls in.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.InterpretedFraction;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public class InterpretedFractionRenderer extends EntryRendererBase {

  public static final String PERCENTAGE_TAG_UNKNOWN = "interpretedFraction.percentage-unknown";
  public static final String PERCENTAGE_TAG_GOOD = "interpretedFraction.percentage-good";
  public static final String PERCENTAGE_TAG_MEDIUM = "interpretedFraction.percentage-medium";
  public static final String PERCENTAGE_TAG_BAD = "interpretedFraction.percentage-bad";
  public static final String PERCENTAGE_BAR_TAG = "interpretedFraction.percentage-bar";
  /**
   * Both value nodes are shared by every root below, so one setText or setPercentage call updates
   * whichever root is returned.
   */
  private final PercentageBarNode percentageNode;
  private final TextNode percentageTextNode;
  private final RendererNode rootGood;
  private final RendererNode rootMedium;
  private final RendererNode rootBad;
  private final RendererNode rootUnknown;

  public InterpretedFractionRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme);
    this.percentageNode = viewer.newPercentageBarNode();
    this.percentageTextNode = viewer.newTextNode(null);
    // The unknown root holds only the text and no bar, because a negative fraction has nothing to
    // draw.
    rootUnknown = viewer.newMultiChildNode(theme.decorate(PERCENTAGE_TAG_UNKNOWN, viewer, percentageTextNode));
    // The good, medium and bad roots differ only in the theme tag on the text. They all share the
    // same spacer layout and the same decorated bar.
    rootGood = viewer.newMultiChildNode(theme.decorate(PERCENTAGE_TAG_GOOD, viewer, percentageTextNode), viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode));
    rootMedium = viewer.newMultiChildNode(theme.decorate(PERCENTAGE_TAG_MEDIUM, viewer, percentageTextNode), viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode));
    rootBad = viewer.newMultiChildNode(theme.decorate(PERCENTAGE_TAG_BAD, viewer, percentageTextNode), viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode));
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    double fraction = ((InterpretedFraction) entry).getFraction();
    // Bands are exclusive at their lower edge: 0.20 is bad, 0.10 is medium, and exactly 0.05 or
    // exactly 0.15 stays in the lower band.
    double badThreshold = 0.15;
    double mediumThreshold = 0.05;
    // A negative fraction means the value is unknown. The bar is left with its previous value,
    // which is harmless because the unknown root does not contain it.
    if (fraction < 0.0) {
      percentageTextNode.setText(I18n.___2("unknown"));
      return rootUnknown;
    }
    // The bar and text are set before a root is chosen, since every non-unknown root shows these
    // same two nodes.
    percentageNode.setPercentage(1.0, fraction, 0.0);
    percentageTextNode.setText(DataFormatter.getPercentage(fraction));
    // Example: 0.12 is not above 0.15 but is above 0.05, so rootMedium is returned with text for
    // 12%.
    return fraction > badThreshold ? rootBad : (fraction > mediumThreshold ? rootMedium : rootGood);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
    return null;
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    return null;
  }

}
