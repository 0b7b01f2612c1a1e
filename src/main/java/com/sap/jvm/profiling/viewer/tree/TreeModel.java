package com.sap.jvm.profiling.viewer.tree;

import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * The model for a {@link TreeViewer}.
 */
public interface TreeModel
{
	/** The viewer that this model is attached to or null. */
	ModelViewer getViewer();
	
	/** creates a copy of this model not attached to a viewer */
	TreeModel copy(final ModelViewer viewer);
	
	/** returns the nr of columns in the table */
	int getNrOfColumns();
	
	/** returns whether a column is visible by default */
	boolean isColumnVisible(int column);
	
	/** returns whether a column is movable about other feasible columns (see constraint in {@link TableModel#setColumnOrder(int[])} */
	boolean isColumnMovable(int column);
	
	/** the initial column order */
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
	
	/** returns the text for a column */
	String getColumnText(int column);
	
	/** returns the tool tip for a column */
	String getColumnToolTip(int column);
	
	/**
	 * The index of the currently sorted column.
	 */
	int getSortedColumn();

	/** returns the default sort direction or -1 if no default sorting */
	int getDefaultSortDirection(final int column);
	
	/**
	 * The direction in which the sorted column is currently sorted.
	 * 
	 * @see TableViewerConst
	 */
	int getSortDirection();
	
	/** adds a listener that observes changes */
	void addListener(final TreeModelListener listener);
	
	/** removes a listener that should no longer be informed */
	boolean removeListener(final TreeModelListener listener);
	
	/**
	 * Returns the renderer for the given item and column.
	 */
	RendererNode getRendererForItem(TreeModelItem item, int column);
	
	/** returns the renderer for all the given items for the provided column */
	RendererNode getRendererForCombinedItems(final TreeModelItem[] items, final int column);
	
	/** returns the renderer for the skipped items (see {@link TreeModelItem#isSkippedChildrenItem()}) for the provided column */
	RendererNode getRendererForSkippedItems(final TreeModelItem[] items, final int column);
	
	/**
	 * Returns the tool tip for the given item and column.
	 */
	String getToolTip(TreeModelItem item, int column);
	
	/** returns the tool tip for the combined items given the column */
	String getToolTipForCombinedItems(final TreeModelItem[] items, final int column);
	
	/** returns the tool tip for the tree item toggle */
	String getToogleToolTip(final TreeModelItem item, final int column);
	
	/**
	 * The root items of this model.
	 * <br><br>
	 * If the tree is empty, the returned array will be of size 0.
	 * This method must not return null.
	 * <br><br>
	 * @return The root tree items. 
	 */
	TreeModelItem[] getRootItems();
	
	/**
	 * The currently selected items of this model. 
	 * <br><br>
	 * If no items are selected, the returned array will be of size 0.
	 * This method must not return null.
	 */
	TreeModelItem[] getSelectedItems();
	
	/** returns whether an item is valid, i.e. was not collapsed or might be invalid due to sorting changes */
	boolean isValid(TreeModelItem item);

	/** sets a sorting */
	void setSorting(int column, int sortDirection);
	
	/**
	 * Starts the creation of roots in the background.
	 * 
	 * @see #rootsCreated()
	 */
	void createRoots();
	
	/**
	 * @return Whether the roots have already been created.
	 * 
	 * @see #createRoots()
	 */
	boolean rootsCreated();
	
	/**
	 * Expands an item: the boolean parameter defines, whether the all subtrees
	 * should be expanded as well (recursive expanding).
	 * 
	 * @param expandChildren go into next tree level
	 * @param expandSubItems expand sub items of item as well (that are combined such as {@link SkippedChildrenItem})
	 */
	void expandItem(TreeModelItem item, boolean expandChildren, boolean expandSubItems);
	
	/** collapses an item */
	void collapseItem(TreeModelItem item);
	
	/**
	 * Expands or collapses an item: the boolean parameter defines, whether the all subtrees
	 * should be expanded as well (recursive expanding).
	 * 
	 * @param expandChildren go into next tree level
	 */
	void toggleItem(TreeModelItem item, boolean expandChildren);
	
	/** sets the selection to the given items */
	void setSelection(final TreeModelItem[] selectedItems);
}
