/*
 * Statistic keyed by Parameter with self and total BytesAndObjects values and InvocationDist as
 * its additional value type.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

public interface ParameterValuesStatistic extends SelfTotalAndOtherValueStatistic<Parameter,BytesAndObjects,InvocationDist>{
}
