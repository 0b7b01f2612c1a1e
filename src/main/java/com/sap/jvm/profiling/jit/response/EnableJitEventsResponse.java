package com.sap.jvm.profiling.jit.response;

import com.sap.jvm.profiling.core.Response;

/**
 * Response for the command {@link EnableJitEventsCommand}. Signals that
 * JIT listening was enabled.
 *
 * @see EnableJitEventsCommand
 */
public interface EnableJitEventsResponse extends Response {

}
