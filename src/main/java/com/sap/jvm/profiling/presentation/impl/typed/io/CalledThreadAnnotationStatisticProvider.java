/*
 * Builds a table of I/O values grouped by thread annotation, where the title, icon, key column
 * text, tooltip, key and performed-by text all come from the ThreadAnnotationContext that
 * ThreadAnnotationUtil resolves from the resource name. Column 0 shows the annotation value, and
 * every higher index is reduced by one and handed to ProviderUtils for the self and total values.
 * The context's slot also picks which annotation statistic getStatisticName requests.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.io.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.io.Elements;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class CalledThreadAnnotationStatisticProvider extends IOTableProvider<CalledThreadAnnotationStatistic>
{
    /**
     * Resolved once from the resource name after the superclass constructor returns, then used for
     * every key entry and for the slot in getStatisticName.
     */
    private final ThreadAnnotationContext context;
    
    public CalledThreadAnnotationStatisticProvider(final ResourceName resourceName)
    {
        // The context is looked up again for each argument because an instance field cannot be
        // read before the superclass constructor has run.
        super                 
          (resourceName,
           ThreadAnnotationUtil.getAnnotationTitle(resourceName),
           ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
           ProviderUtils.getSelfAndTotalSpec(resourceName, false, SumBehavior.SUM_SELF, ThreadAnnotationUtil.getContext(resourceName).getPerformedByText())
              .prepend
                (ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(), 
                 ThreadAnnotationUtil.getContext(resourceName).getToolTip(),                                                      
                 73,
                 NormalThreadAnnotation.class,                         
                 ThreadAnnotationUtil.getContext(resourceName).getKey()
                )
          );
        context = ThreadAnnotationUtil.getContext(resourceName);
    }

    @Override
    public ProviderEntry getEntry(final int entryId, final int column)
    {
        if (column == 0)
        {
            // The key is converted with toString and paired with the context, so each entry
            // carries the annotation kind along with its value.
            return new NormalThreadAnnotation(statistic.getKey(entryId).toString(), context);
        }
        else
        {
            return ProviderUtils.getEntry(entryId, column - 1, (SelfAndTotalValueStatistic)statistic, this);
        }
    }

    @Override
    public Column getColumn(final int columnIndex)
    {
        if (columnIndex == 0)
        {
            return statistic.getKeyColumn();
        }
        else
        {
            return ProviderUtils.getColumn(columnIndex - 1, (SelfAndTotalValueStatistic)statistic);
        }
    }

    @Override
    protected ResourceName getStatisticName()
    {
        // Swaps the last resource name element for a request of the annotation statistic stored in
        // the context's slot.
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadAnnotationStatistic(context.getSlot()));
    }
}
