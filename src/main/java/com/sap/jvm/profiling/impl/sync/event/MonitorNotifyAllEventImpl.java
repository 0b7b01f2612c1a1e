/*
 * Holds one monitor notify-all event: the notifying thread, its time and stack trace, the threads
 * that were woken, the monitor object and a safepoint time. The static read method decodes the
 * event from a ResourceReader and then passes it to each handler in turn. Print renders it for
 * people, and write re-encodes the fields in the order the constructor read them.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.MonitorNotifyAllEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

/**
 * This class represents a monitor notify all event.
 *
 */
public class MonitorNotifyAllEventImpl extends ProfilingPacketImpl implements MonitorNotifyAllEvent {
	
	/**
	 * Reads a monitor notify all event.
	 * @param reader The resource reader.
	 * @param mapInfo The current mapping information;
	 * @return The read monitor notify all event.
	 * @throws IOException if the resource read operation fails.
	 */
	public static MonitorNotifyAllEventImpl read(final ResourceReader reader, final MappingInformation mapInfo, final SynchronizationEventHandler[] handlers, final boolean hasCalculatedTime) throws IOException {
		// Construction takes the whole event from the reader before any handler runs, so handlers
		// see a complete object. Handlers are called in array order, and an empty array just
		// returns the event.
		final MonitorNotifyAllEventImpl retValue = new MonitorNotifyAllEventImpl(reader, mapInfo, hasCalculatedTime);
		for (final SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
    private final long timeStamp;
	private final int stackTraceIndex;
	
	private final char threadIndex;

	/**
	 * An unsigned 16-bit count held as a char, so it ranges from 0 to 65535 and equals the length
	 * of notifiedThreadIndices.
	 */
	private final char notifiedThreadCount;
	private final char[] notifiedThreadIndices;
	
    private final long objectId;
	private final long cumulatedSafepointTime;
	
	private MonitorNotifyAllEventImpl(final ResourceReader reader, final MappingInformation mapInfo, final boolean hasCalculatedTime) throws IOException {
		// Field order here is the wire order: thread, timestamp, stack trace, count, notified
		// indices, object id, then safepoint time.
		this.threadIndex = reader.readUint16();
		this.timeStamp = reader.readInt64();
		this.stackTraceIndex = reader.readStackTraceIndex();
		this.notifiedThreadCount = reader.readUint16();
		// A count of zero gives an empty array, and the loop reads nothing more.
		this.notifiedThreadIndices = new char[this.notifiedThreadCount];
		for (int threadIndex = 0; threadIndex < this.notifiedThreadCount; threadIndex++) {
			this.notifiedThreadIndices[threadIndex] = reader.readUint16();
		}
		this.objectId = ObjectIdentificationEventImpl.readObjectId(reader);
		// When the time is not precomputed, the stream holds OS counter ticks, which are scaled by
		// the counter period. For example, 1000 ticks with a period of 0.5 become 500, and the
		// cast drops any fraction.
		if (hasCalculatedTime) {
			this.cumulatedSafepointTime = reader.readInt64();
		}
		else {
			final double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
			this.cumulatedSafepointTime = (long)(((double)reader.readInt64()) * tickLength);
		}
	}

	
	@Override
	public char getNotifiedThreadCount() {
		return notifiedThreadCount;
	}

	
	@Override
	public char[] getNotifiedThreadIndices() {
		// Returns the internal array itself, so changes made by a caller show up in this event.
		return notifiedThreadIndices;
	}

	
	@Override
	public long getObjectId() {
		return objectId;
	}

	
	@Override
	public int getStackTraceIndex() {
		return stackTraceIndex;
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
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_NOTIFY_ALL_EVENT;
	}


	@Override
	public long getCumulatedSafepointTime() {
		return this.cumulatedSafepointTime;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Timestamp           : %*t", timeStamp);
		stream.formatln("Notifying Thread    : %*T", (int) threadIndex);
		stream.formatln("Stack trace : %*S", getStackTraceIndex());
		for (int extThreadIndex = 0; extThreadIndex < notifiedThreadCount; extThreadIndex++) {
			stream.formatln("Notified Thread %3d    : %*T", extThreadIndex, (int) notifiedThreadIndices[extThreadIndex]);			
		}
		stream.formatln("Object id          : %d", objectId);
		stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
	}
	

	@Override 
    public void write(final PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short)624);
		writer.writeUint16(threadIndex);
		writer.writeInt64(timeStamp);
		writer.writeInt32(stackTraceIndex);
		writer.writeUint16(notifiedThreadCount);
		for (int extThreadIndex = 0; extThreadIndex < notifiedThreadCount; extThreadIndex++) {
			writer.writeUint16(notifiedThreadIndices[extThreadIndex]);
		}
		ObjectIdentificationEventImpl.writeObjectId(writer, objectId);
		// The stored time is already scaled, so the written value matches the hasCalculatedTime
		// form and must be read back with that flag set.
		writer.writeInt64(cumulatedSafepointTime);
    	writer.finalizePacket();
	}

	@Override
	public String getPacketName() {
		return "monitor notify all event";
	}
}
