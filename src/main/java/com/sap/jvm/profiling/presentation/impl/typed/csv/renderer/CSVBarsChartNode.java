/*
 * Bars chart node for the CSV renderer tree; add is empty, so nothing reaches the writer.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.CSVWriter;
import com.sap.jvm.profiling.viewer.renderer.BarsChartNode;

public class CSVBarsChartNode extends BarsChartNode implements CSVRendererNode {

	/**
	 * {@inheritDoc}
	 */
	public void add(CSVWriter writer, boolean exactValues) {
	}

}
