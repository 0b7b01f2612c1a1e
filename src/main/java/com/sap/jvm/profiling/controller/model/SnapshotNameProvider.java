/*
 * Gives snapshot names for a trace type from a provided name, and updates a name proposal using
 * the last description.
 */
package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.core.ProfilingTraceType;

public interface SnapshotNameProvider {
	String provideName(ProfilingTraceType type, String providedName);
	
	String updateProposal(String newProposal, String lastDescription);
}
