/*
 * Presents calling methods as a tree: a method column, then self and total value columns. getEntry
 * answers column 0 with a CallingMethod built from the node's key, and shifts all other columns
 * down by one into the value columns of the inherited tree. Unlike the package tree provider, this
 * one overrides createChildren and createSubNodes to pass each converted node to the tree,
 * together with the progress reporter. getTreeName names the tree that is loaded.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CallingMethodTreeProvider 
extends NetworkValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations>, CallingMethodTree> {

    public CallingMethodTreeProvider(ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Calling Methods (Hierarchical)"),
            "views/method_tree_calling.png",
            ProviderUtils.getSelfAndTotalSpec(resourceName, false, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}","this method"))
            .prepend(
                I18n._t(I18n.TextType.XCOL, "Method"),
                I18n._t(I18n.TextType.XTOL, "The calling method"),
                1,
                true,
                CallingMethod.class,
                "method",
                true,
                true
            )
        );
    }

    @Override
    protected ResourceName getTreeName() {
        ResourceName resourceName = getResourceName();
        // Dropping the provider's own last element first makes the tree element below replace it
        // instead of nesting under it.
        resourceName = resourceName.stripLastElement();
        return resourceName.addElement(new Elements.CreateCallingMethodTree());
    }

    @Override
    public ProviderEntry getEntry(Object element, int column) {
        if (column == 0) {
            // Column 0 wraps the node key, a MethodLocation, in a CallingMethod entry, the class
            // declared for that column in the constructor.
            return new CallingMethod(toNode(element).getKey());
        }
        // Column 3, for example, reads value column 2 of the node.
        return ProviderUtils.getEntry(toNode(element), column - 1, tree, this);
    }
    
    @Override
    public void createChildren(Object element, ProgressReporter reporter) throws IOException {
        // The element is converted with toNode before the call is delegated; any IOException from
        // the tree reaches the caller unchanged.
        tree.createChildren(toNode(element), reporter);
    }
    
    @Override
    public void createSubNodes(Object element, ProgressReporter reporter) throws IOException {
        // Sub-node creation is delegated to the tree in the same way as child creation, with the
        // same reporter, and failures propagate the same way.
        tree.createSubNodes(toNode(element), reporter);
    }
}
