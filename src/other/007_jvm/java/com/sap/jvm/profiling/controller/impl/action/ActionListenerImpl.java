/*
 * Mirrors applied actions into the controller's client-side trace bookkeeping. actionApplied
 * dispatches on the action's interface type, and each handler either creates, enables or disables
 * ProfilingTraceImpl objects or registers them in the controller's trace set, bound to the
 * controller's profiling session. Only enable, disable, heap dump and class statistic dump actions
 * change anything; flush, resume, snapshot and any other actions pass through with no effect. The
 * controller's trace set and session are read on each call, so both must be available before
 * actions are applied.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.Action;
import com.sap.jvm.profiling.controller.action.ClassStatisticDumpAction;
import com.sap.jvm.profiling.controller.action.DisableAction;
import com.sap.jvm.profiling.controller.action.EnableAction;
import com.sap.jvm.profiling.controller.action.HprofDumpAction;
import com.sap.jvm.profiling.controller.impl.RemoteControllerImpl;
import com.sap.jvm.profiling.controller.impl.trace.AllocationTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.DumpClassStatisticTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.GcTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.HprofDumpTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.IOTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.MethodParameterTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.NetworkTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.PerformanceHotspotTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.SynchronizationTraceImpl;
import com.sap.jvm.profiling.controller.trace.AllocationTraceSpec;
import com.sap.jvm.profiling.controller.trace.GcTraceSpec;
import com.sap.jvm.profiling.controller.trace.IOTraceSpec;
import com.sap.jvm.profiling.controller.trace.MethodParameterTraceSpec;
import com.sap.jvm.profiling.controller.trace.NetworkTraceSpec;
import com.sap.jvm.profiling.controller.trace.PerformanceHotspotTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceSpec;
import com.sap.jvm.profiling.controller.trace.ProfilingTraceState;
import com.sap.jvm.profiling.controller.trace.SynchronizationTraceSpec;

public final class ActionListenerImpl implements ActionListener {

    /**
     * Supplies both the set that new traces join and the profiling session each new trace is bound
     * to.
     */
    private RemoteControllerImpl controller = null;
    
    public ActionListenerImpl(RemoteControllerImpl controller) {
        this.controller = controller;
    }
    
    /**
     * Tests run in order and the first matching interface wins; a null action matches none and is
     * ignored.
     */
    public void actionApplied(Action action) {
        if (action instanceof EnableAction) {
            handleEnableAction((EnableAction)action);
        } else if (action instanceof DisableAction) {
            handleDisableAction((DisableAction)action);
        } else if(action instanceof HprofDumpAction) {
        	handleHprofDumpAction((HprofDumpAction)action);
        } else if (action instanceof ClassStatisticDumpAction) {
            handleDumpClassStatisitcAction((ClassStatisticDumpAction)action);
        }
    }

    private void handleEnableAction(EnableAction action) {
        ProfilingTraceSpec spec = action.getTraceSpec();
        ProfilingTraceImpl trace = null;
        // The trace class follows the spec's runtime type, and the first matching type wins. A
        // spec of any type not listed leaves trace null, so nothing is added.
        if (spec instanceof AllocationTraceSpec) {
            trace = new AllocationTraceImpl(action.getTraceName(), ((AllocationTraceSpec)spec), this.controller.getProfilingSession());
        } else if (spec instanceof PerformanceHotspotTraceSpec) {
            trace = new PerformanceHotspotTraceImpl(action.getTraceName(), (PerformanceHotspotTraceSpec)spec, this.controller.getProfilingSession());
        } else if (spec instanceof MethodParameterTraceSpec) {
            trace = new MethodParameterTraceImpl(action.getTraceName(), (MethodParameterTraceSpec)spec, this.controller.getProfilingSession());
        } else if (spec instanceof IOTraceSpec) {
            trace = new IOTraceImpl(action.getTraceName(), (IOTraceSpec)spec, this.controller.getProfilingSession());
        } else if (spec instanceof SynchronizationTraceSpec) {
            trace = new SynchronizationTraceImpl(action.getTraceName(), (SynchronizationTraceSpec)spec, this.controller.getProfilingSession());
        } else if (spec instanceof NetworkTraceSpec) {
            trace = new NetworkTraceImpl(action.getTraceName(), (NetworkTraceSpec)spec, this.controller.getProfilingSession());
        } else if (spec instanceof GcTraceSpec) {
            trace = new GcTraceImpl(action.getTraceName(), (GcTraceSpec)spec, this.controller.getProfilingSession());
        }
        
        // Only a newly built trace is marked ENABLE before it joins the set, so this path never
        // adds a null entry.
        if (trace != null) {
            trace.setTraceState(ProfilingTraceState.ENABLE);
            this.controller.getTraceSet().add(trace);
        }
    }

    /**
     * Disabling only changes the state of the trace carried by the action; the trace stays in the
     * controller's trace set. The cast requires a ProfilingTraceImpl.
     */
    private void handleDisableAction(DisableAction action) {
        ProfilingTraceImpl trace = (ProfilingTraceImpl)action.getTrace();
        trace.setTraceState(ProfilingTraceState.DISABLE);
    }

    private void handleHprofDumpAction(HprofDumpAction action) {
        // A heap dump is recorded as its own trace with no spec. Its name comes from the action,
        // which for HeapDumpActionImpl is always "Hprof Heap Dump".
        this.controller.getTraceSet().add(new HprofDumpTraceImpl(action.getTraceName(), null, this.controller.getProfilingSession()));
    }
    
    private void handleDumpClassStatisitcAction(ClassStatisticDumpAction action) {
        // The trace name is the fixed string from ClassStatisticDumpActionImpl, not the name
        // passed when the action was created.
        this.controller.getTraceSet().add(new DumpClassStatisticTraceImpl(action.getTraceName(), this.controller.getProfilingSession()));
    }
}
