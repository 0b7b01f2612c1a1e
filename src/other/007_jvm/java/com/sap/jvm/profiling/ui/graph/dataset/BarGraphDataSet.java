package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

/**
 * Represents a single BarGraph data set.
 *
 */
public class BarGraphDataSet extends XYGraphDataSet {
	
	/**
	 * Constructor
	 * @param name
	 */
	public BarGraphDataSet(String name) {
		super(name);
	}
	
	/**
	 * Adds a data entry
	 */
	public void addValue(double value) {
		addValue(value, null);
	}
	
	/**
	 * Replaces a data entry and returns its previous value
	 */
	public double updateValue(int idx,double value) {
		// Read before the entry is replaced, so the old y value is returned.
		final double result = getValue(idx);
		final Value2D newValue = new Value2D(idx, value, false);
		values.set(idx, newValue);
		checkMinMax(newValue);
		return result;
	}
	
	public double getValue(int idx) {
		return getValueAt(idx).y;
	}
	
	/**
	 * Adds a data entry with data object
	 */
	public void addValue(double value, Object data) {
		// The x value is the current size, so entries get x positions 0, 1, 2 in insertion order.
		final long x_index = getSize();
		final Value2D newValue = new Value2D(x_index, value, false);
		values.add(newValue);
		checkMinMax(newValue);
		if (data!=null)
			setData(newValue, data);
	}
	
	/**
	 * Returns the graph type of this data set.
	 */
	public GraphType getType() {
		return GraphType.SIMPLE;
	}
	
	public boolean isSelected() {
		return false;
	}
}
