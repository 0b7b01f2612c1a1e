/*
 * Feeds a hierarchical table of called methods with network operation values, where each node
 * pairs a method location with self and total network values. Column 0 shows the method, and every
 * other column is delegated to ProviderUtils using the inherited tree. Nodes are expanded on
 * demand by forwarding child and sub-node creation to that tree, which is named through
 * getTreeName.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CalledMethodTreeProvider extends NetworkValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations>, CalledMethodTree> {

	public CalledMethodTreeProvider(ResourceName resourceName) {
		// prepend places the Method column ahead of the self-and-total columns, which is why
		// getEntry shifts the later indexes down by one.
		super(resourceName, I18n._t(TextType.XTBS, "Methods (Hierarchical)"), "views/method_tree_called.png", ProviderUtils
				.getSelfAndTotalSpec(resourceName, false,
						I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method")).prepend(
						I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 1, true,
						CalledMethod.class, "method", true, true));
	}

	@Override
	protected ResourceName getTreeName() {
		// The last element of this provider's resource name is replaced by the tree element, so
		// the data tree is named beside the provider.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodTree());
	}

	@Override
	public ProviderEntry getEntry(Object node, int columnIndex) {
		if (columnIndex == 0) {
			return new CalledMethod(toNode(node).getKey());
		} else {
			// For example, columnIndex 3 becomes self-and-total column 2 of the node.
			return ProviderUtils.getEntry(toNode(node), columnIndex - 1, tree, this);
		}
	}

	@Override
	public void createChildren(Object node, ProgressReporter pr) throws IOException {
		// Both expansion calls work on the shared tree and report progress through pr, and any
		// IOException passes to the caller.
		tree.createChildren(toNode(node), pr);
	}

	@Override
	public void createSubNodes(Object node, ProgressReporter pr) throws IOException {
		tree.createSubNodes(toNode(node), pr);
	}
}
