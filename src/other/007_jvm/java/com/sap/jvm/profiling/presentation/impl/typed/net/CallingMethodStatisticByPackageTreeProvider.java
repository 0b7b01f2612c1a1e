/*
 * Presents network operations as a package hierarchy in a tree: a package-part column, then self
 * and total value columns. The constructor puts the package column in front of the value spec.
 * getEntry converts each tree element with toNode, answers column 0 from the node's key, and
 * answers every other column, shifted down by one, from the inherited tree. getTreeName names the
 * tree that is loaded.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class CallingMethodStatisticByPackageTreeProvider 
        extends NetworkValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, NetworkOperations>, CallingMethodStatisticByPackageTree> {
    
    public CallingMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Packages (Hierarchical)"),
            "types/package.gif",
            ProviderUtils.getSelfAndTotalSpec(resourceName, false, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}","this package"))
            .prepend(
                I18n._t(I18n.TextType.XCOL, "Package"),
                I18n._t(I18n.TextType.XTOL, "The package name"),
                1,
                true,
                NormalPackagePart.class,
                "package",
                true,
                true
            )
        );
    }

    @Override
    protected ResourceName getTreeName() {
        // The provider's last resource-name element is swapped for the one that creates the
        // hierarchical package tree.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackageTree());
    }

    @Override
    public ProviderEntry getEntry(Object element, int column) {
        if (column == 0) {
            // The second argument is true exactly when the node has no children, so leaf packages
            // are marked as such in the entry.
            return new NormalPackagePart(toNode(element).getKey(), !toNode(element).hasChildren());
        }
        // Value columns are offset by the package column, so column 1 reads the node's value
        // column 0.
        return ProviderUtils.getEntry(toNode(element), column - 1, tree, this);
    }

}
