/*
 * Shows the called-method statistic as a tree over the package hierarchy, with one package name
 * column ahead of the self and total value columns. The constructor fixes title, icon and column
 * layout; getTreeName tells the inherited base which tree resource to load into `tree`, and
 * getEntry reads each cell from the nodes of that tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 * Provider for a tree over the package hierarchy of the called methods.
 */
public final class CalledMethodStatisticByPackageTreeProvider extends NetworkValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, NetworkOperations>, CalledMethodStatisticByPackageTree> {
	
	/**
	 * Creates a provider instance.
	 * @param resourceName the resource name
	 */
	public CalledMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
		// The self/total column spec names the entity as "this package", then prepend puts a
		// Package column in front, so that column becomes index 0.
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Packages (Hierarchical)"), "types/package.gif", ProviderUtils.getSelfAndTotalSpec(resourceName, false, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}","this package")).prepend(I18n._t(I18n.TextType.XCOL, "Package"), I18n._t(I18n.TextType.XTOL, "The package name"), 1, true, NormalPackagePart.class, "package", true, true));
	}
	
	@Override
	protected ResourceName getTreeName() {
		// The tree resource is a sibling of this provider's resource: the last name element is
		// replaced by the element that creates the by-package tree.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByPackageTree());
	}
	
	@Override
	public ProviderEntry getEntry(Object node, int column) {
		// Column 0 shows the node's package key; the flag is true only for nodes without children.
		if(column == 0)
			return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
		// All other columns come from the self/total spec, which lacks the prepended Package
		// column, so the index is shifted down by one; column 3 reads spec column 2.
		return ProviderUtils.getEntry(toNode(node), column - 1, tree, this);
	}
}
