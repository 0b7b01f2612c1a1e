/*
 * Shows file statistics as a flat table keyed by file name. The file column is prepended to the
 * file statistic spec, and value lookups go through ProviderUtils on a plain ValueStatistic,
 * shifted down by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.io.FileStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class FileStatisticProvider extends IOTableProvider<FileStatistic> {

	public FileStatisticProvider(ResourceName resourceName) {
		// The name column becomes index 0 and the spec's columns follow from index 1.
		super(resourceName, I18n._t(TextType.XTBS, "Files"), "views/io_file_statistic.png",
				ProviderUtils.getFileStatisticSpec(resourceName).prepend(
						I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "The name of the file"), 73, NormalFileName.class, "file_name"));
	}

	@Override
	public ProviderEntry getEntry(int node, int column) {
		if (column == 0) {
			// The row key becomes the file name cell. Other indices go to the value columns, where
			// column 1 maps to value column 0.
			return new NormalFileName(statistic.getKey(node));
		} else {
			// The cast throws ClassCastException if the statistic is not a ValueStatistic.
			return ProviderUtils.getEntry(node, column - 1, (ValueStatistic)statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			return statistic.getKeyColumn();
		} else {
			// Uses the same one-column shift as getEntry, so each column description matches its
			// cells.
			return ProviderUtils.getColumn(column - 1, (ValueStatistic)statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// Replaces the last resource name element with the file statistic creation element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateFileStatistic());
	}

}
