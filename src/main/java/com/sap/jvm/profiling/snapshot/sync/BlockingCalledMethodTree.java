/*
 * Value tree of self-and-total nodes keyed by MethodLocation and holding TimeAndCount values,
 * which adds two node operations.
 */
package com.sap.jvm.profiling.snapshot.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public interface BlockingCalledMethodTree extends ValueTreeBase<MethodLocation, TimeAndCount, SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>> {

    /**
     * Works on the given node, reports progress through the reporter and may fail with
     * IOException.
     */
    void createChildren(SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> node, ProgressReporter progressReporter) throws IOException;
    
    /**
     * Takes the same node and reporter as createChildren and may also fail with IOException.
     */
    void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount> node, ProgressReporter progressReporter) throws IOException;
    
}
