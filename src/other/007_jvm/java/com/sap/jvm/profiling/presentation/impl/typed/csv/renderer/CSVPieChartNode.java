/*
 * Pie chart node for the CSV renderer whose asCSVString always returns null, whatever separator,
 * quoter or exact flag it is given.
 */
package com.sap.jvm.profiling.presentation.impl.typed.csv.renderer;

import com.sap.jvm.profiling.presentation.impl.csv.Quoter;
import com.sap.jvm.profiling.viewer.renderer.PieChartNode;

/** Dummy implementation; pie charts have no CSV representation */
public class CSVPieChartNode extends PieChartNode implements CSVRendererNode {
	@Override public String asCSVString(String fieldSeparator, Quoter quoter, boolean exact) {
		return null;
	}
}
