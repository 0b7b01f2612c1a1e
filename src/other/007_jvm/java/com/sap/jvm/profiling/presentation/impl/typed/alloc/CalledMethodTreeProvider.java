/*
 * Shows a tree of allocation values by called method, keyed by method location. The base class
 * loads the tree named by getTreeName. createChildren and createSubNodes pass the expansion of a
 * node, along with the progress reporter, on to the tree, and getEntry renders each node. Nodes
 * handed in are converted with toNode, so they must belong to this tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

/**
 *
 *	The called method tree provider. Iterates over the tree items.
 *
 */
public final class CalledMethodTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>, CalledMethodTree> {

	public CalledMethodTreeProvider(ResourceName resourceName) {
		super(
			resourceName,
			I18n._t(TextType.XTBS, "Methods (Hierarchical)"),
			"views/method_tree_called.png",
			ProviderUtils.getSelfAndTotalSpec(
					resourceName, 
					I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"), 
					false, 
					false
			)
			.prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 1, true, CalledMethod.class, "method", true, true)
		);
	}


	@Override
	public void     createChildren(final Object node, ProgressReporter reporter) throws IOException {
		// Any IOException from building children goes to the caller unchanged.
		this.tree.createChildren(this.toNode(node), reporter);
	}


	@Override
	protected ResourceName getTreeName() {
		// Keeps the parent path and swaps only the last element for the called method tree
		// element.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodTree());
	}


	@Override
	public ProviderEntry getEntry(Object node, int column) {
		// Column 0 shows the method at this node. Any other display column n reads value column
		// n-1.
		if(column == 0) {
			return new CalledMethod(this.toNode(node).getKey());
		} else {
			return ProviderUtils.getEntry(toNode(node), column - 1, this.tree, this);
		}
	}
	
	
	@Override
	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException {
		// Like createChildren, this forwards to the tree, and the tree decides how sub nodes
		// differ from children.
		this.tree.createSubNodes(this.toNode(node), reporter);
	}


}
