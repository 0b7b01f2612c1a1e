/*
 * Exposes one column of a shared LongColumnBase as a LongValueColumn and SortableColumn. Every
 * method forwards to the base with the stored columnIndex, so several views can read different
 * columns of one base.
 */
package com.sap.jvm.profiling.snapshot.util.column;

public class LongValueColumnImpl implements LongValueColumn, SortableColumn {

	private final LongColumnBase base;
	/**
	 * Index of the base column this view reads; it is not checked here.
	 */
	private final int columnIndex;
	
	public LongValueColumnImpl(LongColumnBase base, int columnIndex) {
		this.base = base;
		this.columnIndex = columnIndex;
	}

	@Override
	public long get(int row) {
		return base.getValue(columnIndex, row);
	}

	@Override
	public int size() {
		// The base's size is returned, since all columns of a base share one row count.
		return base.size();
	}

	@Override
	public long getMaxValue() {
		return base.getMaxValue(columnIndex);
	}

	@Override
	public long getMinValue() {
		return base.getMinValue(columnIndex);
	}

	@Override
	public int[] sortAscending(int[] initialOrder, int nrOfThreads) {
		return base.sortAscending(initialOrder, columnIndex, nrOfThreads);
	}

	@Override
	public int[] sortDescending(int[] initialOrder, int nrOfThreads) {
		return base.sortDescending(initialOrder, columnIndex, nrOfThreads);
	}
	

}
