/*
 * Holds the settings of a command that turns on network tracing, namely a thread filter and a flag
 * to resolve all hosts, and can print or serialise them. Instances come from the package's
 * factory, because the constructor is package-private.
 */
package com.sap.jvm.profiling.impl.net.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.net.command.EnableNetworkTraceCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableNetworkTraceCommandImpl extends CommandImpl implements EnableNetworkTraceCommand {

	private final ThreadFilter threadFilter;
	private final boolean resolveAllHosts;


	EnableNetworkTraceCommandImpl(final ThreadFilter threadFilter, final boolean resolveAllHosts) {
		this.threadFilter = threadFilter;
		this.resolveAllHosts = resolveAllHosts;
	}


	@Override
	public void print(final PrintStream stream) {
		stream.print("Enable network trace (threadFilter: ");
		// A null filter is allowed and is printed as **, so asString is never called on null.
		stream.print((this.threadFilter == null) ? "**" : this.threadFilter.asString());
		stream.print(", resolve all hosts: " + this.resolveAllHosts);
		stream.println(')');
	}


	@Override
	protected void writeToStreamImpl(final DataOutputStream stream) throws IOException {
		// The order of these writes is the wire layout: a 16-bit tag, the 8-byte id, the thread
		// filter, then a single boolean byte.
		writeUint16(stream, PROFILING_COMMAND_ENABLE_NETWORK_TRACE_TAG);
		stream.writeLong(getId());
		writeNewThreadFilter(stream, this.threadFilter);
		stream.writeBoolean(this.resolveAllHosts);
	}

	@Override
	public CommandType getType() {
		return CommandType.ENABLE_NETWORK_TRACE;
	}
}
