/*
 * Supplies a flat table of network operations gathered per class of the calling method, read from
 * a CallingMethodStatisticByClass. The constructor puts one class-name column in front of the
 * self-and-total value spec. getEntry and getColumn both treat column 0 as that key and pass every
 * later index, less one, to ProviderUtils together with the statistic. getStatisticName tells the
 * base table provider which statistic resource to load.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassProvider
extends NetworkTableProvider<CallingMethodStatisticByClass> {
    public CallingMethodStatisticByClassProvider(final ResourceName resourceName) {
        super(resourceName,
              I18n._t(I18n.TextType.XTBS, "Classes"),
              "views/io_file_statistic.png",
              ProviderUtils.getSelfAndTotalSpec(
                  resourceName,
                  true,
                  SumBehavior.SUM_NONE,
                  I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method of this class"))
              .prepend(
                  I18n._t(I18n.TextType.XCOL, "Class"),
                  I18n._t(I18n.TextType.XTOL, "The class name"),
                  73,
                  NormalClass.class,
                  "class_name"));
    }

    @Override
    protected ResourceName getStatisticName() {
        // Keeps the parent path of this provider's resource name and swaps its last element for a
        // CreateCallingMethodStatisticByClass element.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByClass());
    }

    @Override
    public ProviderEntry getEntry(final int entryIndex, final int column) {
        if (column == 0) {
            // The row's key is wrapped as a NormalClass entry.
            return new NormalClass(this.statistic.getKey(entryIndex));
        } else {
            // The class column shifts the values by one; for example, table column 4 is value
            // column 3.
            return ProviderUtils.<SelfAndTotalValueStatistic<?>>getEntry(entryIndex,
                                                                         column - 1,
                                                                         this.statistic,
                                                                         this);
        }
    }

    @Override
    public Column getColumn(final int column) {
        if (column == 0) {
            // Column 0 uses the statistic's own key column, matching the key that getEntry shows.
            return this.statistic.getKeyColumn();
        } else {
            // Same one-column shift as in getEntry, so that headers and cells stay aligned.
            return ProviderUtils.<Column,SelfAndTotalValueStatistic<?>>getColumn(column - 1,
                                                                                 this.statistic);
        }
    }

}
