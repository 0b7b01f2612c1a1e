/*
 * A bar graph renderer that shows each row's share of the column total, scaled so that the whole
 * column adds up to about 100,000.
 */
package com.sap.jvm.profiling.presentation.impl.typed;

import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.ui.graph.GraphChartContainer;
import com.sap.jvm.profiling.ui.graph.dataset.ColoredBarGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

public class PercentageBarGraphRenderer extends AbstractBarGraphRenderer {

	public PercentageBarGraphRenderer(final TypedValueSetModel model, final int column, final int idx, final GraphChartContainer container,
					final AxisModel axisModel) {
		super(model, column, idx, container, axisModel);
	}

	@Override
	public ColoredBarGraphDataSet getDataSet() {
		long sum = 0;
		for (int i = 0; i < this.model.getNrOfRows(); i++) {
			sum += this.model.getValue(i, this.column);
		}
		// A zero or negative total is replaced by 1, so the division below cannot divide by zero.
		if (sum <= 0) {
			sum = 1;
		}
		final ColoredBarGraphDataSet dataSet = new ColoredBarGraphDataSet(this.model.getColumnName(this.column));
		for (int i = 0; i < this.model.getNrOfRows(); i++) {
			// Multiplies before dividing to keep precision in long arithmetic. For example, values
			// 1 and 3 give a sum of 4 and bars of 25,000 and 75,000; any remainders are truncated.
			dataSet.addValue(100_000L * this.model.getValue(i, this.column) / sum, this.model.getRowName(i), new Color(this.model.getRowColor(i)));
		}
		return dataSet;
	}
}
