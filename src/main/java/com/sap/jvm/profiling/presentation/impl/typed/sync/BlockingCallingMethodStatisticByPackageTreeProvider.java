/*
 * Serves blocking statistics for the packages of calling methods as a tree, where each node holds
 * a package name with self and total time-and-count values. Column 0 shows the node's package
 * part, flagged by whether the node has no children. Later columns are read by ProviderUtils from
 * the node and the tree, with the index shifted down by one. The tree is named from this
 * provider's resource name with its last element replaced.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByPackageTree;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

/**
 * Provider implementation for calling method statistics regarding package (as a tree)
 */
public final class BlockingCallingMethodStatisticByPackageTreeProvider extends
		SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<PackageName, TimeAndCount>, BlockingCallingMethodStatisticByPackageTree> {

	/**
	 * Constructor with the given resource name
	 * @param resName name of the resource
	 */
	public BlockingCallingMethodStatisticByPackageTreeProvider(final ResourceName resName) {
		// The spec gets true and SumBehavior.SUM_NONE. Its entity text refers to packages instead
		// of methods because rows are package nodes. The prepended Package column is column 0.
		super(resName, _t(XTBS, "Blocking Packages (Hierarchical)"), "types/package.gif",
				ProviderUtils.getBlockingSelfAndTotalSpec(resName, __("Entity, ex: total time {0} was running", "this package"), __("blocked Entity, ex: something was blocking {0}", "another package"), true, SumBehavior.SUM_NONE).prepend(_t(XCOL, "Package"), _t(XTOL, "The package name"), 41, NormalPackagePart.class, "package"));
	}
	

	@Override
	protected ResourceName getTreeName() {
		// Replaces the last element of this provider's resource name with the element that creates
		// the package tree.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatisticByPackageTree());
	}

	@Override
	public ProviderEntry getEntry(final Object node, final int column) {
		if(column == 0) {
			// Rows are tree nodes, not integer keys, so the node is converted with toNode. The
			// second argument is true exactly when the node has no children.
			return new NormalPackagePart(toNode(node).getKey(), !toNode(node).hasChildren());
		}
		// The tree is cast to ValueTreeBase so that ProviderUtils can read the values for the
		// node; table column 1 maps to spec column 0.
		return ProviderUtils.getEntry(toNode(node), column-1, (ValueTreeBase) tree, this);
	}
}
