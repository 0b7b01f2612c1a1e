/*
 * Builds the command that stops a running thread dump task: its binary form is a 16-bit tag
 * followed by the command's 64-bit id, and print writes a one-line description without a trailing
 * newline.
 */
package com.sap.jvm.profiling.impl.thread.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.thread.command.DisableThreadDumpsCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DisableThreadDumpsCommandImpl extends CommandImpl implements DisableThreadDumpsCommand {
	
	@Override
	public void print( final PrintStream stream ) {
		
		stream.print( "Stopping a thread dump task" );
		
	}
	
	@Override
	protected void writeToStreamImpl( final DataOutputStream stream ) throws IOException {
		
		// The tag is written before the id, so the id follows these two bytes.
		writeUint16( stream, PROFILING_COMMAND_DISABLE_DUMP_THREADS_TAG );
		
		stream.writeLong( getId() );

	}
	
	@Override
	public CommandType getType() {
		
		return CommandType.DISABLE_THREAD_DUMP;
	}
	
}
