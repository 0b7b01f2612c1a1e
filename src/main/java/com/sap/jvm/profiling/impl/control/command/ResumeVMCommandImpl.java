/*
 * Command that resumes a suspended VM. Apart from its id, it carries no arguments.
 */
package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.control.command.ResumeVMCommand;
import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * An implementation of {@link ResumeVMCommand}.
 * 
 * @see ResumeVMCommand
 */
public final class ResumeVMCommandImpl extends CommandImpl implements
		ResumeVMCommand {
	@Override
	public CommandType getType() {
		return CommandType.RESUME_VM;
	}

	@Override
	public void print(PrintStream stream) {
		// Prints a fixed description; the id is not printed.
		stream.println("Resume the suspended VM");
	}

	@Override
	public void writeToStreamImpl(DataOutputStream ostream)
			throws IOException {
		// Wire layout: a 16-bit tag 0x003C written through writeUint16, followed by the command id
		// as an 8-byte long.
		writeUint16(ostream, 0x003C);
		ostream.writeLong(getId());
	}
}
