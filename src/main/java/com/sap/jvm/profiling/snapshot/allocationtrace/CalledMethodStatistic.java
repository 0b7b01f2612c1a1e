/*
 * Self-and-total statistic keyed by MethodObject, whose values are summed BytesAndObjects counts.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledMethodStatistic  extends SelfAndTotalValueStatistic<MethodObject, BytesAndObjects>{
}
