/*
 * Base for providers that back a typed table with a statistic fetched from the session's resource
 * manager. createTable looks up the resource named by getStatisticName once and caches it in
 * statistic. getDependents reports that same name as the provider's only dependency. tableCreated
 * then sets up the entry context, which the tooltip methods pass to the renderer. Subclasses
 * supply the statistic name and may read statistic once createTable has returned.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public abstract class TypedTableProvider<T> extends AbstractTableBasedProvider {
	private final String title;

	private final String iconKey;

	private final TypedColumnSpec columnSpec;

	/**
	 * Null until createTable stores the fetched resource; after that it is never replaced.
	 */
	protected T statistic;

	protected TypedTableProvider(ResourceName resourceName, String title, String iconKey, TypedColumnSpec columnSpec) {
		super(resourceName);
		this.title = title;
		this.iconKey = iconKey;
		this.columnSpec = columnSpec;
	}

	public String getTitle() {
		return this.title;
	}

	public String getIconKey() {
		return this.iconKey;
	}

	@Override
	public TypedColumnSpec getColumnSpec() {
		return this.columnSpec;
	}

	/**
	 * Counts one unit of creation work per column, so a spec with three columns yields 3.
	 */
	public long getCreateTableWork() {
		return this.getColumnSpec().getNrOfColumns();
	}

	public final void tableCreated(ProgressReporter reporter) throws OperationCanceledException {
		this.initializeContext(reporter);
	}

	/**
	 * The first check skips the fetch when a statistic is already cached. manager.get then runs
	 * outside the lock, so a slow fetch does not hold this object's monitor.
	 */
	public final void createTable(ProgressReporter reporter) throws IOException {
		synchronized (this) {
			if (this.statistic != null) {
				return;
			}
		}

		ProfilingSession session = this.getResourceName().getSession();
		ResourceManager manager = session.getResourceManager();

		ResourceName name = this.getStatisticName();
		@SuppressWarnings("unchecked")
		T statistic = (T) manager.get(name, reporter);

		// Two callers may both have fetched. This second check keeps whichever value was stored
		// first, so statistic never changes once set.
		synchronized (this) {
			if (this.statistic == null) {
				this.statistic = statistic;
			}
		}
	}

	public final ResourceName[] getDependents() {
		return new ResourceName[]{ this.getStatisticName() };
	}

	protected abstract ResourceName getStatisticName();

	/**
	 * The default ignores columnIndex; the method is not final, so a subclass can override it to
	 * vary tooltips by column.
	 */
	public String getToolTip(ProviderEntry entry, EntryRenderer renderer, int columnIndex) {
		return renderer.getToolTip(entry, this.getEntryContext());
	}

	public String getToolTipForCombinedItems(int[] itemIds, ProviderEntry[] entries, EntryRenderer renderer, int columnIndex) {
		return renderer.getToolTipForCombinedItems(entries, this.getEntryContext());
	}
}
