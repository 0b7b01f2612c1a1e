/*
 * Shows calling-side I/O values per class loader: the class loader key is column 0, and the self
 * and total columns follow, with their index shifted down by one before ProviderUtils handles
 * them. It differs from the file and thread tables by passing true instead of false to
 * getSelfAndTotalSpec, together with SUM_NONE. Its performed-by text describes a method loaded by
 * the class loader, not the loader itself.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassLoaderProvider extends IOTableProvider<CallingMethodStatisticByClassLoader>
{
    public CallingMethodStatisticByClassLoaderProvider(ResourceName resourceName)
    {
        super
            (resourceName, 
             I18n._t(I18n.TextType.XTBS, "Class Loaders"), 
             "views/io_file_statistic.png",
             ProviderUtils
                .getSelfAndTotalSpec
                    (resourceName, true, SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method loaded by this class loader"))
                .prepend(I18n._t(I18n.TextType.XCOL, "Class Loader"), 
                         I18n._t(I18n.TextType.XTOL, "The class loader"),
                         73,
                         NormalClassLoader.class,                         
                         "class_loader"
                        )
            );
    }

    @Override
    protected ResourceName getStatisticName()
    {
        // Replaces the last resource name element with a request for the calling method statistic
        // grouped by class loader.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByClassLoader());
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column)
    {
        if (column == 0)
        {
            // The key goes into NormalClassLoader as is; for example, column 2 instead reaches
            // ProviderUtils as value column 1.
            return new NormalClassLoader(statistic.getKey(entryId));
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
            // Index 0 returns the key column itself, so it must stay in step with the key column
            // getEntry fills.
            return statistic.getKeyColumn();
        }
        else
        {
            return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
        }
    }
}
