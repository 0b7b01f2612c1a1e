package com.sap.jvm.profiling.presentation.typed;

/**
 * Descriptor which holds a sort order. 
 */
public final class SortOrder {
	private final int[] columns;
	
	public SortOrder(int... columns) {
	    // The array is stored as given and returned as is by getColumns. Changing it, or the array
	    // the caller passed in, changes this sort order.
	    this.columns = columns;
	}
	
	public int[] getColumns() {
	    return columns;
	}
}
