/*
 * Renders quantity values (counts or sizes with scaled units) as table cells, tooltips and axis
 * labels for profiling views. getRenderer and the combined-item methods choose one of six prebuilt
 * node trees and write the current value into the single number node and percentage bar that all
 * six trees share. Text comes from getQuantityText, which picks a unit from the ascending scales
 * array unless a fixed format index is configured. The nested axis model turns the same scales and
 * factors into tick sizes and labels. Tooltip templates are built once by setToolTipTexts and
 * filled per entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.EntryRendererBase;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.RendererThemeImpl;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.axis.AbstractAxisModel;
import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.QuantityRenderer;
import com.sap.jvm.profiling.presentation.typed.entries.BaseQuantity;
import com.sap.jvm.profiling.presentation.typed.entries.Difference;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.NumberNode;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Derived (abstract) renderer class to be used if a quantity value is rendered.
 * Be aware: The negative sign "-" is handled automatically, while a "+" sign
 * is only shown for positive numbers of entries that show their sign. This is
 * typically relevant for "Difference" entries.
 */
public abstract class QuantityBasedRenderer extends EntryRendererBase implements QuantityRenderer {
	/**
	 * Each tag is appended to the constructor's tagPrefix with a dot, e.g. "quantity.number", and
	 * the result is the key the theme decorates a node with.
	 */
	public static final String NUMBER_TAG = "number";
	
	/**
	 * This TAG will be used for negative numbers.
	 */
	public static final String NEG_NUMBER_TAG = "neg-number";

	/**
	 * This TAG will be used for positive numbers.
	 */
	public static final String POS_NUMBER_TAG = "pos-number";

	public static final String PERCENTAGE_TAG = "percentage";
	public static final String PERCENTAGE_BAR_TAG = "percentage-bar";
	/**
	 * The number node and the percentage bar node are shared by all six root trees, so every
	 * render call overwrites them and a returned root reflects only the latest call's values.
	 */
	private final NumberNode numberNode;
	private final PercentageBarNode percentageNode;
	private final RendererNode withoutPercentageRoot;
	private final RendererNode withoutPercentagePositiveRoot;
	private final RendererNode withoutPercentageNegativeRoot;
	private final RendererNode withPercentageRoot;
	private final RendererNode withPercentagePositiveRoot;
	private final RendererNode withPercentageNegativeRoot;
	/**
	 * A non-negative value is an index into units and scales that fixes the unit; a negative value
	 * selects the best-fitting unit per value.
	 */
	private final int defaultFormat;
	private final String[] units;
	private final long[] scales;
	private final long[][] factors;
	private final AxisModel axisModel;
	
	/**
	 * Message templates filled by formatText; the percentage variants are derived from
	 * valueToolTip by setToolTipTexts.
	 */
	private String valueToolTip;
	private String onePercentageToolTip;
	private String twoPercentageToolTip;
	private String threePercentageToolTip;
	private final String firstArgPattern = Pattern.quote("{0}");	

	/**
	 * Constructor
	 * @param modelViewer the ModelViewer
	 * @param theme the theme used to decorate the nodes
	 * @param units an array with units. The unit of value 1 is at index 0, the next 
	 * unit (e.g. 1024) at index 1 and so on.
	 * @param scales contains the values where a new unit is used, for example
	 * Byte is used up to 2^10, then kB up to 2^20, then MB ...
	 * {1, 1024, 1024*1024, 1024*1024*1024, ...} whereas "i+1"-th element is always
	 * bigger than "i"-th element.
	 * @param factors contains "nice" factors that are taken into count if 
	 * searching for tick marks, for example {{1,2,5},{1,2,3,4,5}, ...}
	 * has entries for value 1, 1024, 1024*1024, ...
	 * @param tagPrefix the prefix to build up the TAGS, e.g. "quantity.number"
	 * when using "quantity" as tagPrefix
	 * @param defaultFormat if not negative, getQuantityText returns always this unit.
	 * Otherwise a "best fit" is used.
	 */
	public QuantityBasedRenderer(ModelViewer modelViewer, 
	                             RendererThemeImpl theme, 
	                             String[] units,
	                             long[] scales,
	                             long[][] factors,
	                             String tagPrefix,
	                             int defaultFormat) {
		super(modelViewer, theme);
		this.units = units;
		this.scales = scales;
		this.factors = factors;
		this.defaultFormat = defaultFormat;
		// The axis model keeps a back reference to this renderer and reads its scales, factors and
		// units directly.
		this.axisModel = new QuantityBasedAxisModel(this);
		this.numberNode = modelViewer.newNumberNode();
		this.percentageNode = modelViewer.newPercentageBarNode();
		// The three roots without a bar differ only in the tag used for decoration: plain,
		// positive or negative number.
		this.withoutPercentageRoot = modelViewer.newAlignNode(
			1,
			theme.decorate(tagPrefix + "." + NUMBER_TAG, modelViewer, numberNode)
		);
		this.withoutPercentagePositiveRoot = modelViewer.newAlignNode(
			1,
			theme.decorate(tagPrefix + "." + POS_NUMBER_TAG, modelViewer, numberNode)
		);
		this.withoutPercentageNegativeRoot = modelViewer.newAlignNode(
			1,
			theme.decorate(tagPrefix + "." + NEG_NUMBER_TAG, modelViewer, numberNode)
		);
		// The three roots with a bar place the decorated number, a spacer and the decorated
		// percentage bar in a fixed order, again in plain, positive and negative variants.
		withPercentageRoot = modelViewer.newAlignNode(
			1,
			modelViewer.newOrderedMultiChildNode(
				new int[] {0, 1, 2}, 
				new RendererNode[] {
					theme.decorate(tagPrefix + "." + NUMBER_TAG, modelViewer, numberNode), 
					modelViewer.newSpaceNode(10),
					theme.decorate(tagPrefix + "." + PERCENTAGE_BAR_TAG, modelViewer, percentageNode)
				}
			)
		);
		withPercentagePositiveRoot = modelViewer.newAlignNode(
			1,
			modelViewer.newOrderedMultiChildNode(
				new int[] {0, 1, 2}, 
				new RendererNode[] {
					theme.decorate(tagPrefix + "." + POS_NUMBER_TAG, modelViewer, numberNode), 
					modelViewer.newSpaceNode(10),
					theme.decorate(tagPrefix + "." + PERCENTAGE_BAR_TAG, modelViewer, percentageNode)
				}
			)
		);
		withPercentageNegativeRoot = modelViewer.newAlignNode(
			1,
			modelViewer.newOrderedMultiChildNode(
				new int[] {0, 1, 2}, 
				new RendererNode[] {
					theme.decorate(tagPrefix + "." + NEG_NUMBER_TAG, modelViewer, numberNode), 
					modelViewer.newSpaceNode(10),
					theme.decorate(tagPrefix + "." + PERCENTAGE_BAR_TAG, modelViewer, percentageNode)
				}
			)
		);
		// Defaults: the value alone, then the snapshot, view and parent percentages, each with {0}
		// as the placeholder.
		setToolTipTexts("{0}", "{0} of the snapshot", "{0} of the view", "{0} of the parent");
	}
	
	/**
	 * Hook for subclasses; 0 means no maximum is known. getRenderer also treats -1 as no maximum.
	 */
	protected long getMaxFromContext(@SuppressWarnings("unused") EntryContext entryContext, @SuppressWarnings("unused")  ColumnContext columContext) {
		// default return if method is not overwritten
		return 0;
	}

	//
	// methods to create tooltips
	//

	protected String getToolTip(BaseQuantity entry, EntryContext entryContext, ColumnContext columContext) {
		// The tooltip arguments are the formatted text at {0} and the raw quantity at {1};
		// percentage texts, when present, follow from {2} on.
		String quantityText = getQuantityShortAndExact(entry.getQuantity(), entryContext, columContext);
		return formatText(valueToolTip, quantityText, entry.getQuantity());
	}
	
	protected String getToolTip(BaseQuantity entry, double p1, EntryContext entryContext, ColumnContext columnContext) {
		String quantityText = getQuantityShortAndExact(entry.getQuantity(), entryContext, columnContext);
		String p1Text = getPercentageString(p1);
		return formatText(
			onePercentageToolTip, 
			quantityText, 
			entry.getQuantity(),
			p1Text
		);
	}
	
	protected String getToolTip(BaseQuantity entry, double p1, double p2, EntryContext entryContext, ColumnContext columContext) {
		String quantityText = getQuantityShortAndExact(entry.getQuantity(), entryContext, columContext);
		String p1Text = getPercentageString(p1);
		String p2Text = getPercentageString(p2);
		return formatText(
			twoPercentageToolTip,
			quantityText,
			entry.getQuantity(),
			p1Text,
			p2Text
		);
	}
	
	protected String getToolTip(BaseQuantity entry, double p1, double p2, double p3, EntryContext entryContext, ColumnContext columContext) {
		String quantityText = getQuantityShortAndExact(entry.getQuantity(), entryContext, columContext);
		String p1Text = getPercentageString(p1);
		String p2Text = getPercentageString(p2);
		String p3Text = getPercentageString(p3);
		return formatText(
			threePercentageToolTip,
			quantityText,
			entry.getQuantity(),
			p1Text,
			p2Text,
			p3Text
		);
	}
	
	/**
	 * Builds three lines: the difference, how large it is relative to the other view, and the
	 * value in the other view, the last two localized through I18n.
	 */
	protected String getDiffToolTip(
		Difference entry, 
		long base,
		long diff,
		double percentage,
		EntryContext entryContext, 
		ColumnContext columContext
	) {
		StringBuilder result = new StringBuilder(getQuantityShortAndExact(diff, entryContext, columContext));
		result.append("\n");
		result.append(I18n.__(
			"Percentage", 
			"{0} of the other view",
			new Object[] {DataFormatter.getPercentage(percentage)}
		));
		result.append("\n");
		result.append(I18n.___2("{0} in the other view", new Object[] {getQuantityShortAndExact(base, entryContext, columContext)}));
		return result.toString();
	}
	
	/**
	 * -1 marks a missing total percentage; callers test with >= 0, so any valid percentage must be
	 * non-negative.
	 */
	protected double getP1(BaseQuantity entry) {
		if (entry.hasTotalPercentage()) {
			return entry.getTotalPercentage();
		} else {
			return -1;
		}
	}
	
	/**
	 * Same -1 convention for the percentage relative to the displayed view.
	 */
	protected double getP2(BaseQuantity entry) {
		if (entry.hasDisplayedPercentage()) {
			return entry.getDisplayedPercentage();
		} else {
			return -1;
		}
	}
	
	/**
	 * Same -1 convention for the percentage relative to the parent.
	 */
	protected double getP3(BaseQuantity entry) {
		if (entry.hasParentPercentage()) {
			return entry.getParentPercentage();
		} else {
			return -1;
		}
	}
	
	/**
	 * Each percentage text uses {0} for its percentage, which is renumbered here so that it
	 * follows the two value arguments.
	 */
	protected final void setToolTipTexts(
		String valueText,
		String one,
		String twoA,
		String threeA
	) {
		valueToolTip = valueText;
		// With the defaults this gives "{0}\n{2} of the snapshot".
		onePercentageToolTip = valueText + "\n" + one.replaceAll(firstArgPattern, "{2}");
		// Most specific line first: with the defaults, "{0}\n{2} of the view\n{3} of the
		// snapshot". That matches getToolTip(entry, p2, p1, ...), where {2} is the displayed and
		// {3} the total percentage.
		twoPercentageToolTip = valueText + "\n" + twoA.replaceAll(firstArgPattern, "{2}") + "\n" 
		+ one.replaceAll(firstArgPattern, "{3}");
		// With the defaults: "{0}\n{2} of the parent\n{3} of the view\n{4} of the snapshot",
		// filled in the order parent, displayed, total.
		threePercentageToolTip = valueText + "\n" + threeA.replaceAll(firstArgPattern, "{2}") + "\n" 
		+ twoA.replaceAll(firstArgPattern, "{3}") + "\n" 
		+ one.replaceAll(firstArgPattern, "{4}");
	}
	
	protected final String getPercentageString(double number) {
		return DataFormatter.getPercentage(number);
	}
	
	/**
	 * Created once in the constructor and returned unchanged on every call.
	 */
	public AxisModel getAxisModel() {
		return axisModel;
	}

	// falls back to the quantity itself if the context gives no maximum
	private long getMaxFromContext(long quantity, EntryContext context, ColumnContext columnContext) {
		long max = 0;
		// When both contexts are null the hook is not called. A hook result of 0 then makes the
		// quantity its own maximum, but a result of -1 is returned as is.
		if (columnContext != null || context != null) {
			max = getMaxFromContext(context, columnContext);
		}
		if (max == 0) {
			return quantity;
		}
		return max;
	}
	
	/**
	 * Supplies tick sizes and labels for a chart axis in this renderer's units.
	 */
	public static class QuantityBasedAxisModel extends AbstractAxisModel {
		private final QuantityBasedRenderer renderer;

		/**
		 * Constructor
		 * @param renderer the quantity based renderer this axis model belongs to
		 */
		public QuantityBasedAxisModel(QuantityBasedRenderer renderer) {
			this.renderer = renderer;
		}
		
		/**
		 * Each scale multiplied by each of its factors, in array order. E.g. scales {1,1024} with
		 * factors {{1,2,5},{1,2}} give {1,2,5,1024,2048}. factors needs at least as many rows as
		 * scales has entries.
		 */
		@Override
		protected long[] getPossibleTickSizes() {
			ArrayList<Long> ticks = new ArrayList<Long>();
			for (int i = 0; i < renderer.scales.length; i++) {
				for (long factor : renderer.factors[i]) {
					ticks.add(renderer.scales[i] * factor);
				}
			}
			long[] result = new long[ticks.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = ticks.get(i);
			}
			return result;
		}
		
		/**
		 * Always 5 minor ticks, whatever the major tick size and range.
		 */
		public int getNrOfMinorTicks(
			long majorTickSize,
			@SuppressWarnings("unused") long min, @SuppressWarnings("unused") long max
		) {
			return 5;
		}
		
		public String getTickLabel(
			long tickValue, long tickSize, 
			@SuppressWarnings("unused") long min, @SuppressWarnings("unused") long max
		) {
			// The unit comes from the tick size, not the tick value, so all labels on one axis
			// share a unit. E.g. tickSize 2048 with scales {1,1024} gives index 1, and tick 5120
			// prints as 5 in units[1] with no decimals.
			int scaleIndex = renderer.getScale(tickSize);
			return renderer.getQuantityTextForAxis(tickValue, 0, scaleIndex);
		}
		
		/**
		 * Exported values are given in the base unit, index 0.
		 */
		public String getExportUnit() {
			return renderer.units[0];
		}
		
		/**
		 * Axis tooltips have no entry or column context, so the value serves as its own maximum.
		 */
		@Override
		public String getToolTip(long tickValue) {
			return renderer.getAxisToolTip(tickValue);
		}
	}

	/**
	 * Difference entries go to getDiffRenderer. For all others the bar shows up to three
	 * percentages, chosen by availability in the order total, displayed, parent.
	 */
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		BaseQuantity basicEntry = (BaseQuantity) entry;
		if (basicEntry.isDiff()) {
			return getDiffRenderer((Difference) entry, context, columnContext);
		} else {
			boolean showSign = basicEntry.showSign();
			long entryValue = basicEntry.getQuantity();
			// The protected hook is called even with null contexts, so the subclass must cope with
			// that.
			long maxFromContext = getMaxFromContext(context, columnContext);
			// normalize
			maxFromContext = maxFromContext == -1 ? 0 : maxFromContext;
			// Without a known maximum the value scales itself. The maximum only matters when
			// defaultFormat is -2.
			long max = maxFromContext == 0 ? entryValue : maxFromContext; 
			// Only a "+ " prefix is added here, and only when the entry shows its sign.
			numberNode.setNumber(
				entryValue, 
				(showSign && entryValue > 0 ? "+ " : "") + getQuantityText(entryValue, max)
			);
			// The values are passed to the bar most specific first: parent, displayed, total when
			// all three exist, with unused slots set to 0.
			double p1 = getP1(basicEntry);
			// p1 is not available, so it is helpless to evaluate p2 and p3
			if (p1 >= 0) {
				double p2 = getP2(basicEntry);
				// p2 is not available, so it is helpless to evaluate p3
				if (p2 >= 0) {
					double p3 = getP3(basicEntry);
					if (p3 >= 0) {
						percentageNode.setPercentage(p3, p2, p1);
					} else {
						percentageNode.setPercentage(p2, p1, 0);
					}					
				} else {
					percentageNode.setPercentage(p1, 0, 0);					
				}
				// The signed variants apply only if the entry shows its sign and the value is
				// non-zero; zero always uses the plain root.
				return showSign && entryValue != 0 ? (entryValue > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
			} else if (basicEntry.asPercentageOfMax()) {
				// display value as percentage of max (if available)
				if (maxFromContext != 0) {
					// E.g. value 50 with context maximum 200 gives a bar of 0.25. This runs only
					// when the context supplied a maximum, so max is not the value itself.
					percentageNode.setPercentage(1.0 * entryValue / max, 0, 0);
					return showSign && entryValue != 0 ? (entryValue > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
				}
			}
			// No percentage is available, or no maximum for asPercentageOfMax, so the root without
			// a bar is used.
			return showSign && entryValue != 0 ? 
				(entryValue > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot) : 
				withoutPercentageRoot;
		}
	}
	
	/**
	 * A difference always shows its sign, whatever showSign says.
	 */
	private RendererNode getDiffRenderer(Difference entry, EntryContext context, ColumnContext columnContext) {
		long value1 = ((BaseQuantity) entry.getOldValue()).getQuantity();
		long value2 = ((BaseQuantity) entry.getNewValue()).getQuantity();
		// The difference is new minus old, e.g. old 200 and new 150 give -50, which selects the
		// negative root.
		long diff = value2 - value1;
		numberNode.setNumber(diff, (diff > 0 ? "+ " : "") + getQuantityText(diff, getMaxFromContext(diff, context, columnContext)));
		// A zero difference uses the plain root without a "+".
		return diff == 0 ? withoutPercentageRoot : (diff > 0 ? withoutPercentagePositiveRoot : withoutPercentageNegativeRoot);		
	}

	/**
	 * Sets the number node to the widest text among the probed values and
	 * returns the root node to measure the maximum width with.
	 */
	public RendererNode getMaximumVersion(RendererInfo rendererInfo, EntryContext context, ColumnContext columnContext) {
		// probe the tick values and the values just below each next unit
		ArrayList<Long> ticks = new ArrayList<Long>(); 
		// For each scale the candidates are the value just below the next scale (e.g. 1023 before
		// 1024) and each nice tick. For the last scale the candidate is that scale minus one.
		for (int i = 0; i < scales.length; i++) {
			long unit = scales[i];
			long nextUnit = i == scales.length-1 ? scales[i] : scales[i+1];
			ticks.add(nextUnit-1);
			for (long factor : factors[i]) {
				ticks.add(unit * factor);
			}
		}
		long width = 0;
		// Passing 0 means that with no context maximum the bound is 0, which disables the filter
		// below.
		long max = getMaxFromContext(0, context, columnContext);

		for (Long currTickValue : ticks) {
			long tickValue = currTickValue;
			// values above a known maximum are never displayed
			if (max > 0 && tickValue > max) {
				continue;
			}
			String spacer = " ";
			// One extra space is appended to every candidate before measuring.
			String candidateText = getQuantityText(tickValue, max) + spacer;
			long oldNumber = numberNode.getNumber();
			String oldFormatting = numberNode.getFormattedNumber();
			numberNode.setNumber(tickValue, candidateText);
			// Width is always measured on the tree with the bar, whichever root is returned.
			int currWidth = rendererInfo.getWidth(withPercentageRoot);
			if (currWidth > width) {
				width = currWidth;
			} else {
				// A candidate that is not wider is undone, so the number node ends holding the
				// widest text seen.
				numberNode.setNumber(oldNumber, oldFormatting);
			}
		}
		// Both candidate roots contain the same number node, so the widest text is present in
		// either.
		if (columnContext != null && columnContext.noPercentageBars) {
			return withoutPercentagePositiveRoot;
		}
		return withPercentageRoot;
	}

	/**
	 * Combines the given entries into one quantity.
	 * @param entries the entries to combine
	 * @return <code>null</code>, if all entries are <code>null</code>
	 */
	private BaseQuantity getCombinedQuantity(Object[] entries) {
		// Quantities of non-null entries are summed. The total, displayed and parent base
		// quantities are not summed but taken from the last entry that has them.
		long value = 0; 
		long totalValue = 0;
		long displayedValue = 0;
		long parentValue = 0;
		boolean hasPercentage = false, hasDisplayedPercentage = false, hasParentPercentage = false;
		boolean showSign = false;
		boolean first = false;
		BaseQuantity quantity = null;
		for (Object entryCandidate : entries) {
			BaseQuantity entry = (BaseQuantity) entryCandidate;
			if (entry != null) {
				first = true;
				// The last non-null entry acts as the factory for the combined result, so its
				// concrete type decides the result's type.
				quantity = entry;
				value += entry.getQuantity();
				double p1 = getP1(entry);
				if (p1 >= 0) {
					double p3 = getP3(entry);
					double p2 = getP2(entry);
					if (p3 >= 0) {
						parentValue = entry.getParentQuantity();
						hasParentPercentage = true;
					}
					if (p2 >= 0) {
						displayedValue = entry.getDisplayedQuantity();
						hasDisplayedPercentage = true;
					}
					totalValue = entry.getTotalQuantity();
					hasPercentage = true;
				}
				// The merged sign flag is only passed to the total-only create call below.
				showSign = showSign | entry.showSign();
			}
		}
		// Picks the richest create call any entry supported, so one entry with a parent percentage
		// makes the result carry parent, displayed and total bases. Null comes back only for an
		// empty array or all-null entries.
		if (hasParentPercentage) {
			return quantity.create(value, totalValue, displayedValue, parentValue);
		} else if (hasDisplayedPercentage) {
			return quantity.create(value, totalValue, displayedValue);
		} else if (hasPercentage) {
			return quantity.create(value, totalValue, showSign);
		} else if (first) {
			return quantity.create(value);
		} else {
			return null;
		}
	}

	/**
	 * Combines the differences of the given entries into one quantity.
	 * @param entries the difference entries to combine
	 * @return the summed up difference, shown with sign
	 */
	private BaseQuantity getCombinedQuantityDiff(Object[] entries) {
		// Diff values of non-null entries are summed, e.g. +30 and -10 give +20.
		long diffValue = 0;
		boolean showSign = true; 
		BaseQuantity quantity = null;
		for (Object entryAsObject : entries) {
			BaseQuantity entry = (BaseQuantity) entryAsObject;
			if (entry != null) {
				quantity = entry;
				diffValue += entry.getDiffValue();
			}
		}
		// Always returns an object count with total -1 and a visible sign, even when every entry
		// is null, in which case the value is 0.
		return NrOfObjects.PROTOTYPE.create(diffValue, -1, showSign);
	}

	@Override
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		// Only the first entry decides whether the whole array is treated as differences.
		boolean isDiff = entries.length > 0 && ((entries[0] instanceof BaseQuantity) && ((BaseQuantity) entries[0]).isDiff());
		BaseQuantity combinedQuantity = isDiff ? getCombinedQuantityDiff(entries) : getCombinedQuantity(entries);
		// Null here means no entry could be combined, and no node is rendered.
		if (combinedQuantity == null) {
			return null;
		} else {
			boolean showSign = combinedQuantity.showSign();
			long quantity = combinedQuantity.getQuantity();
			numberNode.setNumber(quantity, (showSign && quantity > 0 ? "+ " : "") + getQuantityText(quantity, getMaxFromContext(quantity, context, columnContext)));
			// Same bar order as getRenderer: the most specific percentage first, unused slots 0.
			if (combinedQuantity.hasParentPercentage()) {
				percentageNode.setPercentage(
					combinedQuantity.getParentPercentage(), 
					combinedQuantity.getDisplayedPercentage(), 
					combinedQuantity.getTotalPercentage()
				);
				return showSign && quantity != 0 ? (quantity > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
			} else if (combinedQuantity.hasDisplayedPercentage()) {
				percentageNode.setPercentage(combinedQuantity.getDisplayedPercentage(), combinedQuantity.getTotalPercentage(), 0);
				return showSign && quantity != 0 ? (quantity > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
			} else if (combinedQuantity.hasPercentage()) {
				percentageNode.setPercentage(combinedQuantity.getTotalPercentage(), 0, 0);
				return showSign && quantity != 0 ? (quantity > 0 ? withPercentagePositiveRoot : withPercentageNegativeRoot) : withPercentageRoot;
			} else {
				return showSign && quantity != 0 ? (quantity > 0 ? withoutPercentageRoot : withoutPercentageRoot) : withoutPercentageRoot;
			}
		}
	}
	
	@Override
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		// Combined items render exactly like the other children.
		return getRendererForOtherChildren(entries, context, columnContext);
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		// Null entries, including a null combined quantity, get an empty tooltip.
		if (entry == null) {
			return "";
		} else {
			BaseQuantity basicEntry = (BaseQuantity) entry;
			if (basicEntry.isDiff()) {
				Difference diffEntry = (Difference) entry;
				long value1 = ((BaseQuantity) diffEntry.getOldValue()).getQuantity();
				long value2 = ((BaseQuantity) diffEntry.getNewValue()).getQuantity();
				long diff = value2 - value1;
				// Relative size of the change, e.g. old 200 and new 250 give 0.25. An old value of
				// 0 reports 0 instead of the division result.
				double percentage = Math.abs((double) diff/value1);
				return getDiffToolTip(
					diffEntry,
					value1,
					diff,
					value1 == 0 ? 0D : percentage,
					context,
					columnContext
				);
			} else {
				// Same availability chain as getRenderer, so the tooltip lists as many percentages
				// as the bar shows.
				double p1 = getP1(basicEntry);
				if (p1 >= 0) {
					double p2 = getP2(basicEntry);
					if (p2 >= 0) {
						double p3 = getP3(basicEntry);
						if (p3 >= 0) {
							return getToolTip(basicEntry, p3, p2, p1, context, columnContext);
						} else {
							return getToolTip(basicEntry, p2, p1, context, columnContext);
						}
					} else {
						return getToolTip(basicEntry, p1, context, columnContext);
					}
				} else {
					return getToolTip(basicEntry, context, columnContext);
				}
			}
		}
	}
	
	/**
	 * Get a text describing the quantity using the best unit and the exact 
	 * quantity in parentheses (if appropriate).
	 */
	protected final String getQuantityShortAndExact(long value, EntryContext context, ColumnContext columnContext) {
		// With format -1 below, max does not change the text; it is computed for the shared
		// fallback only.
		long max = getMaxFromContext(value, context, columnContext);
		long absValue = Math.abs(value);
		String bestUnit = "";
		long bestUnitValue = value;
		if (units != null && units.length > 0) {
			int lastUnit = 0;
			// find biggest unit used here
			for (int i = 1; i < units.length; i++) {
				// Climbs units only while the value is larger than the scale and divides by it
				// exactly. E.g. 2048 with scales {1,1024,...} becomes 2 in units[1], while 3000 or
				// exactly 1024 stays in units[0].
				if (absValue > scales[i] && absValue % scales[i] == 0) {
					bestUnitValue = value / scales[i];
					lastUnit = i;
				} else {
					break;
				}
			}
			bestUnit = units[lastUnit];
		}
		// Values of at least the second scale get a rounded best-fit text plus the exact form in
		// parentheses; smaller values are printed once, in the base unit.
		if (scales.length > 1 && absValue >= scales[1]) {
			return getQuantityText(value, max, -1) + " (" + DataFormatter.getUnitText(bestUnitValue, bestUnit) + ")";
		} else {
			return DataFormatter.getUnitText(value, bestUnit);
		}
	}
	
	public String getPercentageText(double percentage) {
		return DataFormatter.getPercentage(percentage);
	}

	/**
	 * Uses the configured defaultFormat, so the best-fit path is taken only when it is negative.
	 */
	public String getQuantityText(long value, long max) {
		return getQuantityText(value, max, defaultFormat);
	}
	
	/**
	 * Get a suitable text representation of the quantity for the given
	 * format.
	 * @param format the format
	 * @param unit the unit
	 * @param number the number to display
	 */
	protected String getTextForFormat(long scale, long number, int format, String unit) {
		double scaledNumber = (double) number / scale;
		double absScaledNumber = Math.abs(scaledNumber);
		String value;
		// Decimals shrink as the scaled value grows: base unit or at least 100 gives 0 decimals,
		// at least 10 gives 1, otherwise 2. E.g. 3000 at scale 1024 is about 2.93, so 2 decimals.
		if (scale == 1 || absScaledNumber >= 100) {
			value = DataFormatter.getUnitText(scaledNumber, 0, unit);
		} else if (absScaledNumber >= 10) {
			value = DataFormatter.getUnitText(scaledNumber, 1, unit);
		} else {
			value = DataFormatter.getUnitText(scaledNumber, 2, unit);
		}
		return value;
	}

	/**
	 * Returns the index of the largest scale not above max, or 0. E.g. with {1,1024,1048576}, 3000
	 * gives 1 and 500 gives 0. Scales must be ascending.
	 */
	public int getScale(long max) {
		int curr = scales.length-1;
		while (max < scales[curr] && curr != 0) {
			curr--;
		}
		return curr;
	}
	
	protected String getQuantityTextForAxis(long number, long max, int format) {
		return getQuantityText(number, max, format);
	}
	
	protected String getQuantityText(long number, long max, int format) {
		// Format -2 chooses the unit from a positive max instead of the value, so all cells in a
		// column share the unit of the column maximum.
		long absMax = Math.abs(format == -2 && max > 0 ? max : number);
		if (format >= 0) {
			// A fixed format always prints without decimals in that unit, e.g. 1536 at index 1 of
			// {1,1024} prints as the formatted 1.5 with 0 decimals and units[1].
			return DataFormatter.getUnitText((double) number / scales[format], 0, units[format]);
		}
		// Negative values are handled through the absolute value, so -3000 picks the same unit as
		// 3000.
		int bestScale = getScale(absMax);
		return getTextForFormat(scales[bestScale], number, bestScale, units[bestScale]);
	}
	
	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		// The combined quantity is built the same way as for rendering, so tooltip and cell agree.
		boolean isDiff = entries.length > 0 && ((entries[0] instanceof BaseQuantity) && ((BaseQuantity) entries[0]).isDiff());
		BaseQuantity combinedQuantity = isDiff ? getCombinedQuantityDiff(entries) : getCombinedQuantity(entries);		
		// A null combined quantity reaches the null check in getToolTip and yields "".
		return getToolTip((ProviderEntry) combinedQuantity, context, columnContext);
	}
	
	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext entryContext, ColumnContext columnContext) {
		return getToolTipForOtherChildren(entries, entryContext, columnContext);
	}
	
	protected String getAxisToolTip(long value) {
		// The value fills {0} as text and {1} raw; no percentages are available on an axis.
		String quantityText = getQuantityShortAndExact(value, null, null);
		return formatText(valueToolTip, quantityText, value);
	}
}
