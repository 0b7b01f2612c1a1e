/*
 * Builds trees of ValueTreeNode from one or more ValueIterators, following the same scheme as the
 * self-and-total tree creator but with plain value nodes. Each public method wraps one collector
 * task per iterator in a ResultList; combine merges every collector into the first, anchored at
 * the start node, and prunes it. fillIn builds a tree from its roots, while setChildren and
 * setSubNodes expand an existing node.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeBaseImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueTreeCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;
import com.sap.jvm.util.threads.ResultList;
import com.sap.jvm.util.threads.VoidRunnable;

import java.io.IOException;

public abstract class ValueTreeCreator<K,V extends Value<V>> {

	/**
	 * Unlike the self-and-total variant, the pruner is the first parameter here. A null start node
	 * means the collectors start from the top of the tree. its must hold at least one iterator,
	 * since its[0] gives the resource name and the dependent.
	 */
	public void fillIn(final Pruner<V> pruner, final ValueTreeBaseImpl<K, V, ValueTreeNode<K, V>> tree,
			final ValueIterator<V> ... its) throws IOException {
		ResultList<ValueTreeCollector<K, V>> list  =new  ResultList<>();
		for(final ValueIterator<V> it : its) {
			list.add(new VoidRunnable<ValueTreeCollector<K, V>>() {
				@Override
				public ValueTreeCollector<K, V> run() throws Exception {
					return getChildCollector(it, null);
				}
			});					
		}
		combine(list, pruner, null, its[0].getResourceName());		
		// The roots and total come from the first collector, which holds the merged data after
		// combine.
		tree.init(convertRoots(list.get(0).getResult().getRootNodes(null)), list.get(0).getResult().getTotal());
		tree.setDependent(its[0].getDependent());
	}
	
	protected ValueTreeNodeImpl<K, V>[] convertRoots(ValueTreeNodeImpl<K, V>[] roots) {
		return roots;
	}	
	
	public void setChildren(final Pruner<V> pruner, final ValueTreeNodeImpl<K, V> startNode, final ValueIterator<V> ... its) throws IOException {
		ResultList<ValueTreeCollector<K, V>> list  = new  ResultList<>();
		for(final ValueIterator<V> it : its) {
			list.add(new VoidRunnable<ValueTreeCollector<K, V>>() {
				@Override
				public ValueTreeCollector<K, V> run() throws Exception{
					return getChildCollector(it, startNode);
				}
			});					
		}
		// The start node receives the merged nodes found below it as its children.
		startNode.setChildren(combine(list, pruner, startNode, its[0].getResourceName()).getRootNodes(startNode));		
	}

	public void setSubNodes(final Pruner<V> pruner, final ValueTreeNodeImpl<K, V> startNode, final ValueIterator<V> ... its) throws IOException {
		ResultList<ValueTreeCollector<K, V>> list  = new ResultList<>();
		for(final ValueIterator<V> it : its) {
			list.add(new VoidRunnable<ValueTreeCollector<K, V>>() {
				
				@Override
				public ValueTreeCollector<K, V> run() throws Exception{
					return getSubNodeCollector(it, startNode);
				}
			});					
		}	
		// This needs a subclass that overrides getSubNodeCollector; the default throws
		// IllegalStateException.
		startNode.setSubNodes(combine(list, pruner, startNode, its[0].getResourceName()).getRootNodes(startNode));
	}	
	
	
	protected abstract ValueTreeCollector<K, V> getChildCollector(ValueIterator<V> it, ValueTreeNodeImpl<K, V> node) throws IOException;
	
	protected ValueTreeCollector<K, V> getSubNodeCollector(ValueIterator<V> it, ValueTreeNodeImpl<K, V> node) throws IOException {
		throw new IllegalStateException("Not implemented");
	}
	
	protected final ValueTreeCollector<K, V> combine(ResultList<ValueTreeCollector<K, V>> list,
			Pruner<V> pruner, ValueTreeNodeImpl<K, V> startNode, ResourceName resourceName) throws IOException {
		// A cancellation is rethrown unchanged; other failures are only traced before the result
		// checks.
		if(list.getThrowable() instanceof OperationCanceledException) {
			throw (OperationCanceledException)list.getThrowable();
		}
		if(list.getThrowable() != null) {
			CreatorUtils.traceCreationError(resourceName, list.getThrowable());
		}
		if(list.getResult(0) == null) {
			throw new OperationCanceledException();
		}
		for(int i = 1; i < list.size(); i++) {
			if(list.getResult(i) == null) {
				throw new OperationCanceledException();
			}
			list.getResult(0).add(list.getResult(i), startNode);
		}
		// Depth 0 is passed for a full tree, and expanding a node at depth 4 passes 4.
		list.getResult(0).prune(pruner, startNode == null ? 0 :  startNode.getDepth());
		return list.getResult(0);
	}
}
