/*
 * Builds the concrete action objects the profiling controller applies, with one factory method per
 * action kind. Each method passes its arguments straight to the matching ActionImpl subclass.
 * Enable, disable, snapshot and dump actions build their Command in the constructor, while flush
 * and resume actions build a new one on each getCommand call. The factory holds no state, so one
 * instance can serve any number of callers.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.ActionFactory;
import com.sap.jvm.profiling.controller.action.ClassStatisticDumpAction;
import com.sap.jvm.profiling.controller.action.HprofDumpAction;
import com.sap.jvm.profiling.controller.action.ResumeAction;
import com.sap.jvm.profiling.controller.action.SnapshotMarkerAction;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.trace.ProfilingTrace;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.core.ProfilingTraceType;

public final class ActionFactoryImpl implements ActionFactory {

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.action.ActionFactory#getEnableAction(java.lang.String, com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec)
	 */
	public EnableActionImpl getEnableAction(String traceName, ProfilingTraceSpec spec) {
		return new EnableActionImpl(traceName, spec);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.action.ActionFactory#getDisableAction(com.sap.jvm.profiling.controller.trace.ProfilingTrace)
	 */
	public DisableActionImpl getDisableAction(ProfilingTrace trace) {
		// The trace must be a ProfilingTraceImpl; any other ProfilingTrace implementation makes
		// this cast throw ClassCastException. The disable command is picked from the trace's
		// runtime class when the action is constructed.
		return new DisableActionImpl((ProfilingTraceImpl)trace);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.action.ActionFactory#getFlushAction()
	 */
	public FlushActionImpl getFlushAction() {
		return new FlushActionImpl();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.action.ActionFactory#getResumeAction()
	 */
	public ResumeAction getResumeAction() {
		// Each call returns a new action, and that action asks for a fresh resume command every
		// time getCommand is called.
		return new ResumeActionImpl();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.controller.action.ActionFactory#getSnapshotMarkerAction(com.sap.jvm.profiling.core.ProfilingTraceType, java.lang.String, boolean)
	 */
	public SnapshotMarkerAction getSnapshotMarkerAction(ProfilingTraceType traceType, String snapshotName, boolean delta) {
		return new SnapshotMarkerActionImpl(traceType, snapshotName, delta);
	}

	public HprofDumpAction getHeapDumpAction(String name,
			boolean includeAddons, boolean ensureIdsForAllObjects,
			boolean forceGc) {
		// The name and the three flags go only into the memory command; the trace the listener
		// records for this action always uses the fixed name from HeapDumpActionImpl.getTraceName.
		return new HeapDumpActionImpl(name, includeAddons,
				ensureIdsForAllObjects, forceGc);
	}
	
	public ClassStatisticDumpAction getDumpClassStatisticAction(String name, boolean forceGc) {
		return new ClassStatisticDumpActionImpl(name, forceGc);
	}
}
