package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic regarding io operations by class loader.
 */
public interface CallingMethodStatisticByClassLoader extends
    SelfAndTotalValueStatistic<ClassLoaderObject, IOOperations> {
}
