/*
 * Binds SelfTotalAndOtherValueStatistic to MethodInvocationId, TimeAndDist and InvocationDist, and
 * adds no members of its own.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

public interface MethodInvocationStatistic extends SelfTotalAndOtherValueStatistic<MethodInvocationId, TimeAndDist, InvocationDist> {

}
