/*
 * Declares a self-and-total value statistic keyed by ClassLoaderObject with TimeAndCount values,
 * adding no members of its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface BlockingCallingMethodStatisticByClassLoader extends SelfAndTotalValueStatistic<ClassLoaderObject, TimeAndCount> {
}
