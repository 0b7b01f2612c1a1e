/*
 * Allocation statistic that maps each ClassObject key to its summed BytesAndObjects value.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ClassStatistic extends ValueStatistic<ClassObject, BytesAndObjects>{
}
