/*
 * Shows a package hierarchy with time statistics by wrapping a CalledMethodStatisticByPackageTree
 * in the value-tree provider base. The constructor prepends one package column to the
 * self-and-total columns, which shifts tree value columns by one. getTreeName derives the backing
 * tree's name by replacing the last resource name element. getEntry renders column 0 as a package
 * part and passes all other columns, reduced by one, to ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

public final class CalledMethodStatisticByPackageTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndDist>, CalledMethodStatisticByPackageTree>{

	public CalledMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Packages (Hierarchical)"),
				"types/package.gif",
				ProviderUtils
						.getSelfAndTotalSpec(
								resourceName,
								I18n.__(
										"Entity, ex: total time {0} was running",
										"this package"), false, false)
						.prepend(I18n._t(I18n.TextType.XCOL, "Package"),
							I18n._t(I18n.TextType.XTOL, "The package"), 1, true,
							NormalPackagePart.class, "package", true, true));
	}

	@Override
	protected ResourceName getTreeName() {
		// The new element has no parameters, so nothing is carried over from the dropped last
		// element.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateCalledMethodStatisticByPackageTree());
	}

	@Override
	public ProviderEntry getEntry(Object element, int column) {
	    // Column 0 is the package key. Other columns are shifted down by one, so visible column 1
	    // reads tree value column 0.
	    if (column == 0) {
	        // The second argument is true exactly when the node has no children, which tells the
	        // package part whether it is a leaf.
	        return new NormalPackagePart(toNode(element).getKey(), !toNode(element).hasChildren());
	    } else {
	        return ProviderUtils.getEntry(toNode(element), column - 1, tree, this);
	    }
	}
}
