package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * Column with {@link InvocationsAndTime} rows and 
 * generally available sub-columns.
 * 
 * Columns with numbers return <code>null</code>
 * if there is no data for the row.  For {@link LongValueColumn}s, 
 * one can obtain an appropriate {@link LongColumnFormatter}
 * from the {@link Snapshot} via {@link Snapshot#getLongFormatter(Object)}.
 *
 */
public interface InvocationsAndTimeColumn extends ObjectColumn<InvocationsAndTime> {
    
    /**
     * Gets the column with the elapsed time in ns
     * @return the column with the elapsed time in ns
     */
    LongValueColumn getElapsedTimeColumn();

    /**
     * Gets the column with the CPU time in ns
     * @return the column with the CPU time in ns
     */
    LongValueColumn getCpuTimeColumn();

    /**
     * Gets the column with the invocation distribution
     * @return the column with the invocation distribution
     */
    InvocationDistColumn getInvocationDistColumn();
}
