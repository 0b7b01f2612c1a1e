package com.sap.jvm.profiling.presentation.table;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.presentation.renderer.RendererNode;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * Model behind a table viewer. Columns are addressed by int index and may be hidden
 * (isColumnVisible). Items are addressed by index into the list left after filtering and sorting,
 * of getNrOfItems entries, so the same index can name another item once filters or sorting change.
 * Items exist only after createItems has succeeded, as reported by tableCreated; the outcome
 * reaches listeners through TableModelListener.itemsCreated, with the exception set on failure.
 * Adding a listener twice has no effect, and removing a listener or filter that is not registered
 * just returns false. Sorting set through setSorting does not notify listeners; only sorting
 * changed from the Gui fires sortingChanged. Several items shown as one row and items that were
 * skipped each have their own renderer method, so a viewer must call the one matching what the row
 * stands for.
 */
public interface TableModel {
    
    /**
     * Get the viewer with which this model is associated
     * @return the viewer
     */
    public ModelViewer getViewer();

    /**
     * Get number of columns
     */
    public int getNrOfColumns();
    
    /**
     * Checks whether the column is visible
     * @param column column
     * @return <code>true</code> if column is visible
     */
    public boolean isColumnVisible(int column);
    
    /**
     * Get the text for a column
     * @param column the column
     * @return the text
     */
    public String getColumnText(int column);
    
    /**
     * Get the tooltip for a column
     * @param column the column
     * @return the tooltip
     */
    public String getColumnToolTip(int column);
    
    /**
     * Get the sorted column
     * @return the sorted column
     */
    public int getSortedColumn();
    
    /**
     * Get the default sort direction for a column
     * @param column the column
     * @return the default sort direction
     */
    public int getDefaultSortDirection(int column);
    
    /**
     * Get the sort direction
     * @return the sort direction
     */
    public int getSortDirection();
    
    /**
     * Add a table listener.
     * If the listener is already registered, nothing happens.
     * Listeners are not serializable
     * @param l the listener to add
     */
    public void addListener(TableModelListener l);
    
    /**
     * Remove a table listener
     * If the listener was not registered, nothing happens.
     * Listeners are not serializable
     * @param l the listener to remove
     * @return <code>true</code> if the listener was removed
     */
    public boolean removeListener(TableModelListener l);
    
    /**
     * Add a filter to the list of filters that is applied to items
     * @param filter the filter
     */
    public void addFilter(TableModelItemFilter filter);
    
    /**
     * Remove a filter from the list of filters that is applied to items
     * If the filter was not registered, nothing happens
     * @param filter the filter to remove
     * @return <code>true</code> if the lilter was removed
     */
    public boolean removeFilter(TableModelItemFilter filter);
    
    /**
     * Apply all registered filters
     */
    public void applyFilters();
    
    /**
     * Get an entry for an item
     * @param item the item
     * @param column the column
     * @return the entry
     */
    public ProviderEntry getEntryForItem(TableModelItem item, int column);
    
    /**
     * Get the renderer for an item
     * @param item the item
     * @param column the column
     * @return the renderer node
     */
    public RendererNode getRendererForItem(TableModelItem item, int column);
    
    /**
     * Get the renderer for several items that are represented by one row
     * @param items the items
     * @param column the column
     * @return the renderer node
     */
    public RendererNode getRendererForCombinedItems(TableModelItem[] items, int column);
    
    /**
     * Get the renderer for several items that were skipped
     * @param items the items
     * @param column the column
     * @return the renderer node
     */
    public RendererNode getRendererForSkippedItems(TableModelItem[] items, int column);
    
    /**
     * Get the tooltip for an item
     * @param item the item
     * @param column the column for which to get the tooltip
     * @return the tooltip
     */
    public String getToolTip(TableModelItem item, int column);
    
    /**
     * Get the tooltip for several items that are represented by one row
     * @param items the items
     * @param column the column for which to get the tooltip
     * @return the tooltip
     */
    public String getToolTipForCombinedItems(TableModelItem[] items, int column);

    /**
     * Get the number of items (after filtering and sorting)
     * @return the number of items
     */
    public int getNrOfItems();
    
    /**
     * Get the maximum current number of items
     * @return the max number of items
     */
    public int getMaxNrOfItems();
    
    /**
     * Get an item by index (after filtering and sorting)
     * @param index the index
     * @return the item
     */
    public TableModelItem getItem(int index);
    
    /**
     * Get selected items (after filtering and sorting)
     * @return the items
     */
    public TableModelItem[] getSelectedItems();
    
    /**
     * Set the sorting
     * @param column the column
     * @param direction the direction
     */
    public void setSorting(int column, int direction);
    
    /**
     * Create items.
     * Listeners are notified of success/failure
     */
    public void createItems();
    
    /**
     * Checks whether items were already successfully created
     * @return <code>true</code> if items were created
     */
    public boolean tableCreated();
    
    /**
     * Set the selection
     * @param items the new selected items
     */
    public void setSelection(TableModelItem[] items);

}
