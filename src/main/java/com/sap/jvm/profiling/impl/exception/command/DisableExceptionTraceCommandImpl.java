/*
 * Command that turns exception tracing off. It reports its type, prints a one-line description,
 * and serializes as a fixed 16-bit value followed by the 64-bit id from getId().
 */
package com.sap.jvm.profiling.impl.exception.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.exception.command.DisableExceptionTraceCommand;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class DisableExceptionTraceCommandImpl extends CommandImpl implements DisableExceptionTraceCommand {
	@Override
	public CommandType getType() {
		return CommandType.DISABLE_EXCEPTION_TRACE;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Disable exception trace");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// The fixed value precedes the id, the same leading layout the enable command uses with
		// its own value.
		writeUint16(stream, 0x0036);
		stream.writeLong(getId());
	}
}
