/*
 * Builds, reads and writes a self-and-total statistic of blocking per thread annotation value,
 * keyed by UTF8String. It implements both the called and the calling interfaces, so one object
 * answers both views. Unlike the blocked statistics, create reads events from
 * SynchronizationBlockingEventIteratorImpl. It hands them to the shared called/calling annotation
 * creator, which fills an empty instance. The progress texts and the annotation slot both come
 * from the resource name.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Wraps the called calling thread statistic related to a thread annotation in case of blocking events.
 *
 */
public class BlockingCalledCallingThreadAnnotationStatisticImpl extends SelfAndTotalValueStatisticImpl<UTF8String, TimeAndCount>
                                                                implements BlockingCalledThreadAnnotationStatistic,
                                                                           BlockingCallingThreadAnnotationStatistic
{
    /**
     * Two TimeAndCount columns are passed because the self-and-total base keeps two values per
     * key, while one serializer handles both.
     */
    protected BlockingCalledCallingThreadAnnotationStatisticImpl(ResourceName name)
    {
        super(name,
              new UTF8StringColumn(),
              new TimeAndCountColumnImpl(),
              new TimeAndCountColumnImpl(),
              new TimeAndCountSerializer());
    }

    public BlockingCalledCallingThreadAnnotationStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
    {
        this(name);
        // Columns must be set by this(name) before read runs; the progress text depends on the
        // annotation name.
        read(reader, ThreadAnnotationUtil.getReadText(name), reporter);
    }

    public static BlockingCalledCallingThreadAnnotationStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException
    {
        // The blocking-event iterator takes no boolean flag, unlike the iterator used by the
        // blocked statistics.
        SynchronizationBlockingEventIteratorImpl it = new SynchronizationBlockingEventIteratorImpl(name, reporter, ThreadAnnotationUtil.getCreateText(name));

        BlockingCalledCallingThreadAnnotationStatisticImpl result = new BlockingCalledCallingThreadAnnotationStatisticImpl(name);

        // The creator decides how each event's value is split between the two value columns for
        // each annotation; this class only provides the target.
        new CalledCallingThreadAnnotationStatisticCreator<TimeAndCount>().fillInStatistic(result, it);

        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        // The write text comes from the stored resource name, so it matches the read and create
        // texts for the same annotation.
        write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), reporter);
    }

    public int getAnnotationSlot()
    {
        // The slot is parsed from the resource name on every call rather than cached, unlike the
        // blocked annotation statistic; each call returns the same result as long as the name is
        // unchanged.
        return SnapshotResouceUtil.getAnnotationSlot(getResourceName());
    }
}
