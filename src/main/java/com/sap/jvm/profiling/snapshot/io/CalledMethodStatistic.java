package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic regarding io operations.
 */
public interface CalledMethodStatistic extends
    SelfAndTotalValueStatistic<MethodObject, IOOperations> {
}
