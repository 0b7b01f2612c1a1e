/*
 * Decodes a record for one allocation flagged as a stack allocation, carrying a stack trace index,
 * a class object, a thread index and an optional inline-frame byte but no object id, and writes it
 * back in that order. read constructs the event first, so the record is always consumed. It then
 * either returns null for a filtered thread or passes the event to every handler.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class NonArrayStackAllocationNoIdEventImpl extends AbstractAllocationEventImpl {
    private final NonArrayClassObjectImpl classObject;
    private final int stackTraceIndex;
    private final char threadIndex;
    private final byte inlineCount;

    public static NonArrayStackAllocationNoIdEventImpl read(
            final ResourceReader reader, final AllocationEventHandler[] handlers,
            final boolean[] threadFilterFlags) throws IOException {
        NonArrayStackAllocationNoIdEventImpl event = new NonArrayStackAllocationNoIdEventImpl(
                reader);
        // Filtering is skipped entirely when no flags array is given.
        if (threadFilterFlags != null) {
            char threadIndex = event.getThreadIndex();
            if (!threadFilterFlags[threadIndex]) {
                return null;
            }
        }
        for (AllocationEventHandler handler : handlers) {
            handler.handle(event);
        }
        return event;
    }

    public NonArrayStackAllocationNoIdEventImpl(
            final ResourceReader reader) throws IOException {
        // Unlike the variant that derives the stack trace index from an object id, this record
        // stores the index itself, ahead of the class object.
        this.stackTraceIndex = reader.readStackTraceIndex();
        this.classObject = (NonArrayClassObjectImpl) reader.readClassObject();
        this.threadIndex = reader.readUint16();
        // A record that stops after the thread index gives inline count 0.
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

    /**
     * No id is carried, so 0 is returned.
     */
    @Override
    public long getObjectId() {
        return 0;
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
        return 1;
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The written order matches the read order: int32 stack trace index, int32 class index,
        // uint16 thread, int8 inline count.
        writer.initializePacket((short) 769);
        writer.writeInt32(stackTraceIndex);
        writer.writeInt32(classObject.getIndex());
        writer.writeUint16(threadIndex);
        writer.writeInt8(inlineCount);
        writer.finalizePacket();
    }

    @Override
    public boolean isStackAllocation() {
        return true;
    }

    @Override
    public int getStackTraceIndex() {
        return stackTraceIndex;
    }
    
    @Override
    public int getNrOfInlinedTopFrames() {
        // Masking gives 0..255; byte -2 gives 254.
        return inlineCount  & 0xff;
    }

    @Override
    public String getPacketName() {
        return "non-array stack allocation without id event";
    }
}
