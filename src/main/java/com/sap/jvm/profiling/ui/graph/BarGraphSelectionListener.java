/*
 * Callback told when a bar graph value is selected or deselected.
 */
package com.sap.jvm.profiling.ui.graph;

public interface BarGraphSelectionListener {

	void selectionChanged(BarGraphChart.BarSelectedValues selectedValue, boolean selected);
}
