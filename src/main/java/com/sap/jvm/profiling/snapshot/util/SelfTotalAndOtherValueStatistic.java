package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * An interface to a statistics with iterable keys and self and total values.
 * 
 * @param <K>
 *            The key.
 * @param <V>
 *            The self and total {@link Value} type.
 * @param <O>
 *            Other type
 */
public interface SelfTotalAndOtherValueStatistic<K, V, O> extends SelfAndTotalValueStatistic<K, V> {

    /**
     * Returns the other value based per statistics entry for the given sub-column.
     * 
     * @param theColumn
     *            Sub-column identifier
     * @return The value of the statistics entries.
     */
    public O getOther(int theColumn);

    /**
     * Returns the total of the statistic.
     * 
     * @return The total.
     */
    public O getOther();

    /**
     * Returns a column providing accesses to the sub-columns for other values.
     * 
     * @return The column with other values.
     */
    public ObjectColumn<O> getOtherColumn();
}
