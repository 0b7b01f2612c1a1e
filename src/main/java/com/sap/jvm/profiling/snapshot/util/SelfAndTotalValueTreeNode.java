package com.sap.jvm.profiling.snapshot.util;

/**
 * Interface for value tree nodes with self and total values associated.
 * 
 * @param <K>
 *            The key type
 * @param <V>
 *            The value type
 */
public interface SelfAndTotalValueTreeNode<K, V extends Value<V>> extends ValueTreeNodeBase<K, V> {

    /**
     * Gets the self value for this node. The self value includes all calls done with this node as
     * top, while the <i>total</i> value includes all calls done with this node on bottom. This
     * value is always aggregated.
     * 
     * @return The value for all calls which have this node as top node.
     * @see #getTotal()
     */
    public V getSelf();

    /**
     * Gets the total value for this node. The self value includes all calls done with this node as
     * top, while the <i>total</i> value includes all calls done with this node on bottom. This
     * value is always aggregated.
     * 
     * @return The value for all calls which have this node as <i>bottom</i> node.
     * @see #getSelf()
     */
    public V getTotal();
}
