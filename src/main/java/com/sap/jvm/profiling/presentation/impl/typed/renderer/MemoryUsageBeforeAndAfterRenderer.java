/*
 * Renders a memory-usage pair (bytes before and after a GC) as formatted byte text followed by a
 * percentage bar scaled by a maximum, and builds a matching three-line tool tip. The constructor
 * builds one node tree once. Each call to getRenderer refills the shared text node and bar, then
 * returns that same root, so a returned node only reflects the most recent entry.
 * getMaximumVersion goes through the same path with fixed sample values.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsageBeforeAndAfter;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * A renderer that shows memory usage (number of bytes) before and after a GC as
 * text and a bar.
 */
public class MemoryUsageBeforeAndAfterRenderer extends EntryRendererBase
{
	public static final String TEXT_TAG = "nrOfBytes.number";
	public static final String PERCENTAGE_BAR_TAG = "nrOfBytes.before-after-bar";

	/**
	 * The text and bar nodes are children of root and are mutated on every render call; they are
	 * not copied per entry.
	 */
	private TextNode textNode;
	private PercentageBarNode percentageNode;
	private RendererNode root;

	/**
	 * @param viewer the viewer to work with
	 * @param theme the theme to use
	 */
	public MemoryUsageBeforeAndAfterRenderer(ModelViewer viewer, RendererThemeImpl theme)
	{
		super(viewer, theme);
		this.textNode = viewer.newTextNode(null);
		this.percentageNode = viewer.newPercentageBarNode();
		// The row holds the decorated text, a spacer of width 10 and the decorated bar, wrapped in
		// an align node.
		this.root =
			viewer.newAlignNode(
				1,
				viewer.newOrderedMultiChildNode(
					new int[] {0, 1, 2},
					new RendererNode[] {
						theme.decorate(TEXT_TAG, viewer, this.textNode),
						viewer.newSpaceNode(10),
						theme.decorate(PERCENTAGE_BAR_TAG, viewer, this.percentageNode)
					}
				)
			);
	}

	public RendererNode getRenderer(ProviderEntry pEntry, EntryContext context, ColumnContext columnContext)
	{
		MemoryUsageBeforeAndAfter entry = (MemoryUsageBeforeAndAfter)pEntry;
		long before = entry.getBefore();
		long after = entry.getAfter();
		long max = entry.getMax();
		return getRenderer(before, after, max);
	}

	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext)
	{
		// The same value is passed for before, after and max, so every fraction is 1.0 and the
		// text shows one size twice.
		return getRenderer(9311354, 9311354, 9311354);
	}

	@Override
	public String getToolTip(ProviderEntry pEntry, EntryContext context, ColumnContext columnContext)
	{
		MemoryUsageBeforeAndAfter entry = (MemoryUsageBeforeAndAfter)pEntry;
		long before = entry.getBefore();
		long after = entry.getAfter();
		long max = entry.getMax();
		// The difference line of the tool tip uses the entry's quantity rather than computing
		// before minus after here.
		long diff = entry.getQuantity();
		return getToolTip(before, after, max, diff);
	}

	private RendererNode getRenderer(long before, long after, long max)
	{
		this.textNode.setText(
			DataFormatter.getNrOfBytesText(before) +
			I18n.sanitize(" → ") +
			DataFormatter.getNrOfBytesText(after)
		);

		// common is the amount present both before and after; all three values become fractions of
		// max.
		long common = Math.min(before, after);
		double percBefore =  ((double)before) / max;
		double percAfter =  ((double)after)  / max;
		double percCommon = ((double)common) / max;

		// The first bar argument is always the larger fraction. For example, before 800, after
		// 300, max 1000 gives setPercentage(0.8, 0.3, 0.3); before 300, after 800 gives
		// setPercentage(0.8, 0.8, 0.3).
		if (percBefore >= percAfter) {
			percentageNode.setPercentage(percBefore, percCommon, percCommon);
		} else {
			percentageNode.setPercentage(percAfter, percAfter, percCommon);
		}

		return this.root;
	}

	private String getToolTip(long before, long after, long max, long diff)
	{
		StringBuilder result = new StringBuilder();
		// Above 999 bytes the exact byte count with unit is added next to the formatted size;
		// otherwise only the formatted size and percentage appear. For example, before 1500 and
		// max 3000 formats 0.5 with #.##% as 50%.
		if (before > 999) {
			result.append(
				I18n.__("Absolute and percentage",
					"{0} used before ({1} = {2,number,#.##%})",
					DataFormatter.getNrOfBytesText(before),
					DataFormatter.getNumberText(before) + DataFormatter.UNIT_SEP + I18n.__("Unit|bytes", "B"),
					((double)before) / max
				)
			);
		} else {
			result.append(
				I18n.__("Absolute and percentage",
					"{0} used before ({1,number,#.##%})",
					DataFormatter.getNrOfBytesText(before),
					((double)before) / max
				)
			);
		}
		// Lines are joined with newlines: before, after, then the difference.
		result.append("\n");
		if (after > 999) {
			result.append(
				I18n.__("Absolute and percentage",
					"{0} used after ({1} = {2,number,#.##%})",
					DataFormatter.getNrOfBytesText(after),
					DataFormatter.getNumberText(after) + DataFormatter.UNIT_SEP + I18n.__("Unit|bytes", "B"),
					((double)after) / max
				)
			);
		} else {
			result.append(
				I18n.__("Absolute and percentage",
					"{0} used after ({1,number,#.##%})",
					DataFormatter.getNrOfBytesText(after),
					((double)after) / max
				)
			);
		}
		result.append("\n");
		result.append(I18n.___3("Difference: {0}", DataFormatter.getNrOfBytesText(diff)));
		return result.toString();
	}
}
