/*
 * Decodes a stack-allocation record for one object that carries only a class object, a thread
 * index and an optional inline-frame byte, with no object id and no stack trace, and writes it
 * back in the same order. read always constructs the event, consuming the record, before the
 * thread filter decides between returning null and passing the event to each handler in turn.
 * Object id and stack trace index are reported as 0.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class NonArrayStackAllocationNoStackAndIdEventImpl extends AbstractAllocationEventImpl {
    private final NonArrayClassObjectImpl classObject;
    private final char threadIndex;
    private final byte inlineCount;

    public static NonArrayStackAllocationNoStackAndIdEventImpl read(
            final ResourceReader reader, final AllocationEventHandler[] handlers,
            final boolean[] threadFilterFlags
    ) throws IOException {
        NonArrayStackAllocationNoStackAndIdEventImpl event = new NonArrayStackAllocationNoStackAndIdEventImpl(
                reader);
        if (threadFilterFlags != null) {
            char threadIndex = event.getThreadIndex();
            // The char thread index indexes the flags directly; an index past the array's end
            // throws ArrayIndexOutOfBoundsException.
            if (!threadFilterFlags[threadIndex]) {
                return null;
            }
        }
        for (AllocationEventHandler handler : handlers) {
            handler.handle(event);
        }
        return event;
    }

    public NonArrayStackAllocationNoStackAndIdEventImpl(
            final ResourceReader reader
    ) throws IOException {
        // The class object opens the record, and the thread index follows as an unsigned 16-bit
        // value.
        this.classObject = (NonArrayClassObjectImpl) reader.readClassObject();
        this.threadIndex = reader.readUint16();
        // The inline byte is optional and defaults to 0 when the record ends here.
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
        // This is the size of one instance of the class; getLength stays 0 for non-array objects.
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
        // The inline byte is written unconditionally, so a record read without it gains one when
        // it is written again.
        writer.initializePacket((short) 771);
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
        return 0;
    }
    
    @Override
    public int getNrOfInlinedTopFrames() {
        // A stored byte of -1 reports 255.
        return inlineCount  & 0xff;
    }

    @Override
    public String getPacketName() {
        return "non-array stack allocation without id and stack event";
    }
}
