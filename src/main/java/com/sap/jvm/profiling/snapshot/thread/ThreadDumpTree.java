/*
 * Declares a tree of thread dump items, values and nodes that is filled in node by node.
 * createChildren and createSubNodes expand a given node and may fail on I/O, while initTree seeds
 * the tree with starting nodes and a value.
 */
package com.sap.jvm.profiling.snapshot.thread;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public interface ThreadDumpTree extends
        ValueTreeBase<ThreadDumpTreeItem, ThreadDumpValue, ThreadDumpValueTreeNode> {

    void createChildren(ThreadDumpValueTreeNode treeNode, ProgressReporter pr) throws IOException;

    void createSubNodes(ThreadDumpValueTreeNode treeNode, ProgressReporter pr) throws IOException;

    void initTree(ThreadDumpValueTreeNode[] nodes, ThreadDumpValue value);

}
