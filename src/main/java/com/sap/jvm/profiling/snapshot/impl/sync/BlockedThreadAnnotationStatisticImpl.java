/*
 * Holds blocking time and count per thread annotation value, keyed by UTF8String, for one
 * annotation slot. The slot is read from the resource name when the object is built and kept in a
 * field, so it stays fixed for that instance. Loading goes through the reader, and create fills an
 * empty instance from synchronization events through the shared thread-annotation creator. The
 * progress texts for reading, creating and writing come from ThreadAnnotationUtil, based on the
 * resource name rather than on fixed strings.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;
import com.sap.jvm.profiling.snapshot.sync.BlockedThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Wraps the blocking time of thread annotations into a separate class.
 *
 */
public final class BlockedThreadAnnotationStatisticImpl extends ValueStatisticImpl<UTF8String,TimeAndCount>
                                                        implements BlockedThreadAnnotationStatistic
{
    /**
     * Annotation slot parsed once from the resource name in the constructor; final, so a given
     * instance always reports the same slot.
     */
    private final int slot;
    
    protected BlockedThreadAnnotationStatisticImpl(ResourceName name)
    {
        super(name,
              new UTF8StringColumn(),
              new TimeAndCountColumnImpl(),
              new TimeAndCountSerializer());

        // The slot is taken from the same name the base class stores, so getAnnotationSlot and the
        // stored resource name stay consistent.
        slot = SnapshotResouceUtil.getAnnotationSlot(name);
    }
    
    public BlockedThreadAnnotationStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
    {
        this(name);

        // The progress text depends on the name, so each annotation slot reports its own message.
        read(reader, ThreadAnnotationUtil.getReadText(name), reporter);
    }
    
    public static BlockedThreadAnnotationStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException
    {
        // The trailing argument is false, as for the other blocked statistics; the creation text
        // is derived from the name.
        SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter, ThreadAnnotationUtil.getCreateText(name), false);

        BlockedThreadAnnotationStatisticImpl result = new BlockedThreadAnnotationStatisticImpl(name);
        
        // The creator walks the iterator and puts the per-annotation sums into the empty result;
        // the grouping by annotation value is done there, not in this class.
        new ThreadAnnotationStatisticCreator<TimeAndCount>().fillInStatistic(result, it);
        
        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        // Takes the name from getResourceName so the write text matches the resource this instance
        // was built for.
        write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), reporter);
    }

    public int getAnnotationSlot()
    {
        // Returns the cached slot and does not parse the name again on each call.
        return slot;
    }
}
