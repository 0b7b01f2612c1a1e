package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

/**
 * Column with {@link IOOperations} rows and 
 * generally available sub-columns.
 * 
 * Columns with numbers return <code>null</code>
 * if there is no data for the row.  For {@link LongValueColumn}s, 
 * one can obtain an appropriate {@link LongColumnFormatter}
 * from the {@link Snapshot} via {@link Snapshot#getLongFormatter(Object)}.
 *
 */
public interface IOOperationsColumn extends ObjectColumn<IOOperations> {
    
    /**
     * Gets the number of write operations
     *
     * @return the number of write operations
     */
    LongValueColumn getWriteOperationsColumn();

    /**
     * Gets the number of read operations
     *
     * @return the number of read operations
     */
    LongValueColumn getReadOperationsColumn();

    /**
     * Gets the total time of the write operations in nano seconds
     *
     * @return the number of nano seconds
     */
    LongValueColumn getWriteTimeColumn();

    /**
     * Gets the total time of the read operations in nano seconds
     *
     * @return the number of nano seconds
     */
    LongValueColumn getReadTimeColumn();

    /**
     * Gets the number of written bytes
     *
     * @return the number of written bytes
     */
    LongValueColumn getWrittenBytesColumn();

    /**
     * Gets the number of bytes which have been read
     *
     * @return the number of bytes which have been read
     */
    LongValueColumn getReadBytesColumn();

    /**
     * Gets the number of file openings
     *
     * @return the number of file openings
     */
    LongValueColumn getOpenCountColumn();

    /**
     * Gets the number of file closings
     *
     * @return the number of file closings
     */
    LongValueColumn getCloseCountColumn();

    /**
     * Gets the read troughput
     *
     * @return the read troughput
     */
    LongValueColumn getReadTroughputColumn();

    /**
     * Gets the write troughput
     *
     * @return the write troughput
     */
    LongValueColumn getWriteThroughputColumn();

    /**
     * Gets the number of read bytes per operation
     *
     * @return number of read bytes per operation
     */
    LongValueColumn getReadBytesPerOperationColumn();

    /**
     * Gets the number of written bytes per operation
     *
     * @return number of written bytes per operation
     */
    LongValueColumn getWrittenBytesPerOperationColumn();

    /**
     * Gets the time of a read operation in ms
     *
     * @return the time of a read operation in ms
     */
    LongValueColumn getTimePerReadOperationColumn();

    /**
     * Gets the time of a write operation in ms
     *
     * @return the time of a write operation in ms
     */
    LongValueColumn getTimePerWriteOperationColumn();
}
