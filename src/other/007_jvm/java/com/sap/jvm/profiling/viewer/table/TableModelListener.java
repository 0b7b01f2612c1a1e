package com.sap.jvm.profiling.viewer.table;

/**
 * A listener interface to receive events from the table model, when
 * something changed.
 */
public interface TableModelListener {
	/**
	 * Fired when the sorting has changed.
	 * @param model The model where sorting has changed.
	 */
	public void sortingChanged(TableModel model);
	
	/**
	 * Fired when a column has changed.
	 * @param model The model where information about columns has changed.
	 */
	public void columnsChanged(TableModel model);
	
	/**
	 * Fired when all table entries have changed.
	 * @param model The model where information about table item themselves have changed.
	 */	
	public void tableChanged(TableModel model);
	
	/**
	 * Fired when the table items have been filtered.
	 * @param model The model where information about table items are filtered out.
	 */	
	public void tableFiltered(TableModel model);
	
	/**
	 * Fired when the selection has changed.
	 * @param model The model where selection has changed.
	 * @param selectedItemIds The currently selected items ids in the table.
	 */
	public void selectionChanged(TableModel model, int[] selectedItemIds);
		
	/**
	 * Fired when the creation of the table items is done.
	 * @param model The model where creation has been started.
	 * @param exception null if creation was successful, the thrown exception otherwise.
	 */
	public void itemsCreated(TableModel model, Exception exception);
}
