/*
 * Serves as the base for providers whose data is a table of typed entries addressed by row and
 * column. Subclasses supply the column spec, the row count, the entries and the snapshot, and may
 * override getColumn to supply a backing Column. initializeContext must run before the
 * column-context accessors are used, since the array stays null until then. It builds one
 * ColumnContext per column, computes the largest value of each quantity type across all columns,
 * and stores these maxima and the snapshot's traced methods in the shared EntryContext.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.CpuTime;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.FileDescriptor;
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
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.util.column.Column;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

/**
 * Abstract base class for table based providers. Holds the entry context and the per-column contexts.
 */
public abstract class AbstractTableBasedProvider extends ProviderResource {

    /**
     * Created once in the constructor from the name's session, so getEntryContext never returns a
     * context from another provider.
     */
    private final EntryContext context;
    /**
     * Stays null until initializeContext runs.
     */
    private ColumnContext[]    columnContexts;

    protected AbstractTableBasedProvider(ResourceName name) {
        super(name);
        this.context = new EntryContext(name.getSession());
    }

    public abstract TypedColumnSpec getColumnSpec();

    public abstract int getNrOfRows();
    public abstract ProviderEntry getEntry(int row, int column);
    public abstract Snapshot getSnapshot();

    /**
     * Returning null makes getMaxQuantity scan every entry instead of using a column maximum, and
     * leaves ColumnContext.column null.
     */
    public Column getColumn(int columnIndex) {
        return null;
    }

    /**
     * Builds the column contexts and computes the maximum quantities over all columns.
     *
     * @throws OperationCanceledException if the reporter was canceled
     */
    protected final void initializeContext(ProgressReporter reporter) throws OperationCanceledException {
        // Sized from the column spec, so the spec's column count must not change while this loop
        // runs.
        columnContexts = new ColumnContext[getColumnSpec().getNrOfColumns()];

        // A maximum stays -1 only when there are no columns, because getMaxQuantity returns at
        // least 0 for each column that is not a LongValueColumn.
        long maxBytes = -1;
        long maxObjects = -1;
        long maxInvocations = -1;
        long maxOpenedFiles = -1;
        long maxClosedFiles = -1;
        long maxOpenedSockets = -1;
        long maxClosedSockets = -1;
        long maxFd = -1;
        long maxBytesPerSecond = -1;
        long maxCpuTime = -1;
        long maxElapsedTime = -1;
        long maxReadWriteRoundtrips = -1;
        long maxWriteReadRoundtrips = -1;
        long maxRoundtrips = -1;
        long maxMemoryUsage = -1;

        for (int i = 0; i < getColumnSpec().getNrOfColumns(); i++) {
            // Cancellation is checked before each column, so a cancel leaves the array partly
            // filled and the EntryContext maxima unchanged.
            reporter.reportNextOrThrow();

            columnContexts[i] = new ColumnContext();
            columnContexts[i].column = getColumn(i);
            columnContexts[i].noPercentageBars = getColumnSpec().getNoPercentageBarsFlag(i);

            // Example: a NrOfBytes column holding 10 and 40 and a NrOfObjects column give maxBytes
            // = max(-1, 40, 0) = 40 and maxObjects = max(-1, 0, 5) = 5 if the objects peak at 5.
            maxBytes = Math.max(maxBytes, getMaxQuantity(i, NrOfBytes.class));
            maxObjects = Math.max(maxObjects, getMaxQuantity(i, NrOfObjects.class));
            maxInvocations = Math.max(maxInvocations, getMaxQuantity(i, NrOfInvocations.class));
            maxOpenedFiles = Math.max(maxOpenedFiles, getMaxQuantity(i, NrOfOpenedFiles.class));
            maxClosedFiles = Math.max(maxClosedFiles, getMaxQuantity(i, NrOfClosedFiles.class));
            maxOpenedSockets = Math.max(maxOpenedSockets, getMaxQuantity(i, NrOfOpenedSockets.class));
            maxClosedSockets = Math.max(maxClosedSockets, getMaxQuantity(i, NrOfClosedSockets.class));
            maxFd = Math.max(maxFd, getMaxQuantity(i, FileDescriptor.class));
            maxBytesPerSecond = Math.max(maxBytesPerSecond, getMaxQuantity(i, NrOfBytesPerSecond.class));
            maxCpuTime = Math.max(maxCpuTime, getMaxQuantity(i, CpuTime.class));
            maxElapsedTime = Math.max(maxElapsedTime, getMaxQuantity(i, ElapsedTime.class));
            maxReadWriteRoundtrips = Math.max(maxReadWriteRoundtrips, getMaxQuantity(i,
                    NrOfReadWriteRoundtrips.class));
            maxWriteReadRoundtrips = Math.max(maxWriteReadRoundtrips, getMaxQuantity(i,
                    NrOfWriteReadRoundtrips.class));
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
        context.setMaxFd(maxFd);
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
     * Returns 0 when the column's type differs, so a call for a non-matching type cannot raise the
     * running maximum above its current value.
     */
    private long getMaxQuantity(int columnIndex, Class<? extends Quantity> clazz) {
        long max = 0;
        // Compares classes with ==, so a column whose type is a subclass of clazz does not match.
        if (getColumnSpec().getColumnType(columnIndex) == clazz) {
            Column column = getColumn(columnIndex);
            // A LongValueColumn supplies its own maximum, so the row scan is skipped; null from
            // the default getColumn fails instanceof and falls through.
            if (column instanceof LongValueColumn) {
                return ((LongValueColumn) column).getMaxValue();
            }
            // Scans every row and skips null entries; with zero rows, or only null entries, the
            // result stays 0.
            for (int i = getNrOfRows() - 1; i >= 0; --i) {
                Quantity quantity = (Quantity)getEntry(i, columnIndex);
                if (quantity != null) {
                    max = Math.max(max, quantity.getQuantity());
                }
            }
        }
        return max;
    }

    @Override
    public final EntryContext getEntryContext() {
        assert (context != null);
        return context;
    }
    
    /**
     * Returns the stored object itself, so changes to its fields show up in later calls.
     */
    public ColumnContext getColumnContext(int column) {
        return columnContexts[column];
    }

    public ColumnContext[] getColumnContexts() {
        // The clone is shallow, so replacing slots does not affect this provider, but the
        // ColumnContext objects are shared.
        return columnContexts.clone();
    }

    /**
     * Replaces the slot in place; getColumnContext and later clones see the new object.
     */
    public void setColumnContext(int column, ColumnContext columnContext) {
        columnContexts[column] = columnContext;
    }
}
