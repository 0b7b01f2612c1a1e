/*
 * Value tree whose nodes are self-and-total nodes keyed by PackageName and holding TimeAndCount
 * values, with no members of its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public interface BlockedCallingMethodStatisticByPackageTree
		extends
		ValueTreeBase<PackageName, TimeAndCount, SelfAndTotalValueTreeNode<PackageName, TimeAndCount>> {

}
