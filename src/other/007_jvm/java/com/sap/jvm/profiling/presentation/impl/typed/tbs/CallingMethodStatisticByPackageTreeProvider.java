/*
 * Presents package statistics as a tree rather than a flat table. Each node holds one part of a
 * package name, keyed by PackageName, with its self-and-total values. Column 0 shows the node's
 * package part and marks whether the node is a leaf. Every later column is passed to ProviderUtils
 * along with the node and the whole tree. getTreeName names the backing tree from this provider's
 * own resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class CallingMethodStatisticByPackageTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndDist>, CallingMethodStatisticByPackageTree> {

    public CallingMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
        super(resourceName,
              I18n._t(TextType.XTBS, "Packages (Hierarchical)"),
              "types/package.gif",
              ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "this package"), false, false)
                                   .prepend(I18n._t(TextType.XCOL,"Package"),
                                            I18n._t(TextType.XTOL,"The package"),
                                            1,
                                            true,
                                            NormalPackagePart.class,
                                            "package",
                                            true,
                                            true));
    }

    @Override
    protected ResourceName getTreeName() {
         // Replaces the last name element with the element that creates the package tree, which
         // the superclass presumably resolves into this.tree.
         return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackageTree());
    }

    @Override
    public ProviderEntry getEntry(final Object node, final int column) {
        if (column == 0) {
            // The second argument is true only for nodes without children, so the entry can tell a
            // leaf package part from an inner one.
            return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
        } else {
            // Value columns shift down by one and are computed from this node within the whole
            // tree; table column 1 is value column 0.
            return ProviderUtils.getEntry((SelfAndTotalValueTreeNode)toNode(node), column - 1, (ValueTreeBase)this.tree, this);
        }
    }
}
