/*
 * Bar data set in which each bar carries its own color and label text, kept in maps keyed by the
 * bar's Value2D and cleared together with the values.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

import java.util.HashMap;
import java.util.Map;

public class ColoredBarGraphDataSet extends BarGraphDataSet
{
	private Map<Value2D, Color> colors = new HashMap<Value2D, Color>();
	private Map<Value2D, String> texts = new HashMap<Value2D, String>();
	
	public ColoredBarGraphDataSet()
	{
		super("");
	}

	public ColoredBarGraphDataSet(String name)
	{
		super(name);
	}
	

    /**
     * These shorter adds label each bar with its own number, e.g. 2.5 becomes "2.5", and pick a
     * random color.
     */
    @Override
	public void addValue(double value, Object data)
    {
    	addValue(value, String.valueOf(value), Color.getRandomColor(), data);
    }
    
	@Override
    public void addValue(double value)
    {
		addValue(value, String.valueOf(value), Color.getRandomColor());
    }

	
	public void addValue(double value, String text, Color color)
	{
		addValue(value, text, color, null);
	}

	/**
	 * Bars are numbered by the current size, so x runs 0, 1, 2 in insertion order. Lookups in
	 * getColor and getText need this Value2D or one equal to it.
	 */
	public void addValue(double value, String text, Color color, Object data)
	{
		long x_index = getSize();
		
		Value2D newValue = new Value2D(x_index, value, false);
		colors.put(newValue, color);
		texts.put(newValue, text);
		
		values.add(newValue);
		
		if(data != null)
		{
			setData(newValue, data);
		}
	}
	


	public Color getColor(Value2D value)
	{
		return this.colors.get(value);
	}
	
	public String getText(Value2D value)
	{
		return this.texts.get(value);
	}
	
    @Override
	public void removeAllValues()
    {
    	super.removeAllValues();
    	this.colors.clear();
    	this.texts.clear();
    }

	@Override
	public GraphType getType()
	{
		return GraphType.COLORED;
	}
	

}
