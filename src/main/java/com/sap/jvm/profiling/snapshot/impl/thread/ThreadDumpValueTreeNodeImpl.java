/*
 * Thread-dump tree node binding the generic value tree node to thread dump keys and values, used
 * as the node type of the thread run tree.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpTreeItem;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValueTreeNode;

/**
 * Tree node holding a thread dump value
 *
 */
public class ThreadDumpValueTreeNodeImpl extends
        ValueTreeNodeImpl<ThreadDumpTreeItem, ThreadDumpValue> implements ThreadDumpValueTreeNode
{

    public ThreadDumpValueTreeNodeImpl(
            ValueTreeNodeImpl<ThreadDumpTreeItem, ThreadDumpValue> parent,
            ThreadDumpTreeItem key, ThreadDumpValue value)
    {
        // Always passes false as the base class's fourth argument.
        super(parent, key, value, false);
    }

}
