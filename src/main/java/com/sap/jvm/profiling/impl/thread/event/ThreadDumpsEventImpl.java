/*
 * Holds one thread dump received as a profiling packet, together with the 64-bit timestamp that
 * precedes it in the stream. The static read builds the event from a ResourceReader, decoding the
 * timestamp and then a ThreadDumpImpl, and passes the finished object to each supplied handler
 * before returning it. write reproduces the same layout inside a packet of type 764: timestamp
 * first, then the dump's own encoding. Both print overloads end in the two-argument
 * ProfilingPrintStream form, which prints the packet header and then the dump.
 */
package com.sap.jvm.profiling.impl.thread.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.SimpleProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.thread.ThreadDumpImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.event.ThreadDumpsEvent;

import java.io.IOException;
import java.io.PrintStream;

public final class ThreadDumpsEventImpl extends ProfilingPacketImpl implements ThreadDumpsEvent {
	
	// interface methods
	@Override
	public ProfilingPacketType getType() {
		
		return ProfilingPacketType.THREAD_DUMPS_EVENT;
	}
	
	public static ThreadDumpsEventImpl read( final ResourceReader resourceReader, final MappingInformation mapInfo,
														final ThreadDumpEventHandler[] threadDumpEventHandlers ) throws IOException {
		
		final ThreadDumpsEventImpl result =  new ThreadDumpsEventImpl( resourceReader, mapInfo );
		
		// every registered handler is notified of the event that was read
		for ( ThreadDumpEventHandler handler : threadDumpEventHandlers ) {
			handler.handle( result );
		}
		
		return result;
	}
	
	
	@Override
	public String getPacketName() {
	  return "thread dump event";
	}

	@Override
	public void print( final ProfilingPrintStream stream ) {
		
		print( stream, false );
	}
	
	@Override
	public void write( final PacketResourceWriter resourceWriter ) throws IOException {
		
		resourceWriter.initializePacket( (short) 764 );
		resourceWriter.writeInt64( timeStamp );
		threadDump.write( resourceWriter );
		resourceWriter.finalizePacket();
	}
	
	@Override
	public ThreadDump getThreadDump() {
		
		return threadDump;
	}
	
	@Override
	public long getTime() {
		
		return timeStamp;
	}
	
	@Override
	public void print( final PrintStream stream, final boolean printStackTrace ) {
		
		// Wraps the plain PrintStream so the ProfilingPrintStream overload does all formatting,
		// then flushes the wrapper once printing ends.
		final SimpleProfilingPrintStream sps = new SimpleProfilingPrintStream( stream );
		print( sps, printStackTrace );
		sps.flush();
	}
	
	@Override
	public void print( final ProfilingPrintStream stream, final boolean printStackTrace ) {
		
		stream.printlnPacketHeader( this );
		threadDump.print( stream, printStackTrace );
		
	}
	
	
	// implementation
	protected ThreadDumpsEventImpl( final ResourceReader resourceReader, final MappingInformation mapInfo ) throws IOException {
		
		// The timestamp is read before the dump, matching the order in which write emits them.
		timeStamp = resourceReader.readInt64();
		threadDump = new ThreadDumpImpl( resourceReader, mapInfo );
		
	}
	
	private long timeStamp;
	private ThreadDump threadDump;
	
}
