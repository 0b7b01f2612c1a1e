/*
 * Shows allocation totals as a package hierarchy in which each tree node carries a package-name
 * key and bytes-and-objects values. Rows are node objects rather than int keys, so getEntry
 * converts each one with toNode before reading it. Column 0 shows the node's package part together
 * with a flag for whether the node has no children. The other columns go to ProviderUtils with the
 * index lowered by one. getTreeName derives the tree's resource name from this provider's own
 * name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class CallingMethodStatisticByPackageTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, BytesAndObjects>, CallingMethodStatisticByPackageTree> {
  public CallingMethodStatisticByPackageTreeProvider(final ResourceName resourceProviderId) {
    // The package column is prepended to the value spec, so it sits at column 0 ahead of the
    // self-and-total columns.
    super(resourceProviderId, I18n._t(TextType.XTBS, "Packages (Hierarchical)"), "types/package.gif",
          ProviderUtils.getSelfAndTotalSpec(resourceProviderId, 
                                            I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this package"),
                                            true, 
                                            true, 
                                            SumBehavior.SUM_NONE).prepend(I18n._t(TextType.XCOL, "Package"),
                                                                          I18n._t(TextType.XTOL, "The package name"), 
                                                                          269, 
                                                                          NormalPackagePart.class, 
                                                                          "package"));
  }
  
  @Override
  protected ResourceName getTreeName() {
    // Swaps the last element of the provider's name for the element that creates the package tree
    // statistic.
    return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackageTree());
  }

  @Override
  public ProviderEntry getEntry(final Object obj, final int columnIndex) {
    if (columnIndex == 0) {
      // The second argument is true exactly when the node has no children, which tells a leaf
      // package part from an inner one.
      return new NormalPackagePart(toNode(obj).getKey(), !toNode(obj).hasChildren());
    }
    
    // Value columns are read from the converted node and the inherited tree; column 1, for
    // example, becomes value column 0.
    return ProviderUtils.getEntry(toNode(obj), columnIndex - 1, tree, this);
  }
}
