/*
 * Event packet recording a notifyAll on a monitor: the notifying thread, its timestamp and stack
 * trace, every thread it woke, the object id and a cumulated safepoint time. The static read
 * builds the event from a ResourceReader, converting the safepoint time from counter ticks when
 * needed, and passes it to an optional handler. write serializes the same fields in the same order
 * under packet code 624, and print renders them. All fields are final and set only in the
 * constructor.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorNotifyAllEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public class MonitorNotifyAllEventImpl extends ProfilingPacketImpl implements MonitorNotifyAllEvent {

	/**
	 * Thread indices are unsigned 16-bit values held as char, so they range from 0 to 65535.
	 */
	private final char threadIndex;
	private final long timeStamp;
	private final int stackTraceIndex;
	private final char[] notifiedThreadIndices;
	/**
	 * Length of notifiedThreadIndices as read from the stream; used as the loop bound in print and
	 * write.
	 */
	private final char notifiedThreadCount;
	private final long objectId;
	private final long cumulatedSafepointTime;

	/**
	 * Constructs a monitor notify all event object and hands it over to the 
	 * synchronization event handler if the last argument is not {@code null}.
	 * 
	 * @param reader resource reader object
	 * @param mapInfo mapping information object
	 * @param handler synchronization event handler
	 * @param hasCalculatedTime if the cumulated time is calculated in ticks or ns
	 * @return monitor notify all event object
	 * @throws IOException if an I/O error occurs
	 */
	public static MonitorNotifyAllEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler handler, boolean hasCalculatedTime) throws IOException {
		// The event is fully read before the handler sees it; if reading throws IOException the
		// handler is not called.
		MonitorNotifyAllEventImpl retValue = new MonitorNotifyAllEventImpl(reader, mapInfo, hasCalculatedTime);
		if (handler != null) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	private MonitorNotifyAllEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException {
		super("monitor notify all event");
		this.threadIndex = reader.readUint16();
		this.timeStamp = reader.readInt64();
		this.stackTraceIndex = reader.readStackTraceIndex();
		
		// The count comes first so the array can be sized; a count of 0 gives an empty array and
		// no further index reads.
		this.notifiedThreadCount = reader.readUint16();
		this.notifiedThreadIndices = new char[notifiedThreadCount];
		for (int i = 0; i < notifiedThreadCount; i ++) {
			notifiedThreadIndices[i] = reader.readUint16();
		}
		// The object id follows the index list, so the whole list must be consumed first or the id
		// would be read from the wrong bytes.
		this.objectId = ObjectIdentificationEventImpl.readObjectId(reader);

		// When hasCalculatedTime is false the raw value is in counter ticks and is multiplied by
		// the OS counter period, then truncated toward zero; for example 1000 ticks at a period of
		// 2.5 give 2500, and 3 ticks at 2.5 give 7.
		if (hasCalculatedTime) {
			this.cumulatedSafepointTime = reader.readInt64();
		} else {
			double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
			this.cumulatedSafepointTime = (long)(reader.readInt64() * tickLength);
		}
	}
	
	public char getNotifiedThreadCount() {
		return this.notifiedThreadCount;
	}

	/**
	 * Returns the event's own array rather than a copy, so changes made by a caller show up in
	 * print and write.
	 */
	public char[] getNotifiedThreadIndices() {
		return this.notifiedThreadIndices;
	}
	
	public long getObjectId() {
		return this.objectId;
	}

	public int getStackTraceIndex() {
		return this.stackTraceIndex;
	}

	public char getThreadIndex() {
		return this.threadIndex;
	}

	public long getTimeStamp() {
		return this.timeStamp;
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_NOTIFY_ALL_EVENT;
	}

	public long getCumulatedSafepointTime() {
		return cumulatedSafepointTime;
	}

	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);

		stream.formatln("Timestamp           : %*t", this.timeStamp);
		stream.formatln("Notifying Thread    : %*T", (int) this.threadIndex);
		stream.formatln("Stack trace : %*S", getStackTraceIndex());
		// One line per notified thread, numbered from 0 by position in the array.
		for (int i = 0; i < notifiedThreadCount; i ++) {
			stream.formatln("Notified Thread %3d    : %*T", i, (int) this.notifiedThreadIndices[i]);
		}
		stream.formatln("Object id          : %d", this.objectId);
		stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// Packet code 624 identifies this event; the fields follow in the order the constructor
		// reads them.
		writer.initializePacket((short) 624);
		writer.writeUint16(this.threadIndex);
		writer.writeInt64(this.timeStamp);
		writer.writeInt32(this.stackTraceIndex);
		
		writer.writeUint16(this.notifiedThreadCount);
		for (int i = 0; i < notifiedThreadCount; i ++) {
			writer.writeUint16(this.notifiedThreadIndices[i]);
		}
		ObjectIdentificationEventImpl.writeObjectId(writer, this.objectId);
		// The converted time is written, not the raw tick count read from the stream.
		writer.writeInt64(this.cumulatedSafepointTime);
		writer.finalizePacket();
	}
}
