package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/** 
 * A column based model of a provider.
*/
public interface ColumnBasedModel {

	/** 
	 * @return the underlying column specification.
	 */
	TypedColumnSpec getSpec();

	/** 
     * @param columnIndex the column
	 * @return an array of all selected entries in the column. 
	 */
	ProviderEntry[] getSelectedEntries(int columnIndex);

    
    /**
	 * @return <code>true</code> if any entry is selected.
	 */
	boolean isAnySelected();

    
	/**
	 * @return <code>true</code> if exactly one entry is selected.
	 */
	boolean isSingleSelected();

    
    /**
     * @return <code>true</code> if the model is in its default state.
     */
    boolean isInDefaultState();

    /** 
     * Sets the user-specified column visibility.
     */
    void setColumnVisibility(String str);

    /** 
     * @return the current user-specified visibility of columns.
     */
    String getColumnVisibility();

    /**
     * @param columnOrder the new column order
     */
    void setColumnOrder(int[] columnOrder);

    /**
     * @return the current column order. 
     */
    int[] getColumnOrder();

    /**
     * @param otherModel the model to compare with
     * @return <code>true</code> if this model is comparable with the other model
     */
    boolean isComparableWith(ColumnBasedModel otherModel);

    /**
     * @return the index of the column that is used for sorting.
     */
    int getSortedColumn();

    /**
     * @return the sort direction
     */
    int getSortDirection();

    /**
     * @param column
     *            the column used for sorting
     * @param direction
     *            the sort direction
     */
    void setSorting(int column, int direction);
}
