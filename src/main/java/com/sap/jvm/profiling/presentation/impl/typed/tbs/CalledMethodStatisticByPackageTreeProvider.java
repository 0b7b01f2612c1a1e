/*
 * Presents time statistics as a package tree, with one node per package part and each node holding
 * self-and-total values. The tree name replaces the last element of this provider's resource name
 * with the element that creates the package tree. getEntry turns column 0 into a package-part
 * entry. Every other column is shifted down by one and sent, together with the node and the tree,
 * to ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class CalledMethodStatisticByPackageTreeProvider
    extends
    PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndDist>, CalledMethodStatisticByPackageTree>
{
  public CalledMethodStatisticByPackageTreeProvider(final ResourceName resourceName)
  {
    super(
        resourceName,
        I18n._t(I18n.TextType.XTBS, "Packages (Hierarchical)"),
        "types/package.gif",
        ProviderUtils
            .getSelfAndTotalSpec(resourceName, I18n.__(
                "Entity, ex: total time {0} was running",
                "this package"), true, true, SumBehavior.SUM_SELF)
            .prepend(I18n
                .       _t(I18n.TextType.XCOL, "Package"),
                I18n._t(I18n.TextType.XTOL, "The package"),
                269,
                NormalPackagePart.class,
                "package"));
  }

  @Override
  protected ResourceName getTreeName()
  {
    return getResourceName().stripLastElement().addElement(
        new Elements.CreateCalledMethodStatisticByPackageTree());
  }

  public ProviderEntry getEntry(final Object object, final int column)
  {
    if (column == 0) {
      // The second argument is true exactly for nodes without children. A package part whose node
      // has children gets false.
      return new NormalPackagePart(
          toNode(object).getKey(),
          !toNode(object).hasChildren());
    }
    // For example, column 2 is read as value column 1 of this node.
    return ProviderUtils.getEntry(
        toNode(object),
        column - 1,
        (ValueTreeBase)tree,
        this);
  }
}
