/*
 * Requests a single thread dump rather than a periodic task: it has no configuration, so its
 * binary form is the 16-bit dump-threads tag followed by its 64-bit id, and print writes a
 * one-line description.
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
	public void print( final PrintStream stream ) {
		
		stream.println( "Single Thread Dump command" );
		
	}
	
	@Override
	protected void writeToStreamImpl( final DataOutputStream stream ) throws IOException {
		
		writeUint16( stream, PROFILING_COMMAND_DUMP_THREADS_TAG );
		
		stream.writeLong( getId() );
		
	}
	
	@Override
	public CommandType getType() {
		
		return CommandType.THREAD_DUMP;
	}
	
}
