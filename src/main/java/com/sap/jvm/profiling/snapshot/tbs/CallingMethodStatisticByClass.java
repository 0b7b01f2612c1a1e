package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Calling method statistic by class for time based sampling snapshot. Contains total time, self time, total invocations and self
 * invocations for each class.
 *
 */
public interface CallingMethodStatisticByClass extends SelfAndTotalValueStatistic<ClassObject, TimeAndDist> {

}
