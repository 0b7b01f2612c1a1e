package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;

/**
 * Pie chart node; charts are not written to CSV output.
 */
public class CSVPieChartNode extends PieChartNode implements CSVRendererNode {

	/**
	 * {@inheritDoc}
	 */
	public void add(CSVWriter writer, boolean exactValues) {
	}

}
