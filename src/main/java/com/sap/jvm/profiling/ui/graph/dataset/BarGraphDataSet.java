package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

public class BarGraphDataSet extends XYGraphDataSet {
	public BarGraphDataSet(String name) {
		super(name);
	}

	public boolean isSelected() {
		return false;
	}

	
	@Override
	public GraphType getType() {
		return GraphType.SIMPLE;
	}

	/**
	 * Adds a new bar to the data set.
	 * @param value The value of the bar.
	 */
	public void addValue(final double value) {
		addValue(value,null);
	}
	
	/**
	 * Updates the value at the given index of the data set.
	 * @param idx The index.
	 * @param value The new value.
	 * @return Returns the old value.
	 */
	public double updateValue(int idx, double value) {
		double result = getValue(idx);
		// The replacement point keeps x equal to idx and is not emphasized.
		Value2D newValue = new Value2D(idx,value,false);
		this.values.set(idx, newValue);
		this.checkMinMax(newValue);
		return result;
	}
	
	/**
	 * Returns the value of the bar at index <code>idx</code>.
	 * @param idx The index.
	 * @return Returns the bar value.
	 */
	public double getValue(int idx) {
		return getValueAt(idx).y;
	}
	
	/**
	 * Adds a new bar to the data set.
	 * @param value The value of the bar.
	 * @param data The data of the bar.
	 */
	public void addValue(final double value, final Object data) {
		// The new bar's x is the current bar count, so bars sit at x = 0, 1, 2, ... in the order
		// they are added; the third bar gets x = 2.
		long x_index = this.getSize();
		
		Value2D newValue = new Value2D(x_index,value, false);
		this.values.add(newValue);		
		this.checkMinMax(newValue);
		
		if(data != null) {
			// Data is attached only when it is non-null.
			this.setData(newValue, data);
		}
	}
}
