/*
 * Starts a periodic thread dump task described by the ThreadDumpConfiguration given to the
 * constructor. That one configuration feeds both print, which renders count, period and delay as
 * text, and writeToStreamImpl, which emits tag, id, count, period and delay in that fixed binary
 * order.
 */
package com.sap.jvm.profiling.impl.thread.command;

import com.sap.jvm.profiling.core.command.CommandType;
import com.sap.jvm.profiling.impl.core.command.CommandImpl;
import com.sap.jvm.profiling.thread.command.EnableThreadDumpsCommand;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableThreadDumpsCommandImpl extends CommandImpl implements EnableThreadDumpsCommand {
	
	public EnableThreadDumpsCommandImpl( final ThreadDumpConfiguration threadDumpConfiguration ) {
		
		// The reference is stored as given; a null configuration is accepted here and fails with a
		// NullPointerException once print or serialization reads from it.
		this.threadDumpConfiguration = threadDumpConfiguration;
		
	}
	
	@Override
	public void print( final PrintStream stream ) {
		
		stream.print( "Starting thread dump task : number =" );
		stream.print( threadDumpConfiguration.getNumThreadDumps() );
		stream.print( ", period [ms] = " );
		stream.print( threadDumpConfiguration.getPeriod() );
		stream.print( ", delay [ms] = " );
		stream.print( threadDumpConfiguration.getDelay() );
		
	}
	
	@Override
	protected void writeToStreamImpl( final DataOutputStream stream ) throws IOException {
		
		writeUint16( stream, PROFILING_COMMAND_ENABLE_DUMP_THREADS_TAG );
		
		// Field widths are 8 bytes each for the id, period and delay and 4 bytes for the dump
		// count, so 28 bytes follow the 2-byte tag.
		stream.writeLong( getId() );
		stream.writeInt( threadDumpConfiguration.getNumThreadDumps() );
		stream.writeLong( threadDumpConfiguration.getPeriod() );
		stream.writeLong( threadDumpConfiguration.getDelay() );
		
	}
	
	@Override
	public CommandType getType() {
		
		return CommandType.ENABLE_THREAD_DUMP;
	}
	
	@Override
	public ThreadDumpConfiguration getConfiguration() {
		
		return threadDumpConfiguration;
	}
	
	public ThreadDumpConfiguration threadDumpConfiguration;
	
}
