/*
 * Statistic that maps method filters to time and distribution values, without self/total split.
 */
package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface MethodTypeStatistic extends ValueStatistic<MethodFilter, TimeAndDist> {

}
