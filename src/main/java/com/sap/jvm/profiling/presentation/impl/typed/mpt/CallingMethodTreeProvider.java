/*
 * Presents the calling-method tree of a method parameter snapshot as a hierarchical table, where
 * each node is keyed by a method location and carries invocation and time values. The column spec
 * puts a method column in front of the shared invocations-and-time columns. So column 0 reads the
 * node key, and every later index is shifted down by one before ProviderUtils handles it. Creating
 * children and sub-nodes is delegated to the inherited tree, which getTreeName locates.
 */
package com.sap.jvm.profiling.presentation.impl.typed.mpt;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.mpt.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.mpt.Elements;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CallingMethodTreeProvider extends
	MethodParameterTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, InvocationsAndTime>, CallingMethodTree> {

    public CallingMethodTreeProvider(final ResourceName resourceName) {
	super(resourceName, I18n._t(I18n.TextType.XTBS, "Calling Methods (Hierarchical)"), "views/method_tree_calling.png",
		ProviderUtils.getInvocationsAndTimeSpec(resourceName).prepend(
			I18n._t(I18n.TextType.XCOL, "Method"),
			I18n._t(I18n.TextType.XTOL, "The method name"), 269, CallingMethod.class, "method"));
    }

    @Override
    public void createChildren(Object node, final ProgressReporter progressReporter) throws IOException {
	tree.createChildren(toNode(node), progressReporter);
    }

    @Override
    protected ResourceName getTreeName() {
	// Derives the tree's name from this provider's own resource name by replacing its last element
	// with a create-calling-method-tree element.
	return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodTree());
    }

    @Override
    public ProviderEntry getEntry(Object node, final int columnIndex) {
	if (columnIndex == 0) {
	    return new CallingMethod(toNode(node).getKey());
	}
	// For example, column 1 becomes index 0, the first invocations-and-time column.
	return ProviderUtils.getEntry(toNode(node), columnIndex - 1);
    }

    @Override
    public void createSubNodes(Object node, final ProgressReporter progressReporter) throws IOException {
	tree.createSubNodes(toNode(node), progressReporter);
    }
}
