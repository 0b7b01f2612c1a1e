/*
 * Supplies a flat table of network operations gathered per class loader of the calling method,
 * read from a CallingMethodStatisticByClassLoader. The constructor puts a single class-loader
 * column in front of the self-and-total value spec. Because of that, getEntry and getColumn both
 * treat column 0 as the key and pass every later index, less one, to ProviderUtils.
 * getStatisticName names the statistic resource the base table provider reads from.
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

public final class CallingMethodStatisticByClassLoaderProvider
extends NetworkTableProvider<CallingMethodStatisticByClassLoader> {

    public CallingMethodStatisticByClassLoaderProvider(final ResourceName resourceName) {
        super(resourceName,
              I18n._t(I18n.TextType.XTBS, "Class Loaders"),
              "views/io_file_statistic.png",
              ProviderUtils.getSelfAndTotalSpec(
                  resourceName,
                  true,
                  SumBehavior.SUM_NONE,
                  I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "a method loaded by this class loader"))
              .prepend(
                  I18n._t(I18n.TextType.XCOL, "Class Loader"),
                  I18n._t(I18n.TextType.XTOL, "The class loader"),
                  73,
                  NormalClassLoader.class,
                  "class_loader"));
    }

    @Override
    protected ResourceName getStatisticName() {
        // The statistic sits beside this provider: same parent path, with the last element
        // replaced by a CreateCallingMethodStatisticByClassLoader element.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCallingMethodStatisticByClassLoader());
    }

    @Override
    public ProviderEntry getEntry(final int entryIndex, final int column) {
        if (column == 0) {
            // The row's key is wrapped as a NormalClassLoader entry for display.
            return new NormalClassLoader(this.statistic.getKey(entryIndex));
        } else {
            // Subtracting one maps table column 1 to value column 0, table column 2 to value
            // column 1, and so on.
            return ProviderUtils.<SelfAndTotalValueStatistic<?>>getEntry(entryIndex,
                                                                         column - 1,
                                                                         this.statistic,
                                                                         this);
        }
    }

    @Override
    public Column getColumn(final int column) {
        if (column == 0) {
            // The key column comes straight from the statistic, so its description matches the
            // rows that getEntry reads.
            return this.statistic.getKeyColumn();
        } else {
            return ProviderUtils.<Column,SelfAndTotalValueStatistic<?>>getColumn(column - 1,
                                                                                 this.statistic);
        }
    }

}
