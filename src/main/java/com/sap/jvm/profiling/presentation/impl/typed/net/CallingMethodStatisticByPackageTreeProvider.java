/*
 * Supplies a hierarchical view of network operations grouped by package, built on a tree of
 * SelfAndTotalValueTreeNode nodes keyed by PackageName. The constructor gives the base provider a
 * localized title, an icon and a column spec. That spec is the self-and-total value spec with one
 * package column put in front of it. getTreeName tells the base class which tree resource to use,
 * and getEntry turns each node and column into a display entry, sending value columns to
 * ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class CallingMethodStatisticByPackageTreeProvider
extends NetworkValueTreeProvider<SelfAndTotalValueTreeNode<PackageName,NetworkOperations>,CallingMethodStatisticByPackageTree> {

    public CallingMethodStatisticByPackageTreeProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Packages (Hierarchical)"),
            "types/package.gif",
            ProviderUtils.getSelfAndTotalSpec(
                resourceName,
                true,
                SumBehavior.SUM_NONE,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this package"))
            .prepend(
                I18n._t(I18n.TextType.XCOL, "Package"),
                I18n._t(I18n.TextType.XTOL, "The package name"),
                269,
                NormalPackagePart.class,
                "package")
        );
    }

    @Override
    protected ResourceName getTreeName() {
        // Builds the tree's name from this provider's own resource name by swapping its last
        // element for a CreateCallingMethodStatisticByPackageTree element, so the tree sits beside
        // this provider under the same parent path.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackageTree());
    }

    @Override
    public ProviderEntry getEntry(final Object elem, final int column) {
        if (column == 0) {
            // The second argument is true only when the node has no children, so leaf packages are
            // flagged as such.
            return new NormalPackagePart(this.toNode(elem).getKey(), ! this.toNode(elem).hasChildren());
        } else {
            // Value columns are counted from 0 after the package column, hence column - 1; for
            // example, table column 2 asks for value column 1.
            return ProviderUtils.<SelfAndTotalValueTreeNode<?, NetworkOperations>,ValueTreeBase<?, NetworkOperations, ?>>getEntry(
                this.toNode(elem),
                column - 1,
                this.tree,
                this);
        }
    }

}
