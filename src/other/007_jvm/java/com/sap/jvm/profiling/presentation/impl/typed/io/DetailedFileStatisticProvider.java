/*
 * Lists file accesses in detail: column 0 is an ID built from each key, and the rest come from the
 * detailed file statistic spec. getEntry and getColumn both send index 0 to the key and send
 * higher indices, minus one, to the detailed variants of the ProviderUtils helpers rather than the
 * plain ones. getStatisticName derives the statistic's name from this provider's resource name.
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

/**
 * This class represents a file statistic provider at snapshot level, presenting detailed 
 * information about a specific file.
 */
public final class DetailedFileStatisticProvider extends IOTableProvider<DetailedFileStatistic> {

	public DetailedFileStatisticProvider(final ResourceName resourceName) {
		// The prepended ID column is the only key column, which is why the accessors below
		// subtract one.
		super(
			resourceName, I18n._t(TextType.XTBS, "Files (Detailed)"),
			"views/io_file_statistic.gif", 
			ProviderUtils.getDetailedFileStatisticSpec(resourceName)
			.prepend(
					I18n._t(TextType.XCOL, "ID"),
					I18n._t(
							TextType.XTOL,
							"A unique ID for the file access"),
					1, true, NormalFileId.class, "file_id", true, true));
	}
	
	@Override
	public ProviderEntry getEntry(final int entryId, final int column) {
		if (column == 0) {
			// Each entry combines the key's ID with its index, so two accesses that share an ID
			// still produce distinct entries.
			return new NormalFileId(this.statistic.getKey(entryId).getId(), this.statistic.getKey(entryId).getIndex());
		}
		// getEntryDetailed and getColumnDetailed must be used as a pair, because the column layout
		// comes from getDetailedFileStatisticSpec.
		return ProviderUtils.getEntryDetailed(entryId, column - 1, (ValueStatistic) this.statistic, this);
	}
	
	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return (((DetailedFileStatistic) this.statistic).getKeyColumn());
		}
		return ProviderUtils.getColumnDetailed(columnIndex - 1, (ValueStatistic) this.statistic);
	}

	@Override
	protected ResourceName getStatisticName() {
		// The provider's last element is replaced with the element that creates the detailed
		// statistic.
		return getResourceName().stripLastElement().addElement(new Elements.CreateDetailedFileStatistic());
	}

}
