/*
 * Shows allocations as a package tree, each node keyed by a PackageName and carrying byte and
 * object counts, with the package part in column 0 followed by the self-and-total columns. Column
 * indices above 0 are shifted down by one and resolved by ProviderUtils against the inherited
 * tree. The tree is reached by replacing the last resource name element with
 * CreateCalledMethodStatisticByPackageTree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 * The provider for {@link CalledMethodStatisticByPackageTree}s.<br>
 * 
 */
public final class CalledMethodStatisticByPackageTreeProvider extends
    AllocationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, BytesAndObjects>, CalledMethodStatisticByPackageTree> {

  public CalledMethodStatisticByPackageTreeProvider(ResourceName rn) {
    super(rn, 
        I18n._t(I18n.TextType.XTBS, "Packages (Hierarchical)"), 
        "types/package.gif", 
        ProviderUtils.getSelfAndTotalSpec(rn, 
              I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this package"), 
              true, 
              true, 
              SumBehavior.SUM_SELF)
        .prepend(I18n._t(I18n.TextType.XCOL, "Package"), 
            I18n._t(I18n.TextType.XTOL, "The package name"), 
            269, 
            NormalPackagePart.class, 
            "package"));
  }

  @Override
  protected ResourceName getTreeName() {
    return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByPackageTree());
  }

  @Override
  public ProviderEntry getEntry(Object node, int column) {
    if (column == 0) {
      // The second argument tells the entry whether the node has no children, as checked on the
      // node at the time of this call.
      return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
    } else {
      return ProviderUtils.getEntry(toNode(node), column-1, tree, this);
    }
  }
}
