package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * A statistic with the CPU time, elapsed time and number of invocations
 * per method parameter spec.
 */
public interface MethodParameterStatistic 
       extends SelfTotalAndOtherValueStatistic<MptSpecName,CpuAndElapsedTime,InvocationDist> {
    
  // inherited
}
