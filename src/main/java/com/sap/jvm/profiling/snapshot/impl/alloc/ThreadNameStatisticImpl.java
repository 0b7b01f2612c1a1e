package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;

import java.io.IOException;

/**
 * Implements the statistic based on the thread names
 */
public final class ThreadNameStatisticImpl extends ValueStatisticImpl<UTF8String, BytesAndObjects> implements ThreadNameStatistic
{
    
    /**
     * It is always necessary to create a valid resource name
     * @param name - the resource name
     */
    protected ThreadNameStatisticImpl(ResourceName name)
    {
        // Keys are the thread name alone, with no thread id. Threads with equal names share a key,
        // unlike ThreadIdStatisticImpl.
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
    public ThreadNameStatisticImpl(ResourceReader reader,
                                 ResourceName name,
                                 ProgressReporter reporter) throws IOException
    {
        // The columns and serializer must be set up by the protected constructor before read fills
        // them.
        this(name);
        // This progress text matches the one in ThreadIdStatisticImpl.
        read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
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
    public static ThreadNameStatisticImpl create(ResourceName name,
                                       ProgressReporter reporter) throws IOException
    {
        //Create Iterator
        AllocationValueIterator it = AllocationValueIterator.getEventIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
        //Create the statistic instance
        ThreadNameStatisticImpl result = new ThreadNameStatisticImpl(name);
        //Create the statistic
        new ThreadNameStatisticCreator<BytesAndObjects>().fillInStatistic(result, it);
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
        write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
    }

}
