/*
 * Declares a value tree keyed by MethodLocation whose self-and-total nodes carry BytesAndObjects
 * values. It adds two operations that each take one node of the tree and expand it, report
 * progress through the given reporter, and may fail with IOException.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public interface CalledJRubyMethodTree extends
        ValueTreeBase<MethodLocation, BytesAndObjects, SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>> {

    void createChildren(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
            ProgressReporter progressReporter) throws IOException;

    void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects> node,
            ProgressReporter progressReporter) throws IOException;

}
