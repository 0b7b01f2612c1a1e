package com.sap.jvm.profiling.snapshot.mpt;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

/**
 * A value tree for the calling methods for methods
 * where there are method parameter statistics.
 *
 */
public interface CallingMethodTree 
       extends ValueTreeBase<MethodLocation,InvocationsAndTime,SelfAndTotalValueTreeNode<MethodLocation,InvocationsAndTime>> {

    /**
     * Internal method for computing the children for the given parent node. 
     *
     * @param parent the parent node.
     * @param progressReporter the progress reporter.
     */
    public void createChildren(SelfAndTotalValueTreeNode<MethodLocation,InvocationsAndTime> parent, ProgressReporter progressReporter) throws IOException;

    /**
     * Internal method for computing the sub nodes for the given parent node. 
     *
     * @param parent the parent node.
     * @param progressReporter the progress reporter.
     */
    public void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation,InvocationsAndTime> parent, ProgressReporter progressReporter) throws IOException;
}
