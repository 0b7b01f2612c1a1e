/*
 * Shows the called-socket statistic as a table: five connection key columns, then self and total
 * value columns. getEntry and getColumn both treat indices 0 to 4 as key columns and shift higher
 * ones down by five. Unlike the open-socket provider, it names its statistic with a
 * CreateCalledSocketStatistic element that takes no filter name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledSocketStatisticProvider extends NetworkTableProvider<CalledSocketStatistic>
{
	public CalledSocketStatisticProvider(final ResourceName name)
	{
		super(name,
			  I18n._t(TextType.XTBS, "Sockets"),
			  "views/network_socket_statistic.png",
			  ProviderUtils.prependNetworkConnection(ProviderUtils.getSelfAndTotalSpec(name,
                                                           			                   false,
                                                           			                   SumBehavior.SUM_SELF,
                                                           					           I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
                                                           										   "this socket"))));
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column)
	{
		// The row's key supplies columns 0 to 4; for column 5, the value helper receives index 0.
		if(column >= 0 && column < 5)
		{
			return ProviderUtils.getEntry(this.statistic.getKey(entryId), column);
		} 
		else
		{
			return ProviderUtils.getEntry(entryId, column - 5, (SelfAndTotalValueStatistic)this.statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if(columnIndex >= 0 && columnIndex < 5)
		{
			// The statistic's key column must be a NetworkConnectionColumn for this cast; the
			// index picks one of its five parts.
			return ProviderUtils.getColumn((NetworkConnectionColumn)this.statistic.getKeyColumn(), columnIndex);
		} 
		else
		{
			return ProviderUtils.getColumn(columnIndex - 5, (SelfAndTotalValueStatistic)this.statistic);
		}
	}
	
	@Override
	protected ResourceName getStatisticName()
	{
		// Replaces only the last element of this provider's name, so both names share every
		// earlier element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledSocketStatistic());
	}
}
