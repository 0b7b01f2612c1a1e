/*
 * Exposes the per-row totals of a LongColumnBase as a LongValueColumn. get and size delegate
 * straight to the base. Min, max and both sorts copy every row total into a temporary one-column
 * base and run on that copy.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;
import com.sap.jvm.profiling.snapshot.util.column.SortableColumn;

public class TotalLongValueColumn implements LongValueColumn, SortableColumn {
	private final LongColumnBase base;

	public TotalLongValueColumn(LongColumnBase base) {
		this.base = base;
	}

	@Override
	public long get(int index) {
		return base.getTotalValue(index);
	}

	@Override
	public int size() {
		return base.size();
	}

	@Override
	public long getMaxValue() {
		return asLongValueColumn().getMaxValue();
	}

	@Override
	public long getMinValue() {
		return asLongValueColumn().getMinValue();
	}

	@Override
	public int[] sortAscending(int[] initialOrder, int nrOfThreads) {
		return asLongValueColumn().sortAscending(initialOrder, nrOfThreads);
	}

	@Override
	public int[] sortDescending(int[] initialOrder, int nrOfThreads) {
		return asLongValueColumn().sortDescending(initialOrder, nrOfThreads);
	}

	/**
	 * Rebuilt on every call, so each min, max or sort costs a full pass over all rows; with 1000
	 * rows, getMaxValue reads 1000 totals before it can answer.
	 */
	private LongValueColumnImpl asLongValueColumn() {
		// Copies the row totals into a temporary single-column base
		LongColumnBase newBase = new LongColumnBase(1);
		long[][] valuesArray = newBase.setNrOfRows(size());
		valuesArray[0] = new long[size()];
		long[] totals = valuesArray[0];
		for (int i = 0; i < totals.length; i++) {
			totals[i] = base.getTotalValue(i);
		}
		// These are the same preparation steps TimeDistColumnImpl runs after filling its columns,
		// applied here to the single totals column before it is wrapped.
		newBase.convertColumnIfPossible(0);
		newBase.createNonZeroColumnInfo();
		return new LongValueColumnImpl(newBase, 0);
	}
}
