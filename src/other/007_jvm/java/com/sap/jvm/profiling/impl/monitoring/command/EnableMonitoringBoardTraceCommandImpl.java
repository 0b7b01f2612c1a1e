/*
 * Builds a command that turns on monitoring board tracing. It holds a single onlyFirst flag, which
 * is printed for display and serialized together with the command id inherited from CommandImpl.
 */
package com.sap.jvm.profiling.impl.monitoring.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.monitoring.command.EnableMonitoringBoardTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class EnableMonitoringBoardTraceCommandImpl
	extends CommandImpl
	implements EnableMonitoringBoardTraceCommand {
	
	private final boolean onlyFirst;
	
	public EnableMonitoringBoardTraceCommandImpl(boolean onlyFirst) {
		this.onlyFirst = onlyFirst;
	}
	
	@Override
	public CommandType getType() {
		return CommandType.ENABLE_MONITOGIN_BOARD_TRACE;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Enable monitoring board trace");
		stream.println("onlyFirst : " + onlyFirst);
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The layout is fixed: a 16-bit value, then the 64-bit id, then the flag as one byte.
		// Reordering these writes changes the bytes produced.
		writeUint16(stream, 0x43);
		stream.writeLong(getId());
		stream.writeBoolean(onlyFirst);
	}
}
