/*
 * Serves a hierarchical hotspot view of calling-method times grouped by package, as a value tree
 * whose nodes carry a package name and time values. getTreeName names the tree to read by
 * rewriting this provider's resource name. getEntry renders each tree node: column 0 shows the
 * node's package part and the remaining columns show its self and total values. Nodes arrive as
 * plain Objects and are turned into typed tree nodes with toNode.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class CallingMethodStatisticByPackageTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndDist>, CallingMethodStatisticByPackageTree> {

	public CallingMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
		super(resourceName,
			I18n._t(TextType.XTBS, "Packages (Hierarchical)"),
			"types/package.gif",
			ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "this package"), false, false)
			.prepend(I18n._t(TextType.XCOL, "Package"), I18n._t(TextType.XTOL, "The package"), 1, true, NormalPackagePart.class, "package", true, true));
	}

	@Override
	protected ResourceName getTreeName() {
		// Replaces the last resource name element with the element that creates the package tree.
		return getResourceName().stripLastElement().addElement(new CreateCallingMethodStatisticByPackageTree());
	}

	@Override
	public ProviderEntry getEntry(Object node, int columnIndex) {
		// The second argument is true exactly when the node has no children, so a package with
		// subpackages is flagged differently from a leaf. From column 1 on, the index drops by
		// one, and the node's values are read through the tree.
		if (columnIndex == 0) return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
		return ProviderUtils.getEntry(toNode(node), columnIndex - 1, tree, this);
	}
}
