/*
 * Reentrant-lock enter event that reuses SyncEnterEventImpl for decoding and writing, and supplies
 * only its packet type, its name and the code passed to the shared write. There are two static
 * readers: one takes the hasCalculatedTime flag and an id from the caller, the other passes true
 * for the flag and no id. Both then hand the event to every handler in array order.
 */
package com.sap.jvm.profiling.impl.sync.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.sync.event.ReentrantLockEnterEvent;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

public final class ReentrantLockEnterEventImpl extends SyncEnterEventImpl implements ReentrantLockEnterEvent {

	public static ReentrantLockEnterEventImpl read(ResourceReader reader, MappingInformation mapInfo,
			SynchronizationEventHandler[] handlers, boolean hasCalculatedTime, long id) throws IOException {
		ReentrantLockEnterEventImpl retValue = new ReentrantLockEnterEventImpl(reader, mapInfo, hasCalculatedTime, id);

		for (SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}

		return retValue;
	}
	
	/**
	 * Variant for streams whose time is always treated as calculated; it passes true to the
	 * superclass instead of taking a flag.
	 */
	public static ReentrantLockEnterEventImpl read(ResourceReader reader, MappingInformation mapInfo, SynchronizationEventHandler[] handlers) throws IOException {
		
		ReentrantLockEnterEventImpl retValue = new ReentrantLockEnterEventImpl(reader, mapInfo);
	
		for (SynchronizationEventHandler handler : handlers) {
			handler.handle(retValue);
		}
		
		return retValue;
	}
	
	private ReentrantLockEnterEventImpl(ResourceReader reader, MappingInformation mapInfo, boolean hasCalculatedTime,
			long id) throws IOException {
		super(reader, mapInfo, hasCalculatedTime, id);
	}
	
	private ReentrantLockEnterEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		super(reader, mapInfo, true);
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.REENTRANT_LOCK_ENTER_EVENT;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		// Delegates to the superclass write, which receives this event's packet code.
		write(writer, (short) 629);
	}
	
	@Override
	public String getPacketName() {
		return "reentrant lock enter event";
	}
}
