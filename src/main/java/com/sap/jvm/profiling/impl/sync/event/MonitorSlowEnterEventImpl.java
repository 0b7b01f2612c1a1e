/*
 * Reads a monitor slow-enter record of stack trace index, thread index and object id, and can
 * print it or write it back in the same field order. Unlike the other monitor events here it is
 * built through a public constructor with no handler dispatch, timestamp or safepoint time.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.MonitorSlowEnterEvent;

import java.io.IOException;

public final class MonitorSlowEnterEventImpl extends ProfilingPacketImpl implements MonitorSlowEnterEvent {
    private final int stackTrace;
    private final char threadIndex;
    private final long objectId;
    
    /**
     * Reads the three fields in stream order, and write emits them in this same order; the object
     * id is read directly with readInt64 rather than through
     * ObjectIdentificationEventImpl.readObjectId, and write matches it with writeInt64.
     */
    public MonitorSlowEnterEventImpl(ResourceReader reader) throws IOException {
    	stackTrace = reader.readStackTraceIndex();
    	threadIndex = reader.readUint16();
    	objectId = reader.readInt64();
    }
    
	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_SLOW_ENTER_EVENT;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 652);
		
		writer.writeInt32(stackTrace);
		writer.writeUint16(threadIndex);
		writer.writeInt64(objectId);
		writer.finalizePacket();
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Stack trace : %*S", getStackTraceIndex());
		stream.formatln("Thread      : %*T", (int)getThreadIndex());
		stream.formatln("Object id   : %d", getObjectId());
	}

	@Override
	public int getStackTraceIndex() {
		return stackTrace;
	}

	@Override
	public char getThreadIndex() {
		return threadIndex;
	}

	@Override
	public long getObjectId() {
		return objectId;
	}
	
	@Override
	public String getPacketName() {
		return "monitor slow eneter event";
	}

}
