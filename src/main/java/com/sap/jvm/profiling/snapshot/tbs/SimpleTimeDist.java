package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * A simple implementation of a TimeDist value.
 *
 */
public class SimpleTimeDist implements TimeDist {
    /** An empty instance of this class. */
    public static final SimpleTimeDist EMPTY = new SimpleTimeDist(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

    /** The version of this class. */
    private static final int VERSION = 1;

    /** The time which has been spent in the template interpreter. */
    private final long interpreterTime;

    /** The time which has been spent in frames which use a native method. */
    private final long nativeInterpreterTime;

    /** The time which has been spent inlined in the native code. */
    private final long inlinedTime;

    /** The time which has been spent inlined in a native method in the native code. */
    private final long nativeInlinedTime;

    /** The time which has been spent outside of methods in the native code. */
    private final long compiledTime;

    /** The time which has been spent in frames which use a native method and outside of methods in the native code. */
    private final long nativeCompiledTime;

    /** The time which has been spent inlined in a method on tier1 in the native code. */
    private final long inlinedTier1Time;

    /** The time which has been spent inlined in a native method in a method on tier1 in the native code. */
    private final long nativeInlinedTier1Time;

    /** The time which has been spent outside of methods on tier1 in the native code. */
    private final long compiledTier1Time;

    /** The time which has been spent in frames which use a native method and outside of methods on tier1 in the native code. */
    private final long nativeCompiledTier1Time;

    /** The other time. */
    private final long otherTime;

    /**
     * Creates a new instance of this object with the information given by the given <code>TimeDist</code>.
     *
     * @param toCopy the <code>TimeDist</code> object which information should be copied
     */
    public SimpleTimeDist(final TimeDist toCopy) {
        // All eleven parameters are positional longs, so the getter order here must match the
        // constructor exactly. A swap compiles without any error.
        this(toCopy.getInterpreterTime(), toCopy.getNativeInterpreterTime(), toCopy.getInlinedTime(), toCopy.getNativeInlinedTime(), toCopy.getCompiledTime(),
                toCopy.getNativeCompiledTime(), toCopy.getInlinedTier1Time(), toCopy.getNativeInlinedTier1Time(), toCopy.getCompiledTier1Time(),
                toCopy.getNativeCompiledTier1Time(), toCopy.getOtherTime());
    }

    /**
     * Creates a new <code>TimeDist</code> with the given values.
     *
     * @param interpreterTime the time which has been spent in the template interpreter
     * @param nativeInterpreterTime the time which has been spent in frames which use a native method
     * @param inlinedTime the time which has been spent inlined in the native code
     * @param nativeInlinedTime the time which has been spent inlined in a native method in the native code
     * @param compiledTime the time which has been spent outside of methods in the native code
     * @param nativeCompiledTime the time which has been spent in frames which use a native method and outside of methods in the native code
     * @param inlinedTier1Time the time which has been spent inlined in a method on tier1 in the native code
     * @param nativeInlinedTier1Time the time which has been spent inlined in a native method in a method on tier1 in the native code
     * @param compiledTier1Time the time which has been spent outside of methods on tier1 in the native code
     * @param nativeCompiledTier1Time the time which has been spent in frames which use a native method and outside of methods on tier1 in the native code
     * @param otherTime the other time
     */
    public SimpleTimeDist(final long interpreterTime, final long nativeInterpreterTime, final long inlinedTime, final long nativeInlinedTime, final long compiledTime,
            final long nativeCompiledTime, final long inlinedTier1Time, final long nativeInlinedTier1Time, final long compiledTier1Time, final long nativeCompiledTier1Time,
            final long otherTime) {
        // Values are kept as given, and nothing checks their sign.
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
     * Creates a new instance of a <code>SimpleTimeDist</code> by reading the required information from the given <code>ResourceReader</code>.
     *
     * @param reader the <code>ResourceReader</code>
     * @throws java.io.IOException if any IOError occurs
     */
    public SimpleTimeDist(final ResourceReader reader) throws IOException {
        // The first argument is the literal 1 rather than VERSION, so it stays fixed if VERSION is
        // raised.
        reader.readVersion(1, VERSION);
        // Eleven 64-bit values follow in field declaration order, the same order write uses. There
        // are no per-field tags, so a reordering swaps values without any error.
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

    /** {@inheritDoc} */
    @Override
    public long getInterpreterTime() {
        return interpreterTime;
    }

    /** {@inheritDoc} */
    @Override
    public long getNativeInterpreterTime() {
        return nativeInterpreterTime;
    }

    /** {@inheritDoc} */
    @Override
    public long getInlinedTime() {
        return inlinedTime;
    }

    /** {@inheritDoc} */
    @Override
    public long getNativeInlinedTime() {
        return nativeInlinedTime;
    }

    /** {@inheritDoc} */
    @Override
    public long getCompiledTime() {
        return compiledTime;
    }

    /** {@inheritDoc} */
    @Override
    public long getNativeCompiledTime() {
        return nativeCompiledTime;
    }

    /** {@inheritDoc} */
    @Override
    public long getInlinedTier1Time() {
        return inlinedTier1Time;
    }

    /** {@inheritDoc} */
    @Override
    public long getNativeInlinedTier1Time() {
        return nativeInlinedTier1Time;
    }

    /** {@inheritDoc} */
    @Override
    public long getCompiledTier1Time() {
        return compiledTier1Time;
    }

    /** {@inheritDoc} */
    @Override
    public long getNativeCompiledTier1Time() {
        return nativeCompiledTier1Time;
    }

    /** {@inheritDoc} */
    @Override
    public long getOtherTime() {
        return otherTime;
    }

    /** {@inheritDoc} */
    @Override
    public long getTotalTime() {
        // Plain sum of all eleven fields, so a new field must be added here as well. For example,
        // interpreter 4, compiled 6, other 2 and the rest 0 give 12. Overflow wraps silently.
        return interpreterTime + nativeInterpreterTime + inlinedTime + nativeInlinedTime + compiledTime + nativeCompiledTime + inlinedTier1Time + nativeInlinedTier1Time
                + compiledTier1Time + nativeCompiledTier1Time + otherTime;
    }

    /** {@inheritDoc} */
    @Override
    public SimpleTimeDist getSum(final TimeDist toAdd) {
        // Builds a new instance with arguments in constructor order. toAdd may be any TimeDist,
        // and neither operand changes.
        return new SimpleTimeDist(interpreterTime + toAdd.getInterpreterTime(), nativeInterpreterTime + toAdd.getNativeInterpreterTime(), inlinedTime
                + toAdd.getInlinedTime(), nativeInlinedTime + toAdd.getNativeInlinedTime(), compiledTime + toAdd.getCompiledTime(), nativeCompiledTime
                + toAdd.getNativeCompiledTime(), inlinedTier1Time + toAdd.getInlinedTier1Time(), nativeInlinedTier1Time + toAdd.getNativeInlinedTier1Time(), compiledTier1Time
                + toAdd.getCompiledTier1Time(), nativeCompiledTier1Time + toAdd.getNativeCompiledTier1Time(), otherTime + toAdd.getOtherTime());
    }

    /**
     * Compares this distribution with the given one, field by field in a fixed order.
     *
     * @param other the <code>TimeDist</code> to compare with
     * @return a negative value, zero or a positive value if this is less than, equal to or greater than the given value
     */
    public int compareTo(final TimeDist other) {
        // Lexicographic comparison in a fixed order that differs from the field order. The order
        // is: interpreter, native interpreter, compiled, compiled tier1, native compiled, native
        // compiled tier1, other, inlined, inlined tier1, native inlined, native inlined tier1. The
        // first differing field decides, so interpreter 5 against 3 gives 1 whatever the later
        // fields hold.
        if (getInterpreterTime() < other.getInterpreterTime()) {
            return -1;
        } else if (getInterpreterTime() > other.getInterpreterTime()) {
            return 1;
        } else if (getNativeInterpreterTime() < other.getNativeInterpreterTime()) {
            return -1;
        } else if (getNativeInterpreterTime() > other.getNativeInterpreterTime()) {
            return 1;
        } else if (getCompiledTime() < other.getCompiledTime()) {
            return -1;
        } else if (getCompiledTime() > other.getCompiledTime()) {
            return 1;
        } else if (getCompiledTier1Time() < other.getCompiledTier1Time()) {
            return -1;
        } else if (getCompiledTier1Time() > other.getCompiledTier1Time()) {
            return 1;
        } else if (getNativeCompiledTime() < other.getNativeCompiledTime()) {
            return -1;
        } else if (getNativeCompiledTime() > other.getNativeCompiledTime()) {
            return 1;
        } else if (getNativeCompiledTier1Time() < other.getNativeCompiledTier1Time()) {
            return -1;
        } else if (getNativeCompiledTier1Time() > other.getNativeCompiledTier1Time()) {
            return 1;
        } else if (getOtherTime() < other.getOtherTime()) {
            return -1;
        } else if (getOtherTime() > other.getOtherTime()) {
            return 1;
        } else if (getInlinedTime() < other.getInlinedTime()) {
            return -1;
        } else if (getInlinedTime() > other.getInlinedTime()) {
            return 1;
        } else if (getInlinedTier1Time() < other.getInlinedTier1Time()) {
            return -1;
        } else if (getInlinedTier1Time() > other.getInlinedTier1Time()) {
            return 1;
        } else if (getNativeInlinedTime() < other.getNativeInlinedTime()) {
            return -1;
        } else if (getNativeInlinedTime() > other.getNativeInlinedTime()) {
            return 1;
        } else if (getNativeInlinedTier1Time() < other.getNativeInlinedTier1Time()) {
            return -1;
        } else if (getNativeInlinedTier1Time() > other.getNativeInlinedTier1Time()) {
            return 1;
        } else {
            // Reached only when all eleven values match. equals is not overridden, so two such
            // instances still differ under equals.
            return 0;
        }
    }

    /**
     * Writes the version first, then the eleven values in field declaration order. The reader
     * constructor must read them in the same order.
     */
    @Override
    public void write(final ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt64(interpreterTime);
        writer.writeInt64(nativeInterpreterTime);
        writer.writeInt64(inlinedTime);
        writer.writeInt64(nativeInlinedTime);
        writer.writeInt64(compiledTime);
        writer.writeInt64(nativeCompiledTime);
        writer.writeInt64(inlinedTier1Time);
        writer.writeInt64(nativeInlinedTier1Time);
        writer.writeInt64(compiledTier1Time);
        writer.writeInt64(nativeCompiledTier1Time);
        writer.writeInt64(otherTime);
    }
}
