/*
 * Exposes the blocked-called statistic keyed by thread as a table. The thread id is column 0, the
 * thread name is column 1, and the blocked self and total value columns built by ProviderUtils
 * follow. Each prepend puts its column in front of those already in the spec, so ID, prepended
 * last, ends up at index 0 and Name at index 1. getEntry and getColumn hard-code exactly that
 * order, so the spec and the two index maps must change together. The statistic is found through a
 * resource name derived from this provider's own.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for {@link BlockedCalledThreadIdStatistic}.
 */
public final class BlockedCalledThreadIdStatisticProvider extends SynchronizationTableProvider<BlockedCalledThreadIdStatistic> {

    /**
     * Public constructor.
     * 
     * @param resourceName The resource name.
     */
    public BlockedCalledThreadIdStatisticProvider(ResourceName resourceName) {
        // The boolean passed to getBlockedSelfAndTotalSpec is false here, as in the other
        // thread-keyed provider and both tree providers, while the flat calling-method tables pass
        // true.
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Blocked Threads By ID"), 
            "views/thread_statistic.gif", 
            ProviderUtils.getBlockedSelfAndTotalSpec(
                resourceName,
                I18n.__("Entity, ex: total time {0} was running", "this thread"), 
                false).
                prepend(
                    I18n._t(I18n.TextType.XCOL, "Name"),
                    I18n._t(I18n.TextType.XTOL, "One name of the thread"), 
                    1, 
                    true, 
                    NormalThreadName.class,
                    "thread_name", true, true).
                prepend(
                    I18n._t(I18n.TextType.XCOL, "ID"), 
                    I18n._t(I18n.TextType.XTOL, "The thread id"), 
                    1, 
                    true,
                    NormalThreadId.class,
                    "thread_id", false, false));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public ProviderEntry getEntry(int row, int column) {
        if (column == 0) {
            // Each row key holds both the thread id and its UTF name, so columns 0 and 1 read
            // different parts of the same key.
            return new NormalThreadId(this.statistic.getKey(row).getId());
        }
        if (column == 1) {
            return new NormalThreadName(this.statistic.getKey(row).getUTFName());
        }
        // Later table columns are shifted down by the two key columns, so ProviderUtils sees its
        // own columns from 0; for example, table column 3 becomes value column 1.
        return ProviderUtils.getEntry(row, column - 2, this.statistic, this);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Column getColumn(int column) {
        if (column == 0) {
            // The key column is a combined id-and-name column, so it is cast to reach each half
            // separately. If the statistic's key column had a different type, this cast would
            // throw ClassCastException.
            return (Column) ((ThreadIdAndNameColumn) this.statistic.getKeyColumn()).getIdColumn();
        }
        if (column == 1) {
            return (Column) ((ThreadIdAndNameColumn) this.statistic.getKeyColumn()).getNameColumn();
        }
        // Same shift of two as in getEntry, keeping entries and columns on the same index.
        return ProviderUtils.getColumn(column - 2, this.statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element of this provider's resource name with the element that creates
        // the statistic, so the statistic is addressed next to the provider's own resource.
        return getResourceName().stripLastElement().addElement(
            new Elements.CreateBlockedCalledThreadIdStatistic());
    }
}
