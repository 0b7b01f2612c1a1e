package com.sap.jvm.profiling.presentation.table;

/**
 * Predicate added with TableModel.addFilter and run by applyFilters.
 */
public interface TableModelItemFilter {
    
    /**
     * Checks whether the filter accepts the item
     * @param model the model
     * @param item the item
     * @return <code>true</code> if the filter accepts the item
     */
    public boolean accept(TableModel model, TableModelItem item);

}
