/*
 * Shows blocked-synchronization values as a package hierarchy. Each tree node carries a package
 * name key and a TimeAndCount value. Column 0 shows the package part, and the remaining columns
 * come from ProviderUtils using the node and the loaded tree. getTreeName tells the base class
 * which tree resource to load. Neither node-expansion method here does any work.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class BlockedCallingMethodStatisticByPackageTreeProvider extends
		SynchronizationValueTreeProvider
<SelfAndTotalValueTreeNode<PackageName, TimeAndCount>, BlockedCallingMethodStatisticByPackageTree>
{
	public BlockedCallingMethodStatisticByPackageTreeProvider(ResourceName name)
	{
		// The prepended "Package" column uses NormalPackagePart rather than the NormalPackage used
		// by the flat variant, because each node shows one part of a package path.
		super(name,
				I18n._t(I18n.TextType.XTBS, "Blocked Packages (Hierarchical)"),
				"types/package.gif",
				ProviderUtils.getBlockedSelfAndTotalSpec(name,
						I18n.__("Entity, ex: total time {0} was running", "this package"),
						true,
						SumBehavior.SUM_NONE).prepend(I18n._t(I18n.TextType.XCOL, "Package"),
						I18n._t(I18n.TextType.XTOL, "The package name"), 41,
						NormalPackagePart.class, "package"));
	}

	/**
	 * Its only statement is assert false, so it throws AssertionError when assertions are enabled
	 * and otherwise returns without expanding the node.
	 */
	public void createChildren(Object node, ProgressReporter reporter) throws IOException {assert false;}
	
	@Override
	protected ResourceName getTreeName()
	{
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCallingMethodStatisticByPackageTree());
	}

	@Override
	public ProviderEntry getEntry(Object node, int column)
	{
		if (column == 0)
		{
			// The second argument is true exactly when the node has no children, so leaf packages
			// can be told apart from inner ones.
			return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
		}

		// toNode turns the untyped node back into a tree node, and the value columns start at
		// table index 1.
		return ProviderUtils.getEntry(toNode(node), column - 1, this.tree, this);
	}
	
	/**
	 * Like createChildren, this only asserts false and otherwise returns without creating
	 * sub-nodes.
	 */
	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException {assert false;}
}
