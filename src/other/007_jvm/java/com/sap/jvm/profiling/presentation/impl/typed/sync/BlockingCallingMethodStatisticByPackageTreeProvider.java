/*
 * Shows blocking statistics as a package hierarchy, where each tree node pairs a package name key
 * with self and total TimeAndCount values. Column 0 renders the node's package part. Later columns
 * are read through ProviderUtils from the node and the tree, one index lower. Unlike the flat
 * package provider, this one requests the spec with its final flag set to false. The tree is named
 * by swapping the last resource-name element for a package-tree element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class BlockingCallingMethodStatisticByPackageTreeProvider extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndCount>, BlockingCallingMethodStatisticByPackageTree> {

	public BlockingCallingMethodStatisticByPackageTreeProvider(final ResourceName resourceName) {
		super(
			resourceName, 
			I18n._t(I18n.TextType.XTBS, "Blocking Packages (Hierarchical)"), 
			"types/package.gif", 
			ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
					I18n.__("Entity, ex: total time {0} was running", "this package"),
					I18n.__("blocked Entity, ex: something was blocking {0}", "another package"), false)
				.prepend(
						I18n._t(I18n.TextType.XCOL, "Package"), 
						I18n._t(I18n.TextType.XTOL, "The package name"), 
						1, true, NormalPackagePart.class, "package", true, true)
			);
	}

	@Override
	protected ResourceName getTreeName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatisticByPackageTree());
	}

	@Override
	public ProviderEntry getEntry(final Object node, final int column) {
		if (column == 0) {
			// The second argument is true exactly when the node has no children.
			return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
		} else {
			return ProviderUtils.getEntry(toNode(node), column - 1, this.tree, this);
		}
	}
}
