/*
 * Shows blocked time per package as a tree of SelfAndTotalValueTreeNode nodes keyed by
 * PackageName. Column 0 shows a NormalPackagePart, and the other columns drop by one and are read
 * from the tree by ProviderUtils. Unlike the other tree providers here, it uses SUM_SELF and
 * passes true as the flag to getBlockedSelfAndTotalSpec, the same arguments most flat tables use.
 * Neither child-creation hook builds nodes.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class BlockedCalledMethodStatisticByPackageTreeProvider extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndCount>, BlockedCalledMethodStatisticByPackageTree>
{

	public BlockedCalledMethodStatisticByPackageTreeProvider(ResourceName name)
	{
		super(name, I18n._t(I18n.TextType.XTBS, "Blocked Packages (Hierarchical)"), "types/package.gif", ProviderUtils.getBlockedSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "this package"), true, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Package"), I18n._t(I18n.TextType.XTOL, "The package name"), 41, NormalPackagePart.class, "package"));
	}

	@Override
	public void createChildren(Object node, ProgressReporter reporter) throws IOException 
	{
		// With assertions enabled a call fails with an AssertionError; otherwise it returns
		// without effect.
		assert false;
	}

	@Override
	protected ResourceName getTreeName() 
	{
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatisticByPackageTree());
	}

	@SuppressWarnings("unchecked")
	@Override
	public ProviderEntry getEntry(Object node, int column)
	{
		if (column == 0)
		{
			// The second argument is true only for a node without children, so leaf packages are
			// marked apart from inner ones.
			return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
		}
		
		return ProviderUtils.getEntry(toNode(node), column - 1, tree, this);
	}

	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException
	{
		assert false;
		
	}
	
}
