/*
 * Declares a self-and-total statistic keyed by MethodObject, with a BytesAndObjects value per key.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledMethodStatistic extends SelfAndTotalValueStatistic<MethodObject, BytesAndObjects> {

}
