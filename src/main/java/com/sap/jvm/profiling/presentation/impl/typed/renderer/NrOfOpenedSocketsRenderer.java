/*
 * Renders opened-socket counts as viewer node trees, optionally with a percentage bar, and builds
 * matching tooltip text. It handles single entries, diff entries and groups of entries. The
 * constructor builds six fixed root trees that all share one NumberNode and one PercentageBarNode.
 * Each render call writes into those shared nodes and then returns one of the roots, so a returned
 * tree only shows the values of the latest call. Groups are first folded into a single
 * NrOfOpenedSockets by getCombinedOpenedSockets and then take the same root-selection path as a
 * single entry; grouped tooltips reuse the single-entry tooltip the same way.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSocketsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public final class NrOfOpenedSocketsRenderer extends QuantityRendererBase {
  /**
   * Theme tags passed to theme.decorate; a NUMBER, POS_NUMBER or NEG_NUMBER tag is picked
   * according to the sign of the count.
   */
  public static final String NUMBER_TAG = "nrOfOpenedSockets.number";
  public static final String NEG_NUMBER_TAG = "nrOfOpenedSockets.neg-number";
  public static final String POS_NUMBER_TAG = "nrOfOpenedSockets.pos-number";
  public static final String PERCENTAGE_TAG = "nrOfOpenedSockets.percentage";
  public static final String PERCENTAGE_BAR_TAG = "nrOfOpenedSockets.percentage-bar";

  /**
   * Formats counts with the grouping rules of the theme's number locale.
   */
  private final NumberFormat integerFormat;
  /**
   * Percent format with exactly two fraction digits, so a fraction of 0.1234 renders as about
   * 12.34% in an English locale.
   */
  private final NumberFormat percentageFormat;
  /**
   * Shared by every root below: decorating it six times still points at one node, so setNumber
   * must run before the chosen root is returned.
   */
  private final NumberNode numberNode;
  private final PercentageBarNode percentageNode;
  private final RendererNode withoutPercentageRoot;
  private final RendererNode withoutPercentagePositiveRoot;
  private final RendererNode withoutPercentageNegativeRoot;
  private final RendererNode withPercentageRoot;
  private final RendererNode withPercentagePositiveRoot;
  private final RendererNode withPercentageNegativeRoot;

  public NrOfOpenedSocketsRenderer(final ModelViewer viewer, final RendererThemeImpl theme, final TypedModelListener listener) {
    // The axis model and both formats use the same theme locale, so axis labels and cell text
    // agree.
    super(listener, new NumberAxisModel(theme.getNumberLocale()));
    integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
    percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
    percentageFormat.setMinimumFractionDigits(2);
    percentageFormat.setMaximumFractionDigits(2);

    numberNode = viewer.newNumberNode();
    percentageNode = viewer.newPercentageBarNode();
    // Each root decorates the same numberNode with a different tag, which lets the theme style
    // neutral, positive and negative counts differently.
    withoutPercentageRoot = viewer.newAlignNode(1,
        theme.decorate(NUMBER_TAG, viewer, numberNode));
    withoutPercentagePositiveRoot = viewer.newAlignNode(1,
        theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
    withoutPercentageNegativeRoot = viewer.newAlignNode(1,
        theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));
    // Number, a 10-unit space and the bar, kept in the order given by the index array.
    withPercentageRoot = viewer.newAlignNode(1,
        viewer.newOrderedMultiChildNode(
            new int[] { 0, 1, 2 },
            new RendererNode[] {
                theme.decorate(NUMBER_TAG, viewer, numberNode),
                viewer.newSpaceNode(10),
                theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)}));
    withPercentagePositiveRoot = viewer.newAlignNode(1,
        viewer.newOrderedMultiChildNode(
            new int[] { 0, 1, 2 },
            new RendererNode[] {
                theme.decorate(POS_NUMBER_TAG, viewer, numberNode),
                viewer.newSpaceNode(10),
                theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)}));
    withPercentageNegativeRoot = viewer.newAlignNode(1,
        viewer.newOrderedMultiChildNode(
            new int[] { 0, 1, 2 },
            new RendererNode[] {
                theme.decorate(NEG_NUMBER_TAG, viewer, numberNode),
                viewer.newSpaceNode(10),
                theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)}));

  }

  /**
   * Any entry that is neither NrOfOpenedSocketsDiff nor NrOfOpenedSockets fails at the cast below
   * with ClassCastException.
   */
  public RendererNode getRenderer(final ProviderEntry entry, final EntryContext context) {
    if (entry instanceof NrOfOpenedSocketsDiff) {
      return getDiffRenderer((NrOfOpenedSocketsDiff) entry, context);
    }

    final NrOfOpenedSockets nrOfOpenedSockets = (NrOfOpenedSockets) entry;
    final boolean showSign = nrOfOpenedSockets.showSign();
    // The "+ " prefix appears only when a sign is requested and the count is positive; negatives
    // carry the formatter's own minus. With sign shown, 5 gives "+ 5", while -3 and 0 give "-3"
    // and "0".
    numberNode.setNumber(
        nrOfOpenedSockets.getNrOfOpenedSockets(),
            (showSign && (nrOfOpenedSockets.getNrOfOpenedSockets() > 0) ? "+ " : "") +
            getNrOfOpenedSocketsText(nrOfOpenedSockets.getNrOfOpenedSockets()));
    if (nrOfOpenedSockets.hasPercentage()) {
      // The three bar arguments change meaning by case: parent, displayed, total when a parent
      // share exists; otherwise displayed, total, 0; otherwise the plain percentage alone.
      if (nrOfOpenedSockets.hasParentOpenedSocketsPercentage()) {
        percentageNode.setPercentage(
            nrOfOpenedSockets.getParentOpenedSocketsPercentage(),
            nrOfOpenedSockets.getDisplayedOpenedSocketsPercentage(),
            nrOfOpenedSockets.getTotalOpenedSocketsPercentage());
      } else if (nrOfOpenedSockets.hasDisplayedOpenedSocketsPercentage()) {
        percentageNode.setPercentage(
            nrOfOpenedSockets.getDisplayedOpenedSocketsPercentage(),
            nrOfOpenedSockets.getTotalOpenedSocketsPercentage(),
            0.0);
      } else {
        percentageNode.setPercentage(
            nrOfOpenedSockets.getPercentage(),
            0.0,
            0.0);
      }
      // A zero count uses the neutral root even when a sign is requested, matching the missing "+
      // " prefix above.
      return (!nrOfOpenedSockets.showSign() || nrOfOpenedSockets.getNrOfOpenedSockets() == 0) ? withPercentageRoot
          : (nrOfOpenedSockets.getNrOfOpenedSockets() > 0) ? withPercentagePositiveRoot : withPercentageNegativeRoot;
    }
    return (!showSign || nrOfOpenedSockets.getNrOfOpenedSockets() == 0) ? withoutPercentageRoot
        : (nrOfOpenedSockets.getNrOfOpenedSockets() > 0) ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot;
  }

  /**
   * Diff entries are always signed and never show a percentage bar.
   */
  private RendererNode getDiffRenderer(final NrOfOpenedSocketsDiff nrOfOpenedSockets, final EntryContext context) {
    final long nrOpenedSockets = nrOfOpenedSockets.getNrOfOpenedSockets();
    numberNode.setNumber(
        nrOpenedSockets,
        (nrOpenedSockets > 0 ? "+ " : "") + getNrOfOpenedSocketsText(nrOpenedSockets));

    return nrOpenedSockets == 0 ? withoutPercentageRoot : nrOpenedSockets > 0 ? withoutPercentagePositiveRoot
        : withoutPercentageNegativeRoot;
  }

  /**
   * The three leading spaces widen the text. The returned root also shows percentageNode with
   * whatever values the last render call left in it.
   */
  public RendererNode getMaximumVersion(final EntryContext context) {
    numberNode.setNumber(context.getMaxOpenedSockets(), "   " + getNrOfOpenedSocketsText(context.getMaxOpenedSockets()));
    return withPercentageRoot;
  }

  public RendererNode getMinimumVersion(final EntryContext context) {
    // Uses the maximum number of opened sockets as well, only without the padding
    numberNode.setNumber(context.getMaxOpenedSockets(), getNrOfOpenedSocketsText(context.getMaxOpenedSockets()));
    return withPercentageRoot;
  }

  /**
   * Sums all counts into one entry. The totals are not summed: each is taken from the last entry
   * that carries that kind of percentage. For example, counts 3 and 4 whose totals are both 100
   * combine to 7 of 100.
   */
  private NrOfOpenedSockets getCombinedOpenedSockets(final Object[] entries) {
    long nrOfOpenedSocketsSum = 0;
    long total1 = 0;
    long total2 = 0;
    long total3 = 0;
    boolean hasPercentage1 = false;
    boolean hasPercentage2 = false;
    boolean hasPercentage3 = false;
    boolean showSign = false;
    // Entries arrive as Object[], so every element must be a NrOfOpenedSockets or the cast throws.
    for (final Object entry : entries) {
      final NrOfOpenedSockets nrOfOpenedSockets = (NrOfOpenedSockets) entry;
      nrOfOpenedSocketsSum += nrOfOpenedSockets.getNrOfOpenedSockets();
      if (nrOfOpenedSockets.hasPercentage()) {
        if (nrOfOpenedSockets.hasParentOpenedSocketsPercentage()) {
          total3 = nrOfOpenedSockets.getNrOfParentOpenedSockets();
          hasPercentage3 = true;
        }
        if (nrOfOpenedSockets.hasDisplayedOpenedSocketsPercentage()) {
          total2 = nrOfOpenedSockets.getNrOfDisplayedOpenedSockets();
          hasPercentage2 = true;
        }
        total1 = nrOfOpenedSockets.getTotalNrOfOpenedSockets();
        hasPercentage1 = true;
      }
      // The sign is shown if any entry asks for it.
      showSign |= nrOfOpenedSockets.showSign();
    }
    // The richest percentage kind seen decides the constructor; only the three-argument form
    // receives showSign.
    if (hasPercentage3) {
      return new NrOfOpenedSockets(nrOfOpenedSocketsSum, total1, total2, total3);
    }
    if (hasPercentage2) {
      return new NrOfOpenedSockets(nrOfOpenedSocketsSum, total1, total2);
    }
    if (hasPercentage1) {
      return new NrOfOpenedSockets(nrOfOpenedSocketsSum, total1, showSign);
    }
    // With no entries, or none carrying percentages, the result is a bare sum, which is 0 for an
    // empty array.
    return new NrOfOpenedSockets(nrOfOpenedSocketsSum);
  }

  /**
   * Same root selection as getRenderer, but applied to the combined entry.
   */
  @Override
  public RendererNode getRendererForOtherChildren(final ProviderEntry[] entries, final EntryContext context) {
    final NrOfOpenedSockets nrOfOpenedSockets = getCombinedOpenedSockets(entries);

    final boolean showSign = nrOfOpenedSockets.showSign();
    final long nrOfOpenedSocketsSum = nrOfOpenedSockets.getNrOfOpenedSockets();
    numberNode.setNumber(
        nrOfOpenedSocketsSum,
        (showSign && (nrOfOpenedSocketsSum > 0) ? "+ " : "") + getNrOfOpenedSocketsText(nrOfOpenedSocketsSum));
    if (nrOfOpenedSockets.hasParentOpenedSocketsPercentage()) {
      percentageNode.setPercentage(
          nrOfOpenedSockets.getParentOpenedSocketsPercentage(),
          nrOfOpenedSockets.getDisplayedOpenedSocketsPercentage(),
          nrOfOpenedSockets.getTotalOpenedSocketsPercentage());
      return (!showSign || nrOfOpenedSocketsSum == 0) ? withPercentageRoot
          : (nrOfOpenedSocketsSum > 0) ? withPercentagePositiveRoot : withPercentageNegativeRoot;
    }
    if (nrOfOpenedSockets.hasDisplayedOpenedSocketsPercentage()) {
      percentageNode.setPercentage(
          nrOfOpenedSockets.getDisplayedOpenedSocketsPercentage(),
          nrOfOpenedSockets.getTotalOpenedSocketsPercentage(),
          0.0);
      return (!showSign || nrOfOpenedSocketsSum == 0) ? withPercentageRoot
          : (nrOfOpenedSocketsSum > 0) ? withPercentagePositiveRoot : withPercentageNegativeRoot;
    }
    if (nrOfOpenedSockets.hasPercentage()) {
      // Unlike getRenderer, this total-only case feeds the bar getTotalOpenedSocketsPercentage,
      // not getPercentage.
      percentageNode.setPercentage(nrOfOpenedSockets.getTotalOpenedSocketsPercentage(), 0.0, 0.0);
      return (!showSign || nrOfOpenedSocketsSum == 0) ? withPercentageRoot
          : (nrOfOpenedSocketsSum > 0) ? withPercentagePositiveRoot : withPercentageNegativeRoot;
    }
    // Without any percentage the bar-free roots are used.
    return (!showSign || nrOfOpenedSocketsSum == 0) ? withoutPercentageRoot : (nrOfOpenedSocketsSum > 0) ? withoutPercentagePositiveRoot
        : withoutPercentageNegativeRoot;
  }

  /**
   * Combined items are rendered exactly like other children.
   */
  @Override
  public RendererNode getRendererForCombinedItems(final ProviderEntry[] entries, final EntryContext context) {
    return getRendererForOtherChildren(entries, context);
  }

  /**
   * The first line is always the count; at most three percentage lines follow, chosen by the most
   * specific share present.
   */
  @Override
  public String getToolTip(final ProviderEntry entry, final EntryContext context) {
    if (entry instanceof NrOfOpenedSocketsDiff) {
      return getDiffToolTip((NrOfOpenedSocketsDiff) entry, context);
    }
    final NrOfOpenedSockets nrOfOpenedSockets = (NrOfOpenedSockets) entry;
    final StringBuilder result = new StringBuilder(I18n.___3("{0} opened sockets", integerFormat.format(nrOfOpenedSockets.getNrOfOpenedSockets())));
    if (nrOfOpenedSockets.hasParentOpenedSocketsPercentage()) {
      // The asserts record the expectation that a parent share implies displayed and total shares;
      // with assertions off, the getters are called regardless.
      assert nrOfOpenedSockets.hasTotalOpenedSocketsPercentage();
      assert nrOfOpenedSockets.hasDisplayedOpenedSocketsPercentage();
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the root's opened sockets", percentageFormat.format(nrOfOpenedSockets.getParentOpenedSocketsPercentage())));
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the view's opened sockets", percentageFormat.format(nrOfOpenedSockets.getDisplayedOpenedSocketsPercentage())));
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the snapshot's opened sockets", percentageFormat.format(nrOfOpenedSockets.getTotalOpenedSocketsPercentage())));

    } else if (nrOfOpenedSockets.hasDisplayedOpenedSocketsPercentage()) {
      assert nrOfOpenedSockets.hasTotalOpenedSocketsPercentage();
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the view's opened sockets", percentageFormat.format(nrOfOpenedSockets.getDisplayedOpenedSocketsPercentage())));
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the snapshot's opened sockets", percentageFormat.format(nrOfOpenedSockets.getTotalOpenedSocketsPercentage())));
    } else if (nrOfOpenedSockets.hasTotalOpenedSocketsPercentage()) {
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the snapshot's opened sockets", percentageFormat.format(nrOfOpenedSockets.getTotalOpenedSocketsPercentage())));
    }
    return result.toString();
  }

  /**
   * The diff share is printed as an absolute value, so its sign is lost; the count line keeps the
   * formatter's minus.
   */
  private String getDiffToolTip(final NrOfOpenedSocketsDiff entry, final EntryContext context) {
    final StringBuilder result = new StringBuilder(I18n.___3("{0} opened sockets", integerFormat.format(entry.getNrOfOpenedSockets())));
    if (entry.hasTotalOpenedSocketsPercentage()) {
      final double percentage = Math.abs(entry.getTotalOpenedSocketsPercentage());
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the other view's opened sockets", percentageFormat.format(percentage)));
      result.append("\n");
      // The other view's count is added only when a total share exists.
      result.append(I18n.___3("{0} opened sockets in the other view",integerFormat.format(entry.getOtherNrOfOpenedSockets())));
    }
    return result.toString();
  }

  /**
   * Plain locale formatting with no sign prefix; callers add "+ " themselves.
   */
  public String getNrOfOpenedSocketsText(final long nrOfOpenedSockets) {
    return integerFormat.format(nrOfOpenedSockets);
  }

  public String getPercentageText(final double percentage) {
    return percentageFormat.format(percentage);
  }

  /**
   * The combined entry is built as a plain NrOfOpenedSockets, so getToolTip never takes its diff
   * branch here.
   */
  @Override
  public String getToolTipForOtherChildren(final ProviderEntry[] entries, final EntryContext context) {
    return getToolTip(getCombinedOpenedSockets(entries), context);
  }

  @Override
  public String getToolTipForCombinedItems(final ProviderEntry[] entries, final EntryContext context) {
    return getToolTipForOtherChildren(entries, context);
  }
}
