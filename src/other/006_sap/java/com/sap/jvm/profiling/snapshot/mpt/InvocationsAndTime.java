/*
 * Pairs an invocation distribution with accumulated CPU and elapsed time. Values are immutable and
 * are combined with getSum, which delegates the distribution part to InvocationDist.getSum and
 * adds the times. Preset constants wrap each SimpleInvocationDist category with zero times, and
 * getDist picks one of them from a method entry event's flags. Reading and writing use a version
 * header followed by the distribution, the CPU time and the elapsed time.
 */
package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class InvocationsAndTime implements Value<InvocationsAndTime> {

  /**
   * Each preset carries zero CPU and elapsed time, so adding one to a running total changes only
   * the invocation distribution.
   */
  public static final InvocationsAndTime EMPTY = new InvocationsAndTime(SimpleInvocationDist.EMPTY, 0, 0);

  public static final InvocationsAndTime INTERPRETED = new InvocationsAndTime(SimpleInvocationDist.INTERPRETED, 0, 0);

  public static final InvocationsAndTime INTERPRETED_NATIVE = new InvocationsAndTime(
      SimpleInvocationDist.INTERPRETED_NATIVE, 0, 0);

  public static final InvocationsAndTime COMPILED = new InvocationsAndTime(SimpleInvocationDist.COMPILED, 0, 0);

  public static final InvocationsAndTime COMPILED_NATIVE = new InvocationsAndTime(SimpleInvocationDist.COMPILED_NATIVE,
      0, 0);

  public static final InvocationsAndTime COMPILED_TIER_1 = new InvocationsAndTime(SimpleInvocationDist.COMPILED_TIER_1,
      0, 0);

  public static final InvocationsAndTime COMPILED_NATIVE_TIER_1 = new InvocationsAndTime(
      SimpleInvocationDist.COMPILED_NATIVE_TIER_1, 0, 0);

  public static final InvocationsAndTime INLINED = new InvocationsAndTime(SimpleInvocationDist.INLINED, 0, 0);

  public static final InvocationsAndTime INLINED_NATIVE = new InvocationsAndTime(SimpleInvocationDist.INLINED_NATIVE, 0, 0);

  public static final InvocationsAndTime INLINED_TIER_1 = new InvocationsAndTime(SimpleInvocationDist.INLINED_TIER_1, 0, 0);

  public static final InvocationsAndTime INLINED_NATIVE_TIER_1 = new InvocationsAndTime(SimpleInvocationDist.INLINED_NATIVE_TIER_1, 0, 0);

  public static final InvocationsAndTime OTHER = new InvocationsAndTime(SimpleInvocationDist.OTHER, 0, 0);

  private static final int VERSION = 0;

  private final InvocationDist invocations;

  private final long cpuTime;

  private final long elapsedTime;

  public InvocationsAndTime(final InvocationDist invocations, final long cpuTime, final long elapsedTime) {
    this.invocations = invocations;
    this.cpuTime = cpuTime;
    this.elapsedTime = elapsedTime;
  }

  public InvocationsAndTime(final ResourceReader reader) throws IOException {
    reader.readVersion(VERSION);
    // The distribution is always read back as a SimpleInvocationDist, whatever concrete
    // InvocationDist was written.
    this.invocations = new SimpleInvocationDist(reader);
    this.cpuTime = reader.readInt64();
    this.elapsedTime = reader.readInt64();
  }

  public InvocationDist getInvocations() {
    return this.invocations;
  }

  public long getElapsedTime() {
    return this.elapsedTime;
  }

  public long getCpuTime() {
    return this.cpuTime;
  }

  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    // The field order must match the reading constructor: distribution first, then CPU time, then
    // elapsed time.
    this.invocations.write(writer);
    writer.writeInt64(this.cpuTime);
    writer.writeInt64(this.elapsedTime);
  }

  public InvocationsAndTime getSum(final InvocationsAndTime toAdd) {
    return new InvocationsAndTime(this.invocations.getSum(toAdd.invocations), this.cpuTime + toAdd.cpuTime, this.elapsedTime + toAdd.elapsedTime);
  }

  /**
   * The second argument is added to elapsed time and the third to CPU time, the opposite order
   * from the constructor's time parameters.
   */
  public InvocationsAndTime getSum(final InvocationDist invocationsToAdd, final long timeToAdd, final long cpuTimeToAdd) {
    return new InvocationsAndTime(this.invocations.getSum(invocationsToAdd), this.cpuTime + cpuTimeToAdd, this.elapsedTime + timeToAdd);
  }

  /**
   * The flags are tested in a fixed order and the first true one decides the result. An entry with
   * none of the earlier flags set is taken to be inlined native tier 1, which only the assert
   * checks.
   */
  public static InvocationsAndTime getDist(final MethodParameterEntryEvent entry) {
    if (entry.isCompiled()) {
      return COMPILED;
    } else if (entry.isInterpreted()) {
      return INTERPRETED;
    } else if (entry.isCompiledTier1()) {
      return COMPILED_TIER_1;
    } else if (entry.isCompiledNative()) {
      return COMPILED_NATIVE;
    } else if (entry.isCompiledNativeTier1()) {
      return COMPILED_NATIVE_TIER_1;
    } else if (entry.isInterpretedNative()) {
      return INTERPRETED_NATIVE;
    } else if (entry.isOther()) {
      return OTHER;
    } else if (entry.isInlined()) {
      return INLINED;
    } else if (entry.isInlinedTier1()) {
      return INLINED_TIER_1;
    } else if (entry.isInlinedNative()) {
      return INLINED_NATIVE;
    } else {
      assert entry.isInlinedNativeTier1();
      return INLINED_NATIVE_TIER_1;
    }
  }

}
