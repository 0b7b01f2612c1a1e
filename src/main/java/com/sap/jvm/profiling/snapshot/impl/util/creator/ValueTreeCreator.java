/*
 * Builds value trees from one or more value iterators by running one collector task per iterator,
 * merging the results into the first and pruning them. The outcome becomes the roots of a tree,
 * the children of a node or the sub-nodes of a node. Subclasses provide the collectors through
 * getChildCollector and, optionally, getSubNodeCollector.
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

public abstract class ValueTreeCreator<K, V extends Value<V>> {
    /**
     * Fills a whole tree: collectors start with a null node, and the tree receives the merged
     * roots, the collector's total and the first iterator's dependent. The iterator array must not
     * be empty.
     */
    public void fillIn(final Pruner<V> pruner, final ValueTreeBaseImpl<K, V, ValueTreeNode<K, V>> tree, ValueIterator<V>... its) throws IOException {
        ResultList<ValueTreeCollector<K,V>> results = new ResultList<ValueTreeCollector<K,V>>();
        for(final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<ValueTreeCollector<K,V>>() {
                public ValueTreeCollector<K, V> run() throws Exception {
                    return getChildCollector(it, null);
                }
            });
        }
            
            ValueTreeCollector<K, V> collector = combine(results, pruner, null, its[0].getResourceName());
            // Reading the roots from results.get(0) gives the same merged collector that combine
            // returned.
            tree.init(convertRoots(results.get(0).getResult().getRootNodes(null)),collector.getTotal());   
            tree.setDependent(its[0].getDependent());  
    }
    
    /**
     * The default keeps the root array as is; subclasses may override it to convert the array.
     */
    @SuppressWarnings("unchecked")
    protected ValueTreeNodeImpl<K, V>[] convertRoots(ValueTreeNodeImpl<K, V>[]  roots) {
        return roots;
    }
    
    /**
     * Replaces startNode's children with the merged nodes; each collector receives startNode.
     */
    public void setChildren(final Pruner<V> pruner, final ValueTreeNodeImpl<K, V> startNode, ValueIterator<V>... its) throws IOException {
        ResultList<ValueTreeCollector<K,V>> results = new ResultList<ValueTreeCollector<K,V>>();
        for(final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<ValueTreeCollector<K,V>>() {
                public ValueTreeCollector<K, V> run() throws Exception {
                    return getChildCollector(it, startNode);
                }
            });
        }
        
        startNode.setChildren(combine(results, pruner, startNode, its[0].getResourceName()).getRootNodes(startNode));                
    }

    /**
     * Works only where getSubNodeCollector is overridden, since the default throws
     * IllegalStateException.
     */
    public void setSubNodes(final Pruner<V> pruner, final ValueTreeNodeImpl<K, V> startNode, ValueIterator<V>... its) throws IOException {
        ResultList<ValueTreeCollector<K,V>> results = new ResultList<ValueTreeCollector<K,V>>();
        for(final ValueIterator<V> it : its) {
            results.add(new VoidRunnable<ValueTreeCollector<K,V>>() {
                public ValueTreeCollector<K, V> run() throws Exception {
                    return getSubNodeCollector(it, startNode);
                }
            });
        }
            startNode.setSubNodes(combine(results, pruner, startNode, its[0].getResourceName()).getRootNodes(startNode));                
    }          
    
    protected abstract ValueTreeCollector<K, V> getChildCollector(ValueIterator<V> it, ValueTreeNodeImpl<K, V> startNode) throws IOException;
    
    protected ValueTreeCollector<K, V> getSubNodeCollector(ValueIterator<V> it, ValueTreeNodeImpl<K, V> startNode) throws IOException {
        throw new IllegalStateException("Not implemented");
    }

    /**
     * A cancellation from any task wins and is rethrown. Any other throwable is traced with the
     * resource name, after which a null result still cancels. For two iterators, result 1 is added
     * into result 0 with startNode, and then result 0 is pruned and returned.
     */
    protected final ValueTreeCollector<K, V> combine(ResultList<ValueTreeCollector<K, V>> list, Pruner<V> pruner, ValueTreeNodeImpl<K, V> startNode, ResourceName name) throws IOException {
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
        // Depth 0 is used for a whole tree (startNode null); otherwise the depth is startNode's
        // own.
        list.getResult(0).prune(pruner, startNode == null ? 0 : startNode.getDepth());
        return list.getResult(0);
    }    
}
