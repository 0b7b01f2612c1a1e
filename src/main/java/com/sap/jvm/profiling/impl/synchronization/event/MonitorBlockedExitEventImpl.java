/*
 * Decodes, prints and re-encodes the event for a thread that stops being blocked on a monitor. The
 * event carries a thread index, a timestamp and a cumulated safepoint time. read builds it from a
 * ResourceReader, passes it to an optional handler and returns it, and write emits the three
 * fields in the order they are read.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.MonitorBlockedExitEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public final class MonitorBlockedExitEventImpl 
extends ProfilingPacketImpl 
implements MonitorBlockedExitEvent {
	
	/**
	 * Unsigned 16-bit thread index held in a char, with a range of 0 to 65535.
	 */
	private final char threadIndex;
	private final long timeStamp;
	private final long cumulatedSafepointTime;
	
	public static MonitorBlockedExitEventImpl read(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, 
			final SynchronizationEventHandler   handler,
			final boolean hasCalculatedTime) 
		throws	IOException {
		
		final MonitorBlockedExitEventImpl retValue;
		
		retValue = new MonitorBlockedExitEventImpl(resReader, mapInfo, hasCalculatedTime);
		
		// With a null handler the event is only decoded and returned.
		if (handler != null)
			handler.handle(retValue);
		
		return retValue;
	}
	
	private MonitorBlockedExitEventImpl(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, final boolean hasCalculatedTime) 
		throws	IOException {
		super("monitor blocked exit event");
		
		this.threadIndex = resReader.readUint16();
		this.timeStamp   = resReader.readInt64();

		// When true the stored value is taken as is. When false it is a tick count, scaled by the
		// OS counter period and truncated; for example, 7 ticks at 0.5 gives 3.5, stored as 3.
		if (hasCalculatedTime) {
		  this.cumulatedSafepointTime = resReader.readInt64();
		} else {
		  final double tickLength;

		  tickLength = resReader.getSession().getSystemInfo().getOSCounterPeriod();
		  this.cumulatedSafepointTime = 
	         (long)(resReader.readInt64() * tickLength);
	    }
		
	}
	
	public char getThreadIndex() {
		return threadIndex;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITOR_BLOCKED_EXIT_EVENT;
	}

	public void print(ProfilingPrintStream printStream) {
		printStream.printlnPacketHeader(this);
		// The char is widened to int so %*T receives a number, not a character.
		printStream.formatln("Unblocked Thread : %*T", (int)threadIndex);
		printStream.formatln("Timestamp        : %*t", timeStamp);
		printStream.formatln("Cumulated safepoint time : %*D",   cumulatedSafepointTime);
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		resourceWriter.initializePacket((short) 620);		
		resourceWriter.writeUint16(this.threadIndex);
		resourceWriter.writeInt64(this.timeStamp);
		// Writes the converted time, so this packet must be read back with hasCalculatedTime true
		// to avoid scaling it twice.
		resourceWriter.writeInt64(this.cumulatedSafepointTime);
        resourceWriter.finalizePacket();
	}

	public long getCumulatedSafepointTime() {
		return cumulatedSafepointTime;
	}

}
