/*
 * Presents IO self-and-total values per thread annotation value, read from a calling thread
 * annotation statistic. The title, icon, performed-by text, column header, tooltip and column key
 * are all derived from the provider name through ThreadAnnotationUtil, so one class serves every
 * annotation kind. The annotation context is kept in a field so that getEntry can attach it to
 * each key entry and getStatisticName can use its slot. As in the other tables, index 0 is the key
 * and every other index is shifted down by one for ProviderUtils.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Calling threadAnnotation statistic provider, which includes statistics about the
 * access to IO.
 */
public final class CallingThreadAnnotationStatisticProvider
                  extends IOTableProvider<CallingThreadAnnotationStatistic>
{

    /**
     * Set once in the constructor from the provider name. Both getEntry and getStatisticName read
     * it, so it must be assigned before either is called.
     */
    private ThreadAnnotationContext context;

    /**
     * The name must be one that ThreadAnnotationUtil can turn into an annotation context, since
     * every label and the column key depend on it.
     */
    public CallingThreadAnnotationStatisticProvider(ResourceName name)
    {
        // The context is looked up once for each piece of the spec, because no local variable can
        // be stored before the super call.
        super
            (
             name,
             ThreadAnnotationUtil.getAnnotationTitle (name),
             ThreadAnnotationUtil.getAnnotationIconKey (name),
             ProviderUtils.getSelfAndTotalSpec
                             (name,
                              false,
                              ThreadAnnotationUtil.getContext (name).getPerformedByText()).
                prepend (ThreadAnnotationUtil.getContext (name).getColumnDescription(),
                         ThreadAnnotationUtil.getContext (name).getToolTip(),
                         1,
                         true,
                         NormalThreadAnnotation.class,
                         ThreadAnnotationUtil.getContext (name).getKey(),
                         true,
                         true));
        // Assigned after super because a field cannot be written before the superclass constructor
        // runs; it repeats the lookup done for the spec.
        context = ThreadAnnotationUtil.getContext (name);
    }

    //
    // IOTableProvider
    //

    /**
     * {@inheritDoc}
     */
    @Override
    public ProviderEntry getEntry(int entryId, int column)
    {
        // The key is turned into a string and paired with the stored context, so a row entry
        // carries both the annotation value and its kind.
        if (column == 0)
            return new NormalThreadAnnotation
            				   (statistic.getKey (entryId).toString(),
            				       	context);
        else
            return ProviderUtils.getEntry
                        (entryId,
                         column - 1,
                         statistic,
                         this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Column getColumn (int columnIndex)
    {
        // Column 0 is the statistic's key column; other indices are decremented to line up with
        // the self-and-total spec.
        if (columnIndex == 0)
            return statistic.getKeyColumn();
        else
            return ProviderUtils.getColumn (columnIndex - 1, statistic);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ResourceName getStatisticName()
    {
        // The stored context's slot is passed to the statistic's create element, so the statistic
        // is built for the same annotation slot that the provider name selected.
        return getResourceName().stripLastElement()
                                .addElement
                                  (new Elements.CreateCallingThreadAnnotationStatistic (context.getSlot()));
    }
}
