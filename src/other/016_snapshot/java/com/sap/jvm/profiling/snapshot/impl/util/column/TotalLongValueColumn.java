/*
 * Exposes the per-row totals of a LongColumnBase as a long column. Single values and the size are
 * read straight from the base. Maximum, minimum and sorting first copy every total into a new
 * one-column base and then delegate to a LongValueColumnImpl over it.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;
import com.sap.jvm.profiling.snapshot.util.column.SortableColumn;

public class TotalLongValueColumn implements LongValueColumn, SortableColumn {
	
	private final LongColumnBase base;
	
	public TotalLongValueColumn(final LongColumnBase base) {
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

	/* Sorting is delegated to a temporary LongValueColumnImpl built from the row totals.
	 */
	@Override
	public int[] sortAscending(final int[] initialOrder, final int nrOfThreads) {
		return asLongValueColumn().sortAscending(initialOrder, nrOfThreads);
	}

	@Override
	public int[] sortDescending(final int[] initialOrder, final int nrOfThreads) {
		return asLongValueColumn().sortDescending(initialOrder, nrOfThreads);
	}

	/**
	 * The copy is rebuilt on every call, so each max, min or sort costs a pass over all rows and
	 * sees the current totals. It goes through the same convertColumnIfPossible and
	 * createNonZeroColumnInfo steps that TimeDistColumnImpl.fromList applies to its columns.
	 */
	private LongValueColumnImpl asLongValueColumn() {
		final LongColumnBase base = new LongColumnBase(1);
		final long[][] valuesArray = base.setNrOfRows(size());
		valuesArray[0] = new long[size()];
		long[] totals = valuesArray[0];
		for(int i = 0; i < totals.length; ++i) {
			totals[i] = this.base.getTotalValue(i);
		}
		base.convertColumnIfPossible(0);
		base.createNonZeroColumnInfo();
		return new LongValueColumnImpl(base, 0);
	}

}
