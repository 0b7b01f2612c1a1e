/*
 * Presents the waiting-thread statistic keyed by thread identity, showing the key as two leading
 * columns, ID then name, ahead of the shared waiting time and count columns. Because each prepend
 * puts its column in front, the ID column prepended last ends up first, which getEntry and
 * getColumn mirror by answering indexes 0 and 1 from the key and subtracting two before delegating
 * to ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.sync.WaitingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class WaitingThreadIdStatisticProvider extends
    SynchronizationTableProvider<WaitingThreadIdStatistic> {

    public WaitingThreadIdStatisticProvider(ResourceName resourceName) {
        // The order of the two prepend calls fixes the layout: name goes in front of the waiting
        // columns, then ID in front of name.
        super(resourceName, I18n._t(TextType.XTBS, "Waiting Threads By ID"), "views/thread_statistic.gif",
            ProviderUtils.getWaitingThreadSpec(resourceName, I18n.__("Entity, ex: total time {0} was running",
                "this thread")).prepend(I18n._t(TextType.XCOL, "Names"),
                I18n._t(TextType.XTOL, "The name of the thread"),
                269, NormalThreadName.class,
                "thread_name").prepend(I18n._t(TextType.XCOL, "ID"),
                I18n._t(TextType.XTOL, "The thread id"), 257,
                NormalThreadId.class, "thread_id"));
    }

    @Override
    public ProviderEntry getEntry(int entryId, int column) {
        // Both key columns read the same key object, its id for column 0 and its name for column
        // 1.
        if (column == 0) {
            return new NormalThreadId(statistic.getKey(entryId).getId());
        } else if (column == 1) {
            return new NormalThreadName(statistic.getKey(entryId).getUTFName());
        }

        // Subtracting two lines the waiting columns up with ProviderUtils' zero-based indexes, the
        // same shift getColumn applies.
        return ProviderUtils.getEntry(entryId, column - 2, statistic, this);
    }

    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex == 0) {
            return statistic.getKeyColumn().getIdColumn();
        } else if (columnIndex == 1) {
            return statistic.getKeyColumn().getNameColumn();
        }

        return ProviderUtils.getColumn(columnIndex - 2, statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Swaps the last element of this provider's resource name for the element that creates the
        // ID-keyed waiting statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateWaitingThreadIdStatistic());
    }
}
