/*
 * Shows open file statistics as a table keyed by file name, with self-and-total columns after the
 * name. It differs from the plain file provider in getStatisticName. There, the last element of
 * the provider's own name must be the presentation-level create element. The filter name that
 * element carries is copied into the snapshot-level create element that locates the statistic.
 * getEntry and getColumn use the usual layout: index 0 is the key, and any other index is shifted
 * down by one for ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.io.Elements;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingOpenFileStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Presents the operations on files, based on
 * the {@link CallingOpenFileStatistic}.
 */
public final class CallingOpenFileStatisticProvider
                      extends IOTableProvider<CallingOpenFileStatistic>
{
    /**
     * Create a new {@link CallingOpenFileStatisticProvider}.
     *
     * @param name Name of the provider.
     */
    public CallingOpenFileStatisticProvider (ResourceName name)
    {
        // The spec and the prepended name column match the plain file provider; only the title and
        // the statistic behind it differ.
        super
            (name,
             I18n._t (I18n.TextType.XTBS, "Open Files"), //$NON-NLS-1$
             "views/io_file_statistic.gif", //$NON-NLS-1$
             ProviderUtils.getSelfAndTotalSpec
                             (name,
                              false,
                              I18n.__ ("Entity, ex: ... affected by {0}, ... " + //$NON-NLS-1$
                                       "time spent in {0}", "this file")). //$NON-NLS-1$ //$NON-NLS-2$
                 prepend (I18n._t (I18n.TextType.XCOL, "Name"), //$NON-NLS-1$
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
        // Column 0 wraps the key as a file name; any higher column reaches the helper one lower,
        // so column 1 becomes spec column 0.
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
        // Index 0 returns the statistic's key column; other indices are shifted to skip the
        // prepended name column.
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
        // The cast requires the provider name to end with the presentation-level open file
        // provider element. Any other element type in that position throws ClassCastException
        // here.
        Elements.CreateCallingOpenFileStatisticProvider createElement =
            (Elements.CreateCallingOpenFileStatisticProvider) getResourceName()
                                                            .getLastElement();

        // The filter name is read from the provider's element and carried into the statistic's
        // element, so the statistic is created for the same filter.
        ResourceName filterName = createElement.getName();

        // The snapshot-level Elements class is written out in full because the presentation-level
        // Elements class imported above has the same simple name. For a/b/P the result is a/b
        // followed by the statistic create element holding the filter name.
        return getResourceName()
                    .stripLastElement()
                    .addElement (new com.sap.jvm.profiling.snapshot.io.Elements
                                        .CreateCallingOpenFileStatistic (filterName));
    }
}
