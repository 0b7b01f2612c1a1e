/*
 * Marks that a thread dump task has finished; the packet carries no data, so read only builds an
 * empty event and hands it to each supplied handler, and write emits an empty packet of type 765.
 * Unlike the dump event, print writes a fixed sentence with no packet header and no newline.
 */
package com.sap.jvm.profiling.impl.thread.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.event.ThreadDumpsLastEvent;

import java.io.IOException;

public final class ThreadDumpsLastEventImpl extends ProfilingPacketImpl implements ThreadDumpsLastEvent {
	
	// interface methods
	@Override
	public ProfilingPacketType getType() {
		
		return ProfilingPacketType.THREAD_DUMPS_LAST_EVENT;
	}
	
	public static ThreadDumpsLastEventImpl read( final ResourceReader resourceReader, final MappingInformation mapInfo, final ThreadDumpEventHandler[] threadDumpEventHandlers ) throws IOException {
		
		// Nothing is read from resourceReader, so its position is the same on return as on entry.
		final ThreadDumpsLastEventImpl result =  new ThreadDumpsLastEventImpl();
		
		// every registered handler is notified of the event; there is no payload in this packet
		for ( ThreadDumpEventHandler handler : threadDumpEventHandlers ) {
			handler.handle( result );
		}
		
		return result;
	}
	
	@Override
	public String getPacketName() {
	  return "last thread dump event";
	}

	@Override
	public void print( final ProfilingPrintStream stream ) {
		
		stream.print( "thread dump task has finished" );
	}
	
	@Override
	public void write( final PacketResourceWriter resourceWriter ) throws IOException {
		
		// Initializing and finalizing with nothing in between produces a packet whose body is
		// empty.
		resourceWriter.initializePacket( (short) 765 );
		resourceWriter.finalizePacket();
	}
}
