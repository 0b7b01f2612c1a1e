/*
 * Decodes an allocation record with an object id, a class object, a thread index and an optional
 * inline-frame byte, but no stack trace, and writes those fields back in the same order. Unlike
 * the record that looks up a stack trace from its id, this one reports stack trace index 0 while
 * keeping the real id. read fully constructs the event, then filters by thread and calls each
 * handler on accepted events.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class NonArrayAllocationNoStackEventImpl extends AbstractAllocationEventImpl {
    private final long objectId;
    private final NonArrayClassObjectImpl classObject;
    private final char threadIndex;
    private final byte inlineCount;

    public static NonArrayAllocationNoStackEventImpl read(
            final ResourceReader reader, final AllocationEventHandler[] handlers,
            final boolean[] threadFilterFlags) throws IOException {
        NonArrayAllocationNoStackEventImpl event = new NonArrayAllocationNoStackEventImpl(
                reader);
        if (threadFilterFlags != null) {
            char threadIndex = event.getThreadIndex();
            // Any thread index beyond the flags array length throws
            // ArrayIndexOutOfBoundsException, so the array must span all thread indices.
            if (!threadFilterFlags[threadIndex]) {
                return null;
            }
        }
        for (AllocationEventHandler handler : handlers) {
            handler.handle(event);
        }
        return event;
    }

    public NonArrayAllocationNoStackEventImpl(
            final ResourceReader reader) throws IOException {
        // The 64-bit id is the first field, read before the class object.
        this.objectId = reader.readInt64();
        this.classObject = (NonArrayClassObjectImpl) reader.readClassObject();
        this.threadIndex = reader.readUint16();
        // The inline count is 0 when the record has no trailing byte.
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
        // One record is one allocation.
        return 1;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The layout mirrors the constructor: int64 id, int32 class index, uint16 thread, int8
        // inline count.
        writer.initializePacket((short) 512);
        writer.writeInt64(objectId);
        writer.writeInt32(classObject.getIndex());
        writer.writeUint16(threadIndex);
        writer.writeInt8(inlineCount);
        writer.finalizePacket();
    }

    @Override
    public int getStackTraceIndex() {
        return 0;
    }

    @Override
    public int getNrOfInlinedTopFrames() {
        // Byte 0x80, read as -128, reports 128.
        return inlineCount & 0xFF;
    }

    @Override
    public String getPacketName() {
        return "non-array allocation without stack event";
    }
}
