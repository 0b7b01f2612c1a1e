package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic regarding io operations by class.
 */
public interface CalledMethodStatisticByClass extends
    SelfAndTotalValueStatistic<ClassObject, IOOperations> {
}
