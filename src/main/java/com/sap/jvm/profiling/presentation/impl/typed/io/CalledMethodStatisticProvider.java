/*
 * Exposes IO operations per called method as a flat table keyed by method, with the self-and-total
 * value columns after it. The constructor prepends the method column to the shared spec. getEntry
 * answers column 0 from the statistic's key and passes later columns to ProviderUtils with the
 * index reduced by one. getStatisticName names the sibling snapshot statistic that the inherited
 * table code loads into the statistic field.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provides the {@link CalledMethodStatistic}.
 */
public final class CalledMethodStatisticProvider extends IOTableProvider<CalledMethodStatistic> {

	public CalledMethodStatisticProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Methods (Flat)"),
		                "views/method_statistic_called.png",
		                ProviderUtils.getSelfAndTotalSpec(name, true, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method")).prepend(I18n._t(I18n.TextType.XCOL, "Method"),
		                                I18n._t(I18n.TextType.XTOL, "The method name"),
		                                73,
		                                NormalMethod.class, "method"));
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		// Column 0 is the prepended method column. Column n maps to spec column n − 1, so column 1
		// reads the first value column.
		if (column == 0) {
			return new NormalMethod(statistic.getKey(entryId));
		}
		return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		return null;
	}

	@Override
	protected ResourceName getStatisticName() {
		// Drops the last element of this provider's resource name and appends the called-method
		// statistic creation element under the same parent.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatistic());
	}

}
