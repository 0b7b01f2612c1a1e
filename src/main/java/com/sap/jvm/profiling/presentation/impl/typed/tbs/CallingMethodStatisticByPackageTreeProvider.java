/*
 * Supplies a hierarchical tree of sampled time per package. Each node is a
 * SelfAndTotalValueTreeNode keyed by a PackageName. Column 0 renders the node's key as a
 * NormalPackagePart, and the remaining columns are delegated to ProviderUtils with the tree as the
 * value source. The tree is located by replacing the last element of this provider's resource
 * name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class CallingMethodStatisticByPackageTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndDist>, CallingMethodStatisticByPackageTree> {
  
  public CallingMethodStatisticByPackageTreeProvider(final ResourceName aResourceName) {
    // As in the flat package view, the package column is prepended ahead of the self-and-total
    // columns and so sits at index 0.
    super(aResourceName, I18n._t(TextType.XTBS, "Packages (Hierarchical)"), "types/package.gif", ProviderUtils.getSelfAndTotalSpec(aResourceName, I18n.__("Entity, ex: total time {0} was running", "this package"), true, true, SumBehavior.SUM_NONE).prepend(
        I18n._t(TextType.XCOL, ("Package")), I18n._t(TextType.XTOL, ("The package")), 269, NormalPackagePart.class, "package"));
  }
  
  @Override
  protected ResourceName getTreeName() {
    // The result shares its parent path with this provider and ends in the element that creates
    // the package tree.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackageTree());
  }
  
  @Override
  public ProviderEntry getEntry(final Object aNode, final int aColumnIndex) {
    if (aColumnIndex == 0) {
      // The second argument is true only for nodes with no children, which tells NormalPackagePart
      // whether this part ends a branch of the hierarchy.
      return new NormalPackagePart(toNode(aNode).getKey(), !toNode(aNode).hasChildren());
    }
    // Indexes above 0 are shifted down by one, so the prepended package column is skipped when
    // mapping into the self-and-total columns.
    return ProviderUtils.getEntry(toNode(aNode), aColumnIndex - 1, tree, this);
  }
}
