/*
 * Collects the set of methods marked for tracing from a snapshot. The result is a HashSet, the
 * form that EntryContext.setTracedMethods accepts.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.util.HashSet;
import java.util.List;

final class ProviderUtils {
	/**
	 * Only allocation, performance-hotspot and method-parameter snapshots carry a trace list. Any
	 * other snapshot type, and an empty list, yield null rather than an empty set;
	 * EntryContext.isTraceMethod treats a null set as nothing traced.
	 */
	final static HashSet<MethodObject> getTraceMethods(Snapshot snapshot){
		List<MethodParameterMethodToTraceEvent> methodsToTrace = null;
		if(snapshot instanceof AllocationSnapshot) {
			AllocationSnapshot snapshotImpl = (AllocationSnapshot) snapshot;
			methodsToTrace = snapshotImpl.getMethodsToTrace();
		}
		else if(snapshot instanceof PerformanceHotspotSnapshot) {
			PerformanceHotspotSnapshot snapshotImpl = (PerformanceHotspotSnapshot) snapshot;
			methodsToTrace = snapshotImpl.getMethodsToTrace();
		}
		else if(snapshot instanceof MethodParameterSnapshot) {
			MethodParameterSnapshot snapshotImpl = (MethodParameterSnapshot) snapshot;
			methodsToTrace = snapshotImpl.getMethodsToTrace();
		}
		else {
			return null;
		}
		if(methodsToTrace.size() == 0) {
			return null;
		}
		// Duplicates collapse here, so two events for the same method leave one entry and the set
		// can be smaller than the list.
		HashSet<MethodObject> tracedMethods = new HashSet<MethodObject>();
		for(MethodParameterMethodToTraceEvent event : methodsToTrace) {
			tracedMethods.add(event.getMethod());
		}
		return tracedMethods;
	}
}
