/*
 * Renders invocation counts of profiling entries as a right-hand cell: a locale-formatted number,
 * optionally with a percentage bar, together with tooltip text. The constructor builds six node
 * trees that all wrap the same numberNode and percentageNode instances. Each render call writes
 * the current values into those two shared nodes and then returns one of the six roots, chosen by
 * whether a percentage exists and by the sign of the count. Diff entries take a separate path that
 * always shows the sign. Groups of entries are first merged into a single NrOfInvocations and then
 * rendered like one entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocationsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

/**
 * Renderer for number of invocations.
 */
public final class NrOfInvocationsRenderer extends QuantityRendererBase {
  /**
   * Theme tag for the count when no sign styling applies, i.e. sign display is off or the count is
   * zero.
   */
  public static final String NUMBER_TAG = "nrOfInvocations.number";

  /**
   * Theme tag for a signed count below zero.
   */
  public static final String NEG_NUMBER_TAG = "nrOfInvocations.neg-number";

  /**
   * Theme tag for a signed count above zero.
   */
  public static final String POS_NUMBER_TAG = "nrOfInvocations.pos-number";

  /**
   * The tag for the textual percentage.
   */
  public static final String PERCENTAGE_TAG = "nrOfInvocations.percentage";

  /**
   * The tag for the percentage bar.
   */
  public static final String PERCENTAGE_BAR_TAG = "nrOfInvocations.percentage-bar";

  /**
   * Formats counts with the theme's number locale; in an English locale 1234567 becomes
   * "1,234,567".
   */
  private final NumberFormat integerFormat;

  /**
   * Percent formatter fixed to two fraction digits, so a fraction of 0.1234 prints as 12.34% in an
   * English locale.
   */
  private final NumberFormat percentageFormat;

  /**
   * Single number node shared by all six roots; every render call overwrites its value before
   * returning a root.
   */
  private final NumberNode numberNode;

  /**
   * Single bar node shared by the three percentage roots; it keeps whatever values the last call
   * set.
   */
  private final PercentageBarNode percentageNode;

  private final RendererNode withoutPercentageRoot;

  private final RendererNode withoutPercentagePositiveRoot;

  private final RendererNode withoutPercentageNegativeRoot;

  private final RendererNode withPercentageRoot;

  private final RendererNode withPercentagePositiveRoot;

  private final RendererNode withPercentageNegativeRoot;

  /**
   * Constructor.
   * 
   * @param viewer
   *          the model viewer
   * @param theme
   *          the renderer theme
   * @param listener
   *          the typed model listener
   */
  public NrOfInvocationsRenderer(ModelViewer viewer, RendererThemeImpl theme,
                                 TypedModelListener listener) {
    super(listener, new NumberAxisModel(theme.getNumberLocale()));
    // Counts, percentages and the axis model all use the same theme locale.
    integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
    percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
    percentageFormat.setMinimumFractionDigits(2);
    percentageFormat.setMaximumFractionDigits(2);
    numberNode = viewer.newNumberNode();
    percentageNode = viewer.newPercentageBarNode();
    withoutPercentageRoot = viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer,
        numberNode));
    withoutPercentagePositiveRoot = viewer.newAlignNode(1, theme.decorate(
        POS_NUMBER_TAG, viewer, numberNode));
    withoutPercentageNegativeRoot = viewer.newAlignNode(1, theme.decorate(
        NEG_NUMBER_TAG, viewer, numberNode));
    // Percentage layouts place the decorated number, a 10-wide spacer and the decorated bar in
    // child order 0, 1, 2.
    withPercentageRoot = viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(
        new int[] { 0, 1, 2 }, new RendererNode[] {
          theme.decorate(NUMBER_TAG, viewer, numberNode), viewer.newSpaceNode(10),
          theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
    withPercentagePositiveRoot = viewer.newAlignNode(1,
        viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
          theme.decorate(POS_NUMBER_TAG, viewer, numberNode), viewer.newSpaceNode(10),
          theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
    withPercentageNegativeRoot = viewer.newAlignNode(1,
        viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
          theme.decorate(NEG_NUMBER_TAG, viewer, numberNode), viewer.newSpaceNode(10),
          theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
  }

  /**
   * Entries that are not NrOfInvocationsDiff are cast to NrOfInvocations, so any other entry type
   * fails with a ClassCastException.
   */
  public RendererNode getRenderer(final ProviderEntry entry, final EntryContext context) {
    if (entry instanceof NrOfInvocationsDiff) {
      return getDiffRenderer((NrOfInvocationsDiff)entry, context);
    } else {
      NrOfInvocations nrOfInvocations = (NrOfInvocations)entry;
      boolean showSign = nrOfInvocations.showSign();
      // Only positive counts get an explicit "+ " prefix; negative ones already carry the minus
      // sign from NumberFormat.
      numberNode.setNumber(nrOfInvocations.getNrOfInvocations(),
                           (showSign && nrOfInvocations.getNrOfInvocations() > 0L ? "+ " : "")
                             + getNrOfInvocationsText(nrOfInvocations.getNrOfInvocations()));
      // The bar takes up to three values, and slots with no data are filled with 0.0, most
      // specific base first: parent share, then view share, then snapshot share.
      if (nrOfInvocations.hasPercentage()) {
        // CHECKSTYLE:OFF
        if (nrOfInvocations.hasParentInvocationsPercentage()) {
          percentageNode.setPercentage(nrOfInvocations.getParentInvocationsPercentage(),
                                       nrOfInvocations.getDisplayedInvocationsPercentage(),
                                       nrOfInvocations.getTotalInvocationsPercentage());
        } else if (nrOfInvocations.hasDisplayedInvocationsPercentage()) {
          percentageNode.setPercentage(nrOfInvocations.getDisplayedInvocationsPercentage(),
                                       nrOfInvocations.getTotalInvocationsPercentage(), 0.0);
        } else {
          percentageNode.setPercentage(nrOfInvocations.getPercentage(), 0.0, 0.0);
        }
        // A zero count always uses the neutral root even when signs are shown; for example,
        // showSign with -5 gives the text "-5" and the negative root.
        return (nrOfInvocations.showSign() && nrOfInvocations.getNrOfInvocations() != 0L)
          ? (nrOfInvocations.getNrOfInvocations() > 0L) ? withPercentagePositiveRoot
                                                       : withPercentageNegativeRoot
          : withPercentageRoot;
        // CHECKSTYLE:ON
      } else {
        return (showSign && nrOfInvocations.getNrOfInvocations() != 0L)
          ? (nrOfInvocations.getNrOfInvocations() > 0L) ? withoutPercentagePositiveRoot
                                                       : withoutPercentageNegativeRoot
          : withoutPercentageRoot;
      }
    }
  }

  /**
   * Diff counts always use sign styling and never a percentage bar; 0 maps to the neutral root, 3
   * to "+ 3" with the positive root.
   */
  private RendererNode getDiffRenderer(NrOfInvocationsDiff nrOfInvocations, EntryContext context) {
    long nrInvocations = nrOfInvocations.getNrOfInvocations();
    numberNode.setNumber(nrInvocations, (nrInvocations > 0 ? "+ " : "") +
        getNrOfInvocationsText(nrInvocations));
    return (nrInvocations == 0L) ? withoutPercentageRoot
        : (nrInvocations > 0L) ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot;
  }

  /**
   * Sets the maximum count with three leading spaces, which is one character more than the "+ "
   * prefix, and returns the percentage layout with the bar left at its last values.
   */
  public RendererNode getMaximumVersion(EntryContext context) {
    numberNode.setNumber(context.getMaxInvocations(),
                         "   " + getNrOfInvocationsText(context.getMaxInvocations()));
    return withPercentageRoot;
  }

  /**
   * Uses the same maximum count as getMaximumVersion, without padding.
   */
  public RendererNode getMinimumVersion(EntryContext context) {
    numberNode.setNumber(context.getMaxInvocations(),
                         getNrOfInvocationsText(context.getMaxInvocations()));
    return withPercentageRoot;
  }

  /**
   * Merges entries by summing their counts; base totals are not summed but overwritten, so each
   * base comes from the last entry that has it.
   */
  private NrOfInvocations getCombinedInvocations(final Object[] entries) {
    long nrOfInvocations = 0L;
    long totalNrOfInvocations = 0L;
    long nrOfDisplayedInvocations = 0L;
    long nrOfParentInvocations = 0L;
    boolean hasPercentage1 = false;
    boolean hasPercentage2 = false;
    boolean hasPercentage3 = false;
    boolean showSign = false;
    // Every element must be a NrOfInvocations; a diff entry would also pass the cast, since the
    // tooltip code treats NrOfInvocationsDiff as a NrOfInvocations.
    for (Object entry : entries) {
      NrOfInvocations inv = (NrOfInvocations)entry;
      // Counts add up as longs; for example, entries of 3 and 4 with a snapshot total of 100 merge
      // into 7 of 100.
      nrOfInvocations += inv.getNrOfInvocations();
      if (inv.hasPercentage()) {
        if (inv.hasParentInvocationsPercentage()) {
          nrOfParentInvocations = inv.getNrOfParentInvocations();
          hasPercentage3 = true;
        }
        if (inv.hasDisplayedInvocationsPercentage()) {
          nrOfDisplayedInvocations = inv.getNrOfDisplayedInvocations();
          hasPercentage2 = true;
        }
        totalNrOfInvocations = inv.getTotalNrOfInvocations();
        hasPercentage1 = true;
      }
      // The sign flag is ORed across all entries, so a single signed entry makes the merged result
      // signed.
      showSign |= inv.showSign();
    }
    // The richest percentage kind found wins: parent, then displayed, then total only. Only the
    // total-only constructor receives showSign.
    if (hasPercentage3) {
      return new NrOfInvocations(nrOfInvocations, totalNrOfInvocations,
          nrOfDisplayedInvocations, nrOfParentInvocations);
    } else if (hasPercentage2) {
      return new NrOfInvocations(nrOfInvocations, totalNrOfInvocations, nrOfDisplayedInvocations);
    } else if (hasPercentage1) {
      return new NrOfInvocations(nrOfInvocations, totalNrOfInvocations, showSign);
    } else {
      return new NrOfInvocations(nrOfInvocations);
    }
  }

  /**
   * Renders a group as a single merged entry, so the text and the bar describe the sum rather than
   * any one child.
   */
  @Override
  public RendererNode getRendererForOtherChildren(final ProviderEntry[] entries,
                                                  final EntryContext context) {
    NrOfInvocations inv = getCombinedInvocations(entries);
    boolean showSign = inv.showSign();
    long nrInvocations = inv.getNrOfInvocations();
    numberNode.setNumber(nrInvocations,
                         (showSign && nrInvocations > 0 ? "+ " : "") +
                             getNrOfInvocationsText(nrInvocations));
    if (inv.hasParentInvocationsPercentage()) {
      percentageNode.setPercentage(inv.getParentInvocationsPercentage(),
                                   inv.getDisplayedInvocationsPercentage(),
                                   inv.getTotalInvocationsPercentage());
      return (showSign && nrInvocations != 0L)
        ? (nrInvocations > 0L) ? withPercentagePositiveRoot : withPercentageNegativeRoot
        : withPercentageRoot;
    } else if (inv.hasDisplayedInvocationsPercentage()) {
      percentageNode.setPercentage(inv.getDisplayedInvocationsPercentage(),
                                   inv.getTotalInvocationsPercentage(), 0.0);
      return (showSign && nrInvocations != 0L)
        ? (nrInvocations > 0L) ? withPercentagePositiveRoot : withPercentageNegativeRoot
        : withPercentageRoot;
    } else if (inv.hasPercentage()) {
      // This total-only branch reads getTotalInvocationsPercentage, while getRenderer reads
      // getPercentage in its matching case.
      percentageNode.setPercentage(inv.getTotalInvocationsPercentage(), 0.0, 0.0);
      return (showSign && nrInvocations != 0L)
        ? (nrInvocations > 0L) ? withPercentagePositiveRoot : withPercentageNegativeRoot
            : withPercentageRoot;
    } else {
      return (showSign && nrInvocations != 0L)
        ? (nrInvocations > 0L) ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot
        : withoutPercentageRoot;
    }
  }

  /**
   * Combined items are rendered exactly like other children.
   */
  @Override
  public RendererNode getRendererForCombinedItems(final ProviderEntry[] entries,
                                                  final EntryContext context) {
    return getRendererForOtherChildren(entries, context);
  }

  /**
   * Builds a tooltip of one count line plus one line per available percentage base, ordered root,
   * view, snapshot.
   */
  @Override
  public String getToolTip(final ProviderEntry entry, final EntryContext context) {
    if (entry instanceof NrOfInvocationsDiff) {
      return getDiffToolTip((NrOfInvocationsDiff)entry, context);
    } else {
      NrOfInvocations nrOfInvocations = (NrOfInvocations)entry;
      // I18n.___3 fills {0} with the locale-formatted count.
      StringBuilder result = new StringBuilder(I18n.___3("{0} invocations", integerFormat.format(nrOfInvocations.getNrOfInvocations())));
      if (nrOfInvocations.hasParentInvocationsPercentage()) {
        // These asserts encode the rule that a parent percentage implies view and snapshot
        // percentages; they are checked only when assertions are enabled.
        assert nrOfInvocations.hasTotalInvocationsPercentage();
        assert nrOfInvocations.hasDisplayedInvocationsPercentage();
        result.append("\n");
        result.append(I18n.__("Percentage", "{0} of the root's invocations", percentageFormat.format(nrOfInvocations.getParentInvocationsPercentage())));
        result.append("\n");
        result.append(I18n.__("Percentage", "{0} of the view's invocations", percentageFormat.format(nrOfInvocations.getDisplayedInvocationsPercentage())));
        result.append("\n");
        result.append(I18n.__("Percentage", "{0} of the snapshot's invocations", percentageFormat.format(nrOfInvocations.getTotalInvocationsPercentage())));
      } else if (nrOfInvocations.hasDisplayedInvocationsPercentage()) {
        // A view percentage implies a snapshot percentage.
        assert nrOfInvocations.hasTotalInvocationsPercentage();
        result.append("\n");
        result.append(I18n.__("Percentage", "{0} of the view's invocations", percentageFormat.format(nrOfInvocations.getDisplayedInvocationsPercentage())));
        result.append("\n");
        result.append(I18n.__("Percentage", "{0} of the snapshot's invocations", percentageFormat.format(nrOfInvocations.getTotalInvocationsPercentage())));
      } else if (nrOfInvocations.hasTotalInvocationsPercentage()) {
        result.append("\n");
        result.append(I18n.__("Percentage", "{0} of the snapshot's invocations", percentageFormat.format(nrOfInvocations.getTotalInvocationsPercentage())));
      }
      return result.toString();
    }
  }

  /**
   * Diff tooltips show the count, then, if a total percentage exists, its absolute value relative
   * to the other view and the other view's own count.
   */
  private String getDiffToolTip(NrOfInvocationsDiff entry, EntryContext context) {
    StringBuilder result = new StringBuilder(I18n.___3("{0} invocations", integerFormat.format(entry.getNrOfInvocations())));
    if (entry.hasTotalInvocationsPercentage()) {
      // Math.abs drops the sign of a diff percentage, so -0.25 shows as 25.00%.
      double percentage = Math.abs(entry.getTotalInvocationsPercentage());
      result.append("\n");
      result.append(I18n.__("Percentage", "{0} of the other view's invocations", percentageFormat.format(percentage)));
      result.append("\n");
      result.append(I18n.___3("{0} invocations in the other view", integerFormat.format(entry.getOtherNrOfInvocations())));
    }
    return result.toString();
  }

  /**
   * Public helper that uses the same formatter as the rendered text, so callers get matching
   * output.
   */
  public String getNrOfInvocationsText(long nrOfInvocations) {
    return integerFormat.format(nrOfInvocations);
  }

  /**
   * Expects a fraction, not a percent value: 0.5 becomes 50.00%.
   */
  public String getPercentageText(double percentage) {
    return percentageFormat.format(percentage);
  }

  /**
   * Merges the entries with getCombinedInvocations and reuses the single-entry tooltip; the merged
   * object is never a diff, so the diff tooltip is not used here.
   */
  @Override
  public String getToolTipForOtherChildren(final ProviderEntry[] entries, final EntryContext context) {
    return getToolTip(getCombinedInvocations(entries), context);
  }

  /**
   * Combined items share the other-children tooltip.
   */
  @Override
  public String getToolTipForCombinedItems(final ProviderEntry[] entries, final EntryContext context) {
    return getToolTipForOtherChildren(entries, context);
  }
}
