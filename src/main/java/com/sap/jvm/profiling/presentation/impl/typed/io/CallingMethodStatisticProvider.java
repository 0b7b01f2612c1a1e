/*
 * Shows I/O statistics per calling method as a flat table. The method column is placed before the
 * self-and-total value columns. Rows come from the inherited statistic field, which is loaded
 * under the name returned by getStatisticName.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticProvider extends IOTableProvider<CallingMethodStatistic> {

	public CallingMethodStatisticProvider(ResourceName resourceName) {
		// Prepending the method column makes it index 0, so every value column from the spec is
		// one place further right than in the spec itself.
		super(resourceName, I18n._t(TextType.XTBS, "Calling Methods (Flat)"), "views/method_statistic_calling.png",
                ProviderUtils.getSelfAndTotalSpec(resourceName, true, SumBehavior.SUM_NONE,
                        I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"))
                .prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 73, NormalMethod.class, "method"));
	}

	@Override
	public ProviderEntry getEntry(int node, int column) {
		// Column 0 is built from the row's key. Any other index is reduced by one before
		// delegating: table column 1 maps to value column 0.
		if (column == 0) {
			return new NormalMethod(statistic.getKey(node));
		} else {
			// Throws ClassCastException if the statistic is not a SelfAndTotalValueStatistic.
			return ProviderUtils.getEntry(node, column - 1, (SelfAndTotalValueStatistic)statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			// Index 0 returns the key column so that it lines up with the method entries from
			// getEntry.
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(column - 1, (SelfAndTotalValueStatistic)statistic);
		}
	}
	
	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last resource name element with the calling method statistic creation
		// element and keeps the parent path.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatistic());
	}
}
