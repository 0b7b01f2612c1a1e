package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

/**
 * A package statistic tree shows method information summed up per package starting
 * at the roots of the stack traces.
 */
public interface CalledMethodStatisticByPackageTree extends ValueTreeBase<PackageName, TimeAndDist, SelfAndTotalValueTreeNode<PackageName, TimeAndDist>> {

}
