package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link ClassObject} entities.
 */
public interface CalledMethodStatisticByClass extends SelfAndTotalValueStatistic<ClassObject, NetworkOperations> {

}
