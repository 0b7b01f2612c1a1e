package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

/**
 * A tree-like statistic for data of all (nested in the call hierarchy) running frameFilters.
 */
public interface CalledFilterTree extends
    ValueTreeBase<FilterEntity, IOOperations, SelfAndTotalValueTreeNode<FilterEntity, IOOperations>> {
}
