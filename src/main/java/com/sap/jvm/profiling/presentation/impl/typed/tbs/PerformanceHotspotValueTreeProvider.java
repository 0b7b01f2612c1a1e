/*
 * Base for tree-shaped hotspot views. At construction it fetches the performance hotspot snapshot
 * named by the resource name from the session's snapshot resource manager and derives a total time
 * from it. Every navigation method casts the opaque node object to N through toNode and then asks
 * either the tree field or the node itself, so only nodes produced by that tree should be passed
 * back in. Subclasses fix the concrete node and tree types through N and T.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

abstract public class PerformanceHotspotValueTreeProvider<N extends ValueTreeNodeBase<?, ?>, T extends ValueTreeBase<?, ?, N>> extends TypedTreeProvider<T> implements PerformanceHotspotProvider {
  
  /**
   * Computed once in the constructor from the snapshot and never recomputed.
   */
  private final long totalTime;
  private final PerformanceHotspotSnapshot snapshot;


  protected PerformanceHotspotValueTreeProvider(final ResourceName name, 
      final String title, final String iconKey, final TypedColumnSpec columnSpec) {
    
    super(name, title, iconKey, columnSpec);
    
    // The cast assumes the explicit snapshot under this name is a PerformanceHotspotSnapshot; any
    // other type fails here with ClassCastException, before totalTime is computed.
    snapshot = (PerformanceHotspotSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getExplicitSnapshot(name);
    // Only the larger of running and CPU time is added to the sleeping time; e.g. sleeping 200,
    // running 500, CPU 300 gives 200 + 500 = 700.
    totalTime = snapshot.getSleepingTime() + Math.max(snapshot.getRunningTime(), snapshot.getCpuTime());
  }

  /**
   * Gets the snapshot.
   *
   * @return the snapshot
   */
  @Override
  public PerformanceHotspotSnapshot getSnapshot() {
    return snapshot;
  }
  
  public long getSnapshotCpuTime() {
    return snapshot.getCpuTime();
  }
  
  public long getSnapshotRunningTime() {
    return snapshot.getRunningTime();
  }
  
  public long getSnapshotSleepingTime() {
    return snapshot.getSleepingTime();
  }

  /**
   * Gets the total time.
   *
   * @return the total time
   */
  public long getTotalTime() {
    return totalTime;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object[] getChildren(final Object node) {
    return tree.getChildren(toNode(node));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object getParent(final Object node) {
    return tree.getParent(toNode(node));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object[] getRootNodes() {
    return tree.getRoots();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasChildren(final Object node) {
    // Answered by the node itself, not by the tree, unlike getChildren and getSubNodes.
    return toNode(node).hasChildren();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasCreatedChildren(final Object node) {
    return toNode(node).hasCreatedChildren();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final Object[] getSubNodes(final Object node) {
    return tree.getSubNodes(toNode(node));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasCreatedSubNodes(final Object node) {
    return toNode(node).hasCreatedSubNodes();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasSubNodes(final Object node) {
    return toNode(node).hasSubNodes();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isSubNode(final Object node) {
    return toNode(node).isSubNode();
  }

  /**
   * Unchecked: at runtime only the bound ValueTreeNodeBase is checked, so a node of another
   * subclass passes here and fails only where its specific type is used.
   */
  @SuppressWarnings("unchecked")
  protected final N toNode(final Object node) {
    return (N)node;
  }
}
