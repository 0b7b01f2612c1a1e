package com.sap.jvm.profiling.viewer.table;

import com.sap.jvm.profiling.viewer.renderer.RendererInfo;

/**
 * Interface to allow default implementations of the adaption of column widths after shrink / expand
 * operations.
 */
public interface TableColumnResizer {
	
	/**
	 * Called to calculate the new column widths after a column has shrunk.
	 * DesiredWidths are needed to get the widths of scrollable columns, because this is not their normal widths. 
	 * @param nrOfColumns Number of columns in the table.
	 * @param actualWidths The columns widths that are used at the moment.
	 * @param desiredWidths The desired columns widths, that are important for scrollable columns.
	 * @param scrollable Flags to identify which column is scrollable and which is not.
	 * @param rendererInfo The renderer info used for the calculation.
	 * @return The new column widths, suggested by the implementation.
	 */
	public int[] resizeColumnsAfterShrink(int nrOfColumns, int[] actualWidths, int[] desiredWidths, boolean[] scrollable, RendererInfo rendererInfo);
	
	/**
	 * Called to calculate the new column widths after a column has expanded.
	 * DesiredWidths are needed to get the widths of scrollable columns, because this is not their normal widths. 
	 * @param nrOfColumns Number of columns in the table.
	 * @param actualWidths The columns widths that are used at the moment.
	 * @param desiredWidths The desired columns widths, that are important for scrollable columns.
	 * @param scrollable Flags to identify which column is scrollable and which is not.
	 * @param rendererInfo The renderer info used for the calculation.
	 * @return The new column widths, suggested by the implementation.
	 */
	public int[] resizeColumnsAfterExpand(int nrOfColumns, int[] actualWidths, int[] desiredWidths, boolean[] scrollable, RendererInfo rendererInfo); 
}
