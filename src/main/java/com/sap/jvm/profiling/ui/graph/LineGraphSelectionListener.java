package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.axes.InvalidSelectionRange;
import com.sap.jvm.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.jvm.profiling.ui.graph.geometry.Value2D;

import java.util.List;

/**
 * Listener to receive the notification if the current selection 
 * or the currently selected graph of the graph changed.
 */
public interface LineGraphSelectionListener {

	/**
	 * Is triggered if the user selects a new graph.
	 * @param graph  the new selected graph
	 */
	public void graphSelected(LineGraphDataSet graph);

	/**
	 * Is triggered if the user selects a (new) set of values on a selected graph
	 * by some means e.g. clicking or named selection.
	 * @param graph  the graph the values are selected for
	 * @param values  the selected values
	 */
	public void valueSelected(LineGraphDataSet graph, List<Value2D> values);

	/**
	 * User canceled a selection by clicking on an empty area of the chart.
	 */
	public void selectionReset();

	/**
	 * Is triggered if the user selects a point in the graph (e.g with the mouse) that could be part of a selection.
	 */
	public void selectionClickedOn();

	/**
	 * Is triggered when a horizontal range (period) selection is being changed by the user
	 * @param start  the x-value of the start of the period/range
	 * @param end  the x-value of the end
	 * @param invalids  ranges (x-values) that are in the period selection but are not valid selections
	 */
	public void horizontalRangeSelectionChanged(double start, double end, List<InvalidSelectionRange> invalids);

	/**
	 * is triggered if the user finished selecting on the given Range from start to end.
	 * @param start  the x-value of the start of the period/range
	 * @param end  the x-value of the end 
	 * @param invalids  ranges (x-values) that are in the period selection but are not valid selections
	 */
	public void horizontalRangeSelected(double start, double end, List<InvalidSelectionRange> invalids);

	/**
	 * Is triggered when a rectangle range selection is being changed by the user
	 * @param xMin  the x-value of the start of the range
	 * @param xMax  the x-value of the end 
	 * @param yMin  the y-value of the start of the range
	 * @param yMax  the y-value of the end 
	 */
	public void rectangleRangeSelectionChanged(double xMin, double xMax, double yMin, double yMax);

	/**
	 * is triggered if the user finished selecting on the given rectangle range.
	 * @param xMin  the x-value of the start of the range
	 * @param xMax  the x-value of the end 
	 * @param yMin  the y-value of the start of the range
	 * @param yMax  the y-value of the end 
	 */
	public void rectangleRangeSelected(double xMin, double xMax, double yMin, double yMax);


}
