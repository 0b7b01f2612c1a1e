package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

/**
 * Calling method tree for time based sampling snapshot. Contains a hierarchy of calling methods.
 *
 */
public interface CallingMethodTree extends ValueTreeBase<MethodLocation, TimeAndDist, SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist>> {
    /**
     * Creates the children of the given calling method tree node.
     *
     * @param calledMethodTreeNode the node to add the children to
     * @param progressReporter the progress reporter to cooperate with
     * @throws IOException in case of IO errors.
     */
    public void createChildren(SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> calledMethodTreeNode,
                               ProgressReporter progressReporter) throws IOException;

    /**
     * Creates all sub-nodes of the given calling method node.
     *
     * @param calledMethodTreeNode tree node to add the sub calls to
     * @param progressReporter progress reporter to cooperate with
     * @throws IOException
     */
    public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> calledMethodTreeNode,
                               ProgressReporter progressReporter) throws IOException;
}
