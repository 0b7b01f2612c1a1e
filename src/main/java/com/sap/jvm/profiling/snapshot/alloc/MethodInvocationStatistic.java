package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

/**
 * A statistic that computes for methods the distribution of
 * allocations depending on their invocation count in allocated
 * bytes and objects.
 */
public interface MethodInvocationStatistic
    extends SelfTotalAndOtherValueStatistic<MethodInvocationId, BytesAndObjects, InvocationDist> {
}
