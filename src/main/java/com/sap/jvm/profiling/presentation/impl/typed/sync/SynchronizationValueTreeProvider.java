/*
 * Adapts a synchronization snapshot's value tree to the tree-provider interface used by the typed
 * views. The constructor looks up the snapshot that the resource name points to in that name's
 * session, then caches the snapshot's blocked and monitor-wait event counts. Subclasses supply the
 * concrete node and tree types. Each navigation method takes an untyped object from the caller and
 * casts it to the node type through toNode. It then either asks the node directly or delegates to
 * the inherited tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

public abstract class SynchronizationValueTreeProvider<N extends ValueTreeNodeBase<?, ?>, T extends ValueTreeBase<?, ?, N>>
    extends TypedTreeProvider<T>
    implements SynchronizationProvider
{
  /**
   * Resolved once in the constructor. getExplicitSnapshot must return a SynchronizationSnapshot,
   * otherwise the cast throws ClassCastException before the event counts are set.
   */
  private final SynchronizationSnapshot snapshot;
  private final long snapshotMonitorBlockedEvents;
  private final long snapshotMonitorWaitEvents;

  protected SynchronizationValueTreeProvider(
      final ResourceName name,
      final String viewTitle,
      final String iconKey,
      final TypedColumnSpec columnSpec)
  {
    super(name, viewTitle, iconKey, columnSpec);
    snapshot =
        (SynchronizationSnapshot)SnapshotResourceManagerFactory.get(name.getSession())
            .getExplicitSnapshot(name);
    // Read only after the snapshot field is assigned, because both counts come from it. They are
    // copied once, so the getters return the values from construction time.
    this.snapshotMonitorBlockedEvents = this.snapshot.getBlockedEvents();
    this.snapshotMonitorWaitEvents = this.snapshot.getMonitorWaitEvents();
  }

  public Snapshot getSnapshot()
  {
    return this.snapshot;
  }

  public long getSnapshotMonitorBlockedEvents()
  {
    return this.snapshotMonitorBlockedEvents;
  }

  public long getSnapshotMonitorWaitEvents()
  {
    return this.snapshotMonitorWaitEvents;
  }

  public final Object[] getChildren(final Object parentObj)
  {
    return tree.getChildren(toNode(parentObj));
  }

  public final Object getParent(final Object childObj)
  {
    return tree.getParent(toNode(childObj));
  }

  public final Object[] getRootNodes()
  {
    return tree.getRoots();
  }

  public final boolean hasChildren(final Object obj)
  {
    return toNode(obj).hasChildren();
  }

  public final boolean hasCreatedChildren(final Object obj)
  {
    return toNode(obj).hasCreatedChildren();
  }

  public final Object[] getSubNodes(final Object parentObj)
  {
    return tree.getSubNodes(toNode(parentObj));
  }

  public final boolean hasCreatedSubNodes(final Object obj)
  {
    return toNode(obj).hasCreatedSubNodes();
  }

  public final boolean hasSubNodes(final Object obj)
  {
    return toNode(obj).hasSubNodes();
  }

  public final boolean isSubNode(final Object obj)
  {
    return toNode(obj).isSubNode();
  }

  /**
   * The cast is unchecked. Because of erasure it is only checked against ValueTreeNodeBase here,
   * so passing an object that is not a node throws ClassCastException.
   */
  @SuppressWarnings("unchecked")
  protected final N toNode(final Object obj)
  {
    return (N)obj;
  }
}
