/*
 * Column that returns row orders sorted ascending or descending, given a starting order and a
 * thread count.
 */
package com.sap.jvm.profiling.snapshot.util.column;

public interface SortableColumn {

	public int[] sortAscending(int[] initialOrder, int nrOfThreads);
	public int[] sortDescending(int[] initialOrder, int nrOfThreads);
	
}
