/*
 * Declares a self-and-total value statistic keyed by ClassObject with TimeAndCount values, adding
 * no members.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockingCallingMethodStatisticByClass extends SelfAndTotalValueStatistic<ClassObject, TimeAndCount> {
}
