package com.sap.jvm.profiling.ui.graph;

import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet;
import com.sap.jvm.profiling.ui.graph.dataset.RangeLineDataSet.TimeStamp;

/**
 * This listener has methods that are being triggered based on some mouse user
 * action, made over range line graphs.
 */
public interface RangeLineSelectionListener<T extends RangeLineDataSet> {

	/**
	 * Called upon a user selection on a line.
	 * 
	 * @param line the selected line.
	 */
	public void lineSelected(T line);
	
	/**
	 * Called upon a line double click.
	 * 
	 * @param line the selected line.
	 */
	public void lineDoubleClickSelection(T line);
	
	/**
	 * Called upon a double click on a time stamp line.
	 * 
	 * @param stamp the mouse time stamp.
	 */
	public void timeStampDoubleClicked(TimeStamp stamp);
	
	/**
	 * Called upon a user context selection on a line.
	 * 
	 * @param line the line on which the context selection was made.
	 * @param graphX the x coordinate of the selection on the graph displayed area.
	 */
	public void lineContextSelected(T line, long graphX);
	
	/**
	 * Called upon a user selection on a cell.
	 * 
	 * @param line the selected line.
	 * @param cellIdx the selected cell.
	 */
	public void cellSelected(T line, int cellIdx);
	
	/**
	 * Called upon the first (focused line) selection when a range-based selection is made.
	 * 
	 * @param line a contained range line.
	 */
	public void rangeLineSelected(T line);
	
}
