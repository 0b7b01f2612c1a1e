/*
 * Builds and persists a statistic of blocking time and count per thread annotation string, for one
 * annotation slot. The slot is taken from the resource name when the object is made, and the
 * progress texts for read, create and write also come from ThreadAnnotationUtil based on that
 * name. create hands the event iterator and the empty result to ThreadAnnotationStatisticCreator,
 * which fills it in; the reading constructor restores a statistic stored by write.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public final class BlockingThreadAnnotationStatisticImpl
        extends
            ValueStatisticImpl<UTF8String, TimeAndCount>
        implements
            BlockingThreadAnnotationStatistic {
    
    /**
     * Computed once from the resource name in the constructor and never changed; getAnnotationSlot
     * returns it.
     */
    private final int slot;

    /**
     * Every instance passes through here, so the slot is set whether the statistic is read or
     * created.
     */
    protected BlockingThreadAnnotationStatisticImpl(ResourceName id) {
        super(id, new UTF8StringColumn(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
        this.slot = SnapshotResouceUtil.getAnnotationSlot(id);
    }

    /**
     * Reads a blocking thread annotation statistic from the given reader.
     */
    public BlockingThreadAnnotationStatisticImpl(  ResourceReader reader, ResourceName id, 
                                                ProgressReporter progress) throws IOException {
        // The delegation comes first so that the columns, serializer and slot are ready before
        // read.
        this(id);
        // The progress text is derived from the id rather than fixed, so it can differ by slot.
        read(reader, ThreadAnnotationUtil.getReadText(id), progress);
    }

    /**
     * Creates a {@link BlockingThreadAnnotationStatisticImpl} from the blocking events.
     * 
     * @param id
     *            the id of the blocking thread annotation statistic
     * @param progress
     *            the progress reporter
     * @return the filled blocking thread annotation statistic
     * @throws IOException
     *             if any error occurs
     */
    public static BlockingThreadAnnotationStatisticImpl create(ResourceName id, ProgressReporter progress) 
            throws IOException {
        // The iterator reads the blocking events named by id; its progress text is likewise
        // derived from the id.
        SynchronizationBlockingEventIteratorImpl it = new SynchronizationBlockingEventIteratorImpl(
            id, progress, ThreadAnnotationUtil.getCreateText(id));
        BlockingThreadAnnotationStatisticImpl result = new BlockingThreadAnnotationStatisticImpl(id);
        // The creator fills result in place from the iterator, and the same object is returned.
        new ThreadAnnotationStatisticCreator<TimeAndCount>().fillInStatistic(result, it);
        return result;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter progress)
            throws IOException {
        // Uses getResourceName() for the text, so the text matches the id the statistic was made
        // with.
        write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), progress);
    }

    @Override
    public int getAnnotationSlot() {
        return slot;
    }
}
