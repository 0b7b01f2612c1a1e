package com.sap.jvm.profiling.viewer.tree;

import com.sap.jvm.profiling.viewer.renderer.RendererInfo;

/**
 * Interface to allow default implementations of the adaption of column widths after shrink / expand
 * operations.
 */
public interface TreeColumnResizer {
	
	/**
	 * Called to calculate the new column widths after a column has shrunk.
	 * DesiredWidths are needed to get the widths of scrollable columns, because this is not their normal widths. 
	 * @param nrOfColumns Number of columns in the tree.
	 * @param changedColumn The column that shrunk (changed its width). 
	 * @param actualWidths The columns widths that are used at the moment.
	 * @param desiredWidths The desired columns widths, that are important for scrollable columns.
	 * @param scrollable Flags to identify which column is scrollable and which is not.
	 * @param rendererInfo The renderer info used for the calculation.
	 * @return The new column widths, suggested by the implementation.
	 */
	public int[] resizeColumnsAfterShrink(int nrOfColumns, int changedColumn, int[] actualWidths, int[] desiredWidths, boolean[] scrollable, RendererInfo rendererInfo);
	
	/**
	 * Called to calculate the new column widths after a column has expanded.
	 * DesiredWidths are needed to get the widths of scrollable columns, because this is not their normal widths. 
	 * @param nrOfColumns Number of columns in the tree.
	 * @param changedColumn The column that expanded (changed its width). 
	 * @param actualWidths The columns widths that are used at the moment.
	 * @param desiredWidths The desired columns widths, that are important for scrollable columns.
	 * @param scrollable Flags to identify which column is scrollable and which is not.
	 * @param rendererInfo The renderer info used for the calculation.
	 * @return The new column widths, suggested by the implementation.
	 */
	public int[] resizeColumnsAfterExpand(int nrOfColumns, int changedColumn, int[] actualWidths, int[] desiredWidths, boolean[] scrollable, RendererInfo rendererInfo);
	
	/**
	 * Called to calculate the new width of the first column after it expanded.
	 * @param expandedLevel The level that was expanded.
	 * @param maxLevel The maximum level.
	 * @param factorWidth The width used for the calculation.
	 * @param rendererInfo The renderer info used for the calculation.
	 * @return The new width for the first column.
	 */
	public int resizeFirstColumnAfterExpand(int expandedLevel, int maxLevel, int factorWidth, RendererInfo rendererInfo);
}
