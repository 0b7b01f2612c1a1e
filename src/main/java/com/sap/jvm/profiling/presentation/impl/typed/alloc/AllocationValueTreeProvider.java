package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;
import com.sap.jvm.profiling.snapshot.util.ValueTreeNodeBase;

/**
 * {@link com.sap.jvm.profiling.presentation.typed.TypedTreeProvider} that deals
 * with allocation traffic.
 * 
 * @param <N>
 *            the statistic's node type
 * @param <T>
 *            the underlying statistic's type
 */
public abstract class AllocationValueTreeProvider<N extends ValueTreeNodeBase<?, ?>, T extends ValueTreeBase<?, ?, N>>
		extends TypedTreeProvider<T> implements AllocationProvider {

	/** The total snapshot's size in bytes */
	private final long snapshotBytes;

	/** The total snapshot's size in objects */
	private final long snapshotObjects;

	/** the underlying snapshot */
	private final AllocationSnapshot snapshot;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the resource's name
	 * @param title
	 *            the view's title
	 * @param iconKey
	 *            the view's icon key
	 * @param columnSpec
	 *            the column specification
	 */
	protected AllocationValueTreeProvider(ResourceName name, String title, String iconKey, TypedColumnSpec columnSpec) {
		super(name, title, iconKey, columnSpec);

		// Looked up once. The name must refer to an AllocationSnapshot or the cast throws
		// ClassCastException.
		snapshot = (AllocationSnapshot) SnapshotResourceManagerFactory.get(name.getSession())
				.getExplicitSnapshot(name);

		// Totals are cached, so later getter calls do not query the snapshot.
		snapshotBytes = snapshot.getBytes();
		snapshotObjects = snapshot.getObjects();
	}

	@Override
	public long getSnapshotBytes() {
		return snapshotBytes;
	}

	@Override
	public long getSnapshotObjects() {
		return snapshotObjects;
	}

	@Override
	public Snapshot getSnapshot() {
		return snapshot;
	}

	/**
	 * The navigation methods are final and delegate to the tree, so subclasses cannot change how
	 * nodes are walked.
	 */
	@Override
	public final Object[] getChildren(Object node) {
		return tree.getChildren(toNode(node));
	}

	@Override
	public final Object getParent(Object node) {
		return tree.getParent(toNode(node));
	}

	@Override
	public final Object[] getRootNodes() {
		// The roots come straight from the tree, and every node passed back in must be one of its
		// nodes.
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
	 * Converts the given {@link Object} to a node of the generic type. This method
	 * always succeeds, since type erasure is applied on generic types.
	 * 
	 * @param node
	 *            the node to be converted
	 * 
	 * @return The converted node
	 */
	@SuppressWarnings("unchecked")
	protected final N toNode(Object node) {
		// At runtime only the erased bound ValueTreeNodeBase is checked. Any other object throws
		// ClassCastException, while a node of a different ValueTreeNodeBase subtype passes.
		return (N) node;
	}

}
