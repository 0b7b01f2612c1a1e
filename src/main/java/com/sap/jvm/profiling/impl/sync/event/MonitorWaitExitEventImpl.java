/*
 * Decodes a monitor wait-exit record holding thread index, timestamp, safepoint time and an exit
 * type into an immutable event, then notifies every registered synchronization handler. The static
 * read builds the event through the private constructor and dispatches it in handler array order.
 * Write re-emits the same four fields in the same order and turns the exit type back into its
 * one-byte value.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.MonitorWaitExitEvent;
import com.sap.jvm.profiling.sync.event.MonitorWaitExitType;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

public final class MonitorWaitExitEventImpl extends ProfilingPacketImpl implements MonitorWaitExitEvent {
	private final char	threadIndex;
	private final long	timeStamp;
	private final long cumulatedSafepointTime;
	/**
	 * Resolved from a raw byte by MonitorWaitExitType.get; write relies on getValue to produce
	 * that byte again.
	 */
	private final MonitorWaitExitType exitType;
	
	
	/**
	 * Handlers run only after the event is fully built; an exception from any handler propagates
	 * and skips the later ones.
	 */
	public static MonitorWaitExitEventImpl read(ResourceReader reader, MappingInformation mapInfo,
                                                SynchronizationEventHandler[] handlers, boolean hasCalculatedTime) throws IOException {
		MonitorWaitExitEventImpl retValue = new MonitorWaitExitEventImpl(reader, mapInfo, hasCalculatedTime);

		for (SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		
		return retValue;
	}
	
	private MonitorWaitExitEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime) throws IOException {
		threadIndex = reader.readUint16();
		timeStamp = reader.readInt64();
		// Example of the tick path below: 1000 raw ticks with a counter period of 2.0 are stored
		// as 2000.
		if (hasCalculatedTime) {
			this.cumulatedSafepointTime = reader.readInt64();
		} else {
			//converting the cumulatedSafepointTime from ticks using the OS counter period
			double tickLength = reader.getSession().getSystemInfo().getOSCounterPeriod();
			this.cumulatedSafepointTime = (long)(reader.readInt64() * tickLength);	
		}
		// The exit type is the final field and can only be read after the safepoint time has been
		// consumed.
		exitType = MonitorWaitExitType.get(reader.readInt8());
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
		return ProfilingPacketType.MONITOR_WAIT_EXIT_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		stream.formatln("Timestamp        : %*t", timeStamp);
		stream.formatln("Unblocked Thread : %*T", (int)threadIndex); 
		stream.formatln("Cumulated safepoint time : %*D", cumulatedSafepointTime);
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 622);
		writer.writeUint16(threadIndex);
		writer.writeInt64(timeStamp);
		writer.writeInt64(cumulatedSafepointTime);
		// Writes the byte form back in the slot the constructor reads last.
		writer.writeInt8(exitType.getValue());
		writer.finalizePacket();
	}
	
	@Override
	public long getCumulatedSafepointTime() {
		return this.cumulatedSafepointTime;
	}

	@Override
	public MonitorWaitExitType getExitType() {
		return exitType;
	}


	@Override
	public String getPacketName() {
		return "monitor wait exit event";
	}
	
}
