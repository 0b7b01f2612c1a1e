/*
 * Supplies the hierarchical calling-method view of network operations over a CallingMethodTree
 * whose nodes are keyed by MethodLocation. Unlike the package tree, it passes SUM_SELF_AND_TOTAL
 * to the value spec. createChildren and createSubNodes each convert the given node and hand it to
 * the inherited tree, which builds the next level and reports to the given progress reporter.
 * getTreeName names the tree resource as a sibling of this provider's resource. getEntry renders
 * column 0 as the calling method and shifts every later column into the value spec.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public final class CallingMethodTreeProvider
extends NetworkValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation,NetworkOperations>,CallingMethodTree> {

    public CallingMethodTreeProvider(final ResourceName resourceName) {
        super(resourceName,
              I18n._t(I18n.TextType.XTBS, "Calling Methods (Hierarchical)"),
              "views/method_tree_calling.png",
              ProviderUtils.getSelfAndTotalSpec(
                  resourceName,
                  false,
                  SumBehavior.SUM_SELF_AND_TOTAL,
                  I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"))
              .prepend(
                  I18n._t(I18n.TextType.XCOL, "Method"),
                  I18n._t(I18n.TextType.XTOL, "The calling method"),
                  269,
                  CallingMethod.class,
                  "method"));
    }

    @Override
    public void createChildren(final Object node, final ProgressReporter progress) throws IOException {
        // The opaque node is converted through toNode before the call; an IOException raised while
        // building the children reaches the caller unchanged.
        this.tree.createChildren(this.toNode(node), progress);
    }

    @Override
    protected ResourceName getTreeName() {
        // Replaces the last element of this provider's resource name with a
        // CreateCallingMethodTree element, so the tree is looked up under the same parent.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodTree());
    }

    @Override
    public ProviderEntry getEntry(final Object elem, final int column) {
        if (column == 0) {
            // Column 0 holds the node's MethodLocation key wrapped as a CallingMethod entry.
            return new CallingMethod(this.toNode(elem).getKey());
        } else {
            // The method column comes first, so value column n is requested as table column n + 1;
            // for example, table column 1 maps to value column 0.
            return ProviderUtils.<SelfAndTotalValueTreeNode<?,NetworkOperations>,ValueTreeBase<?,NetworkOperations,?>>getEntry(this.toNode(elem),
                                                                                                                               column - 1,
                                                                                                                               this.tree,
                                                                                                                               this);
        }
    }

    @Override
    public void createSubNodes(final Object node, final ProgressReporter progress) throws IOException {
        // Works like createChildren but calls the tree's createSubNodes; an IOException from the
        // tree propagates to the caller.
        this.tree.createSubNodes(this.toNode(node), progress);
    }
}
