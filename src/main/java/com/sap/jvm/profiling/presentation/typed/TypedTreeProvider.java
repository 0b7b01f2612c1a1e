/*
 * Base class for providers that present a loaded tree as rows of typed, per-column entries. Call
 * createRoots first: it fetches the backing tree once through the session's resource manager. Call
 * rootsCreated next: it builds the shared EntryContext and one ColumnContext per column from the
 * root entries. Only then may the context getters and tooltip methods be used. Subclasses name the
 * tree and supply navigation and the entry for each node and column, and the tooltip methods pass
 * those entries to an EntryRenderer with the contexts.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.impl.typed.TypedTreeChildCombiner;
import com.sap.jvm.profiling.presentation.typed.entries.CpuTime;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.MemoryUsage;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytesPerSecond;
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

	protected String title;
	private final String iconKey;
	/**
	 * Can be replaced through setColumnSpec. rootsCreated reads it, so the contexts match
	 * whichever spec was set before that call.
	 */
	private TypedColumnSpec columnSpec;
	
	/**
	 * Both are null until rootsCreated runs, and rootsCreated replaces them each time it runs.
	 */
	private EntryContext context;
	private ColumnContext[] columnContexts;
	
	/**
	 * Set at most once, by createRoots. Once it is non-null, later createRoots calls return
	 * without loading.
	 */
	protected T tree;
	
	protected TypedTreeProvider(ResourceName evaluationName, String title, String iconKey, TypedColumnSpec columnSpec) {
		super(evaluationName);
		this.title = title;
		this.iconKey = iconKey;
		this.columnSpec = columnSpec;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getIconKey() {
		return iconKey;
	}

	public TypedColumnSpec getColumnSpec() {
		return columnSpec;
	}
	
	protected void setColumnSpec(TypedColumnSpec columnSpec) {
		this.columnSpec = columnSpec;
	}
	
	public final void createRoots(ProgressReporter reporter) throws IOException {
		synchronized (this) {
			// This check only skips the load once the tree is known. Two callers racing past it
			// may both load, and the second check below decides which result is stored.
			if(tree != null) {
				return;
			}
		}
		
		// The tree is loaded outside the lock; the first loaded result is kept.
		ProfilingSession session = getResourceName().getSession();
		ResourceManager manager = session.getResourceManager();
		ResourceName treeName = getTreeName();
		// This is an unchecked cast: the resource stored under getTreeName() is assumed to be a T,
		// and a wrong type fails only where tree is later used as T.
		T t = (T) manager.get(treeName, reporter);
		synchronized (this) {
			if(tree == null) {
				tree = t;
			}
		}
	}
	
	public final ResourceName[] getDependents() {
		// The only dependency reported is the same resource name that createRoots loads.
		return new ResourceName[] {getTreeName()};
	}
	
	protected abstract ResourceName getTreeName();
	
	public final void rootsCreated() {
		context = new EntryContext(getResourceName().getSession());
		
		columnContexts = new ColumnContext[getColumnSpec().getNrOfColumns()];
		
		// Every maximum starts at -1. Each column raises it to at least 0, because getMaxQuantity
		// returns 0 for a column of another type. The -1 values therefore survive only when the
		// spec has no columns.
		long maxBytes = -1;
		long maxObjects = -1;
		long maxInvocations = -1;
		long maxOpenedFiles = -1;
		long maxClosedFiles = -1;
		long maxOpenedSockets = -1;
		long maxClosedSockets = -1;
		long maxBytesPerSecond = -1;
		long maxCpuTime = -1;
		long maxElapsedTime = -1;
		long maxReadWriteRoundtrips = -1;
		long maxWriteReadRoundtrips = -1;
		long maxRoundtrips = -1;
		long maxMemoryUsage = -1;
		
		// Maxima are taken over all columns of the same quantity type. Example: two NrOfBytes
		// columns whose largest root values are 40 and 25 give maxBytes 40 for both columns.
		for(int i=0;i<columnSpec.getNrOfColumns();i++) {
			columnContexts[i] = new ColumnContext();
			columnContexts[i].noPercentageBars = getColumnSpec().getNoPercentageBarsFlag(i);
			
			maxBytes = Math.max(maxBytes, getMaxQuantity(i, NrOfBytes.class));
			maxObjects = Math.max(maxObjects, getMaxQuantity(i, NrOfObjects.class));
			maxInvocations = Math.max(maxInvocations, getMaxQuantity(i, NrOfInvocations.class));
			maxOpenedFiles = Math.max(maxOpenedFiles, getMaxQuantity(i, NrOfOpenedFiles.class));
			maxClosedFiles = Math.max(maxClosedFiles, getMaxQuantity(i, NrOfClosedFiles.class));
			maxOpenedSockets = Math.max(maxOpenedSockets, getMaxQuantity(i, NrOfOpenedSockets.class));
			maxClosedSockets = Math.max(maxClosedSockets, getMaxQuantity(i, NrOfClosedSockets.class));
			maxBytesPerSecond = Math.max(maxBytesPerSecond, getMaxQuantity(i, NrOfBytesPerSecond.class));
			maxCpuTime = Math.max(maxCpuTime, getMaxQuantity(i, CpuTime.class));
			maxElapsedTime = Math.max(maxElapsedTime, getMaxQuantity(i, ElapsedTime.class));
			maxReadWriteRoundtrips = Math.max(maxReadWriteRoundtrips, getMaxQuantity(i, NrOfReadWriteRoundtrips.class));
			maxWriteReadRoundtrips = Math.max(maxWriteReadRoundtrips, getMaxQuantity(i, NrOfWriteReadRoundtrips.class));
			maxRoundtrips = Math.max(maxRoundtrips, getMaxQuantity(i, NrOfRoundtrips.class));
			maxMemoryUsage = Math.max(maxMemoryUsage, getMaxQuantity(i, MemoryUsage.class));
		}
		
		context.setMaxBytes(maxBytes);
		context.setMaxObjects(maxObjects);
		context.setMaxInvocations(maxInvocations);
		context.setMaxOpenedFiles(maxOpenedFiles);
		context.setMaxClosedFiles(maxClosedFiles);
		context.setMaxOpenedSockets(maxOpenedSockets);
		context.setMaxClosedSockets(maxClosedSockets);
		context.setMaxBytesPerSecond(maxBytesPerSecond);
		context.setMaxCpuTime(maxCpuTime);
		context.setMaxElapsedTime(maxElapsedTime);
		context.setTracedMethods(ProviderUtils.getTraceMethods(getSnapshot()));
		context.setMaxReadWriteRoundtrips(maxReadWriteRoundtrips);
		context.setMaxWriteReadRoundtrips(maxWriteReadRoundtrips);
		context.setMaxRoundtrips(maxRoundtrips);
		context.setMaxMemoryUsage(maxMemoryUsage);
	}
	
	/**
	 * Scans only the root nodes, not their descendants, and skips null entries. The column type
	 * must equal clazz exactly, so a subclass of clazz does not match and yields 0. With roots
	 * holding 10, null and 40, the result is 40.
	 */
	private long getMaxQuantity(int column, Class<? extends Quantity> clazz) {
		long max = 0;
		if(columnSpec.getColumnType(column) == clazz) {
			for(Object root : getRootNodes()) {
				Quantity quantity = (Quantity) getEntry(root, column);
				if(quantity != null) {
					max = Math.max(max, quantity.getQuantity());
				}
			}
		}
		return max;
	}
	
	@Override
	public final EntryContext getEntryContext() {
		// Fires when assertions are enabled and rootsCreated has not yet run. Without assertions,
		// null is returned.
		assert context != null;
		return context;
	}
	
	/**
	 * Throws a NullPointerException before rootsCreated, and an ArrayIndexOutOfBoundsException for
	 * a column outside the spec.
	 */
	public ColumnContext getColumnContext(int column) {
		return columnContexts[column];
	}
	
	public ColumnContext[] getColumnContexts() {
		// The array is copied but the ColumnContext objects are shared, so changing an element's
		// state still affects this provider.
		return columnContexts.clone();
	}
	
	/**
	 * The replacement is used by every later tooltip call for that column, until rootsCreated
	 * rebuilds the array.
	 */
	public void setColumnContext(int column, ColumnContext columnContext) {
		columnContexts[column] = columnContext;
	}
	
	public abstract Object[] getRootNodes();
	
	public abstract boolean hasCreatedChildren(Object node);
	
	public abstract boolean hasChildren(Object node);
	
	/**
	 * The default throws, so a subclass that creates children lazily must override this.
	 */
	public void createChildren(Object node, ProgressReporter reporter) throws IOException {
		throw new IOException("Unsuppored operation");
	}
	
	public abstract Object[] getChildren(Object node);
	
	public abstract Snapshot getSnapshot();
	
	/**
	 * By default there are no sub-nodes: createSubNodes throws, and hasCreatedSubNodes and
	 * getSubNodes fail the assertion when assertions are enabled.
	 */
	public boolean hasSubNodes(Object node) {
		return false;
	}
	
	public boolean hasCreatedSubNodes(Object node) {
		assert false;
		return false;
	}
	
	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException {
		throw new IOException("Unsuppored operation");
	}
	
	public Object[] getSubNodes(Object node) {
		assert false;
		return null;
	}
	
	public boolean isSubNode(Object node) {
		return false;
	}
	
	public abstract Object getParent(Object node);
	
	public abstract ProviderEntry getEntry(Object node, int column);
	
	/**
	 * Each tooltip method uses the shared entry context and the column's context, so all of them
	 * require rootsCreated to have run.
	 */
	public String getNormalToolTip(NormalItem item, ProviderEntry entry, EntryRenderer renderer, int column) {
		return renderer.getToolTip(entry, getEntryContext(), getColumnContext(column));
	}
	
	public String getOtherChildrenToolTip(OtherChildrenItem item, ProviderEntry[] entries, EntryRenderer renderer, int column) {
		return renderer.getToolTipForOtherChildren(entries, getEntryContext(), getColumnContext(column));
	}
	
	public String getToggleOtherChildrenToolTip(OtherChildrenItem item, ProviderEntry[] entries, EntryRenderer renderer, int column) {
		// The same call as getOtherChildrenToolTip, plus an explicit false flag passed to the
		// renderer.
		return renderer.getToolTipForOtherChildren(entries, getEntryContext(), getColumnContext(column), false);
	}
	
	public String getCombinedItemsToolTip(TreeModelItem[] items, ProviderEntry[] entries, EntryRenderer renderer, int column) {
		return renderer.getToolTipForCombinedItems(entries, getEntryContext(), getColumnContext(column));
	}

	public String getSkippedChildrenToolTip(SkippedChildrenItem item, ProviderEntry[] entries, EntryRenderer renderer, int column) {
		return renderer.getToolTipForSkippedChildren(entries, getEntryContext(), getColumnContext(column));
	}
	
	public String getToggleSkippedChildrenToolTip(SkippedChildrenItem item, ProviderEntry[] entries, EntryRenderer renderer, int column) {
		return renderer.getToolTipForSkippedChildren(entries, getEntryContext(), getColumnContext(column), false);
	}
	
	public String getToggleNormalItemToolTip(NormalItem item, ProviderEntry entry, EntryRenderer renderer, int column) {
		// Passes the item's current expansion state to the renderer as an extra argument.
		return renderer.getToolTip(entry, getEntryContext(), getColumnContext(column), item.isExpanded());
	}
	
	public TreeChildCombiner createTreeChildCombiner() {
		// Subclasses may override this to supply a different combiner for child rows.
		return new TypedTreeChildCombiner(0.9);
	}
}
