package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * A method statistic shows how often a method has been called.
 */
public interface CalledMethodStatistic extends SelfAndTotalValueStatistic<MethodObject, TimeAndDist> {

}
