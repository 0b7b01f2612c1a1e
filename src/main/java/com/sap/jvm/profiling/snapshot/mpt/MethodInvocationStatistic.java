package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * A statistic with the CPU time, elapsed time and number of invocations
 * per traced method.
 */
public interface MethodInvocationStatistic 
       extends SelfTotalAndOtherValueStatistic<MethodInvocationId,CpuAndElapsedTime,InvocationDist> {
    
    // inherited
}
