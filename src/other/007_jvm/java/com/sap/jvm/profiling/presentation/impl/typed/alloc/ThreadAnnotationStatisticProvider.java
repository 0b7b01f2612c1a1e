/*
 * Supplies an allocation table that groups bytes and objects by the value of one thread
 * annotation. Its title, icon and key column all come from the annotation context that
 * ThreadAnnotationUtil derives from the snapshot resource. Index 0 is the annotation value, and
 * indices 1 and 2 are bytes and objects, passed to ProviderUtils with one subtracted. The
 * annotation slot in the resource name selects which statistic getStatisticName asks for.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.presentation.typed.ThreadAnnotationUtil;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadAnnotationContext;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.alloc.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ThreadAnnotationStatisticProvider extends AllocationTableProvider<ThreadAnnotationStatistic> {
    /**
     * Kept for getEntry, which attaches it to every annotation entry.
     */
    private final ThreadAnnotationContext context;
    
    public ThreadAnnotationStatisticProvider(ResourceName snapshotResource) {
        // The context is looked up repeatedly inside the super call because Java permits no
        // statement and no instance field access before super().
        super(snapshotResource, ThreadAnnotationUtil.getAnnotationTitle(snapshotResource), ThreadAnnotationUtil
                .getAnnotationIconKey(snapshotResource), ProviderUtils.getBytesAndObjectsSpec(snapshotResource)
                .prepend(ThreadAnnotationUtil.getContext(snapshotResource).getColumnDescription(),
                        ThreadAnnotationUtil.getContext(snapshotResource).getToolTip(),
                        269, NormalThreadAnnotation.class, ThreadAnnotationUtil
                                .getContext(snapshotResource).getKey()));
        context = ThreadAnnotationUtil.getContext(snapshotResource);
    }

    @Override
    public ProviderEntry getEntry(final int id, final int column) {
        if (column == 0) {
            // The key is shown through its toString form, together with the stored context.
            return new NormalThreadAnnotation(statistic.getKey(id).toString(), context);
        }
        // Only one key column precedes the pair, so column 1 becomes bytes and column 2 becomes
        // objects.
        return ProviderUtils.getEntry(id, column - 1, statistic, this);
    }

    @Override
    public Column getColumn(final int column) {
        if (column == 0) {
            return statistic.getKeyColumn();
        }
        return ProviderUtils.getColumn(statistic, column - 1);
    }

    @Override
    protected ResourceName getStatisticName() {
        // The slot is read from this provider's own resource name and carried into the creation
        // element, so each annotation slot gets its own statistic.
        final int annotationSlot = SnapshotResouceUtil.getAnnotationSlot(getResourceName());
        return getResourceName().stripLastElement().addElement(
                new Elements.CreateThreadAnnotationStatistic(annotationSlot));
    }

}
