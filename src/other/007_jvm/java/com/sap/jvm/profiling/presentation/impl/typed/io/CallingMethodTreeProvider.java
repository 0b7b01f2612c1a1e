/*
 * Presents IO values per calling method as a tree whose nodes are self-and-total value nodes keyed
 * by method location and carrying IO operations. The inherited tree is found through getTreeName.
 * createChildren and createSubNodes let callers grow that tree on demand: each one converts the
 * opaque node with toNode and passes it, with the progress reporter, to the tree. getEntry then
 * reads a node's key for column 0 and hands the other columns, minus one, to ProviderUtils. Nodes
 * must already have been created by these calls before their entries can be read.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Calling method tree provider, which includes also the data about the
 * access to IO.
 */
public final class CallingMethodTreeProvider extends
									IOValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, IOOperations>,
											   			CallingMethodTree>
{
    /**
     * Create a new {@link CallingMethodTreeProvider}.
     *
     * @param name Name of the provider.
     */
    public CallingMethodTreeProvider (ResourceName name)
    {
        // Passes false to the spec helper, as the package tree provider does. The prepended column
        // uses the calling method entry type, not the plain method type used by the flat calling
        // method table.
        super
            (name,
             I18n._t (I18n.TextType.XTBS, "Calling Methods (Hierarchical)"), //$NON-NLS-1$
             "views/method_tree_calling.png", //$NON-NLS-1$
             ProviderUtils.getSelfAndTotalSpec
                            (name,
                             false,
                             I18n.__ ("Entity, ex: ... affected by {0}, ... " + //$NON-NLS-1$
                                      "time spent in {0}", "this method")). //$NON-NLS-1$ //$NON-NLS-2$
                 prepend (I18n._t (I18n.TextType.XCOL, "Method"), //$NON-NLS-1$
                         I18n._t (I18n.TextType.XTOL, "The calling method"), //$NON-NLS-1$
                         1,
                         true,
                         CallingMethod.class,
                         "method", //$NON-NLS-1$
                         true,
                         true));
    }

    //
    // IOValueTreeProvider abstract/overrides
    //

    /**
     * @see com.sap.jvm.profiling.presentation.impl.typed.io
     *                                          .IOValueTreeProvider
     *                                          #createChildren(Object, ProgressReporter)
     */
    @Override
    public void createChildren (Object node, ProgressReporter reporter)
                                                throws IOException
    {
        // Children are built by the tree itself; this provider only converts the node. Any
        // IOException from the tree reaches the caller unchanged.
        tree.createChildren (toNode (node), reporter);
    }

    /**
     * @see com.sap.jvm.profiling.presentation.impl.typed.io
     *                                          .IOValueTreeProvider
     *                                          #createSubNodes(Object, ProgressReporter)
     */
    @Override
    public void createSubNodes (Object node, ProgressReporter reporter)
                                                    throws IOException
    {
        // Like createChildren, this forwards the converted node and the reporter to the tree's own
        // createSubNodes. Failures propagate as IOException without being caught here.
        tree.createSubNodes (toNode (node), reporter);
    }

    /**
     * @see com.sap.jvm.profiling.presentation.impl.typed.io
     *                                          .IOValueTreeProvider
     *                                          #getTreeName()
     */
    @Override
    protected ResourceName getTreeName()
    {
        // For a provider name a/b/P this yields a/b followed by the create element for the calling
        // method tree.
        return getResourceName().stripLastElement()
                                .addElement (new Elements.CreateCallingMethodTree());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry (Object node, int column)
    {
        // The node's method location key is wrapped for column 0. Column 2 reaches ProviderUtils
        // as column 1, together with the node and the tree.
        if (column == 0)
            return new CallingMethod (toNode (node).getKey());
        else
            return ProviderUtils.getEntry (toNode (node), column - 1, tree, this);
    }

}
