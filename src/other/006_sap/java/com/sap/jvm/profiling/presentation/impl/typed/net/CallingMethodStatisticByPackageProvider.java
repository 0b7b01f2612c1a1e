/*
 * Supplies a flat, non-hierarchical table of network operations gathered per package of the
 * calling method, read from a CallingMethodStatisticByPackage. A single package column is put in
 * front of the self-and-total value spec. getEntry and getColumn treat index 0 as the key and send
 * every other index, less one, to ProviderUtils. getStatisticName names the statistic resource the
 * base table provider reads. Unlike the hierarchical package tree, rows are plain NormalPackage
 * entries with no leaf flag.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.net.CallingMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.net.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CallingMethodStatisticByPackageProvider
extends NetworkTableProvider<CallingMethodStatisticByPackage> {
    public CallingMethodStatisticByPackageProvider(final ResourceName resourceName) {
        super(resourceName,
              I18n._t(I18n.TextType.XTBS, "Packages (Flat)"),
              "views/io_file_statistic.png",
              ProviderUtils.getSelfAndTotalSpec(
                  resourceName,
                  true,
                  SumBehavior.SUM_NONE,
                  I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method part of this package"))
              .prepend(
                  I18n._t(I18n.TextType.XCOL, "Package"),
                  I18n._t(I18n.TextType.XTOL, "The package name"),
                  73,
                  NormalPackage.class,
                  "package"));
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element of this provider's resource name with a
        // CreateCallingMethodStatisticByPackage element, keeping the same parent.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByPackage());
    }

    @Override
    public ProviderEntry getEntry(final int entryIndex, final int column) {
        if (column == 0) {
            // The row's package key is shown as a NormalPackage entry.
            return new NormalPackage(this.statistic.getKey(entryIndex));
        } else {
            // Values are indexed after the package column; for example, table column 2 reads value
            // column 1.
            return ProviderUtils.<SelfAndTotalValueStatistic<?>>getEntry(entryIndex,
                                                                         column - 1,
                                                                         this.statistic,
                                                                         this);
        }
    }

    @Override
    public Column getColumn(final int column) {
        if (column == 0) {
            // Returns the statistic's key column unchanged for the package column.
            return this.statistic.getKeyColumn();
        } else {
            // Applies the same one-column shift as getEntry so that header and cell always refer
            // to the same value.
            return ProviderUtils.<Column,SelfAndTotalValueStatistic<?>>getColumn(column - 1,
                                                                                 this.statistic);
        }
    }
}
