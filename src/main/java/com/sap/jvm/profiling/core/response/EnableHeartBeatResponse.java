package com.sap.jvm.profiling.core.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Response for requests to enable the heart beat.
 *
 */
public interface EnableHeartBeatResponse extends Response {
    /**
     * Returns the initial heart beat interval.
     *
     * @return the initial heart beat interval
     */
    public abstract long getInterval();
}
