/*
 * Decodes a packet reporting that a file could not be found, with its file name, thread, stack
 * trace, timestamp and reason text, then passes it to each I/O event handler. The file name is
 * turned into an absolute, normalized path using the working directory and the file.separator
 * property from the system info, so that info must be available when the packet is read. print and
 * write emit the fields again, and write uses the converted name rather than the raw one.
 */
package com.sap.jvm.profiling.impl.io.event;

import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.event.SystemInfo;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.io.event.FileNotFoundEvent;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.util.io.FileUtils;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;

public final class FileNotFoundEventImpl extends ProfilingPacketImpl implements FileNotFoundEvent
{
	private final UTF8String	filename;
	private final UTF8String	reason;
	private final int			stackTraceIndex;
	private final char			threadIndex;
	private final long          timestamp;

	public static FileNotFoundEventImpl read(ResourceReader in, IOEventHandler[] handlers, SystemInfo sysInfo) throws IOException
	{
		FileNotFoundEventImpl result = new FileNotFoundEventImpl(in, sysInfo);
		for (IOEventHandler handler : handlers)
		{
			handler.handle(result);
		}
		return result;
	}

	private FileNotFoundEventImpl(ResourceReader in, SystemInfo sysInfo) throws IOException
	{
		// The name is read first, and the remaining reads keep the wire order: name, thread, stack
		// trace, timestamp, reason.
		filename = convertInAbsoluteFilename(sysInfo.getWorkingDirectory(), in.readUTF(), sysInfo.getProperties().get("file.separator").charAt(0));
		threadIndex = in.readUint16();
		stackTraceIndex = in.readStackTraceIndex();
		timestamp = in.readInt64();
		reason = in.readUTF();
	}

	@Override
	public ProfilingPacketType getType()
	{
		return ProfilingPacketType.FILE_NOT_FOUND_EVENT;
	}

	@Override
	public UTF8String getFilename()
	{
		return filename;
	}

	@Override
	public UTF8String getReason()
	{
		return reason;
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
	public void print(ProfilingPrintStream out)
	{
		out.printlnPacketHeader(this);
		out.formatln("File        : %s", filename);
		out.formatln("Reason      : %s", reason);
		out.formatln("Thread      : %*T", (int) threadIndex);
		out.formatln("Stack trace : %*S", getStackTraceIndex());
		out.formatln("Timestamp   : %d", timestamp);
	}

	@Override
	public void write(PacketResourceWriter out) throws IOException
	{
		// The field order matches the read order, with the reason last.
		out.initializePacket((short) 612);
		out.writeUTF(filename);
		out.writeUint16(threadIndex);
		out.writeInt32(stackTraceIndex);
		out.writeInt64(timestamp);
		out.writeUTF(reason);
		out.finalizePacket();
	}

	/**
	 * Decodes the bytes, joins them to the working directory with FileUtils.concat, normalizes the
	 * result and re-encodes it. Unlike FileOpenEventBase, this version has no special case for
	 * names in angle brackets.
	 */
	private static UTF8String convertInAbsoluteFilename(String workingDirectory, UTF8String in, char fileSeparator)
	{
		String inStr = UTF8Util.asString(in.getBytes());
		String absoluteFilename = FileUtils.concat(workingDirectory, inStr, fileSeparator);
		String normalizedFilename = FileUtils.normalize(absoluteFilename, fileSeparator);
		return UTF8Creator.create(normalizedFilename);
	}

	@Override
	public String getPacketName()
	{
		return "file not found event";
	}

}
