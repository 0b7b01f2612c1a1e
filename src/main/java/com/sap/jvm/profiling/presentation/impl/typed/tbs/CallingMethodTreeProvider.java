/*
 * Supplies an expandable tree of calling methods with self and total time. Each node carries a
 * MethodLocation key, shown in column 0 as a CallingMethod entry; the other columns go to
 * ProviderUtils one index lower. Child nodes and sub-nodes are built on request by createChildren
 * and createSubNodes, which pass the node and a progress reporter straight to the
 * CallingMethodTree. Either call may fail with an IOException.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CallingMethodTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist>, CallingMethodTree> {
  
  public CallingMethodTreeProvider(final ResourceName aResourceName) {
    // Unlike the flat providers in this package, this spec passes SumBehavior.SUM_SELF_AND_TOTAL
    // and false for both flags. The prepended method column sits at index 0.
    super(aResourceName, I18n._t(TextType.XTBS, "Calling Methods (Hierarchical)"), "views/method_tree_calling.png", ProviderUtils.getSelfAndTotalSpec(aResourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false, false, SumBehavior.SUM_SELF_AND_TOTAL).prepend(
        I18n._t(TextType.XCOL, ("Method")), I18n._t(TextType.XTOL, ("The method name")), 269, CallingMethod.class, "method"));
  }
  
  @Override
  public void createChildren(final Object aNode, final ProgressReporter aReporter) throws IOException {
    // Expansion is handed to the tree itself. Any IOException it throws reaches the caller
    // unchanged.
    tree.createChildren(toNode(aNode), aReporter);
  }

  @Override
  protected ResourceName getTreeName() {
    // The tree is addressed under the same parent path as this provider, ending in the element
    // that creates the calling-method tree.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodTree());
  }
  
  @Override
  public ProviderEntry getEntry(final Object aNode, final int aColumnIndex) {
    if (aColumnIndex == 0) {
      // The node's MethodLocation key is wrapped as a CallingMethod. All other columns are reduced
      // by one to skip this prepended column.
      return new CallingMethod(toNode(aNode).getKey());
    }
    return ProviderUtils.getEntry(toNode(aNode), aColumnIndex - 1, tree, this);
  }

  @Override
  public void createSubNodes(final Object aNode, final ProgressReporter aProgressReporter) throws IOException {
    // Like createChildren, this delegates to the tree with the reporter, and failures surface as
    // IOException.
    tree.createSubNodes(toNode(aNode), aProgressReporter);
  }
}
