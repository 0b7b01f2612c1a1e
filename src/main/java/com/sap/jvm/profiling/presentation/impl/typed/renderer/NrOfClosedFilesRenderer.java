/*
 * Renders the number of closed files for profiling entries as a cell and a tooltip: a
 * locale-formatted count, sometimes signed, sometimes followed by a percentage bar. The
 * constructor builds six fixed node trees that all share one number node and one percentage-bar
 * node. Each render call writes the current values into those shared nodes and returns one tree,
 * so a returned tree shows only the latest call's values. Diff entries go through a separate path
 * that always signs the count and never shows the bar. Groups of entries are first folded into one
 * synthetic entry, which is then rendered or described like a single entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedFilesDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public final class NrOfClosedFilesRenderer extends QuantityRendererBase {
	/**
	 * Theme tags handed to theme.decorate: the three number tags wrap the same number node for the
	 * neutral, negative and positive cases, and the bar tag wraps the percentage bar.
	 */
	public static final String NUMBER_TAG = "nrOfClosedFiles.number";
	public static final String NEG_NUMBER_TAG = "nrOfClosedFiles.neg-number";
	public static final String POS_NUMBER_TAG = "nrOfClosedFiles.pos-number";
	public static final String PERCENTAGE_TAG = "nrOfClosedFiles.percentage";
	public static final String PERCENTAGE_BAR_TAG = "nrOfClosedFiles.percentage-bar";
	
	/**
	 * Locale-aware integer format, shared by cell text and tooltips so both show a count the same
	 * way; negative counts get the format's own minus sign.
	 */
	private final NumberFormat integerFormat;
	/**
	 * Percent formatting multiplies by 100, so 0.1234 prints as 12.34% in an English locale.
	 */
	private final NumberFormat percentageFormat;
	
	/**
	 * The same number node and bar node sit inside every root below, so mutating them changes
	 * whichever root is returned.
	 */
	private final NumberNode numberNode;
	private final PercentageBarNode percentageNode;
	
	/**
	 * Roots without a bar: one for unsigned or zero counts, one for positive and one for negative
	 * signed counts.
	 */
	private final RendererNode withoutPercentageRoot;
	private final RendererNode withoutPercentagePositiveRoot;
	private final RendererNode withoutPercentageNegativeRoot;
	
	/**
	 * Roots with a bar, using the same neutral, positive and negative split as the roots without a
	 * bar.
	 */
	private final RendererNode withPercentageRoot;
	private final RendererNode withPercentagePositiveRoot;
	private final RendererNode withPercentageNegativeRoot;
	

	public NrOfClosedFilesRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener){
		// The axis model uses the theme's number locale, the same locale as the two formats below.
		super(listener, new NumberAxisModel(theme.getNumberLocale()));
		
		this.integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
		this.percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
		// Fixing both minimum and maximum digits makes 0.5 print as 50.00% rather than 50%.
		percentageFormat.setMinimumFractionDigits(2);
		percentageFormat.setMaximumFractionDigits(2);
		
		this.numberNode = viewer.newNumberNode();
		this.percentageNode = viewer.newPercentageBarNode();
		
		this.withoutPercentageRoot = viewer.newAlignNode(1, theme.decorate(NUMBER_TAG, viewer, numberNode));
		this.withoutPercentagePositiveRoot = viewer.newAlignNode(1, theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
		this.withoutPercentageNegativeRoot = viewer.newAlignNode(1, theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));
		
		// Number, a space node of 10 and the decorated bar are placed together in one ordered
		// multi-child node, in that listed order.
		this.withPercentageRoot = viewer.newAlignNode(1,
				viewer.newOrderedMultiChildNode(new int[] {0, 1, 2}, new RendererNode[] {
						theme.decorate(NUMBER_TAG, viewer, numberNode),
						viewer.newSpaceNode(10),
						theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
				}));
		this.withPercentagePositiveRoot = viewer.newAlignNode(1,
				viewer.newOrderedMultiChildNode(new int[] {0, 1, 2}, new RendererNode[] {
						theme.decorate(POS_NUMBER_TAG, viewer, numberNode),
						viewer.newSpaceNode(10),
						theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
				}));
		this.withPercentageNegativeRoot = viewer.newAlignNode(1,
				viewer.newOrderedMultiChildNode(new int[] {0, 1, 2}, new RendererNode[] {
						theme.decorate(NEG_NUMBER_TAG, viewer, numberNode),
					viewer.newSpaceNode(10),
						theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
				}));
	}
	
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
		// Diff entries are dispatched first; any other entry must be a NrOfClosedFiles or the cast
		// below throws ClassCastException.
		if(entry instanceof NrOfClosedFilesDiff)
			return getDiffRenderer((NrOfClosedFilesDiff)entry, context);
		
		final NrOfClosedFiles nrOfClosedFiles = (NrOfClosedFiles) entry;
		final boolean showSign = nrOfClosedFiles.showSign();
		
		// Only a positive count with showSign gets a "+ " prefix; e.g. 3 shows "+ 3", while -3
		// shows "-3" from the format itself and 0 shows "0".
		numberNode.setNumber(nrOfClosedFiles.getNrOfClosedFiles(),
				(showSign && nrOfClosedFiles.getNrOfClosedFiles() > 0 ? "+ " : "") +
				getNrOfClosedFilesText(nrOfClosedFiles.getNrOfClosedFiles()));
		
		// The most detailed percentage set wins: parent, displayed and total together, else
		// displayed and total, else the single percentage, with unused slots filled by 0.
		if (nrOfClosedFiles.hasPercentage()) {
			// Figure percentages for display
			if (nrOfClosedFiles.hasParentClosedFilesPercentage())
				percentageNode.setPercentage(nrOfClosedFiles.getParentClosedFilesPercentage(),
						nrOfClosedFiles.getDisplayedClosedFilesPercentage(),
						nrOfClosedFiles.getTotalClosedFilesPercentage());
			else if (nrOfClosedFiles.hasDisplayedClosedFilesPercentage())
				percentageNode.setPercentage(nrOfClosedFiles.getDisplayedClosedFilesPercentage(),
						nrOfClosedFiles.getTotalClosedFilesPercentage(), 0);
			else
				percentageNode.setPercentage(nrOfClosedFiles.getPercentage(), 0, 0);
			
			// Signed root only when the sign is shown and the count is non-zero, otherwise the neutral root
			return nrOfClosedFiles.showSign() && nrOfClosedFiles.getNrOfClosedFiles() != 0 ?
					nrOfClosedFiles.getNrOfClosedFiles() > 0? withPercentagePositiveRoot : withPercentageNegativeRoot
					: withPercentageRoot;
		} else
			// Signed root only when the sign is shown and the count is non-zero, otherwise the neutral root
			return (showSign && nrOfClosedFiles.getNrOfClosedFiles() != 0) ?
					(nrOfClosedFiles.getNrOfClosedFiles() > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot)
					: withoutPercentageRoot;
	}

	/**
	 * The diff sign is shown whenever the count is non-zero, without checking showSign; 5 gives "+
	 * 5" with the positive root, -5 the negative root, 0 the neutral root.
	 */
	private RendererNode getDiffRenderer(NrOfClosedFilesDiff nrOfClosedFiles, @SuppressWarnings("unused") EntryContext context) {
		final long nrClosedFiles = nrOfClosedFiles.getNrOfClosedFiles();
		
		// For diffs the sign is always shown
		numberNode.setNumber(nrClosedFiles,
				(nrClosedFiles > 0? "+ " : "") + getNrOfClosedFilesText(nrClosedFiles));

		// Neutral root for a zero count, otherwise the signed root
		return nrClosedFiles == 0 ? withoutPercentageRoot :
			(nrClosedFiles > 0? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot);
	}
	
	/**
	 * Pads the context's maximum count with three leading spaces and returns the root that has the
	 * bar; the bar keeps whatever percentage the last render call set.
	 */
	public RendererNode getMaximumVersion(EntryContext context) {
		numberNode.setNumber(context.getMaxClosedFiles(), "   "+getNrOfClosedFilesText(context.getMaxClosedFiles()));
		return withPercentageRoot;
	}

	public RendererNode getMinimumVersion(EntryContext context) {
		// Uses the same maximum count, without padding, and also returns the root that has the
		// bar.
		numberNode.setNumber(context.getMaxClosedFiles(), getNrOfClosedFilesText(context.getMaxClosedFiles()));
		return withPercentageRoot;
	}

	/**
	 * Folds entries into one: counts are summed, but parent, displayed and total values are taken
	 * from the last entry that has them, not added. Every element must be a NrOfClosedFiles. An
	 * empty array yields the plain constructor with a count of 0.
	 */
	private NrOfClosedFiles getCombinedClosedFiles(Object[] entries) {
		long nrOfClosedFilesSum = 0;
		long total = 0;
		long displayed = 0;
		long parent = 0;
		boolean hasPercentage = false;
		boolean hasDisplayed = false;
		boolean hasParent = false;
		boolean showSign = false;
		
		for (Object o : entries) {
			final NrOfClosedFiles nrOfClosedFiles = (NrOfClosedFiles) o;
			
			nrOfClosedFilesSum += nrOfClosedFiles.getNrOfClosedFiles();
			if (nrOfClosedFiles.hasPercentage()) {
				if (nrOfClosedFiles.hasParentClosedFilesPercentage()) {
					// Overwritten on each matching entry, so for counts 2 and 5 with parent values
					// 40 and 60 the result is a sum of 7 and a parent value of 60.
					parent = nrOfClosedFiles.getNrOfParentClosedFiles();
					hasParent = true;
				}
				if (nrOfClosedFiles.hasDisplayedClosedFilesPercentage()) {
					displayed = nrOfClosedFiles.getNrOfDisplayedClosedFiles();
					hasDisplayed = true;
				}
				total = nrOfClosedFiles.getTotalNrOfClosedFiles();
				hasPercentage = true;
			}
			// One signed entry is enough to mark the whole group as signed.
			showSign |= nrOfClosedFiles.showSign();
		}
		
		final NrOfClosedFiles allNrOfCFs;
		// The most detailed constructor is chosen; showSign is passed only to the total-only
		// constructor.
		if (hasParent)
			allNrOfCFs = new NrOfClosedFiles(nrOfClosedFilesSum, total, displayed, parent);
		else if (hasDisplayed)
			allNrOfCFs = new NrOfClosedFiles(nrOfClosedFilesSum, total, displayed);
		else if (hasPercentage)
			allNrOfCFs = new NrOfClosedFiles(nrOfClosedFilesSum, total, showSign);
		else
			allNrOfCFs = new NrOfClosedFiles(nrOfClosedFilesSum);
		return allNrOfCFs;
	}

	@Override
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context) {
		// Mirrors getRenderer on the combined entry, except that the total-only case draws
		// getTotalClosedFilesPercentage rather than getPercentage.
		final NrOfClosedFiles allNrOfCFs = getCombinedClosedFiles(entries);
		final boolean showSign = allNrOfCFs.showSign();
		
		final long nrOfClosedFilesSum = allNrOfCFs.getNrOfClosedFiles();
		numberNode.setNumber(nrOfClosedFilesSum,
				(showSign && nrOfClosedFilesSum > 0 ? "+ " : "") +
				getNrOfClosedFilesText(nrOfClosedFilesSum));
		
		if (allNrOfCFs.hasParentClosedFilesPercentage()) {
			percentageNode.setPercentage(allNrOfCFs.getParentClosedFilesPercentage(),
					allNrOfCFs.getDisplayedClosedFilesPercentage(),
					allNrOfCFs.getTotalClosedFilesPercentage());
			// All three bar branches pick their root the same way; only the bar values differ.
			return showSign && nrOfClosedFilesSum != 0 ?
					(nrOfClosedFilesSum > 0? withPercentagePositiveRoot : withPercentageNegativeRoot)
					: withPercentageRoot;
		} else if (allNrOfCFs.hasDisplayedClosedFilesPercentage()) {
			percentageNode.setPercentage(allNrOfCFs.getDisplayedClosedFilesPercentage(),
					allNrOfCFs.getTotalClosedFilesPercentage(), 0);
			return showSign && nrOfClosedFilesSum != 0 ?
					(nrOfClosedFilesSum > 0? withPercentagePositiveRoot : withPercentageNegativeRoot)
					: withPercentageRoot;
		} else if (allNrOfCFs.hasPercentage()) {
			percentageNode.setPercentage(allNrOfCFs.getTotalClosedFilesPercentage(), 0, 0);
			return showSign && nrOfClosedFilesSum != 0 ?
					(nrOfClosedFilesSum > 0? withPercentagePositiveRoot : withPercentageNegativeRoot)
					: withPercentageRoot;
		} else
			return showSign && nrOfClosedFilesSum != 0 ?
					(nrOfClosedFilesSum > 0? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot)
					: withoutPercentageRoot;
	}

	@Override
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context) {
		// Combined items are treated exactly like other children, by summing them.
		return getRendererForOtherChildren(entries, context);
	}

	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context) {
		// The first line is always the count. Then one to three percentage lines are added, from
		// the most detailed level the entry has.
		if(entry instanceof NrOfClosedFilesDiff)
			return getDiffToolTip((NrOfClosedFilesDiff)entry, context);
		
		final StringBuilder result = new StringBuilder(
				I18n.___3("{0} closed files", integerFormat.format(((NrOfClosedFiles) entry).getNrOfClosedFiles()))
			);
		if (((NrOfClosedFiles) entry).hasParentClosedFilesPercentage()) {
			// The asserts state that a parent percentage implies total and displayed ones; they
			// are checked only when assertions are enabled.
			assert ((NrOfClosedFiles) entry).hasTotalClosedFilesPercentage();
			assert ((NrOfClosedFiles) entry).hasDisplayedClosedFilesPercentage();
			result.append("\n");
			result.append(I18n.__("Percentage", "{0} of the root's closed files", percentageFormat.format(((NrOfClosedFiles)entry).getParentClosedFilesPercentage())));
			result.append("\n");
			result.append(I18n.__("Percentage", "{0} of the view's closed files", percentageFormat.format(((NrOfClosedFiles)entry).getDisplayedClosedFilesPercentage())));
			result.append("\n");
			result.append(I18n.__("Percentage", "{0} of the snapshot's closed files", percentageFormat.format(((NrOfClosedFiles)entry).getTotalClosedFilesPercentage())));
		} else if (((NrOfClosedFiles) entry).hasDisplayedClosedFilesPercentage()) {
			assert ((NrOfClosedFiles) entry).hasTotalClosedFilesPercentage();
			result.append("\n");
			result.append(I18n.__("Percentage", "{0} of the view's closed files", percentageFormat.format(((NrOfClosedFiles)entry).getDisplayedClosedFilesPercentage())));
			result.append("\n");
			result.append(I18n.__("Percentage", "{0} of the snapshot's closed files", percentageFormat.format(((NrOfClosedFiles)entry).getTotalClosedFilesPercentage())));
		} else if (((NrOfClosedFiles) entry).hasTotalClosedFilesPercentage()) {
			result.append("\n");
			result.append(I18n.__("Percentage", "{0} of the snapshot's closed files", percentageFormat.format(((NrOfClosedFiles)entry).getTotalClosedFilesPercentage())));
		}
		return result.toString();
	}

	private String getDiffToolTip(NrOfClosedFilesDiff entry, @SuppressWarnings("unused") EntryContext context) {
		final StringBuilder result = new StringBuilder(
				I18n.___3("{0} closed files", integerFormat.format(entry.getNrOfClosedFiles()))
			);
		if (entry.hasTotalClosedFilesPercentage()) {
			// The absolute value makes a negative diff percentage print without a sign, e.g. -0.25
			// prints as 25.00%.
			final double percentage = Math.abs(entry.getTotalClosedFilesPercentage());
			result.append("\n");
			result.append(I18n.__("Percentage", "{0} of the other view's closed files", percentageFormat.format(percentage)));
			result.append("\n");
			// The count in the other view is shown only together with the percentage line.
			result.append(I18n.___3("{0} closed files in the other view", integerFormat.format(entry.getOtherNrOfClosedFiles())));
		}
		return result.toString();
	}

	/**
	 * Returns the formatted number of closed files.
	 * 
	 * @param nrOfClosedFiles Number of closed files to format
	 * 
	 * @return the formatted number of closed files
	 */
	public String getNrOfClosedFilesText(long nrOfClosedFiles) {
		// No sign prefix is added here; the render methods prepend "+ " themselves.
		return integerFormat.format(nrOfClosedFiles);
	}
	
	/**
	 * Returns the formatted percentage text.
	 * 
	 * @param percentage Percentage to format
	 * 
	 * @return the formatted percentage
	 */
	public String getPercentageText(double percentage) {
		return percentageFormat.format(percentage);
	}
	
	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context) {
		// The tooltip therefore shows the summed count, next to percentages taken from the last
		// entry that had them.
		final NrOfClosedFiles allNrOfCFs = getCombinedClosedFiles(entries);
		return getToolTip(allNrOfCFs, context);
	}

	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context) {
		// Delegates, so combined-item tooltips match the other-children tooltip.
		return getToolTipForOtherChildren(entries, context);
	}
}
