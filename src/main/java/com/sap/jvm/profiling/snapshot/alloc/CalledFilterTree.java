/*
 * Declares a value tree keyed by FilterEntity whose nodes are self-and-total nodes carrying
 * BytesAndObjects values for each entry.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public interface CalledFilterTree extends
        ValueTreeBase<FilterEntity, BytesAndObjects, SelfAndTotalValueTreeNode<FilterEntity, BytesAndObjects>> {

}
