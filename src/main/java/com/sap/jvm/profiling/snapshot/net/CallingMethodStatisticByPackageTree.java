package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

/**
 * Tree data structure where nodes are associated with {@link PackageName} entities using
 * {@link SelfAndTotalValueTreeNode}.
 */
public interface CallingMethodStatisticByPackageTree extends ValueTreeBase<PackageName, NetworkOperations, SelfAndTotalValueTreeNode<PackageName, NetworkOperations>> {

}
