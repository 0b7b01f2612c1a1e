/*
 * Tree node holding a self value and a total value for its key, grown in place by adding further
 * values through Value.getSum.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collections;

import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.Value;

public class SelfAndTotalValueTreeNodeImpl<K, V extends Value<V>> extends ValueTreeNodeBaseImpl<K, V> implements SelfAndTotalValueTreeNode<K, V> {
    private V self;
    private V total;

    public SelfAndTotalValueTreeNodeImpl(SelfAndTotalValueTreeNodeImpl<K, V> parent, K key, V self, V total, boolean isSubNode) {
        super(parent, key, isSubNode);
        this.self = self;
        this.total = total;
    }

    /**
     * The current value must be non-null, since getSum is called on it; the result replaces the
     * field.
     */
    public final void addSelf(V value) {
        this.self = self.getSum(value);
    }

    public final void addTotal(V value) {
        this.total = this.total.getSum(value);
    }

    public V getSelf() {
        return self;
    }

    public V getTotal() {
        return total;
    }

}
