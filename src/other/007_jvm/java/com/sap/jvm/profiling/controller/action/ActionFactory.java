package com.sap.jvm.profiling.controller.action;

import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.core.ProfilingTraceType;

/**
 * Factory to create instances of Actions.
 */
public interface ActionFactory {

    /**
     * Creates an enable action
     * 
     * @param traceSetName
     *             the name of the trace set context in which the new trace shall be created
     * @param profilingTraceSpec
     *             the specification for the new trace
     * @return a new enable action
     */
    EnableAction getEnableAction(String traceSetName, ProfilingTraceSpec profilingTraceSpec);

    /**
     * Creates a disable action
     * 
     * @param profilingTrace
     *             the profiling trace which should be disabled
     * @return a new disable action
     */
    DisableAction getDisableAction(ProfilingTrace profilingTrace);

    /**
     * Creates a flush action
     * 
     * @return a new flush action
     */
    FlushAction getFlushAction();

    /**
     * Creates a resume action
     * 
     * @return a new resume action
     */
    ResumeAction getResumeAction();

    /**
     * Creates a snapshot marker action
     * 
     * @param typeOfSnapshot
     *             the type of the snapshot
     * @param name
     *             the name of the snapshot
     * @param fetchSnapshot
     *             <code>true</code> if the snapshot should be filled on the remote side, <code>false</code> otherwise
     * @return a new snapshot marker action
     */
    SnapshotMarkerAction getSnapshotMarkerAction(ProfilingTraceType typeOfSnapshot, String name, boolean fetchSnapshot);

    /**
     * Creates a HPROF dump action.
     * 
     * @param name
     *             the trace name; see {@link HprofDumpAction#getTraceName()}
     * @param liveObjects
     *             <code>true</code> to dump only the live objects, <code>false</code> for all objects
     * @param withGc
     *             <code>true</code> to include the garbage collector, <code>false</code> otherwise
     * @param compress
     *             <code>true</code> to write a zipped heap dump file, <code>false</code> for a single heap dump file
     * @return a new HPROF dump action
     */
    HprofDumpAction getHeapDumpAction(String name, boolean liveObjects, boolean withGc, boolean compress);

    /**
     * Creates a action to dump class statistics
     * 
     * @param name
     *             the name of the dump
     * @param withDetails
     *             <code>true</code> to dump list of all classes, <code>false</code> otherwise
     * @return a new action to dump class statistics
     */
    ClassStatisticDumpAction getDumpClassStatisticAction(String name, boolean withDetails);

    /**
     * Creates a thread dump action
     * 
     * @return a new thread dump action
     */
    ThreadDumpAction getThreadDumpAction();
}
