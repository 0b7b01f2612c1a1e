/*
 * Presents blocked calling methods as a tree whose nodes are keyed by method location. Column 0
 * shows that method and the remaining columns are blocked self and total values from
 * ProviderUtils. Expanding a node is delegated to the tree: createChildren and createSubNodes each
 * convert the untyped parent with toNode and hand it, with the progress reporter, to the matching
 * tree method. The tree itself is found through a resource name derived from this provider's own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Provider for {@link BlockedCallingMethodTree}.
 */
public final class BlockedCallingMethodTreeProvider
    extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>, BlockedCallingMethodTree> {

    /**
     * Public constructor.
     * 
     * @param resourceName The resource name.
     */
    public BlockedCallingMethodTreeProvider(ResourceName resourceName) {
        // The flag passed to getBlockedSelfAndTotalSpec is false, as in the hierarchical package
        // provider, while the flat calling-method table passes true.
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Blocked Calling Methods (Hierarchical)"),
            "views/method_tree_calling.png",
            ProviderUtils.getBlockedSelfAndTotalSpec(resourceName, 
                I18n.__("Entity, ex: total time {0} was running", 
                "this method"),
                false
            ).prepend(
                I18n._t(I18n.TextType.XCOL, "Method"), 
                I18n._t(I18n.TextType.XTOL, "The method name"), 
                1, 
                true, 
                CallingMethod.class, 
                "method",
                true,
                true));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void createChildren(Object parent, ProgressReporter progressReporter) throws IOException {
        // The parent arrives as a plain Object and must be a node of this tree for toNode to
        // convert it. Any IOException from the tree propagates unchanged to the caller.
        this.tree.createChildren(this.toNode(parent), progressReporter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getTreeName() {
        // The tree is addressed by replacing the last element of this provider's resource name
        // with the element that creates the calling-method tree.
        return getResourceName().stripLastElement().addElement(
            new Elements.CreateBlockedCallingMethodTree());
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public ProviderEntry getEntry(Object node, int column) {
        if (column == 0) {
            // The node key is a method location, wrapped as a calling-method entry.
            return new CallingMethod(this.toNode(node).getKey());
        }
        // Later columns are shifted past the method column and read from the node and the tree,
        // not from a row.
        return ProviderUtils.getEntry(this.toNode(node), column - 1, this.tree, this);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public void createSubNodes(Object parent, ProgressReporter progressReporter) throws IOException {
        // This follows the same conversion and delegation as createChildren, but calls the tree's
        // createSubNodes; IOException propagates in the same way.
        this.tree.createSubNodes(this.toNode(parent), progressReporter);
    }
}
