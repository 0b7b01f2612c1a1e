package com.sap.jvm.profiling.viewer.tree;

import com.sap.jvm.profiling.viewer.renderer.RendererInfo;

/**
 * Computes pixel widths for the columns of a tree viewer. Like TableColumnResizer, except each
 * method also gets the index of the column that draws the tree, and the tree column can be widened
 * after an expand.
 */
public interface TreeColumnResizer
{
	/**
	 * Returns the initial sizes to use in pixel given the total width, tree column, column minimal and maximal widths and visible flags of all columns.
	 */
	int[] getInitialSizes(int totalWidth, int treeColumn, int[] minWidth, int[] maxWidth, boolean visible[], final RendererInfo rendererInfo);

	/**
	 * Queries after an expanding event whether the expanded item does not fit into the column and the column 
	 * should be resized to prevent truncation of the item.
	 * <br><br>
	 * In order to avoid ping-pong effects when the column size changes and new items are displayed again that might
	 * need bigger widths, the method will be only called if items are visible that were already visible before the expand 
	 * took place.
	 *  
	 * @param totalWidth The total width of the tree as available for the first column except if there are overlaps with
	 *     other columns.
	 * @param treeColumn The index of the first column displaying the tree.
	 * @param maxWidth The width that is needed by the tree column.
	 * @param rendererInfo The renderer information describing the renderer where queries below are asked.
	 * 
	 * @return The width that the tree column should receive.
	 */
	int resizeFirstColumnAfterExpand(final int totalWidth, final int treeColumn, final int maxWidth, final RendererInfo rendererInfo);
	
	/**
	 * Given the total width, old column sizes (with added space for newly visible columns), minimal column and maximal and visible flags of 
	 * all columns, returns updated sizes.
	 */
	int[] resizeAfterColumnChange(int totalWidth, int treeColumn, int[] oldSizes, int[] minWidth, boolean visible[], final RendererInfo rendererInfo);
	
	/**
	 * Given the total width, changed column, old column sizes (with added space for newly visible columns), minimal column and maximal and visible flags of 
	 * all columns, returns updated sizes.
	 */
	int[] resizeAfterWidthChange(int totalWidth, int treeColumn, int changedColumn, int[] oldSizes, int[] minWidth, boolean visible[], final RendererInfo rendererInfo);
}
