/*
 * Shows blocking data as a package tree. Column 0 wraps the node's package key together with a
 * flag set when the node has no children. The other columns come from ProviderUtils with the index
 * lowered by one. The shared spec is built with false, as for the other tree variants. The tree is
 * named beside this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 * The {@link com.sap.jvm.profiling.presentation.typed.TreeProvider TreeProvider} for displaying information about the
 * blockings aggregated by a package.
 * 
 */
public final class BlockingCalledMethodStatisticByPackageTreeProvider extends
        SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndCount>, BlockingCalledMethodStatisticByPackageTree> {

    public BlockingCalledMethodStatisticByPackageTreeProvider(ResourceName name) {
        super(name, I18n._t(I18n.TextType.XTBS, "Blocking Packages (Hierarchical)"),
                "types/package.gif",
                ProviderUtils.getBlockingSelfAndTotalSpec(name,
                I18n.__("Entity, ex: total time {0} was running", "this package"), I18n.__(
                                "blocked Entity, ex: something was blocking {0}", "another package"), false).prepend(
                        I18n._t(I18n.TextType.XCOL, "Package"),
                        I18n._t(I18n.TextType.XTOL, "The package name"), 1, true, NormalPackagePart.class, "package", true, true));
    }

    @Override
    protected ResourceName getTreeName() {
        // Replaces the last element of this provider's name with the package tree element, under
        // the same parent.
        return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledMethodStatisticByPackageTree());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry(Object id, int column) {
        if (column == 0) {
            // The second argument is true exactly for leaf nodes, those with no children. toNode
            // is called twice, once for the key and once for that check.
            return new NormalPackagePart(toNode(id).getKey(), !toNode(id).hasChildren());
        }
        // For example, column 1 becomes ProviderUtils column 0, read from the same node of the
        // tree.
        return ProviderUtils.getEntry(toNode(id), column - 1, tree, this);
    }

}
