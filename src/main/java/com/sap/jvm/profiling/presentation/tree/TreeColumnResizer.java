package com.sap.jvm.profiling.presentation.tree;

import com.sap.jvm.profiling.presentation.renderer.RendererInfo;

/**
 * Interface for objects that can modify columns widths.
 */
public interface TreeColumnResizer {
    
    /**
     * Modifies columns widths when a tree is shrinked
     * Parameters may refer to tree control's internal fields and must be treated as
     * read-only by the resizer
     * @param numberOfColumns    number of columns
     * @param keyColumnWidth     width of the first column (the one with tree item icons)
     * @param columnWidth        current width of each column except the first one
     * @param minColumnWidth     minimum width allowed for each column except the first one
     * @param columnHasAutoWidth whether each column wants extra width if there's room
     * @param rendererInfo       the renderer information
     * @return                   new width of each column
     */
    public int[] resizeColumnsAfterShrink(int numberOfColumns, int keyColumnWidth, int[] columnWidth, int[] minColumnWidth, boolean[] columnHasAutoWidth, RendererInfo rendererInfo);

    
    /**
     * Modifies columns widths when a tree is expanded
     * Parameters may refer to tree control's internal fields and must be treated as
     * read-only by the resizer
     * @param numberOfColumns    number of columns
     * @param keyColumnWidth     width of the first column (the one with tree item icons)
     * @param columnWidth        current width of each column except the first one
     * @param minColumnWidth     minimum width allowed for each column except the first one
     * @param columnHasAutoWidth whether each column wants extra width if there's room
     * @param rendererInfo       the renderer information
     * @return                   new width of each column except the first one
     */
    public int[] resizeColumnsAfterExpand(int numberOfColumns, int keyColumnWidth, int[] columnWidth, int[] minColumnWidth, boolean[] columnHasAutoWidth, RendererInfo rendererInfo);
    
    
    /**
     * Modifies width of the first column when a tree is expanded
     * Parameters may refer to tree control's internal fields and must be treated as
     * read-only by the resizer
     * @param numberOfColumns       number of columns
     * @param keyColumnWidth        current width of the first column (the one with tree item icons)
     * @param columnWidth           total width of each column except the first one
     * @param rendererInfo          the renderer information
     * @return                      new width of the first column
     */
    public int resizeFirstColumnAfterExpand(int numberOfColumns, int keyColumnWidth, int columnWidth, RendererInfo rendererInfo);

}
