package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * Summed up method parameter value statistics
 */
public interface MethodParameterStatistic extends SelfTotalAndOtherValueStatistic<MptSpecName, TimeAndDist, InvocationDist> {

}
