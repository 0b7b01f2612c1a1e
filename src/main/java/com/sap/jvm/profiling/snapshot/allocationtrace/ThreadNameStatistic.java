/*
 * Allocation statistic that maps UTF8String keys to summed BytesAndObjects values.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ThreadNameStatistic extends ValueStatistic<UTF8String,BytesAndObjects>{
}
