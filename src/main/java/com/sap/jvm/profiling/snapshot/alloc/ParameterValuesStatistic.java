package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * Statistic of parameter values for allocation traces.
 */
public interface ParameterValuesStatistic extends
    SelfTotalAndOtherValueStatistic<Parameter, BytesAndObjects, InvocationDist> {

}
