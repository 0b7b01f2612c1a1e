/*
 * Shows I/O values per thread name: the statistic's key fills a single Name column at index 0, and
 * the self and total columns follow, reached by subtracting one from the index before delegating
 * to ProviderUtils. Unlike the ID-based thread table, the key here is passed straight into
 * NormalThreadName.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadNameStatisticProvider extends IOTableProvider<CalledThreadNameStatistic>
{
    public CalledThreadNameStatisticProvider(ResourceName resourceName)
    {
        // The self/total spec uses SUM_SELF, as the other called-side tables do, with only the
        // Name column prepended.
        super
            (resourceName, 
             I18n._t(I18n.TextType.XTBS, "Threads by Name"),
             "views/thread_statistic.gif", //$NON-NLS-1$
             ProviderUtils
                .getSelfAndTotalSpec
                   (resourceName, false, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
                .prepend
                   (I18n._t(I18n.TextType.XCOL, "Name"), 
                    I18n._t(I18n.TextType.XTOL, "One name of the thread"), //$NON-NLS-1$
                    73,
                    NormalThreadName.class,                         
                    "thread_name"
                   )
            );
    }
    
    @Override
    public ProviderEntry getEntry(final int entryId, final int column)
    {
        if (column == 0)
        {
            // The key goes into NormalThreadName as is; for example, column 2 instead reaches
            // ProviderUtils as value column 1.
            return new NormalThreadName(statistic.getKey(entryId));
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
            return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
        }
    }

    @Override
    protected ResourceName getStatisticName()
    {
        // Replaces the last resource name element with a request for the called thread name
        // statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadNameStatistic());
    }
}
