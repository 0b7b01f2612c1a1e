package com.sap.jvm.profiling.snapshot.io;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

/**
 * Statistic regarding io operations by method.
 */
public interface CalledMethodTree extends
    ValueTreeBase<MethodLocation, IOOperations, SelfAndTotalValueTreeNode<MethodLocation, IOOperations>> {

  /**
   * Creates the children of the node, if they cannot yet be calculated.
   *
   * @param node node specifying which children are to be resolved
   * @param progressReporter a progress reporter for showing progress information to the user
   * @throws IOException on I/O failure
   */
  void createChildren(
      SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, ProgressReporter progressReporter)
          throws IOException;

  /**
   * Creates the sub nodes of the node, if they cannot yet be calculated.
   *
   * @param node node specifying which children are to be resolved
   * @param progressReporter a progress reporter for showing progress information to the user
   * @throws IOException on I/O failure
   */
  void createSubNodes(
      SelfAndTotalValueTreeNode<MethodLocation, IOOperations> node, ProgressReporter progressReporter)
          throws IOException;
}
