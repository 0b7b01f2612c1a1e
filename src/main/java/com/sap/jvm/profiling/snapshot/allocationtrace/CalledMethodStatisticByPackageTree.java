/*
 * Tree keyed by PackageName under the ValueTreeBase contract, whose nodes each hold self and total
 * BytesAndObjects values.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public interface CalledMethodStatisticByPackageTree extends ValueTreeBase<PackageName, BytesAndObjects, SelfAndTotalValueTreeNode<PackageName, BytesAndObjects>>{
}
