/*
 * Decodes a file-open packet, registers it with the shared mapping information, and passes it to
 * every I/O event handler. The read, write and close readers query that mapping by descriptor. The
 * file name is made absolute against the working directory unless it is a bracketed
 * standard-stream name. print and write emit the fields in the same order they were read.
 */
package com.sap.jvm.profiling.impl.io.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FileOpenEventImpl extends FileOpenEventBase
{
	public static FileOpenEventImpl read(ResourceReader in, IOEventHandler[] handlers, SystemInfo sysInfo, MappingInformation mapInfo) throws IOException
	{
		FileOpenEventImpl result = new FileOpenEventImpl(in, sysInfo, mapInfo);
		for (IOEventHandler handler : handlers)
		{
			handler.handle(result);
		}
		return result;
	}

	private FileOpenEventImpl(ResourceReader in, SystemInfo sysInfo, MappingInformation mapInfo) throws IOException
	{
		// Java evaluates these arguments left to right, which keeps the reads in wire order: name,
		// thread, stack trace, timestamp, descriptor, id. Reordering the arguments would change
		// which bytes land in which field.
		this(FileOpenEventBase.convertInAbsoluteFilename(sysInfo.getWorkingDirectory(), in.readUTF(), sysInfo.getProperties().get("file.separator").charAt(0)),
			 in.readUint16(),
			 in.readStackTraceIndex(),
			 in.readInt64(),
			 in.readInt64(),
			 FileOpenEventBase.readUniqueFileId(in, mapInfo));
		// Registration happens only after every field is set, so the mapping sees this event's
		// final descriptor and id.
		mapInfo.addFileOpenEvent(this);
	}

	private FileOpenEventImpl(UTF8String filename, char threadIndex, int stackTraceIndex, long timestamp, long fd, long id)
	{
		super(filename, timestamp, fd, id, threadIndex, stackTraceIndex);
	}

	@Override
	public ProfilingPacketType getType()
	{
		return ProfilingPacketType.FILE_OPEN_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream out)
	{
		out.printlnPacketHeader(this);
		out.formatln("File        : %s", getFilename());
		out.formatln("Fd          : %d", getFd());
		out.formatln("Id          : %d", getId());
		out.formatln("Thread      : %*T", (int) getThreadIndex());
		out.formatln("Stack trace : %*S", getStackTraceIndex());
		out.formatln("Timestamp   : %d", getTimeStamp());
	}

	@Override
	public void write(PacketResourceWriter out) throws IOException
	{
		out.initializePacket((short) 607);
		out.writeUTF(getFilename());
		out.writeUint16(getThreadIndex());
		out.writeInt32(getStackTraceIndex());
		out.writeInt64(getTimeStamp());
		out.writeInt64(getFd());
		out.writeInt64(getId());
		out.finalizePacket();
	}

	@Override
	public String getPacketName()
	{
		return "file open event";
	}
}
