/*
 * Declares a column of TimeDist values that can be split into one long column per distribution
 * component. The components are interpreter, inlined and compiled time, each in plain and native
 * form with tier-1 variants, plus other and total time.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface TimeDistColumn extends ObjectColumn<TimeDist> {
    LongValueColumn getInterpreterTimeColumn();
    LongValueColumn getNativeInterpreterTimeColumn();
    LongValueColumn getInlinedTimeColumn();
    LongValueColumn getNativeInlinedTimeColumn();
    LongValueColumn getCompiledTimeColumn();
    LongValueColumn getNativeCompiledTimeColumn();
    LongValueColumn getInlinedTier1TimeColumn();
    LongValueColumn getNativeInlinedTier1TimeColumn();
    LongValueColumn getCompiledTier1TimeColumn();
    LongValueColumn getNativeCompiledTier1TimeColumn();
    LongValueColumn getOtherTimeColumn();
    LongValueColumn getTotalTimeColumn();
}
