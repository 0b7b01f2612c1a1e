/*
 * Decodes an allocation record that holds only a class object, a thread index and an optional
 * inline-frame byte, with neither object id nor stack trace, and writes it back in that order.
 * read builds the event before consulting the thread filter, returning null for rejected threads
 * and otherwise handing the event to each handler. Object id and stack trace index both read as 0.
 */
package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.memory.event.AllocationEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class NonArrayAllocationNoStackAndIdEventImpl extends AbstractAllocationEventImpl {
    private final NonArrayClassObjectImpl classObject;
    private final char threadIndex;
    private final byte inlineCount;

    public static NonArrayAllocationNoStackAndIdEventImpl read(
            final ResourceReader reader, final AllocationEventHandler[] handlers,
            final boolean[] threadFilterFlags) throws IOException {
        NonArrayAllocationNoStackAndIdEventImpl event = new NonArrayAllocationNoStackAndIdEventImpl(
                reader);
        // A null flags array turns filtering off, so every event reaches the handlers.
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

    public NonArrayAllocationNoStackAndIdEventImpl(
            final ResourceReader reader) throws IOException {
        // The class object is the first field of this record, so nothing may be read before it.
        this.classObject = (NonArrayClassObjectImpl) reader.readClassObject();
        this.threadIndex = reader.readUint16();
        // A missing trailing byte leaves the inline count at 0.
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
        // This is the instance size of the class, since a non-array object's size is fixed by its
        // class.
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
        // There are only three payload fields: the class index as int32, the thread as uint16,
        // then the inline byte.
        writer.initializePacket((short) 516);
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
        // A byte of -1 masks to 255.
        return inlineCount  & 0xff;
    }

    @Override
    public String getPacketName() {
        return "non-array allocation without id and stack event";
    }
}
