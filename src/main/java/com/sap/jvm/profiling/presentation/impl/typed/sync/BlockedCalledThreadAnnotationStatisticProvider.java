/*
 * Shows blocked-time statistics grouped by the value of a thread annotation as a flat table. The
 * title, icon, key column texts and column key all come from the ThreadAnnotationContext that
 * ThreadAnnotationUtil derives from the resource name. The context is also kept in a field so each
 * key cell can be built with it.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockedCalledThreadAnnotationStatisticProvider extends SynchronizationTableProvider<BlockedCalledThreadAnnotationStatistic>
{
	public BlockedCalledThreadAnnotationStatisticProvider(ResourceName name)
	{
		// The context is looked up again for each argument because no instance field can be read
		// before the super call returns.
		super(name, ThreadAnnotationUtil.getBlockedAnnotationTitle(name), ThreadAnnotationUtil.getAnnotationIconKey(name), ProviderUtils.getBlockedSelfAndTotalSpec(name, ThreadAnnotationUtil.getContext(name).getActiveEntityText(), false, SumBehavior.SUM_SELF).prepend(ThreadAnnotationUtil.getContext(name).getColumnDescription(), ThreadAnnotationUtil.getContext(name).getToolTip(), 41, NormalThreadAnnotation.class, ThreadAnnotationUtil.getContext(name).getKey()));
		this.context = ThreadAnnotationUtil.getContext(name);
	}
	
	public ProviderEntry getEntry(int entryId, int column)
	{
		if (column == 0)
		{
			// The key is converted with toString and paired with the stored context; column 3
			// would reach ProviderUtils as column 2.
			return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), context);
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
		// The annotation slot read from this provider's name goes into the snapshot element, so
		// the statistic is built for the same slot.
		int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockedCalledThreadAnnotationStatistic(slot));
	}

	private final ThreadAnnotationContext context;
}
