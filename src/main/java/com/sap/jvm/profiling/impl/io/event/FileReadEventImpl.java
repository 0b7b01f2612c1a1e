/*
 * Decodes a file-read packet carrying thread, stack trace, byte count, duration, descriptor and
 * file id, passes it to every I/O event handler, and can print or write it back. When the packet's
 * id is -1, the id is looked up by descriptor in the shared mapping information, which file-open
 * reading fills in. Unlike the close event, reading this packet leaves that mapping unchanged.
 */
package com.sap.jvm.profiling.impl.io.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.FileReadEvent;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FileReadEventImpl extends ProfilingPacketImpl implements FileReadEvent
{
	private final int	stackTraceIndex;
	private final char	threadIndex;
	private final long	duration;
	private final int	nrOfReadBytes;

	private final long	fd;
	private final long	id;

	public static FileReadEventImpl read(ResourceReader in, IOEventHandler[] handlers, MappingInformation mapInfo) throws IOException
	{
		FileReadEventImpl result = new FileReadEventImpl(in, mapInfo);
		for (IOEventHandler handler : handlers)
		{
			handler.handle(result);
		}
		return result;
	}

	private FileReadEventImpl(ResourceReader in, MappingInformation mapInfo) throws IOException
	{
		this.threadIndex = in.readUint16();
		this.stackTraceIndex = in.readStackTraceIndex();
		int tmpNrOfReadBytes = in.readInt32();
		// A byte count of -1 is stored as 0, so callers never see -1; other values, including
		// other negatives, are kept as read.
		this.nrOfReadBytes = (tmpNrOfReadBytes == -1) ? 0 : tmpNrOfReadBytes;
		this.duration = in.readInt64();
		this.fd = in.readInt64();
		long tmpId = in.readUniqueFileId();
        // An id of -1 is replaced by the id the mapping information holds for this descriptor,
        // such as the one registered when the matching open event was read.
        this.id = (tmpId == -1) ? mapInfo.getUniqueFileId(fd) : tmpId;
	}

	@Override
	public ProfilingPacketType getType()
	{
		return ProfilingPacketType.FILE_READ_EVENT;
	}

	@Override
	public char getThreadIndex()
	{
		return threadIndex;
	}

	@Override
	public int getStackTraceIndex()
	{
		return stackTraceIndex;
	}

	@Override
	public int getNrOfReadBytes()
	{
		return nrOfReadBytes;
	}

	@Override
	public long getDuration()
	{
		return duration;
	}

	@Override
	public long getFd()
	{
		return fd;
	}

	@Override
	public long getId()
	{
		return id;
	}

	@Override
	public void print(ProfilingPrintStream out)
	{
		out.printlnPacketHeader(this);
		out.formatln("Thread      : %*T", (int) threadIndex);
		out.formatln("Fd          : %d", fd);
		out.formatln("Id          : %d", id);
		out.formatln("Stack trace : %*S", getStackTraceIndex());
		out.formatln("Read Bytes  : %d", nrOfReadBytes);
		out.formatln("Duration    : %d", duration);
	}

	@Override
	public void write(PacketResourceWriter out) throws IOException
	{
		// Writes the stored count, so a -1 read earlier goes out as 0, and writes the resolved id
		// rather than the raw one.
		out.initializePacket((short) 608);
		out.writeUint16(threadIndex);
		out.writeInt32(stackTraceIndex);
		out.writeInt32(nrOfReadBytes);
		out.writeInt64(duration);
		out.writeInt64(fd);
		out.writeInt64(id);
		out.finalizePacket();
	}

	@Override
	public String getPacketName()
	{
		return "file read event";
	}

}
