/*
 * Presents IO operations as a package hierarchy. Each tree node pairs a package name with its self
 * and total IO values. The constructor prepends a package column to the shared spec and uses
 * self-only summing. getTreeName derives the snapshot tree's name from this provider's name.
 * getEntry renders a node's package part in column 0 and hands later columns to ProviderUtils with
 * the index reduced by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 * Provides a CalledMethodStatisticByPackageTree as provider
 */
public final class CalledMethodStatisticByPackageTreeProvider extends IOValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, IOOperations>, CalledMethodStatisticByPackageTree> {

	public CalledMethodStatisticByPackageTreeProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Packages (Hierarchical)"),
		                "types/package.gif",
		                ProviderUtils.getSelfAndTotalSpec(name, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this package"))
		                                .prepend(I18n._t(I18n.TextType.XCOL, "Package"), I18n._t(I18n.TextType.XTOL, "The package name"), 269, NormalPackagePart.class, "package"));
	}

	@Override
	protected ResourceName getTreeName() {
		// Replaces the provider element at the end of the resource name with the element that
		// creates the package tree.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByPackageTree());
	}

	@Override
	public ProviderEntry getEntry(final Object node, final int column) {
		// Nodes come in untyped and are converted with the inherited toNode. Column n ≥ 1 maps to
		// spec column n − 1.
		if (column == 0) {
			// The second argument marks whether this package part is a leaf: it is true exactly
			// when the node has no children.
			return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
		}
		return ProviderUtils.getEntry(toNode(node), column - 1, tree, this);
	}

}
