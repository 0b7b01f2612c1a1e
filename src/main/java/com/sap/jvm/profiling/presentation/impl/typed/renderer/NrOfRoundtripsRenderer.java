/*
 * Turns roundtrip counts, plain or diff, into display nodes and tooltip text. The constructor
 * creates one number node and one percentage-bar node, then wraps them in six root trees: with or
 * without a bar, each in a neutral, positive or negative decoration. Each render call writes
 * values into the shared nodes and returns one root, so a returned tree only shows the values from
 * the latest call. Groups of entries are first merged by getCombinedRoundtrips and then go through
 * the same node and tooltip logic as single entries.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfRoundtripsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

/**
 * Renderer for the {@link NrOfRoundtrips} model item.
 */
public final class NrOfRoundtripsRenderer extends QuantityRendererBase {
    /** The tag for number elements in the default configuration. */
    public static final String NUMBER_TAG = "nrOfRoundtrips.number";

    /** The tag for negative number elements in the default configuration. */
    public static final String NEG_NUMBER_TAG = "nrOfRoundtrips.neg-number";

    /** The tag for positive number elements in the default configuration. */
    public static final String POS_NUMBER_TAG = "nrOfRoundtrips.pos-number";

    /** The tag for percentage elements in the default configuration. */
    public static final String PERCENTAGE_TAG = "nrOfRoundtrips.percentage";

    /** The tag for percentage-bar elements in the default configuration. */
    public static final String PERCENTAGE_BAR_TAG = "nrOfRoundtrips.percentage-bar";

    /** The formatter for the integer value. */
    private final NumberFormat integerFormat;

    /** The formatter for the percentage value. */
    private final NumberFormat percentageFormat;

    /** The node that is used for the number. */
    private final NumberNode numberNode;

    /** The node that is used for the percentage. */
    private final PercentageBarNode percentageNode;

    /** Node with roundtrips without a percentage-bar. */
    private final RendererNode withoutPercentageRoot;

    /** Node with positive roundtrips without a percentage-bar. */
    private final RendererNode withoutPercentagePositiveRoot;

    /** Node with negative roundtrips without a percentage-bar. */
    private final RendererNode withoutPercentageNegativeRoot;

    /** Node with roundtrips together with a percentage-bar. */
    private final RendererNode withPercentageRoot;

    /** Node with positive roundtrips together with a percentage-bar. */
    private final RendererNode withPercentagePositiveRoot;

    /** Node with negative roundtrips together with a percentage-bar. */
    private final RendererNode withPercentageNegativeRoot;

    /**
     * Creates a renderer for nr of roundtrips.
     * @param viewer the viewer
     * @param theme the theme
     * @param listener the typed model listener
     */
    public NrOfRoundtripsRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
        // The axis model gets the theme's number locale, the same locale used for the two
        // formatters below, so axis labels and cell text group digits the same way.
        super(listener, new NumberAxisModel(theme.getNumberLocale()));
        this.integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
        this.percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
        // A percent formatter multiplies by 100, and two fixed fraction digits keep bars and
        // tooltips aligned; for example 0.5 formats as 50.00% in an English locale.
        this.percentageFormat.setMinimumFractionDigits(2);
        this.percentageFormat.setMaximumFractionDigits(2);
        // These two nodes are the only value holders. Every root below embeds them, so setting a
        // number here changes what all six roots display.
        numberNode = viewer.newNumberNode();
        percentageNode = viewer.newPercentageBarNode();
        // The positive and negative variants differ from this root only in the theme tag used to
        // decorate the same number node.
        withoutPercentageRoot = viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer, numberNode));
        withoutPercentagePositiveRoot = viewer.newAlignNode(1,
                theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
        withoutPercentageNegativeRoot = viewer.newAlignNode(1,
                theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));
        // Children are number, a space node of size 10, then the bar, in the order given by the
        // index array 0, 1, 2; the sign variants below repeat this layout with a different number
        // tag.
        withPercentageRoot = viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(new int[] {
                0, 1, 2 },
                new RendererNode[] { theme.decorate(NUMBER_TAG, viewer, numberNode), viewer.newSpaceNode(10),
                        theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
        withPercentagePositiveRoot = viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(new int[] {
                0, 1, 2 },
                new RendererNode[] { theme.decorate(POS_NUMBER_TAG, viewer, numberNode), viewer.newSpaceNode(10),
                        theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
        withPercentageNegativeRoot = viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(new int[] {
                0, 1, 2 },
                new RendererNode[] { theme.decorate(NEG_NUMBER_TAG, viewer, numberNode), viewer.newSpaceNode(10),
                        theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
    }

    /**
     * Diff entries take their own path. Any other entry must be a NrOfRoundtrips, or the cast
     * throws ClassCastException.
     */
    public RendererNode getRenderer(ProviderEntry data, EntryContext context) {
        if (data instanceof NrOfRoundtripsDiff) {
            return getDiffRenderer((NrOfRoundtripsDiff) data, context);
        } else {
            NrOfRoundtrips nrOfRoundtrips = (NrOfRoundtrips) data;
            boolean showSign = nrOfRoundtrips.showSign();
            // The "+ " prefix is added only when the entry asks for a sign and the count is
            // positive. Negative counts get their minus from the formatter. For example, 42 with
            // showSign gives "+ 42", and -7 gives "-7".
            numberNode.setNumber(nrOfRoundtrips.getNrOfRoundtrips(),
                    (showSign && nrOfRoundtrips.getNrOfRoundtrips() > 0 ? "+ " : "")
                            + getNrOfRoundtripsText(nrOfRoundtrips.getNrOfRoundtrips()));
            if (nrOfRoundtrips.hasPercentage()) {
                // The bar is filled from the most specific data present. With a parent share it
                // gets parent, view and snapshot values. With only a view share it gets view and
                // snapshot, plus 0. Otherwise it gets the single percentage, plus 0 and 0.
                if (nrOfRoundtrips.hasParentRoundtripsPercentage()) {
                    percentageNode.setPercentage(nrOfRoundtrips.getParentRoundtripsPercentage(),
                            nrOfRoundtrips.getDisplayedRoundtripsPercentage(),
                            nrOfRoundtrips.getTotalRoundtripsPercentage());
                } else if (nrOfRoundtrips.hasDisplayedRoundtripsPercentage()) {
                    percentageNode.setPercentage(nrOfRoundtrips.getDisplayedRoundtripsPercentage(),
                            nrOfRoundtrips.getTotalRoundtripsPercentage(), 0);
                } else {
                    percentageNode.setPercentage(nrOfRoundtrips.getPercentage(), 0, 0);
                }
                // The signed decoration is picked only when showSign is set. A zero count stays on
                // the neutral root even then, so only strict positives and negatives change style.
                return nrOfRoundtrips.showSign() ? (nrOfRoundtrips.getNrOfRoundtrips() == 0 ? withPercentageRoot
                        : (nrOfRoundtrips.getNrOfRoundtrips() > 0 ? withPercentagePositiveRoot
                                : withPercentageNegativeRoot)) : withPercentageRoot;

            } else {
                return nrOfRoundtrips.showSign() ? (nrOfRoundtrips.getNrOfRoundtrips() == 0 ? withoutPercentageRoot
                        : (nrOfRoundtrips.getNrOfRoundtrips() > 0 ? withoutPercentagePositiveRoot
                                : withoutPercentageNegativeRoot)) : withoutPercentageRoot;

            }
        }
    }
    
    /**
     * Get a renderer for diff data.
     */
    private RendererNode getDiffRenderer(NrOfRoundtripsDiff nrOfRoundtrips, EntryContext context) {
        // A diff is always shown signed and never gets a percentage bar; for example a delta of -3
        // shows "-3" on the negative root, and 0 uses the neutral root.
        long nrRoundtrips = nrOfRoundtrips.getNrOfRoundtrips();
        numberNode.setNumber(nrRoundtrips, (nrRoundtrips > 0 ? "+ " : "") + getNrOfRoundtripsText(nrRoundtrips));
        return nrRoundtrips == 0 ? withoutPercentageRoot : (nrRoundtrips > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot);
    }

    public RendererNode getMaximumVersion(EntryContext context) {
        // The three leading spaces add width on top of the largest count, so the size measured
        // from this version also fits a sign prefix. The bar keeps whatever values were last
        // written into the shared percentage node.
        numberNode.setNumber(context.getMaxRoundtrips(), "   " + getNrOfRoundtripsText(context.getMaxRoundtrips()));
        return withPercentageRoot;
    }

    public RendererNode getMinimumVersion(EntryContext context) {
        // The minimum version also uses the largest count, but without padding. Like the maximum
        // version, it returns the root with a bar.
        numberNode.setNumber(context.getMaxRoundtrips(), getNrOfRoundtripsText(context.getMaxRoundtrips()));
        return withPercentageRoot;
    }

    /**
     * Determines the totals used for the percentage bar and combines the entries into one
     * <code>NrOfRoundtrips</code> object.
     * 
     * @param entries
     *            the entries
     * @return <code>NrOfRoundtrips</code> object
     */
    private NrOfRoundtrips getCombinedRoundtrips(Object[] entries) {
        // Counts are summed across all entries. The parent, view and snapshot totals are
        // overwritten by each entry that carries them, so the last such entry wins. For example,
        // entries of 5 and 7 roundtrips, each with a snapshot total of 100, combine to 12 with
        // total 100.
        long nrOfRoundtrips = 0;
        long totalRoundtrips = 0;
        long displayedRoundtrips = 0;
        long parentRoundtrips = 0;
        // Each flag records whether at least one entry supplied that kind of total. The flags
        // later pick which constructor builds the result.
        boolean hasTotalPercentage = false, hasDisplayedPercentage = false, hasParentPercentage = false, showSign = false;
        for (Object data : entries) {
            NrOfRoundtrips elem = (NrOfRoundtrips) data;
            nrOfRoundtrips += elem.getNrOfRoundtrips();
            if (elem.hasPercentage()) {
                if (elem.hasParentRoundtripsPercentage()) {
                    parentRoundtrips = elem.getNrOfParentRoundtrips();
                    hasParentPercentage = true;
                }
                if (elem.hasDisplayedRoundtripsPercentage()) {
                    displayedRoundtrips = elem.getNrOfDisplayedRoundtrips();
                    hasDisplayedPercentage = true;
                }
                totalRoundtrips = elem.getTotalNrOfRoundtrips();
                hasTotalPercentage = true;
            }
            // The sign is shown if any single entry asks for it.
            showSign |= elem.showSign();
        }
        // The constructor with the most detail wins. Only the snapshot-total constructor gets the
        // combined showSign flag; the other constructors take no sign argument.
        if (hasParentPercentage) {
            return new NrOfRoundtrips(nrOfRoundtrips, totalRoundtrips, displayedRoundtrips, parentRoundtrips);
        } else if (hasDisplayedPercentage) {
            return new NrOfRoundtrips(nrOfRoundtrips, totalRoundtrips, displayedRoundtrips);
        } else if (hasTotalPercentage) {
            return new NrOfRoundtrips(nrOfRoundtrips, totalRoundtrips, showSign);
        } else {
            return new NrOfRoundtrips(nrOfRoundtrips);
        }
    }

    @Override
    public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context) {
        // The ProviderEntry array is passed to the merge as Object[]. Each element is cast to
        // NrOfRoundtrips there.
        NrOfRoundtrips nrOfRoundtrips = getCombinedRoundtrips(entries);
        boolean showSign = nrOfRoundtrips.showSign();
        long nrOfRoundtripsSum = nrOfRoundtrips.getNrOfRoundtrips();
        // The same sign-prefix rule as in getRenderer is applied to the summed count.
        numberNode.setNumber(nrOfRoundtripsSum,
                (showSign && nrOfRoundtripsSum > 0 ? "+ " : "") + getNrOfRoundtripsText(nrOfRoundtripsSum));
        // The merged object is checked in the same order as in getRenderer: parent, then view,
        // then snapshot share. The result picks both the bar values and the root.
        if (nrOfRoundtrips.hasParentRoundtripsPercentage()) {
            percentageNode.setPercentage(nrOfRoundtrips.getParentRoundtripsPercentage(),
                    nrOfRoundtrips.getDisplayedRoundtripsPercentage(), nrOfRoundtrips.getTotalRoundtripsPercentage());
            return showSign ? (nrOfRoundtripsSum == 0 ? withPercentageRoot : (nrOfRoundtripsSum > 0 ? withPercentagePositiveRoot
                    : withPercentageNegativeRoot)) : withPercentageRoot;
        } else if (nrOfRoundtrips.hasDisplayedRoundtripsPercentage()) {
            percentageNode.setPercentage(nrOfRoundtrips.getDisplayedRoundtripsPercentage(),
                    nrOfRoundtrips.getTotalRoundtripsPercentage(), 0);
            return showSign ? (nrOfRoundtripsSum == 0 ? withPercentageRoot : (nrOfRoundtripsSum > 0 ? withPercentagePositiveRoot
                    : withPercentageNegativeRoot)) : withPercentageRoot;
        } else if (nrOfRoundtrips.hasPercentage()) {
            // In this fallback branch the bar gets the merged snapshot-total percentage as its
            // only value.
            percentageNode.setPercentage(nrOfRoundtrips.getTotalRoundtripsPercentage(), 0, 0);
            return showSign ? (nrOfRoundtripsSum == 0 ? withPercentageRoot : (nrOfRoundtripsSum > 0 ? withPercentagePositiveRoot
                    : withPercentageNegativeRoot)) : withPercentageRoot;
        } else {
            // If no entry had any percentage, the roots without a bar are used, with the same sign
            // selection.
            return showSign ? (nrOfRoundtripsSum == 0 ? withoutPercentageRoot : (nrOfRoundtripsSum > 0 ? withoutPercentagePositiveRoot
                    : withoutPercentageNegativeRoot)) : withoutPercentageRoot;
        }
    }

    @Override
    public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context) {
        // Combined items are drawn exactly like a group of other children.
        return getRendererForOtherChildren(entries, context);
    }

    @Override
    public String getToolTip(ProviderEntry data, EntryContext context) {
        // Diff entries get a tooltip that compares against the other view; all other entries go
        // through the percentage lines below.
        if (data instanceof NrOfRoundtripsDiff) {
            return getDiffToolTip((NrOfRoundtripsDiff) data, context);
        } else {
            NrOfRoundtrips nrOfRoundtrips = (NrOfRoundtrips) data;
            // The first tooltip line is always the formatted count. Percentage lines are added
            // below it, each on its own line.
            StringBuilder result = new StringBuilder(
                    /* @i18n: {0} roundtrips */I18n.___3("{0} roundtrips",
                            integerFormat.format(nrOfRoundtrips.getNrOfRoundtrips())));
            if (nrOfRoundtrips.hasParentRoundtripsPercentage()) {
                // These assertions state that a parent share comes with view and snapshot shares.
                // They are only checked when assertions are enabled; otherwise the getters are
                // called without a check.
                assert (nrOfRoundtrips.hasTotalRoundtripsPercentage());
                assert (nrOfRoundtrips.hasDisplayedRoundtripsPercentage());
                // With a parent share the tooltip lists three levels, from the root to the view to
                // the whole snapshot, each formatted with two fraction digits.
                result.append("\n");
                result.append(
                        /* @i18n: {0} of the root's roundtrips */I18n.__("Percentage", "{0} of the root's roundtrips",
                                percentageFormat.format(nrOfRoundtrips.getParentRoundtripsPercentage())));
                result.append("\n");
                result.append(
                        /* @i18n: {0} of the view's roundtrips */I18n.__("Percentage", "{0} of the view's roundtrips",
                                percentageFormat.format(nrOfRoundtrips.getDisplayedRoundtripsPercentage())));
                result.append("\n");
                result.append(
                        /* @i18n: {0} of the snapshot's roundtrips */I18n.__("Percentage",
                                "{0} of the snapshot's roundtrips",
                                percentageFormat.format(nrOfRoundtrips.getTotalRoundtripsPercentage())));
            } else if (nrOfRoundtrips.hasDisplayedRoundtripsPercentage()) {
                assert (nrOfRoundtrips.hasTotalRoundtripsPercentage());
                // Without a parent share the tooltip lists the view share, then the snapshot
                // share.
                result.append("\n");
                result.append(
                        /* @i18n: {0} of the view's roundtrips */I18n.__("Percentage", "{0} of the view's roundtrips",
                                percentageFormat.format(nrOfRoundtrips.getDisplayedRoundtripsPercentage())));
                result.append("\n");
                result.append(
                        /* @i18n: {0} of the snapshot's roundtrips */I18n.__("Percentage",
                                "{0} of the snapshot's roundtrips",
                                percentageFormat.format(nrOfRoundtrips.getTotalRoundtripsPercentage())));
            } else if (nrOfRoundtrips.hasTotalRoundtripsPercentage()) {
                // With only a snapshot total, a single percentage line follows the count.
                result.append("\n");
                result.append(
                        /* @i18n: {0} of the snapshot's roundtrips */I18n.__("Percentage",
                                "{0} of the snapshot's roundtrips",
                                percentageFormat.format(nrOfRoundtrips.getTotalRoundtripsPercentage())));
            }
            return result.toString();
        }
    }

    /**
     * Get a tooltip for a node with diff info.
     */
    private String getDiffToolTip(NrOfRoundtripsDiff nrOfRoundtrips, EntryContext context) {
        // The diff tooltip starts with the delta count, formatted without any "+ " prefix.
        StringBuilder result = new StringBuilder(/* @i18n: {0} roundtrips */I18n.___3("{0} roundtrips",
                        integerFormat.format(nrOfRoundtrips.getNrOfRoundtrips())));
        if (nrOfRoundtrips.hasTotalRoundtripsPercentage()) {
            // The absolute value is taken so the tooltip shows the size of the share even when the
            // stored percentage is negative.
            double percentage = Math.abs(nrOfRoundtrips.getTotalRoundtripsPercentage());
            result.append("\n");
            result.append(
                    /* @i18n: {0} of the other view's roundtrips */I18n.__("Percentage",
                            "{0} of the other view's roundtrips", percentageFormat.format(percentage)));
            result.append("\n");
            // This second line shows the raw count from the compared view, next to its share.
            result.append(/* @i18n: {0} roundtrips in the other view */I18n.___3("{0} roundtrips in the other view",
                            integerFormat.format(nrOfRoundtrips.getOtherNrOfRoundtrips())));
            
        }
        return result.toString();
    }

    /**
     * Public helper that uses the shared integer formatter, so digit grouping follows the theme
     * locale; for example 1234567 becomes 1,234,567 in an English locale.
     */
    public String getNrOfRoundtripsText(long nrOfRoundtrips) {
        return integerFormat.format(nrOfRoundtrips);
    }

    /**
     * Applies the two-decimal percent formatter, which expects a fraction such as 0.25 for 25.00%.
     */
    public String getPercentageText(double percentage) {
        return percentageFormat.format(percentage);
    }
    
    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context) {
        // The merged object is built as a plain NrOfRoundtrips, not a diff, so merged entries
        // always get the percentage-style tooltip, never the diff tooltip.
        return getToolTip(getCombinedRoundtrips(entries), context);
    }

    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context) {
        // Combined items share the tooltip built for other children.
        return getToolTipForOtherChildren(entries, context);
    }
}
