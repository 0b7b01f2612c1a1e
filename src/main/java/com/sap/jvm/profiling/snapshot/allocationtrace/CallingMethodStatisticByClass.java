/*
 * Self-and-total statistic that sums BytesAndObjects values per ClassObject key.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CallingMethodStatisticByClass extends SelfAndTotalValueStatistic<ClassObject, BytesAndObjects>{
}
