/*
 * Reads profiling packets and turns the IDs found in them into objects through the shared mapping
 * information. Each class loader, class and method ID is read as a 64-bit value: the ID readers
 * return it raw, while the object readers pass it to the mapping lookup. Stack trace indices are
 * read as 32-bit IDs and remapped the same way. The file and socket ID, resource name and byte
 * count methods return -1 or throw without reading anything.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.AbstractPacketResourceReader;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.util.persistence.ContinuedPacketReader;

import java.io.EOFException;
import java.io.IOException;

/**
 * Implementation of a {@link com.sap.jvm.profiling.resource.PacketResourceReader} used to create profiling data objects for high level
 * types and to map profiling IDs to high level profiling objects.
 */
public final class ResourceReaderImpl extends AbstractPacketResourceReader {

    private final MappingInformation mapInfo;

    public ResourceReaderImpl(ProfilingSession session, MappingInformation mapInfo, ContinuedPacketReader packetReader) {
        super(session);
        setPacketReader(packetReader);
        this.mapInfo = mapInfo;
    }

    @Override
    public int getStackTraceIndexForObjectId(long objectId) {
        // Only the low 26 bits of the object ID are kept as the stack trace ID; for example,
        // 0x4000005 masks to 5, which is then mapped to an index.
        int stackTraceId = (int) (objectId & 0x3ffffffL);
        return mapInfo.getStackTraceIndexOfOriginalId(stackTraceId);
    }

    @Override
    public long readClassLoaderId() throws EOFException {
        return readInt64();
    }

    @Override
    public ClassLoaderObject readClassLoaderObject() throws EOFException {
        long id = readInt64();
        return mapInfo.getClassLoaderObjectById(id);
    }

    @Override
    public long readClassObjectId() throws EOFException {
        return readInt64();
    }

    @Override
    public ClassObject readClassObject() throws EOFException {
        long id = readInt64();
        return mapInfo.getClassObjectById(id);
    }

    @Override
    public long readMethodObjectId() throws EOFException {
        return readInt64();
    }

    @Override
    public MethodObjectImpl readMethodObject() throws EOFException {
        long id = readInt64();
        return mapInfo.getMethodObjectById(id);
    }
    
    @Override
    public int readStackTraceIndex() throws EOFException {
        int id = readInt32();
        return mapInfo.getStackTraceIndexOfOriginalId(id);
    }
    
    @Override
    public long readUniqueFileId() throws EOFException {
        // Returns -1 without consuming any bytes, so the stream position is unchanged.
        return -1;
    }
    
    @Override
    public long readUniqueSocketId() throws EOFException {
        return -1;
    }
    
    @Override
    public ResourceName readResourceName() throws IOException {
        throw new UnsupportedOperationException("Cannot create resource names.");
    }

    @Override
    public long getNrOfReadBytes() {
        // Returns -1 because this reader keeps no byte count; the profiling readers report counts
        // from their own streams.
        return -1;
    }
}
