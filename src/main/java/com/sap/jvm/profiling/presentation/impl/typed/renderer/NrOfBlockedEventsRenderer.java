/*
 * Turns blocked-monitor-event counts into render trees and tooltip text. The constructor builds
 * six root trees, and all of them share one number node; the three percentage roots also share one
 * bar node. Each render call writes the current value into those shared nodes and returns the root
 * that matches whether a percentage exists and which sign style applies, so a returned tree
 * reflects only the latest call. Diff entries take their own path, which signs every nonzero value
 * and shows no bar. Groups of entries are first merged into one NrOfBlockedEvents, which then goes
 * through similar rendering code and the same tooltip code.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEvents;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBlockedEventsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public final class NrOfBlockedEventsRenderer extends QuantityRendererBase {

  /**
   * Theme tag for the unsigned count; the positive and negative tags below let the theme style
   * signed values separately.
   */
  public static final String NUMBER_TAG = "nrOfMonitorBlockedEvents.number"; //$NON-NLS-1$

  public static final String NEG_NUMBER_TAG = "nrOfMonitorBlockedEvents.neg-number"; //$NON-NLS-1$

  public static final String POS_NUMBER_TAG = "nrOfMonitorBlockedEvents.pos-number"; //$NON-NLS-1$

  public static final String PERCENTAGE_TAG = "nrOfMonitorBlockedEvents.percentage"; //$NON-NLS-1$

  public static final String PERCENTAGE_BAR_TAG = "nrOfMonitorBlockedEvents.percentage-bar"; //$NON-NLS-1$

  /**
   * Locale-aware integer format from the theme, used both for cell text and for tooltip lines.
   */
  private final NumberFormat integerFormat;

  /**
   * Percent format for tooltips; it multiplies by 100, so with two fixed fraction digits 0.1234
   * becomes 12.34 percent in the theme locale.
   */
  private final NumberFormat percentageFormat;

  /**
   * Shared by all six roots, so every render call overwrites the value any earlier returned root
   * would display.
   */
  private final NumberNode numberNode;

  /**
   * Shared by the three with-percentage roots and updated only on calls that have percentage data.
   */
  private final PercentageBarNode percentageNode;

  private final RendererNode withoutPercentageRoot;

  private final RendererNode withoutPercentagePositiveRoot;

  private final RendererNode withoutPercentageNegativeRoot;

  private final RendererNode withPercentageRoot;

  private final RendererNode withPercentagePositiveRoot;

  private final RendererNode withPercentageNegativeRoot;

  public NrOfBlockedEventsRenderer(ModelViewer viewer, RendererThemeImpl theme,
      TypedModelListener listener) {
    // The axis model uses the same theme locale as the text formats.
    super(listener, new NumberAxisModel(theme.getNumberLocale()));

    this.integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
    this.percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
    this.percentageFormat.setMinimumFractionDigits(2);
    this.percentageFormat.setMaximumFractionDigits(2);

    this.numberNode = viewer.newNumberNode();

    this.percentageNode = viewer.newPercentageBarNode();

    this.withoutPercentageRoot =
        viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer, this.numberNode));
    this.withoutPercentagePositiveRoot =
        viewer.newAlignNode(1, theme.decorate(POS_NUMBER_TAG, viewer, this.numberNode));
    this.withoutPercentageNegativeRoot =
        viewer.newAlignNode(1, theme.decorate(NEG_NUMBER_TAG, viewer, this.numberNode));

    // The number, a spacer of 10, and the percentage bar, placed in the order 0, 1, 2.
    this.withPercentageRoot = viewer
        .newAlignNode(
            1,
            viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 },
                new RendererNode[] { theme.decorate(NUMBER_TAG, viewer, this.numberNode), viewer.newSpaceNode(10),
                theme.decorate(PERCENTAGE_BAR_TAG, viewer, this.percentageNode) }));
    this.withPercentagePositiveRoot = viewer
        .newAlignNode(
            1,
            viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 },
                new RendererNode[] { theme.decorate(POS_NUMBER_TAG, viewer, this.numberNode), viewer.newSpaceNode(10),
                theme.decorate(PERCENTAGE_BAR_TAG, viewer, this.percentageNode) }));
    this.withPercentageNegativeRoot = viewer
        .newAlignNode(
            1,
            viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 },
                new RendererNode[] { theme.decorate(NEG_NUMBER_TAG, viewer, this.numberNode), viewer.newSpaceNode(10),
                theme.decorate(PERCENTAGE_BAR_TAG, viewer, this.percentageNode) }));
  }

  /**
   * Sets the shared number node, optionally the bar, then picks a root by sign. With showSign and
   * a count of 5 the text is "+ 5" on the positive root; with -5 the text is the formatted "-5" on
   * the negative root; a count of 0 gets no prefix and the neutral root.
   */
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
    // Diff entries are routed away before the cast below so they get diff-specific sign handling.
    if (entry instanceof NrOfBlockedEventsDiff) {
      return getDiffRenderer((NrOfBlockedEventsDiff)entry, context);
    }

    NrOfBlockedEvents nrOfBlockedEvents = (NrOfBlockedEvents)entry;

    this.numberNode.setNumber(nrOfBlockedEvents.getNrOfMonitorBlockedEvents(),
        ((nrOfBlockedEvents.showSign() && (nrOfBlockedEvents.getNrOfMonitorBlockedEvents() > 0L)) ? "+ " : "") //$NON-NLS-1$ //$NON-NLS-2$
            + getNrOfMonitorBlockedEventsText(nrOfBlockedEvents.getNrOfMonitorBlockedEvents()));
    // The most specific share wins: with a parent share the bar gets parent, displayed and total;
    // with only a displayed share it gets displayed and total plus 0; otherwise it gets the
    // entry's plain percentage with both other slots at 0.
    if (nrOfBlockedEvents.hasPercentage()) {
      if (nrOfBlockedEvents.hasParentMonitorBlockedEventsPercentage()) {
        this.percentageNode.setPercentage(
            nrOfBlockedEvents.getParentMonitorBlockedEventsPercentage(),
            nrOfBlockedEvents.getDisplayedMonitorBlockedEventsPercentage(),
            nrOfBlockedEvents.getTotalMonitorBlockedEventsPercentage());
      }
      else if (nrOfBlockedEvents.hasDisplayedMonitorBlockedEventsPercentage()) {
        this.percentageNode.setPercentage(
            nrOfBlockedEvents.getDisplayedMonitorBlockedEventsPercentage(),
            nrOfBlockedEvents.getTotalMonitorBlockedEventsPercentage(), 0.0);
      }
      else {
        this.percentageNode.setPercentage(nrOfBlockedEvents.getPercentage(), 0.0, 0.0);
      }
      return (nrOfBlockedEvents.showSign() && (nrOfBlockedEvents.getNrOfMonitorBlockedEvents() != 0L))
          ? ((nrOfBlockedEvents.getNrOfMonitorBlockedEvents() > 0L) ? this.withPercentagePositiveRoot
              : this.withPercentageNegativeRoot)
          : this.withPercentageRoot;
    }

    // Without percentage data the bar node is left untouched and a number-only root is returned.
    return (nrOfBlockedEvents.showSign() && (nrOfBlockedEvents.getNrOfMonitorBlockedEvents() != 0L))
        ? ((nrOfBlockedEvents.getNrOfMonitorBlockedEvents() > 0L) ? this.withoutPercentagePositiveRoot
            : this.withoutPercentageNegativeRoot)
        : this.withoutPercentageRoot;
  }

  /**
   * Ignores showSign: a diff of 5 shows "+ 5" on the positive root, -5 shows the formatted
   * negative on the negative root, and 0 shows "0" on the neutral root.
   */
  private RendererNode getDiffRenderer(NrOfBlockedEvents entry, EntryContext context) {
    long nrOfMonitorBlockedEvents = entry.getNrOfMonitorBlockedEvents();
    this.numberNode.setNumber(nrOfMonitorBlockedEvents, ((nrOfMonitorBlockedEvents > 0) ? "+ " : "") //$NON-NLS-1$ //$NON-NLS-2$
        + getNrOfMonitorBlockedEventsText(nrOfMonitorBlockedEvents));
    return (nrOfMonitorBlockedEvents == 0L)
        ? this.withoutPercentageRoot
        : ((nrOfMonitorBlockedEvents > 0L) ? this.withoutPercentagePositiveRoot : this.withoutPercentageNegativeRoot);
  }

  /**
   * Pads the context's largest count with three spaces, so a width measured from this tree also
   * covers a "+ " prefix; the bar shows whatever it last held.
   */
  public RendererNode getMaximumVersion(EntryContext context) {
    this.numberNode.setNumber(context.getMaxMonitorBlockedEvents(),
        "   " + getNrOfMonitorBlockedEventsText(context.getMaxMonitorBlockedEvents())); //$NON-NLS-1$

    return this.withPercentageRoot;
  }

  /**
   * Same largest count and root as the maximum version, but without the padding.
   */
  public RendererNode getMinimumVersion(EntryContext context) {
    this.numberNode.setNumber(context.getMaxMonitorBlockedEvents(),
        getNrOfMonitorBlockedEventsText(context.getMaxMonitorBlockedEvents()));

    return this.withPercentageRoot;
  }

  /**
   * Sums the counts of all entries, while the parent, displayed and total counts come from the
   * last entry that has each of them. For counts 3 and 4 the result holds 7. An empty array yields
   * a plain entry with count 0.
   */
  private NrOfBlockedEvents getCombinedMonitorBlockedEvents(Object[] entries) {
    long nrOfMonitorBlockedEvents = 0L;
    long totalNrOfMonitorBlockedEvents = 0L;
    long displayedNrOfMonitorBlockedEvents = 0L;
    long parentNrOfMonitorBlockedEvents = 0L;
    boolean hasPercentage = false;
    boolean hasDisplayedPercentage = false;
    boolean hasParentPercentage = false;
    boolean showSign = false;
    // Each element must be a NrOfBlockedEvents, or the cast throws ClassCastException.
    for (Object element : entries) {
      NrOfBlockedEvents other = (NrOfBlockedEvents)element;
      nrOfMonitorBlockedEvents += other.getNrOfMonitorBlockedEvents();
      if (other.hasPercentage()) {
        if (other.hasParentMonitorBlockedEventsPercentage()) {
          parentNrOfMonitorBlockedEvents = other.getNrOfParentMonitorBlockedEvents();
          hasParentPercentage = true;
        }
        if (other.hasDisplayedMonitorBlockedEventsPercentage()) {
          displayedNrOfMonitorBlockedEvents = other.getNrOfDisplayedMonitorBlockedEvents();
          hasDisplayedPercentage = true;
        }
        totalNrOfMonitorBlockedEvents = other.getTotalNrOfMonitorBlockedEvents();
        hasPercentage = true;
      }
      // The sign flag is set if any entry requests it, but only the total-only constructor below
      // receives it.
      showSign |= other.showSign();
    }
    // Picks the richest constructor the flags allow: parent before displayed before total only
    // before a plain count.
    return hasParentPercentage
        ? new NrOfBlockedEvents(nrOfMonitorBlockedEvents, totalNrOfMonitorBlockedEvents,
            displayedNrOfMonitorBlockedEvents, parentNrOfMonitorBlockedEvents)
        : (hasDisplayedPercentage
            ? new NrOfBlockedEvents(nrOfMonitorBlockedEvents, totalNrOfMonitorBlockedEvents,
                displayedNrOfMonitorBlockedEvents)
            : (hasPercentage
                ? new NrOfBlockedEvents(nrOfMonitorBlockedEvents, totalNrOfMonitorBlockedEvents,
                    showSign) : new NrOfBlockedEvents(nrOfMonitorBlockedEvents)));
  }

  @Override
  public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context) {
    NrOfBlockedEvents nrOfBlockedEvents = getCombinedMonitorBlockedEvents(entries);
    boolean showSign = nrOfBlockedEvents.showSign();
    long nrOfMonitorBlockedEvents = nrOfBlockedEvents.getNrOfMonitorBlockedEvents();
    this.numberNode.setNumber(nrOfMonitorBlockedEvents,
        ((showSign && (nrOfMonitorBlockedEvents > 0L)) ? "+ " : "") //$NON-NLS-1$ //$NON-NLS-2$
            + getNrOfMonitorBlockedEventsText(nrOfMonitorBlockedEvents));
    // Same branch order as getRenderer, except that the total-only branch feeds the bar the total
    // percentage, not getPercentage.
    if (nrOfBlockedEvents.hasParentMonitorBlockedEventsPercentage()) {
      this.percentageNode.setPercentage(nrOfBlockedEvents.getParentMonitorBlockedEventsPercentage(),
          nrOfBlockedEvents.getDisplayedMonitorBlockedEventsPercentage(),
          nrOfBlockedEvents.getTotalMonitorBlockedEventsPercentage());
      return (showSign && (nrOfMonitorBlockedEvents != 0L))
          ? ((nrOfMonitorBlockedEvents > 0L) ? this.withPercentagePositiveRoot
              : this.withPercentageNegativeRoot)
          : this.withPercentageRoot;
    }
    else if (nrOfBlockedEvents.hasDisplayedMonitorBlockedEventsPercentage()) {
      this.percentageNode.setPercentage(nrOfBlockedEvents.getDisplayedMonitorBlockedEventsPercentage(),
          nrOfBlockedEvents.getTotalMonitorBlockedEventsPercentage(), 0.0);
      return (showSign && (nrOfMonitorBlockedEvents != 0L))
          ? ((nrOfMonitorBlockedEvents > 0L) ? this.withPercentagePositiveRoot
              : this.withPercentageNegativeRoot)
          : this.withPercentageRoot;
    }
    else if (nrOfBlockedEvents.hasPercentage()) {
      this.percentageNode.setPercentage(nrOfBlockedEvents.getTotalMonitorBlockedEventsPercentage(), 0.0, 0.0);
      return (showSign && (nrOfMonitorBlockedEvents != 0L))
          ? ((nrOfMonitorBlockedEvents > 0L) ? this.withPercentagePositiveRoot
              : this.withPercentageNegativeRoot)
          : this.withPercentageRoot;
    }

    return (showSign && (nrOfMonitorBlockedEvents != 0L))
        ? ((nrOfMonitorBlockedEvents > 0L) ? this.withoutPercentagePositiveRoot
            : this.withoutPercentageNegativeRoot)
        : this.withoutPercentageRoot;
  }

  @Override
  public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context) {
    // Combined items are rendered exactly like the grouped other children.
    return getRendererForOtherChildren(entries, context);
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context) {
    if (entry instanceof NrOfBlockedEventsDiff) {
      return getDiffToolTip((NrOfBlockedEventsDiff)entry, context);
    }

    NrOfBlockedEvents nrOfBlockedEvents = (NrOfBlockedEvents)entry;
    // The first line is always the formatted count; at most three percentage lines follow, chosen
    // by the most specific share the entry has.
    StringBuilder result = new StringBuilder(
        I18n.___3("{0} monitor blocked events", this.integerFormat.format(nrOfBlockedEvents.getNrOfMonitorBlockedEvents()))); //$NON-NLS-1$
    if (nrOfBlockedEvents.hasParentMonitorBlockedEventsPercentage()) {
      // With assertions enabled, a parent share requires both the total and the displayed shares,
      // since all three are printed.
      assert nrOfBlockedEvents.hasTotalMonitorBlockedEventsPercentage();
      assert nrOfBlockedEvents.hasDisplayedMonitorBlockedEventsPercentage();

      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__("Percentage", "{0} of the root's monitor blocked events", //$NON-NLS-1$ //$NON-NLS-2$
          this.percentageFormat.format(nrOfBlockedEvents.getParentMonitorBlockedEventsPercentage())));
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__("Percentage", "{0} of the view's monitor blocked events", //$NON-NLS-1$ //$NON-NLS-2$
          this.percentageFormat.format(nrOfBlockedEvents.getDisplayedMonitorBlockedEventsPercentage())));
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__("Percentage", "{0} of the snapshot's monitor blocked events", //$NON-NLS-1$ //$NON-NLS-2$
          this.percentageFormat.format(nrOfBlockedEvents.getTotalMonitorBlockedEventsPercentage())));
    }
    else if (nrOfBlockedEvents.hasDisplayedMonitorBlockedEventsPercentage()) {
      assert nrOfBlockedEvents.hasTotalMonitorBlockedEventsPercentage();

      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__("Percentage", "{0} of the view's monitor blocked events", //$NON-NLS-1$ //$NON-NLS-2$
          this.percentageFormat.format(nrOfBlockedEvents.getDisplayedMonitorBlockedEventsPercentage())));
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__("Percentage", "{0} of the snapshot's monitor blocked events", //$NON-NLS-1$ //$NON-NLS-2$
          this.percentageFormat.format(nrOfBlockedEvents.getTotalMonitorBlockedEventsPercentage())));
    }
    else if (nrOfBlockedEvents.hasTotalMonitorBlockedEventsPercentage()) {
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__("Percentage", "{0} of the snapshot's monitor blocked events", //$NON-NLS-1$ //$NON-NLS-2$
          this.percentageFormat.format(nrOfBlockedEvents.getTotalMonitorBlockedEventsPercentage())));
    }
    return result.toString();
  }

  /**
   * A diff tooltip shows the count and, only when a total percentage exists, that percentage and
   * the other view's event count.
   */
  private String getDiffToolTip(NrOfBlockedEventsDiff entry, EntryContext context) {
    StringBuilder result = new StringBuilder(
        I18n.___3("{0} monitor blocked events", this.integerFormat.format(entry.getNrOfMonitorBlockedEvents()))); //$NON-NLS-1$
    if (entry.hasTotalMonitorBlockedEventsPercentage()) {
      // The absolute value is taken, so a negative difference prints as a positive percentage.
      double percentage = Math.abs(entry.getTotalMonitorBlockedEventsPercentage());
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.__("Percentage", "{0} of the other view's monitor blocked events", //$NON-NLS-1$ //$NON-NLS-2$
          this.percentageFormat.format(percentage)));
      result.append("\n"); //$NON-NLS-1$
      result.append(I18n.___3("{0} events in the other view", this.integerFormat.format(entry.getOtherNrOfEvents()))); //$NON-NLS-1$
    }
    return result.toString();
  }

  /**
   * Shared formatter for all count text in this renderer.
   */
  public String getNrOfMonitorBlockedEventsText(long nrOfMonitorBlockedEvents) {
    return this.integerFormat.format(nrOfMonitorBlockedEvents);
  }

  /**
   * Formats with the two-fraction-digit percent format, so 0.5 gives 50.00 percent.
   */
  public String getPercentageText(double percentage) {
    return this.percentageFormat.format(percentage);
  }

  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context) {
    // The merged entry is a plain NrOfBlockedEvents, so the non-diff tooltip branch handles it.
    return getToolTip(getCombinedMonitorBlockedEvents(entries), context);
  }

  @Override
  public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context) {
    return getToolTipForOtherChildren(entries, context);
  }

}
