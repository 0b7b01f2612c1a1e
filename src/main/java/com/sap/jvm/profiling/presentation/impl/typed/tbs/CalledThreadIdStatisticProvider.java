/*
 * Backs a flat table of threads with self and total values, where each row key carries both a
 * thread id and a name. The constructor prepends a name column and then an id column, so the id
 * ends up first. getEntry and getColumn split the key into those two columns and pass the rest to
 * ProviderUtils, and getStatisticName names the CalledThreadIdStatistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.tbs.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadIdStatisticProvider extends PerformanceHotspotTableProvider<CalledThreadIdStatistic>{
	
	public CalledThreadIdStatisticProvider(ResourceName name){
		super(
			name,
			I18n._t(TextType.XTBS, "Threads By ID"),
			"views/thread_statistic.gif",
		    ProviderUtils.getSelfAndTotalSpec(name, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false, SumBehavior.SUM_SELF).
		    	prepend(I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 9, NormalThreadName.class, "thread_name").
		    	prepend(I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "The id of the thread"), 8257, NormalThreadId.class, "thread_id")
		    );
    }

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		// The two key columns come first, so indexes from 2 on shift down by two for
		// ProviderUtils; view column 4 reads its column 2.
		if(column == 0){
			return new NormalThreadId((this.statistic.getKey(entryId)).getId());
		} else if (column == 1) {
			return new NormalThreadName((this.statistic.getKey(entryId)).getUTFName());
		} else {
			return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if(columnIndex == 0) {
			// The key column is cast to ThreadIdAndNameColumn so its id and name parts can be
			// exposed as separate view columns.
			return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getIdColumn();
		} else if (columnIndex == 1) {
			return ((ThreadIdAndNameColumn) statistic.getKeyColumn()).getNameColumn();
		} else {
			return ProviderUtils.getColumn(statistic, columnIndex - 2);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return this.getResourceName().
			stripLastElement().
			addElement(new Elements.CreateCalledThreadIdStatistic());
	}
}
