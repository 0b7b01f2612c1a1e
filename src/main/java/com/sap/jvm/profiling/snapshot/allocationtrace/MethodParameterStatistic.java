/*
 * Statistic keyed by MptSpecName with self and total BytesAndObjects values and InvocationDist as
 * its additional value type.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

public interface MethodParameterStatistic extends SelfTotalAndOtherValueStatistic<MptSpecName,BytesAndObjects,InvocationDist>{
}
