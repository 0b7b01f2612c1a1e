/*
 * Serves a flat table of blocking statistics grouped by calling method. The method is shown in
 * column 0, and the blocking self-and-total columns built by ProviderUtils follow it. Cells and
 * columns after 0 go to ProviderUtils with the index shifted down by one. The statistic is named
 * from this provider's resource name with its last element replaced.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XCOL;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTBS;
import static com.sap.jvm.profiling.i18n.I18n.TextType.XTOL;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider implementation for blocking calling methods
 */
public final class BlockingCallingMethodStatisticProvider
		extends SynchronizationTableProvider<BlockingCallingMethodStatistic> {

	/**
	 * Constructor with the given resource name
	 * @param resName name of the resource
	 */
	public BlockingCallingMethodStatisticProvider(final ResourceName resName) {
		// The spec gets true and SumBehavior.SUM_NONE, as in the other calling-method providers.
		// The Method column is prepended to serve as column 0.
		super(
				resName,
				_t(XTBS, "Blocking Calling Methods (Flat)"),
				"views/method_statistic_calling.png",
				ProviderUtils.getBlockingSelfAndTotalSpec(resName, __("Entity, ex: total time {0} was running", "this method"),
						__("blocked Entity, ex: something was blocking {0}", "another method"), true,
						SumBehavior.SUM_NONE).prepend(_t(XCOL, "Method"), _t(XTOL, "The method name"), 41, NormalMethod.class, "method"));
	}

	@Override
	public ProviderEntry getEntry(final int key, final int column) {
		if (column == 0) {
			// The row key is wrapped as a NormalMethod for display.
			return new NormalMethod(statistic.getKey(key));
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
		// Uses the same one-column shift as getEntry, keeping headers and cells aligned.
		return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic) statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last element of this provider's resource name with the element that creates
		// the calling-method statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatistic());
	}
}
