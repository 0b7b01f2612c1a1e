package com.sap.jvm.profiling.snapshot.util;

/**
 * Type alias for the value tree with value entries.
 * 
 * @param <K>
 *            Node key type
 * @param <V>
 *            Value type
 */
public interface SelfAndTotalValueTree<K, V extends Value<V>> extends
    ValueTreeBase<K, V, SelfAndTotalValueTreeNode<K, V>> {}
