/*
 * Profiling trace that reports allocated bytes and allocation count as longs, plus its allocation
 * spec.
 */
package com.sap.jvm.profiling.controller.trace;

public interface AllocationTrace extends ProfilingTrace {
    public long getNrOfAllocatedBytes();
    
    public long getNrOfAllocations();
    
    public AllocationTraceSpec getSpecification();
}
