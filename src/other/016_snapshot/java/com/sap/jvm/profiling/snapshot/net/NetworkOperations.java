/*
 * Immutable counters for activity on network connections: opens and closes, bytes and time spent
 * reading and writing, and read and write operation counts. The value constructor clamps negative
 * read or write times to 0 and logs a warning. getSum adds field by field, and the result passes
 * through the same clamping. The counters are serialized as eight 64-bit values in a fixed order,
 * optionally preceded by a version tag.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Collection of operations on network connections.
 */
public final class NetworkOperations implements Value<NetworkOperations>
{
	/**
	 * All-zero identity for getSum.
	 */
	public static final NetworkOperations EMPTY = new NetworkOperations(0, 0, 0, 0, 0, 0, 0, 0);

	private static final int VERSION = 0;

	private final long openCount;
	private final long closeCount;
	private final long readBytes;
	private final long writtenBytes;
	private final long readTime;
	private final long writeTime;
	private final long readOperations;
	private final long writeOperations;

	public NetworkOperations(long openCount, final long closeCount, final long readBytes, final long writtenBytes, final long readTime, final long writeTime, final long readOperations, final long writeOperations)
	{
		super();
		this.openCount = openCount;
		this.closeCount = closeCount;
		this.readBytes = readBytes;
		this.writtenBytes = writtenBytes;
		// Only the two time fields are clamped; counts and byte totals are stored as given even if
		// negative. The warning text is built inside a lambda, so the string is only formed if
		// Trace invokes the supplier.
		if(readTime < 0) {
			this.readTime = 0;
			Trace.warn(() -> "Found negative read duration: readTime=" + readTime);
		} else {
			this.readTime = readTime;
		}
		if(writeTime < 0) {
			this.writeTime = 0;
			Trace.warn(() -> "Found negative write duration: writeTime=" + writeTime);
		} else {
			this.writeTime = writeTime;
		}
		this.readOperations = readOperations;
		this.writeOperations = writeOperations;
	}

	public NetworkOperations(ResourceReader reader) throws IOException
	{
		this(reader, true, VERSION);
	}

	/**
	 * Values read here go straight into the fields and bypass the negative-time clamping of the
	 * value constructor. The field order must match write(writer, ...).
	 */
	NetworkOperations(ResourceReader reader, boolean readVersion, int version) throws IOException
	{
		if(readVersion)
		{
			reader.readVersion(version, version);
		}

		this.openCount = reader.readInt64();
		this.closeCount = reader.readInt64();
		this.readBytes = reader.readInt64();
		this.writtenBytes = reader.readInt64();
		this.readTime = reader.readInt64();
		this.writeTime = reader.readInt64();
		this.readOperations = reader.readInt64();
		this.writeOperations = reader.readInt64();
	}

	public long getOpenCount()
	{
		return openCount;
	}

	public long getCloseCount()
	{
		return closeCount;
	}

	public long getReadBytes()
	{
		return readBytes;
	}

	public long getWrittenBytes()
	{
		return writtenBytes;
	}

	public long getReadTime()
	{
		return readTime;
	}

	public long getWriteTime()
	{
		return writeTime;
	}

	public long getReadOperations()
	{
		return readOperations;
	}

	public long getWriteOperations()
	{
		return writeOperations;
	}

	/**
	 * The assertions run only when assertions are enabled, and they check only writeTime and its
	 * sum. Whatever they allow still goes through the constructor, so a negative summed time
	 * becomes 0 with a warning. For example, writeTime 5 plus 7 gives 12.
	 */
	@Override
	public NetworkOperations getSum(NetworkOperations toAdd)
	{
		assert(writeTime >= 0);
		assert(toAdd.writeTime >= 0);
		assert(writeTime + toAdd.writeTime >= 0);
		return new NetworkOperations(openCount + toAdd.openCount, closeCount + toAdd.closeCount, readBytes + toAdd.readBytes, writtenBytes + toAdd.writtenBytes, readTime + toAdd.readTime, writeTime + toAdd.writeTime, readOperations + toAdd.readOperations, writeOperations + toAdd.writeOperations);
	}

	/**
	 * No assertions are made here; negative time totals are still clamped to 0 by the constructor.
	 */
	public NetworkOperations getSum(long openCountToAdd, long closeCountToAdd, long readBytesToAdd, long writtenBytesToAdd, long readTimeToAdd, long writeTimeToAdd, long readOperationsToAdd, long writeOperationsToAdd)
	{
		return new NetworkOperations(openCount + openCountToAdd, closeCount + closeCountToAdd, readBytes + readBytesToAdd, writtenBytes + writtenBytesToAdd, readTime + readTimeToAdd, writeTime + writeTimeToAdd, readOperations + readOperationsToAdd, writeOperations + writeOperationsToAdd);
	}

	@Override
	public String toString()
	{
		return "" + openCount + " open events, " + closeCount + " close events, " + readBytes + " read bytes, " + writtenBytes + " written bytes, " + readTime + " read time, " + writeTime + " write time, " + readOperations + " read operations, " + writeOperations + " write operations";
	}

	public void write(ResourceWriter writer) throws IOException
	{
		write(writer, true, VERSION);
	}

	/**
	 * The write order must match the reader constructor. writeVersion false omits the tag, so the
	 * data must then be read with readVersion false.
	 */
	void write(ResourceWriter writer, boolean writeVersion, int version) throws IOException
	{
		if(writeVersion)
		{
			writer.writeVersion(version);
		}

		writer.writeInt64(openCount);
		writer.writeInt64(closeCount);
		writer.writeInt64(readBytes);
		writer.writeInt64(writtenBytes);
		writer.writeInt64(readTime);
		writer.writeInt64(writeTime);
		writer.writeInt64(readOperations);
		writer.writeInt64(writeOperations);
	}
}
