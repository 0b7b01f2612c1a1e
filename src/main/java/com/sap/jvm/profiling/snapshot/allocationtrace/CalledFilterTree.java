/*
 * Tree keyed by FilterEntity under the ValueTreeBase contract, whose nodes each carry self and
 * total BytesAndObjects values.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public interface CalledFilterTree extends ValueTreeBase<FilterEntity, BytesAndObjects, SelfAndTotalValueTreeNode<FilterEntity, BytesAndObjects>>{
}
