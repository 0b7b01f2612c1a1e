/*
 * Holds a statistic of I/O operations keyed by file name as UTF8String, with a self value and a
 * total value per name. It is either read from a ResourceReader or built by create. create
 * iterates an IOValueIterator over the named resource and lets the private Creator collect
 * per-file totals, self values and overall sums. write stores it back. All paths use the column
 * and serializer layout set in the protected constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.SelfAndTotalStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledFileStatistic;
import com.sap.jvm.profiling.snapshot.io.CallingFileStatistic;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

/** 
 * Implementation of {@code CalledFileStatistic} and {@code CallingFileStatistic}
 */
public final class CalledCallingFileStatisticImpl extends SelfAndTotalValueStatisticImpl<UTF8String, IOOperations> implements CalledFileStatistic, CallingFileStatistic {

    /**
     * Key column holds file names. The two IOOperations columns and the serializer are used for
     * both reading and writing.
     */
    protected CalledCallingFileStatisticImpl(ResourceName name) {
        super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(),
                new IOOperationsSerializer());
    }

    public CalledCallingFileStatisticImpl(final ResourceReader reader,  ResourceName name, ProgressReporter reporter)
            throws IOException {
        // The layout has to be set up by this(name) before read can parse the stream.
        this(name);
        read(reader, I18n.___2("Reading the file statistic ... (<%> %)"), reporter);
    }

    public static CalledCallingFileStatisticImpl create(final ResourceName name, ProgressReporter reporter) throws IOException {
        // The iterator runs over the same resource name the result is given.
        IOValueIterator it = new IOValueIterator(name, reporter, I18n.___2("Creating the file statistic ... (<%> %)"));
        CalledCallingFileStatisticImpl result = new CalledCallingFileStatisticImpl(name);
        // fillInStatistic takes the collector that Creator builds from the iterator and transfers
        // it into the empty result.
        new Creator().fillInStatistic(result, it);
        return result;
    }

    public void write(final ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Writes through the inherited layout with the writing progress message.
        write(writer, I18n.___2("Writing the file statistic ... (<%> %)"), reporter);
    }

    /**
     * Statistic creator for file statistic.
     */
    private static class Creator extends SelfAndTotalStatisticCreator<UTF8String, IOOperations> {
        @Override
        protected SelfAndTotalValueStatisticCollector<UTF8String, IOOperations> getCollector(
                ValueIterator<IOOperations> rawIt) throws IOException {
            // The cast assumes the iterator comes from create; any other ValueIterator causes a
            // ClassCastException.
            IOValueIterator it = (IOValueIterator) rawIt;

            // Per-file and overall values start from IOOperations.EMPTY, so no entries leave an
            // empty statistic.
            SelfAndTotalValueStatisticCollector<UTF8String, IOOperations> collector = new SelfAndTotalValueStatisticCollector<UTF8String, IOOperations>(
                    IOOperations.EMPTY);
            while (it.next()) {
                UTF8String filename = it.getFilename();
                IOOperations value = it.getValue();
                // Every entry adds to its file's total and to the overall sum, whether or not it
                // is a self root.
                collector.addTotal(it.getFilename(), value);
                collector.add(value);
                // Example: entries (a.txt, self root) and (a.txt, no self root) both reach
                // addTotal for a.txt, while only the first reaches addSelf.
                if (it.hasSelfRoot()) {
                    collector.addSelf(filename, value);
                }
            }
            return collector;
        }
    }
}
