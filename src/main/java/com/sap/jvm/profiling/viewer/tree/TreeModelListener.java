package com.sap.jvm.profiling.viewer.tree;

import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * Observer of a TreeModel; TreeModelExpander wakes its waiting task on most of these callbacks.
 */
public interface TreeModelListener
{
	/**
	 * Called when the sorting changes.
	 */
	void sortingChanged(TreeModel model);
	
	/**
	 * Called when a column changes its visibility.
	 */
	void columnsChanged(TreeModel model);

	/**
	 * Called when a column changes its order only.
	 */
	void columnsOrderChanged(TreeModel model);

	/**
	 * Called when a tree changes.
	 */
	void treeChanged(TreeModel model);

	/** called when the selection of the model changed */
	void selectionChanged(TreeModel model, TreeModelItem[] selectedItems);

	/**
	 * Called when an item changes (that is a node in the tree).
	 * <br><br>
	 * Note that this item might not be visible in the current tree but 
	 * be invisible due to having a parent that is not expanded.
	 * 
	 * @param exception An throwable that happened during the creation of the items and might have caused
	 * that the item is already invalid or null.
	 * 
	 * @see TreeModel#isValid(TreeModelItem) 
	 */
	void itemChanged(TreeModel model, TreeModelItem item, Exception exception);

	/**
	 * Reports whether the creation of the roots of the tree has finished.
	 * 
	 * @param exception A throwable that happened during the creation of the roots and might have caused
	 * that the tree is already invalid or null.
	 */
	void rootsCreated(TreeModel model, Exception exception);
	
	/**
	 * Called when the model moves from oldViewer to newViewer; TreeModelExpander stops its task on
	 * it.
	 */
	void viewerChanged(final TreeModel model, final ModelViewer oldViewer, final ModelViewer newViewer);
}
