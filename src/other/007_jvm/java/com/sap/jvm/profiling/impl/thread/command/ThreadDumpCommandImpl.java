/*
 * A command that requests a thread dump. Its text form is the single letter T. Its binary form is
 * the 16-bit command code 64, followed by the command id as a 64-bit long.
 */
package com.sap.jvm.profiling.impl.thread.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.thread.command.ThreadDumpCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class ThreadDumpCommandImpl extends CommandImpl implements ThreadDumpCommand {
	@Override
	public void print(PrintStream out) {
		out.println("T");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream os) throws IOException {
		// command code of the thread dump command
		writeUint16(os, 64);
		// The id is written after the command code, so those two fields appear in the stream in
		// this order.
		os.writeLong(getId());
	}

	public CommandType getType() {
		return CommandType.THREAD_DUMP;
	}
}
