/*
 * Decodes a zip file close packet into an immutable event, hands it to each I/O event handler, and
 * can print it or serialize it again. The static read method runs the private constructor first.
 * The constructor pulls the fields from the reader in wire order, resolves the file id through the
 * shared MappingInformation, and removes the (fd, index) entry that the matching open event
 * registered. Events with a negative fd are dropped only after construction, so their mapping
 * entry is already gone but no handler sees them.
 */
package com.sap.jvm.profiling.impl.io.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.event.ZipFileCloseEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ZipFileCloseEventImpl extends ProfilingPacketImpl implements ZipFileCloseEvent {

    public static ZipFileCloseEventImpl read(ResourceReader reader, IOEventHandler[] handlers,
            MappingInformation mapInfo) throws IOException {
        ZipFileCloseEventImpl result = new ZipFileCloseEventImpl(reader, mapInfo);

        /* zip file close event with fd == -1 should be ignored */
        if (result.getFd() < 0) {
            // Null tells the caller there is no event, and the handlers are skipped. The test is
            // fd < 0, so every negative fd is dropped, not just -1.
            return null;
        }

        for (IOEventHandler handler : handlers) {
            handler.handle(result);
        }
        return result;
    }

    private ZipFileCloseEventImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
        threadIndex = reader.readUint16();
        stackTraceIndex = reader.readStackTraceIndex();
        timestamp = reader.readInt64();
        fd = reader.readInt64();
        index = reader.readInt32();

        long tmpId = reader.readUniqueFileId();
        // A stored id of -1 means no id was recorded, so one is looked up by the (fd, index) pair.
        // For example, fd 7 and index 2 resolve to the id registered for that pair by the open
        // event. The lookup has to stay ahead of the removal below.
        id = tmpId == -1 ? mapInfo.getUniqueZipFileId(fd, index) : tmpId;
        mapInfo.removeZipFileOpenEvent(fd, index);
    }

    private final char threadIndex;
    private final int stackTraceIndex;
    private final long timestamp;
    private final long fd;
    private final long id;

    private final int index;

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ZIP_FILE_CLOSE_EVENT;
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
    public char getThreadIndex() {
        return threadIndex;
    }

    @Override
    public int getStackTraceIndex() {
        return stackTraceIndex;
    }

    @Override
    public long getTimeStamp() {
        return timestamp;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("Fd          : %d", fd);
        stream.formatln("Index       : %d", index);
        stream.formatln("Id          : %d", id);
        stream.formatln("Thread      : %*T", (int) threadIndex);
        stream.formatln("Stack trace : %*S", getStackTraceIndex());
        stream.formatln("Timestamp   : %d", timestamp);
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The fields follow the order in which the constructor reads them. The id written is the
        // resolved one, not the raw value read.
        writer.initializePacket((short)0x026A);
        writer.writeUint16(threadIndex);
        writer.writeInt32(stackTraceIndex);
        writer.writeInt64(timestamp);
        writer.writeInt64(fd);
        writer.writeInt32(index);
        writer.writeInt64(id);
        writer.finalizePacket();
    }

    @Override
    public String getPacketName() {
        return "zip file close event";
    }

}
