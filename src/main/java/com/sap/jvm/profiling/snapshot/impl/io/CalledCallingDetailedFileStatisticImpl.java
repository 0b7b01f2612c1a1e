/*
 * Holds a statistic of I/O operations keyed by FileId, where each file also carries an IODetails
 * value alongside its self and total operation values. An instance is either loaded from a
 * ResourceReader, or built by create, which walks an IOValueIterator over the named resource. In
 * create, the private Creator turns the iterator into a collector that fillInStatistic copies into
 * the result. write stores the statistic back with a progress message. The column and serializer
 * set chosen in the protected constructor is shared by all three paths.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfTotalAndOtherValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfTotalAndOtherValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.FileIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.IODetailsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.SelfTotalAndOtherStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IODetailsSerializer;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledDetailedFileStatistic;
import com.sap.jvm.profiling.snapshot.io.CallingDetailedFileStatistic;
import com.sap.jvm.profiling.snapshot.io.IODetails;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.resource.FileId;

import java.io.IOException;

/**
 * Implementation of {@code CalledDetailedFileStatistic} and
 * {@code CallingDetailedFileStatistic}
 */
public final class CalledCallingDetailedFileStatisticImpl extends SelfTotalAndOtherValueStatisticImpl<FileId, IOOperations, IODetails>
        implements CalledDetailedFileStatistic, CallingDetailedFileStatistic {

    /**
     * Configures the layout used for both reading and writing: a FileId key column, two
     * IOOperations value columns with their serializer, and an IODetails column with its
     * serializer.
     */
    protected CalledCallingDetailedFileStatisticImpl(ResourceName name) {
        super(name, new FileIdColumn(), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(),
                new IOOperationsSerializer(), new IODetailsColumnImpl(), new IODetailsSerializer());
    }

    /**
     * The columns must exist before read runs, which is why this(name) comes first.
     */
    public CalledCallingDetailedFileStatisticImpl(final ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
        this(name);
        read(reader, I18n.___2("Reading the detailed file statistic ... (<%> %)"), reporter);
    }

    /**
     * The result is created empty under the same name as the iterator source. The Creator then
     * fills it from the iterator.
     */
    public static CalledCallingDetailedFileStatisticImpl create(final ResourceName name, final ProgressReporter reporter)
            throws IOException {
        // The progress text is the one shown while the iterator is consumed during creation.
        IOValueIterator it = new IOValueIterator(name, reporter, I18n.___2("Creating the detailed file statistic ... (<%> %)"));
        CalledCallingDetailedFileStatisticImpl result = new CalledCallingDetailedFileStatisticImpl(name);
        new Creator().fillInStatistic(result, it);
        return result;
    }

    public void write(final ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Writes through the inherited layout with the writing progress message.
        write(writer, I18n.___2("Writing the detailed file statistic ... (<%> %)"), reporter);
    }

    /**
     * Statistic creator for detailed file statistic.
     */
    private static class Creator extends SelfTotalAndOtherStatisticCreator<FileId, IOOperations, IODetails> {
        /**
         * The raw iterator is cast to IOValueIterator, so this creator only works with iterators
         * built as in create. Any other ValueIterator causes a ClassCastException.
         */
        @Override
        protected SelfTotalAndOtherValueStatisticCollector<FileId, IOOperations, IODetails> getCollector(
                ValueIterator<IOOperations> rawIt) throws IOException {
            IOValueIterator it = (IOValueIterator) rawIt;

            // Both the per-file values and the overall totals start from IOOperations.EMPTY and
            // IODetails.EMPTY. An iterator with no entries therefore yields a collector holding
            // only these empty values.
            SelfTotalAndOtherValueStatisticCollector<FileId, IOOperations, IODetails> collector = new SelfTotalAndOtherValueStatisticCollector<FileId, IOOperations, IODetails>(
                    IOOperations.EMPTY, IODetails.EMPTY);

            // Each entry contributes to three things: its file's total, its file's other, and the
            // overall sums. The self value is added only for self-root entries.
            while (it.next()) {
                FileId fileId = it.getFileId();
                IOOperations value = it.getValue();
                IODetails other = it.getDetails();
                // value is always part of the total
                collector.addTotal(fileId, value);
                // the same with other
                collector.addOther(fileId, other);
                // value and other is added to the totals.
                collector.add(value, other);
                // if it is a self root, the value is added to self.
                if (it.hasSelfRoot()) {
                    // Example: for entries (f, 3 ops, self root) and (f, 2 ops, no self root),
                    // addTotal receives both values for f, but addSelf receives only the 3 ops.
                    collector.addSelf(fileId, value);
                }
            }
            return collector;
        }
    }
}
