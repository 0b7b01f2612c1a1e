/*
 * Presents a statistic keyed by thread name as a table. One name column is followed by the
 * self-and-total value columns. getEntry and getColumn both treat index 0 as the key and pass
 * every higher index, reduced by one, to ProviderUtils. getStatisticName finds the backing
 * statistic by replacing the last element of this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadNameStatisticProvider extends PerformanceHotspotTableProvider<CalledThreadNameStatistic> {

    public CalledThreadNameStatisticProvider(final ResourceName resourceName) {
        super(resourceName,
              I18n._t(TextType.XTBS, "Threads by Name"),
              "views/thread_statistic.gif",
              ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "the method"), false, false)
                                   .prepend(I18n._t(TextType.XCOL,"Name"),
                                            I18n._t(TextType.XTOL,"The name of the thread"),
                                            1,
                                            true,
                                            NormalThreadName.class,
                                            "thread_name",
                                            true,
                                            true));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        // Column 0 wraps the row's key directly, with no conversion, as the displayed thread name.
        if (column == 0) {
            return new NormalThreadName(this.statistic.getKey(entryId));
        } else {
            // Subtracts one to skip the name column; table column 1 is value column 0.
            return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
        }
    }

    @Override
    public Column getColumn(int columnIndex) {
        // Index 0 is the statistic's own key column; higher indexes use the same minus-one offset
        // as getEntry.
        if (columnIndex == 0)
            return ((CalledThreadNameStatistic)this.statistic).getKeyColumn();
        else
            return ProviderUtils.getColumn((SelfAndTotalValueStatistic)this.statistic, columnIndex - 1);
    }

    @Override
    protected ResourceName getStatisticName() {
         // Keeps the resource name's prefix and ends it with the element that creates the
         // thread-name statistic.
         return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadNameStatistic());
    }
}
