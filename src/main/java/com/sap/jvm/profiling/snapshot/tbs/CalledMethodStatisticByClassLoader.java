package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Called method statistic by class loader for time based sampling snapshot. Contains total time, self time, total invocations and self
 * invocations for each classloader.
 *
 */
public interface CalledMethodStatisticByClassLoader extends SelfAndTotalValueStatistic<ClassLoaderObject, TimeAndDist> {

}
