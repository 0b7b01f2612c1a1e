/*
 * Shows the open-socket statistic as a table: five connection columns taken from each row's key,
 * then the statistic's self and total value columns. getEntry and getColumn split on the same
 * boundary of five, so both must change together if the number of connection columns changes. The
 * statistic to load is named from this provider's own resource name, whose last element carries a
 * filter name that is handed on to the snapshot element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.net.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledOpenSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledOpenSocketStatisticProvider
	extends NetworkTableProvider<CalledOpenSocketStatistic>
{
	public CalledOpenSocketStatisticProvider(final ResourceName name)
	{
		super(name,
			  I18n._t(TextType.XTBS, "Open Sockets"),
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
		// Indices 0 to 4 come from the connection key of the row; index 7, for example, becomes
		// value column 2 of the statistic.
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
			// Same five-column split as getEntry, resolved here against the statistic's key
			// column, which must be a NetworkConnectionColumn for the cast to succeed.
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
		// The cast requires the last name element to be the presentation-side create element; any
		// other element type throws ClassCastException.
		final Elements.CreateCalledOpenSocketStatisticProvider createElement = (Elements.CreateCalledOpenSocketStatisticProvider)getResourceName().getLastElement();
		final ResourceName filterName = createElement.getName();

		// The snapshot-side Elements class is written out in full because the imported Elements is
		// the presentation one; the new element replaces the last one and keeps the filter name.
		return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.net.Elements.CreateCalledOpenSocketStatistic(filterName));
	}
}
