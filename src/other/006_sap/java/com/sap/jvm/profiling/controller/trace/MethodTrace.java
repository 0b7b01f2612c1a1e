/*
 * Profiling trace that reports an invocation count and its method trace spec.
 */
package com.sap.jvm.profiling.controller.trace;

public interface MethodTrace extends ProfilingTrace {
    public long getNrOfInvocations();
    
    public MethodTraceSpec getSpecification();
}
