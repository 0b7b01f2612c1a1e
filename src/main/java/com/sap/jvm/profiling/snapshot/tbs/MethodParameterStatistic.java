/*
 * Binds SelfTotalAndOtherValueStatistic to MptSpecName, TimeAndDist and InvocationDist, and
 * declares nothing further.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;

public interface MethodParameterStatistic extends SelfTotalAndOtherValueStatistic<MptSpecName, TimeAndDist, InvocationDist> {

}
