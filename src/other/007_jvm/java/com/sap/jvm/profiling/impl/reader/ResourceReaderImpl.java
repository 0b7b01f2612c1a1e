/*
 * Decodes profiling ids from a packet stream and, where asked, turns them into session objects
 * through MappingInformation. The id readers return raw 64-bit values. The object readers consume
 * the same value and resolve it. Stack trace ids are read as 32-bit values and mapped to session
 * indices. File and socket ids and the byte count are reported as -1, and resource names are not
 * supported.
 */
package com.sap.jvm.profiling.impl.reader;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.AbstractPacketResourceReader;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.util.persistence.ContinuedPacketReader;

import java.io.EOFException;
import java.io.IOException;

/**
 * Resource reader implementation.
 */
public final class ResourceReaderImpl extends AbstractPacketResourceReader {

    private final MappingInformation mapInfo;

    public ResourceReaderImpl(ProfilingSession session, MappingInformation mapInfo, ContinuedPacketReader packetReader) {
        super(session);

        // Every read in this class goes through this packet reader.
        setPacketReader(packetReader);
        this.mapInfo = mapInfo;
    }

    public int getStackTraceIndexForObjectId(long objectId) {
        // Only the low 26 bits carry the stack trace id. For example, 0x0C000005 & 0x3ffffff gives
        // 5. The masked value is never negative, so the int cast keeps it intact.
        int stackTraceId = (int) (objectId & 0x3ffffff);
        return mapInfo.getStackTraceIndexOfOriginalId(stackTraceId);
    }

    /**
     * Consumes 8 bytes' worth of id without resolving it. The class, method and loader id readers
     * below behave the same way.
     */
    public long readClassLoaderId() throws EOFException {
        return readInt64();
    }

    public ClassLoaderObject readClassLoaderObject() throws EOFException {
        // The id is consumed from the stream even when the mapping has no object for it.
        long id = readInt64();
        return mapInfo.getClassLoaderObjectById(id);
    }

    public long readClassObjectId() throws EOFException {
        return readInt64();
    }

    public ClassObject readClassObject() throws EOFException {
        long id = readInt64();
        return mapInfo.getClassObjectById(id);
    }

    public long readMethodObjectId() throws EOFException {
        return readInt64();
    }

    public MethodObjectImpl readMethodObject() throws EOFException {
        long id = readInt64();
        return mapInfo.getMethodObjectById(id);
    }

    public int readStackTraceIndex() throws EOFException {
        // The stream holds the original 32-bit stack trace id, which the mapping translates to the
        // session's index.
        int id = readInt32();
        return mapInfo.getStackTraceIndexOfOriginalId(id);
    }

    public long readUniqueFileId() throws EOFException {
        // Returns -1 without reading anything, so the stream position does not change.
        // readUniqueSocketId does the same.
        return -1;
    }

    public long readUniqueSocketId() throws EOFException {
        return -1;
    }

    public ResourceName readResourceName() throws IOException {
        // Signals lack of support with an unchecked exception rather than an IOException.
        throw new UnsupportedOperationException("Cannot create resource names.");
    }

    public long getNrOfReadBytes() {
        // This reader does not count bytes; the profiling readers do their own counting.
        return -1;
    }

}
