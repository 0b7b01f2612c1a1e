/*
 * Abstract hooks supplying value-bar tooltips: whether the x label and each data set's y label are
 * shown, and their text.
 */
package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.renderer.Color;

public abstract class LineGraphValueBarToolTipProvider {
	
	public abstract boolean isBarValueTooltipAvailable();
	
	public abstract String getXAxisValueText(double xValue);
	
	public abstract boolean isGraphValueToltipAvailable(LineGraphDataSet dataset);
	
	/**
	 * Null requests the caller's default color.
	 */
	public Color getTipColor(LineGraphDataSet dataset) {
		return null;
	}
	
	public abstract String getYAxisValueText(LineGraphDataSet dataset, double yValue);
}
