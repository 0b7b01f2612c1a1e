/*
 * A ValueTreeNode typed with thread dump items and values, adding nothing.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.snapshot.util.ValueTreeNode;

public interface ThreadDumpValueTreeNode extends ValueTreeNode<ThreadDumpTreeItem, ThreadDumpValue> {

}
