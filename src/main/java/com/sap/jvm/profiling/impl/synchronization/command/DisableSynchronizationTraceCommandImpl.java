/*
 * Parameterless command that switches off synchronization tracing; writeToStreamImpl emits a
 * 16-bit code followed by the command id, and print writes a one-line description.
 */
package com.sap.jvm.profiling.impl.synchronization.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.synchronization.command.DisableSynchronizationTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DisableSynchronizationTraceCommandImpl extends CommandImpl implements DisableSynchronizationTraceCommand {

	public CommandType getType() {
		return CommandType.DISABLE_SYNCHRONIZATION_TRACE;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Disable synchronization trace");
	}
	
	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// Code 50 pairs with the enable command's 49; reusing another command's code here would
		// make the two indistinguishable on the stream.
		writeUint16(stream, 50);
		stream.writeLong(getId());
	}
}
