/*
 * Parses a thread-user-changed packet, applies the new user to the thread's entry in the shared
 * MappingInformation, and then passes the packet to every ThreadEventHandler. read builds the
 * packet through the private constructor. The constructor reads the index and the user string in
 * stream order, then calls changeUser on the stored ThreadInfoImpl. Because the handlers run
 * afterwards, they see the thread info already updated. write emits the same two fields in the
 * same order, so a written packet reads back identically.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.event.ThreadUserChanged;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

/**
 * Implementation for a thread user changed packet in the profiling packet stream
 */
public final class ThreadUserChangedImpl extends ProfilingPacketImpl implements ThreadUserChanged {
	/**
	 * The unsigned 16-bit index of the affected thread, kept as a char so values above 32767 stay
	 * positive.
	 */
	private final char       threadIndex;
	private final UTF8String user;
	
	/**
	 * The shared thread info object from the mapping; print takes the thread id from it rather
	 * than from the packet.
	 */
	private final ThreadInfoImpl threadInfo;
	
	public static ThreadUserChangedImpl read(ResourceReader reader, MappingInformation mapInfo,ThreadEventHandler[] eventHandlers) throws IOException {
		// The mapping is updated inside the constructor, so a reader failure leaves no handler
		// called.
		ThreadUserChangedImpl retValue =  new ThreadUserChangedImpl(reader,mapInfo);
		
		// Each handler gets the packet together with the same MappingInformation; they run in
		// array order, and none run for an empty array.
		for( ThreadEventHandler handler : eventHandlers ) {
		    handler.handle(retValue,mapInfo);
		}
		
		return retValue;
	}
	
	private ThreadUserChangedImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		// Fields are read in wire order, index and then user; write must keep this order.
		this.threadIndex = reader.readUint16();
		this.user  = reader.readUTF();
		
		//Acquire the thread info object from the current mapping information
		this.threadInfo = mapInfo.getThreadInfo(this.threadIndex);
		//set the new user
		this.threadInfo.changeUser(user, mapInfo);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public ProfilingPacketType getType() {
		return ProfilingPacketType.THREAD_USER_CHANGED_EVENT;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
	
		stream.formatln("Thread index : %d",(int)this.threadIndex);
		stream.formatln("Thread id    : %d",this.threadInfo.getThreadId());
		// print shows the user carried by this packet, not a value looked up from the thread info.
		stream.formatln("New  user    : %s",this.user.toString());
    }

	@Override
	public char getThreadIndex() {
		return this.threadIndex;
	}

	@Override
	public UTF8String getUser() {
		return this.user;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		//write the general information
		writer.initializePacket((short) 526);
		
		writer.writeUint16(this.threadIndex);
		// Mirrors the constructor's read order: a 16-bit index followed by a UTF string.
		writer.writeUTF(this.user);
		
		writer.finalizePacket();
	}

	@Override
	public String getPacketName() {
	  return "thread user changed event";
	}
}
