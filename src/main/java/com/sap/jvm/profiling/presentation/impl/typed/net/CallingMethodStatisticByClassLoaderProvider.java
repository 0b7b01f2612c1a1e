/*
 * Presents network operations grouped by the class loader of the calling method as a table: one
 * class-loader column, then self and total value columns. The constructor puts the class-loader
 * column in front of the self-and-total spec. getEntry and getColumn keep that layout: index 0
 * means the row key, and every other index is shifted down by one into the value statistic held in
 * the inherited statistic field. getStatisticName decides which statistic that field holds.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassLoaderProvider extends NetworkTableProvider<CallingMethodStatisticByClassLoader> {

    public CallingMethodStatisticByClassLoaderProvider(ResourceName resourceName) {
        super(resourceName, 
            I18n._t(I18n.TextType.XTBS, "Class Loaders"), 
            "views/io_file_statistic.gif", 
            ProviderUtils.getSelfAndTotalSpec(resourceName, true, SumBehavior.SUM_NONE, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}","a method loaded by this class loader"))
                .prepend(
                    I18n._t(I18n.TextType.XCOL, "Class Loader"), 
                    I18n._t(I18n.TextType.XTOL, "The class loader"),
                    73,
                    NormalClassLoader.class,
                    "class_loader"
                ) 
        );
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element of the resource name with the element that creates the
        // by-class-loader statistic.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByClassLoader());
    }

    @Override
    public ProviderEntry getEntry(int row, int column) {
        if (column == 0) {
            // Column 0 wraps the row key in a NormalClassLoader entry, which matches the entry
            // class declared for that column in the constructor.
            return new NormalClassLoader(statistic.getKey(row));
        }
        // The remaining columns shift down by one, so column 1 reads value column 0; the cast
        // requires a SelfAndTotalValueStatistic.
        return ProviderUtils.getEntry(row, column - 1, (SelfAndTotalValueStatistic)statistic, this);
    }

    @Override
    public Column getColumn(int columnIndex) {
        if (columnIndex == 0) {
            // The key column is returned unchanged, because this table has only one key column.
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
    }

}
