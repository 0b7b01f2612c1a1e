/*
 * Base class for IO tree views backed by a ValueTreeBase. Like IOTreeProvider, it resolves the IO
 * snapshot from the resource name at construction. It answers every navigation query by delegating
 * either to the inherited tree or to the node itself. All these methods are final, so subclasses
 * only supply the tree and the columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

public abstract class IOValueTreeProvider<N extends ValueTreeNodeBase<?, ?>, T extends ValueTreeBase<?, ?, N>>
    extends TypedTreeProvider<T>
    implements IOProvider {

  private final IOSnapshot snapshot;

  protected IOValueTreeProvider(ResourceName name, String title, String iconKey,
                                TypedColumnSpec columnSpec) {
    super(name, title, iconKey, columnSpec);

    // Same lookup as in IOTreeProvider: name must be non-null and the snapshot must be an
    // IOSnapshot.
    this.snapshot = (IOSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getExplicitSnapshot(name);
  }

  @Override
  public Snapshot getSnapshot() {
    return snapshot;
  }

  /**
   * Child, parent, root and sub-node lists come from the tree, because they need its structure;
   * the flag queries below are answered by the node alone.
   */
  @Override
  public final Object[] getChildren(final Object node) {
    return tree.getChildren(toNode(node));
  }

  @Override
  public final Object getParent(final Object node) {
    return tree.getParent(toNode(node));
  }

  @Override
  public final Object[] getRootNodes() {
    return tree.getRoots();
  }

  @Override
  public final boolean hasChildren(final Object node) {
    return toNode(node).hasChildren();
  }

  @Override
  public final boolean hasCreatedChildren(final Object node) {
    return toNode(node).hasCreatedChildren();
  }

  @Override
  public final Object[] getSubNodes(final Object node) {
    return tree.getSubNodes(toNode(node));
  }

  @Override
  public final boolean hasCreatedSubNodes(final Object node) {
    return toNode(node).hasCreatedSubNodes();
  }

  @Override
  public final boolean hasSubNodes(final Object node) {
    return toNode(node).hasSubNodes();
  }

  @Override
  public final boolean isSubNode(final Object node) {
    return toNode(node).isSubNode();
  }

  /**
   * Callers must pass nodes that this tree returned, because the cast to N is unchecked and a node
   * from another tree type may fail only when it is used.
   */
  @SuppressWarnings("unchecked")
  protected final N toNode(final Object node) {
    return  (N) node;
  }

}
