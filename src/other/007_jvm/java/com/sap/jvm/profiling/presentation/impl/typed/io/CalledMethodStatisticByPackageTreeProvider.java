/*
 * Shows file I/O statistics as a package hierarchy. Each node holds a package name key plus self
 * and total I/O operation values. Built on IOValueTreeProvider, the constructor puts a package
 * column in front of the self-and-total value columns, and getTreeName derives the tree's resource
 * from this provider's name. getEntry receives untyped nodes and converts them with the inherited
 * toNode. It then renders column 0 as the node's package part and hands every other column,
 * shifted down by one, to ProviderUtils together with the inherited tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 * The {@link ITypeProvider} implementation that shows the {@link CalledMethodStatisticByPackageTree}.
 * 
 * 
 */
public final class CalledMethodStatisticByPackageTreeProvider
    extends
    IOValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, IOOperations>, CalledMethodStatisticByPackageTree> {

    /**
     * Constructs a new {@link CalledMethodStatisticByPackageTreeProvider} with the given {@link ResourceName}.
     * 
     * @param name
     *            The name of the provider.
     */
    public CalledMethodStatisticByPackageTreeProvider(final ResourceName name) {
        // The key column is typed NormalPackagePart rather than NormalPackage, matching what
        // getEntry builds for column 0. The second getSelfAndTotalSpec argument is false, unlike
        // the flat package view.
        super(name, I18n._t(TextType.XTBS, "Packages (Hierarchical)"), "types/package.gif", ProviderUtils
            .getSelfAndTotalSpec(name, false, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
                "this package")).prepend(I18n._t(TextType.XCOL, "Package"),
            I18n._t(TextType.XTOL, "The package name"), 1, true, NormalPackagePart.class, "package", true, true));
    }

    @Override
    protected ResourceName getTreeName() {
        // Replaces the last element of this provider's name with the element that creates the
        // by-package tree.
        return this.getResourceName().stripLastElement()
            .addElement(new Elements.CreateCalledMethodStatisticByPackageTree());
    }

    @Override
    public ProviderEntry getEntry(final Object node, final int column) {
        if (column == 0) {
            // The flag is true exactly when the node has no children. A leaf package part is
            // therefore flagged, and a node with two child packages passes false.
            return new NormalPackagePart(this.toNode(node).getKey(), !this.toNode(node).hasChildren());
        }

        // Value columns start at display column 1, so the index is lowered by one before the
        // lookup.
        return ProviderUtils.getEntry(this.toNode(node), column - 1, this.tree, this);
    }

}
