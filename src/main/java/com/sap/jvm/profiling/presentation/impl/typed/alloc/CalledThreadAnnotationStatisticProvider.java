/*
 * Supplies a flat allocation table keyed by thread annotation. Its title, icon, key-column text,
 * tooltip and key all come from the annotation context derived from the resource name. Because the
 * super call must come first, the context is looked up several times inside the constructor
 * arguments and only afterwards cached in the context field. Column 0 turns the row key into text
 * paired with that context, and other columns go to ProviderUtils one index lower. The statistic
 * is named by the annotation slot of the resource, so each slot maps to its own statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.impl.typed.SumBehavior;
import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Thread Annotation statistics of a profiling session.
 */
public final class CalledThreadAnnotationStatisticProvider extends
    AllocationTableProvider<CalledThreadAnnotationStatistic> {

    /**
     * Cached once in the constructor and shared by every NormalThreadAnnotation entry this
     * provider creates.
     */
    private final ThreadAnnotationContext context;

    /**
     * Constructor.
     * @param resourceName the resource name
     */
    public CalledThreadAnnotationStatisticProvider(final ResourceName resourceName) {
        super(
            resourceName,
            ThreadAnnotationUtil.getAnnotationTitle(resourceName),
            ThreadAnnotationUtil.getAnnotationIconKey(resourceName),
            ProviderUtils.getSelfAndTotalSpec(
                resourceName,
                ThreadAnnotationUtil.getContext(resourceName).getPerformedByText(),
                false,
                false,
                SumBehavior.SUM_SELF
                ).prepend(
                    ThreadAnnotationUtil.getContext(resourceName).getColumnDescription(),
                    ThreadAnnotationUtil.getContext(resourceName).getToolTip(),
                    73,
                    NormalThreadAnnotation.class,
                    ThreadAnnotationUtil.getContext(resourceName).getKey()
                    ));
        // Assigned only after super returns, since Java allows no field access before the
        // superclass constructor has run.
        context = ThreadAnnotationUtil.getContext(resourceName);
    }

    @Override
    public final ProviderEntry getEntry(final int row, final int column) {
        if (column == 0) {
            // The key is converted with toString, so whatever its type, the entry receives its
            // text form together with the cached context.
            return new NormalThreadAnnotation(statistic.getKey(row).toString(), context);
        }

        return ProviderUtils.getEntry(row, column - 1, statistic, this);
    }

    @Override
    public final Column getColumn(final int column) {
        if (column == 0) {
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(statistic, column - 1);
    }

    @Override
    protected final ResourceName getStatisticName() {
        // The slot is read from this provider's resource name and passed into the creating
        // element, so different slots yield different statistic names.
        final int slot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
        return getResourceName().stripLastElement().addElement(new Elements.CreateCalledThreadAnnotationStatistic(slot));
    }
}
