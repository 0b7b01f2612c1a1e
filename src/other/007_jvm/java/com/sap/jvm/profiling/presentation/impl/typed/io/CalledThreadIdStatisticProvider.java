/*
 * Shows file I/O statistics with one row per thread, where each key is shown as two leading
 * columns: the thread id and a thread name. The constructor prepends the name column first and the
 * id column second, so the final order is ID, Name, then the value columns. getEntry and getColumn
 * handle indices 0 and 1 themselves and lower the rest by two; for example, display column 5 maps
 * to value column 3. Both key columns come from the one key column of type ThreadIdAndNameColumn.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadName;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link ITypeProvider} implementation that shows the {@link CalledThreadIdStatistic} .
 * 
 * 
 */
public final class CalledThreadIdStatisticProvider extends IOTableProvider<CalledThreadIdStatistic> {

    /**
     * Constructs a new {@link CalledThreadIdStatisticProvider} with the given {@link ResourceName}.
     * 
     * @param name
     *            The name of the provider.
     */
    public CalledThreadIdStatisticProvider(final ResourceName name) {
        // The id column is prepended last so it ends up first. It passes false, false as its final
        // flags, while the name column passes true, true.
        super(name, I18n._t(TextType.XTBS, "Threads by ID"), "views/thread_statistic.gif", ProviderUtils
            .getSelfAndTotalSpec(name, false, I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", //$NON-NLS-1$
                "this thread")).prepend(
            I18n._t(TextType.XCOL, "Name"), I18n._t(TextType.XTOL, "One name of the thread"), 1, true,
            NormalThreadName.class, "thread_name", true, true).prepend(I18n._t(TextType.XCOL, "ID"),
            I18n._t(TextType.XTOL, "The thread id"), 1, true, NormalThreadId.class, "thread_id", false, false));
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            // Column 0 shows the key's id.
            return new NormalThreadId(this.statistic.getKey(entryId).getId());
        }

        if (column == 1) {
            // Column 1 shows the same row key, rendered through getUTFName instead of its id.
            return new NormalThreadName(this.statistic.getKey(entryId).getUTFName());
        }

        // The offset of two accounts for both prepended key columns.
        return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
    }

    @Override
    public Column getColumn(final int columnIndex) {
        if (columnIndex == 0) {
            // The key column is cast to ThreadIdAndNameColumn to split it into its id and name
            // parts. A key column of any other type fails with ClassCastException.
            return ((ThreadIdAndNameColumn)this.statistic.getKeyColumn()).getIdColumn();
        }
        else if (columnIndex == 1) {
            return ((ThreadIdAndNameColumn)this.statistic.getKeyColumn()).getNameColumn();
        }

        // The same offset of two as getEntry, so both methods resolve each display index to the
        // same column.
        return ProviderUtils.getColumn(columnIndex - 2, this.statistic);
    }
    
    @Override
    protected ResourceName getStatisticName() {
        // Replaces the last element of this provider's name with the element that creates the
        // by-thread-id statistic.
        return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadIdStatistic());
    }

}
