/*
 * Declares a breakdown of time into interpreter, inlined and compiled parts, each in plain and
 * native form with tier-1 variants, plus other and total time. It also supports summing with
 * another breakdown and serialisation.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public interface TimeDist extends Value<TimeDist> {
    long getInterpreterTime();
    long getNativeInterpreterTime();
    long getInlinedTime();
    long getNativeInlinedTime();
    long getCompiledTime();
    long getNativeCompiledTime();
    long getInlinedTier1Time();
    long getNativeInlinedTier1Time();
    long getCompiledTier1Time();
    long getNativeCompiledTier1Time();
    long getOtherTime();
    long getTotalTime();
    TimeDist getSum(TimeDist next);
    void write(ResourceWriter rw) throws IOException;
}
