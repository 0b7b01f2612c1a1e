/*
 * Turns a calling detailed file statistic into a table. Column 0 holds a file access ID and the
 * remaining columns come from the detailed self-and-total spec. The constructor prepends the ID
 * column to that spec, so getEntry and getColumn treat index 0 as the key and shift every other
 * index down by one before handing it to the detailed ProviderUtils helpers. The inherited
 * statistic these methods read is located through getStatisticName, which derives its resource
 * name from the provider's own name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingDetailedFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Presents the operations on files, based on
 * the {@link CallingDetailedFileStatistic}.
 */
public final class CallingDetailedFileStatisticProvider  extends
				   IOTableProvider<CallingDetailedFileStatistic>
{
    /**
     * Create a new {@link CallingDetailedFileStatisticProvider}.
     *
     * @param name Name of the provider.
     */
    public CallingDetailedFileStatisticProvider(ResourceName name)
    {
        // The detailed spec helper is paired with getEntryDetailed and getColumnDetailed below, so
        // the column layout and the value lookups both use the detailed form; the non-detailed
        // providers pair getSelfAndTotalSpec with getEntry and getColumn instead.
        super
            (name,
             I18n._t (I18n.TextType.XTBS, "Files (Detailed)"),
             "views/io_file_statistic.gif", //$NON-NLS-1$
             ProviderUtils.getSelfAndTotalDetailedSpec
                            (name,
                             false,
                             I18n.__ ("Entity, ex: ... affected by {0}, ... " + //$NON-NLS-1$
			              "time spent in {0}", "this file")). //$NON-NLS-1$ //$NON-NLS-2$
                prepend(I18n._t (I18n.TextType.XCOL, "ID"), //$NON-NLS-1$
                        I18n._t (I18n.TextType.XTOL, "A unique ID for the file access"), //$NON-NLS-1$
                        1,
                        true,
                        NormalFileId.class,
                        "file_id", //$NON-NLS-1$
                        true,
                        true));
    }

    //
    // IOTableProvider
    //

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry (int entryId, int column)
    {
        // The ID entry needs two parts of the same key, its ID and its index, so the key is
        // fetched twice. For column 3 the helper receives detailed column 2, because the prepended
        // ID column is not part of its spec.
        if (column == 0)
            return new NormalFileId (statistic.getKey (entryId).getId(),
                    		     statistic.getKey (entryId).getIndex());
        else
            return ProviderUtils.getEntryDetailed
                           (entryId,
                            column - 1,
                            statistic,
                            this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn (int columnIndex)
    {
        // Column 0 is the statistic's own key column; any higher index is reduced by one so it
        // matches the detailed spec built in the constructor.
        if (columnIndex == 0)
            return statistic.getKeyColumn();
        else
            return ProviderUtils.getColumnDetailed (columnIndex - 1, statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName ()
    {
        // Swaps the last element of the provider name for the element that creates the calling
        // detailed file statistic. For a name a/b/P the result is a/b followed by that create
        // element; all earlier elements are kept.
        return getResourceName()
                    .stripLastElement()
                    .addElement (new Elements.CreateCallingDetailedFileStatistic());
    }
}
