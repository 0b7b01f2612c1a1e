/*
 * Shows calling-side I/O values per class of the calling methods: the class name key is column 0,
 * and the self and total columns follow, with every higher index reduced by one before
 * ProviderUtils handles it. Like the class loader table, it passes true and SUM_NONE to
 * getSelfAndTotalSpec, and its performed-by text refers to a method of the class. getStatisticName
 * requests the calling method statistic grouped by class.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassProvider extends IOTableProvider<CallingMethodStatisticByClass>
{
    public CallingMethodStatisticByClassProvider(ResourceName resourceName)
    {
        super
            (resourceName, 
             I18n._t(I18n.TextType.XTBS, "Classes"), 
             "views/io_file_statistic.png",
             ProviderUtils
                   .getSelfAndTotalSpec
                       (resourceName, true, SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method of this class"))
                   .prepend
                       (I18n._t(I18n.TextType.XCOL, "Class"), 
                        I18n._t(I18n.TextType.XTOL, "The class name"), 
                        73,
                        NormalClass.class,                         
                        "class_name"
                       )
            );
    }

    @Override
    protected ResourceName getStatisticName()
    {
        // Swaps the last resource name element for the by-class statistic request.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByClass());
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column)
    {
        if (column == 0)
        {
            // The key goes into NormalClass as is; for example, column 3 instead reaches
            // ProviderUtils as value column 2.
            return new NormalClass(statistic.getKey(entryId));
        }
        else
        {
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
            // The offset of one here must match the single prepended Class column, just as in
            // getEntry.
            return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
        }
    }
}
