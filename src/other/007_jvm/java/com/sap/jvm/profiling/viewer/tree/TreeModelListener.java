package com.sap.jvm.profiling.viewer.tree;

import com.sap.jvm.profiling.viewer.ModelViewer;

/**
 * A listener interface to receive events from the Tree-Model, when
 * something changed.
 */
public interface TreeModelListener {

	/**
	 * Fired when the sorting has changed.
	 * @param model The model where sorting has changed.
	 */
	public void sortingChanged(TreeModel model);
	
	/**
	 * Fired when a column has changed.
	 * @param model The model where information about columns has changed.
	 */
	public void columnsChanged(TreeModel model);
	
	/**
	 * Fired when all tree entries have changed.
	 * @param model The model where information about tree item themselves have changed.
	 */	
	public void treeChanged(TreeModel model);
	
	/**
	 * Fired when the selection has changed.
	 * @param model The model where the selection has changed.
	 * @param selectedItems The new selected items.
	 */	
	public void selectionChanged(TreeModel model, TreeModelItem[] selectedItems);
	
	/**
	 * Fired when a single item of the tree has changed.
	 * @param model The tree model where the event occurred.
	 * @param item The item that was changed.
	 * @param exception Non-null when an exception occurred, null for no exception.
	 */
	public void itemChanged(TreeModel model, TreeModelItem item, Exception exception);
	
	/**
	 * Fired when the creation of the root items is done.
	 * @param model The model where creation has been started.
	 * @param exception null if creation was successful, the thrown exception otherwise.
	 */
	public void rootsCreated(TreeModel model, Exception exception);
	
	/**
	 * Fired when the viewer of this model was changed.
	 * @param model The model where this change has happened.
	 * @param oldViewer The viewer this model was viewed before.
	 * @param newViewer The viewer this model is viewed with now.
	 */
	public void viewerChanged(TreeModel model, ModelViewer oldViewer, ModelViewer newViewer);
}
