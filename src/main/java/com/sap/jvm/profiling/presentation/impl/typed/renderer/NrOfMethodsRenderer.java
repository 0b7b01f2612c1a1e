/*
 * Turns method-count entries into viewer node trees and tooltip text. The constructor builds one
 * shared number node and one shared percentage bar node and wires them into six prebuilt trees:
 * with or without a bar, each with a neutral, positive or negative number tag. Every render call
 * overwrites the shared nodes and then returns one of those trees, so a returned tree shows the
 * values of the latest call only. Diff entries take their own path without a bar, and groups of
 * entries are first merged by getCombinedMethods into one NrOfMethods, then rendered or described
 * like a single entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfMethods;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfMethodsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

/**
 * Renderer for NrOfMethods
 */
public final class NrOfMethodsRenderer extends QuantityRendererBase {

    /**
     * Theme tags passed to theme.decorate; the positive and negative variants are chosen only when
     * a sign is shown and the count is nonzero, otherwise the plain number tag is used.
     */
    public static final String NUMBER_TAG            = "nrOfMethods.number";
    public static final String NEG_NUMBER_TAG        = "nrOfMethods.neg-number";
    public static final String POS_NUMBER_TAG        = "nrOfMethods.pos-number";
    public static final String PERCENTAGE_TAG        = "nrOfMethods.percentage";
    public static final String PERCENTAGE_BAR_TAG    = "nrOfMethods.percentage-bar";

    private final NumberFormat  integerFormat;
    /**
     * Locale percent format fixed to exactly two fraction digits, so 0.5 gives "50.00%" and 0.1234
     * gives "12.34%" in an English locale.
     */
    private final NumberFormat  percentageFormat;
    /**
     * The same number node instance is decorated into all six roots, so setting its number once
     * updates whichever root is returned.
     */
    private final NumberNode       numberNode;
    private final PercentageBarNode percentageNode;
    /**
     * The three roots without a bar hold only the decorated number; they differ only in the tag
     * used for styling.
     */
    private final RendererNode withoutPercentageRoot;
    private final RendererNode withoutPercentagePositiveRoot;
    private final RendererNode withoutPercentageNegativeRoot;
    private final RendererNode withPercentageRoot;
    private final RendererNode withPercentagePositiveRoot;
    private final RendererNode withPercentageNegativeRoot;
    
    public NrOfMethodsRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
        super(listener, new NumberAxisModel(theme.getNumberLocale()));
        integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
        percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
        percentageFormat.setMinimumFractionDigits(2);
        percentageFormat.setMaximumFractionDigits(2);          
        numberNode = viewer.newNumberNode();
        percentageNode = viewer.newPercentageBarNode();
        withoutPercentageRoot = viewer.newAlignNode(1,
                                                    theme.decorate(NUMBER_TAG,
                                                                   viewer,
                                                                   numberNode));
        withoutPercentagePositiveRoot = viewer.newAlignNode(1,
                                                            theme.decorate(POS_NUMBER_TAG,
                                                                           viewer,
                                                                           numberNode));
        withoutPercentageNegativeRoot = viewer.newAlignNode(1,
                                                            theme.decorate(NEG_NUMBER_TAG,
                                                                           viewer,
                                                                           numberNode));
        // The bar roots lay out three children in index order 0, 1, 2: the decorated number, a
        // spacer of 10, and the decorated shared percentage bar.
        withPercentageRoot = viewer.newAlignNode(1,
                                                 viewer.newOrderedMultiChildNode(new int[] {0, 1, 2},
                                                                                 new RendererNode[] {
                                                                                     theme.decorate(NUMBER_TAG,
                                                                                                    viewer,
                                                                                                    numberNode),
                                                                                     viewer.newSpaceNode(10),
                                                                                     theme.decorate(PERCENTAGE_BAR_TAG,
                                                                                                    viewer,
                                                                                                    percentageNode)})); 
        withPercentagePositiveRoot = viewer.newAlignNode(1,
                                                         viewer.newOrderedMultiChildNode(new int[] {0, 1, 2},
                                                                                         new RendererNode[] {
                                                                                             theme.decorate(POS_NUMBER_TAG,
                                                                                                            viewer,
                                                                                                            numberNode),
                                                                                             viewer.newSpaceNode(10),
                                                                                             theme.decorate(PERCENTAGE_BAR_TAG,
                                                                                                            viewer,
                                                                                                            percentageNode)})); 
        withPercentageNegativeRoot = viewer.newAlignNode(1,
                                                         viewer.newOrderedMultiChildNode(new int[] {0, 1, 2},
                                                                                         new RendererNode[] {
                                                                                             theme.decorate(NEG_NUMBER_TAG,
                                                                                                            viewer,
                                                                                                            numberNode),
                                                                                             viewer.newSpaceNode(10),
                                                                                             theme.decorate(PERCENTAGE_BAR_TAG,
                                                                                                            viewer,
                                                                                                            percentageNode)})); 
    }

    /**
     * Entries that are not NrOfMethodsDiff are cast to NrOfMethods, so any other entry type fails
     * with a ClassCastException.
     */
    @Override
    public RendererNode getRenderer(ProviderEntry entry,
                                    EntryContext context) {
        if (entry instanceof NrOfMethodsDiff) {
            return getDiffRenderer((NrOfMethodsDiff)entry,
                                   context);
        }
        NrOfMethods nrOfMethods = (NrOfMethods) entry;
        // A "+ " prefix is added only when the entry asks for a sign and the count is positive; a
        // negative count gets its minus from integerFormat, and zero never gets a sign.
        numberNode.setNumber(nrOfMethods.getNrOfMethods(),
                             (nrOfMethods.showSign() && nrOfMethods.getNrOfMethods() > 0 ? "+ " : "") + getNrOfMethodsText(nrOfMethods.getNrOfMethods()));
        // The bar receives up to three levels (parent, displayed, total), and missing inner levels
        // are padded with 0.0, so the most detailed level present always fills the first argument.
        if (nrOfMethods.hasPercentage()){
            if (nrOfMethods.hasParentMethodsPercentage()) {
                percentageNode.setPercentage(nrOfMethods.getParentMethodsPercentage(),
                                             nrOfMethods.getDisplayedMethodsPercentage(),
                                             nrOfMethods.getTotalMethodsPercentage());
            } else if (nrOfMethods.hasDisplayedMethodsPercentage()) {
                percentageNode.setPercentage(nrOfMethods.getDisplayedMethodsPercentage(),
                                             nrOfMethods.getTotalMethodsPercentage(),
                                             0.0);
            } else {
                percentageNode.setPercentage(nrOfMethods.getPercentage(),
                                             0.0, 0.0);
            }
            // With a sign shown, 5 picks the positive root and -5 the negative one, while 0, or
            // any count with showSign off, picks the neutral root.
            return (nrOfMethods.showSign() && (nrOfMethods.getNrOfMethods() != 0)) ? 
                    (nrOfMethods.getNrOfMethods() > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : 
                    withPercentageRoot;
        }
        return (nrOfMethods.showSign() && (nrOfMethods.getNrOfMethods() != 0)) ? 
                (nrOfMethods.getNrOfMethods() > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot) : 
                withoutPercentageRoot;
    }

    /**
     * Diff counts are always shown signed and never with a bar: 5 gives "+ 5" on the positive
     * root, -3 gives "-3" on the negative root, and 0 gives "0" on the neutral root.
     */
    private RendererNode getDiffRenderer(NrOfMethodsDiff nrOfMethods,
                                         EntryContext context) {
        long nrMethods = nrOfMethods.getNrOfMethods();
        numberNode.setNumber(nrMethods,
                             (nrMethods > 0 ? "+ " : "") + getNrOfMethodsText(nrMethods));
        return (nrMethods == 0) ? 
                withoutPercentageRoot : 
                nrMethods > 0 ? 
                        withoutPercentagePositiveRoot : 
                        withoutPercentageNegativeRoot;
    }

    /**
     * Fills the shared number node with the fixed sample 1,048,576 (1024*1024) and returns the
     * layout that includes the bar, without setting the bar's percentage.
     */
    @Override
    public RendererNode getMaximumVersion(EntryContext context) {
        numberNode.setNumber(1024l*1024l,
                             getNrOfMethodsText(1024l*1024l));
        return withPercentageRoot;
    }

    /**
     * Same as the maximum sample but with 1,024; the bar tree is returned here as well.
     */
    @Override
    public RendererNode getMinimumVersion(EntryContext context) {
        numberNode.setNumber(1024l,
                             getNrOfMethodsText(1024l));
        return withPercentageRoot;
    }

    /**
     * Sums the counts of all entries, but takes each total (snapshot, displayed, parent) from the
     * last entry that carries it rather than adding totals up. For example, entries with 3 and 4
     * methods, each out of a total of 100, give NrOfMethods(7, 100, showSign). The constructor
     * used matches the most detailed level seen in any entry, and showSign is passed on only in
     * the single-total case. Every element must be an NrOfMethods or the cast fails.
     */
    private NrOfMethods getCombinedMethods(Object[] entries) {
        long nrOfMethodsSum = 0;
        long total1 = 0;
        long total2 = 0;
        long total3 = 0; // Parent percentage
        boolean hasPercentage1 = false;
        boolean hasPercentage2 = false;
        boolean hasPercentage3 = false;
        boolean showSign = false;
        for (Object entry : entries) {
            NrOfMethods nrOfMethods = (NrOfMethods)entry;
            nrOfMethodsSum += nrOfMethods.getNrOfMethods();
            // Totals are read only from entries that have a percentage; entries without one still
            // add to the sum and to showSign.
            if (nrOfMethods.hasPercentage()) {
                if (nrOfMethods.hasParentMethodsPercentage()) {
                    // Assigned, not accumulated, so when entries disagree the later entry's value
                    // replaces the earlier one.
                    total3 = nrOfMethods.getNrOfParentMethods();
                    hasPercentage3 = true;
                }
                if (nrOfMethods.hasDisplayedMethodsPercentage()) {
                    total2 = nrOfMethods.getNrOfDisplayedMethods();
                    hasPercentage2 = true;
                }
                total1 = nrOfMethods.getTotalNrOfMethods();
                hasPercentage1 = true;
            }
            // showSign is true if any single entry asks for a sign.
            showSign |= nrOfMethods.showSign();
        }
        // An empty array skips the loop and yields NrOfMethods(0) without totals.
        if (hasPercentage3) {
            return new NrOfMethods(nrOfMethodsSum,
                                   total1,
                                   total2,
                                   total3);
        } else if (hasPercentage2) {
            return new NrOfMethods(nrOfMethodsSum,
                                   total1,
                                   total2);
        } else if (hasPercentage1) {
            return new NrOfMethods(nrOfMethodsSum,
                                   total1,
                                   showSign);
        }
        return new NrOfMethods(nrOfMethodsSum);
    }

    /**
     * Merges the children with getCombinedMethods and then uses the same bar and root selection as
     * getRenderer, with one difference: the plain percentage branch feeds
     * getTotalMethodsPercentage instead of getPercentage.
     */
    @Override
    public RendererNode getRendererForOtherChildren(ProviderEntry[] children,
                                                    EntryContext context) {
        NrOfMethods nrOfMethods = getCombinedMethods(children);
        boolean showSign = nrOfMethods.showSign();
        long nrOfMethodsSum = nrOfMethods.getNrOfMethods();
        // Set number text
        numberNode.setNumber(nrOfMethodsSum,
                             (showSign && nrOfMethodsSum > 0 ? "+ " : "") + getNrOfMethodsText(nrOfMethodsSum));
        // Determine renderer
        if (nrOfMethods.hasParentMethodsPercentage()) {
            percentageNode.setPercentage(nrOfMethods.getParentMethodsPercentage(),
                                         nrOfMethods.getDisplayedMethodsPercentage(),
                                         nrOfMethods.getTotalMethodsPercentage());
            return (showSign && (nrOfMethodsSum != 0)) ? 
                    (nrOfMethodsSum > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : 
                    withPercentageRoot;
        } else if (nrOfMethods.hasDisplayedMethodsPercentage()) {
            percentageNode.setPercentage(nrOfMethods.getDisplayedMethodsPercentage(),
                                         nrOfMethods.getTotalMethodsPercentage(),
                                         0.0);
            return (showSign && (nrOfMethodsSum != 0)) ? 
                    (nrOfMethodsSum > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : 
                    withPercentageRoot;
        } else if (nrOfMethods.hasPercentage()) {
            percentageNode.setPercentage(nrOfMethods.getTotalMethodsPercentage(),
                                         0.0, 0.0);
            return (showSign && (nrOfMethodsSum != 0)) ? 
                    (nrOfMethodsSum > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : 
                    withPercentageRoot;
        }
        return (showSign && (nrOfMethodsSum != 0)) ? 
                (nrOfMethodsSum > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot) : 
                withoutPercentageRoot;
    }

    /**
     * Combined items are rendered exactly like the "other children" group.
     */
    @Override
    public RendererNode getRendererForCombinedItems(ProviderEntry[] items,
                                                    EntryContext context) {
        return getRendererForOtherChildren(items, context);
    }

    /**
     * Diff entries are routed to their own tooltip; all others must be NrOfMethods.
     */
    @Override
    public String getToolTip(ProviderEntry entry,
                             EntryContext context) {
        if (entry instanceof NrOfMethodsDiff) {
            return getDiffToolTip((NrOfMethodsDiff)entry,
                                  context);
        }
        NrOfMethods nrOfMethods = (NrOfMethods)entry;
        MethodObject[] methods = nrOfMethods.getMethods();
        // When the entry carries method objects, the tooltip lists their full names one per line
        // and omits the count and percentages entirely; a null or empty array falls through to the
        // count text.
        if ((methods != null) && (methods.length > 0)) {
            StringBuilder result = new StringBuilder();
            for (int i = 0; i < methods.length; i++) {
                if ((i > 0)) {
                    result.append("\n");
                }
                result.append(methods[i].getFullName());
            }
            return result.toString();
        }
        // Starts with the localized "{0} methods" line and then appends one line per percentage
        // level, from the innermost level outward.
        StringBuilder result = new StringBuilder(I18n.___3("{0} methods",
                                                           integerFormat.format(nrOfMethods.getNrOfMethods())));
        if (nrOfMethods.hasParentMethodsPercentage()) {
            // These asserts record that a parent level implies the total and displayed levels too;
            // they run only when assertions are enabled.
            assert(nrOfMethods.hasTotalMethodsPercentage());
            assert(nrOfMethods.hasDisplayedMethodsPercentage());
            result.append("\n");
            result.append(I18n.__("Percentage","{0} of the root's methods",
                                  percentageFormat.format(nrOfMethods.getParentMethodsPercentage())));
            result.append("\n");
            result.append(I18n.__("Percentage","{0} of the view's methods",
                                  percentageFormat.format(nrOfMethods.getDisplayedMethodsPercentage())));
            result.append("\n");
            result.append(I18n.__("Percentage","{0} of the snapshot's methods",
                                  percentageFormat.format(nrOfMethods.getTotalMethodsPercentage())));
        } else if (nrOfMethods.hasDisplayedMethodsPercentage()) {
            assert(nrOfMethods.hasTotalMethodsPercentage());
            result.append("\n");
            result.append(I18n.__("Percentage","{0} of the view's methods",
                                  percentageFormat.format(nrOfMethods.getDisplayedMethodsPercentage())));
            result.append("\n");
            result.append(I18n.__("Percentage","{0} of the snapshot's methods",
                                  percentageFormat.format(nrOfMethods.getTotalMethodsPercentage())));
        } else if (nrOfMethods.hasTotalMethodsPercentage()) {
            result.append("\n");
            result.append(I18n.__("Percentage","{0} of the snapshot's methods",
                                  percentageFormat.format(nrOfMethods.getTotalMethodsPercentage())));
        }
        return result.toString();
    }

    /**
     * The diff tooltip always begins with the count; the two lines about the other view are added
     * only when a total percentage exists.
     */
    private String getDiffToolTip(NrOfMethodsDiff nrOfMethods,
                                  EntryContext context) {
        StringBuilder result = new StringBuilder(I18n.___3("{0} methods",
                                                           integerFormat.format(nrOfMethods.getNrOfMethods())));
        if (nrOfMethods.hasTotalMethodsPercentage()) {
            // The absolute value drops the sign, so a percentage of -0.25 is shown as "25.00%";
            // the direction of the change is visible only in the count line.
            double percentage = Math.abs(nrOfMethods.getTotalMethodsPercentage());
            result.append("\n");
            result.append(I18n.__("Percentage","{0} of the other view's methods",
                                  percentageFormat.format(percentage)));
            result.append("\n");
            result.append(I18n.___3("{0} methods in the other view",
                                    integerFormat.format(nrOfMethods.getOtherNrOfMethods())));
        }
        return result.toString();
    }

    /**
     * Locale-formatted count, e.g. 1234567 gives "1,234,567" in an English locale; negative values
     * keep their minus sign.
     */
    public String getNrOfMethodsText(long nrOfMethods) {
        return integerFormat.format(nrOfMethods);
    }

    public String getPercentageText(double percentage) {
        return percentageFormat.format(percentage);
    }

    /**
     * The merged entry is passed to getToolTip, so the group tooltip follows the same rules as for
     * a single entry.
     */
    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] children,
                                             EntryContext context) {
        return getToolTip(getCombinedMethods(children), context);
    }

    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] children,
                                       EntryContext context) {
        return getToolTipForOtherChildren(children,
                                          context);
    }

}
