/*
 * Decodes, prints and re-encodes the event for a thread that is no longer blocked on a reentrant
 * lock. The event carries a thread index, a timestamp and a cumulated safepoint time. read builds
 * the event from a ResourceReader, hands it to an optional handler and returns it, and write emits
 * the same three fields in the order they are read.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.ReentrantLockBlockedExitEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public final class ReentrantLockBlockedExitEventImpl 
extends ProfilingPacketImpl 
implements ReentrantLockBlockedExitEvent {
	
	/**
	 * Unsigned 16-bit index held in a char. It is widened to int before printing so %*T gets a
	 * number.
	 */
	private final char threadIndex;
	private final long timeStamp;
	private final long cumulatedSafepointTime;
	
	public static ReentrantLockBlockedExitEventImpl read(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, 
			final SynchronizationEventHandler   handler,
			final boolean hasCalculatedTime) 
		throws	IOException {
		
		final ReentrantLockBlockedExitEventImpl retValue;
		
		retValue = new ReentrantLockBlockedExitEventImpl(resReader, mapInfo, hasCalculatedTime);
		
		// With a null handler no call is made, and the event is still returned.
		if (handler != null)
			handler.handle(retValue);
		
		return retValue;
	}
	
	private ReentrantLockBlockedExitEventImpl(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, final boolean hasCalculatedTime) 
		throws	IOException {
		super("reentrant lock blocked exit event");
		
		this.threadIndex = resReader.readUint16();
		this.timeStamp   = resReader.readInt64();

		// Without precomputed time the stream holds ticks, scaled by the counter period and
		// truncated. For example, 5 ticks at period 0.25 gives 1.25, stored as 1.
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
		return ProfilingPacketType.REENTRANT_LOCK_BLOCKED_EXIT_EVENT;
	}

	public void print(ProfilingPrintStream printStream) {
		printStream.printlnPacketHeader(this);
		printStream.formatln("Timestamp        : %*t", timeStamp);
		printStream.formatln("Unblocked Thread : %*T", (int)threadIndex);
		printStream.formatln("Cumulated safepoint time : %*D",   cumulatedSafepointTime);
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		// Tags the packet with this event's type code before the fields; finalizePacket must
		// follow the last field.
		resourceWriter.initializePacket((short) 627);		
		resourceWriter.writeUint16(this.threadIndex);
		resourceWriter.writeInt64(this.timeStamp);
		// The already converted time is written, so re-reading must use hasCalculatedTime true, or
		// the period is applied twice.
		resourceWriter.writeInt64(this.cumulatedSafepointTime);
        resourceWriter.finalizePacket();
	}

	public long getCumulatedSafepointTime() {
		return cumulatedSafepointTime;
	}

}
