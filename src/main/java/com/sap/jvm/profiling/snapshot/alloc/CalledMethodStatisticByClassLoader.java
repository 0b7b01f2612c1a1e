/*
 * Declares a self-and-total statistic keyed by ClassLoaderObject, with a BytesAndObjects value for
 * each key.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;

public interface CalledMethodStatisticByClassLoader extends
        SelfAndTotalValueStatistic<ClassLoaderObject, BytesAndObjects> {

}
