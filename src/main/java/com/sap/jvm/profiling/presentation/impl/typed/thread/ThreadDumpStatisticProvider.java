/*
 * Shows a thread statistic as a table, one row per value in the inherited statistic. Each row's
 * cells are built from that value's thread dump item. The statistic is located by replacing the
 * last element of this provider's resource name with a CreateThreadDumpStatistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.thread.Elements;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpStatistic;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadDumpStatisticProvider extends ThreadDumpTableProvider<ThreadDumpStatistic>{


    public ThreadDumpStatisticProvider(ResourceName name) {
        super(name, 
              I18n._t(I18n.TextType.XTBS, "Thread Statistic"), 
              "views/thread_statistic.gif", 
              ProviderUtils.getThreadDumpSpec(true));
    }

    @Override
    public ProviderEntry getEntry(int entryId, int column) {
        // Builds the cell from the row's thread dump item, passing along the statistic's full
        // value set and the session.
        ThreadDumpValue val = statistic.getValue(entryId);
        ProfilingSession session = getResourceName().getSession();
        return ProviderUtils.getThreadDumpTreeEntry(val.getThreadDumpItem(), column, statistic.getValue(), session);
    }

    @Override
    public Column getColumn(int columnIndex) {
        // Only column 0, the key column, has a column descriptor; every other index returns null.
        if (columnIndex == 0) {
            return statistic.getKeyColumn();
        }
        return null;
    }


    @Override
    protected ResourceName getStatisticName() {
        return getResourceName().stripLastElement().addElement(new Elements.CreateThreadDumpStatistic());
    }

    public long getNumThreads() {
        // Equals the number of rows in the statistic.
        return statistic.size();
    }

}
