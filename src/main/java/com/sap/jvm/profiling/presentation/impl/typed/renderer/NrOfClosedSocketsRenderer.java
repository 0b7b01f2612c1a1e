/*
 * Renders closed-socket counts as table cells and tooltips, optionally with a percentage bar and
 * sign-based styling. The constructor builds one number node and one percentage bar node, then
 * wraps them in six prebuilt root trees: with or without the bar, each in neutral, positive and
 * negative variants. Each render method writes the current values into the two shared nodes and
 * then returns one of the roots, so a returned root shows the values from the most recent call.
 * Diff entries and groups of entries are routed to their own paths; a group is first folded into
 * one summed entry by getCombinedClosedSockets.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedSocketsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

/**
 * Rendering of closed socket counts.
 */
public final class NrOfClosedSocketsRenderer extends QuantityRendererBase {

  /**
   * Theme keys passed to theme.decorate, so the theme can style the plain, negative, positive,
   * percentage and percentage-bar parts separately.
   */
  public static final String NUMBER_TAG = "nrOfClosedSockets.number";
  public static final String NEG_NUMBER_TAG = "nrOfClosedSockets.neg-number";
  public static final String POS_NUMBER_TAG = "nrOfClosedSockets.pos-number";
  public static final String PERCENTAGE_TAG = "nrOfClosedSockets.percentage";
  public static final String PERCENTAGE_BAR_TAG = "nrOfClosedSockets.percentage-bar";

  /**
   * Locale-specific formatters from the theme; the percent formatter is fixed to exactly two
   * fraction digits in the constructor.
   */
  private final NumberFormat integerFormat;
  private final NumberFormat percentageFormat;
  
  /**
   * Single instances shared by all six root trees; every render call overwrites their contents.
   */
  private final NumberNode numberNode;
  private final PercentageBarNode percentageNode;

  /**
   * Roots without the percentage bar: neutral, positive-styled and negative-styled wrappers around
   * the same numberNode.
   */
  private final RendererNode withoutPercentageRoot;
  private final RendererNode withoutPercentagePositiveRoot;
  private final RendererNode withoutPercentageNegativeRoot;

  /**
   * Roots with the number, a spacer and the percentage bar, again in neutral, positive and
   * negative styling.
   */
  private final RendererNode withPercentageRoot;
  private final RendererNode withPercentagePositiveRoot;
  private final RendererNode withPercentageNegativeRoot;

  public NrOfClosedSocketsRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
    super(listener, new NumberAxisModel(theme.getNumberLocale()));
    integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
    percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
    // With both limits set to 2, a value such as 0.1234 formats as 12.34 percent in the theme's
    // locale.
    percentageFormat.setMinimumFractionDigits(2);
    percentageFormat.setMaximumFractionDigits(2);
    numberNode = viewer.newNumberNode();
    percentageNode = viewer.newPercentageBarNode();
    withoutPercentageRoot =
        viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer, numberNode));
    withoutPercentagePositiveRoot =
        viewer.newAlignNode(1, theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
    withoutPercentageNegativeRoot =
        viewer.newAlignNode(1, theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));
    // The ordered child node places the decorated number, the spacer and the decorated bar in the
    // order given by the index array.
    withPercentageRoot =
      viewer.newAlignNode(
          1,
          viewer.newOrderedMultiChildNode(
              new int[] { 0, 1, 2 }, new RendererNode[] { theme.decorate(NUMBER_TAG, viewer, numberNode),
                  viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
    withPercentagePositiveRoot =
      viewer.newAlignNode(
          1,
          viewer.newOrderedMultiChildNode(
              new int[] { 0, 1, 2 }, new RendererNode[] { theme.decorate(POS_NUMBER_TAG, viewer, numberNode),
                  viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
    withPercentageNegativeRoot =
      viewer.newAlignNode(
          1,
          viewer.newOrderedMultiChildNode(
              new int[] { 0, 1, 2 }, new RendererNode[] { theme.decorate(NEG_NUMBER_TAG, viewer, numberNode),
                  viewer.newSpaceNode(10), theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
  }

  /**
   * Diff entries are handled first; any other entry is cast to NrOfClosedSockets, so an entry of
   * an unrelated type fails with ClassCastException.
   */
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
    if (entry instanceof NrOfClosedSocketsDiff) {
      return getDiffRenderer((NrOfClosedSocketsDiff) entry, context);
    }
    final NrOfClosedSockets nrOfClosedSockets = (NrOfClosedSockets) entry;
    final boolean showSign = nrOfClosedSockets.showSign();
    // An explicit "+ " is prefixed only when showSign is set and the count is above zero; a
    // negative count already gets its minus sign from the formatter, and zero gets no prefix.
    numberNode.setNumber(nrOfClosedSockets.getNrOfClosedSockets(), (showSign && nrOfClosedSockets.getNrOfClosedSockets() > 0 ? "+ " : "")
        + getNrOfClosedSocketsText(nrOfClosedSockets.getNrOfClosedSockets()));
    if (nrOfClosedSockets.hasPercentage()) {
      // The bar shows as many levels as the entry offers: parent, displayed and total when a
      // parent percentage exists, displayed and total when only a displayed one exists, otherwise
      // just getPercentage with the other two slots zero.
      if (nrOfClosedSockets.hasParentClosedSocketsPercentage()) 
      {
        percentageNode.setPercentage(nrOfClosedSockets.getParentClosedSocketsPercentage(), 
                                     nrOfClosedSockets.getDisplayedClosedSocketsPercentage(), 
                                     nrOfClosedSockets.getTotalClosedSocketsPercentage());
      } else if (nrOfClosedSockets.hasDisplayedClosedSocketsPercentage()) {
        percentageNode.setPercentage(nrOfClosedSockets.getDisplayedClosedSocketsPercentage(), nrOfClosedSockets.getTotalClosedSocketsPercentage(), 0.0);
      } else {
        percentageNode.setPercentage(nrOfClosedSockets.getPercentage(), 0.0,  0.0);
      }
      // Signed styling applies only when showSign is set and the count is non-zero; for example
      // showSign with a count of -3 selects withPercentageNegativeRoot, while a count of 0 falls
      // back to withPercentageRoot.
      return nrOfClosedSockets.showSign() && nrOfClosedSockets.getNrOfClosedSockets() != 0 ? (nrOfClosedSockets
          .getNrOfClosedSockets() > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
    } else {
      return showSign && nrOfClosedSockets.getNrOfClosedSockets() != 0 ? (nrOfClosedSockets.getNrOfClosedSockets() > 0
          ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot) : withoutPercentageRoot;
    }
  }

  /**
   * Diff counts are always rendered signed and never with a bar: 4 becomes "+ 4" on the positive
   * root, -4 uses the negative root, and 0 uses the neutral root.
   */
  private RendererNode getDiffRenderer(NrOfClosedSocketsDiff nrOfClosedSockets, EntryContext context) {
    final long nrClosedSockets = nrOfClosedSockets.getNrOfClosedSockets();
    numberNode.setNumber(nrClosedSockets, (nrClosedSockets > 0 ? "+ " : "") + getNrOfClosedSocketsText(nrClosedSockets));
    return nrClosedSockets == 0 ? withoutPercentageRoot : (nrClosedSockets > 0 ? withoutPercentagePositiveRoot
        : withoutPercentageNegativeRoot);
  }

  /**
   * Sets the maximum count from the context, padded with three leading spaces, and returns the bar
   * root; the bar keeps whatever percentage an earlier call last set.
   */
  public RendererNode getMaximumVersion(EntryContext context) {
    numberNode.setNumber(context.getMaxClosedSockets(), "   " + getNrOfClosedSocketsText(context.getMaxClosedSockets()));
    return withPercentageRoot;
  }

  /**
   * Sets the same maximum count as getMaximumVersion but without the padding, on the same root.
   */
  public RendererNode getMinimumVersion(EntryContext context) {
    numberNode.setNumber(context.getMaxClosedSockets(), getNrOfClosedSocketsText(context.getMaxClosedSockets()));
    return withPercentageRoot;
  }

  /**
   * Folds several entries into one: counts are summed, but each total is overwritten by the last
   * entry that carries it rather than added. For two entries of 5 and 7 that both report a
   * snapshot total of 100, the result has count 12 and total 100. An empty array yields a plain
   * entry with count 0.
   */
  private NrOfClosedSockets getCombinedClosedSockets(Object[] entries) {
    long nrOfClosedSocketsSum = 0;
    long total1 = 0;
    long total2 = 0;
    long total3 = 0;
    boolean hasPercentage1 = false;
    boolean hasPercentage2 = false;
    boolean hasPercentage3 = false;

    boolean showSign = false;
    for (final Object entry : entries) {
      final NrOfClosedSockets nrOfClosedSockets = (NrOfClosedSockets) entry;
      nrOfClosedSocketsSum += nrOfClosedSockets.getNrOfClosedSockets();
      if (nrOfClosedSockets.hasPercentage()) {
        if (nrOfClosedSockets.hasParentClosedSocketsPercentage()) {
          total3 = nrOfClosedSockets.getNrOfParentClosedSockets();
          hasPercentage3 = true;
        }
        if (nrOfClosedSockets.hasDisplayedClosedSocketsPercentage()) {
          total2 = nrOfClosedSockets.getNrOfDisplayedClosedSockets();
          hasPercentage2 = true;
        }
        total1 = nrOfClosedSockets.getTotalNrOfClosedSockets();
        hasPercentage1 = true;
      }
      // showSign is set if any entry asks for it, but it is passed on only through the constructor
      // used when the entries carry just the snapshot-level total.
      showSign |= nrOfClosedSockets.showSign();
    }
    // The constructor is chosen by the most detailed percentage level seen in any entry, so one
    // entry with a parent total is enough to build the four-value form.
    if (hasPercentage3) {
      return new NrOfClosedSockets(nrOfClosedSocketsSum, total1, total2, total3);
    } else if (hasPercentage2) {
      return new NrOfClosedSockets(nrOfClosedSocketsSum, total1, total2);
    } else if (hasPercentage1) {
      return new NrOfClosedSockets(nrOfClosedSocketsSum, total1, showSign);
    } else {
      return new NrOfClosedSockets(nrOfClosedSocketsSum);
    }
  }

  @Override
  public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context) {
    // Works on the combined entry; unlike getRenderer, the snapshot-only case feeds
    // getTotalClosedSocketsPercentage into the bar instead of getPercentage.
    final NrOfClosedSockets nrOfClosedSockets = getCombinedClosedSockets(entries);
    final boolean showSign = nrOfClosedSockets.showSign();
    final long nrOfClosedSocketsSum = nrOfClosedSockets.getNrOfClosedSockets();
    numberNode.setNumber(nrOfClosedSocketsSum, (showSign && nrOfClosedSocketsSum > 0 ? "+ " : "") + getNrOfClosedSocketsText(nrOfClosedSocketsSum));
    if (nrOfClosedSockets.hasParentClosedSocketsPercentage()) {
      percentageNode.setPercentage(nrOfClosedSockets.getParentClosedSocketsPercentage(), nrOfClosedSockets.getDisplayedClosedSocketsPercentage(), nrOfClosedSockets.getTotalClosedSocketsPercentage());
      return showSign && nrOfClosedSocketsSum != 0 ? (nrOfClosedSocketsSum > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
    } else if (nrOfClosedSockets.hasDisplayedClosedSocketsPercentage()) {
      percentageNode.setPercentage(nrOfClosedSockets.getDisplayedClosedSocketsPercentage(), nrOfClosedSockets.getTotalClosedSocketsPercentage(), 0.0);
      return showSign && nrOfClosedSocketsSum != 0 ? (nrOfClosedSocketsSum > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
    } else if (nrOfClosedSockets.hasPercentage()) {
      percentageNode.setPercentage(nrOfClosedSockets.getTotalClosedSocketsPercentage(), 0.0, 0.0);
      return showSign && nrOfClosedSocketsSum != 0 ? (nrOfClosedSocketsSum > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
    } else {
      return showSign && nrOfClosedSocketsSum != 0 ? (nrOfClosedSocketsSum > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot) : withoutPercentageRoot;
    }
  }

  /**
   * Combined items are rendered exactly like the group of other children.
   */
  @Override
  public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context)
  {
    return getRendererForOtherChildren(entries, context);
  }

  /**
   * Builds a multi-line tooltip: the count first, then one line per available percentage level,
   * from root through view to snapshot, separated by newlines.
   */
  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context) {
    if (entry instanceof NrOfClosedSocketsDiff) {
      return getDiffToolTip((NrOfClosedSocketsDiff) entry, context);
    }
    final NrOfClosedSockets nrOfClosedSockets = (NrOfClosedSockets) entry;
    StringBuilder result =
        new StringBuilder(I18n.___3("{0} closed sockets", integerFormat.format(Long
            .valueOf(nrOfClosedSockets.getNrOfClosedSockets()))));
    if (nrOfClosedSockets.hasParentClosedSocketsPercentage()) {
      // These asserts run only when assertions are enabled, and they check that the parent level
      // comes with the displayed and total levels the following lines format.
      assert nrOfClosedSockets.hasTotalClosedSocketsPercentage();
      assert nrOfClosedSockets.hasDisplayedClosedSocketsPercentage();
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the root's closed sockets", percentageFormat
              .format(nrOfClosedSockets.getParentClosedSocketsPercentage())));
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the view's closed sockets", percentageFormat
              .format(nrOfClosedSockets.getDisplayedClosedSocketsPercentage())));
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the snapshot's closed sockets", percentageFormat
              .format(nrOfClosedSockets.getTotalClosedSocketsPercentage())));
    } else if (nrOfClosedSockets.hasDisplayedClosedSocketsPercentage()) {
      assert nrOfClosedSockets.hasTotalClosedSocketsPercentage();
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the view's closed sockets", percentageFormat
          .format(nrOfClosedSockets.getDisplayedClosedSocketsPercentage())));
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the snapshot's closed sockets", percentageFormat
              .format(nrOfClosedSockets.getTotalClosedSocketsPercentage())));
    } else if (nrOfClosedSockets.hasTotalClosedSocketsPercentage()) {
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the snapshot's closed sockets", percentageFormat
          .format(nrOfClosedSockets.getTotalClosedSocketsPercentage())));
    }
    return result.toString();
  }

  /**
   * Diff tooltip: the count, plus, when a total percentage exists, its absolute value against the
   * other view and the other view's own count.
   */
  private String getDiffToolTip(NrOfClosedSocketsDiff entry, EntryContext context) {
    StringBuilder result =
        new StringBuilder(I18n.___3("{0} closed sockets", integerFormat.format(Long.valueOf(entry.getNrOfClosedSockets()))));
    if (entry.hasTotalClosedSocketsPercentage()) {
      // Math.abs drops the sign, so a drop and a rise of the same share read the same, for example
      // both -0.25 and 0.25 show as 25.00 percent.
      final double percentage = Math.abs(entry.getTotalClosedSocketsPercentage());
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the other view's closed sockets", percentageFormat
          .format(percentage)));
      result.append("\n");
      result.append(I18n.___3("{0} closed sockets in the other view", integerFormat
          .format(Long.valueOf(entry.getOtherNrOfClosedSockets()))));
    }
    return result.toString();
  }

  /**
   * Gets the textual representation of a closed socket count.
   * 
   * @param nrOfClosedSockets
   *          The number of closed sockets.
   * @return the textual representation of the closed socket count.
   */
  public String getNrOfClosedSocketsText(long nrOfClosedSockets) {
    return integerFormat.format(Long.valueOf(nrOfClosedSockets));
  }

  /**
   * Gets the textual representation of a percentage.
   * 
   * @param percentage
   *          The percentage.
   * @return the textual representation of the percentage.
   */
  public String getPercentageText(double percentage) {
    return percentageFormat.format(Double.valueOf(percentage));
  }

  /**
   * The tooltip for a group is the normal tooltip of the entry combined by
   * getCombinedClosedSockets.
   */
  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context)
  {
    return getToolTip(getCombinedClosedSockets(entries), context);
  }
  
  @Override
  public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context)
  {
    return getToolTipForOtherChildren(entries, context);
  }

}
