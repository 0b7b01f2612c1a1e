package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

import java.util.List;

/**
 * Provides custom ToolTips for a currently selected object in the graph.
 */
public interface LineGraphSelectionToolTipProvider {

	/**
	 * Returns the Tool Tip that should be displayed for currently selected values in the graph.
	 * May return null to disable any ToolTips for currently selected values.
	 * @param graph  the graph that has currently selected values
	 * @param values  the values that are currently selected in the given graph
	 * @return  the ToolTip for the given selected values (null if none)
	 */
	public String provideSelectedValueToolTip(LineGraphDataSet graph, List<Value2D> values);

	/**
	 * Returns the Tool Tip that should be displayed for currently selected range in the graph.
	 * May return null to disable any ToolTips for currently selected range.
	 * @param start  x-value where the horizontal range starts
	 * @param end  x-value where the horizontal range ends
	 * @return  the ToolTip for the currently selected range (null if none)
	 */
	public String provideHorizontalSelectionText(double start, double end);

}
