/*
 * Generic tree of keyed nodes with summable values, navigable from its roots through parents,
 * children and sub nodes, with a total value.
 */
package com.sap.jvm.profiling.snapshot.util;

public interface ValueTreeBase<K, V extends Value<V>, T extends ValueTreeNodeBase<K, V>> {

	public T[] getRoots();
	public T getRoot(T node);
	public T getParent(T node);
	public T[] getChildren(T node);
	public T[] getSubNodes(T node);
	public V getTotal();
	
}
