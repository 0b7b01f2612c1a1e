/*
 * Command that switches on synchronization tracing for the threads selected by a ThreadFilter,
 * optionally including wait/notify events. Both options are fixed at construction; print shows
 * them over two lines and writeToStreamImpl serializes them after the code and command id.
 */
package com.sap.jvm.profiling.impl.synchronization.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.synchronization.command.EnableSynchronizationTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableSynchronizationTraceCommandImpl extends CommandImpl implements EnableSynchronizationTraceCommand {

	private final ThreadFilter threadFilter;
	private final boolean withWaitNotify;

	EnableSynchronizationTraceCommandImpl(ThreadFilter threadFilter, boolean withWaitNotify) {
		this.threadFilter = threadFilter;
		this.withWaitNotify = withWaitNotify;
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.print("Enable synchronization trace (threadFilter: ");
		// A null filter is allowed here and is shown as "**" rather than dereferenced.
		stream.print(threadFilter == null ? "**" : threadFilter.asString());
		stream.println(')');
		stream.println("Wait/Notify events : " + (withWaitNotify ? "enabled" : "disabled"));
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// Layout is code 49, the 64-bit id, the filter as written by writeNewThreadFilter, then
		// one boolean byte for wait/notify.
		writeUint16(stream, 49);
		stream.writeLong(getId());
		writeNewThreadFilter(stream, threadFilter);
		stream.writeBoolean(withWaitNotify);
	}
	
	public CommandType getType() {
		return CommandType.ENABLE_SYNCHRONIZATION_TRACE;
	}
}
