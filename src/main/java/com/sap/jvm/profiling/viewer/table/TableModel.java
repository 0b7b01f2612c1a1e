package com.sap.jvm.profiling.viewer.table;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * The model for a {@link TableViewer}.
 */
public interface TableModel
{
	/** The viewer that this model is attached to or null. */
	ModelViewer getViewer();
	
	/** creates a copy that does not need to be attached to a common parent model */
	TableModel copy(final ModelViewer viewer);
	
	/**
	 * Returns the number of columns in the table.
	 */
	int getNrOfColumns();
	
	/**
	 * Returns whether the given column is visible by default.
	 */
	boolean isColumnVisible(int column);
	 
	/**
	 * Returns whether the given column is movable within the list of all columns.
	 */
	boolean isColumnMovable(int column);

	/**
	 * Returns the initial ordering of columns.
	 */
	int[] getColumnOrder();
	
	/**
	 * Sets a column order. Note that the order includes the movable columns as well:
	 * non movable columns may only move to the place where they were before.
	 * Movable columns may only move among other movable columns (the same contraint
	 * as dragging the columns with the mouse in the table viewer).
	 *  
	 * @param order
	 */
	void setColumnOrder(int[] order);
	
	/**
	 * Returns the text of a column.
	 */
	String getColumnText(int column);
	
	/**
	 * Returns the tool tip of a column header.
	 */
	String getColumnToolTip(int column);
	
	/**
	 * Returns the sorted column.
	 */
	int getSortedColumn();

	/**
	 * Returns the default sort direction.
	 */
	int getDefaultSortDirection(final int column);
	
	/**
	 * Returns the current sort direction.
	 * 
	 * @see TableViewerConst for constants 
	 */
	int getSortDirection();
		
	/** adds a listener that observes changes */
	void addListener(final TableModelListener listener);
	
	/** removes a listener that should no longer be informed */
	boolean removeListener(final TableModelListener listener);
	
	/**
	 * Adds a filter item to the model: all filter items must 
	 * accept an item, so that it is shown in the table viewer.
	 */
	void addFilter(final TableModelItemFilter filter);
	
	/**
	 * Searches for the given filter to remove if it has been attached to the model.
	 * 
	 * @return Whether the filter has been removed.
	 */
	boolean removeFilter(final TableModelItemFilter filter);
	
	/**
	 * Filters the items of the model and informs the listener accordingly using the 
	 * filters set to the model previously via {@link #addFilter(TableModelItemFilter)}
	 */
	void applyFilters();

	/**
	 * Returns the renderer for the given item and column.
	 */
	RendererNode getRendererForItem(int item, int column);
	
	/** returns the renderer for all the given items for the provided column */
	RendererNode getRendererForCombinedItems(final int[] items, final int column);
	
	/** returns the renderer for the skipped items for the provided column */
	RendererNode getRendererForSkippedItems(final int[] items, final int column);

	/**
	 * Returns the tool tip for the given item and column.
	 */
	String getToolTip(int item, int column);
	
	/** returns the tool tip for the combined items given the column */
	String getToolTipForCombinedItems(final int[] items, final int column);
	
	/** returns the nr of currently visible model items */
	int getNrOfItems();

	/** returns the max nr of model items that the model can return */
	int getMaxNrOfItems();
	
	/**
	 * returns the model id of the item with given index if the items were sorted
	 * 
	 * @param index the index in the quai-sorted list of items
	 * */
	int getItemId(int index);
	
	/**
	 * The ids of the selected items.
	 * <br><br>
	 * Is an empty array if the viewer has no items.
	 */
	int[] getSelectedItemIds();
	
	/** set sorting of the model */
	void setSorting(int column, int sortDirection);
	
	/**
	 * Starts the creation of items in the background.
	 * 
	 * @see #tableCreated() 
	 */
	void createItems();
	
	/**
	 * @return Whether the items have already been created.
	 * 
	 * @see #createItems()
	 */
	boolean tableCreated();
	
	/** selects the items with the given model ids */
	void setSelection(final int[] selectedItems);
	
	/** returns whether an item is selected */
	boolean isSelected(final int itemId);
}
