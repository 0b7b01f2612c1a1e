package com.sap.jvm.profiling.impl.core.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.ObjectIdentificationEvent;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.sync.event.SynchronizationEventHandler;

import java.io.IOException;

/**
 * This class provides access to the data and functions of profiling event "ObjectIdentificationEvent".
 */
public final class ObjectIdentificationEventImpl extends ProfilingPacketImpl implements ObjectIdentificationEvent {
    
    /** Shift to cut off the lower bits of the object id. These lower
     *  bits are expected to be all zero.
     */
    private static final int OBJECT_ID_SHIFT = 26;
    
    /**
     * Held with the 26 low bits already shifted off (see readObjectId).
     */
    private long objectId;
    private ClassObject classObject;
    
    
    /**
     * The event is fully read before each handler gets it, in array order. With an empty array,
     * the event is simply returned.
     */
    public static ObjectIdentificationEventImpl read (ResourceReader reader,
                                                      SynchronizationEventHandler[] handlers) throws IOException {
        ObjectIdentificationEventImpl retValue = new ObjectIdentificationEventImpl(reader);
        for (SynchronizationEventHandler handler : handlers) {
            handler.handle(retValue);
        }
        return retValue;
    }

    private ObjectIdentificationEventImpl(ResourceReader reader) throws IOException {
        objectId = readObjectId(reader);
        classObject = reader.readClassObject();
    }

    @Override
    public long getObjectId() {
        return objectId;
    }

    @Override
    public ClassObject getClassObject() {
        return classObject;
    }

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.OBJECT_IDENTIFICATION_EVENT;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("Object Id    : %d", objectId);
        stream.formatln("Class        : %s", classObject.getFullName());
    }
    
    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // 603 is this event's packet type code. The body is the object id, then the class written
        // as its 32-bit index.
        writer.initializePacket((short) 603);
        writeObjectId(writer, objectId);
        writer.writeInt32(classObject.getIndex());
        writer.finalizePacket();
    }
    
    /**
     * Reads an object id, cutting off its OBJECT_ID_SHIFT least significant bits.
     *
     * @param reader	resource reader used for reading the object id
     * @return	object id
     * @throws IOException	if reading the object id fails
     */
    public static long readObjectId(ResourceReader reader) throws IOException {
        
        long tmpId = reader.readInt64();
        // This is an arithmetic shift, so the sign is kept. For example, 2^32 >> 26 gives 64, and
        // writeObjectId turns 64 back into 2^32.
        long result = tmpId >> OBJECT_ID_SHIFT;
        
        // This check runs only with assertions enabled. Otherwise any non-zero low bits are
        // silently dropped.
        assert (tmpId == (result << OBJECT_ID_SHIFT));
        
        return result;
    }
    
    /**
     * Writes the object id as a 64 bit value, shifted back by OBJECT_ID_SHIFT bits.
     *
     * @param writer	{@link ResourceWriter} to write the object id to
     * @param id		object id to write
     * @throws IOException	if writing the object id fails
     */
    public static void writeObjectId(ResourceWriter writer, long id) throws IOException {
        // Shifting left drops the top 26 bits, so only ids that fit in 38 bits survive a
        // read/write round trip.
        writer.writeInt64(id << OBJECT_ID_SHIFT);
    }

    @Override
    public String getPacketName() {
        return "object identification event";
    }
}
