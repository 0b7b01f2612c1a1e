/*
 * Renders object counts for profiling tree entries as a decorated number inside an align node,
 * optionally followed by a percentage bar, and builds the matching tooltip text. The constructor
 * builds six node trees once, and they all share one NumberNode and one PercentageBarNode. Each
 * render call writes the entry's values into those shared nodes and returns the tree whose
 * decoration tags match the sign and the available percentages. A returned tree therefore shows
 * only the most recently rendered entry. Groups of entries are first summed into one NrOfObjects
 * by getCombinedObjects, both for rendering and for tooltips.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjectsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public final class NrOfObjectsRenderer extends QuantityRendererBase {
	
	/**
	 * Tags passed to theme.decorate to pick the styling; the POS and NEG variants are used only
	 * when a sign is shown and the count is nonzero.
	 */
	public static final String NUMBER_TAG="nrOfObjects.number";
	public static final String NEG_NUMBER_TAG="nrOfObjects.neg-number";
	public static final String POS_NUMBER_TAG="nrOfObjects.pos-number";
	public static final String PERCENTAGE_TAG="nrOfObjects.percentage";
	public static final String PERCENTAGE_BAR_TAG="nrOfObjects.percentage-bar";
	
	/**
	 * Both formats use the theme's number locale, the same locale given to the axis model, so axis
	 * labels and cell text agree.
	 */
	private final NumberFormat integerFormat;
	private final NumberFormat percentageFormat;

	/**
	 * These two nodes are shared by all six roots, so every render method must set them before
	 * returning a root.
	 */
	private final NumberNode numberNode;
	private final PercentageBarNode percentageNode;
	
	private final RendererNode withoutPercentageRoot;
	private final RendererNode withoutPercentagePositiveRoot;
	private final RendererNode withoutPercentageNegativeRoot;
	
	/**
	 * The with-percentage roots lay out the decorated number, a space node of 10 and the decorated
	 * bar in order 0, 1, 2.
	 */
	private final RendererNode withPercentageRoot;
	private final RendererNode withPercentagePositiveRoot;
	private final RendererNode withPercentageNegativeRoot;
	
	public NrOfObjectsRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
		super (listener, new NumberAxisModel(theme.getNumberLocale()));
		
		integerFormat=NumberFormat.getInstance(theme.getNumberLocale());
		percentageFormat=NumberFormat.getPercentInstance(theme.getNumberLocale());
		// Pinning both the minimum and the maximum to 2 always gives two fraction digits, e.g.
		// 0.1234 becomes "12.34%" in an English locale.
		percentageFormat.setMinimumFractionDigits(2);
		percentageFormat.setMaximumFractionDigits(2);
		
		numberNode = viewer.newNumberNode();
		percentageNode = viewer.newPercentageBarNode();
		
		withoutPercentageRoot = viewer.newAlignNode(
			1,
			theme.decorate(NUMBER_TAG, viewer, numberNode)
		);
		
		withoutPercentagePositiveRoot = viewer.newAlignNode(
			1,
			theme.decorate(POS_NUMBER_TAG, viewer, numberNode)
		);
		
		withoutPercentageNegativeRoot = viewer.newAlignNode(
			1,
			theme.decorate(NEG_NUMBER_TAG, viewer, numberNode)
		);
		
		withPercentageRoot = viewer.newAlignNode(
			1,
			viewer.newOrderedMultiChildNode(
				new int[] { 0, 1, 2 },
				new RendererNode[] {
					theme.decorate(NUMBER_TAG, viewer, numberNode),
					viewer.newSpaceNode(10),
					theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
				}
			)
		);
		
		withPercentagePositiveRoot = viewer.newAlignNode(
			1,
			viewer.newOrderedMultiChildNode(
				new int[] { 0, 1, 2 },
				new RendererNode[] {
					theme.decorate(POS_NUMBER_TAG, viewer, numberNode),
					viewer.newSpaceNode(10),
					theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
				}
			)
		);
		
		withPercentageNegativeRoot = viewer.newAlignNode(
			1,
			viewer.newOrderedMultiChildNode(
				new int[] { 0, 1, 2 },
				new RendererNode[] {
					theme.decorate(NEG_NUMBER_TAG, viewer, numberNode),
					viewer.newSpaceNode(10),
					theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
				}
			)
		);
	}

	/**
	 * Fills the shared nodes from a single entry and picks one of the six roots from the sign and
	 * the percentage levels.
	 */
	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
		// Diff entries take their own path, which always shows a sign and never a percentage bar.
		if (entry instanceof NrOfObjectsDiff)
			return getDiffRenderer((NrOfObjectsDiff)entry, context);
		
		// Any entry that is not a diff is cast directly, so an entry of another type throws
		// ClassCastException.
		final NrOfObjects nrOfObjects=(NrOfObjects)entry;
		
		final boolean showSign=nrOfObjects.showSign();
		// The "+ " prefix is added only when showSign is set and the count is positive; negatives
		// get their minus from the formatter, e.g. showSign with 42 gives "+ 42" and with -7 gives
		// "-7".
		numberNode.setNumber(nrOfObjects.getNrOfObjects(), (showSign && nrOfObjects.getNrOfObjects()>0 ? "+ " : "")+ getNrOfObjectsText(nrOfObjects.getNrOfObjects()));
		
		if (nrOfObjects.hasPercentage()) {
			// by default, the percentage bar displays data from a single percentage only. Now we override this for the cases when multiple percentages can be shown...
			if (nrOfObjects.hasParentObjectsPercentage()) {
				// When a parent percentage exists, all three levels are passed to the bar, in the
				// order parent, displayed, total.
				percentageNode.setPercentage(nrOfObjects.getParentObjectsPercentage(), nrOfObjects.getDisplayedObjectsPercentage(), nrOfObjects.getTotalObjectsPercentage());
			} else if (nrOfObjects.hasDisplayedObjectsPercentage()) {
				percentageNode.setPercentage(nrOfObjects.getDisplayedObjectsPercentage(), nrOfObjects.getTotalObjectsPercentage(), 0);
			} else 
				percentageNode.setPercentage(nrOfObjects.getPercentage(), 0, 0);
			
			// A signed count of zero falls back to the neutral root, so zero is never styled as
			// positive or negative.
			return nrOfObjects.showSign() && nrOfObjects.getNrOfObjects()!=0 ? 
					(nrOfObjects.getNrOfObjects()>0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
		} else {
			return nrOfObjects.showSign() && nrOfObjects.getNrOfObjects()!=0 ? 
					(nrOfObjects.getNrOfObjects()>0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot) : withoutPercentageRoot;
		}
	}
	
	/**
	 * The sign is always applied here: 5 gives "+ 5" on the positive root, -5 uses the negative
	 * root, and 0 uses the neutral root without a prefix.
	 */
	private RendererNode getDiffRenderer(NrOfObjectsDiff nrOfObjects, EntryContext context) {
		final long nrObjects=nrOfObjects.getNrOfObjects();
		numberNode.setNumber(nrObjects, (nrObjects>0 ? "+ " : "")+ getNrOfObjectsText(nrObjects));
		return nrObjects==0 ? withoutPercentageRoot : (nrObjects>0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot);
	}

	/**
	 * Fills the number node with the context's maximum count, prefixed by three spaces, and
	 * returns the root that includes the bar.
	 */
	@Override
	public RendererNode getMaximumVersion(EntryContext context) {
		numberNode.setNumber(context.getMaxObjects(), "   " + getNrOfObjectsText(context.getMaxObjects()));
		return withPercentageRoot;
	}

	/**
	 * Same as getMaximumVersion but without the padding; it also uses the maximum count rather
	 * than a minimum.
	 */
	@Override
	public RendererNode getMinimumVersion(EntryContext context) {
		numberNode.setNumber(context.getMaxObjects(), getNrOfObjectsText(context.getMaxObjects()));
		return withPercentageRoot;
	}
	
	/**
	 * Sums the counts of all entries and keeps a total for each percentage level; a later entry
	 * overwrites the totals from earlier ones. For example, entries of 10 and 5 objects with
	 * displayed totals of 100 and 200 give a sum of 15 and a displayed total of 200.
	 */
	private NrOfObjects getCombinedObjects(Object[] entries) {
		long nrOfObjectsSum=0;
		long total1=0;
		long total2=0;
		long total3=0;
		boolean hasPercentage1=false;
		boolean hasPercentage2=false;
		boolean hasPercentage3=false;
		
		boolean showSign=false;
		
		// Every element is cast to NrOfObjects, including diff entries, which are handled as plain
		// counts here.
		for (Object entry : entries) {
			final NrOfObjects nrOfObjects=(NrOfObjects)entry;
			nrOfObjectsSum+=nrOfObjects.getNrOfObjects();
			
			if (nrOfObjects.hasPercentage()) {
				if (nrOfObjects.hasParentObjectsPercentage()) {
					total3=nrOfObjects.getNrOfParentObjects();
					hasPercentage3=true;
				}
				if (nrOfObjects.hasDisplayedObjectsPercentage()) {
					total2=nrOfObjects.getNrOfDisplayedObjects();
					hasPercentage2=true;
				}
				// The snapshot total is taken from any entry that has a percentage at all, so
				// hasPercentage1 is set whenever hasPercentage2 or hasPercentage3 is.
				total1=nrOfObjects.getTotalNrOfObjects();
				hasPercentage1=true;
			}
			
			// The sign flag is OR-ed, so one signed entry makes the sum signed.
			showSign|=nrOfObjects.showSign();
		}
		
		// The deepest level seen picks the constructor; showSign is passed only in the total-only
		// case.
		if (hasPercentage3)
			return new NrOfObjects(nrOfObjectsSum, total1, total2, total3);
		else if (hasPercentage2)
			return new NrOfObjects(nrOfObjectsSum, total1, total2);
		else if (hasPercentage1)
			return new NrOfObjects(nrOfObjectsSum, total1, showSign);
		else 
			return new NrOfObjects(nrOfObjectsSum);
	}

	/**
	 * Renders the summed entries with the same sign and zero rules as getRenderer, and checks the
	 * percentage levels from parent down to total.
	 */
	@Override
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context) {
		final NrOfObjects nrOfObjects=getCombinedObjects(entries);
		
		final boolean showSign=nrOfObjects.showSign();
		
		long nrOfObjectsSum = nrOfObjects.getNrOfObjects();
		numberNode.setNumber(nrOfObjectsSum, (showSign && nrOfObjectsSum>0 ? "+ " : "")+ getNrOfObjectsText(nrOfObjectsSum));
			
		if (nrOfObjects.hasParentObjectsPercentage()) {
			percentageNode.setPercentage(nrOfObjects.getParentObjectsPercentage(), nrOfObjects.getDisplayedObjectsPercentage(), nrOfObjects.getTotalObjectsPercentage());
			return showSign && nrOfObjectsSum!= 0 ? 
					(nrOfObjectsSum>0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
		} else if (nrOfObjects.hasDisplayedObjectsPercentage()) {
			percentageNode.setPercentage(nrOfObjects.getDisplayedObjectsPercentage(), nrOfObjects.getTotalObjectsPercentage(), 0);
			return showSign && nrOfObjectsSum!= 0 ? 
					(nrOfObjectsSum>0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
		} else if (nrOfObjects.hasPercentage()) {
			// In the single-level case the bar shows the total percentage of the combined object.
			percentageNode.setPercentage(nrOfObjects.getTotalObjectsPercentage(), 0, 0);
			return showSign && nrOfObjectsSum!= 0 ? 
					(nrOfObjectsSum>0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
		} else
			return showSign && nrOfObjectsSum!= 0 ? 
					(nrOfObjectsSum>0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot) : withoutPercentageRoot;
	}

	/**
	 * Combined items render exactly like other children.
	 */
	@Override
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries,
			EntryContext context) {
		return getRendererForOtherChildren(entries, context);
	}

	/**
	 * Starts with the formatted count, then adds one line per available percentage level, deepest
	 * first. The asserts state that a parent percentage implies displayed and total percentages,
	 * and that a displayed percentage implies a total percentage.
	 */
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context) {
		if (entry instanceof NrOfObjectsDiff)
			return getDiffToolTip((NrOfObjectsDiff)entry, context);
		
		final NrOfObjects nrOfObjects=(NrOfObjects)entry;
		
		final StringBuilder result = new StringBuilder(
			I18n.___3("{0} objects", integerFormat.format(nrOfObjects.getNrOfObjects()))
		);
		if (nrOfObjects.hasParentObjectsPercentage()) {
			assert nrOfObjects.hasTotalObjectsPercentage();
			assert nrOfObjects.hasDisplayedObjectsPercentage();
			
			result.append("\n");
			result.append(
				I18n.__("Percentage", "{0} of the root's objects", percentageFormat.format(nrOfObjects.getParentObjectsPercentage()))
			);
			result.append("\n");
			result.append(
				I18n.__("Percentage", "{0} of the view's objects", percentageFormat.format(nrOfObjects.getDisplayedObjectsPercentage()))
			);
			result.append("\n");
			result.append(
				I18n.__("Percentage", "{0} of the snapshot's objects", percentageFormat.format(nrOfObjects.getTotalObjectsPercentage()))
			);
		} else if (nrOfObjects.hasDisplayedObjectsPercentage()) {
			assert nrOfObjects.hasTotalObjectsPercentage();
			
			result.append("\n");
			result.append(
				I18n.__("Percentage", "{0} of the view's objects", percentageFormat.format(nrOfObjects.getDisplayedObjectsPercentage()))
			);
			result.append("\n");
			result.append(
				I18n.__("Percentage", "{0} of the snapshot's objects", percentageFormat.format(nrOfObjects.getTotalObjectsPercentage()))
			);			
		} else if (nrOfObjects.hasTotalObjectsPercentage()) {
			result.append("\n");
			result.append(
				I18n.__("Percentage", "{0} of the snapshot's objects", percentageFormat.format(nrOfObjects.getTotalObjectsPercentage()))
			);
		}
		
		return result.toString();
	}
	
	/**
	 * The diff tooltip adds the share of the other view and the other view's count, but only when
	 * a total percentage exists.
	 */
	private String getDiffToolTip(NrOfObjectsDiff entry, EntryContext context) {
		final StringBuilder result=new StringBuilder(I18n.___3("{0} objects", integerFormat.format(entry.getNrOfObjects())));
		
		if (entry.hasTotalObjectsPercentage()) {
			// The absolute value keeps the percentage unsigned, e.g. -0.05 is shown as "5.00%".
			final double percentage=Math.abs(entry.getTotalObjectsPercentage());
			result.append("\n");
			result.append(
					I18n.__("Percentage", "{0} of the other view's objects", percentageFormat.format(percentage))
			);	
			result.append("\n");
			result.append(
					I18n.___3("{0} objects in the other view", integerFormat.format(entry.getOtherNrOfObjects()))
			);
		}
		
		return result.toString();
	}

	/**
	 * Public helpers that expose the locale formats, so callers format numbers the same way the
	 * nodes do.
	 */
	public String getNrOfObjectsText(long nrOfObjects) {
		return integerFormat.format(nrOfObjects);
	}

	public String getPercentageText(double percentage) {
		return percentageFormat.format(percentage);
	}

	/**
	 * The combined tooltip is built from the same summed object that getRendererForOtherChildren
	 * renders, so the text and the cell agree.
	 */
	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries,
			EntryContext context) {
		return getToolTip(getCombinedObjects(entries), context);
	}

	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries,
			EntryContext context) {
		return getToolTipForOtherChildren(entries, context);
	}
}
