/*
 * Declares a value tree keyed by PackageName whose nodes are self-and-total nodes carrying
 * BytesAndObjects values for each entry.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public interface CallingMethodStatisticByPackageTree extends
        ValueTreeBase<PackageName, BytesAndObjects, SelfAndTotalValueTreeNode<PackageName, BytesAndObjects>> {

}
