/*
 * Presents IO operations as a tree of called methods. Each node pairs a method location with its
 * self and total IO values, and sums use both self and total. getTreeName derives the snapshot
 * tree's name from this provider's name. createChildren and createSubNodes convert the untyped
 * node with toNode and delegate to the matching tree method, passing along the progress reporter
 * and any IOException. getEntry shows the method in column 0 and hands later columns to
 * ProviderUtils with the index reduced by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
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
 * Provides the {@link CalledMethodTree}
 */
public final class CalledMethodTreeProvider extends IOValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, IOOperations>, CalledMethodTree> {

	public CalledMethodTreeProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Methods (Hierarchical)"),
		                "views/method_tree_called.png",
		                ProviderUtils.getSelfAndTotalSpec(name, false, SumBehavior.SUM_SELF_AND_TOTAL, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method")).prepend(I18n._t(I18n.TextType.XCOL, "Method"),
		                                I18n._t(I18n.TextType.XTOL, "The method name"),
		                                269, CalledMethod.class, "method"));
	}

	@Override
	public void createChildren(final Object node, final ProgressReporter reporter) throws IOException {
		// Children are created by the snapshot tree itself. Progress goes to the caller's
		// reporter, and an IOException from the tree reaches the caller unchanged.
		tree.createChildren(toNode(node), reporter);
	}

	@Override
	protected ResourceName getTreeName() {
		// Replaces the provider element at the end of the resource name with the element that
		// creates the called-method tree.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodTree());
	}

	@Override
	public ProviderEntry getEntry(final Object node, final int column) {
		// Column 0 wraps the node's method location. Column n ≥ 1 maps to spec column n − 1.
		if (column == 0) {
			return new CalledMethod(toNode(node).getKey());
		}
		return ProviderUtils.getEntry(toNode(node), column - 1, tree, this);
	}

	@Override
	public void createSubNodes(final Object node, final ProgressReporter reporter) throws IOException {
		// Delegates in the same way as createChildren, but to the tree's createSubNodes.
		tree.createSubNodes(toNode(node), reporter);
	}

}
