package com.sap.jvm.profiling.snapshot.performance;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

/**
 * A method tree shows interesting methods and the calling relations between them
 */
public interface CalledMethodTree extends ValueTreeBase<MethodLocation, TimeAndDist, SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist>> {

  /**
   * Create the subnodes of the given node with respect to the found stack traces.
   * 
   * @param parent the node to create the children of. {@link SelfAndTotalValueTreeNode#getObject()} must be non-<code>null</code>
   * @param reporter a progress reporter to show the progress of the creation
   * @throws IOException iff an I/O error occurs
   */
  void createSubNodes(SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> parent, ProgressReporter reporter) throws IOException;
  
  /**
   * Create all children, subnodes, their children, etc. of a given root node.
   * 
   * @param root the root to create all children of
   * @param reporter a progress reporter to show its progress 
   * @throws IOException iff an I/O error occurs
   */
  void createChildren(SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist> root, ProgressReporter reporter) throws IOException;
}
