/*
 * Supplies a hierarchical view of blocking statistics per called method, keyed by method location.
 * The constructor prepends a method column to the shared blocking spec, which is built with false
 * and SumBehavior.SUM_SELF_AND_TOTAL. Unlike the component tree, node expansion does work here:
 * createChildren and createSubNodes forward the node, unwrapped by toNode, and the progress
 * reporter to the loaded tree, and any IOException from the tree passes straight to the caller.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public final class BlockingCalledMethodTreeProvider
    extends
    SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>, BlockingCalledMethodTree> {
  public BlockingCalledMethodTreeProvider(final ResourceName resourceName) {
    super(resourceName,
        I18n._t(I18n.TextType.XTBS, "Blocking Methods (Hierarchical)"),
        "views/method_tree_called.png",
        ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
                                                  I18n.__("Entity, ex: total time {0} was running",
                                                          "this method"),
                                                  I18n.__("blocked Entity, ex: something was blocking {0}",
                                                          "another method"), false, SumBehavior.SUM_SELF_AND_TOTAL)
                                                  .prepend(I18n._t(I18n.TextType.XCOL, "Method"),
                                                      I18n._t(I18n.TextType.XTOL, "The method name"), 41, CalledMethod.class,
                                                      "method"));
  }

  @Override
  public void createChildren(final Object node, final ProgressReporter progressReporter) throws IOException {
    // Expansion is delegated wholly to the tree named by getTreeName, with the same progress
    // reporter passed through.
    this.tree.createChildren((SelfAndTotalValueTreeNode) toNode(node), progressReporter);
  }

  @Override
  protected ResourceName getTreeName() {
    // The tree name needs no parameters: the last element of the provider's resource name is
    // simply replaced by a called-method tree element.
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledMethodTree());
  }

  @Override
  public ProviderEntry getEntry(final Object node, final int column) {
    if (column == 0) {
      // Column 0 wraps the node key as a called method; column 1, for example, becomes value
      // column 0 for ProviderUtils.
      return new CalledMethod(toNode(node).getKey());
    }
    return ProviderUtils.getEntry((SelfAndTotalValueTreeNode) toNode(node), column - 1, (ValueTreeBase) this.tree, this);
  }

  @Override
  public void createSubNodes(final Object node, final ProgressReporter progressReporter) throws IOException {
    // Mirrors createChildren, handing sub-node creation for the same node to the tree.
    this.tree.createSubNodes((SelfAndTotalValueTreeNode) toNode(node), progressReporter);
  }
}
