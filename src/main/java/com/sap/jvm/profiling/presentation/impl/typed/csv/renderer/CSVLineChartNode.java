package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;

/**
 * Line chart node; charts are not written to CSV output.
 */
public class CSVLineChartNode extends LineChartNode implements CSVRendererNode {

	/**
	 * {@inheritDoc}
	 */
	public void add(CSVWriter writer, boolean exactValues) {
	}

}
