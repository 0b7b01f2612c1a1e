/*
 * Shows blocked-time statistics grouped by the declaring class of the blocked method as a flat
 * table, with the class name as the prepended column 0. getEntry and getColumn both treat index 0
 * as the key and pass the index minus one to ProviderUtils, so column 1 there is the first column
 * of the blocked spec.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCalledMethodStatisticByClassProvider extends SynchronizationTableProvider<BlockedCalledMethodStatisticByClass>
{

	public BlockedCalledMethodStatisticByClassProvider(ResourceName name)
	{
		super(name, I18n._t(I18n.TextType.XTBS, "Blocked Classes"), "views/class_statistic.gif", ProviderUtils.getBlockedSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "a method of this class"), true, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Class"), I18n._t(I18n.TextType.XTOL, "The class name"), 41, NormalClass.class, "class_name"));
	}

	/**
	 * Rows are addressed by entryId into the inherited statistic; column 0 wraps that row's key in
	 * a NormalClass.
	 */
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			return new NormalClass(statistic.getKey(entryId));
		}
		
		return ProviderUtils.getEntry(entryId, column -1, statistic, this);
	}

	public Column getColumn(int columnIndex) 
	{		
		if (columnIndex == 0)
		{
			return statistic.getKeyColumn();
		}
		return ProviderUtils.getColumn(columnIndex - 1, statistic);
	}

	protected ResourceName getStatisticName() 
	{
		// The statistic's resource name is this provider's name with its last element replaced by
		// the per-class snapshot element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatisticByClass());
	}

}
