/*
 * Fixes the generic value tree node to thread dump tree items as keys and thread dump values,
 * adding no behaviour; the constructor passes parent, key, value and sub-node flag to the
 * superclass.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;

/**
 * ThreadDump specialization of the value tree node implementation
 */
class ThreadDumpValueTreeNodeImpl
    extends
    ValueTreeNodeImpl<ThreadDumpTreeItem<ThreadDumpValue>, ThreadDumpValue> {

  public ThreadDumpValueTreeNodeImpl(
      ValueTreeNodeImpl<ThreadDumpTreeItem<ThreadDumpValue>, ThreadDumpValue> parent,
      ThreadDumpTreeItem<ThreadDumpValue> key, ThreadDumpValue value,
      boolean isSubNode) {
    super(parent, key, value, isSubNode);
  }
}
