/*
 * Turns read/write roundtrip entries into renderer node trees and tooltip text. The constructor
 * builds one number node and one percentage-bar node, then six root trees that reuse them,
 * differing only in the decoration tag (plain, positive or negative) and in whether the bar is
 * shown. Each getter writes the current values into the two nodes and returns one of the prebuilt
 * roots, so a later call changes what an earlier returned tree shows. Diff entries go to separate
 * methods that show no bar. Groups of entries are first merged by getCombinedRoundtrips into one
 * entry, which then goes through the same node or tooltip logic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfReadWriteRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfReadWriteRoundtripsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

/**
 * Renders the number of read/write roundtrips.
 */
public final class NrOfReadWriteRoundtripsRenderer extends QuantityRendererBase {
    
    /**
     * Keys handed to theme.decorate to wrap the nodes; the POS and NEG keys are used only for
     * nonzero signed values, so a theme can style them apart from plain counts.
     */
    public static final String NUMBER_TAG           = "nrOfRoundtrips.number";          //$NON-NLS-1$
    public static final String NEG_NUMBER_TAG       = "nrOfRoundtrips.neg-number";      //$NON-NLS-1$
    public static final String POS_NUMBER_TAG       = "nrOfRoundtrips.pos-number";      //$NON-NLS-1$
    public static final String PERCENTAGE_TAG       = "nrOfRoundtrips.percentage";      //$NON-NLS-1$
    public static final String PERCENTAGE_BAR_TAG   = "nrOfRoundtrips.percentage-bar";  //$NON-NLS-1$
    
    /**
     * Both formats use the theme's number locale; the percent format multiplies by 100 and always
     * shows two decimals, so 0.1234 becomes 12.34%.
     */
    private final NumberFormat integerFormat;
    private final NumberFormat percentageFormat;
    
    /**
     * These two node instances sit inside all six roots, so setting a value on them updates every
     * root at once.
     */
    private final NumberNode numberNode;
    private final PercentageBarNode percentageNode;
    
    /**
     * Roots without a bar, differing only in the tag that decorates the number node.
     */
    private final RendererNode withoutPercentageRoot;
    private final RendererNode withoutPercentagePositiveRoot;
    private final RendererNode withoutPercentageNegativeRoot;
    /**
     * Roots with a bar, laid out as number, a spacer of 10, then the bar, in child order 0, 1, 2.
     */
    private final RendererNode withPercentageRoot;
    private final RendererNode withPercentagePositiveRoot;
    private final RendererNode withPercentageNegativeRoot;
    
    /**
     * Initializes the object with the given parameters.
     * @param viewer             the model viewer
     * @param theme              the renderer theme
     * @param typedModelListener a class that gets notified when a provider has triggered node changes
     */
    public NrOfReadWriteRoundtripsRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener typedModelListener) {
        // The axis model gets the same locale as the formats below, so axis labels and cell text
        // format numbers alike.
        super(typedModelListener, new NumberAxisModel(theme.getNumberLocale()));
        
        integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
        percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
        // Fixing both minimum and maximum keeps every percentage at exactly two decimals, so 0.5
        // shows as 50.00% and not 50%.
        percentageFormat.setMinimumFractionDigits(2);
        percentageFormat.setMaximumFractionDigits(2);
        
        numberNode = viewer.newNumberNode();
        percentageNode = viewer.newPercentageBarNode();
        
        withoutPercentageRoot = viewer.newAlignNode(1,
                theme.decorate(NUMBER_TAG, viewer, numberNode));
        withoutPercentagePositiveRoot = viewer.newAlignNode(1,
                theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
        withoutPercentageNegativeRoot = viewer.newAlignNode(1,
                theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));
        
        // The same numberNode and percentageNode appear in all three bar roots, so whichever root
        // is returned shows the values set just before.
        withPercentageRoot = viewer.newAlignNode(1,
                viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
                    theme.decorate(NUMBER_TAG, viewer, numberNode),
                    viewer.newSpaceNode(10),
                    theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)}));
        withPercentagePositiveRoot = viewer.newAlignNode(1,
                viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
                    theme.decorate(POS_NUMBER_TAG, viewer, numberNode),
                    viewer.newSpaceNode(10),
                    theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)}));
        withPercentageNegativeRoot = viewer.newAlignNode(1,
                viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
                    theme.decorate(NEG_NUMBER_TAG, viewer, numberNode),
                    viewer.newSpaceNode(10),
                    theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)}));
    }
    
    /** {@inheritDoc} */
    public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext) {
        // Diff entries are checked first; any entry that is neither a diff nor an
        // NrOfReadWriteRoundtrips fails the cast below with a ClassCastException.
        if (entry instanceof NrOfReadWriteRoundtripsDiff) {
            return getDiffRenderer((NrOfReadWriteRoundtripsDiff) entry, entryContext);
        }
        final NrOfReadWriteRoundtrips nrOfRoundtrips = (NrOfReadWriteRoundtrips) entry;
        final boolean showSign = nrOfRoundtrips.showSign();
        // A "+ " prefix is added only for positive values when showSign is set; negatives carry
        // the formatter's minus sign. For example, 42 gives "+ 42", -5 gives "-5" and 0 gives "0".
        numberNode.setNumber(nrOfRoundtrips.getNrOfRoundtrips(), 
            (showSign && nrOfRoundtrips.getNrOfRoundtrips() > 0 ? "+ " : "") + getNrOfRoundtripsText(nrOfRoundtrips.getNrOfRoundtrips())); //$NON-NLS-1$ //$NON-NLS-2$
        final RendererNode withPercentageVariant;
        if (nrOfRoundtrips.hasPercentage()) {
            // The bar takes up to three values: parent, displayed and total when a parent share
            // exists; displayed and total with a trailing 0 when only a view share exists;
            // otherwise a single percentage with two zeros.
            if (nrOfRoundtrips.hasParentRoundtripsPercentage()) {
                percentageNode.setPercentage(nrOfRoundtrips.getParentRoundtripsPercentage(),
                                             nrOfRoundtrips.getDisplayedRoundtripsPercentage(),
                                             nrOfRoundtrips.getTotalRoundtripsPercentage());
            } else if (nrOfRoundtrips.hasDisplayedRoundtripsPercentage()) {
                percentageNode.setPercentage(nrOfRoundtrips.getDisplayedRoundtripsPercentage(), nrOfRoundtrips.getTotalRoundtripsPercentage(), 0);
            } else {
                percentageNode.setPercentage(nrOfRoundtrips.getPercentage(), 0, 0);
            }
            // Zero always gets the plain root, even with showSign, so it is never styled as a gain
            // or loss.
            if (nrOfRoundtrips.showSign() && nrOfRoundtrips.getNrOfRoundtrips() != 0) {
                withPercentageVariant = nrOfRoundtrips.getNrOfRoundtrips() > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot; 
            } else {
                withPercentageVariant = withPercentageRoot;
            }
            return withPercentageVariant;
        } else {
            final RendererNode withoutPercentageVariant;
            if (showSign && nrOfRoundtrips.getNrOfRoundtrips() != 0) {
                withoutPercentageVariant = nrOfRoundtrips.getNrOfRoundtrips() > 0 ? withoutPercentagePositiveRoot
                                                                                  : withoutPercentageNegativeRoot;
            } else {
                withoutPercentageVariant = withoutPercentageRoot;
            }
            return withoutPercentageVariant;
        }
    }

    /**
     * Unlike getRenderer, positives are always prefixed with "+ ", whatever showSign says, and the
     * bar node is left untouched.
     */
    private RendererNode getDiffRenderer(NrOfReadWriteRoundtripsDiff nrOfRoundtrips, EntryContext entryContext) {
        final long rt = nrOfRoundtrips.getNrOfRoundtrips();
        numberNode.setNumber(rt, (rt > 0 ? "+ " : "") + getNrOfRoundtripsText(rt)); //$NON-NLS-1$ //$NON-NLS-2$
        
        // For example, rt = -3 picks the negative root, 7 the positive root and 0 the plain root.
        return rt == 0 ? withoutPercentageRoot
                       : rt > 0 ? withoutPercentagePositiveRoot
                                : withoutPercentageNegativeRoot;
    }

    /** {@inheritDoc} */
    public RendererNode getMaximumVersion(EntryContext entryContext) {
        // Sizes the widest case: the maximum count padded with three leading spaces inside the
        // root that includes the bar.
        numberNode.setNumber(entryContext.getMaxReadWriteRoundtrips(), "   " + getNrOfRoundtripsText(entryContext.getMaxReadWriteRoundtrips())); //$NON-NLS-1$
        return withPercentageRoot;
    }

    /** {@inheritDoc} */
    public RendererNode getMinimumVersion(EntryContext entryContext) {
        // Returns the same root and count as the maximum version, but the text has no padding.
        numberNode.setNumber(entryContext.getMaxReadWriteRoundtrips(), getNrOfRoundtripsText(entryContext.getMaxReadWriteRoundtrips()));
        return withPercentageRoot;
    }
    
    /**
     * Sums the counts of all entries, but takes each percentage base from the last entry that has
     * it rather than summing. For example, entries of 10 and 5, both with a root total of 100,
     * merge into 15 of 100. showSign is set if any entry has it, yet it is passed only to the
     * root-only constructor.
     */
    private NrOfReadWriteRoundtrips getCombinedRoundtrips(final Object[] entries) {
        long totalNrOfRoundtrips = 0;
        long rootNrOfRoundtrips = 0;
        long displayedRoundtrips = 0;
        long parentRoundtripsPercentage = 0;
        boolean hasRootPercentage = false;
        boolean hasDisplayRatio = false;
        boolean hasParentRatio = false;
        boolean showSign = false;
        // Every element must be an NrOfReadWriteRoundtrips; an empty array yields a count of 0
        // with no percentage.
        for (Object i : entries) {
            final NrOfReadWriteRoundtrips rt = (NrOfReadWriteRoundtrips) i;
            totalNrOfRoundtrips += rt.getNrOfRoundtrips();
            if (rt.hasPercentage()) {
                if (rt.hasParentRoundtripsPercentage()) {
                    // Stores the count from getNrOfParentRoundtrips, not a ratio, and it is passed
                    // on as the constructor's last argument.
                    parentRoundtripsPercentage = rt.getNrOfParentRoundtrips();
                    hasParentRatio = true;
                }
                if (rt.hasDisplayedRoundtripsPercentage()) {
                    displayedRoundtrips = rt.getNrOfDisplayedRoundtrips();
                    hasDisplayRatio = true;
                }
                // Any entry with a percentage sets the root total, so a later entry overwrites an
                // earlier one.
                rootNrOfRoundtrips = rt.getTotalNrOfRoundtrips();
                hasRootPercentage = true;
            }
            showSign |= rt.showSign();
        }
        // Precedence is parent share, then view share, then root share, then the bare count,
        // matching the bar modes in getRenderer.
        if (hasParentRatio) {
            return new NrOfReadWriteRoundtrips(totalNrOfRoundtrips, rootNrOfRoundtrips, displayedRoundtrips, parentRoundtripsPercentage);
        } else if (hasDisplayRatio) {
            return new NrOfReadWriteRoundtrips(totalNrOfRoundtrips, rootNrOfRoundtrips, displayedRoundtrips);
        } else if (hasRootPercentage) {
            return new NrOfReadWriteRoundtrips(totalNrOfRoundtrips, rootNrOfRoundtrips, showSign);
        } else {
            return new NrOfReadWriteRoundtrips(totalNrOfRoundtrips);
        }
    }

    /** {@inheritDoc} */
    @Override
    public RendererNode getRendererForOtherChildren(ProviderEntry[] entries,
                                                    EntryContext entryContext) {
        // The sign and the root choice follow the merged entry, so one signed child makes the
        // whole group signed, as far as the chosen constructor keeps that flag.
        final NrOfReadWriteRoundtrips combined = getCombinedRoundtrips(entries);
        final boolean showSign = combined.showSign();
        final long rt = combined.getNrOfRoundtrips();
        numberNode.setNumber(rt, (showSign && rt > 0 ? "+ " : "") + getNrOfRoundtripsText(rt)); //$NON-NLS-1$ //$NON-NLS-2$
        // Mirrors the bar selection in getRenderer, except that the single-value case reads
        // getTotalRoundtripsPercentage instead of getPercentage.
        if (combined.hasParentRoundtripsPercentage()) {
            percentageNode.setPercentage(combined.getParentRoundtripsPercentage(),
                                         combined.getDisplayedRoundtripsPercentage(),
                                         combined.getTotalRoundtripsPercentage());
            return showSign && rt != 0 ? rt > 0 ? withPercentagePositiveRoot
                                                : withPercentageNegativeRoot 
                                       : withPercentageRoot;
        } else if (combined.hasDisplayedRoundtripsPercentage()) {
            percentageNode.setPercentage(combined.getDisplayedRoundtripsPercentage(), combined.getTotalRoundtripsPercentage(), 0);
            return showSign && rt != 0 ? rt > 0 ? withPercentagePositiveRoot
                                                : withPercentageNegativeRoot 
                                       : withPercentageRoot;
        }  else if (combined.hasPercentage()) {
            percentageNode.setPercentage(combined.getTotalRoundtripsPercentage(), 0, 0);
            return showSign && rt != 0 ? rt > 0 ? withPercentagePositiveRoot
                                                : withPercentageNegativeRoot 
                                       : withPercentageRoot;
        } else {
            // With no percentage at all, the bar node is left unchanged and a root without a bar
            // is returned.
            return showSign && rt != 0 ? rt > 0 ? withoutPercentagePositiveRoot
                                                : withoutPercentageNegativeRoot
                                       : withoutPercentageRoot;
        }
    }

    /** {@inheritDoc} */
    @Override
    public RendererNode getRendererForCombinedItems(ProviderEntry[] entries,
                                                    EntryContext entryContext) {
        // Combined items render exactly like the merged "other children" row.
        return getRendererForOtherChildren(entries, entryContext);
    }

    /** {@inheritDoc} */
    @Override
    public String getToolTip(ProviderEntry entry, EntryContext entryContext) {
        // Diff entries get their own tooltip; other non-matching types fail the cast that follows.
        if (entry instanceof NrOfReadWriteRoundtripsDiff) {
            return getDiffToolTip((NrOfReadWriteRoundtripsDiff) entry, entryContext);
        }
        final NrOfReadWriteRoundtrips nrOfRoundtrips = (NrOfReadWriteRoundtrips) entry;
        final StringBuilder result =
            new StringBuilder(I18n.___3("{0} read/write roundtrips", integerFormat.format(nrOfRoundtrips.getNrOfRoundtrips())));
        // Lines are added from the most specific share to the least; the asserts, which run only
        // with assertions enabled, require that a parent share implies view and total shares.
        if (nrOfRoundtrips.hasParentRoundtripsPercentage()) {
            assert nrOfRoundtrips.hasTotalRoundtripsPercentage();
            assert nrOfRoundtrips.hasDisplayedRoundtripsPercentage();
            result.append("\n"); //$NON-NLS-1$
            result.append(I18n.__("Percentage", "{0} of the root's read/write roundtrips", percentageFormat.format(nrOfRoundtrips.getParentRoundtripsPercentage())));
            result.append("\n"); //$NON-NLS-1$
            result.append(I18n.__("Percentage", "{0} of the view's read/write roundtrips", percentageFormat.format(nrOfRoundtrips.getDisplayedRoundtripsPercentage())));
            result.append("\n"); //$NON-NLS-1$
            result.append(I18n.__("Percentage", "{0} of the snapshot's read/write roundtrips", percentageFormat.format(nrOfRoundtrips.getTotalRoundtripsPercentage())));
        } else if (nrOfRoundtrips.hasDisplayedRoundtripsPercentage()) {
            assert nrOfRoundtrips.hasTotalRoundtripsPercentage();
            result.append("\n"); //$NON-NLS-1$
            result.append(I18n.__("Percentage", "{0} of the view's read/write roundtrips", percentageFormat.format(nrOfRoundtrips.getDisplayedRoundtripsPercentage())));
            result.append("\n"); //$NON-NLS-1$
            result.append(I18n.__("Percentage", "{0} of the snapshot's read/write roundtrips", percentageFormat.format(nrOfRoundtrips.getTotalRoundtripsPercentage())));
        } else if (nrOfRoundtrips.hasTotalRoundtripsPercentage()) {
            result.append("\n"); //$NON-NLS-1$
            result.append(I18n.__("Percentage", "{0} of the snapshot's read/write roundtrips", percentageFormat.format(nrOfRoundtrips.getTotalRoundtripsPercentage())));
        }
        return result.toString();
    }
    
    /**
     * Shows the diff count and, when a total share exists, the share of the other view and that
     * view's absolute count.
     */
    private String getDiffToolTip(NrOfReadWriteRoundtripsDiff entry, EntryContext entryContext) {
        final StringBuilder result =
            new StringBuilder(I18n.___3("{0} read/write roundtrips", integerFormat.format(entry.getNrOfRoundtrips())));
        if (entry.hasTotalRoundtripsPercentage()) {
            // The sign is dropped so that only the count shows direction; -0.25 displays as
            // 25.00%.
            double percentage = Math.abs(entry.getTotalRoundtripsPercentage());
            result.append("\n"); //$NON-NLS-1$
            result.append(I18n.__("Percentage", "{0} of the other view's read/write roundtrips", percentageFormat.format(percentage)));
            result.append("\n"); //$NON-NLS-1$
            result.append(I18n.___3("{0} read/write roundtrips in the other view",
                    integerFormat.format(entry.getOtherNrOfRoundtrips())));
        }
        return result.toString();
    }
    
    /**
     * Gets the string representation of the given nr of roundtrips.
     * @param nrOfRoundtrips the displayed number
     * @return the string representation
     */
    public String getNrOfRoundtripsText(long nrOfRoundtrips) {
        // Uses the locale's grouping, so 1234567 may render as 1,234,567 in an English locale.
        return integerFormat.format(nrOfRoundtrips);
    }
    
    /**
     * Gets the displayed text of the given percentage.
     * @param percentage the percentage
     * @return the displayed text.
     */
    public String getPercentageText(double percentage) {
        // Expects a fraction, not a value already scaled to 100: 0.075 gives 7.50%.
        return percentageFormat.format(percentage);
    }

    /** {@inheritDoc} */
    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext entryContext) {
        // The tooltip for a group is the tooltip of the merged entry, so its percentage lines come
        // from the last entry that carried each share.
        return getToolTip(getCombinedRoundtrips(entries), entryContext);
    }

    /** {@inheritDoc} */
    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext entryContext) {
        // Combined items share the tooltip of the merged "other children" row.
        return getToolTipForOtherChildren(entries, entryContext);
    }
}
