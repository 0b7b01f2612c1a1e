/*
 * Supplies a hierarchical view of blocking statistics by package, in which each node's key is a
 * package name. Unlike the method and component trees, it builds the shared spec with true and
 * SumBehavior.SUM_SELF. It overrides neither createChildren nor createSubNodes, so the inherited
 * versions are used. Column 0 shows the node's package part, and other columns come from
 * ProviderUtils using the node and the whole tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class BlockingCalledMethodStatisticByPackageTreeProvider
    extends
    SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndCount>, BlockingCalledMethodStatisticByPackageTree> {
  public BlockingCalledMethodStatisticByPackageTreeProvider(final ResourceName resourceName) {
    super(resourceName,
        I18n._t(I18n.TextType.XTBS, "Blocking Packages (Hierarchical)"),
        "types/package.gif",
        ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
                                                  I18n.__("Entity, ex: total time {0} was running",
                                                          "this package"),
                                                  I18n.__("blocked Entity, ex: something was blocking {0}",
                                                          "another package"),
                                                  true,
                                                  SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Package"),
                                                      I18n._t(I18n.TextType.XTOL, "The package name"), 41,
                                                      NormalPackagePart.class, "package"));
  }

  @Override
  protected ResourceName getTreeName() {
    // The tree name is derived only from the provider's resource name, with its last element
    // replaced by the by-package tree element.
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateBlockingCalledMethodStatisticByPackageTree());
  }

  @Override
  public ProviderEntry getEntry(final Object node, final int column) {
    if (column == 0) {
      // The second argument is true exactly when the node has no children, so the entry knows
      // whether it is a leaf of the package tree.
      return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
    }
    // Other columns shift down by one, so column 2 is value column 1 of the node.
    return ProviderUtils.getEntry((SelfAndTotalValueTreeNode) toNode(node), column - 1, (ValueTreeBase) this.tree, this);
  }
}
