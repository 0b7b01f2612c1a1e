/*
 * Base of tree nodes: a key, a depth, a path of keys from the roots, and flags for children,
 * siblings and sub nodes.
 */
package com.sap.jvm.profiling.snapshot.util;

public interface ValueTreeNodeBase<K, V extends Value<V>> {

	public K getKey();
	public void fillInPathFromRoots(K[] path);	
	public boolean isSubNode();
	
	public boolean hasChildren();
	public boolean hasCreatedChildren();
	public boolean hasSiblings();
	public boolean hasSubNodes();
	public boolean hasCreatedSubNodes();
	public int getDepth();
	
}
