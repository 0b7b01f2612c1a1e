/*
 * Shows a statistic keyed by thread name as a table: the name in column 0, then self and total
 * value columns. getEntry and getColumn both treat index 0 as the key and pass higher indices to
 * ProviderUtils, shifted down by one. The statistic is named by replacing the last element of this
 * provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadNameStatisticProvider
	extends NetworkTableProvider<CalledThreadNameStatistic>
{
	public CalledThreadNameStatisticProvider(final ResourceName name)
	{
		super(name,
			  I18n._t(TextType.XTBS, "Threads by Name"),
			  "views/thread_statistic.gif",
			  ProviderUtils
				.getSelfAndTotalSpec(name, false, SumBehavior.SUM_SELF,
									 I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
											 "this thread"))
				.prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 73,
						 NormalThreadName.class, "thread_name"));
	}

	@Override
	public ProviderEntry getEntry(final int nodeId, final int column)
	{
		if(column == 0)
		{
			// First column name
			return new NormalThreadName(this.statistic.getKey(nodeId));
		} 
		else
		{
			// Column name adds only one column
			return ProviderUtils.getEntry(nodeId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
		}
	}

	@Override
	public Column getColumn(final int columnNumber)
	{
		if(columnNumber == 0)
		{
			// The statistic's key column is returned as it is, with no cast.
			return this.statistic.getKeyColumn();
		} 
		else
		{
			return ProviderUtils.getColumn(columnNumber - 1, (SelfAndTotalValueStatistic)this.statistic);
		}
	}
	
	@Override
	protected ResourceName getStatisticName()
	{
		// The new create element takes no arguments, so every provider with the same name prefix
		// resolves to the same statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadNameStatistic());
	}
}
