/*
 * Builds a tree of nodes that each carry a self and a total value, and keeps a collector-wide
 * total fed by add(V) and by merges. Merging another collector adds self to self and total to
 * total on matching nodes, then adds the other's grand total. Pruning goes to a Pruner, which
 * judges each non-root node by its total, its parent's total and the grand total.
 */
package com.sap.jvm.profiling.snapshot.impl.util.collector;

import com.sap.jvm.profiling.snapshot.impl.tree.TreeCollector;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeBaseImpl;
import com.sap.jvm.profiling.snapshot.util.Value;

public class SelfAndTotalValueTreeCollector<K, V extends Value<V>> extends TreeCollector<K, V, SelfAndTotalValueTreeNodeImpl<K, V>> {

	/**
	 * Set only by prune with a non-null pruner; until then shouldPrune answers false.
	 */
	private Pruner<V> treePruner;
	private V total;
	
	public SelfAndTotalValueTreeCollector(V value) {
		this.total = value;
	}
	
	public void add(V value) {
		this.total = this.total.getSum(value);
	}
	
	public V getTotal() {
		return this.total;
	}
	
	public void add(SelfAndTotalValueTreeCollector<K, V> other, SelfAndTotalValueTreeNodeImpl<K, V> startNode) {
		super.addImpl(other, startNode);
		this.total = this.total.getSum(other.total);
	}
	
	@Override
	protected void add(SelfAndTotalValueTreeNodeImpl<K, V> base,
			SelfAndTotalValueTreeNodeImpl<K, V> toAdd) {
		base.addSelf(toAdd.getSelf());
		base.addTotal(toAdd.getTotal());
	}

	@Override
	protected boolean shouldPrune(SelfAndTotalValueTreeNodeImpl<K, V> node) {
		if (treePruner == null) { return false; }
		SelfAndTotalValueTreeNodeImpl<K, V> parent = (SelfAndTotalValueTreeNodeImpl<K, V>) node.getParent();
		// The root has no parent and is never pruned.
		if (parent == null) { return false; }
		return treePruner.shouldPrune(node.getTotal(), parent.getTotal(), this.total);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected ValueTreeNodeBaseImpl<K, V>[] createArray(int size) {
		return new SelfAndTotalValueTreeNodeImpl[size];
	}
	
	public void prune(Pruner<V> pruner, int startDepth) {
		// A null pruner does nothing, and any earlier pruner stays in place.
		if (pruner != null) {
			this.treePruner = pruner;
			super.prune(startDepth);
		}
	}

}
