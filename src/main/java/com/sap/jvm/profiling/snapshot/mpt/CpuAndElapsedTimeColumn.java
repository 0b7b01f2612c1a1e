package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * Column with {@link CpuAndElapsedTime} rows and 
 * generally available sub-columns.
 * 
 * Columns with numbers return <code>null</code>
 * if there is no data for the row.  For {@link LongValueColumn}s, 
 * one can obtain an appropriate {@link LongColumnFormatter}
 * from the {@link Snapshot} via {@link Snapshot#getLongFormatter(Object)}.
 * 
 */
public interface CpuAndElapsedTimeColumn extends ObjectColumn<CpuAndElapsedTime> {

    /**
     * Gets the column for the CPU time
     * @return the column for the CPU time
     */
    LongValueColumn getCpuTimeColumn();
    
    /**
     * Gets the column for the elapsed time
     * @return the column for the elapsed time
     */
    LongValueColumn getElapsedTimeColumn();
}
