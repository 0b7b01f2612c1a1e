/*
 * Builds typed actions for a profiling target. These cover enabling a trace from a name and spec
 * and disabling a given trace. It also builds flushing, resuming and snapshot markers for a trace
 * type, plus dump actions that each take a file name. Heap and class statistic dumps also take
 * compression and content flags.
 */
package com.sap.jvm.profiling.controller.action;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.core.ProfilingTraceType;

public interface ActionFactory {

    public EnableAction getEnableAction(String traceName, ProfilingTraceSpec traceSpec);
    
    public DisableAction getDisableAction(ProfilingTrace trace);
    
    public FlushAction getFlushAction();
    
    public ResumeAction getResumeAction();
    
    public SnapshotMarkerAction getSnapshotMarkerAction(ProfilingTraceType type, String name,  boolean enabled);
    
    public HprofDumpAction getHeapDumpAction(String fileName, boolean liveObjectsOnly, boolean allThreadsFrames, boolean compress);
    
    public ClassStatisticDumpAction getDumpClassStatisticAction(String fileName, boolean compress);
    
    /**
     * Thread dumps also take a count, an interval in long form and a request id.
     */
    public ThreadDumpAction getThreadDumpAction(String fileName, int count, long interval, long requestId);
    
    public GcHistoryFileDumpAction getGcHistoryFileDumpAction(String fileName);
}
