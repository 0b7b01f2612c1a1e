/*
 * Factory that the profiling specs and VmProfiling obtain through APIServiceLoader: each spec
 * constructor passes itself to its create method and stores the returned impl, which later serves
 * the spec's annotation-filter calls.
 */
package com.sap.jvm.profiling.api;

/**
 * All exported methods of the profiling core must be provided by implementing the {@link ProfilingCoreInterface}.
 *
 */
public interface ProfilingCoreInterface {
    /**
     * VmProfiling.create rejects a null filename before calling this.
     */
    ProfilingRun newProfilingRun(String filename);
    /**
     * Called from the spec's constructor before any setter can run, so it sees adaptive false and
     * no method parameters.
     */
    ProfilingTraceSpecImplInterface createAllocationTraceSpecImpl(AllocationTraceSpec theAllocationTraceSpec);
    ProfilingTraceSpecImplInterface createGcTraceSpecImpl(GcTraceSpec theGcTraceSpec);
    ProfilingTraceSpecImplInterface createIOTraceSpecImpl(IOTraceSpec theIOTraceSpec);
    ProfilingTraceSpecImplInterface createMethodCoverageTraceSpecImpl(MethodCoverageTraceSpec theMCTS);
    /**
     * The spec's constructor sets the parameter list before this call, so getMethodParameters
     * already returns it here.
     */
    ProfilingTraceSpecImplInterface createMethodParameterTraceSpecImpl(MethodParameterTraceSpec theMPTS);
    ProfilingTraceSpecImplInterface createNetworkTraceSpecImpl(NetworkTraceSpec theNTS);
    ProfilingTraceSpecImplInterface createPerformanceHotspotTraceSpecImpl(PerformanceHotspotTraceSpec thePHTS);
    ProfilingTraceSpecImplInterface createSynchronizationTraceSpecImpl(SynchronizationTraceSpec theSTS);
    ProfilingTraceSpecImplInterface createThreadDumpTraceSpecImpl(ThreadDumpTraceSpec theTDTS);
    ProfilingOperationSpecImplInterface createDumpClassStatisticOperationSpecImpl(DumpClassStatisticOperationSpec theDCSOS);
    ProfilingOperationSpecImplInterface createDumpHeapOperationSpecImpl(DumpHeapOperationSpec theDHOS);
}
