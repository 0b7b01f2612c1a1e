package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

/**
 * Called method statistic by package name (tree) for time based sampling snapshot. Contains total time, self time, total
 * invocations and self invocations for each package name.
 *
 */
public interface CalledMethodStatisticByPackageTree extends ValueTreeBase<PackageName, TimeAndDist, SelfAndTotalValueTreeNode<PackageName, TimeAndDist>> {
}
