/*
 * Presents a tree of blocking calling methods in a column-based view, where each tree node pairs a
 * method location with time and count values. Column 0 shows the node's method, and each later
 * column is served by ProviderUtils from the blocking self-and-total spec, one index lower.
 * Expanding a node is delegated to the backing tree, which may throw IOException and reports
 * progress. The tree is found under a resource name derived from this provider's own name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class BlockingCallingMethodTreeProvider
  extends
  SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>, BlockingCallingMethodTree> {
  public BlockingCallingMethodTreeProvider(final ResourceName resourceName) {
    // The shared blocking self-and-total spec gets a Method column prepended, so the index that
    // getEntry treats as 0 is that method column. SUM_SELF_AND_TOTAL is passed here, while the
    // table providers in this package pass SUM_NONE.
    super(
      resourceName,
      I18n._t(TextType.XTBS, "Blocking Calling Methods (Hierarchical)"),
      "views/method_tree_calling.png",
      ProviderUtils.getBlockingSelfAndTotalSpec(
        resourceName,
        I18n.__("Entity, ex: total time {0} was running", "this method"),
        I18n.__("blocked Entity, ex: something was blocking {0}", "another method"),
        false,
        SumBehavior.SUM_SELF_AND_TOTAL).prepend(
        I18n._t(TextType.XCOL, "Method"),
        I18n._t(TextType.XTOL, "The method name"),
        41,
        CallingMethod.class,
        "method"));
  }

  @Override
  public void createChildren(final Object node, final ProgressReporter reporter) throws IOException {
    // Converts the opaque UI node with toNode and lets the tree build its children. An IOException
    // from the tree reaches the caller unchanged.
    this.tree.createChildren(this.toNode(node), reporter);
  }

  @Override
  protected final ResourceName getTreeName() {
    // Replaces the last element of this provider's resource name with the element that creates the
    // blocking calling-method tree, so both names share the same prefix.
    return this.getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodTree());
  }

  @Override
  public ProviderEntry getEntry(final Object node, final int column) {
    if (column == 0) {
      return new CallingMethod(this.toNode(node).getKey());
    }

    // Later columns are shifted so that ProviderUtils sees its own spec indices; for example, view
    // column 3 becomes spec column 2.
    return ProviderUtils.getEntry(this.toNode(node), column - 1, this.tree, this);
  }

  @Override
  public void createSubNodes(final Object node, final ProgressReporter reporter) throws IOException {
    this.tree.createSubNodes(this.toNode(node), reporter);
  }
}
