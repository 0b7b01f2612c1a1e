/*
 * Describes the command that turns network tracing off: getType reports its kind, print writes a
 * one-line text form, and writeToStreamImpl encodes it as a 16-bit command code followed by the
 * 64-bit id.
 */
package com.sap.jvm.profiling.impl.net.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.net.command.DisableNetworkTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DisableNetworkTraceCommandImpl extends CommandImpl implements DisableNetworkTraceCommand {


	@Override
	public CommandType getType() {
		return CommandType.DISABLE_NETWORK_TRACE;
	}


	@Override
	public void print(final PrintStream stream) {
		stream.println("Disable network trace");
	}


	@Override
	protected void writeToStreamImpl(final DataOutputStream stream) throws IOException {
		// The command code comes first, then the id. This command carries no other payload.
		writeUint16(stream, PROFILING_COMMAND_DISABLE_NETWORK_TRACE_TAG);
		// The id goes out as eight big-endian bytes, as DataOutputStream writes every long.
		stream.writeLong(getId());
	}

}
