/*
 * Serves as the base for tree providers over a method parameter snapshot, which subclasses fix by
 * choosing the node type N and tree type T. The constructor looks up the snapshot once through the
 * session's snapshot resource manager. Every navigation method casts its argument to N with
 * toNode. Structure queries then go to the inherited tree field, and flag queries go to the node
 * itself.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

public abstract class MethodParameterTreeProvider<N extends ValueTreeNodeBase<?, ?>, T extends ValueTreeBase<?, ?, N>>
	extends TypedTreeProvider<T> {

    private final MethodParameterSnapshot snapshot;

    protected MethodParameterTreeProvider(final ResourceName resourceName, final String title, final String iconKey,
	    final TypedColumnSpec columnSpec) {
	super(resourceName, title, iconKey, columnSpec);
	// The cast throws ClassCastException if the explicit snapshot for this resource name is not a
	// MethodParameterSnapshot.
	snapshot = (MethodParameterSnapshot) SnapshotResourceManagerFactory.get(resourceName.getSession())
		.getExplicitSnapshot(resourceName);
    }

    @Override
    public Snapshot getSnapshot() {
	return snapshot;
    }

    @Override
    public final Object[] getChildren(final Object parent) {
	// Arguments must be nodes handed out by this provider's tree, such as the roots or earlier
	// children, because toNode casts without checking.
	return tree.getChildren(toNode(parent));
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
    public final boolean hasChildren(final Object parent) {
	return toNode(parent).hasChildren();
    }

    @Override
    public final boolean hasCreatedChildren(final Object parent) {
	return toNode(parent).hasCreatedChildren();
    }

    @Override
    public final Object[] getSubNodes(final Object parent) {
	return tree.getSubNodes(toNode(parent));
    }

    @Override
    public final boolean hasCreatedSubNodes(final Object parent) {
	return toNode(parent).hasCreatedSubNodes();
    }

    @Override
    public final boolean hasSubNodes(final Object parent) {
	return toNode(parent).hasSubNodes();
    }

    @Override
    public final boolean isSubNode(final Object node) {
	return toNode(node).isSubNode();
    }

    @SuppressWarnings("unchecked")
    protected final N toNode(final Object node) {
	return (N) node;
    }

}
