/*
 * Holds a GC history file received as a name, a byte length, the raw bytes and two timestamps, all
 * read in that order. write sends them back in the same order, and saveToFile writes only the raw
 * bytes to disk. The remaining methods expose the size, the millisecond timestamp and a file-name
 * form of the name.
 */
package com.sap.jvm.profiling.impl.memory;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.memory.GcHistoryFileDump;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.util.io.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public final class GcHistoryFileDumpImpl implements GcHistoryFileDump {
	final String name;
	private final long size;
	/**
	 * Holds the whole dump in memory, so its length always equals size, and size can be at most
	 * Integer.MAX_VALUE.
	 */
	private final byte[] buffer;
	private final long timeStampMilli;
	private final long timeStampNano;

	public GcHistoryFileDumpImpl(ResourceReader reader) throws IOException {
		name = reader.readString();
		size = reader.readInt64();
		// The length arrives as a 64-bit value but has to fit a Java array index, so a negative
		// value or one above Integer.MAX_VALUE is rejected before any allocation happens.
		if (size < 0 || size > Integer.MAX_VALUE) {
			throw new IOException("Invalid GC history file dump size: " + size);
		}
		buffer = new byte[(int) size];
		reader.readBytes(buffer, 0, (int) size);
		// On the wire the nanosecond stamp comes before the millisecond stamp, and write keeps
		// that same order.
		timeStampNano = reader.readInt64();
		timeStampMilli = reader.readInt64();
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeString(name);
		writer.writeInt64(size);
		int left = buffer.length;
		int off = 0;
		// Sends the bytes in chunks of at most 32768. For example, 70000 bytes go out as 32768,
		// 32768 and 4464, and an empty buffer sends nothing.
		while (left > 0) {
			final int toWrite = Math.min(left, 32768);
			writer.writeBytes(buffer, off, toWrite);
			off += toWrite;
			left -= toWrite;
		}
		writer.writeInt64(timeStampNano);
		writer.writeInt64(timeStampMilli);
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.println("GC History File Dump");
		stream.println("Name  :" + name);
		stream.println("Size  :" + size);
		stream.print(", endTime=" + new Date(timeStampMilli));
	}

	@Override
	public File saveToFile(File fileToBeUsed) throws IOException {
		File sink = fileToBeUsed;
		if (sink.exists() || sink.createNewFile()) {
			if (sink.canWrite()) {
				if (sink.exists()) {
					sink.delete();
				}
				FileOutputStream fos = new FileOutputStream(sink);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(buffer);
				bos.close();
				return sink;
			}
		}
		throw new IllegalArgumentException("File " + sink + " cannot be written.");
	}

	@Override
	public long sizeOfDump() {
		return size;
	}

	@Override
	public long getDumpTime() {
		return timeStampMilli;
	}

	@Override
	public String getDisplayName() {
		return name;
	}
	
	@Override
	public String getFileName() {
        // Derives the name from name through FileUtils.getSafeFileName, whereas getDisplayName
        // returns name unchanged.
        return FileUtils.getSafeFileName(name);
    }
}
