package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

/**
 * An abstract class for all classes which provide a value tree in the
 * performance view.
 * 
 * 
 * @param <N> The node type.
 * @param <T> The tree type.
 */
public abstract class PerformanceHotspotValueTreeProvider<N extends ValueTreeNodeBase<?, ?>, T extends ValueTreeBase<?, ?, N>>
    extends TypedTreeProvider<T> implements PerformanceHotspotProvider {

  private final long totalTime;
  private final PerformanceHotspotSnapshot snapshot;

  /**
   * Standard constructor.
   * 
   * @param resourceName The resource name which is represented by this
   *          provider.
   * @param name The name of the tree provider.
   * @param icon The icon key of the tree provider.
   * @param columnSpec The column specification proposal.
   */
  protected PerformanceHotspotValueTreeProvider(ResourceName resourceName,
      String name, String icon, TypedColumnSpec columnSpec) {
    super(resourceName, name, icon, columnSpec);
    // The cast requires a PerformanceHotspotSnapshot for this resource name; any other type throws
    // ClassCastException.
    snapshot = (PerformanceHotspotSnapshot) SnapshotResourceManagerFactory.get(
        resourceName.getSession()).getExplicitSnapshot(resourceName);
    // Fixed at construction as sleeping plus the larger of running and cpu time. For example,
    // sleeping 0, running 80 and cpu 120 give 120.
    this.totalTime = snapshot.getSleepingTime()
        + Math.max(snapshot.getRunningTime(), snapshot.getCpuTime());
  }

  /**
   * Returns the underlying snapshot.
   * 
   * @return The snapshot.
   */
  @Override
  public PerformanceHotspotSnapshot getSnapshot() {
    return snapshot;
  }

  @Override
  public long getSnapshotCpuTime() {
    return snapshot.getCpuTime();
  }

  @Override
  public long getSnapshotRunningTime() {
    return snapshot.getRunningTime();
  }

  @Override
  public long getSnapshotSleepingTime() {
    return snapshot.getSleepingTime();
  }

  @Override
  public long getTotalTime() {
    return totalTime;
  }

  /**
   * The navigation methods are final and delegate to tree. Every element passed in must be a node
   * of type N from this tree, because toNode casts without checking the type argument.
   */
  @Override
  public final Object[] getChildren(Object parentElement) {
    return tree.getChildren(toNode(parentElement));
  }

  @Override
  public final Object getParent(Object element) {
    return tree.getParent(toNode(element));
  }

  @Override
  public final Object[] getRootNodes() {
    // Roots come from the tree as they are; they are the only elements the other methods may be
    // handed first.
    return tree.getRoots();
  }

  @Override
  public final boolean hasChildren(Object node) {
    // These queries ask the node itself rather than the tree. "Created" reports whether children
    // or sub nodes exist yet, as distinct from whether there are any.
    return toNode(node).hasChildren();
  }

  @Override
  public final boolean hasCreatedChildren(Object node) {
    return toNode(node).hasCreatedChildren();
  }

  @Override
  public final Object[] getSubNodes(Object node) {
    return tree.getSubNodes(toNode(node));
  }

  @Override
  public final boolean hasCreatedSubNodes(Object node) {
    return toNode(node).hasCreatedSubNodes();
  }

  @Override
  public final boolean hasSubNodes(Object node) {
    return toNode(node).hasSubNodes();
  }

  @Override
  public final boolean isSubNode(Object node) {
    return toNode(node).isSubNode();
  }

  /**
   * Converts an {@link Object} to the node type of this provider.
   * 
   * @param obj The object.
   * @return The node.
   */
  @SuppressWarnings("unchecked")
  protected final N toNode(Object obj) {
    // N erases to ValueTreeNodeBase, so objects of other classes fail here with
    // ClassCastException. A node of a different ValueTreeNodeBase subtype passes and fails only
    // where it is used as N.
    return (N) obj;
  }

}
