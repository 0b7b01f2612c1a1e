/*
 * Decodes a packet that changes the user of a thread that has already started, and applies the
 * change to that thread's ThreadInfoImpl in the shared MappingInformation while the packet is
 * read. The static read then passes the event to the optional handler, which therefore sees the
 * updated thread info. write emits the index and the user in the same order they are read.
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

public final class ThreadUserChangedImpl extends ProfilingPacketImpl implements ThreadUserChanged{
	private final char threadIndex;
	private final UTF8String user;
	private final ThreadInfoImpl threadInfo;
	
	public static ThreadUserChangedImpl read(ResourceReader reader,
			MappingInformation mapInfo,ThreadEventHandler eventHandler) throws IOException {
		ThreadUserChangedImpl retValue = new ThreadUserChangedImpl(reader,mapInfo);
		if(eventHandler != null){
			eventHandler.handle(retValue,mapInfo);
		}
		return retValue;
	}
	
	private ThreadUserChangedImpl(ResourceReader reader,
			MappingInformation mapInfo) throws IOException {
		threadIndex = reader.readUint16();
		user = reader.readUTF();
		// The index must already be registered by a thread-started event read earlier, because the
		// info looked up here is dereferenced directly.
		threadInfo = mapInfo.getThreadInfo(threadIndex);
		// The change is applied in the constructor, so it takes effect even when no handler is
		// given.
		threadInfo.changeUser(user, mapInfo);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.THREAD_USER_CHANGED_EVENT;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Thread index : %d",(int)threadIndex);
		stream.formatln("Thread id    : %d",threadInfo.getThreadId());
		stream.formatln("New  user    : %s",user.toString());
	}
	
	public char getThreadIndex() {
		return threadIndex;
	}
	
	public UTF8String getUser() {
		return user;
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Only the index and the user are written; the thread id that print shows comes from the
		// mapping, not from this packet.
		writer.initializePacket((short) 526);
		writer.writeUint16(threadIndex);
		writer.writeUTF(user);
		writer.finalizePacket();
	}

	@Override
	public String getPacketName() {
		return "thread user changed event";
	}
}
