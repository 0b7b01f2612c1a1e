/*
 * Shows file I/O statistics with one row per thread name, and the name is the only key column.
 * Column 0 renders the key as a NormalThreadName. Every later index, in both getEntry and
 * getColumn, is lowered by one before ProviderUtils resolves it. The statistic resource is the
 * parent of this provider's name plus the element that creates the by-name statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link ITypeProvider} implementation that shows the {@link CalledThreadNameStatistic} .
 * 
 * 
 */
public final class CalledThreadNameStatisticProvider extends IOTableProvider<CalledThreadNameStatistic> {

    /**
     * Constructs a new {@link CalledThreadNameStatisticProvider} with the given {@link ResourceName}.
     * 
     * @param name
     *            The name of the provider.
     */
    public CalledThreadNameStatisticProvider(final ResourceName name) {
        // Only a name column is prepended, unlike the by-id view, which adds both an ID and a Name
        // column. The tooltip and key thread_name are the same as in that view.
        super(name, I18n._t(TextType.XTBS, "Threads by Name"), "views/thread_statistic.gif", ProviderUtils
            .getSelfAndTotalSpec(name, false, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
                "this thread")).prepend(
            I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 1, true,
            NormalThreadName.class, "thread_name", true, true));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            // The key is passed directly to the entry, with no getId or getUTFName step.
            return new NormalThreadName(this.statistic.getKey(entryId));
        }

        // The shift by one skips the name column; for example, display column 1 is value column 0.
        return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
    }

    @Override
    public Column getColumn(final int columnIndex) {
        if (columnIndex == 0) {
            // Returning the key column for index 0 keeps column indices aligned with getEntry.
            return this.statistic.getKeyColumn();
        }

        return ProviderUtils.getColumn(columnIndex - 1, this.statistic);
    }

    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element of this provider's name with the element that creates the
        // by-thread-name statistic.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadNameStatistic());
    }
}
