/*
 * Shows a method call tree with time statistics by wrapping a CalledMethodTree in the value-tree
 * provider base. The constructor prepends one method column to the self-and-total columns, so tree
 * value columns start at visible column 1. Building child nodes and sub-nodes is handed to the
 * tree with a progress reporter, and an IOException from the tree propagates to the caller.
 * getTreeName derives the backing tree's name by replacing the last resource name element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CalledMethodTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist>, CalledMethodTree> {
	public CalledMethodTreeProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "Methods (Hierarchical)"),
				"views/method_tree_called.png",
				ProviderUtils
						.getSelfAndTotalSpec(
								resourceName,
								I18n.__(
										"Entity, ex: total time {0} was running",
										"this method"), false, false)
						.prepend(I18n._t(I18n.TextType.XCOL, "Method"),
							I18n._t(I18n.TextType.XTOL, "The method name"), 1, true,
							CalledMethod.class, "method", true, true));
    }

	@Override
	public void createChildren(Object element, ProgressReporter progress)
			throws IOException {
		// Converts the element to a node and lets the tree build its children, reporting progress;
		// any IOException passes through unchanged.
		tree.createChildren(toNode(element), progress);

	}

	@Override
	protected ResourceName getTreeName() {
		// The new element has no parameters, so nothing is taken from the replaced last element.
		return getResourceName().stripLastElement().addElement(
				new Elements.CreateCalledMethodTree());
	}

	@Override
	public ProviderEntry getEntry(Object element, int column) {
	    // Column 0 wraps the node's method key. Other columns are shifted down by one, so visible
	    // column 2 reads tree value column 1.
	    if (column == 0) {
	        return new CalledMethod(toNode(element).getKey());
	    } else {
	        return ProviderUtils.getEntry(toNode(element), column - 1, tree, this);
	    }
	}

    @Override
    public void createSubNodes(Object element, ProgressReporter progress)
        throws IOException {
        // Works like createChildren but calls the tree's createSubNodes with the same node
        // conversion and progress reporter.
        tree.createSubNodes(toNode(element), progress);
    }
}
