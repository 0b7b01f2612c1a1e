package com.sap.jvm.profiling.viewer.tree;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * A model that is used by the Tree-class, to receive all important information and data.
 */
public interface TreeModel {
	/**
	 * @return The viewer where this tree model belongs to. 
	 */
	public ModelViewer getViewer();
	
	/**
	 * Copies this tree model in a new instance and returns it.
	 * @param viewer The viewer where the result object comes from.
	 * @return a new instance of this tree model.
	 */
	public TreeModel copy(ModelViewer viewer);
	
	/**
	 * @return The number of columns in this tree.
	 */
	public int getNrOfColumns();
	
	/**
	 * Returns true when the column with the given index should be displayed/visible in the tree
	 * or false when it should be hidden. 
	 * @param columnIndex The column index to check if it is visible or not.
	 * @return true>The column is visible, false>the column is hidden.
	 */
	public boolean isColumnVisible(int columnIndex);
	
	/**
	 * Returns the caption for one column of the tree.
	 * @param column The column to get the caption for.
	 * @return The column caption.
	 */
	public String getColumnText(int column);

	/**
	 * Returns the tool tip for one column of the tree. May be null, for none tool tip.
	 * @param column The column to get the tool tip for.
	 * @return The tool tip for that column or null.
	 */
	public String getColumnToolTip(int column);

	/**
	 * @return the index of the column to sort/sorted.
	 */
	public int getSortedColumn();
	
	/**
	 * Returns the default sort direction for the given column.
	 * @param column The index of the column requested.
	 * @return The requested default direction (either -1 or +1).
	 */
	public int getDefaultSortDirection(int column);
	
	/**
	 * @return the direction of the sorting, in 1 for ascending or  -1 for descending.
	 */
	public int getSortDirection();
	
	/**
	 * Adds a new listener that will receive the changes done to this tree model.
	 * @param listener The listener to add.
	 */
	public void addListener(TreeModelListener listener);
	
	/**
	 * Removes the listener again from this tree model.
	 * @param listener The listener to removed.
	 * @return true>the listener was found/removed, false>the listener was not found/removed.
	 */
	public boolean removeListener(TreeModelListener listener);

	/**
	 * Creates the String-joints for the caption of a single item (or line) in the tree.
	 * {@link #getRendererForCombinedItems(TreeModelItem[], int)} or
	 * {@link #getRendererForSkippedItems(TreeModelItem[], int)} is called for groups of items.
	 * @param item The model-item to show.
	 * @param column The column to show.
	 * @return A string-joints-renderer containing the items specific data.
	 */
	public RendererNode getRendererForItem(TreeModelItem item, int column);

	/**
	 * Creates the String-joints for the caption of a group of combined items (or line group) in the tree.
	 * @param items The list of items to combine.
	 * @param column The column to show.
	 * @return A string-joints-renderer containing the items specific data.
	 * @see #getRendererForItem(TreeModelItem, int)
	 * @see #getRendererForSkippedItems(TreeModelItem[], int)
	 */
	public RendererNode getRendererForCombinedItems(TreeModelItem[] items, int column);

	/**
	 * Creates the String-joints for the caption of skipped items in the tree.
	 * @param items The list of skipped items.
	 * @param column The column to show.
	 * @return A string-joints-renderer containing the items specific data.
	 * @see #getRendererForItem(TreeModelItem, int)
	 */
	public RendererNode getRendererForSkippedItems(TreeModelItem[] items, int column);

	/**
	 * The tool tip for a single item (or line) in the tree.
	 * @param item The model-item to show.
	 * @param column The column to show.
	 * @return The tool tip for that item and column.
	 */
	public String getToolTip(TreeModelItem item, int column);

	/**
	 * @see #getToolTip(TreeModelItem, int)
	 */
	public String getToolTipForCombinedItems(TreeModelItem[] items, int column);

	/**
	 * Returns the tool tip for the toggle indicator (expand / collapse) of an item.
	 * @param item The model-item to show the toogle for.
	 * @param column The column to show the tool tip for.
	 * @return the tool tip for the toogle icon in that column.
	 */
	public String getToogleToolTip(TreeModelItem item, int column);
	
	/**
	 * @return The root items of the tree.
	 */
	public TreeModelItem[] getRootItems();
	
	/**
	 * @return The items that are currently selected.
	 */
	public TreeModelItem[] getSelectedItems();
	
	/**
	 * Checks whether the given item is still valid in this model.
	 * @param item The item to check if it is valid still.
	 * @return true>the model says that the item is valid.
	 */
	public boolean isValid(TreeModelItem item);

	/**
	 * Sets the column to sort by and the sort direction,
	 * see also {@link #getSortDirection()}.
	 * @param column The column that should be considered in sorting.
	 * @param direction The direction to set (1 for ascending, -1 for descending).
	 */
	public void setSorting(int column, int direction);
	
	/**
	 * Creates the root nodes for this tree asynchron. 
	 */
	public void createRoots();
	
	/**
	 * @return true>the root item are created, false>not yet ready.
	 */
	public boolean rootsCreated();
	
	/**
	 * Expands a single tree item.
	 * @param item The item to expand.
	 * @param expandChildren Child items should be expanded too.
	 * @param expandAll Completely expand this item, that means all sub-nodes (recursively).
	 */
	public void expandItem(TreeModelItem item, boolean expandChildren, boolean expandAll);
	
	/**
	 * Collapses a single tree item.
	 * @param item The item to collapse.
	 */
	public void collapseItem(TreeModelItem item);
	
	/**
	 * Expands or collapses the given item.
	 * @param item The item to expand or collapse.
	 * @param expandAll Completely expand this item, that means all sub-nodes (recursively).
	 */
	public void toggleItem(TreeModelItem item, boolean expandAll);
	
	/**
	 * Sets the currently selected items in the tree.
	 * @param items The items to set as selected items.
	 */
	public void setSelection(TreeModelItem[] items);
}
