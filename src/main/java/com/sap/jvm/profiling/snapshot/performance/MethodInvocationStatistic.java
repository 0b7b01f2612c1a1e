package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * Statistic of the method invocations that are tagged with an ID in the performance snapshot.
 */
public interface MethodInvocationStatistic extends SelfTotalAndOtherValueStatistic<MethodInvocationId, TimeAndDist, InvocationDist> {

}
