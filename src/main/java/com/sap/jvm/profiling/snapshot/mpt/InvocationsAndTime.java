package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * A value type which consists of an {@link InvocationDist}
 * paired with an additional time in CPU and elapsed time in ns.
 *
 */
public class InvocationsAndTime implements Value<InvocationsAndTime> {

    /** Constant empty {@link InvocationsAndTime} */
    public static final InvocationsAndTime EMPTY = new InvocationsAndTime(SimpleInvocationDist.EMPTY,0,0);

    /** Constant {@link InvocationsAndTime} with one interpreter invocation */
    public static final InvocationsAndTime INTERPRETED = new InvocationsAndTime(SimpleInvocationDist.INTERPRETED,0,0);

    /** Constant {@link InvocationsAndTime} with one interpreted native invocation */
    public static final InvocationsAndTime INTERPRETED_NATIVE = new InvocationsAndTime(SimpleInvocationDist.INTERPRETED_NATIVE,0,0);

    /** Constant {@link InvocationsAndTime} with one compiled invocation */
    public static final InvocationsAndTime COMPILED = new InvocationsAndTime(SimpleInvocationDist.COMPILED,0,0);

    /** Constant {@link InvocationsAndTime} with one compiled native invocation */
    public static final InvocationsAndTime COMPILED_NATIVE = new InvocationsAndTime(SimpleInvocationDist.COMPILED_NATIVE,0,0);

    /** Constant {@link InvocationsAndTime} with one compiled tier 1 invocation */
    public static final InvocationsAndTime COMPILED_TIER_1 = new InvocationsAndTime(SimpleInvocationDist.COMPILED_TIER_1,0,0);

    /** Constant {@link InvocationsAndTime} with one compiled native tier 1 invocation */
    public static final InvocationsAndTime COMPILED_NATIVE_TIER_1 = new InvocationsAndTime(SimpleInvocationDist.COMPILED_NATIVE_TIER_1,0,0);

    /** Constant {@link InvocationsAndTime} with one inlined invocation */
    public static final InvocationsAndTime INLINED = new InvocationsAndTime(SimpleInvocationDist.INLINED,0,0);

    /** Constant {@link InvocationsAndTime} with one inlined native invocation */
    public static final InvocationsAndTime INLINED_NATIVE = new InvocationsAndTime(SimpleInvocationDist.INLINED_NATIVE,0,0);

    /** Constant {@link InvocationsAndTime} with one inlined tier 1 invocation */
    public static final InvocationsAndTime INLINED_TIER_1 = new InvocationsAndTime(SimpleInvocationDist.INLINED_TIER_1,0,0);

    /** Constant {@link InvocationsAndTime} with one native inlined tier 1 invocation */
    public static final InvocationsAndTime INLINED_NATIVE_TIER_1 = new InvocationsAndTime(SimpleInvocationDist.INLINED_NATIVE_TIER_1,0,0);

    /** Constant {@link InvocationsAndTime} with one invocation which is not treated as normal invocation. */
    public static final InvocationsAndTime OTHER = new InvocationsAndTime(SimpleInvocationDist.OTHER,0,0);

    /**
     * Written first and checked on read. Change it together with the layout in write and in the
     * reading constructor.
     */
    private static final int VERSION = 0;

    /**
     * The fields are never reassigned, and getSum returns a new instance, so the shared constants
     * above keep their values.
     */
    private final InvocationDist invocations;
    private final long cpuTime;
    private final long elapsedTime;

    /**
     * Creates a new {@link InvocationsAndTime} with the given
     * parameters.
     *
     * @param invocations invocation distribution
     * @param cpuTime CPU time in ns
     * @param elapsedTime elapsed time in ns
     */
    public InvocationsAndTime(InvocationDist invocations, long cpuTime, long elapsedTime) {
        this.invocations = invocations;
        this.cpuTime = cpuTime;
        this.elapsedTime = elapsedTime;
    }

    /**
     * Reads a new {@link InvocationsAndTime} from the given reader.
     *
     * @param reader the reader of the {@link InvocationsAndTime}
     * @throws IOException in case of I/O problems.
     */
    public InvocationsAndTime(ResourceReader reader) throws IOException {
        // Fields are read in the order write emits them: version, invocation distribution, CPU
        // time, elapsed time.
        reader.readVersion(VERSION);
        // Always read back as a SimpleInvocationDist, whichever InvocationDist implementation was
        // written.
        invocations = new SimpleInvocationDist(reader);
        cpuTime = reader.readInt64();
        elapsedTime = reader.readInt64();
    }

    /**
     * Gets the {@link InvocationDist}.
     *
     * @return the {@link InvocationDist}
     */
    public InvocationDist getInvocations() {
        return invocations;
    }

    /**
     * Gets the elapsed time in ns.
     *
     * @return the elapsed time in ns
     */
    public long getElapsedTime() {
        return elapsedTime;
    }

    /**
     * Gets the CPU time in ns.
     *
     * @return the CPU time in ns
     */
    public long getCpuTime() {
        return cpuTime;
    }

    /**
     * Write method for {@link InvocationsAndTime}.
     *
     * @param writer the writer to write to
     * @throws IOException in case of I/O problems.
     */
    public void write(ResourceWriter writer) throws IOException {
        // This order must stay in step with the reading constructor.
        writer.writeVersion(VERSION);
        invocations.write(writer);
        writer.writeInt64(cpuTime);
        writer.writeInt64(elapsedTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InvocationsAndTime getSum(InvocationsAndTime toAdd) {
        // Plain long addition. Totals past Long.MAX_VALUE wrap to negative without any error.
        return new InvocationsAndTime(invocations.getSum(toAdd.invocations),
                                      cpuTime+toAdd.cpuTime,
                                      elapsedTime+toAdd.elapsedTime);
    }

    /**
     * Gets the sum of this instance with a given {@link InvocationDist}
     * the given elapsed time and the given cpu time.

     * @param invocationsToAdd invocations to add
     * @param timeToAdd time to add
     * @param cpuTimeToAdd CPU time to add
     * @return the sum of this instance with a given {@link InvocationDist}
     * the given elapsed time and the given cpu time
     */
    public InvocationsAndTime getSum(InvocationDist invocationsToAdd, long timeToAdd, long cpuTimeToAdd) {
        // The parameter order here is elapsed time, then CPU time, which is the reverse of the
        // constructor. For example, getSum(d, 5, 3) adds 3 to the CPU time and 5 to the elapsed
        // time.
        return new InvocationsAndTime(invocations.getSum(invocationsToAdd),
                                      cpuTime+cpuTimeToAdd,
                                      elapsedTime+timeToAdd);
    }

    /**
     * Gets a constant {@link InvocationsAndTime} which contains the
     * invocation state data of the given {@link MethodParameterEntryEvent}.
     *
     * @param entry the entry event
     * @return a constant {@link InvocationsAndTime} which contains the
     * invocation state data of the given {@link MethodParameterEntryEvent}
     */
    public static InvocationsAndTime getDist(MethodParameterEntryEvent entry) {
        // The checks run in a fixed order and the first flag that is true wins, so an entry with
        // several flags set is classified by the earliest check. The returned constants carry zero
        // CPU and elapsed time; add measured times with getSum.
        if (entry.isCompiled()) {
            return InvocationsAndTime.COMPILED;
        } else if (entry.isInterpreted()) {
            return InvocationsAndTime.INTERPRETED;
        } else if (entry.isCompiledTier1()) {
            return InvocationsAndTime.COMPILED_TIER_1;
        } else if (entry.isCompiledNative()) {
            return InvocationsAndTime.COMPILED_NATIVE;
        } else if (entry.isCompiledNativeTier1()) {
            return InvocationsAndTime.COMPILED_NATIVE_TIER_1;
        } else if (entry.isInterpretedNative()) {
            return InvocationsAndTime.INTERPRETED_NATIVE;
        } else if (entry.isOther()) {
            return InvocationsAndTime.OTHER;
        } else if (entry.isInlined()) {
            return InvocationsAndTime.INLINED;
        } else if (entry.isInlinedTier1()) {
            return InvocationsAndTime.INLINED_TIER_1;
        } else if (entry.isInlinedNative()) {
            return InvocationsAndTime.INLINED_NATIVE;
        } else  {
            // Reached only when every earlier check is false. With assertions disabled, such an
            // entry is counted as inlined native tier 1 regardless.
            assert entry.isInlinedNativeTier1();
            return InvocationsAndTime.INLINED_NATIVE_TIER_1;
        }
    }
}
