/*
 * Shows one table row per file access, keyed by an access ID, using the detailed file statistic
 * spec. The value cells and columns use the detailed variants of ProviderUtils on a plain
 * ValueStatistic rather than the self-and-total form used by the calling views.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.DetailedFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class DetailedFileStatisticProvider extends IOTableProvider<DetailedFileStatistic> {

	public DetailedFileStatisticProvider(ResourceName resourceName) {
		// The ID column is prepended, so the detailed spec's columns start at index 1.
		super(resourceName, I18n._t(TextType.XTBS, "Files (Detailed)"), "views/io_file_statistic.png",
				ProviderUtils.getDetailedFileStatisticSpec(resourceName).prepend(
						I18n._t(TextType.XCOL, "ID"), I18n._t(TextType.XTOL, "A unique ID for the file access"), 73, NormalFileId.class, "file_id"));
	}

	@Override
	public ProviderEntry getEntry(int node, int column) {
		if (column == 0) {
			// Builds the ID cell from both the id and the index of the row key; getKey is called
			// once for each.
			return new NormalFileId(statistic.getKey(node).getId(), statistic.getKey(node).getIndex());
		} else {
			// Indices are shifted down by one. The detailed helper is used here and in getColumn,
			// so entries and column descriptions come from the same layout.
			return ProviderUtils.getEntryDetailed(node, column - 1, (ValueStatistic)statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			return statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumnDetailed(column - 1, (ValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Keeps the parent path and appends the detailed file statistic creation element in place
		// of the last element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateDetailedFileStatistic());
	}
}
