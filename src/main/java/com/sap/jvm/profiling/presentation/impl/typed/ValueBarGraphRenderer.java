package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

/**
 * A simple implementation for a value bar graph renderer. The only customization to the class {@link AbstractBarGraphRenderer}
 * is to provide the right data set containing the X and Y values for the renderer.
 */
public final class ValueBarGraphRenderer extends AbstractBarGraphRenderer {

	/**
	 * Creates a new instance.
	 * 
	 * @param model
	 * 		the underlying value set model from which the renderer gets the data set.
	 * 
	 * @param column
	 * 		the index of the column which will be rendered.
	 * 
	 * @param idx
	 * 		the index of the bar graph to render.
	 * 
	 * @param container
	 * 		the chart container.
	 * 
	 * @param axisModel
	 * 		the model of the axis currently used for the graph rendered.
	 */
	public ValueBarGraphRenderer(TypedValueSetModel model, int column, int idx, GraphChartContainer container, AxisModel axisModel) {
		super(model, column, idx, container, axisModel);
	}

	/**
	 * Creates the value bar graph data set instance for rendering from the value set model.
	 * 
	 * @return the created data set.
	 * 
	 * @see com.sap.jvm.profiling.presentation.impl.typed.AbstractBarGraphRenderer#getDataSet()
	 */
	@Override
	public ColoredBarGraphDataSet getDataSet() {
		// The data set is named after the column and holds one bar per row, in row order.
		ColoredBarGraphDataSet dataSet = new ColoredBarGraphDataSet(
				model.getColumnName(column));
		for (int i=0; i<model.getNrOfRows(); ++i) {
			// The color comes from the model's renderer theme, so a viewer must be attached before
			// the data set is built.
			dataSet.addValue(model.getValue(i, column), model.getRowName(i), new Color(model.getRowColor(i)));
		}
		return dataSet;
	}

}
