package com.sap.jvm.profiling.presentation.table;

/**
 * One row of a TableModel, identified by id, with its selection state.
 */
public interface TableModelItem {
    
    /**
     * @return the id of the node
     */
    public int getId();
    
    /**
     * @return <code>true</code> if the item is selected
     */
    public boolean isSelected();

}
