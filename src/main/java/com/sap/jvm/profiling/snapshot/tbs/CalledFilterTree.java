package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

/**
 * Called filter tree for time based sampling snapshots.
 *
 */
public interface CalledFilterTree extends ValueTreeBase<FilterEntity, TimeAndDist, SelfAndTotalValueTreeNode<FilterEntity, TimeAndDist>> {
}
