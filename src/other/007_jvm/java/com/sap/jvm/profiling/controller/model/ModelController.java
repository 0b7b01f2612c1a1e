/*
 * Declares the central access point of a profiling controller. It exposes the trace history, one
 * model per kind of profiling data, snapshot creation and lookup, and writing of the snapshots to
 * a file.
 */
package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.controller.model.cls.ClsModel;
import com.sap.jvm.profiling.controller.model.gc.GcModel;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpModel;
import com.sap.jvm.profiling.controller.model.io.IOModel;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterModel;
import com.sap.jvm.profiling.controller.model.net.NetworkModel;
import com.sap.jvm.profiling.controller.model.sync.SynchronizationModel;
import com.sap.jvm.profiling.controller.model.tbs.PerformanceHotspotModel;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.IOException;

public interface ModelController {
    
    /**
     *  returns the trace history
     * 
     * @return  |  the trace history
     */
    ProfilingTraceSet getTraceHistory();
    
    /**
     * Each getter returns the model for one kind of trace; through the Model interface, each
     * supports snapshot creation and change listeners.
     */
    AllocationModel getAllocationModel();
    PerformanceHotspotModel getPerformanceHotspotModel();
    MethodParameterModel getMethodParameterModel();
    IOModel getIOModel();
    SynchronizationModel getSynchronizationModel();
    NetworkModel getNetworkModel();
    HprofDumpModel getHprofDumpModel();
    GcModel getGcModel();
    ClsModel getClassStatisticsModel();

    public void removeSnapshot(Snapshot snapshot);
    
    // Snapshot management
    void createSnapshots();
    /**
     * Like Model.createSnapshot, but it also takes the trace type the snapshot is created for.
     */
    void createSnapshot(final ProfilingTraceType traceType, boolean active);
    /**
     * Unlike Model.createSnapshots, this declares no IOException, so an implementation must handle
     * I/O failures itself rather than pass them to the caller.
     */
    void createSnapshots(final ProfilingTraceType[] types, long start, long stop, ProgressReporter progressMeter);
    void addSnapshot(Snapshot snapshot);

    /**
     * Gives the snapshots as an array; getSnapshot below finds a single one by its resource name.
     */
    public Snapshot[] getSnapshots();

    /**
     * Get snapshot by snapshot resource name
     * @param name snapshot resource name
     * @return snapshot
     */
    public Snapshot getSnapshot(ResourceName name);
    
    // Write Snapshots
    public void write(String fileName, ProgressReporter progressMeter) throws IOException ;
    /**
     * Lets callers ask whether writePrf is supported before calling it.
     */
    public boolean supportsPrfWriting();
    public void writePrf(String fileName, ProgressReporter progressMeter) throws IOException;

}
