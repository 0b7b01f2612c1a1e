/*
 * Column of TimeDist objects that also exposes one long-valued column for each TimeDist getter.
 * These are the ten interpreter, inlined and compiled categories with their native and tier1
 * variants, the other time, and the total time, so each component can be read on its own.
 */
package com.sap.jvm.profiling.snapshot.performance;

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
