/*
 * Event packet for a slow monitor enter, holding the stack trace index, the entering thread and
 * the object id. Unlike the other events here it has a public constructor that reads directly from
 * a ResourceReader with no handler step. write emits the fields under packet code 652 in the same
 * order they are read.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorSlowEnterEvent;

import java.io.IOException;

public final class MonitorSlowEnterEventImpl extends ProfilingPacketImpl implements MonitorSlowEnterEvent {

	private final int stackTrace;
	private final char threadIndex;
	private final long objectId;
	
	public MonitorSlowEnterEventImpl(ResourceReader reader) throws IOException {
		super("monitor slow eneter event");
		
		// Read order is stack trace, then thread, then the object id as a plain 64-bit value
		// rather than through ObjectIdentificationEventImpl.readObjectId.
		this.stackTrace = reader.readStackTraceIndex();
		this.threadIndex = reader.readUint16();
		this.objectId = reader.readInt64();	
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_SLOW_ENTER_EVENT;
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// Packet code 652; the field order matches the constructor's reads.
		writer.initializePacket((short) 652);
		writer.writeInt32(this.stackTrace);
		writer.writeUint16(this.threadIndex);
		writer.writeInt64(this.objectId);
		writer.finalizePacket();
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);

		stream.formatln("Stack trace : %*S", this.getStackTraceIndex());
		stream.formatln("Thread      : %*T", (int) this.getThreadIndex());
		stream.formatln("Object id   : %d", this.getObjectId());
	}

	public int getStackTraceIndex() {
		return this.stackTrace;
	}
	
	public char getThreadIndex() {
		return this.threadIndex;
	}
	
	public long getObjectId() {
		return this.objectId;
	}
}
