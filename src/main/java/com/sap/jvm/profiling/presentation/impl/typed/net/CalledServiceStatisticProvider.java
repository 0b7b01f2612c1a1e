/*
 * Shows the called-service statistic as a table: four service key columns, then self and total
 * value columns. Entries and column headers use the same boundary of four. Lower indices go to the
 * key, and higher ones go to the value helpers, shifted down by four. The statistic is found by
 * replacing the last element of this provider's resource name with a CreateCalledServiceStatistic
 * element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledServiceStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkServiceColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledServiceStatisticProvider extends NetworkTableProvider<CalledServiceStatistic>
{
	public CalledServiceStatisticProvider(final ResourceName name)
	{
		super(name,
			  I18n._t(TextType.XTBS, "Services"),
			  "views/network_service_statistic.png",
			  ProviderUtils.prependNetworkService(ProviderUtils.getSelfAndTotalSpec(name,
									                                             	false,
                                                               						SumBehavior.SUM_SELF,
                                                               						I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
                                                               								"this service"))));
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column)
	{
		// Column 4 is the first value column and is passed on as index 0; column 6 becomes index
		// 2.
		if(column >= 0 && column < 4)
		{
			return ProviderUtils.getEntry(this.statistic.getKey(entryId), column);
		} 
		else
		{
			return ProviderUtils.getEntry(entryId, column - 4, (SelfAndTotalValueStatistic)this.statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if(columnIndex >= 0 && columnIndex < 4)
		{
			// The key column is cast to NetworkServiceColumn, so the statistic must use that
			// column type for its key or a ClassCastException follows.
			return ProviderUtils.getColumn((NetworkServiceColumn)this.statistic.getKeyColumn(), columnIndex);
		} 
		else
		{
			return ProviderUtils.getColumn(columnIndex - 4, (SelfAndTotalValueStatistic)this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName()
	{
		// Only the last element of the resource name changes; the new create element takes no
		// arguments.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledServiceStatistic());
	}
}
