/*
 * Presents IO operations as a component tree built from method filters that are carried in the
 * provider's resource name. Each node pairs a filter entity with its self and total IO values, and
 * sums use both self and total. getTreeName derives the snapshot tree's name from this provider's
 * name and filters. getEntry shows a node's key in column 0 and hands later columns to
 * ProviderUtils with the index reduced by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.io.CalledFilterTree;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

/**
 * Provides a filter tree based on all IO calls.
 */
public final class CalledFilterTreeProvider extends IOValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, IOOperations>, CalledFilterTree> {

	public CalledFilterTreeProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Components (Hierarchical)"),
		                "views/filter_statistic.gif",
		                ProviderUtils.getSelfAndTotalSpec(name, false, SumBehavior.SUM_SELF_AND_TOTAL, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this component"))
		                                .prepend(I18n._t(I18n.TextType.XCOL, "Component"), I18n._t(I18n.TextType.XTOL, "The name of the component"), 269, NormalFilterEntity.class, "component_name"));
	}

	@Override
	protected ResourceName getTreeName() {
		// The provider's resource name must end in the presentation-side
		// CreateCalledFilterTreeProvider element, or this cast throws ClassCastException. That
		// element is the only source of the filters.
		final Elements.CreateCalledFilterTreeProvider lastElement = (Elements.CreateCalledFilterTreeProvider) getResourceName().getLastElement();
		final MethodFilter[] filters = lastElement.getFilters();
		// Swaps the provider element for the snapshot-side tree element under the same parent and
		// passes on the same filters. The snapshot Elements class is fully qualified because the
		// presentation one is imported.
		return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateCalledFilterTree(filters));
	}

	@Override
	public ProviderEntry getEntry(final Object node, final int column) {
		// Nodes arrive untyped and are converted with the inherited toNode. Column 0 is the
		// component key, and column n maps to spec column n − 1.
		if (column == 0) {
			return new NormalFilterEntity(toNode(node).getKey());
		}
		return ProviderUtils.getEntry(toNode(node), column - 1, tree, this);
	}

}
