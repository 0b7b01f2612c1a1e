/*
 * Base for table providers whose rows come from one statistic object of type T, loaded through the
 * resource manager of the name that subclasses return from getStatisticName. Subclasses describe
 * each row (name, type R, tooltip, color tag) and supply the Quantity entry of each cell, which
 * getValue turns into a long. The column spec is adjusted once at construction, so that visibility
 * sets without any Quantity column are disabled.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.Quantity;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public abstract class TypedValueSetProvider<T, R> extends AbstractTableBasedProvider {
    private final TypedColumnSpec columnSpec;
    private final String title;
    private final String iconKey;
    
    protected T statistic;
    
    public TypedValueSetProvider(TypedColumnSpec columnSpec, String title, String iconKey, ResourceName name) {
        super(name);
        // The given spec is changed in place and kept, not copied.
        this.columnSpec = sanitizeColumnSpec(columnSpec);
        this.title = title;
        this.iconKey = iconKey;
    }
    
    
    /**
     * @return name of resource that is used to retrieve/create the data statistic.
     */
    protected abstract ResourceName getStatisticName();

    
    public abstract String getRowName(int row);

    
    public abstract R getRowType(int row);

    
    public abstract String getRowToolTip(int row);
    
    
    public abstract String getRowColorTag(int row);
    
    
    public String getIconKey() {
        return iconKey;
    }

    
    /**
     * Runs initializeContext with a fresh reporter; a cancellation is logged and swallowed, and
     * the reporter is finished on every path.
     */
    public final void valueSetCreated() {
        final ProgressReporter reporter = new ProgressReporter();
        try {
            initializeContext(reporter);
        } catch (final OperationCanceledException e) {
            Trace.warn("Operation cancelled", e); //$NON-NLS-1$
            return;
        } finally {
            reporter.finish();
        }
    }
    
    
    @SuppressWarnings("unchecked")
    public final void createStatistic(ProgressReporter reporter) throws IOException {
        synchronized (this) {
            if (statistic != null) {
                return;
            }
        }
        final ResourceName statisticName = getStatisticName();
        final T result = (T)statisticName.getResourceManager().get(statisticName, reporter);
        synchronized (this) {
            if (statistic == null) {
                this.statistic = result;
            }
        }
    }
    
    
    public final ResourceName[] getDependents() {
        return new ResourceName[] {getStatisticName()};
    }
    
    
    public final T getStatistic() {
        return statistic;
    }
    
    
    @Override
    public abstract Quantity getEntry(int row, int column);
    
    
    /**
     * Requires a non-null entry for the cell.
     */
    public final long getValue(int row, int column) {
        return getEntry(row, column).getQuantity();
    }

    
    @Override
    public final TypedColumnSpec getColumnSpec() {
        return this.columnSpec;
    }

    
    public final String getTitle() {
        return title;
    }

    
    /**
     * A set counts as numeric when at least one of its columns has a type assignable to Quantity;
     * otherwise it is disabled by its id.
     */
    private static TypedColumnSpec sanitizeColumnSpec(TypedColumnSpec spec) {
        for (VisibilitySet set : spec.getColumnVisibilitySets()) {
            boolean noQuantity = true;
            for (int column : set.getColumns()) {
                if (Quantity.class.isAssignableFrom(spec.getColumnType(column))) {
                    noQuantity = false;
                    break;
                }
            }
            if (noQuantity) {
                spec.disableVisibilitySets(set.getId());
            }
        }
        return spec;
    }
}
