package com.sap.jvm.profiling.core.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Response for requests to change the heart beat interval.
 *
 */
public interface ChangeHeartBeatIntervalResponse extends Response {
    /**
     * Returns the new heart beat interval.
     *
     * @return the new heart beat interval
     */
    public abstract long getInterval();
}
