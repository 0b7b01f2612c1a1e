/*
 * Reentrant-lock exit event built on SyncExitEventImpl, which decodes and writes the fields; this
 * class adds the packet type, the name and the code. One static reader forwards the caller's
 * hasCalculatedTime flag and id, the other passes true and no id. Both dispatch the event to each
 * handler in array order before returning it.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.ReentrantLockExitEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

public final class ReentrantLockExitEventImpl extends SyncExitEventImpl implements ReentrantLockExitEvent {

	public static ReentrantLockExitEventImpl read(ResourceReader reader, MappingInformation mapInfo,
			SynchronizationEventHandler[] handlers, boolean hasCalculatedTime, long id) throws IOException {

		ReentrantLockExitEventImpl retValue = new ReentrantLockExitEventImpl(reader, mapInfo, hasCalculatedTime, id);

		for (SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}

		return retValue;
	}
	
	public static ReentrantLockExitEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler[] handlers) throws IOException {

		ReentrantLockExitEventImpl retValue = new ReentrantLockExitEventImpl(reader, mapInfo);

		for (SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}

		return retValue;
	}
	
	private ReentrantLockExitEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime,
			long id) throws IOException {
		// The trailing false is passed to the superclass here and in the other constructor, and
		// write passes false too, so decoding and encoding use the same setting.
		super(reader, mapInfo, hasCalculatedTime, id, false);
	}
	
	private ReentrantLockExitEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo, true, false);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.REENTRANT_LOCK_EXIT_EVENT;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Uses the same false as the constructors, so the written layout matches the one this
		// class reads.
		write(writer, (short) 630, false);
	}
	
	@Override
	public String getPacketName() {
		return "reentrant lock exit event";
	}
}
