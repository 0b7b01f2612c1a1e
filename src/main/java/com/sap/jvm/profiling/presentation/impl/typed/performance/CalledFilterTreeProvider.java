/*
 * Shows component times as a tree of SelfAndTotalValueTreeNode nodes, each keyed by a FilterEntity
 * and holding TimeAndDist values. The tree to load is named by taking this provider's resource
 * name and replacing its last element with a CreateCalledFilterTree built from the same method
 * filters. getEntry then maps column 0 to the node's key. Each other column, less one, goes
 * through ProviderUtils to read the node's self or total value against the whole tree.
 */
package com.sap.jvm.profiling.presentation.impl.typed.performance;

import static com.sap.jvm.profiling.i18n.I18n.__;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.performance.CreateCalledFilterTreeProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.performance.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.performance.TimeAndDist;
import com.sap.jvm.profiling.snapshot.performance.elements.CreateCalledFilterTree;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;
import com.sap.jvm.profiling.snapshot.util.ValueTreeBase;

public final class CalledFilterTreeProvider extends
		PerformanceHotspotValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, TimeAndDist>, CalledFilterTree> {

	/**
	 * Has the same column layout as the flat component table, except that the last flag passed to
	 * getSelfAndTotalSpec is false here rather than true.
	 */
	public CalledFilterTreeProvider(ResourceName resourceName) {
		super(
				resourceName, 
				I18n._t(TextType.XTBS, "Components (Hierarchical)"), 
				"views/filter_statistic.gif",
				ProviderUtils.getSelfAndTotalSpec(
						resourceName, 
						__("Entity, ex: total time {0} was running", "this component"), false, false)
						.prepend(
								I18n._t(TextType.XCOL, "Component"), 
								I18n._t(TextType.XTOL, "The component name"), 
								1, true, NormalFilterEntity.class, "component_name", true, true));
	}

	@Override
	protected ResourceName getTreeName() {
		// The last resource name element must be a CreateCalledFilterTreeProvider, or the cast
		// throws ClassCastException.
		CreateCalledFilterTreeProvider provider = (CreateCalledFilterTreeProvider)getResourceName().getLastElement();
		MethodFilter[] filters = provider.getFilters();
		return getResourceName().stripLastElement().addElement(new CreateCalledFilterTree(filters));
	}

	@Override
	public ProviderEntry getEntry(Object node, int columnIndex) {
		// toNode turns the untyped element from the viewer into a typed node once, and both
		// branches use it.
		SelfAndTotalValueTreeNode<FilterEntity, TimeAndDist> filterNode = toNode(node);
		if(columnIndex == 0) {
			return new NormalFilterEntity(filterNode.getKey());
		} else {
			// Value columns are counted from zero after the key column, so column 1 reads value 0
			// of this node relative to the whole tree.
			return ProviderUtils.getEntry(
					filterNode, 
					columnIndex - 1, 
					(ValueTreeBase)tree, 
					this);
		}
	}
}
