/*
 * Decodes one packet describing a batch of same-class array allocations flagged as stack
 * allocations, carrying a stack trace index but no object id. The static read builds the event,
 * returns null if its thread is excluded by the filter, and otherwise passes it to every handler.
 * write re-encodes the fields in the order the constructor read them, always ending with the
 * inline byte.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.ArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class MultiArrayStackAllocationNoIdEventImpl
	extends AbstractAllocationEventImpl {
	private final ArrayClassObjectImpl classObject;
	private final int stackTraceIndex;
	private final int length;
	private final char threadIndex;
	private final char nrOfAllocations;
	private final byte inlineCount;

	/**
	 * A null filter accepts all threads; otherwise a false entry at the thread index drops the
	 * event before any handler sees it. Construction precedes the check so the reader always
	 * advances past the packet.
	 */
	public static MultiArrayStackAllocationNoIdEventImpl read(
		ResourceReader reader,
		AllocationEventHandler[] handlers,
		boolean[] threadFilterFlags
	) throws IOException {
		MultiArrayStackAllocationNoIdEventImpl result = new MultiArrayStackAllocationNoIdEventImpl(reader);
		if (threadFilterFlags != null) {
			char threadIndex = result.getThreadIndex();
			if (!threadFilterFlags[threadIndex]) {
				return null;
			}
		}
		for (AllocationEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}

	/**
	 * Fields are read as stack trace index, class, length, thread, count, then an inline byte only
	 * if the packet still has data, else 0. The length check is an assert and is skipped unless
	 * assertions are enabled.
	 */
	public MultiArrayStackAllocationNoIdEventImpl(ResourceReader reader) throws IOException {
		this.stackTraceIndex = reader.readStackTraceIndex();
		this.classObject = (ArrayClassObjectImpl) reader.readClassObject();
		this.length = reader.readInt32();
		this.threadIndex = reader.readUint16();
		this.nrOfAllocations = reader.readUint16();
		if (reader.hasNext()) {
			this.inlineCount = reader.readInt8();
		} else {
			this.inlineCount = 0;
		}
		assert length >= 0;
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ALLOCATION_EVENT;
	}

	@Override
	public ArrayClassObjectImpl getClassObject() {
		return classObject;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public long getObjectId() {
		return 0;
	}

	@Override
	public long getSize() {
		// Size of one array of this length, not scaled by nrOfAllocations.
		return getClassObject().getInstanceSize(length);
	}

	@Override
	public char getThreadIndex() {
		return threadIndex;
	}

	@Override
	public int getNrOfAllocations() {
		return nrOfAllocations;
	}

	@Override
	public void write(PacketResourceWriter writer) throws IOException {
		writer.initializePacket((short) 778);
		writer.writeInt32(stackTraceIndex);
		writer.writeInt32(classObject.getIndex());
		writer.writeInt32(length);
		writer.writeUint16(threadIndex);
		writer.writeUint16(nrOfAllocations);
		writer.writeInt8(inlineCount);
		writer.finalizePacket();
	}

	@Override
	public int getStackTraceIndex() {
		return stackTraceIndex;
	}

	@Override
	public int getNrOfInlinedTopFrames() {
		// Unsigned view of the stored byte, e.g. -1 becomes 255.
		return inlineCount & 0xFF;
	}

	@Override
	public String getPacketName() {
		return "multi array stack allocation without id event";
	}

	@Override
	public boolean isStackAllocation() {
		// Marks this packet kind as a stack allocation.
		return true;
	}
}
