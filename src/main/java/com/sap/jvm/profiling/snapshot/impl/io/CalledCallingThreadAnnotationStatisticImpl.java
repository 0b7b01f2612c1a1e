/*
 * Holds a statistic of I/O operations keyed by a thread annotation value as UTF8String, with self
 * and total values. Loading, creating and writing all take their progress texts from
 * ThreadAnnotationUtil, derived from the resource name. create feeds an IOValueIterator over the
 * named resource to the shared CalledCallingThreadAnnotationStatisticCreator instead of a local
 * collector. The annotation slot is also derived from the resource name, so the name determines
 * both the messages and the slot.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.io.CallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

/**
 * Impl for Statistic of I/O operations by thread annotation value.
 */
public class CalledCallingThreadAnnotationStatisticImpl extends SelfAndTotalValueStatisticImpl<UTF8String, IOOperations>
        implements CalledThreadAnnotationStatistic, CallingThreadAnnotationStatistic {

    /**
     * The key column holds annotation values, with two IOOperations value columns and their
     * serializer.
     */
    protected CalledCallingThreadAnnotationStatisticImpl(ResourceName name) {
        super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
    }

    public CalledCallingThreadAnnotationStatisticImpl(final ResourceReader reader, ResourceName name,
            ProgressReporter reporter) throws IOException {
        this(name);
        // The reading text depends on the resource name, so it is computed from the name passed
        // in. At this point the name is already stored by this(name).
        read(reader, ThreadAnnotationUtil.getReadText(name), reporter);
    }

    public static CalledCallingThreadAnnotationStatisticImpl create(final ResourceName name, ProgressReporter reporter)
            throws IOException {
        // The same name selects both the iterator source and the creation progress text.
        IOValueIterator it = new IOValueIterator(name, reporter, ThreadAnnotationUtil.getCreateText(name));
        CalledCallingThreadAnnotationStatisticImpl result = new CalledCallingThreadAnnotationStatisticImpl(name);
        // Collection is delegated to the generic thread-annotation creator, typed to IOOperations.
        new CalledCallingThreadAnnotationStatisticCreator<IOOperations>().fillInStatistic(result, it);
        return result;
    }

    public void write(final ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Uses the stored resource name, so the write text matches the name this statistic was
        // built or read under.
        write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), reporter);
    }

    public int getAnnotationSlot() {
        // The slot is recomputed from the resource name on each call rather than kept in a field.
        return SnapshotResouceUtil.getAnnotationSlot(getResourceName());
    }
}
