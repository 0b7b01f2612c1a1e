/*
 * Bar data set with bars at x positions 0, 1, 2 in insertion order, each optionally carrying a
 * data object. It never reports itself as selected.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

public class BarGraphDataSet extends XYGraphDataSet
{
	public BarGraphDataSet(String name)
	{
		super(name);
	}
	public void addValue(double value)
	{
		addValue(value, null);
	}
	/**
	 * Replaces the point at idx with a new one at x = idx and returns the previous y.
	 */
	public double updateValue(int idx, double value)
	{
		double result = getValue(idx);
		Value2D newValue = new Value2D(idx, value, false);
		values.set(idx, newValue);
		checkMinMax(newValue);

		return result;
	}
	
	public double getValue(int idx)
	{
		return getValueAt(idx).y;
	}


	public void addValue(double value, Object data)
	{
		long x_index = getSize();

		Value2D newValue = new Value2D(x_index, value, false);

		values.add(newValue);
		checkMinMax(newValue);
		
		if(data != null)
		{
			setData(newValue, data);
		}
	}
	
	@Override
	public GraphType getType()
	{
		return GraphType.SIMPLE;
	}

	@Override
	public boolean isSelected() {
		return false;
	}
}
