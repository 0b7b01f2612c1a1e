/*
 * Presents network operations as a tree of package names, each node holding self and total values.
 * The constructor prepends a package column to the spec. getTreeName names the snapshot tree by
 * replacing the last element of this provider's resource name. getEntry answers column 0 with the
 * node's package part and passes other columns, shifted by one, to ProviderUtils together with the
 * inherited tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class CalledMethodStatisticByPackageTreeProvider extends NetworkValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, NetworkOperations>, CalledMethodStatisticByPackageTree> {

  /**
   * Constructor.
   * 
   * @param resourceName The resource name of each {@link CalledMethodStatisticByPackageTreeProvider}.
   */
  public CalledMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
    super(resourceName, I18n._t(TextType.XTBS, "Packages (Hierarchical)"), "types/package.gif",
        ProviderUtils.getSelfAndTotalSpec(resourceName, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this package"))
            .prepend(I18n._t(TextType.XCOL, "Package"), I18n._t(TextType.XTOL, "The package name"), 269, NormalPackagePart.class, "package"));
  }

  @Override
  protected ResourceName getTreeName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByPackageTree());
  }
  
  @Override
  public ProviderEntry getEntry(final Object node, int column) {
    if (column == 0) {
      // The second argument is true exactly when the node has no children, that is, for the leaves
      // of the package tree.
      return new NormalPackagePart(this.toNode(node).getKey(), !this.toNode(node).hasChildren());
    } else {
      // For example, column 2 reads spec column 1.
      return ProviderUtils.getEntry(this.toNode(node), column - 1, this.tree, this);
    }
  }

}
