/*
 * Shows a statistic of open files keyed by file name, with the same column layout as the plain
 * file view. Unlike the other providers, getStatisticName reads its last resource-name element as
 * a provider-creation element and passes the name stored there on to the element that creates the
 * statistic. getEntry and getColumn map index 0 to the key and pass higher indices, minus one, to
 * ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.OpenFileStatistic;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * This class represents a file statistic provider at snapshot level
 */
public final class OpenFileStatisticProvider extends IOTableProvider<OpenFileStatistic> {

	public OpenFileStatisticProvider(final ResourceName resourceName) {
		// The column spec matches the plain file provider's: Name first, then the file statistic
		// columns.
		super(
			resourceName, I18n._t(TextType.XTBS, "Open Files"),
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
		return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic) this.statistic, this);
	}
	
	@Override
	public Column getColumn(final int columnIndex) {
		if (columnIndex == 0) {
			return ((OpenFileStatistic) this.statistic).getKeyColumn();
		}
		return ProviderUtils.getColumn(columnIndex - 1, (ValueStatistic) this.statistic);
	}
	
	@Override
	protected ResourceName getStatisticName() {
		final ResourceName resourceName = getResourceName();
		
		// The imported Elements here is the presentation one, so the cast requires the last
		// element to be its CreateOpenFileStatisticProvider; any other element type throws
		// ClassCastException.
		final Elements.CreateOpenFileStatisticProvider createStatisticProviderElement = (Elements.CreateOpenFileStatisticProvider) resourceName.getLastElement();
		// The name stored in the provider element is taken over so the created statistic receives
		// the same value.
		final ResourceName filterName = createStatisticProviderElement.getName();
		// The fully qualified name is needed because the simple name Elements already refers to
		// the presentation class.
		return getResourceName().stripLastElement().addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateOpenFileStatistic(filterName));
	}

}
