/*
 * Event packet recording a notify on a monitor: the notifying thread, timestamp, stack trace, at
 * most one woken thread, the object id and a cumulated safepoint time. The static read constructs
 * it from a ResourceReader and hands it to an optional handler. Whether a woken thread is present
 * is signalled by a boolean on the stream, and write reproduces that layout under packet code 623.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorNotifyEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public class MonitorNotifyEventImpl extends ProfilingPacketImpl implements MonitorNotifyEvent {

	private final char threadIndex;
	private final long timeStamp;
	private final int stackTraceIndex;
	/**
	 * Meaningful only when notifiedThreadAvail is true; otherwise it holds 0.
	 */
	private final char notifiedThreadIndex;
	private final boolean notifiedThreadAvail;
	private final long objectId;
	private final long cumulatedSafepointTime;

	/**
	 * Constructs a monitor notify event object and hands it over to the 
	 * synchronization event handler if the last argument is not {@code null}.
	 * 
	 * @param reader resource reader object
	 * @param mapInfo mapping information object
	 * @param handler synchronization event handler
	 * @param hasCalculatedTime if the cumulated time is calculated in ticks or ns
	 * @return monitor notify event object
	 * @throws IOException if an I/O error occurs
	 */
	public static MonitorNotifyEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler handler, boolean hasCalculatedTime) throws IOException {
		MonitorNotifyEventImpl retValue = new MonitorNotifyEventImpl(reader, mapInfo, hasCalculatedTime);
		if (handler != null) {
			handler.handle(retValue);
		}
		return retValue;
	}
	
	private MonitorNotifyEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException {
		super("monitor notify event");
		this.threadIndex = reader.readUint16();
		this.timeStamp = reader.readInt64();
		this.stackTraceIndex = reader.readStackTraceIndex();
		
		// The flag decides whether a thread index follows; when it is false no bytes are read for
		// the index, so the object id comes next.
		this.notifiedThreadAvail = reader.readBoolean();
		this.notifiedThreadIndex = notifiedThreadAvail ? reader.readUint16() : 0;
		
		this.objectId = ObjectIdentificationEventImpl.readObjectId(reader);

		// Same tick conversion as for notifyAll: without a calculated time the raw value is
		// multiplied by the OS counter period and truncated, e.g. 40 ticks at a period of 0.25
		// give 10.
		if (hasCalculatedTime) {
			this.cumulatedSafepointTime = reader.readInt64();
		} else {
			double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
			this.cumulatedSafepointTime = (long)(reader.readInt64() * tickLength);
		}
	}
	
	/**
	 * Returns 0 when there is no notified thread, which is also a valid index, so callers should
	 * check hasNotifiedThread first.
	 */
	public char getNotifiedThreadIndex() {
		return this.notifiedThreadIndex;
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

	public boolean hasNotifiedThread() {
		return this.notifiedThreadAvail;
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_NOTIFY_EVENT;
	}

	public long getCumulatedSafepointTime() {
		return cumulatedSafepointTime;
	}

	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);

		stream.formatln("Timestamp           : %*t", this.timeStamp);
		stream.formatln("Notifying Thread    : %*T", (int) this.threadIndex);
		stream.formatln("Stack trace : %*S", getStackTraceIndex());
		// The notified thread line is printed only when one was recorded.
		if (this.notifiedThreadAvail) {
			stream.formatln("Notified Thread     : %*T", (int) this.notifiedThreadIndex);
		}
		stream.formatln("Object id          : %d", this.objectId);
		stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.initializePacket((short) 623);
		writer.writeUint16(this.threadIndex);
		writer.writeInt64(this.timeStamp);
		writer.writeInt32(this.stackTraceIndex);
		// The flag is always written and the index only when it is set, mirroring the
		// constructor's conditional read.
		writer.writeBoolean(this.notifiedThreadAvail);
		if (this.notifiedThreadAvail) {
			writer.writeUint16(this.notifiedThreadIndex);
		}
		ObjectIdentificationEventImpl.writeObjectId(writer, this.objectId);
		writer.writeInt64(this.cumulatedSafepointTime);
		writer.finalizePacket();
	}
}
