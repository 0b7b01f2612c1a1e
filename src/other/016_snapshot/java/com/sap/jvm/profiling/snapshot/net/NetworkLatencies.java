/*
 * Immutable aggregate of latency statistics in three groups (read/write, write/read, default),
 * each kept as minimum, maximum, sum and count. Empty minima hold Long.MAX_VALUE and empty maxima
 * hold Long.MIN_VALUE, so merging with Math.min and Math.max in getSum simply adopts the other
 * operand's values, while the getters map these sentinels back to 0. Instances come from raw
 * values, from merging, or from a ResourceReader. write emits the same twelve 64-bit fields in the
 * same order the reader constructor consumes them, preceded by a version tag unless the caller
 * suppresses it.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * Wrapper class for read/write and write/read latencies of an endpoint.
 */
public final class NetworkLatencies implements Value<NetworkLatencies>
{
	/**
	 * Identity for getSum: min(MAX_VALUE, x) = x, max(MIN_VALUE, x) = x, and sums and counts add
	 * 0. Because isServer is true, the default group copies the read/write sentinels, so it is
	 * empty as well.
	 */
	public static final NetworkLatencies EMPTY = new NetworkLatencies(Long.MAX_VALUE, Long.MIN_VALUE, 0, 0, Long.MAX_VALUE, Long.MIN_VALUE, 0, 0, true);

	private static final int VERSION = 0;

	private final long minReadWriteLatency;
	private final long maxReadWriteLatency;
	private final long readWriteLatencySum;
	private final long readWriteLatencyCount;

	private final long minWriteReadLatency;
	private final long maxWriteReadLatency;
	private final long writeReadLatencySum;
	private final long writeReadLatencyCount;

	private final long minDefaultLatency;
	private final long maxDefaultLatency;
	private final long defaultLatencySum;
	private final long defaultLatencyCount;


	/**
	 * The read/write and write/read values are stored unchanged, and all four default values are
	 * copied from one of those groups. For example, with isServer false and a write/read minimum
	 * of 3, minDefaultLatency is also 3.
	 */
	public NetworkLatencies(long minReadWriteLatency, final long maxReadWriteLatency, final long readWriteLatencySum, final long readWriteLatencyCount, long minWriteReadLatency, final long maxWriteReadLatency, final long writeReadLatencySum, final long writeReadLatencyCount, boolean isServer)
	{
		// Do not forget to shift the values, i.e. the default latency is the read/write latency in the server case and the write/read latency in the client case
		this(minReadWriteLatency, maxReadWriteLatency, readWriteLatencySum, readWriteLatencyCount,
			 minWriteReadLatency, maxWriteReadLatency, writeReadLatencySum, writeReadLatencyCount,
			 isServer ? minReadWriteLatency : minWriteReadLatency,
			 isServer ? maxReadWriteLatency : maxWriteReadLatency,
			 isServer ? readWriteLatencySum : writeReadLatencySum,
			 isServer ? readWriteLatencyCount : writeReadLatencyCount);
 	}

	/**
	 * Stores all twelve values exactly as given, with no sentinel normalisation; getSum builds its
	 * results through this constructor.
	 */
	public NetworkLatencies(long minReadWriteLatency, final long maxReadWriteLatency, final long readWriteLatencySum, final long readWriteLatencyCount, long minWriteReadLatency, final long maxWriteReadLatency, final long writeReadLatencySum, final long writeReadLatencyCount, long minDefaultLatency, final long maxDefaultLatency, final long defaultLatencySum, final long defaultLatencyCount)
	{
		super();
		this.minReadWriteLatency = minReadWriteLatency;
		this.maxReadWriteLatency = maxReadWriteLatency;
		this.readWriteLatencySum = readWriteLatencySum;
		this.readWriteLatencyCount = readWriteLatencyCount;
		this.minWriteReadLatency = minWriteReadLatency;
		this.maxWriteReadLatency = maxWriteReadLatency;
		this.writeReadLatencySum = writeReadLatencySum;
		this.writeReadLatencyCount = writeReadLatencyCount;

		this.minDefaultLatency = minDefaultLatency;
		this.maxDefaultLatency = maxDefaultLatency;
		this.defaultLatencySum = defaultLatencySum;
		this.defaultLatencyCount = defaultLatencyCount;
	}

	public NetworkLatencies(ResourceReader reader) throws IOException
	{
		this(reader, true, VERSION);
	}

	/**
	 * Fields are read in exactly the order write(writer, ...) emits them, and any change here must
	 * be mirrored there. With readVersion false no version tag is consumed, so the stream must
	 * hold just the twelve values, as write produces with writeVersion false.
	 */
	NetworkLatencies(ResourceReader reader, boolean readVersion, int version) throws IOException
	{
		if(readVersion)
		{
			reader.readVersion(version, version);
		}

		minReadWriteLatency = reader.readInt64();
		maxReadWriteLatency = reader.readInt64();
		readWriteLatencySum = reader.readInt64();
		readWriteLatencyCount = reader.readInt64();

		minWriteReadLatency = reader.readInt64();
		maxWriteReadLatency = reader.readInt64();
		writeReadLatencySum = reader.readInt64();
		writeReadLatencyCount = reader.readInt64();

		minDefaultLatency = reader.readInt64();
		maxDefaultLatency = reader.readInt64();
		defaultLatencySum = reader.readInt64();
		defaultLatencyCount = reader.readInt64();
	}

	/**
	 * A result of 0 can mean either no sample or a real latency of 0; check the matching count to
	 * tell them apart.
	 */
	public long getMinReadWriteLatency()
	{
		return minReadWriteLatency == Long.MAX_VALUE ? 0 : minReadWriteLatency;
	}

	public long getMaxReadWriteLatency()
	{
		return maxReadWriteLatency == Long.MIN_VALUE ? 0 : maxReadWriteLatency;
	}

	/**
	 * Sums and counts need no sentinel mapping because their empty value is already 0.
	 */
	public long getReadWriteLatencySum()
	{
		return readWriteLatencySum;
	}

	public long getReadWriteLatencyCount()
	{
		return readWriteLatencyCount;
	}

	public long getMinWriteReadLatency()
	{
		return minWriteReadLatency == Long.MAX_VALUE ? 0 : minWriteReadLatency;
	}

	public long getMaxWriteReadLatency()
	{
		return maxWriteReadLatency == Long.MIN_VALUE ? 0 : maxWriteReadLatency;
	}

	public long getWriteReadLatencySum()
	{
		return writeReadLatencySum;
	}

	public long getWriteReadLatencyCount()
	{
		return writeReadLatencyCount;
	}

	public long getMinDefaultLatency()
	{
		return minDefaultLatency == Long.MAX_VALUE ? 0 : minDefaultLatency;
	}

	public long getMaxDefaultLatency()
	{
		return maxDefaultLatency == Long.MIN_VALUE ? 0 : maxDefaultLatency;
	}

	public long getDefaultLatencySum()
	{
		return defaultLatencySum;
	}

	public long getDefaultLatencyCount()
	{
		return defaultLatencyCount;
	}

	/**
	 * Merges the two instances field by field. For example, min 5, max 9, sum 14, count 2 merged
	 * with EMPTY gives 5, 9, 14, 2. Sums and counts use plain long addition, which wraps on
	 * overflow.
	 */
	@Override
	public NetworkLatencies getSum(NetworkLatencies toAdd)
	{
		return new NetworkLatencies(Math.min(minReadWriteLatency, toAdd.minReadWriteLatency),
									Math.max(maxReadWriteLatency, toAdd.maxReadWriteLatency),
									readWriteLatencySum + toAdd.readWriteLatencySum,
									readWriteLatencyCount + toAdd.readWriteLatencyCount,
									Math.min(minWriteReadLatency, toAdd.minWriteReadLatency),
									Math.max(maxWriteReadLatency, toAdd.maxWriteReadLatency),
									writeReadLatencySum + toAdd.writeReadLatencySum,
									writeReadLatencyCount + toAdd.writeReadLatencyCount,
									Math.min(minDefaultLatency, toAdd.minDefaultLatency),
									Math.max(maxDefaultLatency, toAdd.maxDefaultLatency),
									defaultLatencySum + toAdd.defaultLatencySum,
									defaultLatencyCount + toAdd.defaultLatencyCount);
	}

	/**
	 * Same merge as getSum(NetworkLatencies), but with raw values. Passing Long.MAX_VALUE and
	 * Long.MIN_VALUE as the min and max of an empty sample leaves those fields of this instance
	 * unchanged in the result.
	 */
	public NetworkLatencies getSum(long minReadWriteLatencyToAdd,
								   long maxReadWriteLatencyToAdd,
								   long readWriteLatencySumToAdd,
								   long readWriteLatencyCountToAdd,
								   long minWriteReadLatencyToAdd,
								   long maxWriteReadLatencyToAdd,
								   long writeReadLatencySumToAdd,
								   long writeReadLatencyCountToAdd,
								   long minDefaultLatencyToAdd,
								   long maxDefaultLatencyToAdd,
								   long defaultLatencySumToAdd,
								   long defaultLatencyCountToAdd)
	{
		return new NetworkLatencies(Math.min(minReadWriteLatency, minReadWriteLatencyToAdd),
									Math.max(maxReadWriteLatency, maxReadWriteLatencyToAdd),
									readWriteLatencySum + readWriteLatencySumToAdd,
									readWriteLatencyCount + readWriteLatencyCountToAdd,
									Math.min(minWriteReadLatency, minWriteReadLatencyToAdd),
									Math.max(maxWriteReadLatency, maxWriteReadLatencyToAdd),
									writeReadLatencySum + writeReadLatencySumToAdd,
									writeReadLatencyCount + writeReadLatencyCountToAdd,
									Math.min(minDefaultLatency, minDefaultLatencyToAdd),
									Math.max(maxDefaultLatency, maxDefaultLatencyToAdd),
									defaultLatencySum + defaultLatencySumToAdd,
									defaultLatencyCount + defaultLatencyCountToAdd);
	}

	/**
	 * Prints the raw fields, so an empty instance shows the sentinel values rather than the 0 that
	 * the getters return.
	 */
	@Override
	public String toString()
	{
		return "" + minDefaultLatency + " min default latency, " + maxDefaultLatency + " max default latency, " + defaultLatencySum + " default latency sum, " + defaultLatencyCount + " default transitions, "
				  + minReadWriteLatency + " min r/w latency, " + maxReadWriteLatency + " max r/w latency, " + readWriteLatencySum + " r/w latency sum, " + readWriteLatencyCount + " r/w transitions, "
				  + minWriteReadLatency + " min w/r latency, " + maxWriteReadLatency + " max w/r latency, " + writeReadLatencySum + " w/r latency sum, " + writeReadLatencyCount + " w/r transitions";
	}

	public void write(ResourceWriter writer) throws IOException
	{
		write(writer, true, VERSION);
	}

	/**
	 * The write order must match the reader constructor field for field. writeVersion false omits
	 * the tag, and the stream can then only be read back with readVersion false.
	 */
	void write(ResourceWriter writer, boolean writeVersion, int version) throws IOException
	{
		if(writeVersion)
		{
			writer.writeVersion(version);
		}

		writer.writeInt64(minReadWriteLatency);
		writer.writeInt64(maxReadWriteLatency);
		writer.writeInt64(readWriteLatencySum);
		writer.writeInt64(readWriteLatencyCount);

		writer.writeInt64(minWriteReadLatency);
		writer.writeInt64(maxWriteReadLatency);
		writer.writeInt64(writeReadLatencySum);
		writer.writeInt64(writeReadLatencyCount);

		writer.writeInt64(minDefaultLatency);
		writer.writeInt64(maxDefaultLatency);
		writer.writeInt64(defaultLatencySum);
		writer.writeInt64(defaultLatencyCount);
	}
}
