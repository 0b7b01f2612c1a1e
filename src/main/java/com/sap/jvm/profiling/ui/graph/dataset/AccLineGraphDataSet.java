/*
 * Line data set that can stack on another one: each added point's y is raised by the base set's y
 * at the same x, and the set always reports the emphasized graph type.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

public class AccLineGraphDataSet extends LineGraphDataSet
{

	private AccLineGraphDataSet base;

	private GraphType type = GraphType.EMPHASIZED;

	public AccLineGraphDataSet(String name)
	{
		this(name, null);
	}

	public AccLineGraphDataSet(String name, AccLineGraphDataSet base)
	{
		super(name);
		this.base = base;
	}

	@Override
	protected Value2D addValue(double x, double y, boolean emphasized, Object data)
	{
		if(base == null)
			return super.addValue(x, y, emphasized, data);

		// e.g. if the base has y 10 at x 5, adding y 3 at x 5 stores 13.
		return super.addValue(x, base.getYValueAt(x) + y, emphasized, data);
	}

	@Override
	public GraphType getType()
	{
		return type;
	}

}
