/*
 * Decodes a file-close packet from a resource reader, passes it to every I/O event handler, and
 * can print it or write it back in the same field order. Reading resolves the file id through the
 * shared mapping information and then removes the open-file entry for the descriptor. The id
 * lookup therefore runs before the removal.
 */
package com.sap.jvm.profiling.impl.io.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.io.event.FileCloseEvent;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class FileCloseEventImpl extends ProfilingPacketImpl implements FileCloseEvent
{
	private final int		stackTraceIndex;
	private final char		threadIndex;
	private final long      timestamp;

	private final long		fd;
	private final long		id;

	/**
	 * Returns null and calls no handler when the descriptor is negative; by that point the
	 * constructor has already updated the mapping information.
	 */
	public static FileCloseEventImpl read(ResourceReader in, IOEventHandler[] handlers, MappingInformation mapInfo) throws IOException
	{
		FileCloseEventImpl result = new FileCloseEventImpl(in, mapInfo);
        if (result.getFd() < 0)
        {
            return null; // close events with a negative fd are dropped
        }
		for (IOEventHandler handler : handlers)
		{
			handler.handle(result);
		}
		return result;
	}

	private FileCloseEventImpl(ResourceReader in, MappingInformation mapInfo) throws IOException
	{
		threadIndex = in.readUint16();
		stackTraceIndex = in.readStackTraceIndex();
		timestamp = in.readInt64();

		fd = in.readInt64();
		long tmpId = in.readUniqueFileId();
        // An id of -1 is replaced by the id that the mapping information holds for this
        // descriptor; this lookup must stay before the removal below.
        this.id = (tmpId == -1) ? mapInfo.getUniqueFileId(fd) : tmpId;

        mapInfo.removeFileOpenEvent(fd);
	}

	@Override
	public ProfilingPacketType getType()
	{
		return ProfilingPacketType.FILE_CLOSE_EVENT;
	}

	@Override
	public long getFd()
	{
		return fd;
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
	public long getTimeStamp()
	{
		return timestamp;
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
		out.formatln("Fd          : %d", fd);
		out.formatln("Id          : %d", id);
		out.formatln("Thread      : %*T", (int) threadIndex);
		out.formatln("Stack trace : %*S", getStackTraceIndex());
		out.formatln("Timestamp   : %d", timestamp);
	}

	@Override
	public void write(PacketResourceWriter out) throws IOException
	{
		// The field order matches the constructor's read order: thread, stack trace, timestamp,
		// descriptor, id. The id written is the resolved value, not the raw one read.
		out.initializePacket((short) 609);
		out.writeUint16(threadIndex);
		out.writeInt32(stackTraceIndex);
		out.writeInt64(timestamp);
		out.writeInt64(fd);
		out.writeInt64(id);
		out.finalizePacket();
	}

	@Override
	public String getPacketName()
	{
		return "file close event";
	}
}
