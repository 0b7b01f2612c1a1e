/*
 * Decodes a monitor wait-enter record (waiting thread, timestamp, stack trace, safepoint time,
 * object id and timeout) into an immutable event and passes it to each registered synchronization
 * handler. The static read runs the private constructor and then the handlers in array order, and
 * write re-emits the fields in the constructor's order. Here the safepoint time comes before the
 * object id, the reverse of the notify event, so each event type keeps its own layout.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.MonitorWaitEnterEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

public final class MonitorWaitEnterEventImpl extends ProfilingPacketImpl implements MonitorWaitEnterEvent {
	private final char	threadIndex;
	private final long	timeStamp;
	private final int	stackTraceIndex;
	private final long cumulatedSafepointTime;
	private final long  objectId;
	private final long  timeout;
	
	
	/**
	 * Same dispatch as the other readers: an empty handler array returns the event unhandled, a
	 * null one throws NullPointerException, and a throwing handler stops the remaining ones.
	 */
	public static MonitorWaitEnterEventImpl read(ResourceReader reader, MappingInformation mapInfo,
                                                 SynchronizationEventHandler[] handlers, boolean hasCalculatedTime) throws IOException {
		MonitorWaitEnterEventImpl retValue = new MonitorWaitEnterEventImpl(reader, mapInfo, hasCalculatedTime);

		for (SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		
		return retValue;
	}
	
	private MonitorWaitEnterEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException {
		threadIndex = reader.readUint16();
		timeStamp = reader.readInt64();
		stackTraceIndex = reader.readStackTraceIndex();
		// The flag decides whether the stream already holds converted time or raw ticks; for
		// example, 4000 ticks at a period of 0.25 become 1000, with any fraction dropped by the
		// cast.
		if (hasCalculatedTime) {
			this.cumulatedSafepointTime = reader.readInt64();
		} else {
			//converting the cumulatedSafepointTime from ticks using the OS counter period
			double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
			this.cumulatedSafepointTime = (long)(reader.readInt64() * tickLength);	
		}
		objectId = ObjectIdentificationEventImpl.readObjectId(reader);
		// The timeout is the last field, so write must also end with it, after the object id.
		timeout = reader.readInt64();
	}


	@Override
	public char getThreadIndex() {
		return threadIndex;
	}

	@Override
	public long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public int getStackTraceIndex() {
		return stackTraceIndex;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_WAIT_ENTER_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Timestamp        : %*t", timeStamp);
		stream.formatln("Waiting Thread   : %*T", (int)threadIndex); 
		stream.formatln("Stack trace      : %*S", getStackTraceIndex()); 
		stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
		stream.formatln("Object id          : %d", objectId);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 621);
		writer.writeUint16(threadIndex);
		writer.writeInt64(timeStamp);
		writer.writeInt32(stackTraceIndex);
		// The converted value is written, so re-reading this output needs hasCalculatedTime set.
		writer.writeInt64(cumulatedSafepointTime);
		ObjectIdentificationEventImpl.writeObjectId(writer, objectId);
		writer.writeInt64(timeout);
		writer.finalizePacket();
	}
	
	@Override
	public long getCumulatedSafepointTime() {
		return this.cumulatedSafepointTime;
	}

	@Override
	public long getObjectId() {
		return objectId;
	}

	@Override
	public long getTimeout() {
		return timeout;
	}


	@Override
	public String getPacketName() {
		return "monitor wait enter event";
	}
	
}
