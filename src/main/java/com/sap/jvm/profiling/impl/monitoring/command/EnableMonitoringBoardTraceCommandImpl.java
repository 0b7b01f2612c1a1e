/*
 * Builds the command that switches the monitoring board trace on at the profiled VM, carrying a
 * flag and two interval values. It serializes them after the command tag and id. Instances are
 * immutable and are created by the factory from the caller's arguments.
 */
package com.sap.jvm.profiling.impl.monitoring.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.monitoring.command.EnableMonitoringBoardTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Command implementation to enable the monitoring board trace at the VM under profiling.
 * 
 */
public class EnableMonitoringBoardTraceCommandImpl extends CommandImpl implements
		EnableMonitoringBoardTraceCommand {
	
	/**
	 * Written to the stream as a single boolean right after the command id.
	 */
	private final boolean onlyFirst;
	private final int fullInterval;
	private final int updateInterval;

	public EnableMonitoringBoardTraceCommandImpl(boolean onlyFirst, int fullInterval, int updateInterval) {
		this.onlyFirst = onlyFirst;
		this.fullInterval = fullInterval;
		this.updateInterval = updateInterval;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.impl.core.command.CommandImpl#getType()
	 */
	@Override
	public CommandType getType() {
		return CommandType.ENABLE_MONITOGIN_BOARD_TRACE;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.impl.core.command.CommandImpl#print(java.io.PrintStream)
	 */
	@Override
	public void print(PrintStream stream) {
		stream.println("Enable monitoring board trace");
		stream.println("onlyFirst : " + this.onlyFirst);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.impl.core.command.CommandImpl#writeToStreamImpl(java.io.DataOutputStream)
	 */
	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		writeUint16(stream, PROFILING_COMMAND_ENABLE_MONITORING_BOARD_TRACE_TAG);
		stream.writeLong(this.getId());
		// Field order is fixed: tag, id, onlyFirst, fullInterval, updateInterval. The ints go out
		// as four-byte big-endian values, as DataOutputStream always writes them. No range check
		// is applied, so zero or negative intervals pass through unchanged.
		stream.writeBoolean(this.onlyFirst);
		stream.writeInt(this.fullInterval);
		stream.writeInt(this.updateInterval);
	}

}
