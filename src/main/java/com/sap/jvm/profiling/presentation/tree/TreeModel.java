package com.sap.jvm.profiling.presentation.tree;

import com.sap.jvm.profiling.presentation.ModelViewer;
import com.sap.jvm.profiling.presentation.renderer.RendererNode;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

public interface TreeModel {
    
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
     * Add a tree listener.
     * If the listener is already registered, nothing happens.
     * Listeners are not serializable
     * @param l the listener to add
     */
    public void addListener(TreeModelListener l);
    
    /**
     * Remove a tree listener
     * If the listener was not registered, nothing happens.
     * Listeners are not serializable
     * @param l the listener to remove
     * @return <code>true</code> if the listener was removed
     */
    public boolean removeListener(TreeModelListener l);
    
    /**
     * Get an entry for a normal item
     * @param item the item
     * @param column the column
     * @return the entry
     */
    public ProviderEntry getEntryForNormalItem(NormalItem item, int column);
    
    /**
     * Get an array of entries for a multi item
     * @param item the item
     * @param column the column
     * @return the entries
     */
    public ProviderEntry[] getEntriesForMultiItem(MultiItem item, int column);
    
    /**
     * Get the renderer for an item
     * @param item the item
     * @param column the column
     * @return the renderer node
     */
    public RendererNode getRendererForItem(TreeModelItem item, int column);
    
    /**
     * Get the renderer for several items that are represented by one tree item
     * @param items the items
     * @param column the column
     * @return the renderer node
     */
    public RendererNode getRendererForCombinedItems(TreeModelItem[] items, int column);
    
    /**
     * Get the renderer for several items that were skipped
     * @param items the items
     * @param column the column
     * @return the renderer node
     */
    public RendererNode getRendererForSkippedItems(TreeModelItem[] items, int column);
    
    /**
     * Get the tooltip for an item
     * @param item the item
     * @param column the column
     * @return the tooltip
     */
    public String getToolTip(TreeModelItem item, int column);
    
    /**
     * Get the tooltip for several items that are represented by one tree item
     * @param items the items
     * @param column the column
     * @return the tooltip
     */
    public String getToolTipForCombinedItems(TreeModelItem[] items, int column);
    
    /**
     * Get the tooltip for an item's toogle
     * @param item the item
     * @param column the column
     * @return the tooltip
     */
    public String getToogleToolTip(TreeModelItem item, int column);
    
    /**
     * Get root items
     * @return the root items
     */
    public TreeModelItem[] getRootItems();
    
    /**
     * Get selected items
     * @return the selected items
     */
    public TreeModelItem[] getSelectedItems();
    
    /**
     * Checks whether the item belongs to the model
     * @param item the item
     * @return <code>true</code> if the item belongs to the model
     */
    public boolean isValid(TreeModelItem item);
    
    /**
     * Set the sorting
     * @param column the column
     * @param direction the direction
     */
    public void setSorting(int column, int direction);
    
    /**
     * Create the root items.
     * Listeners are notified of success/failure
     */
    public void createRoots();

    /**
     * Checks whether roots were already successfully created
     * @return <code>true</code> if roots were created
     */
    public boolean rootsCreated();
    
    /**
     * Expand a node
     * @param item the item
     * @param recursively <code>true</code> to expand recursively
     * @param expandAncestors if <code>true</code> then the ancestors of item will be expanded first if necessary
     */
    public void expandItem(TreeModelItem item, boolean recursively, boolean expandAncestors);
    
    /**
     * Collapse a node
     * @param item the item
     */
    public void collapseItem(TreeModelItem item);
    
    /**
     * Toggles the expansion of a node
     * @param item the item
     * @param recursively <code>true</code> to expand recursively
     */
    public void toggleItem(TreeModelItem item, boolean recursively);
    
    /**
     * Set the selection
     * @param items the new selected items
     */
    public void setSelection(TreeModelItem[] items);

}
