/*
 * Builds the set of methods to trace from a snapshot, in the HashSet form that
 * EntryContext.setTracedMethods takes. Only MethodParameterSnapshotBase snapshots supply such
 * methods. Any other snapshot, and one whose list is empty, yields null rather than an empty set.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.method.event.MethodParameterMethodToTraceEvent;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshotBase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Utilities for providers
 */
final class ProviderUtils  {
	/** Get the set of methods to trace from the supplied snapshot. */
	static HashSet<MethodObject> getTraceMethods(Snapshot snapshot) {
		List<MethodParameterMethodToTraceEvent> methodsToTrace = null;
		if (snapshot instanceof MethodParameterSnapshotBase) {
			MethodParameterSnapshotBase snapshotImpl = (MethodParameterSnapshotBase)snapshot;
			methodsToTrace = snapshotImpl.getMethodsToTrace();
			// Returning null here matches the non-method-parameter case.
			// EntryContext.isTraceMethod gives false for a null set, just as it would for an empty
			// one.
			if (methodsToTrace.size() == 0) return null;
			
			HashSet<MethodObject> tracedMethods = new HashSet<MethodObject>();
			Iterator<MethodParameterMethodToTraceEvent> iter = methodsToTrace.iterator();

			while (iter.hasNext()) {
				MethodParameterMethodToTraceEvent event = iter.next();
				// Several events that name the same method collapse into one set entry.
				tracedMethods.add(event.getMethod());
			}
			return tracedMethods;
		}
		
		return null;
	}
}
