/*
 * Self-and-total statistic that groups BytesAndObjects values under ClassLoaderObject keys, with
 * separate self and total sums.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledMethodStatisticByClassLoader extends SelfAndTotalValueStatistic<ClassLoaderObject, BytesAndObjects>{
}
