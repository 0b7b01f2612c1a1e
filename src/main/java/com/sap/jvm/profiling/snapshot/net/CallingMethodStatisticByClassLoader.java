package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link ClassLoaderObject} entities.
 */
public interface CallingMethodStatisticByClassLoader extends SelfAndTotalValueStatistic<ClassLoaderObject, NetworkOperations> {

}
