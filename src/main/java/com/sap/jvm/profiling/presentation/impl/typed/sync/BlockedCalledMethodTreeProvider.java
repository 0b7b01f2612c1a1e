/*
 * Shows blocked time per method as a call tree of SelfAndTotalValueTreeNode nodes keyed by
 * MethodLocation. Column 0 wraps the node key in a CalledMethod. Other columns are shifted down by
 * one and read from the tree by ProviderUtils. Unlike the other tree providers in this package,
 * both child-creation hooks pass the unwrapped node and the reporter on to the inherited tree, and
 * they can throw its IOException.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public final class BlockedCalledMethodTreeProvider extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>, BlockedCalledMethodTree>
{

	public BlockedCalledMethodTreeProvider(ResourceName name)
	{
		super(name, I18n._t(I18n.TextType.XTBS, "Blocked Methods (Hierarchical)"), "views/method_tree_called.png", ProviderUtils.getBlockedSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "this method"), false, SumBehavior.SUM_SELF_AND_TOTAL).prepend(I18n._t(I18n.TextType.XCOL, "Method"), I18n._t(I18n.TextType.XTOL, "The method name"), 41, CalledMethod.class, "method"));
	}

	@Override
	public void createChildren(Object node, ProgressReporter reporter) throws IOException 
	{
		// toNode unwraps the untyped node from the caller before the tree sees it.
		tree.createChildren(toNode(node), reporter);
	}

	@Override
	protected ResourceName getTreeName() 
	{
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodTree());
	}

	@SuppressWarnings("unchecked")
	@Override
	public ProviderEntry getEntry(Object node, int column)
	{
		if (column == 0)
		{
			return new CalledMethod(toNode(node).getKey());
		}
		
		// The tree is cast to a ValueTreeBase with the node's own key, value and node types so
		// ProviderUtils can read it. The cast is unchecked, hence the suppression above.
		return ProviderUtils.getEntry(toNode(node), column - 1,  (ValueTreeBase<MethodLocation, TimeAndCount, SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>>) tree, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException 
	{
		// This follows the same pattern as createChildren, routed to the tree's createSubNodes.
		tree.createSubNodes(toNode(node), reporter);
	}

}
