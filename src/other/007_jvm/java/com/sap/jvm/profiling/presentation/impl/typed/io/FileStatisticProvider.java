/*
 * Shows a file statistic as a table keyed by file name: column 0 is the name and the remaining
 * columns come from the file statistic spec. getEntry and getColumn share this layout and pass
 * higher indices, minus one, to ProviderUtils. getStatisticName derives the statistic's name from
 * this provider's resource name.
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

/**
 * This class represents a file statistic provider at snapshot level
 */
public final class FileStatisticProvider extends IOTableProvider<FileStatistic> {

	public FileStatisticProvider(final ResourceName resourceName) {
		// The Name column is prepended to getFileStatisticSpec, so value columns start at index 1.
		super(
			resourceName, I18n._t(TextType.XTBS, "Files"),
			"views/io_file_statistic.gif", 
			ProviderUtils.getFileStatisticSpec(resourceName)
			.prepend(
					I18n._t(TextType.XCOL, "Name"),
					I18n._t(TextType.XTOL, "The name of the file"),
					1, true, NormalFileName.class, "file_name", true, true));
	}
	
	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			return new NormalFileName(this.statistic.getKey(entryId));
		}
		// An index of 1 reaches value column 0 of the statistic.
		return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic) this.statistic, this);
	}
	
	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return ((FileStatistic) this.statistic).getKeyColumn();
		}
		return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic) this.statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// The provider element at the end is replaced with the one that creates the file
		// statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateFileStatistic());
	}

}
