/*
 * Supplies a hierarchical allocation view whose nodes pair a method location with
 * bytes-and-objects values, backed by an inherited tree resolved through getTreeName. Row
 * identifiers arrive as plain objects, and each method here turns them back into tree nodes with
 * toNode before touching the tree. Column 0 shows the node's method key, and later columns go to
 * ProviderUtils one index lower. Rows are expanded on demand through createChildren and
 * createSubNodes, which let the tree build nodes while reporting progress and possibly failing
 * with IOException.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CalledMethodTreeProvider extends
    AllocationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>, CalledMethodTree> {

    /**
     * Constructor.
     * @param resourceName the resource name
     */
    public CalledMethodTreeProvider(final ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(TextType.XTBS, "Methods (Hierarchical)"),
            "views/method_tree_called.png",
            ProviderUtils.getSelfAndTotalSpec(
                resourceName,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"),
                false,
                false,
                SumBehavior.SUM_SELF_AND_TOTAL
                ).prepend(
                    I18n._t(TextType.XCOL,"Method"),
                    I18n._t(TextType.XTOL,"The method name"),
                    269,
                    CalledMethod.class,
                    "method"));
    }

    @Override
    public final void createChildren(final Object row, final ProgressReporter pm) throws IOException {
        // Delegates child creation for the given row to the tree; progress goes to pm, and I/O
        // failures propagate to the caller unchanged.
        tree.createChildren(toNode(row), pm);
    }

    @Override
    protected final ResourceName getTreeName() {
        // Replaces the last element of the resource name with the element that creates the
        // called-method tree, the hierarchical counterpart of the flat method statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodTree());
    }

    @Override
    public final ProviderEntry getEntry(final Object id, final int column) {
        // Column 0 wraps the node's method key in a CalledMethod entry rather than the
        // NormalMethod used by the flat view.
        if (column == 0) {
            return new CalledMethod(toNode(id).getKey());
        }

        // Value columns receive the node itself rather than a row index; e.g. column 2 reads the
        // spec's value column 1.
        return ProviderUtils.getEntry(toNode(id), column - 1, tree, this);
    }

    @Override
    public final void createSubNodes(final Object row, final ProgressReporter pm) throws IOException {
        // Works like createChildren, but asks the tree to build the sub-nodes of the row instead.
        tree.createSubNodes(toNode(row), pm);
    }

}
