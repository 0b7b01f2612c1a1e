/*
 * Binds SelfTotalAndOtherValueStatistic to Parameter, TimeAndDist and InvocationDist, and adds no
 * members.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

public interface ParameterValuesStatistic extends SelfTotalAndOtherValueStatistic<Parameter, TimeAndDist, InvocationDist> {

}
