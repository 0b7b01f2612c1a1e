/*
 * Accumulating single bar split into ordered segments, each with its own value, color and tooltip.
 * Every add or update pushes the running total of the segments to the parent bar value, and direct
 * setValue is refused. Adds are checked against the maximum. Lowering the maximum trims the later
 * segments so the total fits.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.util.ArrayList;
import java.util.List;

public class AccSingleBarDataSet extends SingeBarDataSet
{
	private final ColorPool colPool = new ColorPool();

	private static class AccValue
	{
		long value;
		Color color;
		String tip;

		public AccValue(long value, Color color, String tip)
		{
			this.value = value;
			this.color = color;
			this.tip = tip;
		}
	}

	private List<AccValue> values = new ArrayList<AccValue>();
	private long total = 0;
	private List<RangeMarker> rangeMarkers = new ArrayList<RangeMarker>();

	public AccSingleBarDataSet()
	{
		colPool.setDefinedStart(3, 0, 0, 3, 26, 12, 12);
	}

	public int addValue(long value)
	{
		return addValue(value, colPool.getNext(), null);
	}

	public int addValue(long value, String toolTip)
	{
		return addValue(value, colPool.getNext(), toolTip);
	}

	public int addValue(long value, Color color)
	{
		return addValue(value, color, null);
	}

	/**
	 * The check runs before anything is stored, so a rejected add leaves the segments untouched.
	 * The returned index is the key for updateValue, getValue and getToolTip.
	 */
	public int addValue(long value, Color color, String toolTip)
	{
		checkMax(value);
		values.add(new AccValue(value, color, toolTip));
		total += value;
		super.setValue(total);
		return values.size() - 1;
	}

	@Override
	public long getValue()
	{
		return total;
	}

	@Override
	public void setValue(long value)
	{
		throw new UnsupportedOperationException("The total value cannot be set " +
				"directly, use addValue or updateValue methods.");
	}

	@Override
	public void setMaxValue(long max)
	{
		// Trims from the first segment that pushes the running sum past max, and every later one;
		// e.g. segments 40, 30 and 50 with max 100 become 40, 30 and 30, and a further segment of
		// 10 would drop to 0.
		if(total > max)
		{
			long sum = 0;
			for(int i = 0; i < values.size(); i++)
			{
				AccValue entry = values.get(i);
				sum += entry.value;
				if(sum > max)
				{
					entry.value -= sum - max;
					sum = max;
				}
			}
			total = max;
		}
		super.setMaxValue(max);
	}

	/**
	 * Moves the total by the difference and passes it to the parent value, e.g. replacing 20 with
	 * 35 adds 15.
	 */
	public void updateValue(int idx, long value)
	{
		AccValue oldValue = values.get(idx);
		total += value - oldValue.value;
		oldValue.value = value;
		super.setValue(total);
	}

	public long getValue(int idx)
	{
		return values.get(idx).value;
	}

	@Override
	public double getPercent()
	{
		// e.g. max 200 and total 50 give 25. The result is capped at 100 because updateValue can
		// raise the total past the maximum.
		double percent = 100d / getMaxValue() * total;

		return percent > 100 ? 100 : percent;
	}

	public String getToolTip(int idx)
	{
		return values.get(idx).tip;
	}

	public int getValuesCount()
	{
		return values.size();
	}

	/**
	 * With no segments yet, this adds a zero-valued first segment so that getColor() returns this
	 * color. Otherwise it recolors the first segment.
	 */
	@Override
	public void setColor(Color color)
	{
		super.setColor(color);
		if (!values.isEmpty()) {
			values.get(0).color = color;
		} else {
			values.add(new AccValue(0, color, null));
		}
	}

	public Color getColor(int idx)
	{
		// An empty list gives null for any index; otherwise an out-of-range index throws.
		return values.isEmpty() ? null : values.get(idx).color;
	}

	@Override
	public Color getColor()
	{
		return values.isEmpty() ? super.getColor() : getColor(0);
	}

	/**
	 * Follows the same pattern as setColor: the tooltip goes to the first segment, or a
	 * zero-valued segment is created to hold it.
	 */
	@Override
	public void setToolTip(String tip)
	{
		super.setToolTip(tip);
		if (!values.isEmpty()) {
			values.get(0).tip = tip;
		} else {
			values.add(new AccValue(0, COLORS.getNext(), tip));
		}
	}

	public void setRangeMarker(long from, long to, String description, Color color)
	{
		// The assertion runs only when assertions are enabled; otherwise any range is stored as
		// given.
		assert from >= 0 && to <= getMaxValue() && from <= to;
		rangeMarkers.add(new RangeMarker(description, from, to, color));
	}

	public List<RangeMarker> getRangeMarkers()
	{
		return rangeMarkers;
	}

	private void checkMax(long value)
	{
		if(total + value > getMaxValue())
			throw new IllegalArgumentException("The specified value exeeds the possible value range!");
	}

	public static class RangeMarker
	{
		private final String description;
		private final long from;
		private final long to;
		private final Color color;

		private RangeMarker(String description, long from, long to, Color color)
		{
			this.description = description;
			this.from = from;
			this.to = to;
			this.color = color;
		}

		public String getDescription()
		{
			return description;
		}

		public long getFromValue()
		{
			return from;
		}

		public long getToValue()
		{
			return to;
		}

		public Color getColor()
		{
			return color;
		}
	}
}
