/*
 * Shows an allocation snapshot's calling-method tree as a hierarchical view. The first column
 * holds each node's method, and ProviderUtils fills the self/total columns from the inherited
 * tree. The tree is located from this provider's own resource name, and building children and
 * sub-nodes is passed straight to that tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CallingMethodTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>, CallingMethodTree> {
  public CallingMethodTreeProvider(ResourceName resourceName) {
    // The Method column is prepended to the self/total spec, so it becomes column 0 and every
    // self/total column moves up by one.
    super(resourceName, I18n._t(I18n.TextType.XTBS, "Calling Methods (Hierarchical)"), "views/method_tree_calling.png", ProviderUtils.getSelfAndTotalSpec(
      resourceName, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"), false, false
    ).prepend(
      I18n._t(I18n.TextType.XCOL, "Method"), I18n._t(I18n.TextType.XTOL, "The method name"), 1, true, CallingMethod.class, "method", true, true
    ));
  }

  @Override
  protected ResourceName getTreeName() {
    // Replaces the last element of this provider's resource name with the element that creates the
    // calling-method tree.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodTree());
  }

  @Override
  public void createChildren(Object node, ProgressReporter reporter) throws IOException {
    this.tree.createChildren(toNode(node), reporter);
  }

  @Override
  public ProviderEntry getEntry(Object node, int columnId) {
    // Undoes the prepend offset: column 2, for example, reaches ProviderUtils as self/total index
    // 1.
    if (columnId == 0) {
      return new CallingMethod(toNode(node).getKey());
    }

    return ProviderUtils.getEntry(toNode(node), columnId - 1, this.tree, this);
  }

  @Override
  public void createSubNodes(Object node, ProgressReporter reporter) throws IOException {
    this.tree.createSubNodes(toNode(node), reporter);
  }
}
