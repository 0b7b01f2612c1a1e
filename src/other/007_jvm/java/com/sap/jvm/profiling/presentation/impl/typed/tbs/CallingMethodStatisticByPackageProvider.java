/*
 * Presents a statistic keyed by package as a flat table. Each row gathers the methods of one
 * package and is not nested under parent packages. A single package column comes first, followed
 * by the self-and-total value columns. getEntry and getColumn both map index 0 to the key and pass
 * every higher index, reduced by one, to ProviderUtils. getStatisticName derives the name of the
 * backing statistic from this provider's resource name.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByPackageProvider extends PerformanceHotspotTableProvider<CallingMethodStatisticByPackage> {

    public CallingMethodStatisticByPackageProvider(ResourceName resourceName) {
        super(resourceName,
              I18n._t(TextType.XTBS, "Packages (Flat)"),
              "types/package.gif",
              ProviderUtils.getSelfAndTotalSpec(resourceName, I18n.__("Entity (plural), ex: total time {0} were running", "methods in this package"), true, true)
                                   .prepend(I18n._t(TextType.XCOL,"Package"),
                                            I18n._t(TextType.XTOL,"The package"),
                                            1,
                                            true,
                                            NormalPackage.class,
                                            "package",
                                            true,
                                            true));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            // Column 0 wraps the row's key as the displayed package.
            return new NormalPackage(this.statistic.getKey(entryId));
        } else {
            // Subtracts one to skip the package column; table column 1 is value column 0.
            return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)this.statistic, this);
        }
    }

    @Override
    public Column getColumn(int columnIndex) {
        // Index 0 is the statistic's key column; the other indexes follow the same minus-one
        // offset as getEntry.
        if (columnIndex == 0)
            return ((CallingMethodStatisticByPackage)this.statistic).getKeyColumn();
        else
            return ProviderUtils.getColumn((SelfAndTotalValueStatistic)this.statistic, columnIndex - 1);
    }

    @Override
    protected ResourceName getStatisticName() {
         // Replaces the last name element with the element that creates the flat package
         // statistic.
         return getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackage());
    }
}
