package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.ThreadAnnotationStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.ThreadAnnotationUtil;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadAnnotationStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResouceUtil;

import java.io.IOException;

/**
 * Implements {@link ThreadAnnotationStatistic}
 * 
 * @see ThreadAnnotationStatistic
 */
public final class ThreadAnnotationStatisticImpl extends ValueStatisticImpl<UTF8String, BytesAndObjects> implements ThreadAnnotationStatistic
{
    
    /**
     * It is always necessary to create a valid resource name
     * @param name - the resource name
     */
    protected ThreadAnnotationStatisticImpl(ResourceName name)
    {
        // Keys are annotation values held as UTF8String and values are BytesAndObjects. This is
        // the same column and serializer set as ThreadNameStatisticImpl, so only the resource name
        // tells the two apart.
        super(name,
                new UTF8StringColumn(),
                new BytesAndObjectsColumnImpl(),
                new BytesAndObjectsSerializer());
    }
    
    /**
     * Create the statistic with a given reader, resource name and the progress
     * reporter.
     * 
     * @param reader - the reader instance
     * @param name - the resource name of the statistic
     * @param reporter - the progress report
     * 
     * @throws IOException - if reading fails
     */
    public ThreadAnnotationStatisticImpl(ResourceReader reader,
                                 ResourceName name,
                                 ProgressReporter reporter) throws IOException
    {
        // The columns and serializer must exist before read fills them, so the protected
        // constructor runs first.
        this(name);
        // The progress text comes from the resource name rather than a fixed string, so each
        // annotation resource reports its own text.
        read(reader, ThreadAnnotationUtil.getReadText(name), reporter);
    }
    
    /**
     * Generates the statistic
     * 
     * @param name - the resource name that the statistic has later
     * @param reporter - the progress reporter
     * 
     * @return - the statistic
     * @throws IOException - if reading the underlying heap dump fails
     */
    public static ThreadAnnotationStatisticImpl create(ResourceName name,
                                       ProgressReporter reporter) throws IOException
    {
        //Create Iterator
        AllocationValueIterator it = AllocationValueIterator.getEventIterator(name, reporter, ThreadAnnotationUtil.getCreateText(name));
        //Create the statistic instance
        ThreadAnnotationStatisticImpl result = new ThreadAnnotationStatisticImpl(name);
        //Create the statistic
        new ThreadAnnotationStatisticCreator<BytesAndObjects>().fillInStatistic(result, it);
        //Return
        return result;
    }
    
    /**
     * Writes the statistic 
     * 
     * @param writer - the writer
     * @param reporter - progress reporter
     * 
     * @throws IOException - if writing fails 
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        //Write the statistic
        write(writer, ThreadAnnotationUtil.getWriteText(getResourceName()), reporter);
    }

    /**
     * The slot is not stored in the instance. It is derived from the resource name on every call,
     * so two instances with equal names report the same slot.
     */
    public int getAnnotationSlot() {
        return SnapshotResouceUtil.getAnnotationSlot(getResourceName());
    }

}
