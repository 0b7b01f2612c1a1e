/*
 * Serves the hierarchical calling-method view, in which each tree node holds a method location and
 * its time values. getTreeName names the tree, and two expansion methods delegate growing the tree
 * to that tree object, passing a progress reporter through. getEntry renders a node, with the
 * method in column 0 and self and total values after it. Every method receives nodes as plain
 * Objects and turns them into typed nodes with toNode before using them.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CallingMethodTree;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCallingMethodTree;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CallingMethodTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist>, CallingMethodTree> {

	public CallingMethodTreeProvider(ResourceName resourceName) {
		super(resourceName,
			I18n._t(TextType.XTBS, "Calling Methods (Hierarchical)"),
			"views/method_tree_calling.png",
			ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false, false)
				.prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 1, true, CallingMethod.class, "method", true, true));
	}

	@Override
	protected ResourceName getTreeName() {
		// Swaps the last resource name element for the element that creates the calling-method
		// tree.
		return getResourceName().stripLastElement().addElement(new CreateCallingMethodTree());
	}

	@Override
	public void createSubNodes(Object stackTraceNode, ProgressReporter reporter) throws IOException {
		tree.createSubNodes(toNode(stackTraceNode), reporter);
	}

	/**
	 * Works like createSubNodes but calls the tree's createChildren, so the two expansion paths
	 * stay separate.
	 */
	public void createChildren(Object hotSpotNode, ProgressReporter reporter) throws IOException {
		tree.createChildren(toNode(hotSpotNode), reporter);
	}

	public ProviderEntry getEntry(Object node, int columnIndex) {
		// Column 0 wraps the node's method location; from column 1 on, the index drops by one, and
		// the node's values are read through the tree.
		if (columnIndex == 0) return new CallingMethod(toNode(node).getKey());
		return ProviderUtils.getEntry(toNode(node), columnIndex - 1, tree, this);
	}
}
