/*
 * Adapts a value tree built from a network snapshot to the typed tree-provider API. Each
 * navigation query casts the opaque node object to the node type and forwards either to the
 * inherited tree field or to the node itself. The snapshot is resolved once, in the constructor,
 * from the session of the resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

public abstract class NetworkValueTreeProvider<N extends ValueTreeNodeBase<?,?>, T extends ValueTreeBase<?,?,N>> extends TypedTreeProvider<T> implements NetworkProvider {

  private final NetworkSnapshot snapshot;
  
  protected NetworkValueTreeProvider (ResourceName resourceName, String name, String iconKey, TypedColumnSpec columnSpec) {
    super (resourceName, name, iconKey, columnSpec);
    // A null resourceName throws NullPointerException here, and a snapshot that is not a
    // NetworkSnapshot makes the cast throw ClassCastException.
    snapshot = (NetworkSnapshot)SnapshotResourceManagerFactory.get (resourceName.getSession()).getExplicitSnapshot(resourceName);
  }

  @Override
  public Snapshot getSnapshot () {
    return snapshot;
  }

  @Override
  public final Object[] getChildren(Object node) {
    // Child, parent, root and sub-node lists come from the tree, while the has- and is- checks ask
    // the node directly.
    return tree.getChildren(toNode(node));
  }

  @Override
  public final Object getParent(Object node) {
    return tree.getParent(toNode(node));
  }

  @Override
  public final Object[] getRootNodes() {
    return tree.getRoots();
  }

  @Override
  public final boolean hasChildren(Object node) {
    return toNode(node).hasChildren();
  }

  @Override
  public final boolean hasCreatedChildren(Object node) {
    return toNode(node).hasCreatedChildren();
  }
  
  @Override
  public final Object[] getSubNodes (Object node) {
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
   * Because of erasure, the cast checks only against ValueTreeNodeBase, so an object of another
   * ValueTreeNodeBase subtype passes here unchecked.
   */
  @SuppressWarnings("unchecked")
  protected final N toNode(Object node) {
    return (N)node;
  }

}
