/*
 * Wraps an opaque byte payload as an extension command and serializes it as tag, command id, a
 * four-byte length and the raw bytes.
 */
package com.sap.jvm.profiling.impl.core.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.core.command.ExtensionCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * the Extension command implementation
 * 
 */
public class ExtensionCommandImpl extends CommandImpl implements ExtensionCommand {

	/**
	 * data contained in this extension command
	 */
	private byte[] data;
	
	/**
	 * @param data extension command data
	 */
	public ExtensionCommandImpl(byte[] data) {
		this.data = data;
	}
	
	@Override
	public CommandType getType() {
		return CommandType.EXTENSION_COMMAND;
	}
	
	@Override
	public void print(PrintStream stream) {
		stream.println("Extension Command");
	}

	@Override
	protected void writeToStreamImpl(DataOutputStream stream) throws IOException {
		writeUint16( stream, PROFILING_COMMAND_EXTENSION_TAG );
		stream.writeLong(getId());
		// A null payload is written as length zero with no bytes after it, so on the wire it looks
		// the same as an empty array.
		if (this.data == null){
			stream.writeInt(0);
		}else {
			stream.writeInt(this.data.length);
			stream.write(this.data);
		}
		
	}
}
