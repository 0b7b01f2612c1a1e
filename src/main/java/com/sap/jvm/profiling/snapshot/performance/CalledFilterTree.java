package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

/**
 * A filter tree shows interesting filters and the calling relations between them
 */
public interface CalledFilterTree extends ValueTreeBase<FilterEntity, TimeAndDist, SelfAndTotalValueTreeNode<FilterEntity, TimeAndDist>> {

}
