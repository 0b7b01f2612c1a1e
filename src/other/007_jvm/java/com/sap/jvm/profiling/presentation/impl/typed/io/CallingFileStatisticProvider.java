/*
 * Shows a calling file statistic as a table keyed by file name. Column 0 wraps the statistic's key
 * as a file name, and the remaining columns are the self-and-total values that ProviderUtils reads
 * from the same statistic. The constructor prepends the name column to the spec, which is why
 * getEntry and getColumn subtract one before delegating. getStatisticName derives the resource
 * name of the inherited statistic from this provider's own name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Presents the operations on files, based on
 * the {@link CallingFileStatistic}.
 */
public final class CallingFileStatisticProvider
                              extends IOTableProvider<CallingFileStatistic>
{
    /**
     * Create a new {@link CallingFileStatisticProvider}.
     *
     * @param name Name of the provider.
     */
    public CallingFileStatisticProvider (ResourceName name)
    {
        // Passes false as the second spec argument, as the other file and tree providers here do;
        // the flat method, class, package and class loader providers pass true.
        super
            (name,
             I18n._t (I18n.TextType.XTBS, "Files"), //$NON-NLS-1$
             "views/io_file_statistic.gif", //$NON-NLS-1$
             ProviderUtils.getSelfAndTotalSpec
                            (name,
                             false,
                             I18n.__ ("Entity, ex: ... affected by {0}, ... " + //$NON-NLS-1$
                                      "time spent in {0}", "this file")). //$NON-NLS-1$ //$NON-NLS-2$
                prepend(I18n._t (I18n.TextType.XCOL, "Name"), //$NON-NLS-1$
                        I18n._t (I18n.TextType.XTOL, "The name of the file"), //$NON-NLS-1$
                        1,
                        true,
                        NormalFileName.class,
                        "file_name", //$NON-NLS-1$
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
        // The whole key is wrapped as the file name. Any higher column is delegated with its index
        // shifted down, so column 1 becomes spec column 0.
        if (column == 0)
            return new NormalFileName (statistic.getKey (entryId));
        else
            return ProviderUtils.getEntry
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
        // Index 0 returns the key column kept by the statistic itself; other indices are shifted
        // by one to match the spec that follows the prepended name column.
        if (columnIndex == 0)
            return statistic.getKeyColumn();
        else
            return ProviderUtils.getColumn (columnIndex - 1, statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName ()
    {
        // Keeps every element of the provider name except the last and appends the create element
        // for the calling file statistic in its place.
        return getResourceName()
                    .stripLastElement()
                    .addElement (new Elements.CreateCallingFileStatistic());
    }
}
