/*
 * Serves a table of blocking statistics grouped by the class of the calling method. The class name
 * is shown in column 0, and the blocking self-and-total columns built by ProviderUtils follow it.
 * Cells and columns after 0 go to ProviderUtils with the index shifted down by one. The statistic
 * is named by replacing the last element of this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider implementation for calling method statistics regarding class
 */
public final class BlockingCallingMethodStatisticByClassProvider
		extends SynchronizationTableProvider<BlockingCallingMethodStatisticByClass> {

	/**
	 * Constructor with the given resource name
	 * 
	 * @param resName
	 *            name of the resource
	 */
	public BlockingCallingMethodStatisticByClassProvider(final ResourceName resName) {
		// The spec gets true and SumBehavior.SUM_NONE, the same as the other calling-method
		// providers. The Class column is prepended so that it becomes column 0.
		super(
				resName,
				_t(XTBS, "Blocking Classes"),
				"views/class_statistic.gif",
				ProviderUtils.getBlockingSelfAndTotalSpec(resName, __("Entity, ex: total time {0} was running", "any method of this class"),
						__("blocked Entity, ex: something was blocking {0}", "another method"), true,
						SumBehavior.SUM_NONE).prepend(_t(XCOL, "Class"), _t(XTOL, "The class name"), 41, NormalClass.class, "class_name"));
	}

	@Override
	public ProviderEntry getEntry(final int key, final int column) {
		if (column == 0) {
			// The row key is wrapped as a NormalClass for display.
			return new NormalClass(statistic.getKey(key));
		}
		// Table column 1 maps to spec column 0; for example, table column 2 reads spec column 1.
		return ProviderUtils.getEntry(key, column - 1, (SelfAndTotalValueStatistic) statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			// Column 0 is backed by the statistic's key column.
			return statistic.getKeyColumn();
		}
		// Uses the same one-column shift as getEntry, so each header matches its cells.
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of this provider's resource name with the element that creates
		// the per-class statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatisticByClass());
	}
}
