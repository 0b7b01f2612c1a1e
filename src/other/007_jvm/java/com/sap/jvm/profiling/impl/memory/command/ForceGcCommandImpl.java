/*
 * Describes a command with no settings, reported by getType as FORCE_GC: print emits one fixed
 * line, and the binary record is just the value 26 followed by the long command id.
 */
package com.sap.jvm.profiling.impl.memory.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.memory.command.ForceGcCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class ForceGcCommandImpl extends CommandImpl
	implements ForceGcCommand {
	@Override
	public void print(PrintStream stream) {
		stream.println("Force GC");
	}
	
	@Override
	protected void writeToStreamImpl(DataOutputStream stream)
		throws IOException {
		
        writeUint16(stream, 26);
        stream.writeLong(getId());
	}

	public CommandType getType() {
		return CommandType.FORCE_GC;
	}

}
