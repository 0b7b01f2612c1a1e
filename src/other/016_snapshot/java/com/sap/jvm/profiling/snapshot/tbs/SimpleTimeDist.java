/*
 * Immutable breakdown of a time into eleven long buckets: interpreter, inlined, compiled, inlined
 * tier 1 and compiled tier 1, each with a native counterpart, plus an other bucket. Instances come
 * from values, from another TimeDist, or from a ResourceReader, and write emits the same sequence
 * the reader constructor consumes. getTotalTime and getSum combine the buckets arithmetically.
 * compareTo orders instances bucket by bucket in its own fixed sequence.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class SimpleTimeDist implements TimeDist {
	
	/**
	 * All-zero instance used as the empty distribution, for example in SimpleTimeAndDist.EMPTY;
	 * summing it with x gives a new object with the same eleven values as x.
	 */
	public static final SimpleTimeDist EMPTY = new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
	/**
	 * Record format version, kept separate from the one in SimpleTimeAndDist; it is written before
	 * the eleven values and passed to readVersion when reading.
	 */
	private static final int VERSION = 1;
	private final long interpreterTime;
	private final long nativeInterpreterTime;
	private final long inlinedTime;
	private final long nativeInlinedTime;
	private final long compiledTime;
	private final long nativeCompiledTime;
	private final long inlinedTier1Time;
	private final long nativeInlinedTier1Time;
	private final long compiledTier1Time;
	private final long nativeCompiledTier1Time;
	private final long otherTime;
	
	/**
	 * Copies the eleven values through the getters into the positional constructor, so the
	 * argument order must match that constructor's parameters.
	 */
	public SimpleTimeDist(TimeDist toCopy) {
		this(toCopy.getInterpreterTime(), toCopy.getNativeInterpreterTime(), toCopy.getInlinedTime(), toCopy.getNativeInlinedTime(), 
			 toCopy.getCompiledTime(), toCopy.getNativeCompiledTime(), toCopy.getInlinedTier1Time(), toCopy.getNativeInlinedTier1Time(),
			 toCopy.getCompiledTier1Time(), toCopy.getNativeCompiledTier1Time(), toCopy.getOtherTime());
	}

	/**
	 * All eleven parameters are longs, so a swapped pair still compiles; keep this order aligned
	 * with the reader constructor, write and getSum.
	 */
	public SimpleTimeDist(long interpreterTime, long nativeInterpreterTime,
			long inlinedTime, long nativeInlinedTime, long compiledTime,
			long nativeCompiledTime, long inlinedTier1Time, long nativeInlinedTier1Time,
			long compiledTier1Time, long nativeCompiledTier1Time, long otherTime) {
		this.interpreterTime = interpreterTime;
		this.nativeInterpreterTime = nativeInterpreterTime;
		this.inlinedTime = inlinedTime;
		this.nativeInlinedTime = nativeInlinedTime;
		this.compiledTime = compiledTime;
		this.nativeCompiledTime = nativeCompiledTime;
		this.inlinedTier1Time = inlinedTier1Time;
		this.nativeInlinedTier1Time = nativeInlinedTier1Time;
		this.compiledTier1Time = compiledTier1Time;
		this.nativeCompiledTier1Time = nativeCompiledTier1Time;
		this.otherTime = otherTime;
	}
	
	/**
	 * The field order here must equal the order in write; reading one value too few or too many
	 * misaligns every later read from the same reader.
	 */
	public SimpleTimeDist(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION, VERSION);
		this.interpreterTime = reader.readInt64();
		this.nativeInterpreterTime = reader.readInt64();
		this.inlinedTime = reader.readInt64();
		this.nativeInlinedTime = reader.readInt64();
		this.compiledTime = reader.readInt64();
		this.nativeCompiledTime = reader.readInt64();
		this.inlinedTier1Time = reader.readInt64();
		this.nativeInlinedTier1Time = reader.readInt64();
		this.compiledTier1Time = reader.readInt64();
		this.nativeCompiledTier1Time = reader.readInt64();
		this.otherTime = reader.readInt64();
	}

	@Override
	public long getInterpreterTime() {
		return interpreterTime;
	}
	
	@Override
	public long getNativeInterpreterTime() {
		return nativeInterpreterTime;
	}
	
	@Override
	public long getInlinedTime() {
		return inlinedTime;
	}
	
	@Override
	public long getNativeInlinedTime() {
		return nativeInlinedTime;
	}

	@Override
	public long getCompiledTime() {
		return compiledTime;
	}
	
	@Override
	public long getNativeCompiledTime() {
		return nativeCompiledTime;
	}
	
	@Override
	public long getInlinedTier1Time() {
		return inlinedTier1Time;
	}
	
	@Override
	public long getNativeInlinedTier1Time() {
		return nativeInlinedTier1Time;
	}
	
	@Override
	public long getCompiledTier1Time() {
		return compiledTier1Time;
	}
	
	@Override
	public long getNativeCompiledTier1Time() {
		return nativeCompiledTier1Time;
	}
	
	@Override
	public long getOtherTime() {
		return otherTime;
	}
	
	/**
	 * Sums all eleven buckets with plain long addition; for example, interpreter 40, compiled 50
	 * and other 10, with the rest zero, give 100.
	 */
	@Override
	public long getTotalTime() {
		return this.interpreterTime +
			   this.nativeInterpreterTime +
			   this.inlinedTime +
			   this.nativeInlinedTime +
			   this.compiledTime +
			   this.nativeCompiledTime +
			   this.inlinedTier1Time +
			   this.nativeInlinedTier1Time +
			   this.compiledTier1Time + 
			   this.nativeCompiledTier1Time +
			   this.otherTime;
	}
	
	/**
	 * Adds bucket by bucket into a new instance; neither operand changes, and the argument can be
	 * any TimeDist.
	 */
	@Override
	public SimpleTimeDist getSum(TimeDist toAdd) {
		return new SimpleTimeDist(
			this.interpreterTime + toAdd.getInterpreterTime(),
			this.nativeInterpreterTime + toAdd.getNativeInterpreterTime(),
			this.inlinedTime + toAdd.getInlinedTime(),
			this.nativeInlinedTime + toAdd.getNativeInlinedTime(),
			this.compiledTime + toAdd.getCompiledTime(),
			this.nativeCompiledTime + toAdd.getNativeCompiledTime(),
			this.inlinedTier1Time + toAdd.getInlinedTier1Time(),
			this.nativeInlinedTier1Time + toAdd.getNativeInlinedTier1Time(),
			this.compiledTier1Time + toAdd.getCompiledTier1Time(),
			this.nativeCompiledTier1Time + toAdd.getNativeCompiledTier1Time(),
			this.otherTime + toAdd.getOtherTime());
	}

	/**
	 * Orders lexicographically, but not in field order: interpreter, native interpreter, compiled,
	 * compiled tier 1, native compiled, native compiled tier 1 and other come first, then the four
	 * inlined buckets. Each step uses comparisons rather than subtraction, so extreme values
	 * cannot overflow. Example: with equal interpreter and native interpreter times, compiled 3
	 * versus 7 gives -1 no matter what the later buckets hold.
	 */
	public int compareTo(TimeDist o) {
		if (this.getInterpreterTime() < o.getInterpreterTime()) {
			return -1;
		} else if (this.getInterpreterTime() > o.getInterpreterTime()) {
			return 1;
		} else if (this.getNativeInterpreterTime() < o.getNativeInterpreterTime()) {
			return -1;
		} else if (this.getNativeInterpreterTime() > o.getNativeInterpreterTime()) {
			return 1;
		} else if (this.getCompiledTime() < o.getCompiledTime()) {
			return -1;
		} else if (this.getCompiledTime() > o.getCompiledTime()) {
			return 1;
		} else if (this.getCompiledTier1Time() < o.getCompiledTier1Time()) {
			return -1;
		} else if (this.getCompiledTier1Time() > o.getCompiledTier1Time()) {
			return 1;
		} else if (this.getNativeCompiledTime() < o.getNativeCompiledTime()) {
			return -1;
		} else if (this.getNativeCompiledTime() > o.getNativeCompiledTime()) {
			return 1;
		} else if (this.getNativeCompiledTier1Time() < o.getNativeCompiledTier1Time()) {
			return -1;
		} else if (this.getNativeCompiledTier1Time() > o.getNativeCompiledTier1Time()) {
			return 1;
		} else if (this.getOtherTime() < o.getOtherTime()) {
			return -1;
		} else if (this.getOtherTime() > o.getOtherTime()) {
			return 1;
		} else if (this.getInlinedTime() < o.getInlinedTime()) {
			return -1;
		} else if (this.getInlinedTime() > o.getInlinedTime()) {
			return 1;
		} else if (this.getInlinedTier1Time() < o.getInlinedTier1Time()) {
			return -1;
		} else if (this.getInlinedTier1Time() > o.getInlinedTier1Time()) {
			return 1;
		} else if (this.getNativeInlinedTime() < o.getNativeInlinedTime()) {
			return -1;
		} else if (this.getNativeInlinedTime() > o.getNativeInlinedTime()) {
			return 1;
		} else if (this.getNativeInlinedTier1Time() < o.getNativeInlinedTier1Time()) {
			return -1;
		} else if (this.getNativeInlinedTier1Time() > o.getNativeInlinedTier1Time()) {
			return 1;
		}
		
		// Reached only when all eleven buckets are equal, so 0 matches bucket-wise equality.
		return 0;
	}

	/**
	 * Writes the version and then the eleven values in field order, which the reader constructor
	 * reads back one for one.
	 */
	@Override
	public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		writer.writeInt64(this.interpreterTime);
		writer.writeInt64(this.nativeInterpreterTime);
		writer.writeInt64(this.inlinedTime);
		writer.writeInt64(this.nativeInlinedTime);
		writer.writeInt64(this.compiledTime);
		writer.writeInt64(this.nativeCompiledTime);
		writer.writeInt64(this.inlinedTier1Time);
		writer.writeInt64(this.nativeInlinedTier1Time);
		writer.writeInt64(this.compiledTier1Time);
		writer.writeInt64(this.nativeCompiledTier1Time);
		writer.writeInt64(this.otherTime);
	}
	
}
