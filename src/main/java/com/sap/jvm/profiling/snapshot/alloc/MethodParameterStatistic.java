package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * A method parameter statistic for allocation traces.
 */
public interface MethodParameterStatistic extends
    SelfTotalAndOtherValueStatistic<MptSpecName, BytesAndObjects, InvocationDist> {

}
