/*
 * Represents a pair of non-negative CPU and elapsed times, choosing between an int-based and a
 * long-based subclass depending on magnitude. Every instance comes from create, and read and both
 * getSum methods also go through it, so a sum is re-checked and may switch representation.
 * Serialization writes a version header followed by elapsed time, then CPU time.
 */
package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public abstract class CpuAndElapsedTime implements Value<CpuAndElapsedTime> {

  public static final CpuAndElapsedTime EMPTY = create(0, 0);
  private static final int VERSION = 0;

  public static CpuAndElapsedTime create(final long cpuTime, final long elapsedTime) {
    assert cpuTime >= 0;
    assert elapsedTime >= 0;
    // Both values fit the int-based form when neither has a bit set above bit 31. For example,
    // 4,000,000,000 qualifies, while 5,000,000,000, which exceeds 2^32, goes to the long-based
    // class.
    if ((cpuTime | elapsedTime) >>> 32 == 0) {
      return new SmallCpuAndElapsedTime(cpuTime, elapsedTime);
    } else {
      return new BigCpuAndElapsedTime(cpuTime, elapsedTime);
    }
  }

  public static CpuAndElapsedTime read(final ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    // Elapsed time precedes CPU time in the stream, the reverse of create's parameter order, so
    // the locals are passed in swapped positions.
    final long elapsedTime = reader.readInt64();
    final long cpuTime = reader.readInt64();
    return create(cpuTime, elapsedTime);
  }

  public abstract long getElapsedTime();

  public abstract long getCpuTime();

  public final void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt64(this.getElapsedTime());
    writer.writeInt64(this.getCpuTime());
  }

  public CpuAndElapsedTime getSum(final CpuAndElapsedTime toAdd) {
    return create(this.getCpuTime() + toAdd.getCpuTime(), this.getElapsedTime() + toAdd.getElapsedTime());
  }

  public CpuAndElapsedTime getSum(final long cpuTimeToAdd, final long elapsedTimeToAdd) {
    return create(this.getCpuTime() + cpuTimeToAdd, this.getElapsedTime() + elapsedTimeToAdd);
  }

  /**
   * Stores unsigned 32-bit values in int fields, shifted by Integer.MIN_VALUE.
   */
  private static final class SmallCpuAndElapsedTime extends CpuAndElapsedTime {

    private final int cpuTime;
    private final int elapsedTime;

    public SmallCpuAndElapsedTime(final long cpuTime, final long elapsedTime) {
      // For example, 0 is stored as -2147483648 and 4294967295 as 2147483647; the asserts check
      // the round trip through the getters.
      this.cpuTime = (int) (cpuTime + Integer.MIN_VALUE);
      this.elapsedTime = (int) (elapsedTime + Integer.MIN_VALUE);
      assert cpuTime == this.getCpuTime();
      assert elapsedTime == this.getElapsedTime();
    }

    @Override
    public long getCpuTime() {
      // Casting Integer.MIN_VALUE to long before subtracting adds 2^31 back without int overflow.
      return this.cpuTime - (long) Integer.MIN_VALUE;
    }

    @Override
    public long getElapsedTime() {
      return this.elapsedTime - (long) Integer.MIN_VALUE;
    }

  }

  private static final class BigCpuAndElapsedTime extends CpuAndElapsedTime {

    private final long cpuTime;
    private final long elapsedTime;

    public BigCpuAndElapsedTime(final long cpuTime, final long elapsedTime) {
      this.cpuTime = cpuTime;
      this.elapsedTime = elapsedTime;
    }

    @Override
    public long getCpuTime() {
      return this.cpuTime;
    }

    @Override
    public long getElapsedTime() {
      return this.elapsedTime;
    }
  }

}
