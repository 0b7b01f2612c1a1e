/*
 * Decodes a zip file read packet into an immutable event that holds a byte count and a duration,
 * then passes it to every I/O event handler. Unlike the close event, it is never dropped. Its only
 * use of the shared MappingInformation is the id lookup by (fd, index) when the packet carries no
 * file id.
 */
package com.sap.jvm.profiling.impl.io.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.event.ZipFileReadEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ZipFileReadEventImpl extends ProfilingPacketImpl implements ZipFileReadEvent {

    public static ZipFileReadEventImpl read(ResourceReader reader, IOEventHandler[] handlers, MappingInformation mapInfo) throws IOException {
        ZipFileReadEventImpl result = new ZipFileReadEventImpl(reader, mapInfo);
        for (IOEventHandler handler : handlers) {
            handler.handle(result);
        }
        return result;
    }

    private ZipFileReadEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        threadIndex = reader.readUint16();
        stackTraceIndex = reader.readStackTraceIndex();

        /* a read count of -1 is recorded as 0 bytes */
        int tmpNrOfReadBytes = reader.readInt32();
        // Only -1 is remapped: 4096 stays 4096, -1 becomes 0, and other negative counts pass
        // through as read. write emits this normalized value, so a rewritten packet carries 0
        // where the input had -1.
        nrOfReadBytes = tmpNrOfReadBytes == -1 ? 0 : tmpNrOfReadBytes;
        duration = reader.readInt64();
        fd = reader.readInt64();
        index = reader.readInt32();

        long tmpId = reader.readUniqueFileId();
        // As with the close event, -1 marks a missing id, and the id registered for the same fd
        // and index is used instead. Unlike the close event, no mapping entry is removed here.
        id = tmpId == -1 ? mapInfo.getUniqueZipFileId(fd, index) : tmpId;
    }

    private final char threadIndex;
    private final int stackTraceIndex;

    private final int nrOfReadBytes;
    private final long duration;

    private final long fd;
    private final int index;
    private final long id;

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ZIP_FILE_READ_EVENT;
    }

    @Override
    public char getThreadIndex() {
        return threadIndex;
    }

    @Override
    public int getStackTraceIndex() {
        return stackTraceIndex;
    }

    @Override
    public int getNrOfReadBytes() {
        return nrOfReadBytes;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getFd() {
        return fd;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        // The printed lines follow their own order; write is the method that keeps the
        // constructor's field order.
        stream.formatln("Thread      : %*T", (int) threadIndex);
        stream.formatln("Fd          : %d", fd);
        stream.formatln("Index       : %d", index);
        stream.formatln("Id          : %d", id);
        stream.formatln("Stack trace : %*S", getStackTraceIndex());
        stream.formatln("Read Bytes  : %d", nrOfReadBytes);
        stream.formatln("Duration    : %d", duration);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        writer.initializePacket((short)0x0269);
        writer.writeUint16(threadIndex);
        writer.writeInt32(stackTraceIndex);
        writer.writeInt32(nrOfReadBytes);
        writer.writeInt64(duration);
        writer.writeInt64(fd);
        writer.writeInt32(index);
        writer.writeInt64(id);
        writer.finalizePacket();
    }

    @Override
    public String getPacketName() {
        return "zip file read event";
    }
}
