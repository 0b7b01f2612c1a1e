/*
 * Shows calling-side I/O values per file name, with the name at column 0 and the self and total
 * columns after it. getEntry and getColumn subtract one from every index above 0 before delegating
 * to ProviderUtils, so column 1 maps to value column 0. The layout matches the called open-files
 * table, except that this one uses SUM_NONE and requests a calling file statistic that carries no
 * filter.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalFileName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingFileStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingFileStatisticProvider extends IOTableProvider<CallingFileStatistic>
{
    public CallingFileStatisticProvider(ResourceName resourceName)
    {
        super
            (resourceName, 
             I18n._t(I18n.TextType.XTBS, "Files"), 
             "views/io_file_statistic.png",
             ProviderUtils
                .getSelfAndTotalSpec
                       (resourceName, false, SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this file"))
                .prepend
                   (I18n._t(I18n.TextType.XCOL, "Name"), 
                    I18n._t(I18n.TextType.XTOL, "The name of the file"),
                    73,
                    NormalFileName.class,                         
                    "file_name"
                   )
            );
    }
    
    @Override
    public ProviderEntry getEntry(final int entryId, final int column)
    {
        if (column == 0)
        {
            // The key goes into NormalFileName as is.
            return new NormalFileName(statistic.getKey(entryId));
        }
        else
        {
            // For example, column 3 reaches ProviderUtils as value column 2.
            return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)statistic, this);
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
            return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
        }
    }

    @Override
    protected ResourceName getStatisticName()
    {
        // No filter is read from the resource name here; the last element is simply replaced.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingFileStatistic());
    }
}
