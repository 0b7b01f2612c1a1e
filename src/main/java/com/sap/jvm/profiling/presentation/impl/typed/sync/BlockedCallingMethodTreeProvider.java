/*
 * Shows blocked-synchronization values as a tree of calling methods. Each node is keyed by a
 * MethodLocation and carries a TimeAndCount value. Column 0 shows the method, and the other
 * columns come from ProviderUtils using the node and the loaded tree. Expanding a node is handed
 * to the tree itself through createChildren and createSubNodes. getTreeName names the tree
 * resource beside this provider's own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CallingMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class BlockedCallingMethodTreeProvider
	extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndCount>, BlockedCallingMethodTree>
{
	public BlockedCallingMethodTreeProvider(ResourceName name)
	{
		// Passes false with SumBehavior.SUM_SELF_AND_TOTAL, while the package tree passes true
		// with SUM_NONE; the "Method" column is prepended at index 0.
		super(name,
				I18n._t(I18n.TextType.XTBS, "Blocked Calling Methods (Hierarchical)"),
				"views/method_tree_calling.png",
				ProviderUtils.getBlockedSelfAndTotalSpec(name,
						I18n.__("Entity, ex: total time {0} was running", "this method"),
						false,
						SumBehavior.SUM_SELF_AND_TOTAL)
						.prepend(I18n._t(I18n.TextType.XCOL, "Method"), I18n._t(I18n.TextType.XTOL, "The method name"), 41, CallingMethod.class, "method"));
	}

	@Override
	public void createChildren(Object node, ProgressReporter reporter) throws IOException
	{
		// Turns the untyped node back into a tree node and lets the tree build its children,
		// passing the reporter on for progress.
		this.tree.createChildren(toNode(node), reporter);
	}

	@Override
	protected ResourceName getTreeName()
	{
		// Swaps this provider's last name element for the element that creates the calling-method
		// tree.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCallingMethodTree());
	}

	@Override
	public ProviderEntry getEntry(Object node, int column)
	{
		if (column == 0)
		{
			// The node's MethodLocation key is shown through CallingMethod.
			return new CallingMethod(toNode(node).getKey());
		}

		// Every index except 0 is shifted down by one, so table column 2 reads value column 1 of
		// the node.
		return ProviderUtils.getEntry(toNode(node), column - 1, this.tree, this);
	}

	@Override
	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException
	{
		// Works like createChildren but calls the tree's createSubNodes for the same node and
		// reporter.
		this.tree.createSubNodes(toNode(node), reporter);
	}
}
