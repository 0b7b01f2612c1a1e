/*
 * Presents the per-row totals of a LongColumnBase, read through getTotalValue, as a
 * LongValueColumn that can be sorted. get and size read the base directly. Min, max and both sort
 * methods first copy every total into a new single-column LongColumnBase and then hand the call to
 * a LongValueColumnImpl over that copy.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.SortableColumn;

public class TotalLongValueColumn implements LongValueColumn, SortableColumn {

    private final LongColumnBase base;

    public TotalLongValueColumn(LongColumnBase base) {
        this.base = base;
    }

    @Override
    public long get(int index) {
        // Reads the total on demand, so the value follows later changes to the base.
        return base.getTotalValue(index);
    }

    @Override
    public int size() {
        return base.size();
    }

    @Override
    public long getMaxValue() {
        // Each call rebuilds the copied column, so the work grows with the row count on every
        // call. The same holds for the min and sort methods.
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

    private LongValueColumnImpl asLongValueColumn() {
        // A separate one-column base holds the copied totals, so the source base is left
        // unchanged.
        LongColumnBase newBase = new LongColumnBase(1);
        long[][] valuesArray = newBase.setNrOfRows(size());
        valuesArray[0] = new long[size()];
        long[] totals = valuesArray[0];
        for (int i = 0; i < totals.length; i++) {
            // Fills row i with the total of row i of the source base, so the row indexes used for
            // sorting match the source.
            totals[i] = base.getTotalValue(i);
        }
        newBase.convertColumnIfPossible(0);
        // Runs after the conversion step, on the finished copied column, before the
        // LongValueColumnImpl view is created.
        newBase.createNonZeroColumnInfo();
        return new LongValueColumnImpl(newBase, 0);
    }

}
