/*
 * Decodes a zip file open packet, registers the event in the shared MappingInformation, and passes
 * it to each I/O event handler. The reading constructor delegates to the value constructor, which
 * stores the common file fields in FileOpenEventBase and keeps the zip entry index itself.
 * Registration lets later close and read packets without a file id resolve one by (fd, index), and
 * lets a close packet remove the entry again.
 */
package com.sap.jvm.profiling.impl.io.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.event.ZipFileOpenEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class ZipFileOpenEventImpl extends FileOpenEventBase implements ZipFileOpenEvent {

    public static ZipFileOpenEventImpl read(ResourceReader reader, IOEventHandler[] handlers, SystemInfo systemInfo,
            MappingInformation mapInfo) throws IOException {
        ZipFileOpenEventImpl result = new ZipFileOpenEventImpl(reader, systemInfo, mapInfo);
        for (IOEventHandler handler : handlers) {
            handler.handle(result);
        }
        return result;
    }

    private ZipFileOpenEventImpl(ResourceReader reader, SystemInfo systemInfo, MappingInformation mapInfo)
            throws IOException {
        // Java evaluates these arguments left to right, so their order here is the wire order:
        // filename, thread, stack trace, timestamp, fd, index, id. The filename is made absolute
        // against the recorded working directory, using the first character of the file.separator
        // property as the separator.
        this(
            convertInAbsoluteFilename(
                systemInfo.getWorkingDirectory(),
                reader.readUTF(),
                systemInfo.getProperties().get("file.separator").charAt(0)),
            reader.readUint16(),
            reader.readStackTraceIndex(),
            reader.readInt64(),
            reader.readInt64(),
            reader.readInt32(),
            readUniqueFileId(reader, mapInfo)
        );
        // Registration comes after all fields are set and before read calls the handlers, so
        // handlers run with the event already added to the mapping.
        mapInfo.addZipFileOpenEvent(this);
    }

    private ZipFileOpenEventImpl(UTF8String filename, char threadIndex, int stackTraceIndex, long timestamp, long fd,
            int index, long id) {
        super(filename, timestamp, fd, id, threadIndex, stackTraceIndex);
        this.index = index;
    }

    private final int index;

    @Override
    public ProfilingPacketType getType() {
        return ProfilingPacketType.ZIP_FILE_OPEN_EVENT;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void print(ProfilingPrintStream stream) {
        stream.printlnPacketHeader(this);
        stream.formatln("File        : %s", getFilename());
        stream.formatln("Fd          : %d", getFd());
        stream.formatln("Index       : %d", index);
        stream.formatln("Id          : %d", getId());
        stream.formatln("Thread      : %*T", (int) getThreadIndex());
        stream.formatln("Stack trace : %*S", getStackTraceIndex());
        stream.formatln("Timestamp   : %d", getTimeStamp());
    }

    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        // The filename written is the absolute one built at read time, not the raw string from the
        // packet.
        writer.initializePacket((short)0x0268);
        writer.writeUTF(getFilename());
        writer.writeUint16(getThreadIndex());
        writer.writeInt32(getStackTraceIndex());
        writer.writeInt64(getTimeStamp());
        writer.writeInt64(getFd());
        writer.writeInt32(index);
        writer.writeInt64(getId());
        writer.finalizePacket();
    }

    @Override
    public String getPacketName() {
        return "zip file open event";
    }
}
