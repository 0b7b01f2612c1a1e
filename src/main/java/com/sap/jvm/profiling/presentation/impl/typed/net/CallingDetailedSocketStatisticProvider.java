/*
 * Shows the calling detailed socket statistic, one row per socket access: a socket ID column, then
 * detailed value columns. Unlike the other network tables here, it uses the detailed spec and the
 * detailed entry and column helpers, which work on a SelfTotalAndOtherValueStatistic. It sums
 * nothing (SUM_NONE). Both lookup methods treat index 0 as the key and shift the rest down by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingDetailedSocketStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingDetailedSocketStatisticProvider
	extends NetworkTableProvider<CallingDetailedSocketStatistic>
{
	public CallingDetailedSocketStatisticProvider(final ResourceName name)
	{
		super(name,
			  I18n._t(TextType.XTBS, "Sockets (Detailed)"),
			  "views/network_socket_statistic.png",
			  ProviderUtils.getSelfAndTotalDetailedSpec(name,
                           								false,
                           								SumBehavior.SUM_NONE,
                           								I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}",
                           										"this socket"))
                    		.prepend(I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "A unique ID for the socket access"),
                    				 73, NormalSocketId.class, "socket_id"));
	}

	@Override
	public ProviderEntry getEntry(final int treeId, final int column)
	{
		if(column == 0)
		{
			// Combines the key's ID and index into one entry; the key is looked up twice, once for
			// each part.
			return new NormalSocketId(this.statistic.getKey(treeId).getId(),
							    this.statistic.getKey(treeId).getIndex());
		} 
		else
		{
			// Column 3 becomes detailed value index 2; the cast is needed because the detailed
			// helpers take a SelfTotalAndOtherValueStatistic.
			return ProviderUtils.getEntryDetailed(treeId,
												  column - 1,
												  (SelfTotalAndOtherValueStatistic)this.statistic,
												  this);
		}
	}

	@Override
	public Column getColumn(int columnNumber)
	{
		if(columnNumber == 0)
		{
			return this.statistic.getKeyColumn();
		} 
		else
		{
			// Same one-column shift as getEntry, using the detailed column helper.
			return ProviderUtils.getColumnDetailed(columnNumber - 1,
														  (SelfTotalAndOtherValueStatistic)this.statistic);
		}
	}
	
	@Override
	protected ResourceName getStatisticName()
	{
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingDetailedSocketStatistic());
	}
}
