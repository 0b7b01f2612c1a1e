/*
 * Builds trees of self and total values by running one collector task per value iterator and
 * merging every result into the first. It prunes the merged tree and attaches it as the roots of a
 * whole tree, as the children of a node or as the sub-nodes of a node. Subclasses supply the
 * collectors, and combine holds the shared error and cancellation handling.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeBaseImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueTreeCollector;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.util.threads.ResultList;
import com.sap.jvm.util.threads.VoidRunnable;

import java.io.IOException;

public abstract class SelfAndTotalTreeCreator<K, V extends Value<V>> {
    /**
     * The iterator array must be non-empty, since the resource name and dependent are read from
     * its[0]. A null startNode means collecting from the roots.
     */
    public void fillIn(final ValueTreeBaseImpl<K, V, SelfAndTotalValueTreeNode<K, V>> tree, final Pruner<V> pruner, ValueIterator<V>... its) throws IOException {
        ResultList<SelfAndTotalValueTreeCollector<K,V>> results = new ResultList<SelfAndTotalValueTreeCollector<K,V>>();
        for(final ValueIterator<V> it : its) {
            // Each iterator becomes one task in the ResultList, and combine reads back its result
            // or throwable.
            results.add(new VoidRunnable<SelfAndTotalValueTreeCollector<K,V>>() {
                public SelfAndTotalValueTreeCollector<K, V> run() throws Exception {
                    return getChildCollector(it, null);
                }
            });
        }

            SelfAndTotalValueTreeCollector<K, V> collector = combine(results, pruner, null, its[0].getResourceName());
            // results.get(0).getResult() is the collector that combine merged into and returned,
            // so its root nodes already include all other results.
            tree.init(convertRoots(results.get(0).getResult().getRootNodes(null)),collector.getTotal());
            tree.setDependent(its[0].getDependent());     
    }
    
    /**
     * Hook for subclasses to change the root array; the default returns it unchanged.
     */
    @SuppressWarnings("unchecked")
    protected SelfAndTotalValueTreeNodeImpl<K, V>[] convertRoots(SelfAndTotalValueTreeNodeImpl<K, V>[]  roots) {
        return roots;
    }

    /**
     * Same flow as fillIn, but the collectors receive startNode and the merged nodes replace its
     * children instead of filling a tree.
     */
    public void setChildren(final Pruner<V> pruner, final SelfAndTotalValueTreeNodeImpl<K, V> startNode, ValueIterator<V>... its) throws IOException {
        ResultList<SelfAndTotalValueTreeCollector<K,V>> results = new ResultList<SelfAndTotalValueTreeCollector<K,V>>();
        for(final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<SelfAndTotalValueTreeCollector<K,V>>() {
                public SelfAndTotalValueTreeCollector<K, V> run() throws Exception {
                    return getChildCollector(it, startNode);
                }
            });
        }
            startNode.setChildren(combine(results, pruner, startNode, its[0].getResourceName()).getRootNodes(startNode));                
    }           
    
    /**
     * Usable only in subclasses that override getSubNodeCollector, whose default throws
     * IllegalStateException.
     */
    public void setSubNodes(final Pruner<V> pruner, final SelfAndTotalValueTreeNodeImpl<K, V> startNode, ValueIterator<V>... its) throws IOException {
        ResultList<SelfAndTotalValueTreeCollector<K,V>> results = new ResultList<SelfAndTotalValueTreeCollector<K,V>>();
        for(final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<SelfAndTotalValueTreeCollector<K,V>>() {
                public SelfAndTotalValueTreeCollector<K, V> run() throws Exception {
                    return getSubNodeCollector(it, startNode);
                }
            });
        }
            startNode.setSubNodes(combine(results, pruner, startNode, its[0].getResourceName()).getRootNodes(startNode));                
    }          
    
    protected abstract SelfAndTotalValueTreeCollector<K, V> getChildCollector(ValueIterator<V> it, SelfAndTotalValueTreeNodeImpl<K, V> startNode) throws IOException;
    
    protected SelfAndTotalValueTreeCollector<K, V> getSubNodeCollector(ValueIterator<V> it, SelfAndTotalValueTreeNodeImpl<K, V> startNode) throws IOException {
        throw new IllegalStateException("Not implemented");
    }
    
    /**
     * Order matters: a cancellation from a task is rethrown as is, any other throwable is only
     * traced, and a null result then ends in OperationCanceledException. With three iterators,
     * results 1 and 2 are added into result 0, which is pruned and returned.
     */
    protected final SelfAndTotalValueTreeCollector<K, V> combine(ResultList<SelfAndTotalValueTreeCollector<K, V>> list, Pruner<V> pruner, SelfAndTotalValueTreeNodeImpl<K, V> startNode, ResourceName name) throws IOException {
        if (list.getThrowable() instanceof OperationCanceledException) {
            throw (OperationCanceledException)list.getThrowable();
        }
        if (list.getThrowable() != null) {
            CreatorUtils.traceCreationError(name,list.getThrowable());
        }
        if (list.getResult(0)== null) {
            throw new OperationCanceledException();
        }
        for (int i=1;i<list.size();i++) {
            if(list.getResult(i)== null) {
                throw new OperationCanceledException();
            } else {
                list.getResult(0).add(list.getResult(i), startNode);
            }
        }        
        // Pruning uses depth 0 for a whole tree and startNode's depth for a subtree.
        list.getResult(0).prune(pruner, startNode == null ? 0 : startNode.getDepth());        
        return list.getResult(0);
    }    
}
