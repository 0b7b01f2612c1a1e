/*
 * Presents the calling-thread name statistic as a table with the thread name in column 0 and the
 * self and total value columns from ProviderUtils after it. getEntry and getColumn handle column 0
 * themselves and pass any other index minus one to ProviderUtils, which matches the single key
 * spec prepended in the constructor. getStatisticName replaces the last resource element with the
 * one that creates the underlying statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;

import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingThreadNameStatisticProvider extends PerformanceHotspotTableProvider<CallingThreadNameStatistic> {

	public CallingThreadNameStatisticProvider(ResourceName resourceName) {
		super(resourceName, 
			  _t(TextType.XTBS, "Threads by Name"), 
			  "views/thread_statistic.gif",
			  ProviderUtils.getSelfAndTotalSpec(resourceName, 
					                            __("Entity, ex: total time {0} was running", "the method"), 
					                            false, 
					                            false).prepend(_t(TextType.XCOL, "Name"),
					                                           _t(TextType.XTOL, "The name of the thread"),
					                                           1,
					                                           true,
					                                           NormalThreadName.class,
					                                           "thread_name", 
					                                           true,
					                                           true));
	}


	@Override
	public ProviderEntry getEntry(int row, int column) {
		if (column == 0) {
			// The row key itself is the name, so it goes to NormalThreadName directly instead of
			// being read out of a composite key.
			return new NormalThreadName(statistic.getKey(row));
		} else {
			return ProviderUtils.getEntry(row, column - 1, (SelfAndTotalValueStatistic) statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			return ((CallingThreadNameStatistic) statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn((SelfAndTotalValueStatistic) statistic, column - 1);
		}
	}
	
	@Override
	protected ResourceName getStatisticName() {
		// Only the last element changes, so the statistic is resolved under the same parent path
		// as this provider.
		return getResourceName().stripLastElement().
				addElement(new Elements.CreateCallingThreadNameStatistic());
	}

}
