/*
 * Shows a statistic keyed by thread, with two key columns (the thread ID, then a thread name) in
 * front of the self and total values. Each key carries both parts, and the key column is a
 * ThreadIdAndNameColumn whose two sub-columns serve column indices 0 and 1. getEntry and getColumn
 * both shift value indices down by two, so they must stay in step with the two prepended columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadIdStatisticProvider
	extends NetworkTableProvider<CalledThreadIdStatistic>
{
	public CalledThreadIdStatisticProvider(final ResourceName name)
	{
		super(name,
			  I18n._t(TextType.XTBS, "Threads by ID"),
			  "views/thread_statistic.gif",
			  ProviderUtils
				.getSelfAndTotalSpec(name, false, SumBehavior.SUM_SELF,
									 I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
											 "this thread"))
				.prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 9,
						 NormalThreadName.class, "thread_name")
				.prepend(I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "The thread id"), 8257, NormalThreadId.class,
						 "thread_id"));
	}

	@Override
	public ProviderEntry getEntry(final int nodeId, final int column)
	{
		// Both key parts come from the same key object, looked up per call; for column 4, the
		// value helper receives index 2.
		if(column == 0)
		{
			// First column id
			return new NormalThreadId(this.statistic.getKey(nodeId).getId());
		} 
		else
		{
			if(column == 1)
			{
				// Second column name
				return new NormalThreadName(this.statistic.getKey(nodeId).getUTFName());
			} 
			else
			{
				// Column name adds two columns
				return ProviderUtils.getEntry(nodeId, column - 2, (SelfAndTotalValueStatistic)this.statistic, this);
			}
		}
	}

	@Override
	public Column getColumn(final int columnNumber)
	{
		if(columnNumber == 0)
		{
			// First column id
			return ((ThreadIdAndNameColumn)this.statistic.getKeyColumn()).getIdColumn();
		} 
		else
		{
			if(columnNumber == 1)
			{
				// Second column name
				return ((ThreadIdAndNameColumn)this.statistic.getKeyColumn()).getNameColumn();
			} 
			else
			{
				// Column name adds two columns
				return ProviderUtils.getColumn(columnNumber - 2, (SelfAndTotalValueStatistic)this.statistic);
			}
		}
	}
	
	@Override
	protected ResourceName getStatisticName()
	{
		// Keeps every element of the name except the last, which becomes a
		// CreateCalledThreadIdStatistic element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadIdStatistic());
	}
}
