/*
 * Shows blocking data as a tree of called methods. Unlike the component variant, child expansion
 * is real work: both hooks convert the view's id with toNode and pass it, along with the progress
 * reporter, to the underlying tree. Column 0 wraps the node's method key. Later columns go to
 * ProviderUtils with the index lowered by one. The tree is named beside this provider's resource
 * name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledMethodTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * The {@link com.sap.jvm.profiling.presentation.typed.TreeProvider TreeProvider} for displaying information about the
 * blocking methods.
 * 
 */
public final class BlockingCalledMethodTreeProvider extends
        SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>, BlockingCalledMethodTree> {

    public BlockingCalledMethodTreeProvider(ResourceName name) {
        super(name, I18n._t(I18n.TextType.XTBS, "Blocking Methods (Hierarchical)"),
                "views/method_tree_called.png",
                ProviderUtils.getBlockingSelfAndTotalSpec(name,
                I18n.__("Entity, ex: total time {0} was running", "this method"), I18n.__(
                        "blocked Entity, ex: something was blocking {0}", "another method"), false).prepend(
                        I18n._t(I18n.TextType.XCOL, "Method"),
                        I18n._t(I18n.TextType.XTOL, "The method name"), 1, true, CalledMethod.class, "method", true, true));
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void createChildren(Object node, ProgressReporter r) throws IOException {
        // Passes the reporter through unchanged, so progress and any IOException from the tree
        // reach the caller directly.
        tree.createChildren(toNode(node), r);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getTreeName() {
        // Replaces the last element with the called-method tree element under the same parent.
        return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCalledMethodTree());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry(Object id, int column) {
        if (column == 0) {
            // The node's key is the method location, wrapped as a called-method entry.
            return new CalledMethod(toNode(id).getKey());
        }
        // For example, column 2 becomes ProviderUtils column 1, read from the same node.
        return ProviderUtils.getEntry(toNode(id), column - 1, tree, this);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void createSubNodes(Object node, ProgressReporter r) throws IOException {
        // Works like createChildren but calls the tree's createSubNodes, again passing the
        // converted node and the same reporter.
        tree.createSubNodes(toNode(node), r);
    }
}
