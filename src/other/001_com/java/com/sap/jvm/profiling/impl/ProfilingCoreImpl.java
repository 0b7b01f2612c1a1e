/*
 * Maps each public profiling request object to a matching implementation object and starts new
 * profiling runs. Every method passes its argument straight to one constructor and returns the new
 * object, so the class keeps no state and needs no order of calls. Trace specs come back as
 * ProfilingTraceSpecImplInterface and the two dump specs as ProfilingOperationSpecImplInterface,
 * so callers get one shared type per group whatever the concrete kind.
 */
package com.sap.jvm.profiling.impl;

import com.sap.jvm.profiling.api.AllocationTraceSpec;
import com.sap.jvm.profiling.api.DumpClassStatisticOperationSpec;
import com.sap.jvm.profiling.api.DumpHeapOperationSpec;
import com.sap.jvm.profiling.api.GcTraceSpec;
import com.sap.jvm.profiling.api.IOTraceSpec;
import com.sap.jvm.profiling.api.MethodCoverageTraceSpec;
import com.sap.jvm.profiling.api.MethodParameterTraceSpec;
import com.sap.jvm.profiling.api.NetworkTraceSpec;
import com.sap.jvm.profiling.api.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.api.ProfilingCoreInterface;
import com.sap.jvm.profiling.api.ProfilingOperationSpecImplInterface;
import com.sap.jvm.profiling.api.ProfilingRun;
import com.sap.jvm.profiling.api.ProfilingTraceSpecImplInterface;
import com.sap.jvm.profiling.api.SynchronizationTraceSpec;
import com.sap.jvm.profiling.api.ThreadDumpTraceSpec;

/**
 * No fields are declared, so any number of instances behave the same and calls from different
 * threads touch no shared data here.
 */
public class ProfilingCoreImpl implements ProfilingCoreInterface {

  @Override
  public ProfilingRun newProfilingRun(String id) {
    // Each call builds a fresh run; the id is handed on unchecked, so this method itself neither
    // rejects nor detects a repeated id.
    return new ProfilingRunImpl(id);
  }

  @Override
  public ProfilingTraceSpecImplInterface createAllocationTraceSpecImpl(
      AllocationTraceSpec spec) {
    // The argument is passed on unchanged; any check on a null or invalid spec is left to the
    // constructor.
    return new AllocationTraceSpecImpl(spec);
  }

  @Override
  public ProfilingTraceSpecImplInterface createGcTraceSpecImpl(GcTraceSpec spec) {
    return new GcTraceSpecImpl(spec);
  }

  @Override
  public ProfilingTraceSpecImplInterface createIOTraceSpecImpl(IOTraceSpec spec) {
    return new IOTraceSpecImpl(spec);
  }

  @Override
  public ProfilingTraceSpecImplInterface createMethodCoverageTraceSpecImpl(
      MethodCoverageTraceSpec spec) {
    return new MethodCoverageTraceSpecImpl(spec);
  }

  @Override
  public ProfilingTraceSpecImplInterface createMethodParameterTraceSpecImpl(
      MethodParameterTraceSpec spec) {
    return new MethodParameterTraceSpecImpl(spec);
  }

  @Override
  public ProfilingTraceSpecImplInterface createNetworkTraceSpecImpl(
      NetworkTraceSpec spec) {
    return new NetworkTraceSpecImpl(spec);
  }

  @Override
  public ProfilingTraceSpecImplInterface createPerformanceHotspotTraceSpecImpl(
      PerformanceHotspotTraceSpec spec) {
    return new PerformanceHotspotTraceSpecImpl(spec);
  }

  @Override
  public ProfilingTraceSpecImplInterface createSynchronizationTraceSpecImpl(
      SynchronizationTraceSpec spec) {
    return new SynchronizationTraceSpecImpl(spec);
  }

  @Override
  public ProfilingTraceSpecImplInterface createThreadDumpTraceSpecImpl(
      ThreadDumpTraceSpec spec) {
    return new ThreadDumpTraceSpecImpl(spec);
  }

  @Override
  public ProfilingOperationSpecImplInterface createDumpClassStatisticOperationSpecImpl(
      DumpClassStatisticOperationSpec spec) {
    // Operation specs use a separate return interface from trace specs, so code holding the result
    // cannot mix them with trace implementations.
    return new DumpClassStatisticOperationSpecImpl(spec);
  }

  @Override
  public ProfilingOperationSpecImplInterface createDumpHeapOperationSpecImpl(
      DumpHeapOperationSpec spec) {
    return new DumpHeapOperationSpecImpl(spec);
  }

}
