/*
 * Base class for monitor-exit events in the profiling stream. A subclass constructor decodes a
 * fixed sequence of fields from a ResourceReader, the getters expose them, print renders them as
 * labelled lines, and write encodes them back in the same order under a packet type the subclass
 * supplies. Subclasses pass withSuccessor to say whether their layout has the successor-thread
 * fields, and hasCalculatedTime to say whether the safepoint time is already converted. All fields
 * are final, so an instance does not change once it is read.
 */
package com.sap.jvm.profiling.impl.synchronization.event;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.event.ObjectIdentificationEventImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.synchronization.event.SyncExitEvent;

import java.io.IOException;

public abstract class SyncExitEventImpl extends ProfilingPacketImpl implements
		SyncExitEvent {

	private final long id;
	private final char threadIndex;
	private final long timeStamp;
	private final char successorThreadIndex;
	private final boolean successorThreadAvail;
	private final long cumulatedSafepointTime;
	private final long objectId;
	private final int stackTraceIndex;
	private final long lockCount;

	/**
	 * Reads the event with an id that was already read by the caller.
	 */
	protected SyncExitEventImpl(String name, ResourceReader reader,
			MappingInformation mapInfo, boolean hasCalculatedTime,
			long id, boolean withSuccessor) throws IOException {
		super(name);
		// The caller has already consumed the id, so the reader must be positioned at the thread
		// index; the remaining reads match the other constructor step for step.
		this.id = id;
		threadIndex = reader.readUint16();
		timeStamp = reader.readInt64();
		// Without withSuccessor nothing is read for the successor: the flag stays false and the
		// index stays 0, and the index is read only when the flag is true.
		successorThreadAvail = withSuccessor ? reader.readBoolean() : false;
		successorThreadIndex = successorThreadAvail ? reader.readUint16()
				: (char) 0;
		if (hasCalculatedTime) {
			cumulatedSafepointTime = reader.readInt64();
		} else {
			// the raw value is given in OS counter ticks
			double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
			// Raw ticks are scaled by the tick length, and the cast truncates toward zero: 1000
			// ticks with a period of 0.5 give 500, while 1 tick with a period of 0.3 gives 0.
			cumulatedSafepointTime = (long) ((double) reader.readInt64() * tickLength);
		}
		objectId = ObjectIdentificationEventImpl.readObjectId(reader);
		stackTraceIndex = reader.readStackTraceIndex();
		lockCount = reader.readInt64();
	}
	
	protected SyncExitEventImpl(String name, ResourceReader reader,
			MappingInformation mapInfo, boolean hasCalculatedTime,
			boolean withSuccessor) throws IOException {
		super(name);
		// Here the id comes first in the stream, ahead of the thread index.
		id = reader.readInt64();
		threadIndex = reader.readUint16();
		timeStamp = reader.readInt64();
		successorThreadAvail = withSuccessor ? reader.readBoolean() : false;
		successorThreadIndex = successorThreadAvail ? reader.readUint16()
				: (char) 0;
		if (hasCalculatedTime) {
			cumulatedSafepointTime = reader.readInt64();
		} else {
			// the raw value is given in OS counter ticks
			double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
			cumulatedSafepointTime = (long) ((double) reader.readInt64() * tickLength);
		}
		objectId = ObjectIdentificationEventImpl.readObjectId(reader);
		stackTraceIndex = reader.readStackTraceIndex();
		lockCount = reader.readInt64();
	}

	/**
	 * @return the cumulatedSafepointTime
	 */
	public long getCumulatedSafepointTime() {
		return cumulatedSafepointTime;
	}

	/**
	 * @return the objectId
	 */
	public long getObjectId() {
		return objectId;
	}

	/**
	 * @return the successorThreadIndex
	 */
	protected char getSuccessorThreadIndex() {
		return successorThreadIndex;
	}

	/**
	 * @return the threadIndex
	 */
	public char getThreadIndex() {
		return threadIndex;
	}

	/**
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * @return whether a successor thread is available
	 */
	protected boolean hasSuccessorThread() {
		return successorThreadAvail;
	}

	/**
	 * The successor thread line appears only when the event carried one, and the safepoint time
	 * shown is the converted value.
	 */
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Id                  : %d",
				this.id);
		stream.formatln("Timestamp           : %*t", timeStamp);
		stream.formatln("Exiting Thread      : %*T", (int) threadIndex);
		stream.formatln("Stack trace : %*S", getStackTraceIndex());
		if (this.successorThreadAvail) {
			stream.formatln("Successor Thread     : %*T", (int) successorThreadIndex);
		}
		stream.formatln("Cumulated safepoint time : %*D",
				this.cumulatedSafepointTime);
		stream.formatln("Object id          : %d", this.objectId);
		stream.formatln("Lock count         : %d", this.lockCount);
	}

	/**
	 * Writes in the order the constructors read. withSuccessor must match the layout given to the
	 * constructor, and the successor index is written only after a true flag. The safepoint time
	 * is written already converted, so reading it back needs hasCalculatedTime true to avoid
	 * scaling it twice.
	 */
	protected void write(ResourceWriter writer, short type,
			boolean withSuccessor) throws IOException {
		writer.initializePacket(type);
		writer.writeInt64(this.id);
		writer.writeUint16(this.threadIndex);
		writer.writeInt64(this.timeStamp);
		if (withSuccessor) {
			writer.writeBoolean(this.successorThreadAvail);
			if (this.successorThreadAvail) {
				writer.writeUint16(this.successorThreadIndex);
			}
		}
		writer.writeInt64(this.cumulatedSafepointTime);
		ObjectIdentificationEventImpl.writeObjectId(writer, this.objectId);
		writer.writeInt32(this.stackTraceIndex);
		writer.writeInt64(this.lockCount);
		writer.finalizePacket();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.synchronization.event.SyncExitEvent#getStackTraceIndex()
	 */
	public int getStackTraceIndex() {
		return stackTraceIndex;
	}

	/**
	 * @return the lockCount
	 */
	public long getLockCount() {
		return lockCount;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}


}
