/*
 * Tree node that adds a summable value to the base node.
 */
package com.sap.jvm.profiling.snapshot.util;

public interface ValueTreeNode<K, V extends Value<V>> extends ValueTreeNodeBase<K, V> {
	public V getValue();
}
