/*
 * Presents the calling-method statistic as a flat table with one row per method. The method column
 * comes first, followed by the self-and-total value columns. getEntry and getColumn both map index
 * 0 to the key and pass every higher index, reduced by one, to ProviderUtils. getStatisticName
 * derives the name of the backing statistic from this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticProvider extends PerformanceHotspotTableProvider<CallingMethodStatistic> {

    public CallingMethodStatisticProvider(ResourceName resourceName) {
        super(resourceName,
              I18n._t(TextType.XTBS, "Calling Methods (Flat)"),
              "views/method_statistic_calling.png",
              ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity, ex: total time {0} was running", "this method"), false, true)
                           .prepend(I18n._t(TextType.XCOL,"Method"),
                                    I18n._t(TextType.XTOL,"The method name"),
                                    1,
                                    true,
                                    NormalMethod.class,
                                    "method",
                                    true,
                                    true));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            // Column 0 wraps the row's key as the displayed method.
            return new NormalMethod(this.statistic.getKey(entryId));
        } else {
            // Subtracts one to skip the method column; table column 1 is value column 0.
            return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
        }
    }

    @Override
    public Column getColumn(int columnIndex) {
        // Index 0 is the statistic's key column; the remaining indexes follow the same minus-one
        // offset as getEntry.
        if (columnIndex == 0)
            return ((CallingMethodStatistic)this.statistic).getKeyColumn();
        else
            return ProviderUtils.getColumn((SelfAndTotalValueStatistic)this.statistic, columnIndex - 1);
    }

    @Override
    protected ResourceName getStatisticName() {
         // Ends the name with the element that creates the calling-method statistic in place of
         // this provider's element.
         return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatistic());
    }
}
