/*
 * Shows allocation values for called methods as a package hierarchy, with each tree node keyed by
 * a package name. The base class loads the tree named by getTreeName. getEntry renders each node,
 * with the package part in column 0 and the self-and-total values after it. createChildren and
 * createSubNodes are not overridden here, so expansion is left to the base class.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 *
 *	The package tree provider. Iterates over the tree items.
 *
 */
public final class CalledMethodStatisticByPackageTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, BytesAndObjects>, CalledMethodStatisticByPackageTree> {

	public CalledMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
		super(
			resourceName,
			I18n._t(TextType.XTBS, "Packages (Hierarchical)"),
			"types/package.gif",
			ProviderUtils.getSelfAndTotalSpec(
					resourceName, 
					I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this package"), 
					false, 
					false
			)
			.prepend(I18n._t(TextType.XCOL, "Package"), I18n._t(TextType.XTOL, "The package name"), 1, true, NormalPackagePart.class, "package", true, true)
		);
	}


	@Override
	protected ResourceName getTreeName() {
		// Replaces the provider's last element with the package tree element, keeping the same
		// parent path.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByPackageTree());
	}

	
	@Override
	public ProviderEntry getEntry(Object node, int column) {
		if(column == 0) {
			// The second argument is true only when the node has no children, so leaf packages are
			// marked apart from inner ones.
			return new NormalPackagePart(this.toNode(node).getKey(), !this.toNode(node).hasChildren());
		} else {
			// Display column n reads value column n-1, so column 1 reads value column 0.
			return ProviderUtils.getEntry(toNode(node), column - 1, this.tree, this);
		}
	}
	

}
