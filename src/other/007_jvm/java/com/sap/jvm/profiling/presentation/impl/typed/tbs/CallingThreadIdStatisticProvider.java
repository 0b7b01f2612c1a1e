/*
 * Presents the calling-thread ID statistic as a table with the thread ID in column 0, the thread
 * name in column 1, and the self and total value columns from ProviderUtils after them. Both key
 * columns come from one composite key. getEntry reads the ID and the name from the same row key,
 * and getColumn splits the statistic's ID-and-name key column into its two parts. getStatisticName
 * replaces the last resource element with the one that creates the underlying statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;

import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.tbs.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadIdStatisticProvider extends PerformanceHotspotTableProvider<CallingThreadIdStatistic> {

	public CallingThreadIdStatisticProvider(ResourceName resourceName) {
		// The ID spec is prepended after the name spec, so it ends up in front of it, matching
		// getEntry and getColumn, where column 0 is the ID and column 1 the name.
		super(resourceName, 
			  _t(TextType.XTBS, "Threads by ID"), 
			  "views/thread_statistic.gif",
			  ProviderUtils.getSelfAndTotalSpec(resourceName, 
					                            __("Entity, ex: total time {0} was running", "the method"), 
					                            false, 
					                            false).prepend(_t(TextType.XCOL, "Name"),
					                                           _t(TextType.XTOL, "One name of the thread"),
					                                           1,
					                                           true,
					                                           NormalThreadName.class,
					                                           "thread_name", 
					                                           true,
					                                           true)
					                                  .prepend(_t(TextType.XCOL, "ID"),
					                                		   _t(TextType.XTOL, "The id of the thread"),
					                                		   1,
					                                		   true,
					                                		   NormalThreadId.class,
					                                		   "thread_id",
					                                		   false,
					                                		   false));
	}


	@Override
	public ProviderEntry getEntry(int row, int column) {
		if (column == 0) {
			return new NormalThreadId(statistic.getKey(row).getId());
		} else if (column == 1) {
			return new NormalThreadName(statistic.getKey(row).getUTFName());
		} else {
			// Value columns start at index 2, so for example table column 2 maps to value column 0
			// of the statistic.
			return ProviderUtils.getEntry(row, column - 2, (SelfAndTotalValueStatistic) statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			// The key column is cast to ThreadIdAndNameColumn, and the cast throws if the
			// statistic returns any other key column type.
			return ((ThreadIdAndNameColumn)((CallingThreadIdStatistic) statistic).getKeyColumn()).getIdColumn();
		} else if (column == 1) {
			return ((ThreadIdAndNameColumn)((CallingThreadIdStatistic) statistic).getKeyColumn()).getNameColumn();
		} else {
			return ProviderUtils.getColumn((SelfAndTotalValueStatistic) statistic, column - 2);
		}
	}
	
	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().
				addElement(new Elements.CreateCallingThreadIdStatistic());
	}

}
