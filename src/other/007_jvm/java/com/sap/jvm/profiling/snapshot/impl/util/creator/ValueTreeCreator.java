/*
 * Builds value trees by running one collector per ValueIterator and merging every result into the
 * first. Subclasses supply collectors through getChildCollector and, optionally,
 * getSubNodeCollector. fillIn, setChildren and setSubNodes each queue one task per iterator in a
 * ResultList and hand it to combine, which merges and prunes. The merged root nodes then go either
 * into a whole tree or below an existing node. The iterator array needs at least one element,
 * since index zero is read unconditionally.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeBaseImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.Pruner;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueTreeCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;
import com.sap.jvm.profiling.util.thread.ResultList;
import com.sap.jvm.profiling.util.thread.VoidRunnable;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public abstract class ValueTreeCreator<K, V extends Value<V>>
{
  /**
   * Fills a whole tree, with collectors starting from a null node. After combining, the first
   * collector's root nodes (passed through convertRoots) and its total initialise the tree. The
   * dependent resource comes from the first iterator only.
   */
  @SuppressWarnings("unchecked")
  public void fillIn(ValueTreeBaseImpl<K, V, ValueTreeNode<K, V>> tree, final ValueIterator<V>[] its, Pruner<V> pruner) throws IOException
  {
    ResultList<ValueTreeCollector<K, V>> results = new ResultList<ValueTreeCollector<K, V>>();
    for (final ValueIterator<V> it: its)
    {
      results.add(new VoidRunnable<ValueTreeCollector<K, V>>()
      {
        @Override
        public ValueTreeCollector<K, V> run() throws Exception
        {
          return getChildCollector(it, null);
        }
      });
    }

    combine(results, pruner, null);
    tree.init(convertRoots(results.get(0).getResult().getRootNodes(null)), results.get(0).getResult().getTotal());

    tree.setDependent(its[0].getDependent());
  }
  
  /**
   * Overwrite this to do semantical conversions on root nodes.
   * 
   * @param rootNodes
   *          The root nodes of the tree based on the merge of all value iterators.
   * @return The converted root nodes.
   */
  protected ValueTreeNodeImpl<K, V>[] convertRoots(ValueTreeNodeImpl<K, V>[] rootNodes)
  {
    return rootNodes;
  }
  
  /**
   * Computes the children of startNode: each iterator's collector starts at that node, and the
   * merged, pruned root nodes become the node's children.
   */
  @SuppressWarnings("unchecked")
  public void setChildren(final ValueIterator<V>[] its, Pruner<V> pruner, final ValueTreeNodeImpl<K, V> startNode) throws IOException
  {
    ResultList<ValueTreeCollector<K, V>> results = new ResultList<ValueTreeCollector<K, V>>();
    for (final ValueIterator<V> it: its)
    {
      results.add(new VoidRunnable<ValueTreeCollector<K, V>>()
      {
        @Override
        public ValueTreeCollector<K, V> run() throws Exception
        {
          return getChildCollector(it, startNode);
        }
      });
    }

    startNode.setChildren(combine(results, pruner, startNode).getRootNodes(startNode));
  }

  /**
   * Same flow as setChildren, but uses getSubNodeCollector and stores the result through
   * setSubNodes. The base getSubNodeCollector throws IllegalStateException, so a subclass must
   * override it before this is called.
   */
  @SuppressWarnings("unchecked")
  public void setSubNodes(final ValueIterator<V>[] its, Pruner<V> pruner, final ValueTreeNodeImpl<K, V> startNode) throws IOException
  {
    ResultList<ValueTreeCollector<K, V>> results = new ResultList<ValueTreeCollector<K, V>>();
    for (final ValueIterator<V> it: its)
    {
      results.add(new VoidRunnable<ValueTreeCollector<K, V>>()
      {
        @Override
        public ValueTreeCollector<K, V> run() throws Exception
        {
          return getSubNodeCollector(it, startNode);
        }
      });
    }

    startNode.setSubNodes(combine(results, pruner, startNode).getRootNodes(startNode));
  }

  protected abstract ValueTreeCollector<K, V> getChildCollector(ValueIterator<V> it, ValueTreeNodeImpl<K, V> startNode) throws IOException;

  protected ValueTreeCollector<K, V> getSubNodeCollector(ValueIterator<V> it, ValueTreeNodeImpl<K, V> startNode) throws IOException
  {
    throw new IllegalStateException("Not implemented");
  }

  /**
   * Merges in place: with three iterators, results 1 and 2 are added into result 0, which is
   * pruned and returned, while the others are only read. A recorded failure is logged, and any
   * null result becomes OperationCanceledException.
   */
  protected final ValueTreeCollector<K, V> combine(ResultList<ValueTreeCollector<K, V>> list, Pruner<V> pruner, ValueTreeNodeImpl<K, V> startNode) throws IOException
  {
    if (list.getThrowable() != null)
    {
      Trace.error("Getting the statistic failed", list.getThrowable());
    }
    if (list.getResult(0) == null)
    {
      throw new OperationCanceledException();
    }
    for (int i = 1; i < list.size(); i++)
    {
      if (list.getResult(i) == null)
      {
        throw new OperationCanceledException();
      }
      list.getResult(0).add(list.getResult(i), startNode);
    }
    
    list.getResult(0).prune(pruner, startNode == null ? 0 : startNode.getDepth());

    return list.getResult(0);
  }
}
