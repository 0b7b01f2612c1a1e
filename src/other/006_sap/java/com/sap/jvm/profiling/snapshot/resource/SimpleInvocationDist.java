/*
 * Immutable implementation of the invocation distribution, backed by eleven long counters.
 * Constants with a single count of one cover each execution kind, and getDist maps a method entry
 * event to one of them. getSum builds a new instance, so counts can be accumulated by summing
 * without mutation. Instances are serialized as a version tag followed by the eleven counters, and
 * compareTo orders them lexicographically over the counters in a fixed sequence that differs from
 * the field order.
 */
package com.sap.jvm.profiling.snapshot.resource;

import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Information about the compiled/native/... distribution of a method within a certain context.
 */
public class SimpleInvocationDist implements InvocationDist {
    /**
     * Each constant sets exactly one counter to 1, in constructor argument order, so summing
     * getDist results adds one invocation per event. EMPTY has every counter at zero, so adding it
     * changes nothing.
     */
    public static final SimpleInvocationDist EMPTY = new SimpleInvocationDist(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    public static final SimpleInvocationDist INTERPRETED = new SimpleInvocationDist(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    public static final SimpleInvocationDist INTERPRETED_NATIVE = new SimpleInvocationDist(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    public static final SimpleInvocationDist INLINED = new SimpleInvocationDist(0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0);
    public static final SimpleInvocationDist INLINED_NATIVE = new SimpleInvocationDist(0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0);
    public static final SimpleInvocationDist COMPILED = new SimpleInvocationDist(0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0);
    public static final SimpleInvocationDist COMPILED_NATIVE = new SimpleInvocationDist(0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0);
    public static final SimpleInvocationDist INLINED_TIER_1 = new SimpleInvocationDist(0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0);
    public static final SimpleInvocationDist INLINED_NATIVE_TIER_1 = new SimpleInvocationDist(0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0);
    public static final SimpleInvocationDist COMPILED_TIER_1 = new SimpleInvocationDist(0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0);
    public static final SimpleInvocationDist COMPILED_NATIVE_TIER_1 = new SimpleInvocationDist(0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0);
    public static final SimpleInvocationDist OTHER = new SimpleInvocationDist(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1);
    
    /**
     * Written before the counters and passed to readVersion as both bounds, so any change to the
     * layout must change this value and the reader together.
     */
    private static final int VERSION = 1;
    
    /**
     * The counters are final and set only in constructors, so instances, including the shared
     * constants, can be passed around without copying.
     */
    private final long interpreterInvocations;
    private final long nativeInterpreterInvocations;
    private final long inlinedInvocations;
    private final long nativeInlinedInvocations;
    private final long compiledInvocations;
    private final long nativeCompiledInvocations;
    private final long inlinedTier1Invocations;
    private final long nativeInlinedTier1Invocations;
    private final long compiledTier1Invocations;
    private final long nativeCompiledTier1Invocations;
    private final long otherInvocations;
    
    /**
     * Copies the counter values from any implementation into this class, reading each getter once.
     */
    public SimpleInvocationDist(InvocationDist toCopy) {
        this(toCopy.getInterpreterInvocations(), toCopy.getNativeInterpreterInvocations(), toCopy.getInlinedInvocations(),
            toCopy.getNativeInlinedInvocations(), toCopy.getCompiledInvocations(), toCopy.getNativeCompiledInvocations(),
            toCopy.getInlinedTier1Invocations(), toCopy.getNativeInlinedTier1Invocations(), toCopy.getCompiledTier1Invocations(), toCopy.getNativeCompiledTier1Invocations(), toCopy.getOtherInvocations());
    }
    
    /**
     * Argument order matches both the field order and the serialized order, and the constants
     * above depend on it; for example, the seventh argument is the inlined tier-1 count.
     */
    public SimpleInvocationDist(long interpreterInvocations, long nativeInterpreterInvocations, long inlinedInvocations,
            long nativeInlinedInvocations, long compiledInvocations, long nativeCompiledInvocations,
            long inlinedTier1Invocations, long nativeInlinedTier1Invocations, long compiledTier1Invocations, long nativeCompiledTier1Invocations, long otherInvocations) {
        this.interpreterInvocations = interpreterInvocations;
        this.nativeInterpreterInvocations = nativeInterpreterInvocations;
        this.inlinedInvocations = inlinedInvocations;
        this.nativeInlinedInvocations = nativeInlinedInvocations;
        this.compiledInvocations = compiledInvocations;
        this.nativeCompiledInvocations = nativeCompiledInvocations;
        this.inlinedTier1Invocations = inlinedTier1Invocations;
        this.nativeInlinedTier1Invocations = nativeInlinedTier1Invocations;
        this.compiledTier1Invocations = compiledTier1Invocations;
        this.nativeCompiledTier1Invocations = nativeCompiledTier1Invocations;
        this.otherInvocations = otherInvocations;
    }
    
    /**
     * After the version check, this reads exactly the eleven values that write emits, in the same
     * order.
     */
    public SimpleInvocationDist(ResourceReader reader) throws IOException {
        reader.readVersion(VERSION, VERSION);
        interpreterInvocations = reader.readInt64();
        nativeInterpreterInvocations = reader.readInt64();
        inlinedInvocations = reader.readInt64();
        nativeInlinedInvocations = reader.readInt64();
        compiledInvocations = reader.readInt64();
        nativeCompiledInvocations = reader.readInt64();
        inlinedTier1Invocations = reader.readInt64();
        nativeInlinedTier1Invocations = reader.readInt64();
        compiledTier1Invocations = reader.readInt64();
        nativeCompiledTier1Invocations = reader.readInt64();
        otherInvocations = reader.readInt64();
    }
    
    @Override
    public long getInterpreterInvocations() {
        return interpreterInvocations;
    }
    
    @Override
    public long getNativeInterpreterInvocations() {
        return nativeInterpreterInvocations;
    }
    
    @Override
    public long getInlinedInvocations() {
        return inlinedInvocations;
    }
    
    @Override
    public long getNativeInlinedInvocations() {
        return nativeInlinedInvocations;
    }

    @Override
    public long getCompiledInvocations() {
        return compiledInvocations;
    }

    @Override
    public long getNativeCompiledInvocations() {
        return nativeCompiledInvocations;
    }
    
    @Override
    public long getInlinedTier1Invocations() {
        return inlinedTier1Invocations;
    }
    
    @Override
    public long getNativeInlinedTier1Invocations() {
        return nativeInlinedTier1Invocations;
    }

    @Override
    public long getCompiledTier1Invocations() {
        return compiledTier1Invocations;
    }

    @Override
    public long getNativeCompiledTier1Invocations() {
        return nativeCompiledTier1Invocations;
    }
    
    @Override
    public long getOtherInvocations() {
        return otherInvocations;
    }

    /**
     * Adds all eleven counters, and long addition wraps on overflow. EMPTY gives 0, and each
     * single-kind constant gives 1.
     */
    @Override
    public long getTotalInvocations() {
        return interpreterInvocations + nativeInterpreterInvocations + inlinedInvocations +
               nativeInlinedInvocations + compiledInvocations + nativeCompiledInvocations + 
               inlinedTier1Invocations + nativeInlinedTier1Invocations + compiledTier1Invocations + nativeCompiledTier1Invocations +
               otherInvocations;
    }
    
    /**
     * Adds counter by counter into a new instance and leaves this one unchanged; for example,
     * COMPILED.getSum(COMPILED) has a compiled count of 2 and a total of 2.
     */
    @Override
    public SimpleInvocationDist getSum(InvocationDist toAdd) {
        // toAdd can be any implementation, since only its getters are read.
        return new SimpleInvocationDist(interpreterInvocations + toAdd.getInterpreterInvocations(),
                                        nativeInterpreterInvocations + toAdd.getNativeInterpreterInvocations(),
                                        inlinedInvocations + toAdd.getInlinedInvocations(),
                                        nativeInlinedInvocations + toAdd.getNativeInlinedInvocations(),
                                        compiledInvocations + toAdd.getCompiledInvocations(),
                                        nativeCompiledInvocations + toAdd.getNativeCompiledInvocations(),
                                        inlinedTier1Invocations + toAdd.getInlinedTier1Invocations(),
                                        nativeInlinedTier1Invocations + toAdd.getNativeInlinedTier1Invocations(),
                                        compiledTier1Invocations + toAdd.getCompiledTier1Invocations(),
                                        nativeCompiledTier1Invocations + toAdd.getNativeCompiledTier1Invocations(),
                                        otherInvocations + toAdd.getOtherInvocations());
    }

    /**
     * Lexicographic order: the first differing counter decides, with the smaller value first.
     * Counters are checked in this sequence: interpreter, native interpreter, compiled, compiled
     * tier 1, native compiled, native compiled tier 1, other, inlined, inlined tier 1, native
     * inlined, native inlined tier 1. For example, INTERPRETED compares greater than COMPILED
     * because its interpreter count of 1 beats 0 before the compiled counter is reached.
     */
    @Override
    public int compareTo(InvocationDist other) {
        if (getInterpreterInvocations() < other.getInterpreterInvocations())
            return -1;
        if (getInterpreterInvocations() > other.getInterpreterInvocations())
            return 1;
        
        if (getNativeInterpreterInvocations() < other.getNativeInterpreterInvocations())
            return -1;
        if (getNativeInterpreterInvocations() > other.getNativeInterpreterInvocations())
            return 1;

        if (getCompiledInvocations() < other.getCompiledInvocations())
            return -1;
        if (getCompiledInvocations() > other.getCompiledInvocations())
            return 1;
        
        if (getCompiledTier1Invocations() < other.getCompiledTier1Invocations())
            return -1;
        if (getCompiledTier1Invocations() > other.getCompiledTier1Invocations())
            return 1;

        if (getNativeCompiledInvocations() < other.getNativeCompiledInvocations())
            return -1;
        if (getNativeCompiledInvocations() > other.getNativeCompiledInvocations())
            return 1;
        
        if (getNativeCompiledTier1Invocations() < other.getNativeCompiledTier1Invocations())
            return -1;
        if (getNativeCompiledTier1Invocations() > other.getNativeCompiledTier1Invocations())
            return 1;
        
        if (getOtherInvocations() < other.getOtherInvocations())
            return -1;
        if (getOtherInvocations() > other.getOtherInvocations())
            return 1;

        if (getInlinedInvocations() < other.getInlinedInvocations())
            return -1;
        if (getInlinedInvocations() > other.getInlinedInvocations())
            return 1;
        
        if (getInlinedTier1Invocations() < other.getInlinedTier1Invocations())
            return -1;
        if (getInlinedTier1Invocations() > other.getInlinedTier1Invocations())
            return 1;
        
        if (getNativeInlinedInvocations() < other.getNativeInlinedInvocations())
            return -1;
        if (getNativeInlinedInvocations() > other.getNativeInlinedInvocations())
            return 1;

        if (getNativeInlinedTier1Invocations() < other.getNativeInlinedTier1Invocations())
            return -1;
        if (getNativeInlinedTier1Invocations() > other.getNativeInlinedTier1Invocations())
            return 1;
        
        // Reached only when all eleven counters are equal.
        return 0;
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        // Writes the version first, then the counters in field order, matching what the reading
        // constructor expects.
        writer.writeVersion(VERSION);
        writer.writeInt64(interpreterInvocations);
        writer.writeInt64(nativeInterpreterInvocations);
        writer.writeInt64(inlinedInvocations);
        writer.writeInt64(nativeInlinedInvocations);
        writer.writeInt64(compiledInvocations);
        writer.writeInt64(nativeCompiledInvocations);
        writer.writeInt64(inlinedTier1Invocations);
        writer.writeInt64(nativeInlinedTier1Invocations);
        writer.writeInt64(compiledTier1Invocations);
        writer.writeInt64(nativeCompiledTier1Invocations);
        writer.writeInt64(otherInvocations);
    }
    
    /**
     * Tests the event's flags in a fixed order and returns the shared constant for the first one
     * that is true, so if an event had several flags set, the earlier test would decide; no new
     * instance is created.
     */
    public static SimpleInvocationDist getDist(MethodParameterEntryEvent entry) {
    	// Compiled and interpreted are tested before their native and tier-1 variants, and the
    	// inlined kinds are tested last.
    	if (entry.isCompiled()) {
            return COMPILED;
        }
        
        if (entry.isInterpreted()) {
            return INTERPRETED;
        }
        
        if (entry.isCompiledTier1()) {
            return COMPILED_TIER_1;
        }
        
        if (entry.isCompiledNative()) {
            return COMPILED_NATIVE;
        }
        
        if (entry.isCompiledNativeTier1()) {
            return COMPILED_NATIVE_TIER_1;
        }
        
        if (entry.isInterpretedNative()) {
            return INTERPRETED_NATIVE;
        }
        
        if (entry.isOther()) {
            return OTHER;
        }
        
        if (entry.isInlined()) {
            return INLINED;
        }
        
        if (entry.isInlinedTier1()) {
            return INLINED_TIER_1;
        }
        
        if (entry.isInlinedNative()) {
            return INLINED_NATIVE;
        }
        // Falling through every earlier test means the event is expected to be inlined native tier
        // 1; with assertions disabled, any event that matched nothing also returns this constant.
        assert(entry.isInlinedNativeTier1());
        return INLINED_NATIVE_TIER_1;
    }
}
