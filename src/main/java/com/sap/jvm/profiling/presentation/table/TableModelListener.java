package com.sap.jvm.profiling.presentation.table;

/**
 * Listener to receive notifications that a table has changed
 */
public interface TableModelListener {
    
   /**
    * Notification that the sorting was changed due to Gui. Listeners are not notified if the sorting is changed from
    * code
    * @param model the model
    * @see TableModel#setSorting
    */
    public void sortingChanged(TableModel model);

   /**
    * Notification that the columns were changed
    * @param model the model
    */
    public void columnsChanged(TableModel model);
   
   /**
    * Notification that the table has changed
    * @param model the model
    */
    public void tableChanged(TableModel model);

    /**
     * Notification that the table has been filtered
     * Actual data contained a registered content filter might have changed.
     * Listeners are not notified if the sorting is changed from code.
     * @param model the model
     */
    public void tableFiltered(TableModel model);

    /**
     * Notification that the selected items have changed.
     * The viewer determines whether fireing an event has the side effect of changing the widget's selection
     * @param model the model
     * @param selectedItems the selected items
     */
    public void selectionChanged(TableModel model, TableModelItem[] selectedItems);
     
    /**
     * Notification that the items were created
     * @param model the model
     * @param exception the exception that occurred, if any
     */
    public void itemsCreated(TableModel model, Exception exception);
}
