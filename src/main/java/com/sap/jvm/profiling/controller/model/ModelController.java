/*
 * Central access point to the per-trace-type models of a profiling session and to their snapshots.
 * Typed getters return each concrete model. hasModel and getModel pick a model by
 * ProfilingTraceType, so callers can test for a model before they fetch it. Snapshots can be
 * created for all types, for one type, or for an array of types over a window with progress
 * reporting, and they can be added, listed, looked up by ResourceName or removed. write saves the
 * content to a path. writePrf is paired with supportsPrfWriting, which callers can query before
 * calling it.
 */
package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.controller.model.alloc.AllocationModel;
import com.sap.jvm.profiling.controller.model.cls.ClsModel;
import com.sap.jvm.profiling.controller.model.gc.GcHistoryFileDumpModel;
import com.sap.jvm.profiling.controller.model.gc.GcModel;
import com.sap.jvm.profiling.controller.model.hprof.HprofDumpModel;
import com.sap.jvm.profiling.controller.model.io.IOModel;
import com.sap.jvm.profiling.controller.model.mpt.MethodParameterModel;
import com.sap.jvm.profiling.controller.model.net.NetworkModel;
import com.sap.jvm.profiling.controller.model.sync.SynchronizationModel;
import com.sap.jvm.profiling.controller.model.tbs.PerformanceHotspotModel;
import com.sap.jvm.profiling.controller.model.thread.ThreadDumpModel;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSet;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.IOException;

public interface ModelController {
	ProfilingTraceSet getTraceHistory();
	
	AllocationModel getAllocationModel();
	PerformanceHotspotModel getPerformanceHotspotModel();
	MethodParameterModel getMethodParameterModel();
	IOModel getIOModel();
	SynchronizationModel getSynchronizationModel();
	NetworkModel getNetworkModel();
	HprofDumpModel getHprofDumpModel();
	GcModel getGcModel();
	ClsModel getClassStatisticsModel();
	ThreadDumpModel getThreadDumpModel();
	GcHistoryFileDumpModel getGcHistoryFileDumpModel();
	boolean hasModel(ProfilingTraceType type);
	
	/**
	 * Returns a wildcard Model, so code that needs model-specific methods uses the typed getters
	 * above.
	 */
	Model<?> getModel(ProfilingTraceType type);
	
	void removeSnapshot(Snapshot snapshot);
	
	void createSnapshots();
	
	void createSnapshot(ProfilingTraceType type, boolean isRootName);
	
	/**
	 * Unlike Model.createSnapshots, which takes a window start and end, this takes a start and a
	 * window size.
	 */
	void createSnapshots(ProfilingTraceType[] types, long windowStart, long windowSize, ProgressReporter progressReporter);
	
	void addSnapshot(Snapshot snapshot);
	
	Snapshot[] getSnapshots();
	
	Snapshot getSnapshot(ResourceName resourceName);
	
	void write(String path, ProgressReporter progressReporter) throws IOException;
	
	boolean supportsPrfWriting();
	
	void writePrf(String path, ProgressReporter progressReporter) throws IOException;
}
