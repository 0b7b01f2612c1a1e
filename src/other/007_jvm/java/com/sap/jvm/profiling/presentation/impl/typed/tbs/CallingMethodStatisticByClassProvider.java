/*
 * Presents a statistic keyed by class as a table with two leading columns, class type and class
 * name, in front of the self-and-total value columns. The type column is prepended last, so it
 * sits at index 0 with an empty header. Its value is computed from the row's key and is not stored
 * in the statistic. getEntry and getColumn shift every index above 1 down by two before calling
 * ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassProvider extends PerformanceHotspotTableProvider<CallingMethodStatisticByClass> {

    public CallingMethodStatisticByClassProvider(ResourceName resourceName) {
        // The second prepend puts the type column ahead of the name column, so type is column 0
        // and class is column 1; its header is the empty string and only the tooltip describes it.
        super(resourceName,
              I18n._t(TextType.XTBS, "Classes"),
              "views/class_statistic.gif",
              ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity (plural), ex: total time {0} were running", "methods of this class"), true, true)
                                   .prepend(I18n._t(TextType.XCOL,"Class"),
                                            I18n._t(TextType.XTOL,"The class name"),
                                            1,
                                            true,
                                            NormalClass.class,
                                            "class_name",
                                            true,
                                            true)
                                    .prepend("",
                                            I18n._t(TextType.XTOL,"The type of the class"),
                                            1,
                                            false,
                                            NormalClassType.class,
                                            "class_type",
                                            false,
                                            false));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            // The class type is not stored; it is worked out from the row's key each time through
            // determineClassType.
            return new NormalClassType(NormalClassType.ClassType.determineClassType(this.statistic.getKey(entryId)));
        } else
            if (column == 1) {
                // Column 1 wraps the same key as the class name entry.
                return new NormalClass(this.statistic.getKey(entryId));
            } else {
                // Two leading columns come before the values, so table column 2 is value column 0.
                return ProviderUtils.getEntry(entryId, column - 2, (SelfAndTotalValueStatistic)this.statistic, this);
            }
    }

    @Override
    public Column getColumn(int columnIndex) {
        // The type column has no backing statistic column because its values are derived, so null
        // is returned here for index 0.
        if (columnIndex == 0)
            return null;
        // Index 1 maps to the statistic's key column, which holds the classes.
        if (columnIndex == 1)
            return ((CallingMethodStatisticByClass)this.statistic).getKeyColumn();
        else
            return ProviderUtils.getColumn((SelfAndTotalValueStatistic)this.statistic, columnIndex - 2);
    }

    @Override
    protected ResourceName getStatisticName() {
         // Ends the name with the element that creates the by-class statistic in place of this
         // provider's element.
         return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByClass());
    }
}
