/*
 * Shows a tree of allocation values by called method, with JRuby and Java methods keyed by method
 * location. The base class loads the tree named by getTreeName. createChildren and createSubNodes
 * forward expansion requests for a node to that tree, passing the progress reporter along, and
 * getEntry renders each node's cells. Node objects passed in are converted with toNode before use,
 * so they must be nodes of this tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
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
 *
 *	The called JRuby method tree provider. Iterates over the tree items.
 *
 */
public final class CalledJRubyMethodTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, BytesAndObjects>, CalledJRubyMethodTree> {

	public CalledJRubyMethodTreeProvider(ResourceName resourceName) {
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
			.prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 1, true, CalledJRubyOrJavaMethod.class, "method", true, true)
		);
	}


	@Override
	public void     createChildren(final Object node, ProgressReporter reporter) throws IOException {
		// Expansion work happens in the tree. An IOException from it is passed to the caller
		// unchanged.
		this.tree.createChildren(this.toNode(node), reporter);
	}


	@Override
	protected ResourceName getTreeName() {
		// Replaces the provider's own last element with the tree element, so the tree is looked up
		// under the same parent path.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledJRubyMethodTree());
	}


	@Override
	public ProviderEntry getEntry(Object node, int column) {
		// Column 0 holds the method. Any other display column n maps to value column n-1, so
		// column 3 reads value column 2.
		if(column == 0) {
			return new CalledJRubyOrJavaMethod(this.toNode(node).getKey());
		} else {
			return ProviderUtils.getEntry(toNode(node), column - 1, this.tree, this);
		}
	}

	
	@Override
	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException {
		// Like createChildren, this only forwards to the tree, and the tree decides what separates
		// sub nodes from children.
		this.tree.createSubNodes(this.toNode(node), reporter);
	}


}
