package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

/**
 * Statistic regarding io operations by package.
 */
public interface CallingMethodStatisticByPackageTree extends
    ValueTreeBase<PackageName, IOOperations, SelfAndTotalValueTreeNode<PackageName, IOOperations>> {
}
