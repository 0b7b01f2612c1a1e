/*
 * Presents a hierarchical tree of calling methods involved in blocking, keyed by method location
 * with time-and-count values. Column zero shows the method; every other column is filled by
 * ProviderUtils from the tree node. The tree's resource name is derived from this provider's own
 * name, and child and sub-node creation are passed straight to that tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Shows the hierarchical tree of calling methods that were blocking other methods
 */
public final class BlockingCallingMethodTreeProvider extends
    SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>, BlockingCallingMethodTree> {

  public BlockingCallingMethodTreeProvider(final ResourceName resourceName) {
    // The method column is prepended to the blocking self-and-total spec, so it becomes column 0
    // and every spec column moves one index to the right.
    super(resourceName, _t(TextType.XTBS, "Blocking Calling Methods (Hierarchical)"),
      "views/method_tree_calling.png",
      ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
        __("Entity, ex: total time {0} was running", "this method"),
        __("blocked Entity, ex: something was blocking {0}", "another method"), false).prepend(
          _t(TextType.XCOL, "Method"), _t(TextType.XTOL, "The method name"), 1, true, CallingMethod.class, "method",
          true, true));
  }

  @Override
  public void createChildren(Object element, ProgressReporter reporter) throws IOException {
    // Expansion is handled by the tree itself, on the node obtained from the viewer element.
    tree.createChildren(toNode(element), reporter);
  }

  @Override
  protected ResourceName getTreeName() {
    // Replaces the last element of this provider's resource name with the tree-creation element,
    // so the tree is addressed as a sibling resource.
    return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodTree());
  }

  @Override
  public ProviderEntry getEntry(Object element, int columnIndex) {
    if (columnIndex == 0) {
      return new CallingMethod(toNode(element).getKey());
    }
    // Subtracts one to undo the prepended method column; for example, viewer column 3 reads spec
    // column 2.
    return ProviderUtils.getEntry(toNode(element), columnIndex - 1, tree, this);
  }

  @Override
  public void createSubNodes(Object element, ProgressReporter reporter) throws IOException {
    tree.createSubNodes(toNode(element), reporter);
  }

}
