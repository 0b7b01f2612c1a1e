/*
 * Decodes a thread-started packet holding a 16-bit thread index, a name, a user and a 64-bit Java
 * thread id, and registers a new ThreadInfoImpl for that thread in the shared MappingInformation.
 * The static read builds the instance, and the constructor both reads the fields and updates the
 * mapping, so the mapping is current before the optional handler sees the event. write emits the
 * same four fields in the same order they are read, and print renders them as text.
 */
package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.ThreadEventHandler;
import com.sap.jvm.profiling.core.event.ThreadStarted;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadAnnotationImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ThreadStartedImpl extends ProfilingPacketImpl implements
		ThreadStarted {
	
	/**
	 * Held as char so that the unsigned 16-bit index keeps its full 0 to 65535 range; it is the
	 * key under which the thread info is stored in MappingInformation.
	 */
	private final char threadIndex;
	private final UTF8String name;
	private final UTF8String user;
	
	private final long javaId;
	
	private final ThreadInfoImpl threadInfo;

	/**
	 * Reads a new instance of {@link ThreadStarted} from given resource reader,
	 * notifies given event handler about this new instance (if event handler is
	 * not <code>null</code>) and returns the instance to the caller. The
	 * resource reader must point to a profiling packet of correct type, the
	 * resource reader must advance to the next packet.
	 * 
	 * @return new {@link ThreadStarted} instance
	 */
	public static ThreadStartedImpl read(ResourceReader reader, MappingInformation mapInfo,
			ThreadEventHandler handler) throws IOException {
		// Constructing first means mapInfo already holds this thread's info by the time the
		// handler runs.
		ThreadStartedImpl retValue = new ThreadStartedImpl(reader, mapInfo);
		if (handler != null) {
			handler.handle(retValue, mapInfo);
		}
		return retValue;
	}
	
	private ThreadStartedImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		// This read order must match the order in write below: index, name, user, Java id.
		threadIndex = reader.readUint16();
		name = reader.readUTF();
		user = reader.readUTF();
		javaId = reader.readInt64();
		
		// A fixed table of five annotations: slot 0 takes the user read above, and slots 1 to 4
		// start with empty values.
		ThreadAnnotationImpl[] annotations = new ThreadAnnotationImpl[5];
		annotations[0] = new ThreadAnnotationImpl(0, user, mapInfo);
		annotations[1] = new ThreadAnnotationImpl(1, UTF8Creator.create(""), mapInfo);
		annotations[2] = new ThreadAnnotationImpl(2, UTF8Creator.create(""), mapInfo);
		annotations[3] = new ThreadAnnotationImpl(3, UTF8Creator.create(""), mapInfo);
		annotations[4] = new ThreadAnnotationImpl(4, UTF8Creator.create(""), mapInfo);
		
		// The new info is stamped with the map's thread change count plus one, so a count of 4
		// gives 5.
		threadInfo = ThreadInfoImpl.createNew(threadIndex, javaId, name, annotations, mapInfo.getThreadChangeCount()+1L);
		mapInfo.setThreadInfo(threadIndex, threadInfo);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.THREAD_STARTED_EVENT;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		// Casting to int prints the index as a number rather than as a character.
		stream.formatln("Thread index : %d",(int)threadIndex);
		stream.formatln("Thread id    : %d",javaId);
		stream.formatln("Initial name : %s",name.toString());
		stream.formatln("Initial user : %s",user.toString());
	}
	
	public long getJavaId() {
		return javaId;
	}
	
	public UTF8String getName() {
		return name;
	}
	
	public char getThreadIndex() {
		return threadIndex;
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 523);
		writer.writeUint16(threadIndex);
		writer.writeUTF(name);
		writer.writeUTF(user);
		writer.writeInt64(javaId);
		writer.finalizePacket();
	}

	@Override
	public int getStackTraceIndex() {
		// This packet carries no stack trace, so the index is always 0.
		return 0;
	}

	@Override
	public String getPacketName() {
		return "thread started event";
	}
}
