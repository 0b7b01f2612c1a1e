/*
 * Shows file I/O statistics as a flat table with one row per method. The constructor puts a method
 * key column in front of the self-and-total value columns. getEntry renders column 0 as the row's
 * method and lowers every other index by one before ProviderUtils resolves it. getStatisticName
 * places the statistic resource under the same parent as this provider.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link ITypeProvider} implementation that shows the {@link CalledMethodStatistic}.
 * 
 * 
 */
public final class CalledMethodStatisticProvider extends IOTableProvider<CalledMethodStatistic> {

    /**
     * Constructs a new {@link CalledMethodStatisticProvider} with the given {@link ResourceName}.
     * 
     * @param name
     *            The name of the provider.
     */
    public CalledMethodStatisticProvider(final ResourceName name) {
        // The second getSelfAndTotalSpec argument is true, as in the flat package view. The key
        // column type NormalMethod matches the entry that getEntry builds for column 0.
        super(name, I18n._t(TextType.XTBS, "Methods (Flat)"), "views/method_statistic_called.png", ProviderUtils
            .getSelfAndTotalSpec(name, true, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
                "this method")).prepend(
            I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 1, true, NormalMethod.class,
            "method", true, true));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            return new NormalMethod(this.statistic.getKey(entryId));
        }

        // The shift by one skips the method key column; for example, display column 2 reads value
        // column 1.
        return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
    }

    @Override
    public Column getColumn(final int columnIndex) {
        // Returns null for every index, including the key column. The other table providers here
        // instead return the key column and shifted value columns.
        return null;
    }

    @Override
    protected ResourceName getStatisticName() {
        // Drops the last element of this provider's name and appends the element that creates the
        // called-method statistic.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatistic());
    }

}
