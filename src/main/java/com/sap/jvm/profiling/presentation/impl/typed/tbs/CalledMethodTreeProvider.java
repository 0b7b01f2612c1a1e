/*
 * Backs a hierarchical method view whose nodes carry self and total values. The constructor
 * prepends a method column to the ProviderUtils spec, and getTreeName names the CalledMethodTree
 * the base class uses. The remaining methods convert each view node with toNode and pass it on to
 * that tree. Children and sub-nodes are built on demand through the tree with a ProgressReporter,
 * and the build may fail with IOException.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.CalledMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledMethodTree;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class CalledMethodTreeProvider extends PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<MethodLocation, TimeAndDist>, CalledMethodTree>{
	
	public CalledMethodTreeProvider(ResourceName name){
		super(
			name,
			I18n._t(TextType.XTBS, "Methods (Hierarchical)"),
			"views/method_tree_called.png",
		    ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "this method"), false, false, SumBehavior.SUM_SELF_AND_TOTAL).
		    	prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 269, CalledMethod.class, "method")
		    );
    }
	
	@Override
	public void createChildren(Object node, ProgressReporter reporter) throws IOException {
		// Expansion is delegated to the tree, which fills in the children of the given node; the
		// reporter is passed through unchanged.
		this.tree.createChildren(this.toNode(node), reporter);
	}

	@Override
	protected ResourceName getTreeName() {
		return this.getResourceName().
			stripLastElement().
			addElement(new Elements.CreateCalledMethodTree());
	}
	
	@Override
	public ProviderEntry getEntry(Object node, int column) {
		// Column 0 shows the node's method key. Other view columns are shifted down by one before
		// ProviderUtils reads them from the tree node.
		if(column == 0){
			return new CalledMethod(this.toNode(node).getKey());
		}
		else{
			return ProviderUtils.getEntry(this.toNode(node), column - 1, this.tree, this);
		}
	}

	@Override
	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException {
		this.tree.createSubNodes(this.toNode(node), reporter);
	}
}
