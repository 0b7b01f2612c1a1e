package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.BytesAndObjectsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.BytesAndObjectsSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

/**
 * Implements the statistic based on a thread id and thread name
 * 
 */
public final class ThreadIdStatisticImpl extends ValueStatisticImpl<ThreadIdAndName, BytesAndObjects> implements ThreadIdStatistic
{

    /**
     * It is always necessary to create a valid resource name
     * @param name - the resource name
     */
    protected ThreadIdStatisticImpl(ResourceName name)
    {
        // Keys pair the thread id with the thread name. Two threads that share a name therefore
        // get separate keys, unlike ThreadNameStatisticImpl.
        super(name,
                new ThreadIdAndNameColumnImpl(),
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
    public ThreadIdStatisticImpl(ResourceReader reader,
                                 ResourceName name,
                                 ProgressReporter reporter) throws IOException
    {
        // The columns and serializer must be set up by the protected constructor before read fills
        // them.
        this(name);
        // This progress text is the same as the one ThreadNameStatisticImpl uses, so progress
        // output does not tell the two statistics apart.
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
    public static ThreadIdStatisticImpl create(ResourceName name,
                                       ProgressReporter reporter) throws IOException
    {
        //Create Iterator
        AllocationValueIterator it = AllocationValueIterator.getEventIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
        //Create the statistic instance
        ThreadIdStatisticImpl result = new ThreadIdStatisticImpl(name);
        //Create the statistic
        new ThreadIdStatisticCreator<BytesAndObjects>().fillInStatistic(result, it);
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
