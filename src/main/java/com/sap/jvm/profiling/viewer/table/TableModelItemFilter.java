package com.sap.jvm.profiling.viewer.table;

/**
 * An item filter will be kept by the model.
 * In contrast to {@link ButtonTableModel.ButtonFilter} which is only applied when
 * the button is pressed, an active filter will always be applied when calculating
 * items for a model.
 * <br><br>
 * An instance of this class is given to the model by calling 
 * {@link TableModel#addFilter(TableModelItemFilter)}.
 * 
 * @see TableModel#applyFilters()
 */
public interface TableModelItemFilter
{
	/**
	 * Returns whether the item should be shown in the table.
	 */
	boolean accept(TableModel model, int type);
	
	/**
	 * Whether this filter accepts every item of the model, i.e. accept would never reject an item.
	 */
	boolean acceptsAll();
}
