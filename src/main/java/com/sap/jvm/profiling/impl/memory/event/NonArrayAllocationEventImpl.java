/*
 * Decodes a single allocation record carrying an object id, a class object, a thread index and an
 * optional inline-frame byte, and can write it back out. The stack trace index is not a field in
 * the record here: the constructor asks the reader for the index tied to the object id, so the id
 * has to be read first. read builds the event before the thread filter runs and gives accepted
 * events to every handler.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class NonArrayAllocationEventImpl extends AbstractAllocationEventImpl {
    private final long objectId;
    private final NonArrayClassObjectImpl classObject;
    private final int stackTraceIndex;
    private final char threadIndex;
    private final byte inlineCount;

    public static NonArrayAllocationEventImpl read(
            final ResourceReader reader, final AllocationEventHandler[] handlers,
            final boolean[] threadFilterFlags) throws IOException {
        NonArrayAllocationEventImpl event = new NonArrayAllocationEventImpl(reader);
        if (threadFilterFlags != null) {
            char threadIndex = event.getThreadIndex();
            // The unsigned 16-bit thread index is used directly as an array index, so the flags
            // must cover every index in the stream.
            if (!threadFilterFlags[threadIndex]) {
                return null;
            }
        }
        for (AllocationEventHandler handler : handlers) {
            handler.handle(event);
        }
        return event;
    }

    public NonArrayAllocationEventImpl(
        final ResourceReader reader) throws IOException {
        this.objectId = reader.readInt64();
        // This must come after the id is read, since the id is the lookup key.
        this.stackTraceIndex = reader.getStackTraceIndexForObjectId(objectId);
        this.classObject = (NonArrayClassObjectImpl) reader.readClassObject();
        this.threadIndex = reader.readUint16();
        // Without a trailing byte the inline count is 0.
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
        return 0;
    }

    @Override
    public long getObjectId() {
        return objectId;
    }

    @Override
    public long getSize() {
        return classObject.getInstanceSize();
    }

    @Override
    public char getThreadIndex() {
        return threadIndex;
    }

    @Override
    public int getNrOfAllocations() {
        // Each such record counts as exactly one allocation.
        return 1;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // write emits the stack trace index as an int32 between the object id and the class index,
        // a field the constructor does not read from the record.
        writer.initializePacket((short) 510);
        writer.writeInt64(objectId);
        writer.writeInt32(stackTraceIndex);
        writer.writeInt32(classObject.getIndex());
        writer.writeUint16(threadIndex);
        writer.writeInt8(inlineCount);
        writer.finalizePacket();
    }

    @Override
    public int getStackTraceIndex() {
        return stackTraceIndex;
    }
    
    @Override
    public int getNrOfInlinedTopFrames() {
        // Byte -128 masks to 128, which keeps the count in 0..255.
        return inlineCount  & 0xff;
    }

    @Override
    public String getPacketName() {
        return "non-array allocation event";
    }
}
