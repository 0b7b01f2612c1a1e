/*
 * Line chart node in the CSV tree. Its CSV form is null rather than a string, so the chart itself
 * yields no textual cell content.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;

public class CSVLineChartNode extends LineChartNode implements CSVRendererNode {

	@Override
	public String asCSVString(String comma, Quoter quoter, boolean emphasized) {
		return null;
	}

}
