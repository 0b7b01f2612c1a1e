package com.sap.jvm.profiling.viewer.table;

/**
 * Observer of a TableModel; each callback names the model whose sorting, columns, items, filters
 * or selection changed.
 */
public interface TableModelListener
{
	/**
	 * Called when the sorting changes.
	 */
	void sortingChanged(TableModel model);
	
	/**
	 * Called when a column changes its visibility.
	 */
	void columnsChanged(TableModel model);

	/**
	 * Called when a column changes its order only.
	 */
	void columnsOrderChanged(TableModel model);

	/**
	 * Called when a table changes.
	 */
	void tableChanged(TableModel model);

	/**
	 * Reports that a filter changed, i.e. is applied or removed.
	 * 
	 * @see TableModel#applyFilters()
	 */
	void tableFiltered(TableModel model);
	
	/**
	 * Called when the selection of the model changed, with the newly selected items.
	 */
	void selectionChanged(TableModel model, int[] selectedItems);
	
	/**
	 * Reports whether the creation of the items of the table has finished.
	 * 
	 * @param exception A throwable that happened during the creation of the items and might have caused
	 * that the table is already invalid or null.
	 */
	void itemsCreated(TableModel model, Exception exception);
}
