/*
 * Presents a statistic keyed by thread as a table with two key columns, thread ID and thread name,
 * in front of the self-and-total value columns. getEntry reads the same row key for both leading
 * columns, taking its id or its UTF name. getColumn splits the key column into its id and name
 * sub-columns. Both methods shift the remaining indexes by two before passing them to
 * ProviderUtils. getStatisticName derives the backing statistic's name from this provider's
 * resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.tbs.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadIdStatisticProvider extends PerformanceHotspotTableProvider<CalledThreadIdStatistic> {

    public CalledThreadIdStatisticProvider(ResourceName resourceName) {
        // The ID column is prepended after the Name column, so it ends up first: ID is column 0
        // and Name is column 1, the order that getEntry and getColumn assume.
        super(resourceName,
              I18n._t(TextType.XTBS, "Threads By ID"),
              "views/thread_statistic.gif",
              ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false)
                           .prepend(I18n._t(TextType.XCOL,"Name"),
                                    I18n._t(TextType.XTOL,"One name of the thread"),
                                    1,
                                    true,
                                    NormalThreadName.class,
                                    "thread_name",
                                    true,
                                    true)
                           .prepend(I18n._t(TextType.XCOL,"ID"),
                                    I18n._t(TextType.XTOL,"The id of the thread"),
                                    1,
                                    true,
                                    NormalThreadId.class,
                                    "thread_id",
                                    false,
                                    false));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        // Columns 0 and 1 both read the same key object for the row: column 0 takes its numeric
        // id, and column 1 takes its UTF name.
        if (column == 0) {
            return new NormalThreadId(this.statistic.getKey(entryId).getId());
        } else
            if (column == 1) {
                return new NormalThreadName(this.statistic.getKey(entryId).getUTFName());
            } else {
                // Two key columns come before the values, so the index drops by two; table column
                // 2 is value column 0.
                return ProviderUtils.getEntry(entryId, column - 2, (SelfAndTotalValueStatistic)this.statistic, this);
            }
    }

    @Override
    public Column getColumn(int columnIndex) {
        // The key column is cast to ThreadIdAndNameColumn and split into its id and name
        // sub-columns, which matches the two leading table columns.
        if (columnIndex == 0)
            return ((ThreadIdAndNameColumn)((CalledThreadIdStatistic)this.statistic).getKeyColumn()).getIdColumn();
        else
            if (columnIndex == 1)
                return ((ThreadIdAndNameColumn)((CalledThreadIdStatistic)this.statistic).getKeyColumn()).getNameColumn();
            else
                return ProviderUtils.getColumn((SelfAndTotalValueStatistic)this.statistic, columnIndex - 2);
    }

    @Override
    protected ResourceName getStatisticName() {
         // Swaps the last name element, the provider element, for the element that creates the
         // thread-id statistic.
         return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadIdStatistic());
    }
}
