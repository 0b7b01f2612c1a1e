/*
 * Parses a thread-stopped packet from a ResourceReader, marks the referenced thread as dead in the
 * shared MappingInformation, and passes the packet to every ThreadEventHandler. The static read
 * factory is the entry point. The private constructor reads the 16-bit thread index, looks up the
 * ThreadInfoImpl for it, calls setDead and updates the mapping's thread change count. Only after
 * that are the handlers called, so they see the thread already marked dead. write emits only the
 * index again.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.event.ThreadStopped;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation for a thread stopped packet in the profiling packet stream
 */
public final class ThreadStoppedImpl extends ProfilingPacketImpl implements ThreadStopped {
	/**
	 * The unsigned 16-bit index from the stream; a char holds the full 0 to 65535 range without
	 * sign extension.
	 */
	private final char threadIndex;
	/**
	 * The thread info object fetched from the MappingInformation and changed in place by the
	 * constructor, so every holder of that object sees the dead state.
	 */
	private final ThreadInfoImpl threadInfo;
	
	public static ThreadStoppedImpl read( ResourceReader reader,
	                                      MappingInformation mapInfo,
	                                      ThreadEventHandler[] handlers ) throws IOException {
        // Construction finishes all mapping updates before any handler runs; an IOException from
        // the reader propagates before any handler is called.
        ThreadStoppedImpl retValue = new ThreadStoppedImpl(reader,mapInfo);
        
        // Handlers run in array order; with an empty array the packet is simply returned.
        for( ThreadEventHandler handler : handlers ) {
            handler.handle(retValue,mapInfo);
        }
        
        return retValue;
	}
	
	/**
	 * Expects getThreadInfo to return an entry for the index, because setDead is called on it
	 * directly; the change count becomes the larger of the thread's two counts, for example
	 * name/annotation 5 and parameter 7 gives 7.
	 */
	private ThreadStoppedImpl( ResourceReader reader, MappingInformation mapInfo ) throws IOException {
		//read the byte stream
		this.threadIndex = reader.readUint16();
		
		//acquire the affected thread information from the mapping information
		this.threadInfo = mapInfo.getThreadInfo(this.threadIndex);
		//set that this specific thread is no longer alive 
		this.threadInfo.setDead();
		
		// update the thread change count to the larger of the thread's change counts
		mapInfo.setThreadChangeCount(Math.max(
		    this.threadInfo.getNameOrAnnotationChangeCount(),
		    this.threadInfo.getParameterChangeCount()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public ProfilingPacketType getType() {
		return ProfilingPacketType.THREAD_STOPPED_EVENT;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void print( ProfilingPrintStream stream ) {
		stream.printlnPacketHeader(this);
		
		// Cast to int so that %d prints the number instead of a character.
		stream.formatln("Thread index : %d", (int)this.threadIndex);
		stream.formatln("Thread id    : %d",this.threadInfo.getThreadId());
		stream.formatln("Current name : %s", this.threadInfo.getName());
    }
	
	@Override
	public char getThreadIndex() {
		return this.threadIndex;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		//write the general information
		writer.initializePacket((short) 524);
		
		// Only the index goes into the packet; the dead flag and change count are derived again
		// from the mapping when it is read.
		writer.writeUint16(this.threadIndex);
		
		writer.finalizePacket();
	}

	@Override
	public String getPacketName() {
	  return "thread stopped event";
	}
	
}
