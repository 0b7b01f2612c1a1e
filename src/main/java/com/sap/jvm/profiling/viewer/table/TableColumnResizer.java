package com.sap.jvm.profiling.viewer.table;

import com.sap.jvm.profiling.viewer.renderer.RendererInfo;

/**
 * Helper class to provide column sizes for a table.
 */
public interface TableColumnResizer
{
	/**
	 * Sets the requested minimal type widths.
	 */
	void setMinTypeWidths(int[] minTypeWidths);
	
	/**
	 * Sets the requested maximal type widths.
	 */
	void setMaxTypeWidths(int[] maxTypeWidths);
	
	/**
	 * Returns the initial sizes to use in pixel given the total width, column minimal and maximal widths and visible flags of all columns.
	 */
	int[] getInitialSizes(int totalWidth, int[] minWidth, int[] maxWidth, boolean visible[], final RendererInfo rendererInfo);
	
	/**
	 * Given the total width, old column sizes (with added space for newly visible columns), minimal column and maximal and visible flags of 
	 * all columns, returns updated sizes.
	 */
	int[] resizeAfterColumnChange(int totalWidth, int[] oldSizes, int[] minWidth, boolean visible[], final RendererInfo rendererInfo);
	
	/**
	 * Given the total width, changed column, old column sizes (with added space for newly visible columns), minimal column and maximal and visible
	 *  flags of all columns, returns updated sizes.
	 */
	int[] resizeAfterWidthChange(int totalWidth, int changedColumn, int[] oldSizes, int[] minWidth, boolean visible[], final RendererInfo rendererInfo);
}
