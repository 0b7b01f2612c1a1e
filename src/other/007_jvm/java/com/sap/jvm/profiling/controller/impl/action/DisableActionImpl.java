/*
 * Builds the command that switches off one trace. The constructor stores the trace and then
 * selects a disable command by the trace's runtime class. For allocation and hotspot traces, the
 * choice also depends on whether their spec requested method parameters. The trace is kept so that
 * ActionListenerImpl can mark it DISABLE after the action is applied.
 */
package com.sap.jvm.profiling.controller.impl.action;

import com.sap.jvm.profiling.controller.action.DisableAction;
import com.sap.jvm.profiling.controller.impl.trace.AllocationTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.IOTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.MethodParameterTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.MethodTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.NetworkTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.PerformanceHotspotTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.ProfilingTraceImpl;
import com.sap.jvm.profiling.controller.impl.trace.SynchronizationTraceImpl;
import com.sap.jvm.profiling.core.command.Command;

public class DisableActionImpl extends ActionImpl implements DisableAction {

    private ProfilingTraceImpl trace;
    private Command command;
    
    public DisableActionImpl(ProfilingTraceImpl trace) {
        this.trace = trace;
        // Must come after the trace is stored, since createCommand reads it.
        createCommand();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.action.DisableAction#getTrace()
     */
    public ProfilingTraceImpl getTrace() {
        return this.trace;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.controller.action.Action#getCommand()
     */
    @Override
    public Command getCommand() {
        return this.command;
    }
    
    /**
     * Branches are tested in order and the first matching class wins. For allocation and
     * performance hotspot traces, any non-null parameter list, even an empty one, selects the Mpt
     * variant. This is the same null test EnableActionImpl applies when enabling.
     */
    public void createCommand() {
        if (this.trace instanceof AllocationTraceImpl) {
        	AllocationTraceImpl traceImpl = (AllocationTraceImpl)trace;
            if (traceImpl.getSpecification().getRequestedMethodParameters() != null) {
                this.command = MEM_CMD_FACTORY.createDisableAllocationMptTraceCommand();
            } else {
            	this.command = MEM_CMD_FACTORY.createDisableAllocationTraceCommand();
            }
        } else if (this.trace instanceof PerformanceHotspotTraceImpl) {
        	PerformanceHotspotTraceImpl traceImpl = (PerformanceHotspotTraceImpl)trace;
        	if (traceImpl.getSpecification().getRequestedMethodParameters() != null) {
        		this.command = METHOD_CMD_FACTORY.createDisableTimeBasedSamplingMptCommand();
        	} else {
        		this.command = METHOD_CMD_FACTORY.createDisableTimeBasedSamplingCommand();
        	}
        } else if (this.trace instanceof MethodParameterTraceImpl) {
             this.command = METHOD_CMD_FACTORY.createDisableMethodParameterTraceCommand();
        } else if (this.trace instanceof IOTraceImpl) {
            this.command = IO_CMD_FACTORY.createDisableIOTraceCommand();
        } else if (this.trace instanceof MethodTraceImpl) {
            this.command = METHOD_CMD_FACTORY.createDisableMethodTraceCommand();
        } else if (this.trace instanceof SynchronizationTraceImpl) {
            this.command = SYNCHRONIZATION_CMD_FACTORY.createDisableSynchronizationTraceCommand();
       } else if (this.trace instanceof NetworkTraceImpl) {
            this.command = NETWORK_CMD_FACTORY.createDisableNetworkTraceCommand();
       } else {
            // No disable command exists for other trace classes; with assertions disabled, command
            // stays null and getCommand returns null.
            assert(false);
        }
    }
}
