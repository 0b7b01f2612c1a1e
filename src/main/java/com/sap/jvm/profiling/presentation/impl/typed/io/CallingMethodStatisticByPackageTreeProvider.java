/*
 * Shows the same per-package I/O figures as a tree of package parts instead of a flat list. The
 * constructor prepends a package column to the self-and-total spec. getTreeName names the tree to
 * build from the resource name. getEntry turns each opaque tree node into a cell, using the
 * inherited tree field for the value columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class CallingMethodStatisticByPackageTreeProvider extends IOValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, IOOperations>, CallingMethodStatisticByPackageTree> {

	public CallingMethodStatisticByPackageTreeProvider(ResourceName resourceName) {
		// The package column becomes column 0 of the hierarchical view. Its numeric argument and
		// the boolean flag of the spec are passed through unchanged.
		super(resourceName, I18n._t(TextType.XTBS, "Packages (Hierarchical)"), "types/package.gif",
                ProviderUtils.getSelfAndTotalSpec(resourceName, true, SumBehavior.SUM_NONE,
                I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this package")).prepend(
                I18n._t(TextType.XCOL, "Package"), I18n._t(TextType.XTOL, "The package name"), 269, NormalPackagePart.class, "package"));
	}

	@Override
	protected ResourceName getTreeName() {
        // Drops the last resource name element and appends the tree creation element, so the tree
        // is requested under the same parent path as this provider.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackageTree());
	}

    @Override
    public ProviderEntry getEntry(Object node, int column) {
        // Nodes arrive as Object and are converted with toNode before use. The key cell is flagged
        // as a leaf exactly when the node has no children, so a package with subpackages is never
        // marked as a leaf.
        if (column == 0) {
			return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
		} else {
			// Value columns are shifted down by one. The inherited tree is cast to ValueTreeBase,
			// which throws ClassCastException if it is of another type.
			return ProviderUtils.getEntry(toNode(node), column - 1, (ValueTreeBase)tree, this);
		}
    }
}
