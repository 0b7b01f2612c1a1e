/*
 * Decodes a monitor-notify record from a profiling resource into an immutable event, hands it to
 * every registered synchronization handler, and can print it or encode it again. The static read
 * method is the entry point: it runs the private constructor, which consumes the fields in a fixed
 * stream order, then calls each handler in array order before returning the event. The write
 * method emits the same fields in the same order, with the notified thread index present only when
 * its flag is set, so the constructor and write must change together.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.MonitorNotifyEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

public class MonitorNotifyEventImpl extends ProfilingPacketImpl implements MonitorNotifyEvent {
	private final char	threadIndex;
	private final long	timeStamp;
	private final int	stackTraceIndex;
	private final char	notifiedThreadIndex;
	/**
	 * Read before the notified thread index; when false that index is absent from the stream and
	 * the field below holds 0.
	 */
	private final boolean notifiedThreadAvail;
	private final long	objectId;
	/**
	 * Safepoint time in converted units, either read as stored or scaled from raw ticks in the
	 * constructor.
	 */
	private final long cumulatedSafepointTime;
	
	
	/**
	 * Handlers see the fully built event; with an empty array it is returned untouched, a null
	 * array throws NullPointerException, and a handler that throws stops the loop so the event is
	 * never returned.
	 */
	public static MonitorNotifyEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler[] handlers, boolean hasCalculatedTime) throws IOException {
		MonitorNotifyEventImpl retValue = new MonitorNotifyEventImpl(reader, mapInfo, hasCalculatedTime);

		for (SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		
		return retValue;
	}
	
	/**
	 * Fields must be read in exactly this order because the reader is consumed sequentially and
	 * each read advances past its field.
	 */
	private MonitorNotifyEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException {
		threadIndex = reader.readUint16();
		timeStamp = reader.readInt64();
		stackTraceIndex = reader.readStackTraceIndex();
		notifiedThreadAvail = reader.readBoolean();
		// The index is read only when the flag says it is present; otherwise the next bytes belong
		// to the object id.
		notifiedThreadIndex = (notifiedThreadAvail ? reader.readUint16() : 0);
		objectId = ObjectIdentificationEventImpl.readObjectId(reader);
		if (hasCalculatedTime) {
			this.cumulatedSafepointTime = reader.readInt64();
		} else {
			//converting the cumulatedSafepointTime from ticks using the OS counter period
			double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
			// Example: 2000 raw ticks with a counter period of 0.5 give 1000; the cast truncates
			// toward zero, so 3 ticks give 1, not 1.5.
			this.cumulatedSafepointTime = (long)(reader.readInt64() * tickLength);	
		}
	}

	@Override
	public char getNotifiedThreadIndex() {
		return notifiedThreadIndex;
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
	public boolean hasNotifiedThread() {
		return notifiedThreadAvail;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_NOTIFY_EVENT;
	}

	@Override
	public long getCumulatedSafepointTime() {
		return this.cumulatedSafepointTime;
	}
	
	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Timestamp           : %*t", timeStamp);
		stream.formatln("Notifying Thread    : %*T", (int)threadIndex);
		stream.formatln("Stack trace : %*S", getStackTraceIndex());
		// The notified thread line appears only when one was recorded, so the placeholder 0 is
		// never printed as a thread.
		if (notifiedThreadAvail)
		stream.formatln("Notified Thread     : %*T", (int)notifiedThreadIndex);
		stream.formatln("Object id          : %d", objectId);
		stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
	
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 623);
		writer.writeUint16(threadIndex);
		writer.writeInt64(timeStamp);
		writer.writeInt32(stackTraceIndex);
		writer.writeBoolean(notifiedThreadAvail);
		// Mirrors the conditional read in the constructor; writing the index unconditionally would
		// shift every later field for anyone reading this output.
		if(notifiedThreadAvail) writer.writeUint16(notifiedThreadIndex);
		ObjectIdentificationEventImpl.writeObjectId(writer, objectId);		
		// Writes the already converted value, so a reader of this output must treat the time as
		// calculated rather than as ticks.
		writer.writeInt64(cumulatedSafepointTime);
		writer.finalizePacket();
	}
	
	@Override
	public String getPacketName() {
		return "monitor notify event";
	}
	
}
