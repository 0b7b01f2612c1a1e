/*
 * Builds the command that switches the monitoring board trace off at the profiled VM, and
 * serializes it as its tag followed by the command id with no further fields.
 */
package com.sap.jvm.profiling.impl.monitoring.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.monitoring.command.DisableMonitoringBoardTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Command implementation to disable the monitoring board trace at the VM under profiling.
 * 
 */
public class DisableMonitoringBoardTraceCommandImpl extends CommandImpl implements
		DisableMonitoringBoardTraceCommand {

	public DisableMonitoringBoardTraceCommandImpl() {
	}

	@Override
	public CommandType getType() {
		return CommandType.DISABLE_MONITORING_BOARD_TRACE;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Disable monitoring board trace");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The payload ends after the id, so any field added here changes the wire format that the
		// receiver has to read.
		writeUint16(stream, PROFILING_COMMAND_DISABLE_MONITORING_BOARD_TRACE_TAG);
		stream.writeLong(this.getId());
	}

}
