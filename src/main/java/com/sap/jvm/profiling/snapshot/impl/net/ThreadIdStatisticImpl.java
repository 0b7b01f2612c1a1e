/*
 * Holds network operations summed per thread, keyed by ThreadIdAndName, on top of
 * ValueStatisticImpl. The reading constructor loads it through the inherited read. create walks a
 * NetworkValueIterator over the named resource and hands the grouping by thread to the shared
 * ThreadIdStatisticCreator. write passes the inherited serializer its progress text.
 */
package com.sap.jvm.profiling.snapshot.impl.net;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.NetworkOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.NetworkOperationsSerializer;
import com.sap.jvm.profiling.snapshot.net.NetworkOperations;
import com.sap.jvm.profiling.snapshot.net.ThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

public final class ThreadIdStatisticImpl
extends ValueStatisticImpl<ThreadIdAndName, NetworkOperations> 
implements ThreadIdStatistic {
    
    /**
     * Sets up only the empty statistic with thread key column, operations column and serializer.
     */
    protected ThreadIdStatisticImpl(final ResourceName name) {
        super(name, 
              new ThreadIdAndNameColumnImpl(), 
              new NetworkOperationsColumnImpl(),
              new NetworkOperationsSerializer());
    }
    
    public ThreadIdStatisticImpl(final ResourceReader   reader, 
                                 final ResourceName     name, 
                                 final ProgressReporter reporter) 
    throws IOException {
        this(name);
        // read fills the columns created by this(name), so it must come second.
        read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
    }
    
    public static ThreadIdStatisticImpl create(final ResourceName     name,
                                               final ProgressReporter reporter) 
    throws IOException {
        final NetworkValueIterator it;
        it = new NetworkValueIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
        final ThreadIdStatisticImpl result = new ThreadIdStatisticImpl(name);
        // The generic creator decides how records are grouped per thread and totalled; this method
        // supplies only the iterator and the target.
        new ThreadIdStatisticCreator<NetworkOperations>().fillInStatistic(result, it);
        return result;
    }

    public void write(final ResourceWriter   writer,
                      final ProgressReporter reporter) 
    throws IOException {
        // Progress texts here and in the constructor are fixed, unlike the annotation statistic
        // whose texts depend on the resource name.
        write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
    }
}
