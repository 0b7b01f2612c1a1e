package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.CpuTime;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.FileDescriptor;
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
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.util.column.Column;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

/**
 * The abstract base class for all type column based providers.
 * 
 * @see #getColumnSpec()
 * @see #getEntry(int, int)
 * @see #getColumn(int)
 *
 */
public abstract class AbstractTableBasedProvider extends ProviderResource {
    private final EntryContext context;
    
    protected AbstractTableBasedProvider(ResourceName name) {
        super(name);
        // The context is created once per provider and filled later by initializeContext.
        context = new EntryContext(name.getSession());
    }
    
    /**
     * Returns the column spec of each column. A column spec defines the (type) element of each column.
     * This method must not return a <code>null</code> value.
     * @return column spec
     */
    public abstract TypedColumnSpec getColumnSpec();

    /**
     * Returns the entry stored in row <code>rowIndex</code> and 
     * column <code>columnIndex</code> of the column-based representation of the underlying snapshot.
     * If an entry is not available, a default implementation of the entry should be provided instead of <code>null</code>.
     * @param rowIndex row index of entry
     * @param columnIndex column index of entry
     * @return entry or a default entry
     */
    public abstract ProviderEntry getEntry(int rowIndex, int columnIndex);

    /**
     * Returns the number of rows of this model. 
     * @return number of rows
     */
    public abstract int getNrOfRows();

    /**
     * Returns the current Snapshot. Note that underlying implementation of the interface might switch to a different
     * Snapshot implementation at any point of time. Thus Snapshot should be retrieved using this method everytime
     * and should not be stored.
     */
    public abstract Snapshot getSnapshot();
    
    /**
     * Returns the column of column <code>columnIndex</code> of the column-wise representation of the underlying snapshot.
     * By default this method returns <code>null</code>, but sub classes might provide a more memory and/or runtime 
     * efficient column-wise representation of the data.
     * @param columnIndex column index of the column to be returned.
     * @return column or <code>null</code>
     */
    public Column getColumn(int columnIndex) {
        // With null, getMaxQuantity falls back to reading every row through getEntry.
        return null;
    }

    /**
     * Scans every column once per quantity type and stores the largest value of each type in the
     * entry context. The setters run only after the loop, so a cancellation leaves the context as
     * it was.
     */
    protected final void initializeContext(ProgressReporter reporter) throws OperationCanceledException {
        // The start value -1 survives only when the spec has no columns. Any column lifts each
        // maximum to at least 0, because getMaxQuantity returns 0 for columns of another type.
        long maxBytes = -1;
        long maxObjects = -1;
        long maxInvocations = -1;
        long maxOpenedFiles = -1;
        long maxClosedFiles = -1;
        long maxOpenedSockets = -1;
        long maxClosedSockets = -1;
        long maxFd = -1;
        long maxThroughput = -1;
        long maxCpuTime = -1;
        long maxElapsedTime = -1;
        long maxReadWriteRoundtrips = -1;
        long maxWriteReadRoundtrips = -1;
        long maxRoundtrips = -1;
        long maxMemoryUsage = -1;
        
        for(int i = 0 ; i < getColumnSpec().getNrOfColumns(); i++) {
            // May throw OperationCanceledException; one progress step is reported per column.
            reporter.reportNextOrThrow();
            maxBytes = Math.max(maxBytes, getMaxQuantity(i, NrOfBytes.class));
            maxObjects = Math.max(maxObjects, getMaxQuantity(i, NrOfObjects.class));
            maxInvocations = Math.max(maxInvocations, getMaxQuantity(i, NrOfInvocations.class));
            maxOpenedFiles = Math.max(maxOpenedFiles, getMaxQuantity(i, NrOfOpenedFiles.class));
            maxClosedFiles = Math.max(maxClosedFiles, getMaxQuantity(i, NrOfClosedFiles.class));
            maxOpenedSockets = Math.max(maxOpenedSockets, getMaxQuantity(i, NrOfOpenedSockets.class));
            maxClosedSockets = Math.max(maxClosedSockets, getMaxQuantity(i, NrOfClosedSockets.class));            
            maxFd = Math.max(maxFd, getMaxQuantity(i, FileDescriptor.class));
            maxThroughput = Math.max(maxThroughput, getMaxQuantity(i, Throughput.class));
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
        context.setMaxFd(maxFd);
        context.setMaxThroughput(maxThroughput);
        context.setMaxCpuTime(maxCpuTime);
        context.setMaxElapsedTime(maxElapsedTime);
        // Traced methods come from the current snapshot, fetched here rather than stored, as
        // getSnapshot requires.
        context.setTracedMethods(ProviderUtils.getTraceMethods(getSnapshot()));
        context.setMaxReadWriteRoundtrips(maxReadWriteRoundtrips);
        context.setMaxWriteReadRoundtrips(maxWriteReadRoundtrips);
        context.setMaxRoundtrips(maxRoundtrips);
        context.setMaxMemoryUsage(maxMemoryUsage);
    }

    /**
     * Returns 0 unless the column type is exactly clazz; a subtype does not match because the
     * classes are compared with ==. Example: rows holding 5, 12 and 3 give 12, and no rows give 0.
     */
    private long getMaxQuantity(int columnIndex, Class<? extends Quantity> clazz) {
        long max = 0;
        if(getColumnSpec().getColumnType(columnIndex) == clazz) {       
            Column column = getColumn(columnIndex);
            // A LongValueColumn supplies its own maximum without reading the rows, so the floor at
            // 0 from the row loop does not apply on this path.
            if(column instanceof LongValueColumn) {
                return ((LongValueColumn)column).getMaxValue();                
            }
            else {
                for(int i = getNrOfRows() -1; i >= 0; i--) {
                    // Entries of a column with a Quantity type must be Quantity instances, and
                    // getEntry must not return null here, as its contract requires.
                    Quantity quantity = (Quantity) getEntry(i, columnIndex);
                    max = Math.max(max, quantity.getQuantity());
                }
            }
        }
        return max;
    }
    
    @Override
    public final EntryContext getEntryContext() {
        // Never null, because the final field is set in the constructor.
        assert context != null;
        return context;
    }
}
