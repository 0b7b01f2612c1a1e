package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * Statistic of the method parameter values
 */
public interface ParameterValuesStatistic extends SelfTotalAndOtherValueStatistic<Parameter, TimeAndDist, InvocationDist> {

}
