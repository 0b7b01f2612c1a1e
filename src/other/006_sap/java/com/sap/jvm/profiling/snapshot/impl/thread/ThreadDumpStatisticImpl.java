/*
 * Builds and stores a statistic keyed by thread index, with one value per thread of a single
 * thread dump. It is either restored from a stored resource by the reader constructor or built by
 * create from the dump the iterator currently points at. Both paths start from the protected
 * constructor, whose key column, value column and serializer fix the layout that read and write
 * share.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadDumpValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ThreadDumpValuesSerializer;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpStatistic;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.util.column.LongColumn;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;

import java.io.IOException;

public final class ThreadDumpStatisticImpl extends ValueStatisticImpl<Long, ThreadDumpValue> 
                                           implements ThreadDumpStatistic {
    /**
     * Sets a Long key column plus the thread-dump value column and serializer used for both
     * reading and writing.
     */
    protected ThreadDumpStatisticImpl(ResourceName name) {
        super(name,
              new LongColumn(),
              new ThreadDumpValuesColumnImpl(), 
              new ThreadDumpValuesSerializer());
    }

    public ThreadDumpStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
        this(name);
        // Fills this statistic from the reader, reporting progress under a localized message.
        read(reader, I18n.___2("Reading the thread dump ... (<%> %)"), reporter);
    }

    /**
     * Uses only the dump at the iterator's starting position and never advances it; each item
     * becomes one value collected under its thread index, with EMPTY as the collector's default
     * value.
     */
    public static ThreadDumpStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        ValueStatisticCollector<Long, ThreadDumpValue> collector =
            new ValueStatisticCollector<Long, ThreadDumpValue>(ThreadDumpValueImpl.EMPTY);
        ThreadDumpIterator it = new ThreadDumpIterator(name, reporter, I18n.___2("Creating the thread dump ... (<%> %)"));
        ThreadDump threadDump = it.getThreadDump();
        for (ThreadDumpItem threadDumpItem : threadDump.getThreadDumpItems()) {
            ThreadDumpValue val = new ThreadDumpValueImpl(threadDumpItem, threadDump, 1, name.getSession()); 
            collector.add(Long.valueOf(threadDumpItem.getThreadIndex()), val);
        }
        ThreadDumpStatisticImpl result = new ThreadDumpStatisticImpl(name);
        // The collector copies its gathered entries into the new statistic, which create then
        // returns.
        collector.fillStatistic(result);
        return result;
    }
    
    /**
     * Delegates to the base write with a localized progress message.
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        write(writer, I18n.___2("Writing the thread dump ... (<%> %)"), reporter);
    }
}
