/*
 * Shows a detailed per-file I/O table whose rows are single file accesses identified by an ID and
 * index pair, rather than by a file name. It uses the detailed spec and the
 * getEntryDetailed/getColumnDetailed helpers, which work on a SelfTotalAndOtherValueStatistic
 * instead of the plain self/total statistic. As in the other tables, column 0 is the key and every
 * other index is shifted down by one. getStatisticName requests the calling detailed file
 * statistic in place of the last resource name element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingDetailedFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfTotalAndOtherValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingDetailedFileStatisticProvider extends IOTableProvider<CallingDetailedFileStatistic>
{
    public CallingDetailedFileStatisticProvider(ResourceName resourceName)
    {
        // Uses SUM_NONE, as the calling-side tables do, with the ID column prepended before the
        // detailed value columns.
        super
            (resourceName, 
             I18n._t(I18n.TextType.XTBS, "Files (Detailed)"), //$NON-NLS-1$
             "views/io_file_statistic.png",          //$NON-NLS-1$
             ProviderUtils
                   .getSelfAndTotalDetailedSpec(resourceName, false, SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this file"))
                   .prepend
                       (I18n._t(I18n.TextType.XCOL, "ID"), //$NON-NLS-1$
                        I18n._t(I18n.TextType.XTOL, "A unique ID for the file access"), //$NON-NLS-1$
                        65,
                        NormalFileId.class,
                        "file_id"
                       )
            );
    }
    
    @Override
    public ProviderEntry getEntry(final int entryId, final int column)
    {
        if (column == 0)
        {
            // The key is fetched twice, once for its ID and once for its index, and both go into
            // the entry.
            return new NormalFileId(statistic.getKey(entryId).getId(), statistic.getKey(entryId).getIndex());
        }
        else
        {
            return ProviderUtils.getEntryDetailed(entryId, column - 1, (SelfTotalAndOtherValueStatistic)statistic, this);
        }
    }

    @Override
    public Column getColumn(final int columnIndex)
    {
        if (columnIndex == 0)
        {
            return statistic.getKeyColumn();
        }
        else
        {
            // Throws ClassCastException if the statistic is not a SelfTotalAndOtherValueStatistic.
            return ProviderUtils.getColumnDetailed(columnIndex - 1,(SelfTotalAndOtherValueStatistic) statistic);
        }
    }

    @Override
    protected ResourceName getStatisticName()
    {
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingDetailedFileStatistic());
    }
}
