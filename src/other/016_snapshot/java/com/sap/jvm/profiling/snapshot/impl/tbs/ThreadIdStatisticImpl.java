package com.sap.jvm.profiling.snapshot.impl.tbs;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndDistColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndDistSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.tbs.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.tbs.TimeAndDist;

import java.io.IOException;

/** 
 * Implementation for the {@link ThreadIdStatistic}.
 */
public class ThreadIdStatisticImpl extends ValueStatisticImpl<ThreadIdAndName, TimeAndDist> implements ThreadIdStatistic {

   
    /** 
     * Internal constructor for {@link ThreadIdStatisticImpl}.
     * @param name
     *            The resource name
     */
    protected ThreadIdStatisticImpl(ResourceName name) {
        // Keys combine thread id and name. The serializer handles the TimeAndDist values and must
        // match the value column for a written statistic to read back.
        super(name, new ThreadIdAndNameColumnImpl(), new TimeAndDistColumnImpl(), new TimeAndDistSerializer());
    }
    
    /** 
     * Constructor which reads an {@link ThreadIdStatisticImpl} from a trace file.
     * @param reader
     *            The resource reader
     * @param name
     *            The resource name
     * @param pm
     *            The progress monitor
     * @throws IOException
     *             if a file access fails.
     */
    public ThreadIdStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter pm) throws IOException {
        this(name);
        // this(name) creates the columns before read fills them. The message is identical to the
        // one in ThreadNameStatisticImpl.
        read(reader, I18n._s("Reading the thread statistic ... (<%> %)"), pm); 
    }
    
    /** 
     * Creates a new {@link ThreadIdStatisticImpl}.
     * @param name
     *            The resource name.
     * @param pm
     *            The progress reporter
     * @return The {@link ThreadIdStatisticImpl}.
     * @throws IOException
     *             Could not load the {@link ThreadIdStatisticImpl}.
     */
    public static ThreadIdStatisticImpl create(ResourceName name, ProgressReporter pm) throws IOException {
        // The message is the same as in ThreadNameStatisticImpl, so progress output does not show
        // which thread statistic is being built.
        PerformanceValueIterator it = PerformanceValueIterator.getEventIterator(name, pm, I18n._s("Creating the thread statistic ... (<%> %)")); //$NON-NLS-1$
        ThreadIdStatisticImpl result = new ThreadIdStatisticImpl(name);
        
        // The creator consumes the iterator and fills the empty result in place.
        new ThreadIdStatisticCreator<ThreadIdStatisticImpl>().fillInStatistic(result, it);
        return result;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter pm) throws IOException {
        write(writer, I18n._s("Writing the thread statistic ... (<%> %)"), pm); //$NON-NLS-1$
    }
    
    
}
