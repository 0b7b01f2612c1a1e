/*
 * Declares a self-and-total value statistic keyed by MethodObject with TimeAndCount values, adding
 * no members.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockingCallingMethodStatistic extends SelfAndTotalValueStatistic<MethodObject, TimeAndCount> {
}
