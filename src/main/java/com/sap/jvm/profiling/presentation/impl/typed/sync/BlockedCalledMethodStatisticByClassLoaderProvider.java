/*
 * Shows blocked-time statistics grouped by the class loader of the blocked method as a flat table.
 * Column 0 is the prepended loader column and shows the row key as a NormalClassLoader. Columns
 * from 1 on are shifted down by one and read by ProviderUtils from the inherited statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCalledMethodStatisticByClassLoaderProvider extends SynchronizationTableProvider<BlockedCalledMethodStatisticByClassLoader>
{

	public BlockedCalledMethodStatisticByClassLoaderProvider(ResourceName name)
	{
		super(name, I18n._t(I18n.TextType.XTBS, "Blocked Class Loaders"), "types/class_loader.gif", ProviderUtils.getBlockedSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "a method loaded by this class loader"), true, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Loader"), I18n._t(I18n.TextType.XTOL, "The class loader"), 41, NormalClassLoader.class, "class_loader"));
	}

	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			return new NormalClassLoader(statistic.getKey(entryId));
		}
		
		return ProviderUtils.getEntry(entryId, column -1, statistic, this);
	}

	/**
	 * The index shift mirrors getEntry, so entry and column lookups agree on what a given index
	 * means.
	 */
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
		// No parameters are needed: the last element of this provider's resource name is replaced
		// by the snapshot element for per-loader statistics, and the rest of the path is kept.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatisticByClassLoader());
	}

}
