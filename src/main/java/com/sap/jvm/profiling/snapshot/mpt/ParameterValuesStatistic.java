package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * A statistic with the CPU time, elapsed time and number of invocations
 * per parameter value.
 *
 */
public interface ParameterValuesStatistic 
       extends SelfTotalAndOtherValueStatistic<Parameter,CpuAndElapsedTime,InvocationDist> {
    
    // inherited
}
