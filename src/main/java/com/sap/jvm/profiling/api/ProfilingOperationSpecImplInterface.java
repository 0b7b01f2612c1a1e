package com.sap.jvm.profiling.api;

/**
 * All profiling operation specification must have a follower in the profiling core, implementing the {@link ProfilingOperationSpecImplInterface}.
 *
 */
public interface ProfilingOperationSpecImplInterface {
}
