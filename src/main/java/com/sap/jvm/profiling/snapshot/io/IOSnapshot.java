package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.io.command.IOTraceConfiguration;
import com.sap.jvm.profiling.snapshot.Snapshot;

/**
 * A snapshot of the IOTracer.
 *
 */
public interface IOSnapshot extends Snapshot {

    /**
     * Gets the total number of bytes, which have been transfered.
     *
     * @return the total number of bytes, which have been transfered
     */
    long getNrOfTransferredBytes();

    /**
     * Gets the number of bytes, which have been written.
     *
     * @return the number of bytes, which have been written
     */
    long getNrOfWrittenBytes();

    /**
     * Gets the total amount of bytes, which have been read.
     *
     * @return the total amount of bytes, which have been read
     */
    long getNrOfReadBytes();

    /**
     * Gets the total duration of all I/O operations in ns.
     *
     * @return the total duration of all I/O operations in ns
     */
    long getDuration();

    /**
     * Gets the total duration of read operations in ns.
     *
     * @return the total duration of read operations in ns
     */
    long getReadDuration();

    /**
     * Gets the total duration of write operations in ns.
     *
     * @return the total duration of write operations in ns
     */
    long getWriteDuration();

    /**
     * Gets the trace configuration which has been used to obtain
     * the I/O data.
     *
     * @return the trace configuration which has been used to obtain
     * the I/O data
     */
    IOTraceConfiguration getTraceConfiguration();
}
