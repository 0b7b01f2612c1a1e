/*
 * Decodes, prints and re-encodes the event for a thread that blocks while entering a reentrant
 * lock. It carries the blocked thread, timestamp, optional blocker thread, stack trace index,
 * cumulated safepoint time, lock object id and lock count. read builds the event from a
 * ResourceReader, hands it to an optional handler and returns it. write emits the fields in
 * exactly the order the constructor reads them, with no leading id, so both must be changed
 * together.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.ReentrantLockBlockedEnterEvent;
import com.sap.jvm.profiling.synchronization.event.SynchronizationEventHandler;

import java.io.IOException;

public final class ReentrantLockBlockedEnterEventImpl 
extends ProfilingPacketImpl 
implements ReentrantLockBlockedEnterEvent {
	
	private final char    threadIndex;
	private final long    timeStamp;
	private final int     stackTraceIndex;
	/**
	 * Zero when no blocker was recorded, but zero is also a valid index, so check hasBlockerThread
	 * before using it.
	 */
	private final char    blockerThreadIndex;
	private final boolean blockerThreadAvail;
	/**
	 * Stored in converted form; the constructor shows how raw ticks are scaled.
	 */
	private final long    cumulatedSafepointTime;
	private final long    objectId;
	private final long    lockCount;

	public static ReentrantLockBlockedEnterEventImpl read(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, 
			final SynchronizationEventHandler   handler,
			final boolean hasCalculatedTime) 
		throws	IOException {

		final ReentrantLockBlockedEnterEventImpl retValue;

		retValue = new ReentrantLockBlockedEnterEventImpl(resReader, mapInfo, hasCalculatedTime);

		// The handler may be null, in which case the event is only returned.
		if (handler != null)
			handler.handle(retValue);

		return retValue;
	}

	private ReentrantLockBlockedEnterEventImpl(
			final ResourceReader                resReader, 
			final MappingInformation            mapInfo, 
			final boolean hasCalculatedTime) 
		throws	IOException {
		super("reentrant lock blocked enter event");
		
		this.threadIndex = resReader.readUint16();
		this.timeStamp   = resReader.readInt64();
		
		// The flag must be read before the optional blocker index. Reading the index
		// unconditionally would misalign every later field.
		this.blockerThreadAvail = resReader.readBoolean();
		this.blockerThreadIndex =
			blockerThreadAvail ? resReader.readUint16() : (char) 0;
		
		this.stackTraceIndex = resReader.readStackTraceIndex();
		
		// True means the stream already holds the converted time. False means a tick count that is
		// multiplied by the OS counter period, with any fraction dropped by the cast; for example,
		// 401 ticks at 2.5 gives 1002.5, stored as 1002.
		if (hasCalculatedTime) {
		  this.cumulatedSafepointTime = resReader.readInt64();
		} else {
		  final double tickLength;

		  tickLength = resReader.getSession().getSystemInfo().getOSCounterPeriod();
		  this.cumulatedSafepointTime =
	         (long)(resReader.readInt64() * tickLength);
	    }
		
		// The object id format is defined by ObjectIdentificationEventImpl and must match
		// writeObjectId in write.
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
		return ProfilingPacketType.REENTRANT_LOCK_BLOCKED_ENTER_EVENT;
	}

	public void print(ProfilingPrintStream printStream) {
		printStream.printlnPacketHeader(this);
		printStream.formatln("Timestamp           : %*t", timeStamp);
		// The thread index is widened to int so %*T gets a number instead of a character.
		printStream.formatln("Blocked Thread      : %*T", (int)threadIndex);
		printStream.formatln("Stack trace : %*S", (Integer)getStackTraceIndex());
		// The blocker line appears only when a blocker was recorded.
		if (blockerThreadAvail)
			printStream.formatln("Blocker Thread      : %*T", (int)blockerThreadIndex);		
		printStream.formatln("Cumulated safepoint time : %*D",   cumulatedSafepointTime);
		printStream.formatln("Object id          : %d",   objectId);
		printStream.formatln("Lock count         : %d", lockCount);
	}

	@Override
	public void write(ResourceWriter resourceWriter) throws IOException {
		// Opens a packet tagged with this event's type code; finalizePacket at the end closes it.
		resourceWriter.initializePacket((short) 626);
		resourceWriter.writeUint16(this.threadIndex);
		resourceWriter.writeInt64(this.timeStamp);
		resourceWriter.writeBoolean(this.blockerThreadAvail);
		// The blocker index is emitted only after a true flag, matching the conditional read.
		if (this.blockerThreadAvail)
			resourceWriter.writeUint16(this.blockerThreadIndex);
		resourceWriter.writeInt32(stackTraceIndex);
		// The converted time is written, so a reader of this output must pass hasCalculatedTime
		// true.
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

}
