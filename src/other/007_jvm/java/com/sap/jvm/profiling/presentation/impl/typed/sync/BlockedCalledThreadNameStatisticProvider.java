/*
 * Shows the blocked-called statistic keyed by thread name as a table. Column 0 is the name and the
 * remaining columns are the blocked self and total values from ProviderUtils. Here the row key is
 * the name itself, so only one column is prepended and every later index is offset by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockedCalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Provider for {@link BlockedCalledThreadNameStatistic}.
 */
public final class BlockedCalledThreadNameStatisticProvider extends SynchronizationTableProvider<BlockedCalledThreadNameStatistic> {

    /**
     * Public constructor.
     * 
     * @param resourceName The resource name.
     */
    public BlockedCalledThreadNameStatisticProvider(ResourceName resourceName) {
        super(
            resourceName,
            I18n._t(I18n.TextType.XTBS, "Blocked Threads By Name"), 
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
                    "thread_name",
                    true,
                    true));
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public ProviderEntry getEntry(int row, int column) {
        if (column == 0) {
            // The row key is already the thread name and is wrapped as is, with no id to pick out.
            return new NormalThreadName(this.statistic.getKey(row));
        }
        // Shift by the single key column, so table column 1 is ProviderUtils column 0 and table
        // column 4 is value column 3.
        return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public Column getColumn(int column) {
        if (column == 0) {
            // The key column doubles as the column for the name entries; it is cast to the raw
            // Column type that this method returns.
            return (Column) this.statistic.getKeyColumn();
        }
        // The same offset of one as in getEntry keeps entries and columns aligned.
        return ProviderUtils.getColumn(column - 1, this.statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName() {
        // The statistic is looked up by swapping the last element of this provider's resource name
        // for the element that creates the by-name statistic.
        return getResourceName().stripLastElement().addElement(
            new Elements.CreateBlockedCalledThreadNameStatistic());
    }
}
