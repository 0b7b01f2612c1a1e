/*
 * Builds the command that writes an hprof heap dump from a stored configuration. At write time it
 * reads the hprof file name, the addon file name and two flags from the configuration and writes
 * them after the tag and id, while print gives only a fixed line.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.HprofHeapDumpConfiguration;
import com.sap.jvm.profiling.memory.command.WriteHprofHeapDumpCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class WriteHprofHeapDumpCommandImpl extends CommandImpl implements WriteHprofHeapDumpCommand {
	private final HprofHeapDumpConfiguration configuration;

	/**
	 * The constructor is package-private, so instances come from code in this package, such as the
	 * memory command factory.
	 */
	WriteHprofHeapDumpCommandImpl(HprofHeapDumpConfiguration configuration) {
		this.configuration = configuration;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("Write hprof heap dump");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		writeUint16(stream, PROFILING_COMMAND_DUMP_HPROF_HEAP_DUMP_TAG);
		stream.writeLong(getId());
		// Both file names use writeUTF, so a null from either getter throws NullPointerException
		// after the tag and id have been written.
		stream.writeUTF(configuration.getHprofFile());
		stream.writeUTF(configuration.getAddonFile());
		// The object-id flag comes before the object-tag flag, one byte each, and this order is
		// the wire layout.
		stream.writeBoolean(configuration.getWriteObjectIds());
		stream.writeBoolean(configuration.getWriteObjectTags());
	}

	@Override
	public CommandType getType() {
		return CommandType.WRITE_HPROF_HEAP_DUMP;
	}
}
