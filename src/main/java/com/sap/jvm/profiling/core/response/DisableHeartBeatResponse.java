package com.sap.jvm.profiling.core.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Response for requests to disable the heart beat.
 *
 */
public interface DisableHeartBeatResponse extends Response {
}
