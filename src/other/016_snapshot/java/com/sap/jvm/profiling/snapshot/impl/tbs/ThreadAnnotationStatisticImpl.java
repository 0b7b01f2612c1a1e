package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.tbs.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

/** 
 * Implementation for {@link ThreadAnnotationStatistic}.
 * @see ThreadAnnotationStatistic
 */
public class ThreadAnnotationStatisticImpl extends ValueStatisticImpl<UTF8String, TimeAndDist> implements
                                                                                              ThreadAnnotationStatistic {

   
    /** 
     * Internal constructor for {@link ThreadAnnotationStatisticImpl}.
     * @param name
     *            The resource name
     */
    protected ThreadAnnotationStatisticImpl(ResourceName name) {
        // Keys are UTF8String, values TimeAndDist. The serializer must match the value column so
        // that a written statistic reads back with the same layout.
        super(name, new UTF8StringColumn(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
    }
    
    /** 
     * Constructor which reads a {@link ThreadAnnotationStatisticImpl} from a trace file.
     * @param reader
     *            The resource reader
     * @param name
     *            The resource name
     * @param pm
     *            The progress monitor
     * @throws IOException
     *             if a file access fails.
     */
    public ThreadAnnotationStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter pm) throws IOException {
        this(name);
        // this(name) sets up the columns before read fills them. The progress text comes from the
        // resource name, so each annotation statistic can report its own message.
        read(reader, ThreadAnnotationUtil.getReadText(name), pm);
    }
    
    /** 
     * Creates a new ({@link ThreadAnnotationStatisticImpl}).
     * @param name
     *            The resources name.
     * @param pm
     *            The progress reporter
     * @return The {@link ThreadAnnotationStatisticImpl}.
     * @throws IOException
     *             Could not load the {@link ThreadAnnotationStatisticImpl}.
     */
    public static ThreadAnnotationStatisticImpl create(ResourceName name, ProgressReporter pm) throws IOException {
        // Events of this resource are iterated and consumed by the creator below to fill the still
        // empty statistic.
        PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, pm, ThreadAnnotationUtil.getCreateText(name));
        ThreadAnnotationStatisticImpl result = new ThreadAnnotationStatisticImpl(name);
        // The result is filled in place and returned only after the creator has consumed the whole
        // iterator.
        new ThreadAnnotationStatisticCreator<ThreadAnnotationStatisticImpl>().fillInStatistic(result, it);
        return result;
    }
    
    @Override
    public void write(ResourceWriter writer, ProgressReporter pm) throws IOException {
        // The text comes from the resource name, as in the reading constructor, so read and write
        // messages stay paired.
        write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), pm);
    }

    @Override
    public int getAnnotationSlot() {
        // The slot is derived from the resource name on every call. Nothing is stored in the
        // instance, so it is neither written nor read.
        return SnapshotResouceUtil.getAnnotationSlot(getResourceName());
    }
}
