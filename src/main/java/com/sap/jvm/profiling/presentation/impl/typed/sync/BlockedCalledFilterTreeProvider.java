/*
 * Shows blocked time per component as a tree of SelfAndTotalValueTreeNode nodes keyed by filter
 * entities, using the method filters carried in the resource name. The prepended column makes
 * column 0 the component name. Other columns are shifted down by one before ProviderUtils reads
 * them from the inherited tree. Unlike the flat component table, it asks for SUM_SELF_AND_TOTAL
 * and passes false as the flag to getBlockedSelfAndTotalSpec. Neither child-creation hook builds
 * nodes.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFilterEntity;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.sync.Elements;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledFilterTree;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueTreeNode;

import java.io.IOException;

public final class BlockedCalledFilterTreeProvider extends SynchronizationValueTreeProvider<SelfAndTotalValueTreeNode<FilterEntity, TimeAndCount>, BlockedCalledFilterTree>
{

	public BlockedCalledFilterTreeProvider(ResourceName name)
	{
		super(name, I18n._t(I18n.TextType.XTBS, "Blocked Components (Hierarchical)"), "views/filter_statistic.gif", ProviderUtils.getBlockedSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "this component"), false, SumBehavior.SUM_SELF_AND_TOTAL).prepend(I18n._t(I18n.TextType.XCOL, "Component"), I18n._t(I18n.TextType.XTOL, "The name of the component"), 41, NormalFilterEntity.class, "component_name"));
	}

	@Override
	public void createChildren(Object node, ProgressReporter reporter) throws IOException 
	{
		// With assertions enabled, any call ends in an AssertionError; without them the method
		// returns and nothing is built.
		assert false;
	}

	@Override
	protected ResourceName getTreeName() 
	{
		// This is the same swap as the flat component table: the filters move from the
		// presentation element to the snapshot element. Any other last element causes a
		// ClassCastException.
		Elements.CreateBlockedCalledFilterTreeProvider lastElement = (Elements.CreateBlockedCalledFilterTreeProvider) getResourceName().getLastElement();
		MethodFilter[] filters = lastElement.getFilters();
		return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.sync.Elements.CreateBlockedCalledFilterTree(filters));
	}

	@SuppressWarnings("unchecked")
	@Override
	public ProviderEntry getEntry(Object node, int column)
	{
		if (column == 0)
		{
			return new NormalFilterEntity(toNode(node).getKey());
		}
		
		return ProviderUtils.getEntry(toNode(node), column - 1, tree, this);
	}

	public void createSubNodes(Object node, ProgressReporter reporter) throws IOException
	{
		// This behaves like createChildren: it asserts and builds nothing.
		assert false;
		
	}
	
}
