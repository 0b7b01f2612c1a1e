/*
 * Shows allocations as a tree of methods, with the method in column 0 and the self-and-total
 * columns after it. Node expansion is handed straight to the inherited tree: createChildren and
 * createSubNodes convert the untyped node with toNode, pass the progress reporter on, and let any
 * IOException propagate. The tree is found by replacing the last resource name element with
 * CreateCalledJRubyMethodTree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CalledJRubyOrJavaMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledJRubyMethodTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * Tree nodes pair a MethodLocation key with BytesAndObjects values, and column 0 wraps that key in
 * a CalledJRubyOrJavaMethod entry.
 */
public final class CalledJRubyMethodTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>, CalledJRubyMethodTree> {

    public CalledJRubyMethodTreeProvider(ResourceName rn) {
        super(rn, I18n._t(I18n.TextType.XTBS, "Methods (Hierarchical)"), "views/method_tree_called.png", ProviderUtils.getSelfAndTotalSpec(rn, I18n.__(
                "Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"), false, false, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Method"),
                                                                                                                         I18n._t(I18n.TextType.XTOL, "The method name"),
                                                                                                                         269,
                                                                                                                         CalledJRubyOrJavaMethod.class, "method"));
    }

    @Override
    public ProviderEntry getEntry(Object node, int column) {
        if (column == 0) {
            return new CalledJRubyOrJavaMethod(toNode(node).getKey());
        } else {
            // Display index 1 becomes 0 here, because the method column precedes the columns that
            // ProviderUtils knows about.
            return ProviderUtils.getEntry(toNode(node), column - 1, tree, this);
        }
    }

    @Override
    protected ResourceName getTreeName() {
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledJRubyMethodTree());
    }

    @Override
    public void createChildren(Object node, ProgressReporter reporter) throws IOException {
        tree.createChildren(toNode(node), reporter);
    }

    @Override
    public void createSubNodes(Object node, ProgressReporter reporter) throws IOException {
        // Same delegation as createChildren, but for sub-nodes instead of direct children.
        tree.createSubNodes(toNode(node), reporter);
    }
}
