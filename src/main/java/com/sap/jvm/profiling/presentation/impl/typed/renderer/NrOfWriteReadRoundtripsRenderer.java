/*
 * Turns write/read roundtrip entries into renderer node trees and tooltip text for a profiling
 * viewer. The constructor builds one number node and one percentage bar node. It wraps them in six
 * prebuilt layouts: with or without the bar, each with a neutral, positive or negative theme
 * decoration. Each rendering method writes its value into those shared nodes and returns one of
 * the layouts, so a returned tree shows only the most recent call's data. Groups of entries are
 * first merged into one entry by getCombinedRoundtrips, then rendered or described like a single
 * entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.NumberAxisModel;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfWriteReadRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfWriteReadRoundtripsDiff;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.text.NumberFormat;

public final class NrOfWriteReadRoundtripsRenderer extends QuantityRendererBase {
	/**
	 * Theme keys passed to decorate; separate neutral, positive and negative number tags let the
	 * theme style a signed value differently from an unsigned one.
	 */
	public static final String NUMBER_TAG        = "nrOfRoundtrips.number";
	public static final String NEG_NUMBER_TAG    = "nrOfRoundtrips.neg-number";
	public static final String POS_NUMBER_TAG    = "nrOfRoundtrips.pos-number";
	public static final String PERCENTAGE_TAG     = "nrOfRoundtrips.percentage";
	public static final String PERCENTAGE_BAR_TAG = "nrOfRoundtrips.percentage-bar";

	/**
	 * Both formats use the theme's number locale, so digit grouping and decimal marks follow it.
	 */
	private final NumberFormat		integerFormat;
	private final NumberFormat		percentageFormat;

	/**
	 * Single instances shared by all six layouts below, so setting a value here changes what every
	 * layout shows.
	 */
	private final NumberNode        numberNode;
	private final PercentageBarNode percentageNode;

	/**
	 * Created once in the constructor; rendering only selects among these and never builds new
	 * nodes.
	 */
	private final RendererNode      withoutPercentageRoot;
	private final RendererNode      withoutPercentagePositiveRoot;
	private final RendererNode      withoutPercentageNegativeRoot;
	private final RendererNode      withPercentageRoot;
	private final RendererNode      withPercentagePositiveRoot;
	private final RendererNode      withPercentageNegativeRoot;

	public NrOfWriteReadRoundtripsRenderer(
			ModelViewer viewer, RendererThemeImpl theme,
			TypedModelListener modelListener) {
		super(modelListener, new NumberAxisModel(theme.getNumberLocale()));

		integerFormat = NumberFormat.getInstance(theme.getNumberLocale());
		percentageFormat = NumberFormat.getPercentInstance(theme.getNumberLocale());
		// The percent format multiplies a fraction by 100 and keeps exactly two decimals, so
		// 0.1234 prints as 12.34% in an English locale.
		percentageFormat.setMinimumFractionDigits(2);
		percentageFormat.setMaximumFractionDigits(2);

		numberNode = viewer.newNumberNode();
		percentageNode = viewer.newPercentageBarNode();

		withoutPercentageRoot  = viewer.newAlignNode(1,
				theme.decorate(NUMBER_TAG, viewer, numberNode));
		withoutPercentagePositiveRoot  = viewer.newAlignNode(1,
				theme.decorate(POS_NUMBER_TAG, viewer, numberNode));
		withoutPercentageNegativeRoot  = viewer.newAlignNode(1,
				theme.decorate(NEG_NUMBER_TAG, viewer, numberNode));
		// Number, spacer and bar are combined in the order given by the index array; the three
		// with-percentage roots differ only in the number's tag.
		withPercentageRoot    = viewer.newAlignNode(1,
				viewer.newOrderedMultiChildNode(
						new int[] { 0, 1, 2 },
						new RendererNode[] {
						     theme.decorate(NUMBER_TAG, viewer, numberNode),
						     viewer.newSpaceNode(10),
						     theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
						}));
		withPercentagePositiveRoot    = viewer.newAlignNode(1,
				viewer.newOrderedMultiChildNode(
						new int[] { 0, 1, 2 },
						new RendererNode[] {
						     theme.decorate(POS_NUMBER_TAG, viewer, numberNode),
						     viewer.newSpaceNode(10),
						     theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
						}));
		withPercentageNegativeRoot    = viewer.newAlignNode(1,
				viewer.newOrderedMultiChildNode(
						new int[] { 0, 1, 2 },
						new RendererNode[] {
						     theme.decorate(NEG_NUMBER_TAG, viewer, numberNode),
						     viewer.newSpaceNode(10),
						     theme.decorate(PERCENTAGE_BAR_TAG, viewer, percentageNode)
						}));
	}

	/**
	 * Diff entries take a separate path; any other entry is cast to NrOfWriteReadRoundtrips, so an
	 * entry of an unrelated type fails with ClassCastException.
	 */
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context) {
		if (entry instanceof NrOfWriteReadRoundtripsDiff)
			return getDiffRenderer((NrOfWriteReadRoundtripsDiff)entry, context);
		else {
			NrOfWriteReadRoundtrips nrOfRoundtrips = (NrOfWriteReadRoundtrips)entry;
			boolean showSign = nrOfRoundtrips.showSign();
			// The "+ " prefix appears only when the entry asks for a sign and the count is
			// positive; a negative count gets its minus from integerFormat, and zero stays bare.
			// Example: a signed 1500 shows as "+ 1,500" in an English locale.
			numberNode.setNumber(nrOfRoundtrips.getNrOfRoundtrips(),
					(showSign && nrOfRoundtrips.getNrOfRoundtrips() > 0 ? "+ " : "") +
					getNrOfRoundtripsText(nrOfRoundtrips.getNrOfRoundtrips()));
			// The bar takes up to three values, most specific first. With a parent share it gets
			// the parent, displayed and total shares. With only a view share it gets the displayed
			// and total shares. Otherwise it gets the single overall percentage. Unused slots are
			// filled with 0.
			if (nrOfRoundtrips.hasPercentage()) {
				if (nrOfRoundtrips.hasParentRoundtripsPercentage())
					percentageNode.setPercentage(nrOfRoundtrips.getParentRoundtripsPercentage(),
							nrOfRoundtrips.getDisplayedRoundtripsPercentage(),
							nrOfRoundtrips.getTotalRoundtripsPercentage());
				else if (nrOfRoundtrips.hasDisplayedRoundtripsPercentage())
					percentageNode.setPercentage(nrOfRoundtrips.getDisplayedRoundtripsPercentage(),
							nrOfRoundtrips.getTotalRoundtripsPercentage(), 0);
				else
					percentageNode.setPercentage(nrOfRoundtrips.getPercentage(), 0, 0);
				// Positive or negative styling applies only to signed nonzero counts; zero or
				// unsigned values use the neutral layout.
				return showSign && nrOfRoundtrips.getNrOfRoundtrips() != 0
					? (nrOfRoundtrips.getNrOfRoundtrips() > 0
					       ? withPercentagePositiveRoot : withPercentageNegativeRoot)
				    : withPercentageRoot;
			} else
				return showSign && nrOfRoundtrips.getNrOfRoundtrips() != 0
					? (nrOfRoundtrips.getNrOfRoundtrips() > 0
					    ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot)
				    : withoutPercentageRoot;
		}
	}

	/**
	 * Differences are always signed and never show a bar. A count of 0 takes the neutral layout,
	 * -3 takes the negative one, and 3 takes the positive one as "+ 3".
	 */
	private RendererNode getDiffRenderer(NrOfWriteReadRoundtripsDiff nrOfRoundtrips, EntryContext context) {
		long nrRoundtrips = nrOfRoundtrips.getNrOfRoundtrips();
		numberNode.setNumber(nrRoundtrips, (nrRoundtrips > 0 ? "+ " : "") + getNrOfRoundtripsText(nrRoundtrips));
		return nrRoundtrips == 0 ? withoutPercentageRoot
					: (nrRoundtrips > 0
							? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot);
	}

	/**
	 * Shows the context's largest roundtrip count, prefixed by three spaces, in the layout with
	 * the bar.
	 */
	public RendererNode getMaximumVersion(EntryContext context) {
		numberNode.setNumber(context.getMaxWriteReadRoundtrips(), "   " + getNrOfRoundtripsText(context.getMaxWriteReadRoundtrips()));
		return withPercentageRoot;
	}

	/**
	 * Uses the same context value as getMaximumVersion, without the space prefix, and also returns
	 * the layout with the bar.
	 */
	public RendererNode getMinimumVersion(EntryContext context) {
		numberNode.setNumber(context.getMaxWriteReadRoundtrips(), getNrOfRoundtripsText(context.getMaxWriteReadRoundtrips()));
		return withPercentageRoot;
	}

	/**
	 * Merges entries into one. Counts are summed, while the total, displayed and parent counts are
	 * taken from the last entry that carries each, not summed. Example: counts 3 and 5, where only
	 * the second has total 100, give count 8 and total 100. An empty array yields a plain entry
	 * with count 0.
	 */
	private NrOfWriteReadRoundtrips getCombinedRoundtrips(Object[] entries) {
		long nrOfRoundtrips = 0L;
		long totalNrOfRoundtrips = 0;
		long displayedNrOffRoundtrips = 0;
		long parentNrOfRoundtrips = 0;
		boolean hasTotal = false;
		boolean hasDisplayed = false;
		boolean hasParent = false;
		boolean showSign = false;
		for (Object nextEntry : entries) {
			NrOfWriteReadRoundtrips nextRoundtrips = (NrOfWriteReadRoundtrips)nextEntry;
			nrOfRoundtrips += nextRoundtrips.getNrOfRoundtrips();
			if (nextRoundtrips.hasPercentage()) {
				if (nextRoundtrips.hasParentRoundtripsPercentage()) {
					parentNrOfRoundtrips = nextRoundtrips.getNrOfParentRoundtrips();
					hasParent = true;
				}
				if (nextRoundtrips.hasDisplayedRoundtripsPercentage()) {
					displayedNrOffRoundtrips = nextRoundtrips.getNrOfDisplayedRoundtrips();
					hasDisplayed = true;
				}
				totalNrOfRoundtrips = nextRoundtrips.getTotalNrOfRoundtrips();
				hasTotal = true;
			}
			// showSign is set if any entry has it, but it only reaches the total-only constructor
			// below.
			showSign |= nextRoundtrips.showSign();
		}

		// The most detailed kind of share seen decides the constructor, in the same precedence as
		// the rendering branches: parent, then displayed, then total.
		if (hasParent)
			return new NrOfWriteReadRoundtrips(nrOfRoundtrips, totalNrOfRoundtrips, displayedNrOffRoundtrips, parentNrOfRoundtrips);
		else if (hasDisplayed)
			return new NrOfWriteReadRoundtrips(nrOfRoundtrips, totalNrOfRoundtrips, displayedNrOffRoundtrips);
		else if (hasTotal)
			return new NrOfWriteReadRoundtrips(nrOfRoundtrips, totalNrOfRoundtrips, showSign);
		else
			return new NrOfWriteReadRoundtrips(nrOfRoundtrips);
	}

	/**
	 * Applies the same sign and layout rules as getRenderer to the merged entry. When only a total
	 * exists, the bar shows the total share as its single value.
	 */
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context) {
		NrOfWriteReadRoundtrips nrOfRoundtrips = getCombinedRoundtrips(entries);
		boolean showSign = nrOfRoundtrips.showSign();
		long nrOfRoundtripsSum = nrOfRoundtrips.getNrOfRoundtrips();
		numberNode.setNumber(nrOfRoundtripsSum, (showSign && nrOfRoundtripsSum > 0 ? "+ " : "") + getNrOfRoundtripsText(nrOfRoundtripsSum));
		if (nrOfRoundtrips.hasParentRoundtripsPercentage()) {
			percentageNode.setPercentage(nrOfRoundtrips.getParentRoundtripsPercentage(),
					nrOfRoundtrips.getDisplayedRoundtripsPercentage(),
					nrOfRoundtrips.getTotalRoundtripsPercentage());
			return showSign && nrOfRoundtripsSum != 0
						? (nrOfRoundtripsSum > 0
								? withPercentagePositiveRoot : withPercentageNegativeRoot)
					    : withPercentageRoot;
		} else if (nrOfRoundtrips.hasDisplayedRoundtripsPercentage()) {
			percentageNode.setPercentage(nrOfRoundtrips.getDisplayedRoundtripsPercentage(),
					nrOfRoundtrips.getTotalRoundtripsPercentage(), 0);
			return showSign && nrOfRoundtripsSum != 0
						? (nrOfRoundtripsSum > 0
								? withPercentagePositiveRoot : withPercentageNegativeRoot)
					    : withPercentageRoot;
		} else if (nrOfRoundtrips.hasPercentage()) {
			percentageNode.setPercentage(nrOfRoundtrips.getTotalRoundtripsPercentage(), 0, 0);
			return showSign && nrOfRoundtripsSum != 0
						? (nrOfRoundtripsSum > 0
								? withPercentagePositiveRoot : withPercentageNegativeRoot)
					    : withPercentageRoot;

		} else
			return showSign && nrOfRoundtripsSum != 0
					? (nrOfRoundtripsSum > 0
							? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot)
				    : withoutPercentageRoot;
	}

	/**
	 * Combined items render exactly like other children.
	 */
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context) {
		return getRendererForOtherChildren(entries, context);
	}

	/**
	 * Starts with a line holding the formatted count, then adds one line per available share,
	 * ordered root, view, snapshot, separated by newline characters.
	 */
	public String getToolTip(ProviderEntry entry, EntryContext context) {
		if (entry instanceof NrOfWriteReadRoundtripsDiff)
			return getDiffToolTip((NrOfWriteReadRoundtripsDiff)entry, context);
		else {
			NrOfWriteReadRoundtrips nrOfRoundtrips = (NrOfWriteReadRoundtrips)entry;
			StringBuilder result = new StringBuilder(I18n.___3("{0} write/read roundtrips", integerFormat.format(nrOfRoundtrips.getNrOfRoundtrips())));
			if (nrOfRoundtrips.hasParentRoundtripsPercentage()) {
				// A parent share implies view and snapshot shares; these asserts check that only
				// when assertions are enabled.
				assert nrOfRoundtrips.hasTotalRoundtripsPercentage();
				assert nrOfRoundtrips.hasDisplayedRoundtripsPercentage();
				result.append("\n");
				result.append(I18n.__("Percentage", "{0} of the root's write/read roundtrips",
						percentageFormat.format(nrOfRoundtrips.getParentRoundtripsPercentage())));
				result.append("\n");
				result.append(I18n.__("Percentage", "{0} of the view's write/read roundtrips",
						percentageFormat.format(nrOfRoundtrips.getDisplayedRoundtripsPercentage())));
				result.append("\n");
				result.append(I18n.__("Percentage", "{0} of the snapshot's write/read roundtrips",
						percentageFormat.format(nrOfRoundtrips.getTotalRoundtripsPercentage())));
			} else if (nrOfRoundtrips.hasDisplayedRoundtripsPercentage()) {
				assert nrOfRoundtrips.hasTotalRoundtripsPercentage();
				result.append("\n");
				result.append(I18n.__("Percentage", "{0} of the view's write/read roundtrips",
						percentageFormat.format(nrOfRoundtrips.getDisplayedRoundtripsPercentage())));
				result.append("\n");
				result.append(I18n.__("Percentage", "{0} of the snapshot's write/read roundtrips",
						percentageFormat.format(nrOfRoundtrips.getTotalRoundtripsPercentage())));
			} else if (nrOfRoundtrips.hasTotalRoundtripsPercentage()) {
				result.append("\n");
				result.append(I18n.__("Percentage", "{0} of the snapshot's write/read roundtrips",
						percentageFormat.format(nrOfRoundtrips.getTotalRoundtripsPercentage())));
			}

			return result.toString();
		}
	}

	/**
	 * The other-view share is printed as an absolute value, so a negative difference still shows a
	 * positive percentage, followed by the other view's count. Without a total share, only the
	 * count line appears.
	 */
	private String getDiffToolTip(NrOfWriteReadRoundtripsDiff entry, EntryContext context) {
		StringBuilder result =
			new StringBuilder(I18n.___3("{0} write/read roundtrips", integerFormat.format(entry.getNrOfRoundtrips())));


		if (entry.hasTotalRoundtripsPercentage()) {
			double percentage = Math.abs(entry.getTotalRoundtripsPercentage());
			result.append("\n");
			result.append(I18n.__("Percentage", "{0} of the other view's write/read roundtrips",
					percentageFormat.format(percentage)));
			result.append("\n");
			result.append(I18n.___3("{0} write/read roundtrips in the other view", integerFormat.format(entry.getOtherNrOfRoundtrips())));
		}

		return result.toString();
	}

	/**
	 * Formats counts with the locale-aware integer format, for example 1234567 as 1,234,567 in an
	 * English locale.
	 */
	public String getNrOfRoundtripsText(long nrOfRoundtrips) {
		return integerFormat.format(nrOfRoundtrips);
	}

	public String getPercentageText(double percentage) {
		return percentageFormat.format(percentage);
	}

	/**
	 * Group tooltips describe the entry merged by getCombinedRoundtrips, so they show the summed
	 * count and the shares of the last entries carrying them.
	 */
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context) {
		return getToolTip(getCombinedRoundtrips(entries), context);
	}

	/**
	 * Combined items get the same tooltip as other children.
	 */
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context) {
		return getToolTipForOtherChildren(entries, context);
	}
}
