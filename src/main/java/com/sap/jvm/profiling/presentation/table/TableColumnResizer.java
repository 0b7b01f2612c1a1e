package com.sap.jvm.profiling.presentation.table;

import com.sap.jvm.profiling.presentation.renderer.RendererInfo;

/**
 * Interface for objects that can modify columns widths.
 */
public interface TableColumnResizer {
    
    /**
     * Modifies columns widths when a table is shrinked
     * Parameters may refer to tree control's internal fields and must be treated as
     * read-only by the resizer
     *
     * @param numberOfColumns    number of columns
     * @param columnWidth        current width of each column
     * @param minColumnWidth     minimum width allowed for each column
     * @param columnHasAutoWidth whether each column wants extra width if there's room
     * @param rendererInfo       the renderer information
     * @return                   new width of each column
     */
    public int[] resizeColumnsAfterShrink(int numberOfColumns, int[] columnWidth, int[] minColumnWidth, boolean[] columnHasAutoWidth, RendererInfo rendererInfo);

    
    /**
     * Modifies columns widths when a table is expanded
     * Parameters may refer to tree control's internal fields and must be treated as
     * read-only by the resizer
     *
     * @param numberOfColumns    number of columns
     * @param columnWidth        current width of each column
     * @param minColumnWidth     minimum width allowed for each column
     * @param columnHasAutoWidth whether each column wants extra width if there's room
     * @param rendererInfo       the renderer information
     * @return                   new width of each column
     */
    public int[] resizeColumnsAfterExpand(int numberOfColumns, int[] columnWidth, int[] minColumnWidth, boolean[] columnHasAutoWidth, RendererInfo rendererInfo);
    
    
}
