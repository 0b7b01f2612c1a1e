/*
 * Stops time-based sampling in the VM, choosing between two disable requests by first asking which
 * traces were started. It queries the trace info, scans the started-trace responses for an MPT
 * sampling enable, then sends the matching disable command. A failed query skips the second step
 * and returns false.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.control.response.ProfilingTraceInfoResponse;
import com.sap.jvm.profiling.core.Response;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.core.command.ProfilingSessionType;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.tools.jvmprof.ExecutionEnvironment;

import java.io.IOException;

/** Stops the performance hotspot trace in the VM. */
public final class StopPerformanceHotspotTraceCommand extends ProfilingCommand {
	private final static MethodCommandFactory methodCmdFactory = ProfilingFactory.createMethodCommandFactory();
	/**
	 * The control factory supplies the trace-info query; the method factory supplies both disable
	 * variants.
	 */
	private final static ControlCommandFactory ctrlCmdFactory = ProfilingFactory.createControlCommandFactory();

	@Override
	public String getOpcode() {
		return "stop performance hotspot trace";
	}
	
	@Override
	public String getHelpText() {
		return "Stops the performance hotspot trace inside a VM";
	}
	
	@Override
	public String getDetailedHelpText() {
		StringBuilder builder = new StringBuilder();
		builder.append("Usage: ").append(getOpcode()).append(" [<vm>]\n");
		
		builder.append("\nDefinitions:\n").append("  <vm>\t\tThe VM index when running in a cluster environment.\n");
		
		return builder.toString();
	}
	
	@Override
	protected boolean executeInternal(Argument[] args, ExecutionEnvironment execEnv) throws InvalidVmException, IOException {
		// Stays false unless the scan below finds a matching response, so the plain disable is the
		// default.
		boolean mptEnabled = false;
	
		String errorMessage = execEnv.executeAndWait(ctrlCmdFactory.createProfilingTraceInfoCommand());
		if(errorMessage == null) {
			// The query's payload is read from the environment's last response rather than from
			// the call's return value, so this must follow that call.
			Response response = execEnv.getLastResponse();
			if(response instanceof ProfilingTraceInfoResponse) {
				ProfilingTraceInfoResponse traceInfo = (ProfilingTraceInfoResponse)response;
				// Only traces started under the jvmprof control session type are examined; the
				// first EnableTimeBasedSamplingMptResponse found ends the scan.
				Response[] traceInfos = traceInfo.getStartTraceResponses(ProfilingSessionType.TYPE_PROFILING_CONTROL_JVMPROF);
				for(Response traceEnable: traceInfos) {
					if(traceEnable instanceof EnableTimeBasedSamplingMptResponse) {
						mptEnabled = true;
						break;
					}
				}
			}

			Command cmd;
			if(mptEnabled) {
				cmd = methodCmdFactory.createDisableTimeBasedSamplingMptCommand();
			} else {
				cmd = methodCmdFactory.createDisableTimeBasedSamplingCommand();
			}

			// Overwrites the query result, so the returned status reflects the disable request.
			errorMessage = execEnv.executeAndWait(cmd);
		}
		return errorMessage == null;
	}
}
