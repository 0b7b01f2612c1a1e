/*
 * Lists I/O values per thread, keyed by an object that holds both a thread ID and a thread name,
 * and shows that key as two leading columns: ID at index 0 and name at index 1. Both getEntry and
 * getColumn serve those two indices from the key and subtract two from any higher index before
 * delegating to ProviderUtils. A change to the prepended columns must change that offset in both
 * methods. getStatisticName asks for the called thread ID statistic in place of the last resource
 * name element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadIdStatisticProvider extends IOTableProvider<CalledThreadIdStatistic>
{
    public CalledThreadIdStatisticProvider(ResourceName resourceName)
    {
        // The ID column is prepended after the Name column, so it ends up in front of it, which is
        // the order getEntry and getColumn assume.
        super
            (resourceName, 
             I18n._t(I18n.TextType.XTBS, "Threads by ID"),
             "views/thread_statistic.gif", //$NON-NLS-1$
             ProviderUtils
                .getSelfAndTotalSpec
                   (resourceName, false, SumBehavior.SUM_SELF, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this thread"))
                .prepend
                   (I18n._t(I18n.TextType.XCOL, "Name"), 
                    I18n._t(I18n.TextType.XTOL, "One name of the thread"), //$NON-NLS-1$
                    9,
                    NormalThreadName.class,                         
                    "thread_name"
                   )
                .prepend
                   (I18n._t(I18n.TextType.XCOL, "ID"), 
                    I18n._t(I18n.TextType.XTOL, "The thread id"), //$NON-NLS-1$
                    8257,
                    NormalThreadId.class,                         
                    "thread_id"
                   )
            );
    }
    
    @Override
    public ProviderEntry getEntry(final int entryId, final int column)
    {
        if (column == 0)
        {
            // Both key columns read from the same key object: getId for column 0 and getUTFName
            // for column 1.
            return new NormalThreadId(statistic.getKey(entryId).getId());
        }
        else if (column == 1)
        {
            return new NormalThreadName(statistic.getKey(entryId).getUTFName());
        }
        else
        {
            // For example, column 4 reaches ProviderUtils as value column 2.
            return ProviderUtils.getEntry(entryId, column - 2, (SelfAndTotalValueStatistic)statistic, this);
        }
    }

    @Override
    public Column getColumn(final int columnIndex)
    {
        if (columnIndex == 0)
        {
            // The key column is cast to ThreadIdAndNameColumn to split it into its ID and name
            // parts; a key column of any other type would throw ClassCastException.
            return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getIdColumn();
        }
        else if (columnIndex == 1)
        {
            return ((ThreadIdAndNameColumn)statistic.getKeyColumn()).getNameColumn();
        }
        else
        {
            return ProviderUtils.getColumn(columnIndex - 2, (SelfAndTotalValueStatistic)statistic);
        }
    }

    @Override
    protected ResourceName getStatisticName()
    {
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadIdStatistic());
    }
}
