package com.sap.jvm.profiling.viewer.table;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * A model that is used by the Table-class, to receive all important information and data
 * from the table-specific source.
 */
public interface TableModel {
	
	/**
	 * @return The viewer where this table model comes from. 
	 */
	public ModelViewer getViewer();
	
	/**
	 * Copies this table model in a new instance and returns it.
	 * @param viewer The viewer where the result object comes from.
	 * @return a new instance of this table model.
	 */
	public TableModel copy(ModelViewer viewer);
	
	/**
	 * @return The number of columns in this table.
	 */
	public int getNrOfColumns();
	
	/**
	 * Returns true when the column with the given index should be displayed/visible in the table
	 * or false when it should be hidden. 
	 * @param columnIndex The column index to check if it is visible or not.
	 * @return true>The column is visible, false>the column is hidden.
	 */
	public boolean isColumnVisible(int columnIndex);
	
	/**
	 * Returns the caption for one column of the table.
	 * @param column The column to get the caption for.
	 * @return The column caption.
	 */
	public String getColumnText(int column);
	
	/**
	 * Returns the tool tip for one column of the table. May be null, for none tool tip.
	 * @param column The column to get the tool tip for.
	 * @return The tool tip for that column or null.
	 */
	public String getColumnToolTip(int column);
	
	/**
	 * @return the index of the column to sort/sorted.
	 */
	public int getSortedColumn();
	
	/**
	 * @return the default direction when sorting by that column (only -1 or +1 is allowed).
	 */
	public int getDefaultSortDirection(int column);
	
	/**
	 * @return the direction of the sorting, in 1 for ascending or  -1 for descending.
	 */
	public int getSortDirection();
	
	/**
	 * Adds a new listener that will receive the changes done to this table model.
	 * @param listener The listener to add.
	 */
	public void addListener(TableModelListener listener);
	
	/**
	 * Removes the listener again from this table model.
	 * @param listener The listener to removed.
	 * @return true>the listener was found/removed, false>the listener was not found/removed.
	 */
	public boolean removeListener(TableModelListener listener);
	
	/**
	 * Registers a filter for the table items, it is used by {@link #applyFilters()}.
	 * @param filter The filter to add.
	 */
	public void addFilter(TableModelItemFilter filter);
	
	/**
	 * Removes the filter again from this table model.
	 * @param filter The filter to removed.
	 * @return true>the filter was found/removed, false>the filter was not found/removed.
	 */
	public boolean removeFilter(TableModelItemFilter filter);
	
	/**
	 * Activates the registered filters (see {@link #addFilter(TableModelItemFilter)}).
	 */
	public void applyFilters();
		
	/**
	 * Creates the String-joints for the caption of a single item (or line) in the table.
	 * {@link #getRendererForCombinedItems(int[], int)} or {@link #getRendererForSkippedItems(int[], int)} 
	 * is called for groups of items.
	 * @param itemId The model-item to show.
	 * @param column The column to show.
	 * @return A string-joints-renderer containing the item specific data.
	 */
	public RendererNode getRendererForItem(int itemId, int column);
	
	/**
	 * Creates the String-joints for the caption of a group of combined items (or line group) in the table.
	 * @param items The list of items to combine.
	 * @param column The column to show.
	 * @return A string-joints-renderer containing the items specific data.
	 * @see #getRendererForItem(int, int)
	 * @see #getRendererForSkippedItems(int[], int)
	 */
	public RendererNode getRendererForCombinedItems(int[] items, int column);

	/**
	 * Creates the String-joints for the caption of skipped items in the table.
	 * @param items The list of skipped items.
	 * @param column The column to show.
	 * @return A string-joints-renderer containing the items specific data.
	 * @see #getRendererForItem(int, int)
	 * @see #getRendererForCombinedItems(int[], int)
	 */
	public RendererNode getRendererForSkippedItems(int[] items, int column);

	/**
	 * The tool tip for a single item (or line) in the table.
	 * @param item The model-item to show.
	 * @param column The column to show.
	 * @return The tool tip for that item and column.
	 */
	public String getToolTip(int item, int column);

	/**
	 * @see #getToolTip(int, int)
	 */
	public String getToolTipForCombinedItems(int[] items, int column);

	/**
	 * @return The number of items used in this table model.
	 */
	public int getNrOfItems();
	
	/**
	 * @return The total number of items used in the original version (not filtered).
	 */
	public int getMaxNrOfItems();
	
	/**
	 * Maps the index of a table item to its id.
	 * @param item The index of the table item.
	 * @return The id of the given item.
	 */
	public int getItemId(int item);
	
	/**
	 * @return The ids of the selected items.
	 */
	public int[] getSelectedItemIds();

	/**
	 * Sets the column to sort by and the sort direction,
	 * see also {@link #getSortDirection()}.
	 * @param column The column that should be considered in sorting.
	 * @param direction The direction to set (1 for ascending, -1 for descending).
	 */
	public void setSorting(int column, int direction);
	
	/**
	 * Creates the items for this table model, asynchron. 
	 */
	public void createItems();
	
	/**
	 * @return true>items are created, false>still creating.
	 */
	public boolean tableCreated();
	
	/**
	 * Sets the currently selected items in the table.
	 * Be aware to use the ids in this array, this may be different to item indexes (see {@link #getItemId(int)}).
	 * @param itemIds The item ids, to set as selected items.
	 */
	public void setSelection(int[] itemIds);
	
	/**
	 * Returns true when the item with the given id is selected.
	 * Be aware to use the id here, this may be different to item indexes (see {@link #getItemId(int)}).
	 * @param itemId The id of the item to check.
	 * @return true when the item is selected.
	 */
	public boolean isSelected(int itemId);	
}
