/*
 * Exposes the per-file IO statistic as a table keyed by file name, with the self-and-total value
 * columns after it. The constructor prepends the name column to the shared spec. getEntry and
 * getColumn answer column 0 from the statistic's key and pass every later column to ProviderUtils
 * with its index reduced by one. getStatisticName tells the inherited table code which sibling
 * snapshot statistic to load.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provides a CalledFileStatistic
 */
public final class CalledFileStatisticProvider extends IOTableProvider<CalledFileStatistic> {

	public CalledFileStatisticProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Files"),
		                "views/io_file_statistic.png",
		                ProviderUtils.getSelfAndTotalSpec(name, false, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this file"))
		                                .prepend(I18n._t(I18n.TextType.XCOL, "Name"), I18n._t(I18n.TextType.XTOL, "The name of the file"), 73, NormalFileName.class, "file_name"));
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		// Column 0 is the prepended name column. Column n for n ≥ 1 maps to spec column n − 1, for
		// example column 1 to the first self-and-total column.
		if (column == 0) {
			return new NormalFileName(statistic.getKey(entryId));
		}
		return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return statistic.getKeyColumn();
		}
		// The offset matches getEntry, so entries and columns refer to the same spec index.
		return ProviderUtils.getColumn(columnIndex - 1, statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the provider element at the end of the resource name with the element that
		// creates the file statistic, keeping the same parent.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledFileStatistic());
	}

}
