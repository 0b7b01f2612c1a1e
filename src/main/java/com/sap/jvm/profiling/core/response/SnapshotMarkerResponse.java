package com.sap.jvm.profiling.core.response;

import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.core.Response;

/**
 * Response for requests to add snapshot markers to the trace file.
 *
 */
public interface SnapshotMarkerResponse extends Response {
    /**
     * Returns the trace type of the responses' snapshot marker.
     *
     * @return the trace type of the responses' snapshot marker
     */
    public abstract ProfilingTraceType getTraceType();

    /**
     * Returns the snapshot name.
     *
     * @return the snapshot name
     */
    public abstract String getName();

    /**
     * Returns the creation time stamp.
     *
     * @return the creation time stamp
     */
    public abstract long getCreationTimeStamp();

    /**
     * Returs true if the created snapshot is a delta snapshot.
     *
     * @return true if the created snapshot is a delta snapshot
     */
    public abstract boolean isDelta();
}
