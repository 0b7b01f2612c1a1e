/*
 * Command that starts synchronization tracing, optionally limited to some threads and optionally
 * including wait and notify events. The factory builds it from a
 * SynchronizationTraceConfiguration. Printing shows a readable summary, and writeToStreamImpl
 * encodes the same two settings after the tag and id.
 */
package com.sap.jvm.profiling.impl.sync.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.sync.command.EnableSynchronizationTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Implementation of the enable synchronization trace command.
 *
 */
public final class EnableSynchronizationTraceCommandImpl extends CommandImpl implements EnableSynchronizationTraceCommand {

	/**
	 * May be null; print then shows "**" in its place.
	 */
	private final ThreadFilter threadFilter;
	private final boolean withWaitNotify;
	
	EnableSynchronizationTraceCommandImpl(final ThreadFilter threadFilter, final boolean withWaitNotify) {
		this.threadFilter  = threadFilter;
		this.withWaitNotify = withWaitNotify;
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.print("Enable synchronization trace (threadFilter: ");
		stream.print((threadFilter == null) ? "**" : threadFilter.asString());
		stream.println(')');
		stream.println("Wait/Notify events : " + (withWaitNotify ? "enabled" : "disabled"));
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		// Layout: a 16-bit tag, the 64-bit id, the thread filter as written by
		// writeNewThreadFilter, then one byte for the wait/notify flag.
		writeUint16(stream, (char)PROFILING_COMMAND_ENABLE_SYNCHRONIZATION_TRACE_TAG);
		stream.writeLong(getId());
		writeNewThreadFilter(stream, threadFilter);
		stream.writeBoolean(withWaitNotify);
	}
	
	@Override
	public CommandType getType() {
		return CommandType.ENABLE_SYNCHRONIZATION_TRACE;
	}

}
