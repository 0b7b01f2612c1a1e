/*
 * Builds a tree of nodes that each carry one value, and keeps a collector-wide total fed by add(V)
 * and by merges. Merging another collector sums the values of matching nodes and adds the other's
 * total. Pruning goes to a Pruner, which judges each non-root node by its value, its parent's
 * value and the total.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.tree.TreeCollector;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeBaseImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.util.Value;

public class ValueTreeCollector<K, V extends Value<V>> extends TreeCollector<K, V, ValueTreeNodeImpl<K, V>> {

	/**
	 * Set only by prune with a non-null pruner; until then nothing is pruned.
	 */
	private Pruner<V> treePruner;
	private V total;
	
	public ValueTreeCollector(V value) {
		this.total = value;
	}
	
	public void add(V value) {
		this.total = this.total.getSum(value);
	}
	
	public V getTotal() {
		return this.total;
	}
	
	public void add(ValueTreeCollector<K, V> other, ValueTreeNodeImpl<K, V> startNode) {
		super.addImpl(other, startNode);
		this.total = this.total.getSum(other.total);
	}
	
	@Override
	protected void add(ValueTreeNodeImpl<K, V> base,
			ValueTreeNodeImpl<K, V> toAdd) {
		base.addValue(toAdd.getValue());
	}

	@Override
	protected boolean shouldPrune(ValueTreeNodeImpl<K, V> node) {
		if (treePruner == null) { return false; }
		ValueTreeNodeImpl<K, V> parent = (ValueTreeNodeImpl<K, V>) node.getParent();
		// The root has no parent and is never pruned.
		if (parent == null) { return false; }
		return treePruner.shouldPrune(node.getValue(), parent.getValue(), this.total);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ValueTreeNodeBaseImpl<K, V>[] createArray(int size) {
		return new ValueTreeNodeImpl[size];
	}
	
	public void prune(Pruner<V> pruner, int startDepth) {
		// A null pruner does nothing, and any earlier pruner stays in place.
		if (pruner != null) {
			this.treePruner = pruner;
			super.prune(startDepth);
		}
	}

}
