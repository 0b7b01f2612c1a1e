package com.sap.jvm.profiling.presentation.tree;

import com.sap.jvm.profiling.presentation.ModelViewer;

/**
 * Listener to receive notifications that a tree has changed
 */
public interface TreeModelListener {
    
   /**
    * Notification that the sorting was changed due to Gui. Listeners are not notified if the sorting is changed from
    * code
    * @param model the model
    * @see TreeModel#setSorting
    */
    public void sortingChanged(TreeModel model);

   /**
    * Notification that the columns were changed
    * @param model the model
    */
    public void columnsChanged(TreeModel model);
   
   /**
    * Notification that the tree has changed
    * @param model the model
    */
    public void treeChanged(TreeModel model);

    /**
     * Notification that the selected items have changed.
     * The viewer determines whether fireing an event has the side effect of changing the widget's selection
     * @param model the model
     * @param selectedItems the selected items
     */
    public void selectionChanged(TreeModel model, TreeModelItem[] selectedItems);
     
   /**
    * Notification that an item has changed
    * @param model the model
    * @param item the item
    * @param exception the exception that occurred, if any
    */
    public void itemChanged(TreeModel model, TreeModelItem item, Exception exception);

    /**
     * Notification that the roots were created
     * @param model the model
     * @param exception the exception that occurred, if any
     */
    public void rootsCreated(TreeModel model, Exception exception);

    /**
    * Notification that the viewer has changed.
    * @param model the model
    * @param oldViewer the old viewer
    * @param newViewer the new viewer
    */
    public void viewerChanged(TreeModel model, ModelViewer oldViewer, ModelViewer newViewer);

}
