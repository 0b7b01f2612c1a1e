package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * Interface for columns representing time and counts.
 *
 */
public interface TimeAndCountColumn extends ObjectColumn<TimeAndCount> {
    /**
     * @return the time column
     */
    public LongValueColumn getTimeColumn();

    /**
     * @return the count column
     */
    public LongValueColumn getCountColumn();

}
