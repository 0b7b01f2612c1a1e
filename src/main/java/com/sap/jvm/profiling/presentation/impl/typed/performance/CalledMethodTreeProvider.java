/*
 * Shows method times as a tree of SelfAndTotalValueTreeNode nodes, each keyed by a MethodLocation
 * with TimeAndDist values. Unlike the other tree providers here, it builds nodes on demand:
 * createChildren and createSubNodes convert the viewer's element to a node and hand it, with a
 * progress reporter, to the CalledMethodTree. getEntry maps column 0 to the node's method. Every
 * other column, less one, goes to ProviderUtils for the values.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.performance.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledMethodTree;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

import java.io.IOException;

public final class CalledMethodTreeProvider
		extends
		PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist>, CalledMethodTree> {

	public CalledMethodTreeProvider(ResourceName resourceName) {
		// The key column uses CalledMethod rather than the NormalMethod of the flat table.
		super(resourceName, I18n._t(TextType.XTBS, "Methods (Hierarchical)"),
				"views/method_tree_called.png",
				ProviderUtils.getSelfAndTotalSpec(
						resourceName, 
						__("Entity, ex: total time {0} was running", "this method"), false, false)
					.prepend(I18n._t(TextType.XCOL, "Method"),
							 I18n._t(TextType.XTOL, "The method name"),
							 1, true, CalledMethod.class, "method", true, true));
	}

	/**
	 * Builds the node's children in the loaded tree. IOException from the tree is passed on to the
	 * caller unchanged.
	 */
	@Override
	public void createChildren(Object p_element, ProgressReporter reporter)
			throws IOException {
		((CalledMethodTree)tree).createChildren(toNode(p_element), reporter);
	}
	
	@Override
	protected ResourceName getTreeName() {
		// The tree is named by swapping the last element of the provider's resource name for a
		// CreateCalledMethodTree.
		return getResourceName().stripLastElement().addElement(new CreateCalledMethodTree());
	}

	@Override
	public ProviderEntry getEntry(Object element, int columnIndex) {
		// Column 0 wraps the node's MethodLocation. Column 2 reads value 1 of the node relative to
		// the whole tree.
		if(columnIndex == 0)
			return new CalledMethod(toNode(element).getKey());
		else
			return ProviderUtils.getEntry(
					toNode(element), 
					columnIndex - 1, 
					(ValueTreeBase)tree,
					this);
	}

	/**
	 * Does the same as createChildren but calls the tree's createSubNodes. Both need the tree to
	 * be loaded, since they cast the tree field.
	 */
	@Override
	public void createSubNodes(Object p_element, ProgressReporter reporter)
			throws IOException {
		((CalledMethodTree)tree).createSubNodes(
				toNode(p_element), 
				reporter);
	}
}
