/*
 * Shows allocation values (bytes and objects) as a tree grouped by component, where each tree node
 * is keyed by a filter entity. The base class loads the tree named by getTreeName, and getEntry
 * turns each node into display cells. The first column shows the node's component, and the
 * remaining columns come from the shared self-and-total columns. The tree name is built from this
 * provider's resource name, so that name must end in the element that carries the method filters.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.alloc.Elements;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 *
 *	The filter tree provider. Iterates over the tree items.
 *
 */
public final class CalledFilterTreeProvider extends AllocationValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, BytesAndObjects>, CalledFilterTree> {

	public CalledFilterTreeProvider(ResourceName resourceName) {
		super(
			resourceName,
			I18n._t(TextType.XTBS, "Components (Hierarchical)"),
			"views/filter_statistic.gif",
			ProviderUtils.getSelfAndTotalSpec(
					resourceName, 
					I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component"), 
					false, 
					false
			)
			.prepend(I18n._t(TextType.XCOL, "Component"), I18n._t(TextType.XTOL, "The name of the component"), 1, true, NormalFilterEntity.class, "component_name", true, true)
		);
	}


	@Override
	protected ResourceName getTreeName() {
		// The cast requires the resource name's last element to be a
		// CreateCalledFilterTreeProvider. Any other element type raises ClassCastException here.
		Elements.CreateCalledFilterTreeProvider lastElement = (Elements.CreateCalledFilterTreeProvider) this.getResourceName().getLastElement();
		MethodFilter [] filters = lastElement.getFilters();
		// The same filters are handed on, so the tree is computed with exactly the filters this
		// provider was created with. Only the last element is swapped, and the rest of the path
		// stays shared.
		return this.getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.alloc.Elements.CreateCalledFilterTree(filters));
	}


	@Override
	public ProviderEntry getEntry(Object node, int column) {
		// The component column is prepended, so value column n of the spec is displayed at n+1.
		// For example, display column 2 reads value column 1.
		if(column == 0) {
			return new NormalFilterEntity(this.toNode(node).getKey());
		} else {
			return ProviderUtils.getEntry(toNode(node), column - 1, this.tree, this);
		}
	}


}
