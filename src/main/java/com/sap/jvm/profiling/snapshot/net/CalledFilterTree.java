package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

/**
 *	Tree data structure where nodes are associated with {@link FilterEntity} entities.
 */
public interface CalledFilterTree extends ValueTreeBase<FilterEntity, NetworkOperations, SelfAndTotalValueTreeNode<FilterEntity, NetworkOperations>> {

}
