/*
 * Value tree whose nodes are self-and-total nodes keyed by FilterEntity and holding TimeAndCount
 * values, with no members of its own.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public interface BlockedCalledFilterTree
		extends
		ValueTreeBase<FilterEntity, TimeAndCount, SelfAndTotalValueTreeNode<FilterEntity, TimeAndCount>> {

}
