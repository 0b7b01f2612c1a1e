/*
 * Declares a value tree keyed by PackageName whose nodes are self-and-total TimeAndCount tree
 * nodes; it adds no members of its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public interface BlockingCallingMethodStatisticByPackageTree extends ValueTreeBase<PackageName, TimeAndCount, SelfAndTotalValueTreeNode<PackageName, TimeAndCount>> {
}
