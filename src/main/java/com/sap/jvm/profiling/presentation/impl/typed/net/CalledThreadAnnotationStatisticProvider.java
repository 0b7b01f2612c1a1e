/*
 * Shows a statistic keyed by a thread annotation: the annotation in column 0, then self and total
 * values. Title, icon, value wording, and the key column's header, tooltip and key all come from
 * the ThreadAnnotationContext derived from the resource name. The context is kept in a field
 * because getEntry and getStatisticName need it after construction.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadAnnotationStatisticProvider extends NetworkTableProvider<CalledThreadAnnotationStatistic>
{
	/**
	 * Resolved once from the resource name; its slot decides which annotation statistic is loaded.
	 */
	private final ThreadAnnotationContext context;

	public CalledThreadAnnotationStatisticProvider(final ResourceName name)
	{
		// A field cannot be assigned before super returns, so each argument looks the context up
		// again from the name.
		super(name,
			  ThreadAnnotationUtil.getAnnotationTitle(name),
			  ThreadAnnotationUtil.getAnnotationIconKey(name),
			  ProviderUtils
				.getSelfAndTotalSpec(name,
                 					 false,
                 					 SumBehavior.SUM_SELF,
                 					 ThreadAnnotationUtil.getContext(name).getPerformedByText())
				.prepend(ThreadAnnotationUtil.getContext(name).getColumnDescription(),
						 ThreadAnnotationUtil.getContext(name).getToolTip(),
						 73,
						 NormalThreadAnnotation.class,
						 ThreadAnnotationUtil.getContext(name).getKey()));
		this.context = ThreadAnnotationUtil.getContext(name);
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column)
	{
		if(column == 0)
		{
			// The entry holds the key's toString form together with the stored context.
			return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.context);
		} 
		else
		{
			return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex)
	{
		if(columnIndex == 0)
		{
			// Column 0 returns the statistic's own key column directly, without the cast the
			// connection providers need.
			return this.statistic.getKeyColumn();
		} 
		else
		{
			return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)this.statistic);
		}
	}
	
	@Override
	protected ResourceName getStatisticName()
	{
		// The context's slot goes into the create element, so providers with different slots load
		// different statistics.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadAnnotationStatistic(this.context.getSlot()));
	}
}
