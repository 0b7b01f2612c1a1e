/*
 * Shows a blocked-synchronization statistic grouped by package as a flat, non-hierarchical table:
 * the package at index 0, followed by the self/total value columns from ProviderUtils. getEntry
 * and getColumn share that layout and subtract one from every index above 0 before delegating.
 * getStatisticName selects the flat by-package statistic, which resolves beside this provider's
 * resource.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCallingMethodStatisticByPackageProvider
		extends SynchronizationTableProvider<BlockedCallingMethodStatisticByPackage>
{
	public BlockedCallingMethodStatisticByPackageProvider(ResourceName name)
	{
		// The arguments match the class and class-loader variants; only the label, icon, the
		// prepended "Package" column and its entry class differ.
		super(name,
				I18n._t(I18n.TextType.XTBS, "Blocked Packages (Flat)"),
				"types/package.gif",
				ProviderUtils.getBlockedSelfAndTotalSpec(name,
						I18n.__("Entity, ex: total time {0} was running", "a method in this package"),
						true,
						SumBehavior.SUM_NONE).
						prepend(I18n._t(I18n.TextType.XCOL, "Package"), I18n._t(I18n.TextType.XTOL, "The package"), 41, NormalPackage.class, "package"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			// Each row's key is wrapped in NormalPackage for the first column.
			return new NormalPackage(this.statistic.getKey(entryId));
		}

		// Shifts by one, so table column 3 reads value column 2.
		return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if (columnIndex == 0)
		{
			return this.statistic.getKeyColumn();
		}
		// Keeps the same shift as getEntry so each entry matches its column.
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)this.statistic);
	}

	@Override
	protected ResourceName getStatisticName()
	{
		// Names the flat package statistic, distinct from the package-tree element used by the
		// hierarchical provider.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCallingMethodStatisticByPackage());
	}
}
