/*
 * Adapts a value tree built from a thread dump snapshot to the typed tree provider interface. The
 * constructor looks up and keeps the snapshot registered for the resource name in its session. The
 * final navigation methods cast each incoming Object to the node type N with toNode, then either
 * delegate to the inherited tree or ask the node itself.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.presentation.impl.typed.MixedNodesTreeChildCombiner;
import com.sap.jvm.profiling.presentation.typed.TreeChildCombiner;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.presentation.typed.entries.StackFrameEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

public abstract class ThreadDumpValueTreeProvider<N extends ValueTreeNodeBase<?, ?>, T extends ValueTreeBase<?, ?, N>> extends TypedTreeProvider<T>
{
  protected ThreadDumpValueTreeProvider(ResourceName name, String title, String iconKey, TypedColumnSpec columnSpec)
  {
    super(name, title, iconKey, columnSpec);
    // The cast requires that the explicit snapshot registered under this name is a
    // ThreadDumpSnapshot; any other snapshot type fails here with ClassCastException, during
    // construction.
    this.snapshot = (ThreadDumpSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getExplicitSnapshot(name);
  }

  @Override
  public Snapshot getSnapshot()
  {
    return snapshot;
  }

  @Override
  public final Object[] getChildren(Object node)
  {
    return tree.getChildren(toNode(node));
  }

  @Override
  public final Object getParent(Object node)
  {
    return tree.getParent(toNode(node));
  }

  @Override
  public final Object[] getRootNodes()
  {
    // Roots come straight from the tree, so no node cast is needed here, unlike the other
    // navigation methods.
    return tree.getRoots();
  }

  @Override
  public final boolean hasChildren(Object node)
  {
    return toNode(node).hasChildren();
  }

  @Override
  public final boolean hasCreatedChildren(Object node)
  {
    return toNode(node).hasCreatedChildren();
  }

  @Override
  public final Object[] getSubNodes(Object node)
  {
    return tree.getSubNodes(toNode(node));
  }

  @Override
  public final boolean hasCreatedSubNodes(Object node)
  {
    return toNode(node).hasCreatedSubNodes();
  }

  @Override
  public final boolean hasSubNodes(Object node)
  {
    return toNode(node).hasSubNodes();
  }

  @Override
  public final boolean isSubNode(Object node)
  {
    return toNode(node).isSubNode();
  }

  @SuppressWarnings("unchecked")
  protected final N toNode(Object node)
  {
    return (N)node;
  }

  @Override
  public TreeChildCombiner createTreeChildCombiner()
  {
    // Children are grouped by a MixedNodesTreeChildCombiner built with 10 and
    // StackFrameEntry.class; subclasses can override this to group them differently.
    return new MixedNodesTreeChildCombiner(10, StackFrameEntry.class);
  }

  private final ThreadDumpSnapshot snapshot;
}
