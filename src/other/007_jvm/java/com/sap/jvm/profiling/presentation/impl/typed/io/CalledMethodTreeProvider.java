/*
 * Shows file I/O statistics as a method tree. Each node pairs a method location key with self and
 * total I/O operation values. Rendering follows the other tree providers: column 0 is the node's
 * method, and later columns are lowered by one for ProviderUtils. The class also overrides
 * createChildren and createSubNodes, delegating both to the CalledMethodTree held in the inherited
 * tree field. Each of these passes a ProgressReporter and can throw IOException, so building a
 * node's children runs through the tree and may report progress or fail with an I/O error.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 * The {@link ITypeProvider} implementation that shows the {@link CalledMethodTree}.
 * 
 */
public final class CalledMethodTreeProvider
    extends IOValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, IOOperations>, CalledMethodTree> {

    /**
     * Constructs a new {@link CalledMethodTreeProvider} with the given {@link ResourceName}.
     * 
     * @param name
     *            The name of the provider.
     */
    public CalledMethodTreeProvider(final ResourceName name) {
        // The key column is typed CalledMethod, and the second getSelfAndTotalSpec argument is
        // false, as in the other hierarchical view.
        super(name, I18n._t(TextType.XTBS, "Methods (Hierarchical)"), "views/method_tree_called.png", ProviderUtils
            .getSelfAndTotalSpec(name, false, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
                "this method")).prepend(
            I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 1, true, CalledMethod.class,
            "method", true, true));
    }

    /**
     * The inherited tree is cast to CalledMethodTree to reach its createChildren. A tree of any
     * other type fails with ClassCastException. The untyped node is converted with toNode before
     * it is passed on.
     */
    @Override
    public void createChildren(final Object node, final ProgressReporter reporter) throws IOException {
        ((CalledMethodTree)this.tree).createChildren(this.toNode(node), reporter);
    }

    @Override
    protected ResourceName getTreeName() {
        // Replaces the last element of this provider's name with the element that creates the
        // called-method tree.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodTree());
    }

    @Override
    public ProviderEntry getEntry(final Object node, final int column) {
        if (column == 0) {
            // Column 0 wraps the node's method location key.
            return new CalledMethod(this.toNode(node).getKey());
        }

        // The index is lowered by one to skip the method column; for example, display column 1 is
        // value column 0.
        return ProviderUtils.getEntry(this.toNode(node), column - 1, this.tree, this);
    }

    /**
     * Uses the same cast and conversion as createChildren, but calls the tree's createSubNodes.
     */
    @Override
    public void createSubNodes(final Object node, final ProgressReporter reporter) throws IOException {
        ((CalledMethodTree)this.tree).createSubNodes(this.toNode(node), reporter);
    }

}
