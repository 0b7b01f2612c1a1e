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
 * Packet marking the end of a thread. Only the index is carried; the id and name shown by print()
 * come from the thread info stored when the thread started.
 */
public final class ThreadStoppedImpl extends ProfilingPacketImpl implements ThreadStopped {
	
	private final char threadIndex;
	
	private final ThreadInfoImpl threadInfo;

	/**
	 * Reads a new instance of {@link ThreadStopped} from given resource reader,
	 * notifies given event handler about this new instance (if event handler is
	 * not <code>null</code>) and returns the instance to the caller. The
	 * resource reader needs to point to a profiling packet of correct type, the
	 * resource reader must advance to the next packet.
	 * 
	 * @return new {@link ThreadStopped} instance
	 */
	public static ThreadStoppedImpl read(ResourceReader reader,
			MappingInformation mapInfo, ThreadEventHandler handler) throws IOException {
		ThreadStoppedImpl retValue = new ThreadStoppedImpl(reader, mapInfo);
		if (handler != null) {
			handler.handle(retValue, mapInfo);
		}
		return retValue;
	}
	
	private ThreadStoppedImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		threadIndex = reader.readUint16();
		// A start packet for this index must have been read earlier. The looked-up info is used
		// immediately without a null check.
		threadInfo = mapInfo.getThreadInfo(threadIndex);
		// The session count becomes the larger of the thread's two change counts. For example,
		// name/annotation 12 and parameter 9 give 12, and the next started thread then gets 13.
		mapInfo.setThreadChangeCount(Math.max(
				threadInfo.getNameOrAnnotationChangeCount(),
				threadInfo.getParameterChangeCount()));
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.THREAD_STOPPED_EVENT;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Thread index : %d",(int)threadIndex);
		stream.formatln("Thread id    : %d",threadInfo.getThreadId());
		stream.formatln("Current name : %s",threadInfo.getName());
	}
	
	public char getThreadIndex() {
		return threadIndex;
	}
	
	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Packet id 524. Only the index is written, matching the single field read.
		writer.initializePacket((short) 524);
		writer.writeUint16(threadIndex);
		writer.finalizePacket();
	}

	@Override
	public String getPacketName() {
		return "thread stopped event";
	}
}
