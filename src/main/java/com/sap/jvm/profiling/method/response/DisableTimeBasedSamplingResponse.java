package com.sap.jvm.profiling.method.response;

import com.sap.jvm.profiling.core.Response;

/**
 * The response to disabling time based sampling.
 *
 */
public interface DisableTimeBasedSamplingResponse extends Response {
}
