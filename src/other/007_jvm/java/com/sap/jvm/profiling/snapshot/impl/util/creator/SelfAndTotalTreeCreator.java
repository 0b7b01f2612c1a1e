/*
 * Base for trees of self and total values, built from one or more iterators. Each public entry
 * point creates one task per iterator to build a collector. combine merges those into the first
 * collector and prunes it, and the merged nodes become the tree's roots, a node's children, or a
 * node's sub-nodes. Subclasses supply getChildCollector and, if they use setSubNodes,
 * getSubNodeCollector.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeBaseImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueTreeCollector;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.thread.ResultList;
import com.sap.jvm.profiling.util.thread.VoidRunnable;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public abstract class SelfAndTotalTreeCreator<K, V extends Value<V>> {

    /**
     * Builds the top level, so collectors get a null start node and pruning starts at depth 0. The
     * dependent comes from its[0], so at least one iterator is required.
     */
    public void fillIn(final ValueTreeBaseImpl<K, V, SelfAndTotalValueTreeNode<K, V>> tree, Pruner<V> pruner,
            final ValueIterator<V>... its) throws IOException {
        ResultList<SelfAndTotalValueTreeCollector<K, V>> results = new ResultList<SelfAndTotalValueTreeCollector<K, V>>();

        for (final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<SelfAndTotalValueTreeCollector<K, V>>() {

                @Override
                public SelfAndTotalValueTreeCollector<K, V> run() throws Exception {
                    return getChildCollector(it, null);
                }
            });
        }
        combine(results, pruner, null);
        // Roots and total are read from the first result after combine has merged every result
        // into it.
        tree.init(
                convertRoots((SelfAndTotalValueTreeNodeImpl<K, V>[])results.get(0).getResult().getRootNodes(null)),
                results.get(0).getResult().getTotal());
        tree.setDependent(its[0].getDependent());
    }

    /**
     * Hook for subclasses to adjust the root nodes before the tree is set up; by default it
     * returns them unchanged.
     */
    protected SelfAndTotalValueTreeNodeImpl<K, V>[] convertRoots(SelfAndTotalValueTreeNodeImpl<K, V>[] roots) {
        return roots;
    }

    /**
     * Expands one node. The collectors gather only below startNode, and pruning starts at that
     * node's depth.
     */
    public void setChildren(Pruner<V> pruner, final SelfAndTotalValueTreeNodeImpl<K, V> startNode,
            final ValueIterator<V>... its) throws IOException {
        ResultList<SelfAndTotalValueTreeCollector<K, V>> results = new ResultList<SelfAndTotalValueTreeCollector<K, V>>();

        for (final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<SelfAndTotalValueTreeCollector<K, V>>() {

                @Override
                public SelfAndTotalValueTreeCollector<K, V> run() throws Exception {

                    return getChildCollector(it, startNode);
                }
            });
        }
        startNode.setChildren(combine(results, pruner, startNode).getRootNodes(startNode));
    }

    /**
     * Same flow as setChildren, but it fills the node's sub-nodes through getSubNodeCollector.
     */
    public void setSubNodes(Pruner<V> pruner, final SelfAndTotalValueTreeNodeImpl<K, V> startNode,
            final ValueIterator<V>... its) throws IOException {
        ResultList<SelfAndTotalValueTreeCollector<K, V>> results = new ResultList<SelfAndTotalValueTreeCollector<K, V>>();

        for (final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<SelfAndTotalValueTreeCollector<K, V>>() {

                @Override
                public SelfAndTotalValueTreeCollector<K, V> run() throws Exception {

                    return getSubNodeCollector(it, startNode);
                }
            });
        }
        startNode.setSubNodes(combine(results, pruner, startNode).getRootNodes(startNode));
    }

    /**
     * The default throws, so setSubNodes works only in subclasses that override this.
     */
    protected SelfAndTotalValueTreeCollector<K, V> getSubNodeCollector(ValueIterator<V> it,
            final SelfAndTotalValueTreeNodeImpl<K, V> startNode) throws IOException {
        throw new IllegalStateException("Not implemented");
    }

    protected abstract SelfAndTotalValueTreeCollector<K, V> getChildCollector(ValueIterator<V> it,
            final SelfAndTotalValueTreeNodeImpl<K, V> startNode) throws IOException;

    /**
     * Errors are only traced, and a missing result cancels the operation. Other results are merged
     * into the first relative to startNode. Pruning then uses the start depth, 0 for roots, so the
     * pruner sees absolute depths.
     */
    protected final SelfAndTotalValueTreeCollector<K, V> combine(
            ResultList<SelfAndTotalValueTreeCollector<K, V>> list, Pruner<V> pruner,
            SelfAndTotalValueTreeNodeImpl<K, V> startNode) throws IOException {
        if (list.getThrowable() != null) {
            Trace.error("Getting the statistic failed", list.getThrowable());
        }
        if (list.getResult(0) == null) {
            throw new OperationCanceledException();
        }
        for (int i = 1; i < list.size(); ++i) {
            if (list.getResult(i) == null) {
                throw new OperationCanceledException();
            }
            list.getResult(0).add(list.getResult(i), startNode);
        }

        list.getResult(0).prune(pruner, startNode == null ? 0 : startNode.getDepth());
        return list.getResult(0);
    }
}
