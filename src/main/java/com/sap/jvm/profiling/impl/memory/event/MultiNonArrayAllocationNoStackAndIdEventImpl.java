/*
 * Decodes one packet describing a batch of same-class non-array allocations carrying neither an
 * object id nor a stack trace index. The static read constructs the event, returns null if the
 * thread filter excludes it, and otherwise hands it to every handler. write emits class index,
 * thread, count and inline byte in the same order the constructor reads them.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class MultiNonArrayAllocationNoStackAndIdEventImpl
	extends AbstractAllocationEventImpl {
	private final NonArrayClassObjectImpl classObject;
	private final char threadIndex;
	private final char nrOfAllocations;
	private final byte inlineCount;

	/**
	 * Construction happens before filtering so the reader always moves past this packet; a
	 * filtered event returns null and reaches no handler.
	 */
	public static MultiNonArrayAllocationNoStackAndIdEventImpl read(
		ResourceReader reader,
		AllocationEventHandler[] handlers,
		boolean[] threadFilterFlags
	) throws IOException {
		MultiNonArrayAllocationNoStackAndIdEventImpl result = new MultiNonArrayAllocationNoStackAndIdEventImpl(reader);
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
	 * Read order is class, thread, count, then an inline byte only if more data remains, otherwise
	 * 0.
	 */
	public MultiNonArrayAllocationNoStackAndIdEventImpl(ResourceReader reader) throws IOException {
		this.classObject = (NonArrayClassObjectImpl) reader.readClassObject();
		this.threadIndex = reader.readUint16();
		this.nrOfAllocations = reader.readUint16();
		if (reader.hasNext()) {
			this.inlineCount = reader.readInt8();
		} else {
			this.inlineCount = 0;
		}
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.ALLOCATION_EVENT;
	}

	@Override
	public NonArrayClassObjectImpl getClassObject() {
		return classObject;
	}

	@Override
	public int getLength() {
		// No length exists for non-array objects, so 0 is returned.
		return 0;
	}

	@Override
	public long getObjectId() {
		return 0;
	}

	@Override
	public long getSize() {
		// Per-instance size of the class, independent of nrOfAllocations.
		return classObject.getInstanceSize();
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
		writer.initializePacket((short) 529);
		writer.writeInt32(classObject.getIndex());
		writer.writeUint16(threadIndex);
		writer.writeUint16(nrOfAllocations);
		writer.writeInt8(inlineCount);
		writer.finalizePacket();
	}

	@Override
	public int getStackTraceIndex() {
		// This packet carries no stack trace index, so 0 is reported.
		return 0;
	}

	@Override
	public int getNrOfInlinedTopFrames() {
		// Masks the signed byte into 0..255, e.g. -128 yields 128.
		return inlineCount & 0xFF;
	}

	@Override
	public String getPacketName() {
		return "multi non-array allocation without id and stack event";
	}
}
