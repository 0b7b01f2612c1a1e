/*
 * Statistic keyed by MethodInvocationId that holds self and total BytesAndObjects values plus
 * InvocationDist as its additional value type.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

public interface MethodInvocationStatistic extends  SelfTotalAndOtherValueStatistic<MethodInvocationId, BytesAndObjects, InvocationDist> {
}
