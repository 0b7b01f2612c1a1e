/*
 * Shows blocked-time statistics per package of the blocked method as a flat table, with one row
 * per package key. Column 0 is the prepended package column, wrapped as a NormalPackage. Other
 * indexes drop by one before ProviderUtils reads the inherited statistic, so a request for column
 * 2 reads column 1 of the blocked spec.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCalledMethodStatisticByPackageProvider extends SynchronizationTableProvider<BlockedCalledMethodStatisticByPackage>
{

	public BlockedCalledMethodStatisticByPackageProvider(ResourceName name)
	{
		super(name, I18n._t(I18n.TextType.XTBS, "Blocked Packages (Flat)"), "types/package.gif", ProviderUtils.getBlockedSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "a method in this package"), true, SumBehavior.SUM_SELF).prepend(I18n._t(I18n.TextType.XCOL, "Package"), I18n._t(I18n.TextType.XTOL, "The package"), 41, NormalPackage.class, "package"));
	}

	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			return new NormalPackage(statistic.getKey(entryId));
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
		// The statistic is resolved by replacing the last element of this provider's name with the
		// per-package snapshot element; nothing else in the name changes.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledMethodStatisticByPackage());
	}

}
