/*
 * Renders a count of opened files as a table cell, optionally followed by a percentage bar, and
 * builds the matching tooltip text. Every public renderer method writes its values into one shared
 * number node and one shared percentage-bar node, then returns one of six prebuilt layout trees
 * that all contain those same two nodes. A returned tree therefore shows only the values set by
 * the most recent call. Several selected entries are first merged into a single synthetic count by
 * getCombinedOpenedFiles, and that merged entry then goes through the same rendering and tooltip
 * logic as a single entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFilesDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public final class NrOfOpenedFilesRenderer extends QuantityRendererBase {
    /**
     * Theme tags passed to theme.decorate: plain, negative, and positive numbers each get their
     * own tag, so the theme can style signed deltas differently from plain counts.
     */
    public static final String NUMBER_TAG = "nrOfOpenedFiles.number";
    public static final String NEG_NUMBER_TAG = "nrOfOpenedFiles.neg-number";
    public static final String POS_NUMBER_TAG = "nrOfOpenedFiles.pos-number";
    public static final String PERCENTAGE_TAG = "nrOfOpenedFiles.percentage";
    public static final String PERCENTAGE_BAR_TAG = "nrOfOpenedFiles.percentage-bar";

    /**
     * Locale-dependent number format; both the cell text and the tooltips format counts through
     * it.
     */
    private final NumberFormat integerFormat;
    /**
     * Percent format for the tooltips; getPercentInstance scales by 100, so 0.1234 prints as about
     * 12.34% with the two fixed fraction digits set below.
     */
    private final NumberFormat percentageFormat;

    /**
     * Both nodes are placed inside every root below, so setting a value on them changes what all
     * six trees display.
     */
    private final NumberNode numberNode;
    private final PercentageBarNode percentageNode;
    
    /**
     * Six layout trees, one for each pairing of number style (plain, positive, negative) with or
     * without the percentage bar, each built once and reused on every call.
     */
    private final RendererNode withoutPercentageRoot;
    private final RendererNode withoutPercentagePositiveRoot;
    private final RendererNode withoutPercentageNegativeRoot;
    private final RendererNode withPercentageRoot;
    private final RendererNode withPercentagePositiveRoot;
    private final RendererNode withPercentageNegativeRoot;

    public NrOfOpenedFilesRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
        super(listener, new NumberAxisModel(theme.getNumberLocale()));
        integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
        percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
        
        // Setting both minimum and maximum to 2 keeps percentages at a fixed width, e.g. 0.5
        // formats as 50.00% rather than 50%.
        percentageFormat.setMinimumFractionDigits(2);
        percentageFormat.setMaximumFractionDigits(2);
        
        numberNode = viewer.newNumberNode();
        percentageNode = viewer.newPercentageBarNode();
        
        // Each root is an align node with the value 1 wrapped around the decorated number; the
        // three roots differ only in the tag used for decoration.
        withoutPercentageRoot = viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer, numberNode));
        withoutPercentagePositiveRoot = viewer.newAlignNode(1, theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
        withoutPercentageNegativeRoot = viewer.newAlignNode(1, theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));
        // Children are laid out in the order given by the index array: the number, a space node of
        // 10, then the decorated percentage bar.
        withPercentageRoot =  viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
                        theme.decorate(NUMBER_TAG, viewer, numberNode), 
                        viewer.newSpaceNode(10), 
                        theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
        withPercentagePositiveRoot =  viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
                        theme.decorate(POS_NUMBER_TAG, viewer, numberNode), 
                        viewer.newSpaceNode(10), 
                        theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
        withPercentageNegativeRoot =  viewer.newAlignNode(1, viewer.newOrderedMultiChildNode(new int[] { 0, 1, 2 }, new RendererNode[] {
                        theme.decorate(NEG_NUMBER_TAG, viewer, numberNode), 
                        viewer.newSpaceNode(10), 
                        theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode) }));
    }

    /**
     * Diff entries are routed to their own renderer; any other entry is cast to NrOfOpenedFiles,
     * so other types would fail with a ClassCastException.
     */
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
        if (entry instanceof NrOfOpenedFilesDiff) {
            return getDiffRenderer((NrOfOpenedFilesDiff) entry, context); 
        } else {
            NrOfOpenedFiles openedFiles = (NrOfOpenedFiles) entry;
            final boolean showSign = openedFiles.showSign() ;
            // The "+ " prefix is added only for positive values when showSign is set; negative
            // values get their minus sign from the number format, e.g. 5 becomes "+ 5", -3 becomes
            // "-3", and 0 becomes "0".
            numberNode.setNumber(openedFiles.getNrOfOpenedFiles(), (showSign && openedFiles.getNrOfOpenedFiles() > 0 ? "+ " : "") + getNrOfOpenedFilesText(openedFiles.getNrOfOpenedFiles()));
            if (openedFiles .hasPercentage()) {
                // The bar receives up to three levels, most specific first: parent, displayed,
                // total when a parent share exists; displayed and total when only the view share
                // exists; otherwise the single plain percentage with zeros for the rest.
                if (openedFiles.hasParentOpenedFilesPercentage()) {
                    percentageNode.setPercentage(openedFiles.getParentOpenedFilesPercentage(), 
                                                 openedFiles.getDisplayedOpenedFilesPercentage(), 
                                                 openedFiles.getTotalOpenedFilesPercentage());
                } else if (openedFiles .hasDisplayedOpenedFilesPercentage()) {
                    percentageNode.setPercentage(openedFiles.getDisplayedOpenedFilesPercentage(), 
                                                 openedFiles.getTotalOpenedFilesPercentage(), 
                                                 0.0);
                } else {
                    percentageNode.setPercentage(openedFiles.getPercentage(), 0.0, 0.0);
                }
                // The signed roots are used only when showSign is set and the count is non-zero,
                // so a zero count always uses the plain style.
                return openedFiles.showSign() && openedFiles.getNrOfOpenedFiles() != 0 ? 
                        openedFiles.getNrOfOpenedFiles() > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot
                        :  withPercentageRoot;
            } else {
                return showSign && openedFiles.getNrOfOpenedFiles() != 0 ? 
                        openedFiles.getNrOfOpenedFiles() > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot 
                        : withoutPercentageRoot;
            }
        }
    }

    /**
     * Diff values are always treated as signed and never show the percentage bar, regardless of
     * any percentages the entry has.
     */
    private RendererNode getDiffRenderer(NrOfOpenedFilesDiff openedFiles, EntryContext context) {
        final long nrOpenedFiles = openedFiles.getNrOfOpenedFiles();
        numberNode.setNumber(nrOpenedFiles, (nrOpenedFiles > 0 ? "+ " : "") + getNrOfOpenedFilesText(nrOpenedFiles));
        // Picks the root by sign alone: 0 gives the plain root, 7 gives the positive root with
        // text "+ 7", and -2 gives the negative root.
        return nrOpenedFiles == 0 ? withoutPercentageRoot : nrOpenedFiles > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot;
    }

    /**
     * Fills the shared number node with the context's maximum, prefixed by three spaces so the
     * measured text is wider than the bare number, and returns the widest layout, which includes
     * the bar.
     */
    public RendererNode getMaximumVersion(EntryContext context) {
        numberNode.setNumber(context.getMaxOpenedFiles(), "   " + getNrOfOpenedFilesText(context.getMaxOpenedFiles()));
        return withPercentageRoot;
    }

    public RendererNode getMinimumVersion(EntryContext context) {
        numberNode.setNumber(context.getMaxOpenedFiles(), getNrOfOpenedFilesText(context.getMaxOpenedFiles()));
        return withPercentageRoot;
    }

    /**
     * Merges several entries into one by summing their counts; for the total, displayed, and
     * parent values, whichever entry seen last that has them provides the value, and they are not
     * summed.
     */
    private NrOfOpenedFiles getCombinedOpenedFiles(Object[] openedFiles) {
        long nrOfOpenedFiles = 0 ;
        long totalOpenedFiles = 0 ;
        long parentOpenedFiles = 0 ;
        long displayedOpenedFiles = 0 ;
        boolean totalOpenedFilesKnown = false ;
        boolean parentOpenedFilesKnown = false ;
        boolean displayedOpenedFilesKnown = false ;
        boolean showSign = false ;
        for (Object entry : openedFiles) {
            NrOfOpenedFiles openedFile = (NrOfOpenedFiles) entry;
            nrOfOpenedFiles += openedFile.getNrOfOpenedFiles();
            // Only entries that report a percentage contribute total, displayed, or parent counts;
            // the rest add only to the sum.
            if (openedFile.hasPercentage()) {
                if (openedFile.hasParentOpenedFilesPercentage()) {
                    parentOpenedFiles = openedFile.getNrOfParentOpenedFiles() ;
                    parentOpenedFilesKnown = true ;
                } 
                if (openedFile.hasDisplayedOpenedFilesPercentage()) {
                    displayedOpenedFiles = openedFile.getNrOfDisplayedOpenedFiles() ;
                    displayedOpenedFilesKnown = true ;
                }
                totalOpenedFiles = openedFile.getTotalNrOfOpenedFiles();
                totalOpenedFilesKnown = true;
            }
            // The sign is shown if any single entry asks for it.
            showSign |= openedFile.showSign();
        }
        // The constructor is chosen by the richest information found: parent beats displayed, and
        // displayed beats total. For an empty array all flags stay false, so the result is a plain
        // count of 0.
        if (parentOpenedFilesKnown) {
            return new NrOfOpenedFiles(nrOfOpenedFiles, totalOpenedFiles, displayedOpenedFiles, parentOpenedFiles);
        } else if (displayedOpenedFilesKnown) {
            return new NrOfOpenedFiles(nrOfOpenedFiles, totalOpenedFiles, displayedOpenedFiles); 
        } else if (totalOpenedFilesKnown) {
            return new NrOfOpenedFiles(nrOfOpenedFiles, totalOpenedFiles, showSign);
        } else {
            return new NrOfOpenedFiles(nrOfOpenedFiles);
        }
    }

    /**
     * Renders a group of entries as one cell through the merged entry; the branches mirror
     * getRenderer but test the merged entry's flags directly.
     */
    @Override
    public RendererNode getRendererForOtherChildren(ProviderEntry[] objects, EntryContext context) {
        NrOfOpenedFiles nrOfOpenedFiles = getCombinedOpenedFiles(objects) ;
        final boolean showSign = nrOfOpenedFiles.showSign();
        final long nrOpenedFiles = nrOfOpenedFiles.getNrOfOpenedFiles() ;
        numberNode.setNumber(nrOpenedFiles, (showSign && nrOpenedFiles > 0 ? "+ " : "") + getNrOfOpenedFilesText(nrOpenedFiles));
        if (nrOfOpenedFiles.hasParentOpenedFilesPercentage()) {
            percentageNode.setPercentage(nrOfOpenedFiles.getParentOpenedFilesPercentage(), 
                                         nrOfOpenedFiles.getDisplayedOpenedFilesPercentage(), 
                                         nrOfOpenedFiles.getTotalOpenedFilesPercentage());
            return showSign && nrOpenedFiles != 0 ? 
                    nrOpenedFiles > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot
                    :  withPercentageRoot;
        } else if (nrOfOpenedFiles.hasDisplayedOpenedFilesPercentage()) {
            percentageNode.setPercentage(nrOfOpenedFiles.getDisplayedOpenedFilesPercentage(), 
                                         nrOfOpenedFiles.getTotalOpenedFilesPercentage(), 
                                         0.0);
            return showSign && nrOpenedFiles != 0 ? 
                    nrOpenedFiles > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot
                    :  withPercentageRoot;
        } else if (nrOfOpenedFiles.hasPercentage()) {
            // In this case only the total share is known, so it fills the first bar level and the
            // other two stay at zero.
            percentageNode.setPercentage(nrOfOpenedFiles.getTotalOpenedFilesPercentage(), 0.0, 0.0);
            return showSign && nrOpenedFiles != 0 ? 
                    nrOpenedFiles > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot
                    :  withPercentageRoot;
        } else {
            return showSign && nrOpenedFiles != 0 ? 
                    nrOpenedFiles > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot 
                            : withoutPercentageRoot;
        }
    }

    /**
     * Combined items are rendered exactly like the "other children" group.
     */
    @Override
    public RendererNode getRendererForCombinedItems(ProviderEntry[] objects, EntryContext context) {
        return getRendererForOtherChildren(objects, context);
    }

    /**
     * Builds a multi-line tooltip: the formatted count, then one line for each known percentage,
     * from the most specific share down to the snapshot share.
     */
    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context) {
        if (entry instanceof NrOfOpenedFilesDiff) {
            return getDiffToolTip((NrOfOpenedFilesDiff) entry, context);
        } else {
            NrOfOpenedFiles nrOfOpenedFiles = (NrOfOpenedFiles) entry;
            StringBuilder result = new StringBuilder(I18n.___3("{0} opened files", integerFormat.format(nrOfOpenedFiles.getNrOfOpenedFiles())));
            if (nrOfOpenedFiles.hasParentOpenedFilesPercentage()) {
                // The asserts state the assumption that a parent share comes with displayed and
                // total shares, and a displayed share with a total share; they are checked only
                // when assertions are enabled.
                assert nrOfOpenedFiles.hasTotalOpenedFilesPercentage() ;
                assert nrOfOpenedFiles.hasDisplayedOpenedFilesPercentage() ;
                result.append("\n");
                result.append(I18n.__("Percentage", "{0} of the root's opened files", percentageFormat.format(nrOfOpenedFiles.getParentOpenedFilesPercentage())));
                result.append("\n");
                result.append(I18n.__("Percentage", "{0} of the view's opened files", percentageFormat.format(nrOfOpenedFiles.getDisplayedOpenedFilesPercentage())));
                result.append("\n");
                result.append(I18n.__("Percentage", "{0} of the snapshot's opened files", percentageFormat.format(nrOfOpenedFiles.getTotalOpenedFilesPercentage())));
            } else if (nrOfOpenedFiles.hasDisplayedOpenedFilesPercentage()) {
                assert nrOfOpenedFiles.hasTotalOpenedFilesPercentage() ;
                result.append("\n");
                result.append(I18n.__("Percentage", "{0} of the view's opened files", percentageFormat.format(nrOfOpenedFiles.getDisplayedOpenedFilesPercentage())));
                result.append("\n");
                result.append(I18n.__("Percentage", "{0} of the snapshot's opened files", percentageFormat.format(nrOfOpenedFiles.getTotalOpenedFilesPercentage())));
            } else if (nrOfOpenedFiles.hasTotalOpenedFilesPercentage()) {
                result.append("\n");
                result.append(I18n.__("Percentage", "{0} of the snapshot's opened files", percentageFormat.format(nrOfOpenedFiles.getTotalOpenedFilesPercentage())));
            }
            return result.toString();
        }
    }

    /**
     * For diffs, the percentage is printed as an absolute value, so a change of -25% reads as
     * 25.00% of the other view's files, and the other view's absolute count follows it on its own
     * line.
     */
    private String getDiffToolTip(NrOfOpenedFilesDiff entry, EntryContext context) {
        StringBuilder result = new StringBuilder(I18n.___3("{0} opened files", integerFormat.format(entry.getNrOfOpenedFiles())));
        if (entry.hasTotalOpenedFilesPercentage()) {
            final double percentage = Math.abs(entry.getTotalOpenedFilesPercentage()) ;
            result.append("\n");
            result.append(I18n.__("Percentage", "{0} of the other view's opened files", percentageFormat.format(percentage)));
            result.append("\n");
            result.append(I18n.___3("{0} opened files in the other view", integerFormat.format(entry.getOtherNrOfOpenedFiles())));
        }
        return result.toString() ;
    }

    /**
     * Shared formatting helper for counts, used both for cell text and for the padded
     * maximum-width text.
     */
    public String getNrOfOpenedFilesText(long nrOfOpenedFiles) {
        return integerFormat.format(nrOfOpenedFiles);
    }

    /**
     * Formats a raw fraction with the fixed two-digit percent format, e.g. 0.0712 becomes roughly
     * 7.12%.
     */
    public String getPercentageText(double percentage) {
        return percentageFormat.format(percentage);
    }

    /**
     * The group tooltip reuses getToolTip on the merged entry, so its text follows the same branch
     * rules as a single entry.
     */
    @Override
    public String getToolTipForOtherChildren(ProviderEntry[] objects, EntryContext context) {
        return getToolTip(getCombinedOpenedFiles(objects), context);
    }

    /**
     * Combined items share the group tooltip.
     */
    @Override
    public String getToolTipForCombinedItems(ProviderEntry[] objects, EntryContext context) {
        return getToolTipForOtherChildren(objects, context);
    }

}
