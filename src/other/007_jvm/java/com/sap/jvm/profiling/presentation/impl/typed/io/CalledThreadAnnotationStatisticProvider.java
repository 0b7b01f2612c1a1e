/*
 * Shows file I/O statistics as a table with one row per value of a thread annotation, and the
 * provider's resource name decides which annotation that is. ThreadAnnotationUtil derives the
 * title, the icon key and a ThreadAnnotationContext from that name. The context supplies the key
 * column's text, tooltip and key. Its slot selects the statistic in getStatisticName, and it is
 * attached to every entry in column 0. The remaining columns are lowered by one before
 * ProviderUtils resolves them.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * The {@link ITypeProvider} implementation that shows the {@link CalledThreadAnnotationStatistic}.
 * 
 * 
 */
public final class CalledThreadAnnotationStatisticProvider extends IOTableProvider<CalledThreadAnnotationStatistic> {

    /**
     * Stored so that getEntry and getStatisticName use a context derived from the same name as the
     * column spec.
     */
    private final ThreadAnnotationContext context;

    /**
     * Constructs a new {@link CalledThreadAnnotationStatisticProvider} with the given {@link ResourceName}.
     * 
     * @param name
     *            The name of the provider.
     */
    public CalledThreadAnnotationStatisticProvider(final ResourceName name) {
        // The context is fetched several times in this call because a field cannot be assigned
        // before super runs. The field is set just afterward.
        super(name, ThreadAnnotationUtil.getAnnotationTitle(name), ThreadAnnotationUtil.getAnnotationIconKey(name),
            ProviderUtils.getSelfAndTotalSpec(name, false,
                ThreadAnnotationUtil.getContext(name).getPerformedByText()).prepend(
                ThreadAnnotationUtil.getContext(name).getColumnDescription(),
                ThreadAnnotationUtil.getContext(name).getToolTip(), 1, true, NormalThreadAnnotation.class,
                ThreadAnnotationUtil.getContext(name).getKey(), true, true));
        this.context = ThreadAnnotationUtil.getContext(name);

    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column) {
        if (column == 0) {
            // The key is turned into a string with toString, and the annotation entry carries the
            // context along with that text.
            return new NormalThreadAnnotation(this.statistic.getKey(entryId).toString(), this.context);
        }

        // The index is lowered by one because display column 0 is the annotation key.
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
        // The context's slot is passed to the statistic element, so providers for different
        // annotation slots build different statistic names.
        return this.getResourceName().stripLastElement()
            .addElement(new Elements.CreateCalledThreadAnnotationStatistic(this.context.getSlot()));
    }

}
