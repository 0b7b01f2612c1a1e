/*
 * Renders elapsed-time cells as a formatted duration, optionally followed by a percentage bar, and
 * builds matching tool tips for single entries, diff entries and groups of entries. The
 * constructor builds one fixed tree of viewer nodes. Every render call only refills the shared
 * number node and percentage node and returns one of four prebuilt roots, so a returned node shows
 * the values of the most recent call. Groups are folded into a single ElapsedTime by
 * getCombinedTime and then handled like one entry. Duration text comes from the base class,
 * configured with the theme's sample-time format.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTimeDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public class ElapsedTimeRenderer extends DurationRendererBase {

  private static final String NUMBER_TAG="elapsedTime.number";

  private static final String PERCENTAGE_BAR_TAG="elapsedTime.percentage-bar";

  /**
   * Theme decoration tags added around the number for positive and negative diff values.
   */
  public final static String NEG_NUMBER_TAG="elapsedTime.neg-number";

  public final static String POS_NUMBER_TAG="elapsedTime.pos-number";

  /**
   * Shared, mutable leaf nodes; each render call overwrites their values.
   */
  private final NumberNode numberNode;

  private final PercentageBarNode percentageNode;

  /**
   * The three roots without a bar all contain the same decorated number node and differ only in
   * extra decoration.
   */
  private final RendererNode withoutPercentageRoot;

  private final RendererNode withoutPercentagePositiveRoot;

  private final RendererNode withoutPercentageNegativeRoot;

  private final RendererNode withPercentageRoot;

  /**
   * Two fixed fraction digits in the theme's locale; used by the tool tip shares and by
   * getPercentageText.
   */
  private final NumberFormat percentageFormat;

  public ElapsedTimeRenderer(final ModelViewer viewer,
      final RendererThemeImpl theme, final TypedModelListener listener) {
    // The theme's sample-time format controls every duration text produced here.
    super(theme.getSpec().getSampleTimeFormat(), viewer, theme, listener);

    percentageFormat=NumberFormat.getPercentInstance(theme.getNumberLocale());
    percentageFormat.setMinimumFractionDigits(2);
    percentageFormat.setMaximumFractionDigits(2);
    numberNode=viewer.newNumberNode();
    // decoratedNumber is placed in all four roots, so the one number node is shown whichever root
    // is returned.
    final RendererNode decoratedNumber=theme.decorate(NUMBER_TAG, viewer,
        numberNode);
    percentageNode=viewer.newPercentageBarNode();
    withoutPercentageRoot=viewer.newAlignNode(1, decoratedNumber);

    // The positive and negative roots decorate the already decorated number a second time, each
    // with its own tag.
    withoutPercentagePositiveRoot=
        viewer.newAlignNode(
            1,
            theme.decorate(POS_NUMBER_TAG, viewer,
                decoratedNumber));

    withoutPercentageNegativeRoot=
        viewer.newAlignNode(
            1,
            theme.decorate(NEG_NUMBER_TAG, viewer,
                decoratedNumber));

    // Number, a spacer of 10 and the decorated bar, given the order array {0, 1, 2}.
    withPercentageRoot=
        viewer.newAlignNode(
            1,
            viewer.newOrderedMultiChildNode(
                new int[] { 0, 1, 2 },
                new RendererNode[] {
                    decoratedNumber,
                    viewer.newSpaceNode(10),
                    theme.decorate(PERCENTAGE_BAR_TAG, viewer,
                        percentageNode) }));

  }

  /**
   * Entries other than diffs are cast to ElapsedTime, so any other type throws ClassCastException.
   */
  public RendererNode getRenderer(final ProviderEntry entry,
      final EntryContext context) {

    if (entry instanceof ElapsedTimeDiff) {
      return getDiffRenderer((ElapsedTimeDiff) entry, context);
    }

    final ElapsedTime elapsedTime=(ElapsedTime) entry;

    final long time=elapsedTime.getElapsedTime();
    final long maxTime=context.getMaxElapsedTime();

    // The number node gets both the raw nanosecond value and its text, which is formatted against
    // the context maximum to choose the unit.
    numberNode.setNumber(time, getDurationAsString(time, maxTime));

    // The bar is filled only when a total percentage exists. Its three slots hold the shares that
    // are present: parent, displayed and total; displayed and total; or total alone, with 0.0 in
    // the unused slots.
    if (elapsedTime.hasTotalElapedTimePercentage()) {
      if (elapsedTime.hasParentElapsedTimePercentage()) {
        percentageNode.setPercentage(
            elapsedTime.getParentElapsedTimePercentage(),
            elapsedTime.getDisplayedElapsedTimePercentage(),
            elapsedTime.getTotalElapsedTimePercentage());
      } else if (elapsedTime.hasDisplayedElapsedTimePercentage()) {
        percentageNode.setPercentage(
            elapsedTime.getDisplayedElapsedTimePercentage(),
            elapsedTime.getTotalElapsedTimePercentage(),
            0.0);
      } else {
        percentageNode.setPercentage(
            elapsedTime.getTotalElapsedTimePercentage(), 0.0, 0.0);
      }

      return withPercentageRoot;
    } else {
      return withoutPercentageRoot;
    }

  }

  /**
   * Positive values get a "+ " prefix, and negative ones keep the minus sign of the formatted
   * duration. Zero uses the plain root, and nonzero values use the matching decorated root. Diff
   * entries never show a bar.
   */
  private RendererNode getDiffRenderer(final ElapsedTimeDiff elapsedTime,
      final EntryContext context) {

    final long time=elapsedTime.getElapsedTime();
    final long maxTime=context.getMaxElapsedTime();

    numberNode.setNumber(time, ((time > 0) ? "+ " : "")
        + getDurationAsString(time, maxTime));

    return (time == 0 ) ? withoutPercentageRoot
        : (time > 0 ? withoutPercentagePositiveRoot
            : withoutPercentageNegativeRoot);

  }

  /**
   * Fills the number with the context maximum, formatted against itself and prefixed with three
   * spaces, and returns the bar layout. The percentage node is not reset, so it keeps whatever the
   * previous call set.
   */
  public RendererNode getMaximumVersion(final EntryContext context) {
    numberNode.setNumber(context.getMaxElapsedTime(),
        "   " + getDurationAsString(context.getMaxElapsedTime(),
            context.getMaxElapsedTime()));
    return withPercentageRoot;
  }

  /**
   * Same as getMaximumVersion but without the three-space padding.
   */
  public RendererNode getMinimumVersion(final EntryContext context) {
    numberNode.setNumber(context.getMaxElapsedTime(),
        getDurationAsString(context.getMaxElapsedTime(),
            context.getMaxElapsedTime()));
    return withPercentageRoot;
  }

  /**
   * Elapsed times are summed, but the total, displayed and parent reference times are not: each is
   * taken from the last entry that has it. Parent and displayed values are read only from entries
   * that also have a total percentage. The constructor is chosen by the most detailed data found
   * in any entry, and an empty array yields new ElapsedTime(0). Example: entries of 3 ms and 5 ms,
   * each with a 100 ms total, combine into 8 ms with the 100 ms total.
   */
  private ElapsedTime getCombinedTime(final Object[] entries) {
    long sum=0;
    long totalTime=0;
    long displayedTime=0;
    long parentTime=0;

    boolean hasTotalPercentage=false;
    boolean hasDisplayedPercentage=false;
    boolean hasParentPercentage=false;

    for (final Object entry : entries) {
      final ElapsedTime elapsedTime=(ElapsedTime) entry;

      sum+=elapsedTime.getElapsedTime();

      if (elapsedTime.hasTotalElapedTimePercentage()) {
        if (elapsedTime.hasParentElapsedTimePercentage()) {
          parentTime=elapsedTime.getParentElapsedTime();
          hasParentPercentage=true;
        }
        if (elapsedTime.hasDisplayedElapsedTimePercentage()) {
          displayedTime=elapsedTime.getDisplayedElapsedTime();
          hasDisplayedPercentage=true;
        }
        totalTime=elapsedTime.getTotalElapsedTime();
        hasTotalPercentage=true;
      }
    }

    if (hasParentPercentage) {
      return new ElapsedTime(sum, totalTime, displayedTime, parentTime);
    } else if (hasDisplayedPercentage) {
      return new ElapsedTime(sum, totalTime, displayedTime);
    } else if (hasTotalPercentage) {
      return new ElapsedTime(sum, totalTime);
    } else {
      return new ElapsedTime(sum);
    }
  }

  /**
   * Checks parent first, then displayed, then total, and fills the bar slots in the same layout as
   * getRenderer.
   */
  @Override
  public RendererNode getRendererForOtherChildren(final ProviderEntry[] entries,
      final EntryContext context) {
    final ElapsedTime elapsedTime=getCombinedTime(entries);

    final long time=elapsedTime.getElapsedTime();
    numberNode.setNumber(time,
        getDurationAsString(time, context.getMaxElapsedTime()));

    if (elapsedTime.hasParentElapsedTimePercentage()) {
      percentageNode.setPercentage(
          elapsedTime.getParentElapsedTimePercentage(),
          elapsedTime.getDisplayedElapsedTimePercentage(),
          elapsedTime.getTotalElapsedTimePercentage());
      return withPercentageRoot;
    } else if (elapsedTime.hasDisplayedElapsedTimePercentage()) {
      percentageNode.setPercentage(
          elapsedTime.getDisplayedElapsedTimePercentage(),
          elapsedTime.getTotalElapsedTimePercentage(),
          0.0);
      return withPercentageRoot;
    } else if (elapsedTime.hasTotalElapedTimePercentage()) {
      percentageNode.setPercentage(elapsedTime.getTotalElapsedTimePercentage(),
          0.0, 0.0);
      return withPercentageRoot;
    } else {
      return withoutPercentageRoot;
    }
  }

  /**
   * Combined items render exactly like other children.
   */
  @Override
  public RendererNode getRendererForCombinedItems(
      final ProviderEntry[] entries, final EntryContext context) {
    return getRendererForOtherChildren(entries, context);
  }

  /**
   * Passes -1 as the overall duration so the base tool tip adds no share; the shares are appended
   * here instead. A parent share adds three lines (root, view, snapshot). A displayed share adds
   * two lines (view, snapshot). A total share alone is appended inline, e.g. " (12.50%)" for
   * 0.125.
   */
  @Override
  public String getToolTip(final ProviderEntry entry,
      final EntryContext context) {

    if (entry instanceof ElapsedTimeDiff) {
      return getDiffToolTip((ElapsedTimeDiff) entry, context);
    }

    final ElapsedTime elapsedTime=(ElapsedTime) entry;
    final long time=elapsedTime.getElapsedTime();
    final StringBuilder result;
    result=new StringBuilder(getToolTipString(time, -1));
    if (elapsedTime.hasParentElapsedTimePercentage()) {
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__(
          "Percentage",
          "{0} of the root's time",
          percentageFormat.format(
              elapsedTime.getParentElapsedTimePercentage())));
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__(
          "Percentage",
          "{0} of the view's time",
          percentageFormat.format(
              elapsedTime.getDisplayedElapsedTimePercentage())));
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__(
          "Percentage",
          "{0} of the snapshot's time",
          percentageFormat.format(
              elapsedTime.getTotalElapsedTimePercentage())));
    } else if (elapsedTime.hasDisplayedElapsedTimePercentage()) {
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__(
          "Percentage",
          "{0} of the view's time",
          percentageFormat.format(
              elapsedTime.getDisplayedElapsedTimePercentage())));
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__(
          "Percentage",
          "{0} of the snapshot's time",
          percentageFormat.format(
              elapsedTime.getTotalElapsedTimePercentage())));
    } else if (elapsedTime.hasTotalElapedTimePercentage()) {
      result.append(" ("); //$NON-NLS-1$
      result.append(percentageFormat.format(
          elapsedTime.getTotalElapsedTimePercentage()));
      result.append(')');
    }
    return result.toString();
  }

  /**
   * Diff tool tips show only the duration text, with no "+" prefix and no percentages.
   */
  private String getDiffToolTip(final ElapsedTimeDiff elapsedTime,
      final EntryContext context) {

    final long time=elapsedTime.getElapsedTime();
    final StringBuilder result;
    result=new StringBuilder(getToolTipString(time, -1));

    return result.toString();

  }

  /**
   * Formats a fraction with two fixed fraction digits, so 0.5 gives 50.00 followed by the locale's
   * percent sign.
   */
  public String getPercentageText(final double percentage) {
    return percentageFormat.format(percentage);
  }

  /**
   * Builds the tool tip of the folded group, whose shares come from getCombinedTime.
   */
  @Override
  public String getToolTipForOtherChildren(final ProviderEntry[] entries,
      final EntryContext context) {
    return getToolTip(getCombinedTime(entries), context);
  }

  /**
   * Combined items share the other-children tool tip.
   */
  @Override
  public String getToolTipForCombinedItems(final ProviderEntry[] entries,
      final EntryContext context) {
    return getToolTipForOtherChildren(entries, context);
  }

}
