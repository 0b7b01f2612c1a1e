/*
 * Presents allocations by package as a tree rather than a flat table, with each node carrying a
 * package key and self-and-total values. Cells are read per node object, which is passed through
 * toNode before use. The tree itself is addressed by getTreeName, beside this provider's resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import static com.sap.jvm.profiling.i18n.I18n.*;
import static com.sap.jvm.profiling.i18n.I18n.TextType.*;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements.*;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class CallingMethodStatisticByPackageTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, BytesAndObjects>, CallingMethodStatisticByPackageTree>{
  
  public CallingMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
    super(resourceName, _t(XTBS,"Packages (Hierarchical)"), "types/package.gif", 
        ProviderUtils.getSelfAndTotalSpec(resourceName, __("Entity, ex: ... affected by {0}, ... time spent in {0}", "this package"), false, false).
        prepend(_t(XCOL,"Package"), _t(XTOL,"The package name"), 1, true, NormalPackagePart.class, "package", true, true));
  }

  @Override
  protected ResourceName getTreeName() {
    return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatisticByPackageTree());
  }
  
  @Override
  public ProviderEntry getEntry(Object node, int column) {
    if(column == 0) {
      // The second argument is true exactly when the node has no children.
      return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
    }
    // Value columns follow the package column, so column 1 reads value column 0 of the node from
    // the tree.
    return ProviderUtils.getEntry(toNode(node), column - 1, (ValueTreeBase)tree, this);
  }

}
