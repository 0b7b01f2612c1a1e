/*
 * Presents a statistic keyed by class loader as a table. The header text is phrased in the plural
 * because each row gathers the methods of one class loader. A single class-loader column comes
 * first, followed by the self-and-total value columns. getEntry and getColumn both map index 0 to
 * the key and pass every higher index, reduced by one, to ProviderUtils. getStatisticName derives
 * the name of the backing statistic from this provider's own resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByClassLoaderProvider extends PerformanceHotspotTableProvider<CallingMethodStatisticByClassLoader> {

    public CallingMethodStatisticByClassLoaderProvider(final ResourceName resourceName) {
        super(resourceName,
              I18n._t(TextType.XTBS, "Class Loaders"),
              "types/class_loader.gif",
              ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity (plural), ex: total time {0} were running", "methods of this class loader"), true, true)
                                   .prepend(I18n._t(TextType.XCOL,"Class Loader"),
                                            I18n._t(TextType.XTOL,"The class loader"),
                                            1,
                                            true,
                                            NormalClassLoader.class,
                                            "class_loader",
                                            true,
                                            true));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            // Column 0 wraps the row's key, the class loader, as the displayed entry.
            return new NormalClassLoader(this.statistic.getKey(entryId));
        } else {
            // Subtracts one to skip the class-loader column; table column 2 is value column 1.
            return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
        }
    }

    @Override
    public Column getColumn(int columnIndex) {
        // Index 0 is the statistic's key column; the remaining indexes are shifted down by one,
        // the same as in getEntry.
        if (columnIndex == 0)
            return ((CallingMethodStatisticByClassLoader)this.statistic).getKeyColumn();
        else
            return ProviderUtils.getColumn((SelfAndTotalValueStatistic)this.statistic, columnIndex - 1);
    }

    @Override
    protected ResourceName getStatisticName() {
         // Replaces the last name element with the element that creates the by-class-loader
         // statistic, keeping the rest of the path.
         return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByClassLoader());
    }
}
