/*
 * Adapter that exposes one column of a LongColumnBase as a LongValueColumn and SortableColumn,
 * forwarding every call to the base with its fixed column index.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.SortableColumn;

/**
 * Represents one of the long columns in a long based column.
 * 
 */
public class LongValueColumnImpl implements LongValueColumn, SortableColumn {
	
	/**
	 * Holds no values itself, so every read reflects the base's current data, and size is the
	 * base's row count, shared by all of its columns.
	 */
	private final LongColumnBase base;
	private final int columnIndex;

	public LongValueColumnImpl(LongColumnBase base, int columnIndex) {
		this.base = base;
		this.columnIndex = columnIndex;
	}

	@Override
	public long get(int index) {
		return base.getValue(columnIndex, index);
	}

	@Override
	public int size() {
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
