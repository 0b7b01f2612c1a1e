/*
 * Presents blocked calling-method values aggregated by package as a tree. Column 0 shows one part
 * of a package name per node, and the remaining columns are blocked self and total values from
 * ProviderUtils, read from the node and the tree. createChildren and createSubNodes contain only
 * assert false. With assertions enabled a call throws AssertionError; without them it returns with
 * no effect.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Provider for {@link BlockedCallingMethodStatisticByPackageTree}.
 */
public final class BlockedCallingMethodStatisticByPackageTreeProvider 
    extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName,TimeAndCount>, BlockedCallingMethodStatisticByPackageTree > {

    /**
     * Public constructor.
     * 
     * @param resourceName The resource name.
     */
    public BlockedCallingMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
        // Unlike the flat by-package provider, this one passes false for the flag of
        // getBlockedSelfAndTotalSpec, as does the calling-method tree.
        super(
            resourceName, 
            I18n._t(I18n.TextType.XTBS, "Blocked Packages (Hierarchical)"),
            "types/package.gif", 
            ProviderUtils.getBlockedSelfAndTotalSpec(
                resourceName, 
                I18n.__("Entity, ex: total time {0} was running", "this package"),
                false).
                prepend(
                    I18n._t(I18n.TextType.XCOL, "Package"),
                    I18n._t(I18n.TextType.XTOL, "The package name"), 
                    1, 
                    true, 
                    NormalPackagePart.class, 
                    "package", true, true));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void createChildren(Object parent, ProgressReporter progressReporter) throws IOException{
        // With assertions enabled, this throws AssertionError; otherwise, the call has no effect.
        assert (false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getTreeName() {
        // The tree is addressed by replacing the last element of this provider's resource name
        // with the element that creates the by-package tree.
        return getResourceName().stripLastElement().addElement(
            new Elements.CreateBlockedCallingMethodStatisticByPackageTree());
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public ProviderEntry getEntry(Object node, int column) {
        if (column == 0) {
            // The second argument is true exactly when the node has no children. A package part
            // that ends a branch can therefore be told apart from one that only leads to deeper
            // parts.
            return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
        }
        // The node itself and the tree, rather than a row index and a statistic, go to
        // ProviderUtils, shifted past the one key column.
        return ProviderUtils.getEntry(toNode(node), column - 1, this.tree, this);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void createSubNodes(Object parent, ProgressReporter progressReporter) throws IOException {
        // The same bare assertion as in createChildren; without assertions enabled, nothing
        // happens.
        assert (false);
    }
}
