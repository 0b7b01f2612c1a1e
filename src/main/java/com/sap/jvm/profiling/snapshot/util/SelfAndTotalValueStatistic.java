package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * Interface to a statistics with iterable keys and self resp. total values.
 * 
 * @param <K>
 *            The key.
 * @param <V>
 *            The {@link Value} type.
 */
public interface SelfAndTotalValueStatistic<K, V> extends Statistic<K>, SnapshotResource {

    /**
     * Returns the total of the statistic.
     * 
     * @return The total.
     */
    public V getTotal();

    /**
     * Returns the self value based on the current key by the iterator for the given sub-column.
     * 
     * @param theColumn
     *            The sub-column identifier to get the self-value for.
     * @return Self-value.
     */
    public V getSelf(int theColumn);

    /**
     * Returns the total value based on the current key by the iterator for the given sub-column.
     * 
     * @param theColumn
     *            The sub-column identifier to get the total for.
     * @return Total value for the current key of the iterator.
     */
    public V getTotal(int theColumn);

    /**
     * Returns a column providing accesses to the sub-columns for self values.
     * 
     * @return The column with self values.
     */
    public ObjectColumn<V> getSelfColumn();

    /**
     * Returns a column providing accesses to the sub-columns for total values.
     * 
     * @return The column with total values.
     */
    public ObjectColumn<V> getTotalColumn();
}
