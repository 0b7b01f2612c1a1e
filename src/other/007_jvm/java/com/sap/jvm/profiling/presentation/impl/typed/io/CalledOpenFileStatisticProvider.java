/*
 * Shows file I/O statistics as a table with one row per file name. Display column 0 is the file
 * name key, and every later index is lowered by one in both getEntry and getColumn. Unlike its
 * siblings, getStatisticName depends on data carried inside this provider's own resource name. It
 * reads the last element, takes the resource name stored there, and passes that to the element
 * that creates the statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledOpenFileStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link ITypeProvider} implementation that shows the {@link CalledOpenFileStatistic} .
 * 
 * 
 */
public final class CalledOpenFileStatisticProvider extends IOTableProvider<CalledOpenFileStatistic> {

    /**
     * Constructs a new {@link CalledOpenFileStatisticProvider} with the given {@link ResourceName}.
     * 
     * @param name
     *            The name of the provider.
     */
    public CalledOpenFileStatisticProvider(final ResourceName name) {
        // The key column is typed NormalFileName under the key file_name, and the second
        // getSelfAndTotalSpec argument is false.
        super(name, I18n._t(TextType.XTBS, "Open Files"), "views/io_file_statistic.gif", ProviderUtils
            .getSelfAndTotalSpec(name, false, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
                "this file")).prepend(I18n._t(TextType.XCOL, "Name"),
            I18n._t(TextType.XTOL, "The name of the file"), 1, true, NormalFileName.class, "file_name", true, true));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            // Wraps the row's key as a file name entry.
            return new NormalFileName(this.statistic.getKey(entryId));
        }

        // The shift by one skips the file name column.
        return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
    }

    @Override
    public Column getColumn(final int columnIndex) {
        if (columnIndex == 0) {
            // Returning the key column for index 0 keeps column indices aligned with getEntry.
            return this.statistic.getKeyColumn();
        }

        return ProviderUtils.getColumn(columnIndex - 1, this.statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Requires this provider's name to end in a CreateCalledOpenFileStatisticProvider element.
        // Any other last element fails the cast with ClassCastException.
        Elements.CreateCalledOpenFileStatisticProvider createElement =
            (Elements.CreateCalledOpenFileStatisticProvider)this.getResourceName().getLastElement();
        // The name stored in the provider element is forwarded unchanged to the statistic element.
        ResourceName filterName = createElement.getName();
        // The statistic element is written with its full package name because the imported
        // Elements class is the presentation-side one. The statistic element comes from the
        // snapshot class with the same simple name.
        return this.getResourceName().stripLastElement()
            .addElement(new com.sap.jvm.profiling.snapshot.io.Elements.CreateCalledOpenFileStatistic(filterName));
    }

}
