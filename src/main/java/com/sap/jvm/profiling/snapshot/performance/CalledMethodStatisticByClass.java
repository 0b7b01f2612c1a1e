package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * A method statistic shows how often a method has been called.
 */
public interface CalledMethodStatisticByClass extends SelfAndTotalValueStatistic<ClassObject, TimeAndDist> {

}
