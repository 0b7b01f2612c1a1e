/*
 * Presents a called-method tree of network operations as a hierarchical table: the method in the
 * first column, then self and total value columns. The constructor builds the column spec, and
 * getTreeName tells the base class which snapshot tree to load. createChildren, createSubNodes and
 * getEntry take the UI's opaque node objects, convert them with toNode, and pass them on to that
 * tree or to ProviderUtils. getEntry's index shift must stay in step with the single column
 * prepended in the constructor.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public final class CalledMethodTreeProvider extends
	NetworkValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, NetworkOperations>, CalledMethodTree>
{
	public CalledMethodTreeProvider(final ResourceName name)
	{
		// The value spec is built first and the method column is prepended to it, so the method
		// sits at index 0 and every value column moves one place to the right.
		super(name,
			  I18n._t(TextType.XTBS, "Methods (Hierarchical)"),
			  "views/method_tree_called.png",
			  ProviderUtils
				.getSelfAndTotalSpec(name,
									 false,
									 SumBehavior.SUM_SELF_AND_TOTAL,
									 I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
											 "this method"))
				.prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 269, CalledMethod.class,
						 "method"));
	}

	@SuppressWarnings(value = {"unchecked", "rawtypes"})
	@Override
	public void createChildren(Object node, ProgressReporter reporter) throws IOException
	{
		// Children are built by the tree itself on request; the raw cast lets the converted node
		// reach the tree without its generic parameters being checked.
		this.tree.createChildren((SelfAndTotalValueTreeNode)toNode(node), reporter);
	}

	@Override
	protected ResourceName getTreeName()
	{
		// Swaps the last element of this provider's name for a CreateCalledMethodTree element, so
		// the tree name keeps every earlier element of the provider's name.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodTree());
	}

	@SuppressWarnings(value = {"unchecked", "rawtypes"})
	@Override
	public ProviderEntry getEntry(Object node, int column)
	{
		// Column 0 shows the node's key as a CalledMethod; for column 3, the helper is asked for
		// value column 2.
		if(column == 0)
		{
			return new CalledMethod(toNode(node).getKey());
		} 
		else
		{
			// Method column adds one column
			return ProviderUtils.getEntry((SelfAndTotalValueTreeNode)toNode(node), column - 1, (ValueTreeBase)this.tree, this);
		}
	}

	@Override
	@SuppressWarnings(value = {"unchecked", "rawtypes"})
	public void createSubNodes(final Object node, final ProgressReporter reporter) throws IOException
	{
		this.tree.createSubNodes((SelfAndTotalValueTreeNode)toNode(node), reporter);
	}
}
