package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * Value that represents a time distribution.
 *
 */
public interface TimeDist extends Value<TimeDist> {
    /**
     * Returns the time which has been spent in the template interpreter.
     *
     * @return the time which has been spent in the template interpreter
     */
    long getInterpreterTime();

    /**
     * Returns the time which has been spent in frames which use a native method.
     *
     * @return the time which has been spent in frames which use a native method
     */
    long getNativeInterpreterTime();

    /**
     * Returns the time which has been spent inlined in method on tier2 in the native code.
     *
     * @return the time which has been spent inlined in method on tier2 in the native code
     */
    long getInlinedTime();

    /**
     * Returns the time which has been spent inlined in a native method in method on tier2 in the native code.
     *
     * @return the time which has been spent inlined in a native method in method on tier2 in the native code
     */
    long getNativeInlinedTime();

    /**
     * Returns the time which has been spent outside of methods on tier2 in the native code.
     *
     * @return the time which has been spent outside of methods on tier2 in the native code
     */
    long getCompiledTime();

    /**
     * Returns the time which has been spent in frames which use a native method and outside of methods in tier2 in the native code.
     *
     * @return the time which has been spent in frames which use a native method and outside of methods in tier2 in the native code
     */
    long getNativeCompiledTime();

    /**
     * Returns the time which has been spent inlined in a method on tier1 in the native code.
     *
     * @return the time which has been spent inlined in a method on tier1 in the native code
     */
    long getInlinedTier1Time();

    /**
     * Returns the time which has been spent inlined in a native method in a method on tier1 in the native code.
     *
     * @return the time which has been spent inlined in a native method in a method on tier1 in the native code
     */
    long getNativeInlinedTier1Time();

    /**
     * Returns the time which has been spent outside of methods on tier1 in the native code.
     *
     * @return the time which has been spent outside of methods on tier1 in the native code
     */
    long getCompiledTier1Time();

    /**
     * Returns the time which has been spent in frames which use a native method and outside of methods on tier1 in the native code.
     *
     * @return the time which has been spent in frames which use a native method and outside of methods on tier1 in the native code
     */
    long getNativeCompiledTier1Time();

    /**
     * Returns the time which is spent somewhere else not included in the other method calls.
     *
     * @return the time which is spent somewhere else not included in the other method calls
     */
    long getOtherTime();

    /**
     * Returns the total time, which is equal to the sum of all other values.
     *
     * @return the total time
     */
    long getTotalTime();

    /**
     * Returns the sum of this and the given <code>TimeDist</code>.
     *
     * @param toAdd the <code>TimeDist</code> which will added to this <code>TimeDist</code>
     * @return the sum of this and the given value
     */
    TimeDist getSum(TimeDist toAdd);

    /**
     * Writes this value into the given resource.
     *
     * @param writer the <code>ResourceWriter</code> to which this value will be written
     * @throws java.io.IOException if an IO error occurs (e.g. the resource is no longer available)
     */
    void write(ResourceWriter writer) throws IOException;
}
