/*
 * Reentrant-lock entered event built on SyncEnteredEventImpl, which does the decoding; this class
 * adds only the packet type, the name and the code given to the shared write. Its single static
 * reader decodes with the caller's hasCalculatedTime flag and then calls each handler in array
 * order before returning.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnteredEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

public final class ReentrantLockEnteredEventImpl extends SyncEnteredEventImpl implements ReentrantLockEnteredEvent {

	/**
	 * An empty handler array returns the event as decoded, and a null array throws
	 * NullPointerException.
	 */
	public static ReentrantLockEnteredEventImpl read(ResourceReader reader, MappingInformation mapInfo,
			SynchronizationEventHandler[] handlers, boolean hasCalculatedTime) throws IOException {
		ReentrantLockEnteredEventImpl retValue = new ReentrantLockEnteredEventImpl(reader, mapInfo, hasCalculatedTime);

		for (SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}

		return retValue;

	}

	private ReentrantLockEnteredEventImpl(ResourceReader reader, MappingInformation mapInfo,
			boolean hasCalculatedTime) throws IOException {
		super(reader, mapInfo, hasCalculatedTime);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.REENTRANT_LOCK_ENTERED_EVENT;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		write(writer, (short) 627);
	}
	
	@Override
	public String getPacketName() {
		return "reentrant lock entered event";
	}
}
