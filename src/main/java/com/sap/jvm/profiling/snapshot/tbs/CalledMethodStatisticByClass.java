package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Called method statistic by class for time based sampling snapshot. Contains total time, self time, total invocations and self
 * invocations for each class.
 *
 */
public interface CalledMethodStatisticByClass extends SelfAndTotalValueStatistic<ClassObject, TimeAndDist> {

}
