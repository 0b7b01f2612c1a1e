/*
 * Base for providers that back a typed tree with a resource fetched from the session's resource
 * manager. createRoots fetches the resource named by getTreeName and caches it. rootsCreated must
 * run before any tooltip method or getEntryContext call, because it builds the entry context and
 * fills it with per-quantity maxima from the root nodes' entries. Subclasses supply node
 * navigation through getRootNodes, getChildren, getParent and getEntry. They may opt into sub
 * nodes by overriding hasSubNodes along with the other sub node methods.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTime;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsage;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfClosedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfInvocations;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedFiles;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfOpenedSockets;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfReadWriteRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfWriteReadRoundtrips;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.presentation.typed.entries.Throughput;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.OtherChildrenItem;
import com.sap.jvm.profiling.viewer.tree.SkippedChildrenItem;
import com.sap.jvm.profiling.viewer.tree.TreeModelItem;

import java.io.IOException;

public abstract class TypedTreeProvider<T> extends ProviderResource {
	private final String title;

	private final String iconKey;

	private final TypedColumnSpec columnSpec;

	/**
	 * Built by rootsCreated and null until then, which getEntryContext asserts against.
	 */
	private EntryContext context;

	/**
	 * Set once by createRoots and never replaced afterwards.
	 */
	protected T tree;

	protected TypedTreeProvider(ResourceName resourceName, String title, String iconKey, TypedColumnSpec spec) {
		super(resourceName);
		this.title = title;
		this.iconKey = iconKey;
		this.columnSpec = spec;
	}

	public String getTitle() {
		return this.title;
	}

	public String getIconKey() {
		return this.iconKey;
	}

	public TypedColumnSpec getColumnSpec() {
		return this.columnSpec;
	}

	/**
	 * The early return skips a second fetch once a tree is cached. The fetch itself runs without
	 * holding the lock, so manager.get cannot block other callers on this monitor.
	 */
	public final void createRoots(ProgressReporter reporter) throws IOException {
		synchronized (this) {
			if (this.tree != null) {
				return;
			}
		}

		ProfilingSession session = this.getResourceName().getSession();
		ResourceManager manager = session.getResourceManager();

		ResourceName treeName = this.getTreeName();
		@SuppressWarnings("unchecked")
		T tree = (T) manager.get(treeName, reporter);

		// If two callers fetched at the same time, only the first stored tree is kept.
		synchronized (this) {
			if (this.tree == null) {
				this.tree = tree;
			}
		}
	}

	public final ResourceName[] getDependents() {
		return new ResourceName[]{ this.getTreeName() };
	}

	protected abstract ResourceName getTreeName();

	/**
	 * Replaces any earlier context, so a second call recomputes every maximum from the current
	 * root nodes.
	 */
	public final void rootsCreated() {
		this.context = new EntryContext(this.getResourceName().getSession());

		// Each maximum starts at -1, but getMaxQuantity never returns less than 0. After one or
		// more columns each maximum is therefore at least 0; only a spec with no columns leaves -1
		// in the context.
		long maxBytes = -1;
		long maxObjects = -1;
		long maxInvocations = -1;
		long maxOpenedFiles = -1;
		long maxClosedFiles = -1;
		long maxOpenedSockets = -1;
		long maxClosedSockets = -1;
		long maxThroughput = -1;
		long maxCpuTime = -1;
		long maxElapsedTime = -1;
		long maxReadWriteRoundtrips = -1;
		long maxWriteReadRoundtrips = -1;
		long maxRoundtrips = -1;
		long maxMemoryUsage = -1;

		// Several columns may share a quantity type, and the loop keeps the largest value across
		// them. For example, if columns 0 and 2 both hold NrOfBytes with root maxima 12 and 40,
		// maxBytes ends at 40. maxObjects stays 0 when no column holds NrOfObjects.
		for (int columnIndex = 0; columnIndex < this.columnSpec.getNrOfColumns(); columnIndex++) {
			maxBytes = Math.max(maxBytes, this.getMaxQuantity(columnIndex, NrOfBytes.class));
			maxObjects = Math.max(maxObjects, this.getMaxQuantity(columnIndex, NrOfObjects.class));
			maxInvocations = Math.max(maxInvocations, this.getMaxQuantity(columnIndex, NrOfInvocations.class));
			maxOpenedFiles = Math.max(maxOpenedFiles, this.getMaxQuantity(columnIndex, NrOfOpenedFiles.class));
			maxClosedFiles = Math.max(maxClosedFiles, this.getMaxQuantity(columnIndex, NrOfClosedFiles.class));
			maxOpenedSockets = Math.max(maxOpenedSockets, this.getMaxQuantity(columnIndex, NrOfOpenedSockets.class));
			maxClosedSockets = Math.max(maxClosedSockets, this.getMaxQuantity(columnIndex, NrOfClosedSockets.class));
			maxThroughput = Math.max(maxThroughput, this.getMaxQuantity(columnIndex, Throughput.class));
			maxCpuTime = Math.max(maxCpuTime, this.getMaxQuantity(columnIndex, CpuTime.class));
			maxElapsedTime = Math.max(maxElapsedTime, this.getMaxQuantity(columnIndex, ElapsedTime.class));
			maxReadWriteRoundtrips = Math.max(maxReadWriteRoundtrips, this.getMaxQuantity(columnIndex, NrOfReadWriteRoundtrips.class));
			maxWriteReadRoundtrips = Math.max(maxWriteReadRoundtrips, this.getMaxQuantity(columnIndex, NrOfWriteReadRoundtrips.class));
			maxRoundtrips = Math.max(maxRoundtrips, this.getMaxQuantity(columnIndex, NrOfRoundtrips.class));
			maxMemoryUsage = Math.max(maxMemoryUsage, this.getMaxQuantity(columnIndex, MemoryUsage.class));
		}

		this.context.setMaxBytes(maxBytes);
		this.context.setMaxObjects(maxObjects);
		this.context.setMaxInvocations(maxInvocations);
		this.context.setMaxOpenedFiles(maxOpenedFiles);
		this.context.setMaxClosedFiles(maxClosedFiles);
		this.context.setMaxOpenedSockets(maxOpenedSockets);
		this.context.setMaxClosedSockets(maxClosedSockets);
		this.context.setMaxThroughput(maxThroughput);
		this.context.setMaxCpuTime(maxCpuTime);
		this.context.setMaxElapsedTime(maxElapsedTime);
		// Traced methods come from the snapshot, not from the column maxima, so getSnapshot is
		// already called at this point.
		this.context.setTracedMethods(ProviderUtils.getTraceMethods(this.getSnapshot()));
		this.context.setMaxReadWriteRoundtrips(maxReadWriteRoundtrips);
		this.context.setMaxWriteReadRoundtrips(maxWriteReadRoundtrips);
		this.context.setMaxRoundtrips(maxRoundtrips);
		this.context.setMaxMemoryUsage(maxMemoryUsage);
	}

	/**
	 * Returns 0 when the column's type is not exactly clazz; the == test means a column typed with
	 * a subclass of clazz does not match. Only root nodes are scanned, never their children. Every
	 * root entry in a matching column must be a Quantity for the cast to succeed. For example,
	 * roots with quantities 7, 3 and 15 give 15, and no roots give 0.
	 */
	private long getMaxQuantity(int columnIndex, Class<? extends Quantity> clazz) {
		long maxValue = 0;
		if (this.columnSpec.getColumnType(columnIndex) == clazz) {
			for (Object node : this.getRootNodes()) {
				ProviderEntry entry = this.getEntry(node, columnIndex);
				Quantity quantity = (Quantity) entry;
				maxValue = Math.max(maxValue, quantity.getQuantity());
			}
		}
		return maxValue;
	}

	@Override
	public final EntryContext getEntryContext() {
		// Checked only when assertions are enabled; otherwise a call before rootsCreated returns
		// null.
		assert this.context != null;
		return this.context;
	}

	public abstract Object[] getRootNodes();

	public abstract boolean hasCreatedChildren(Object parentNode);

	public abstract boolean hasChildren(Object parentNode);

	/**
	 * Throws by default, so only subclasses that override it can create children on demand.
	 */
	public void createChildren(Object parentNode, ProgressReporter reporter) throws IOException {
		throw new IOException("Unsuppored operation");
	}

	public abstract Object[] getChildren(Object parentNode);

	public abstract Snapshot getSnapshot();

	/* BEGIN OPTIONAL API for Sub Node */
	public boolean hasSubNodes(Object node) {
		// Returning false by default keeps callers away from the other sub node methods, whose
		// defaults assert or throw.
		return false;
	}

	/**
	 * Meant to be reached only when hasSubNodes is overridden to return true. Under assertions the
	 * call fails here; without them it returns false.
	 */
	public boolean hasCreatedSubNodes(Object node) {
		assert false;
		return false;
	}

	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException {
		throw new IOException("Unsuppored operation");
	}

	/**
	 * Returns null when assertions are off, so a subclass that reports sub nodes must override it.
	 */
	public Object[] getSubNodes(Object node) {
		assert false;
		return null;
	}

	public boolean isSubNode(Object node) {
		return false;
	}

	/* END OPTIONAL API for Sub Node */

	public abstract Object getParent(Object node);

	/**
	 * Supplies the cell for a node and column. rootsCreated relies on it, through getMaxQuantity,
	 * for root nodes in Quantity-typed columns.
	 */
	public abstract ProviderEntry getEntry(Object node, int columnIndex);

	/**
	 * The default ignores item and columnIndex; the method is not final, so a subclass can
	 * override it to use them.
	 */
	public String getNormalToolTip(NormalItem item, ProviderEntry entry, EntryRenderer renderer, int columnIndex) {
		return renderer.getToolTip(entry, this.getEntryContext());
	}

	public String getOtherChildrenToolTip(OtherChildrenItem item, ProviderEntry[] entries, EntryRenderer renderer, int columnIndex) {
		return renderer.getToolTipForOtherChildren(entries, this.getEntryContext());
	}

	/**
	 * Differs from getOtherChildrenToolTip only by the false passed as the renderer's third
	 * argument.
	 */
	public String getToggleOtherChildrenToolTip(OtherChildrenItem item, ProviderEntry[] entries, EntryRenderer renderer, int columnIndex) {
		return renderer.getToolTipForOtherChildren(entries, this.getEntryContext(), false);
	}

	public String getCombinedItemsToolTip(TreeModelItem[] items, ProviderEntry[] entries, EntryRenderer renderer, int columnIndex) {
		return renderer.getToolTipForCombinedItems(entries, this.getEntryContext());
	}

	public String getSkippedChildrenToolTip(SkippedChildrenItem item, ProviderEntry[] entries, EntryRenderer renderer, int columnIndex) {
		return renderer.getToolTipForSkippedChildren(entries, this.getEntryContext());
	}

	/**
	 * Differs from getSkippedChildrenToolTip only by the false passed as the renderer's third
	 * argument.
	 */
	public String getToggleSkippedChildrenToolTip(SkippedChildrenItem item, ProviderEntry[] entries, EntryRenderer renderer, int columnIndex) {
		return renderer.getToolTipForSkippedChildren(entries, this.getEntryContext(), false);
	}

	/**
	 * Unlike getNormalToolTip, passes the item's current expanded state on to the renderer.
	 */
	public String getToggleNormalItemToolTip(NormalItem item, ProviderEntry entry, EntryRenderer renderer, int columnIndex) {
		return renderer.getToolTip(entry, this.getEntryContext(), item.isExpanded());
	}
}
