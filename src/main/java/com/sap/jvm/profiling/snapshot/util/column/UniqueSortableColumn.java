/*
 * Column offering a unique sort over a starting row order and a thread count.
 */
package com.sap.jvm.profiling.snapshot.util.column;

public interface UniqueSortableColumn {

	public int[] sortUnique(int[] initialOrder, int nrOfThreads);
	
}
