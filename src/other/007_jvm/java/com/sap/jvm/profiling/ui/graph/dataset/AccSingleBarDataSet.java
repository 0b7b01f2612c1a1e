/*
 * Builds one stacked bar out of separately colored segments. Each addValue call appends a segment,
 * adds it to a running total and pushes that total into the inherited bar value, so callers must
 * not use setValue directly. updateValue changes one segment and the total by the difference.
 * Lowering the maximum trims segments from the end so that their sum fits. Range markers are
 * stored separately, for whatever draws the bar.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.renderer.Color;
import com.sap.jvm.profiling.ui.graph.renderer.ColorPool;

import java.util.ArrayList;
import java.util.List;

public class AccSingleBarDataSet extends SingeBarDataSet {

	private List<AccValue> values = new ArrayList<AccValue>();
	
	private long total = 0;
	
	private List<RangeMarker> rangeMarkers = new ArrayList<RangeMarker>();
	

	public int addValue(long value) {
		return addValue(value, ColorPool.getPool().getNext());
	}
	

	public int addValue(long value,Color color) {
		return addValue(value, color, null);
	}
	

	public int addValue(long value,Color color, String toolTip) {
		// checkMax throws before anything is changed, so a rejected value leaves the segments and
		// the total as they were.
		checkMax(value);
		values.add(new AccValue(value, color, toolTip));
		total += value;
		super.setValue(total);
		// The returned index is the handle for updateValue, getValue(int), getColor(int) and
		// getToolTip(int).
		return values.size()-1;
	}
	
	
	public long getValue() {
		return total;
	}
	

	@Override
	public void setValue(long value) {
		throw new UnsupportedOperationException("The total value cannot be set directly, use addValue or updateValue methods.");
	}
	
	
	/**
	 * Sets the maximum possible value of the data set. The current
	 * total value can be changed with this operation!
	 * @param max
	 */
	@Override
	public void setMaxValue(long max) {
		//check if values exceeds new max value
		if (total > max) {
			// Segments are walked in order, and the first one that overshoots is reduced. For
			// example, with segments 5, 4, 3 and a new max of 8, the sums are 5, then 9, so the
			// second segment becomes 3 and the sum is clamped to 8. The third segment then becomes
			// 0, giving 5, 3, 0.
			long sum = 0;
			for (int i=0; i < values.size(); i++) {
				AccValue entry = values.get(i);
				sum += entry.value;
				if (sum > max) {
					//adjust value
					entry.value -= sum - max;
					sum = max;
				}
			}
			total = max;
		}
		super.setMaxValue(max);
	}
	
	
	public void updateValue(int idx,long value) {
		AccValue oldValue = values.get(idx);
		// Adding only the difference keeps total equal to the segment sum. This path never calls
		// checkMax, so the total can exceed the maximum.
		total += (value-oldValue.value);
		oldValue.value = value;
		super.setValue(total);
	}
	
	
	public long getValue(int idx) {
		return values.get(idx).value;
	}
	
	
	@Override
	public double getPercent() {
		// For example, max 200 and total 50 give 25.0. The cap covers totals that exceed the max
		// through updateValue.
		double percent = 100.0/getMaxValue() * total;
		if (percent > 100)
			percent = 100;
		return percent;
	}
	
	
	public String getToolTip(int idx) {
		return values.get(idx).tip;
	}
	
	
	public int getValuesCount() {
		return values.size();
	}
	
	
	@Override
	public void setColor(Color color) {
		super.setColor(color);
		// The bar-level color is kept in segment 0, so getColor() returns it. An empty bar gets a
		// zero-valued segment to hold it.
		if (!values.isEmpty())
			values.get(0).color = color;
		else
			values.add(new AccValue(0, color, null));
	}
	

	public Color getColor(int idx) {
		return values.isEmpty() ? null : values.get(idx).color;
	}
	

	@Override
	public Color getColor() {
		return values.isEmpty() ? super.getColor() : getColor(0);
	}
	

	@Override
	public void setToolTip(String tip) {
		super.setToolTip(tip);
		if (!values.isEmpty())
			values.get(0).tip = tip;
		else
			values.add(new AccValue(0,COLORS.getNext(), tip));
	}
	
	/**
	 * Adds a range marker to the data set.
	 * @param from
	 * @param to
	 * @param description
	 * @param color
	 */
	public void setRangeMarker(long from,long to,String description,Color color) {
		// This check runs only when assertions are enabled.
		assert from >= 0 && to <= getMaxValue() && from <= to; 
		rangeMarkers.add(new RangeMarker(description, from, to, color));
	}
		
	
	private void checkMax(long value) {
		if (total + value > getMaxValue())
			throw new IllegalArgumentException("The specified value exeeds the possible value range!");
	}


	public List<RangeMarker> getRangeMarkers() {
		return rangeMarkers;
	}
	
	
	private static class AccValue {
		
		long value;
		Color color;
		String tip;

		/**
		 * Creates an AccValue object.
		 * @param value
		 * @param color
		 * @param tip
		 */
		public AccValue(long value,Color color,String tip) {
			this.value = value;
			this.color = color;
			this.tip = tip;
		}
		
	}
	
	public static class RangeMarker {
		private final String description;
		private final long from;
		private final long to;
		private final Color color;
		
		
		/**
		 * Creates a RangeMarker object. 
		 * @param description
		 * @param from
		 * @param to
		 * @param color
		 */
		private RangeMarker(String description,long from,long to,Color color) {
			this.description = description;
			this.from = from;
			this.to = to;
			this.color = color;
		}
		
		public String getDescription() {return description;}
		public long getFromValue() {return from;}
		public long getToValue() {return to;}
		public Color getColor() {return color;}
	}
}
