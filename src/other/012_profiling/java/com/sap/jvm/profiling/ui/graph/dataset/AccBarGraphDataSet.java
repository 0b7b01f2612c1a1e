/*
 * Stacked bar view over several bar data sets. Iteration sums the y values position by position
 * into new points, so the base sets keep their values.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccBarGraphDataSet implements DataSet, Value2DSet
{

	private BarGraphDataSet[] sets;

	private String name;

	public AccBarGraphDataSet(String name, BarGraphDataSet[] bases)
	{
		this.sets = bases;
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public boolean isEmpty()
	{
		if(sets == null || sets.length == 0)
			return true;

		for(BarGraphDataSet set : sets)
		{
			if(!set.isEmpty())
				return false;
		}
		return true;
	}

	@Override
	public Iterator<Value2D> iterator()
	{
		List<Value2D> values = new ArrayList<Value2D>();

		for(BarGraphDataSet set : sets)
		{
			int i = 0;
			// x comes from the first set that reaches a position; e.g. sets 1, 2 and 3, 4, 5 give
			// y values 4, 6 and 5.
			for(Value2D val : set.values)
			{
				if(i == values.size())
					values.add(new Value2D(val.x, val.y));
				else
					values.get(i).y += val.y;

				i++;
			}
		}

		return values.iterator();
	}

	/**
	 * There is nothing to release, because each iterator walks its own list built in iterator().
	 */
	@Override
	public void dispose(Iterator<Value2D> iterator)
	{
	}

	public BarGraphDataSet[] getDataSets()
	{
		return sets;
	}

	@Override
	public long getSize()
	{
		// The size is the length of the longest set.
		int size = 0;
		for(BarGraphDataSet set : sets)
		{
			size = (int) Math.max(size, set.getSize());
		}
		return size;
	}

}
