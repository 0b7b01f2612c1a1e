package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Calling method statistic for time based sampling snapshots. Contains total time, self time, total invocations and self
 * invocations for each methodobject.
 *
 */
public interface CallingMethodStatistic extends SelfAndTotalValueStatistic<MethodObject, TimeAndDist> {

}
