/*
 * Tree of keyed nodes whose node type carries a summable value.
 */
package com.sap.jvm.profiling.snapshot.util;

public interface ValueTree<K, V extends Value<V>> extends ValueTreeBase<K, V, ValueTreeNode<K, V>> {

}
