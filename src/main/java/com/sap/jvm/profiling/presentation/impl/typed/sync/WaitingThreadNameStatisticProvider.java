/*
 * Presents the waiting-thread statistic keyed by thread name as a table: the constructor prepends
 * a name column to the shared waiting time and count spec from ProviderUtils, and getEntry and
 * getColumn answer column 0 from the statistic's key while shifting every later index down by one
 * before delegating to ProviderUtils, so the spec order and these index offsets must stay in step.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.WaitingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class WaitingThreadNameStatisticProvider extends
    SynchronizationTableProvider<WaitingThreadNameStatistic> {
    
    public WaitingThreadNameStatisticProvider(ResourceName resourceName) { 
        // The entity text fills the {0} slot of both waiting tooltips, and prepend puts the name
        // column in front of the waiting columns, which is why index 0 means the name below.
        super(resourceName, I18n._t(TextType.XTBS, "Waiting Threads By Name"), "views/thread_statistic.gif",
            ProviderUtils.getWaitingThreadSpec(resourceName, I18n.__("Entity, ex: total time {0} was running",
            "this thread")).prepend(I18n._t(TextType.XCOL, "Names"),
            I18n._t(TextType.XTOL, "The name of the thread"),
            269, NormalThreadName.class,
            "thread_name"));
    }

    @Override
    public ProviderEntry getEntry(int entryId, int column) {
        if (column == 0) {
            return new NormalThreadName(statistic.getKey(entryId));
        }
        
        // Subtracting one makes the first waiting column index 0, as ProviderUtils counts them
        // from zero.
        return ProviderUtils.getEntry(entryId, column - 1, statistic, this);
    }

    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex == 0) {
            return statistic.getKeyColumn();
        }

        return ProviderUtils.getColumn(columnIndex - 1, statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Swaps the last element of this provider's resource name for the element that creates the
        // name-keyed waiting statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateWaitingThreadNameStatistic());
    }
}
