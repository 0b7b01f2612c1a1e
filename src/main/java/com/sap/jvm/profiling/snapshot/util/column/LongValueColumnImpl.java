/*
 * Presents one column of a shared LongColumnBase as its own long column. Each method forwards to
 * the base with the fixed column index, so values, bounds and sort orders reflect the base's
 * current contents.
 */
package com.sap.jvm.profiling.snapshot.util.column;

import com.sap.jvm.profiling.snapshot.impl.util.column.LongColumnBase;

public class LongValueColumnImpl implements LongValueColumn, SortableColumn {
    private final LongColumnBase base;
    private final int columnIndex;

    /**
     * No range check is done here; an index outside base's columns reaches base unchanged.
     */
    public LongValueColumnImpl(LongColumnBase base, int columnIndex) {
        this.base = base;
        this.columnIndex = columnIndex;
    }

    public long get(int index) {
        return base.getValue(columnIndex, index);
    }

    public int size() {
        return base.size();
    }

    public long getMaxValue() {
        return base.getMaxValue(columnIndex);
    }

    public long getMinValue() {
        return base.getMinValue(columnIndex);
    }

    public int[] sortAscending(int[] initialOrder, int nrOfThreads) {
        return base.sortAscending(initialOrder, columnIndex, nrOfThreads);
    }

    public int[] sortDescending(int[] initialOrder, int nrOfThreads) {
        return base.sortDescending(initialOrder, columnIndex, nrOfThreads);
    }
}
