package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

/**
 * Statistic with association to {@link MethodObject} entities.
 */
public interface CalledMethodStatistic extends SelfAndTotalValueStatistic<MethodObject, NetworkOperations> {

}
