/*
 * Decodes, prints and re-encodes one event for a thread that blocks while entering a monitor. A
 * static read builds the event from a ResourceReader, hands it to an optional
 * SynchronizationEventHandler and returns it. write emits the id first, then the remaining fields
 * in the same order the id-reading constructor consumes them, so the two must be changed together.
 * All fields are final and set once during decoding, so an event does not change after read
 * returns.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorBlockedEnterEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public final class MonitorBlockedEnterEventImpl 
extends ProfilingPacketImpl 
implements MonitorBlockedEnterEvent {
	
	/**
	 * Event id. One read variant takes it from the caller; the other reads it from the stream as
	 * the first int64.
	 */
	private final long    id;
	/**
	 * Unsigned 16-bit thread index held in a char, since char is Java's only unsigned 16-bit type,
	 * so values range from 0 to 65535.
	 */
	private final char    threadIndex;
	private final long    timeStamp;
	private final int     stackTraceIndex;
	/**
	 * Zero when blockerThreadAvail is false, but zero is also a valid index, so callers must check
	 * hasBlockerThread before using it.
	 */
	private final char    blockerThreadIndex;
	private final boolean blockerThreadAvail;
	/**
	 * Holds the converted value, either scaled from OS counter ticks by the tick period or taken
	 * as read. This converted value is what write emits.
	 */
	private final long    cumulatedSafepointTime;
	private final long    objectId;
	private final long    lockCount;

	/**
	 * Variant for callers that already know the id. The stream is not read for it, and the
	 * safepoint time is always scaled from ticks here.
	 */
	public static MonitorBlockedEnterEventImpl read(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, 
			final SynchronizationEventHandler   handler,
			final long id) 
		throws	IOException {
		
		final MonitorBlockedEnterEventImpl retValue;
		
		retValue = new MonitorBlockedEnterEventImpl(resReader, mapInfo, id);
		
		// The handler is optional; with null the event is only decoded and returned.
		if (handler != null)
			handler.handle(retValue);
		
		return retValue;
	}

	/**
	 * Variant that reads the id from the stream. hasCalculatedTime tells whether the stored
	 * safepoint time is already converted.
	 */
	public static MonitorBlockedEnterEventImpl read(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, 
			final SynchronizationEventHandler   handler,
			final boolean hasCalculatedTime) 
		throws	IOException {

		final MonitorBlockedEnterEventImpl retValue;

		retValue = new MonitorBlockedEnterEventImpl(resReader, mapInfo, hasCalculatedTime);

		if (handler != null)
			handler.handle(retValue);

		return retValue;
	}
	
	private MonitorBlockedEnterEventImpl(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, 
			final long                          id) 
		throws	IOException {
		super("monitor blocked enter event");
		
		this.id          = id; 
		this.threadIndex = resReader.readUint16();
		this.timeStamp   = resReader.readInt64();
		
		// The flag decides whether a blocker index follows. Reading the index unconditionally
		// would misalign every later field.
		this.blockerThreadAvail = resReader.readBoolean();
		this.blockerThreadIndex = 
			blockerThreadAvail ? resReader.readUint16() : (char) 0;
		
		this.stackTraceIndex = resReader.readStackTraceIndex();
		
		{
			final double tickLength;
			
			tickLength             = resReader.getSession().getSystemInfo().getOSCounterPeriod();
			// Raw tick count times the counter period, truncated toward zero by the cast. For
			// example, 2001 ticks at period 0.5 gives 1000.5, stored as 1000.
			this.cumulatedSafepointTime = (long)(resReader.readInt64() * tickLength);
		}
		
		// The object id encoding belongs to ObjectIdentificationEventImpl, and write uses its
		// matching writeObjectId.
		this.objectId    = ObjectIdentificationEventImpl.readObjectId(resReader);
		this.lockCount   = resReader.readInt64();		
	}

	private MonitorBlockedEnterEventImpl(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, 
			final boolean hasCalculatedTime) 
		throws	IOException {
		super("monitor blocked enter event");
		
		// The read order mirrors write: id, thread, timestamp, blocker flag, optional blocker,
		// stack trace, safepoint time, object id, lock count.
		this.id          = resReader.readInt64();
		this.threadIndex = resReader.readUint16();
		this.timeStamp   = resReader.readInt64();
		
		this.blockerThreadAvail = resReader.readBoolean();
		this.blockerThreadIndex =
			blockerThreadAvail ? resReader.readUint16() : (char) 0;
		
		this.stackTraceIndex = resReader.readStackTraceIndex();
		
		// Output produced by write stores the converted time, so it must be read with
		// hasCalculatedTime true. Otherwise the value would be multiplied by the period twice.
		if (hasCalculatedTime) {
		  this.cumulatedSafepointTime = resReader.readInt64();
		} else {
		  final double tickLength;

          tickLength = resReader.getSession().getSystemInfo().getOSCounterPeriod();
		  this.cumulatedSafepointTime = (long)(resReader.readInt64() * tickLength);
		}
		
		this.objectId    = ObjectIdentificationEventImpl.readObjectId(resReader);
		this.lockCount   = resReader.readInt64();       
	}
	
	public char getThreadIndex() {
		return threadIndex;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
	
	public int getStackTraceIndex() {
		return stackTraceIndex;
	}
	
	public boolean hasBlockerThread() {
		return blockerThreadAvail;
	}

	public char getBlockerThreadIndex() {
		return blockerThreadIndex;
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_BLOCKED_ENTER_EVENT;
	}

	public void print(ProfilingPrintStream printStream) {
		printStream.printlnPacketHeader(this);
		printStream.formatln("Id                  : %d", id);
		printStream.formatln("Timestamp           : %*t", timeStamp);
		// Char indices are widened to int so the %*T conversion receives a number rather than a
		// character.
		printStream.formatln("Blocked Thread      : %*T", (int)threadIndex);
		printStream.formatln("Stack trace : %*S", (Integer)getStackTraceIndex());
		// The blocker line is printed only when one was recorded, because the stored index means
		// nothing otherwise.
		if (blockerThreadAvail)
			printStream.formatln("Blocker Thread      : %*T", (int)blockerThreadIndex);		
		printStream.formatln("Cumulated safepoint time : %*D",   cumulatedSafepointTime);
		printStream.formatln("Object id          : %d",   objectId);
		printStream.formatln("Lock count         : %d", lockCount);
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		// Opens a packet tagged with this event's type code. The writes below must keep the order
		// the readers expect, and finalizePacket closes the packet.
		resourceWriter.initializePacket((short) 619);
		resourceWriter.writeInt64(this.id);		
		resourceWriter.writeUint16(this.threadIndex);
		resourceWriter.writeInt64(this.timeStamp);
		resourceWriter.writeBoolean(this.blockerThreadAvail);
		// The blocker index is written only behind a true flag, matching the conditional read.
		if (this.blockerThreadAvail)
			resourceWriter.writeUint16(this.blockerThreadIndex);
		resourceWriter.writeInt32(stackTraceIndex);
		resourceWriter.writeInt64(this.cumulatedSafepointTime);
		ObjectIdentificationEventImpl.writeObjectId(resourceWriter, this.objectId);
		resourceWriter.writeInt64(this.lockCount);
        resourceWriter.finalizePacket();
	}

	public long getCumulatedSafepointTime() {
		return cumulatedSafepointTime;
	}

	public long getObjectId() {
		return objectId;
	}

	public long getLockCount() {
		return lockCount;
	}

	public long getId() {
		return id;
	}

}
