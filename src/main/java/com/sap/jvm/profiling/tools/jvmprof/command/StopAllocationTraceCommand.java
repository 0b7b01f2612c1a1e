/*
 * Stops allocation tracing in a target VM, choosing the disable command that matches the trace
 * that was started. It first asks the VM for its profiling trace info, then scans the start
 * responses recorded for this tool's session type for an allocation trace with method parameters.
 * It then sends the matching disable command. The result is true only when both the query and the
 * disable call return no error message.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.control.response.ProfilingTraceInfoResponse;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.core.command.ProfilingSessionType;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

public final class StopAllocationTraceCommand extends ProfilingCommand {
	
	private final static MemoryCommandFactory memCmdFactory = ProfilingFactory.createMemoryCommandFactory();
    private final static ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();
	
	@Override
	public String getOpcode() {
		return "stop allocation trace";
	}

	@Override
	public String getHelpText() {
		return "stops an allocation trace inside a VM";
	}

	@Override
	public String getDetailedHelpText() {
		final StringBuilder builder = new StringBuilder();
		
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>]\n");
		
		builder.append("\nDefinitions:\n");
		builder.append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		
		return builder.toString();
	}

	@Override
	protected boolean executeInternal(final Argument[] args, final ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		Command cmd = null;
		boolean mptEnabled = false;
		
		// The info query must succeed before anything is stopped; if it fails, its error message
		// decides the result and no disable command is sent.
		String errorMessage = execEnv.executeAndWait(ctrlCmdFactory.createProfilingTraceInfoCommand());
		
		if (errorMessage == null) {
		    final Response response = execEnv.getLastResponse();
		    
		    // Any other response type leaves mptEnabled false, so the plain disable command is
		    // sent.
		    if (response instanceof ProfilingTraceInfoResponse) {
		        final ProfilingTraceInfoResponse traceInfo = (ProfilingTraceInfoResponse) response;
		        
		        final Response traceInfos[] = traceInfo.getStartTraceResponses(ProfilingSessionType.TYPE_PROFILING_CONTROL_JVMPROF);
		        
		        // Either the adaptive or the plain parameter-tracing allocation response counts;
		        // the first one found ends the scan.
		        for (final Response traceEnable : traceInfos) {
		            if ((traceEnable instanceof EnableAdaptiveAllocationMptTraceResponse) ||
		                (traceEnable instanceof EnableAllocationMptTraceResponse) ){
		                mptEnabled = true;
		                break;
		            }
		        }
		    }
		    
		    cmd = mptEnabled ? memCmdFactory.createDisableAllocationMptTraceCommand() : memCmdFactory.createDisableAllocationTraceCommand();
		    
		    errorMessage = execEnv.executeAndWait(cmd);
		}
		
		return (errorMessage == null);
	}
}
