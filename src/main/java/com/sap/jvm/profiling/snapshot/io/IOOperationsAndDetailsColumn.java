package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

/**
 * Columns with the IO operations and additional details
 * of a file.
 *
 */
public interface IOOperationsAndDetailsColumn  {
    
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
     * Gets the number of file descriptors
     *
     * @return the number of file descriptors
     */
    LongValueColumn getFdColumn();

    /**
     * Gets the timestamp when the file has been opened
     *
     * @return the timestamp in ms
     */
    LongValueColumn getOpenTimestampColumn();

    /**
     * Gets the thread id which opened the file
     *
     * @return the thread id
     */
    LongValueColumn getOpeningThreadIdColumn();

    /**
     * Gets the name of the thread which opened the file
     *
     * @return the name of the thread
     */
    UTF8StringColumn getOpeningThreadNameColumn();

    /**
     * Gets the timestamp when the file has closed
     *
     * @return the timestamp in ms
     */
    LongValueColumn getCloseTimestampColumn();

    /**
     * Gets the thread id which closed the file
     *
     * @return the thread id
     */
    LongValueColumn getClosingThreadIdColumn();

    /**
     * Gets the name of the thread which closed the file
     *
     * @return the name of the thread
     */
    UTF8StringColumn getClosingThreadNameColumn();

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
