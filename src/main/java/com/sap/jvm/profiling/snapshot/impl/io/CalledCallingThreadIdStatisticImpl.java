/*
 * Holds a statistic of I/O operations keyed by ThreadIdAndName, with self and total values per
 * thread. It is either read from a ResourceReader or built by create. create walks an
 * IOValueIterator over the named resource with the shared CalledCallingThreadIdStatisticCreator.
 * write stores it back. The column and serializer layout from the protected constructor is shared
 * by every path.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.io.CallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;

/**
 * Implementation of {@code CalledThreadIdStatistic} and
 * {@code CallingThreadIdStatistic}
 */
public final class CalledCallingThreadIdStatisticImpl extends SelfAndTotalValueStatisticImpl<ThreadIdAndName, IOOperations>
        implements CalledThreadIdStatistic, CallingThreadIdStatistic {
    /**
     * Key column holds thread id and name pairs, with two IOOperations value columns and their
     * serializer.
     */
    protected CalledCallingThreadIdStatisticImpl(ResourceName name) {
        super(name, new ThreadIdAndNameColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(),
                new IOOperationsSerializer());
    }

    public CalledCallingThreadIdStatisticImpl(final ResourceReader reader,  ResourceName name, ProgressReporter reporter)
            throws IOException {
        // The layout must be in place before read parses the stream, hence this(name) first.
        this(name);
        read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
    }

    public static CalledCallingThreadIdStatisticImpl create(final ResourceName name, ProgressReporter reporter) throws IOException {
        // The iterator runs over the same resource name that the result is given.
        IOValueIterator it = new IOValueIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
        CalledCallingThreadIdStatisticImpl result = new CalledCallingThreadIdStatisticImpl(name);
        // Collection is delegated to the generic thread-id creator, typed to IOOperations, which
        // fills the empty result.
        new CalledCallingThreadIdStatisticCreator<IOOperations>().fillInStatistic(result, it);
        return result;
    }

    public void write(final ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Writes through the inherited layout with the thread statistic writing message.
        write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
    }
}
