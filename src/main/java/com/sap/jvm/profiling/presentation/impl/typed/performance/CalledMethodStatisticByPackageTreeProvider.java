/*
 * Shows package times as a hierarchy of SelfAndTotalValueTreeNode nodes, each keyed by a
 * PackageName with TimeAndDist values. The tree to load is named by replacing the last element of
 * this provider's resource name with a CreateCalledMethodStatisticByPackageTree. getEntry shows
 * column 0 as one package part, marked by whether the node has children. Every other column, less
 * one, is passed to ProviderUtils together with the whole tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class CalledMethodStatisticByPackageTreeProvider
		extends
		PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndDist>, CalledMethodStatisticByPackageTree> {

	public CalledMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
		// The description is singular and both flags are false, the same as the other hierarchical
		// providers.
		super(resourceName, I18n._t(TextType.XTBS, "Packages (Hierarchical)"),
				"types/package.gif",
				ProviderUtils.getSelfAndTotalSpec(
						resourceName, 
						__("Entity, ex: total time {0} was running", "this package"), false, false)
					.prepend(I18n._t(TextType.XCOL, "Package"),
							 I18n._t(TextType.XTOL, "The package"),
							 1, true, NormalPackagePart.class, "package", true, true));
	}

	@Override
	protected ResourceName getTreeName() {
		return getResourceName().stripLastElement().addElement(new CreateCalledMethodStatisticByPackageTree());
	}

	@Override
	public ProviderEntry getEntry(Object element, int columnIndex) {
		// The second argument to NormalPackagePart is true only for a node without children, so
		// leaf packages can be told apart from inner ones. toNode is called once for each use.
		if(columnIndex == 0)
			return new NormalPackagePart(toNode(element).getKey(), !toNode(element).hasChildren());
		else
			return ProviderUtils.getEntry(
					toNode(element),
					columnIndex - 1,
					(ValueTreeBase)tree,
					this);
	}
}
