/*
 * Exposes the per-file-access IO statistic as a table whose first column is a file access ID and
 * whose remaining columns come from the detailed self-and-total column spec. The constructor
 * builds that spec and prepends the ID column to it. getEntry and getColumn both treat column 0 as
 * the key and shift every other index down by one, so their numbering matches the prepended spec.
 * getStatisticName names the snapshot statistic that fills the inherited statistic field.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledDetailedFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provides a CalledDetailedFileStatistic
 */
public final class CalledDetailedFileStatisticProvider extends IOTableProvider<CalledDetailedFileStatistic> {

	public CalledDetailedFileStatisticProvider(final ResourceName name) {
		super(name,
		                I18n._t(I18n.TextType.XTBS, "Files (Detailed)"),
		                "views/io_file_statistic.png",
		                ProviderUtils.getSelfAndTotalDetailedSpec(name, false, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this file"))
		                                .prepend(I18n._t(I18n.TextType.XCOL, "ID"), I18n._t(I18n.TextType.XTOL, "A unique ID for the file access"), 8265, NormalFileId.class, "file_id"));
	}

	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		// Column 0 is the prepended ID column. Any other index is reduced by one before it reaches
		// the detailed helpers, so table column 3 reads spec column 2.
		if (column == 0) {
			// The ID entry is built from both the id and the index of the same row's key.
			return new NormalFileId(statistic.getKey(entryId).getId(), statistic.getKey(entryId).getIndex());
		}
		return ProviderUtils.getEntryDetailed(entryId, column - 1, statistic, this);
	}

	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return statistic.getKeyColumn();
		}
		// Same shift as in getEntry, so cell values and their backing column stay aligned.
		return ProviderUtils.getColumnDetailed(columnIndex - 1, statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// Drops the last element of this provider's resource name and appends the element that
		// creates the detailed file statistic, so provider and statistic share one parent name.
		return getResourceName().stripLastElement().addElement(new Elements.CreateCalledDetailedFileStatistic());
	}

}
