/*
 * A base for table providers that describe a table by title, icon key and column spec and may load
 * one backing statistic of type T from the session's ResourceManager. Subclasses name that
 * resource through getStatisticName. createTable stores it in the shared statistic field, and
 * getDependents lists it as the only dependent. Tooltips are delegated to an EntryRenderer with
 * this provider's entry context and the given column's context.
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

    protected T statistic;

    protected TypedTableProvider(ResourceName name, String title, String iconKey, TypedColumnSpec columnSpec) {
        super(name);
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

    @Override
    public TypedColumnSpec getColumnSpec() {
        return columnSpec;
    }

    /**
     * The work for creating a table equals the number of columns, so a spec with five columns
     * yields 5.
     */
    public long getCreateTableWork() {
        return getColumnSpec().getNrOfColumns();
    }

    public final void tableCreated(ProgressReporter reporter) throws OperationCanceledException {
        initializeContext(reporter);
    }

    public void createTable(ProgressReporter reporter) throws IOException {
        // The check under the lock skips the lookup once a statistic is set. The fetch itself runs
        // outside the lock, so a slow load does not block other synchronized calls on this
        // provider.
        synchronized (this) {
            if (statistic != null) {
                return;
            }
        }
        final ProfilingSession session = getResourceName()
                .getSession();
        final ResourceManager manager = session.getResourceManager();
        final ResourceName statisticName = getStatisticName();
        if (statisticName != null) {
            final T result = (T) manager.get(statisticName, reporter);
            synchronized (this) {
                // Checking again after the fetch keeps the first stored result if another thread
                // finished in the meantime, and the later result is discarded.
                if (statistic == null) {
                    statistic = result;
                }
            }
        }
    }

    public final ResourceName[] getDependents() {
        final ResourceName statisticName = getStatisticName();
        if (statisticName != null) {
            return new ResourceName[] { statisticName };
        } else {
            return new ResourceName[0];
        }
    }

    protected abstract ResourceName getStatisticName();

    public String getToolTip(ProviderEntry entry, EntryRenderer renderer, int column) {
    	// A null entry yields an empty tooltip without consulting the renderer.
    	if (entry == null) {
            return "";
        }
    	return
    			renderer
    			.getToolTip(
    					entry
    					, getEntryContext()
    					, getColumnContext(column)
    			);
    }

    public String getToolTipForCombinedItems(int[] selectedRows, ProviderEntry[] entries, EntryRenderer renderer, int column) {
    	return
    			renderer
    			.getToolTipForCombinedItems(
    					entries
    					, getEntryContext()
    					, getColumnContext(column)
    			);
    }

}
