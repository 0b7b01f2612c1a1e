/*
 * Decodes an allocation record that stands for several allocations of one class on one thread,
 * with no object id and no stack trace, and can write it back in the same field order. The static
 * read always builds the event first, so its bytes are consumed even when the thread filter
 * rejects it. Accepted events go to each handler in array order. The event reports itself as a
 * stack allocation.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class MultiNonArrayStackAllocationNoStackAndIdEventImpl extends AbstractAllocationEventImpl {
    private final NonArrayClassObjectImpl classObject;
    private final char threadIndex;
    private final char nrOfAllocations;
    private final byte inlineCount;

    /**
     * Returns null for a filtered-out thread, and then no handler is called. A non-null flags
     * array must be long enough for every thread index that can occur.
     */
    public static MultiNonArrayStackAllocationNoStackAndIdEventImpl read(
            final ResourceReader reader, final AllocationEventHandler[] handlers,
            final boolean[] threadFilterFlags) throws IOException {
        MultiNonArrayStackAllocationNoStackAndIdEventImpl event = new MultiNonArrayStackAllocationNoStackAndIdEventImpl(
                reader);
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

    public MultiNonArrayStackAllocationNoStackAndIdEventImpl(
            final ResourceReader reader) throws IOException {
        // The cast throws ClassCastException if the reader yields another kind of class object.
        this.classObject = (NonArrayClassObjectImpl) reader.readClassObject();
        this.threadIndex = reader.readUint16();
        this.nrOfAllocations = reader.readUint16();
        // The inline-count byte is optional; a record that ends after the allocation count gives
        // 0.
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
        return 0;
    }

    @Override
    public long getSize() {
        // This is one instance's size; it is not multiplied by nrOfAllocations.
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
        // The class is written as its int32 index, and the inline byte is always written, even
        // when it was defaulted to 0.
        writer.initializePacket((short) 777);
        writer.writeInt32(classObject.getIndex());
        writer.writeUint16(threadIndex);
        writer.writeUint16(nrOfAllocations);
        writer.writeInt8(inlineCount);
        writer.finalizePacket();
    }

    @Override
    public boolean isStackAllocation() {
        return true;
    }

    @Override
    public int getStackTraceIndex() {
        return 0;
    }

    @Override
    public int getNrOfInlinedTopFrames() {
        // Masking makes the signed byte 0..255, so a stored -1 reports 255 frames.
        return inlineCount & 0xFF;
    }

    @Override
    public String getPacketName() {
        return "multi non-array stack allocation without id and stack event";
    }
}
