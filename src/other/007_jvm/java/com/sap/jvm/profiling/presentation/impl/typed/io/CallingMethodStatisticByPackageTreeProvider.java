/*
 * Presents IO values per package as a tree. Each node is a self-and-total value node keyed by a
 * package name and carrying IO operations, taken from the inherited tree. getTreeName locates that
 * tree by replacing the last element of the provider name. getEntry renders column 0 as one part
 * of the package and sends every other column, minus one, to ProviderUtils together with the node
 * and the tree. No column lookup is overridden in this class, unlike the flat table providers.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 * Calling method statistic provider, which includes also the data
 * about the access to IO, divided by the package in a tree structure.
 */
public final class CallingMethodStatisticByPackageTreeProvider extends
        IOValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, IOOperations>,
						    			CallingMethodStatisticByPackageTree>
{
    /**
     * Create a new {@link CallingMethodStatisticByPackageTreeProvider}.
     *
     * @param name Name of the provider.
     */
    public CallingMethodStatisticByPackageTreeProvider (ResourceName name)
    {
        // Uses the package type icon instead of the IO statistic icon, and passes false to the
        // spec helper like the other tree and file providers. The package column is prepended so
        // column 0 shows the node's package part.
        super
            (name,
             I18n._t (I18n.TextType.XTBS, "Packages (Hierarchical)"), //$NON-NLS-1$
             "types/package.gif", //$NON-NLS-1$
             ProviderUtils.getSelfAndTotalSpec
                             (name,
                              false,
                              I18n.__ ("Entity, ex: ... affected by {0}, ... " + //$NON-NLS-1$
                                       "time spent in {0}", "this package")). //$NON-NLS-1$ //$NON-NLS-2$
                 prepend(I18n._t (I18n.TextType.XCOL, "Package"), //$NON-NLS-1$
                         I18n._t (I18n.TextType.XTOL, "The package name"), //$NON-NLS-1$
                         1,
                         true,
                         NormalPackagePart.class,
                         "package", //$NON-NLS-1$
                         true,
                         true));
    }

    /**
     * @see com.sap.jvm.profiling.presentation.impl.typed.io
     *                                          .IOValueTreeProvider
     *                                          #getTreeName()
     */
    @Override
    protected ResourceName getTreeName()
    {
        // For a provider name a/b/P the tree resource is a/b followed by the create element for
        // the package tree statistic.
        return getResourceName().stripLastElement()
                                .addElement (new Elements.CreateCallingMethodStatisticByPackageTree());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry (Object node, int column)
    {
        // The second argument is true exactly when the node has no children, so a leaf package is
        // marked as such; a node with children gets false. Other columns go to ProviderUtils with
        // the index reduced by one.
        if (column == 0)
            return new NormalPackagePart (toNode (node).getKey(), !toNode (node).hasChildren());
        else
            return ProviderUtils.getEntry(toNode (node), column - 1, tree, this);
    }
}
