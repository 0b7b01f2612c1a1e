package com.sap.jvm.profiling.jit.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Response to the command {@link DisableJitEventsCommand}.
 *
 * @see DisableJitEventsCommand
 */
public interface DisableJitEventsResponse extends Response {

}
