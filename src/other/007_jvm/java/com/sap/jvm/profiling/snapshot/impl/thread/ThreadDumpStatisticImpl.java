/*
 * Holds thread dump values keyed by thread index, stored as a long key column plus a value column
 * with its serializer. An instance is either read back from a resource through the reading
 * constructor or built by create. create walks every thread dump value with an iterator, groups
 * the values in a collector by the thread index of each value's item, and copies the collector
 * into a new, empty statistic. write is the persisting counterpart of the reading constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.LongColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadDumpValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ThreadDumpValuesSerializer;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpStatistic;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;

import java.io.IOException;

public final class ThreadDumpStatisticImpl extends ValueStatisticImpl<Long, ThreadDumpValue> implements ThreadDumpStatistic {

    /**
     * Builds an empty statistic; the data arrives later, either through read or through the
     * collector.
     */
    protected ThreadDumpStatisticImpl(ResourceName name) {
        super(name,
                new LongColumn(),
                new ThreadDumpValuesColumnImpl(),
                new ThreadDumpValuesSerializer());
    }
    
    public ThreadDumpStatisticImpl(final ResourceReader reader, final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        this(resourceName);
        read(reader, I18n.___2("Reading the thread dump ... (<%> %)"), progressReporter);
    }
    
    public static ThreadDumpStatisticImpl create(final ResourceName resourceName, final ProgressReporter progressReporter) throws IOException {
        final ThreadDumpValueIterator it = new ThreadDumpValueIterator(resourceName,
                                                                        progressReporter, I18n.___2("Creating the thread dump ... (<%> %)"));
        final ValueStatisticCollector<Long, ThreadDumpValue> collector = new ValueStatisticCollector<Long, ThreadDumpValue>(ThreadDumpValueImpl.EMPTY);
        while (it.next() != false) {
            ThreadDumpValue val = it.getValue();
            // The thread index is boxed as a Long to match the key column, so values that share a
            // thread index share a key.
            collector.add(Long.valueOf(val.getThreadDumpItem().getThreadIndex()), val);
        }

        ThreadDumpStatisticImpl result = new ThreadDumpStatisticImpl(resourceName);
        // The statistic is filled only after the iterator is exhausted, so it reflects every value
        // the loop saw.
        collector.fillStatistic(result);
        return result;
    }
    
    public void write(final ResourceWriter writer, final ProgressReporter progressReporter) throws IOException {
        write(writer, I18n.___2("Writing the thread dump ... (<%> %)"), progressReporter);
    }


}
