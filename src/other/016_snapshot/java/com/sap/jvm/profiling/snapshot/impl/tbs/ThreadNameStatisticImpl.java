package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.tbs.ThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

/** 
 * Implementation for the {@link ThreadNameStatistic}.
 */
public class ThreadNameStatisticImpl extends ValueStatisticImpl<UTF8String, TimeAndDist> implements ThreadNameStatistic {

    
    /** 
     * Internal constructor for {@link ThreadNameStatisticImpl}.
     * @param name
     *            The resource name
     */
    protected ThreadNameStatisticImpl(ResourceName name) {
        // Keyed by thread name alone as UTF8String, while ThreadIdStatisticImpl keys by id and
        // name. Values and serializer are the same TimeAndDist pair.
        super(name, new UTF8StringColumn(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
    }
    
    /** 
     * Constructor which reads a ThreadNameStatisticImpl from a trace file.
     * @param reader
     *            The resource reader
     * @param name
     *            The resource name
     * @param pm
     *            The progress monitor
     * @throws IOException
     *             if a file access fails.
     */
    public ThreadNameStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter pm) throws IOException {
        this(name);
        // this(name) creates the columns before read fills them.
        read(reader, I18n._s("Reading the thread statistic ... (<%> %)"), pm); 
       
    }
    
    /** 
     * Creates a new {@link ThreadNameStatisticImpl}.
     * @param name
     *            The resource name.
     * @param pm
     *            The progress reporter
     * @return The {@link ThreadNameStatisticImpl}.
     * @throws IOException
     *             Could not load the {@link ThreadNameStatisticImpl}.
     */
    public static com.sap.jvm.profiling.snapshot.impl.tbs.ThreadNameStatisticImpl create(ResourceName name, ProgressReporter pm) throws IOException {
        PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, pm, I18n._s("Creating the thread statistic ... (<%> %)")); //$NON-NLS-1$
        // The fully qualified name refers to this same class.
        com.sap.jvm.profiling.snapshot.impl.tbs.ThreadNameStatisticImpl result = new com.sap.jvm.profiling.snapshot.impl.tbs.ThreadNameStatisticImpl(name);
        // The creator consumes the iterator and fills the empty result in place.
        new ThreadNameStatisticCreator<ThreadNameStatisticImpl>().fillInStatistic(result, it);
        return result;
    }
    
    @Override
    public void write(ResourceWriter writer, ProgressReporter pm) throws IOException {
        write(writer, I18n._s("Writing the thread statistic ... (<%> %)"), pm); //$NON-NLS-1$
    }
    
    

}
