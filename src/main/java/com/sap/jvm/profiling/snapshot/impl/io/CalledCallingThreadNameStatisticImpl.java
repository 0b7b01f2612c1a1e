/*
 * Holds a statistic of I/O operations keyed by thread name as UTF8String, with self and total
 * values per name. It is either read from a ResourceReader or built by create. create walks an
 * IOValueIterator over the named resource with the shared CalledCallingThreadNameStatisticCreator.
 * write stores it back. Reading, creating and writing all use the layout set in the protected
 * constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.IOOperationsColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.IOOperationsSerializer;
import com.sap.jvm.profiling.snapshot.io.CalledThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.io.CallingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.io.IOOperations;

import java.io.IOException;

/**
 * Implementation of {@code CalledThreadNameStatistic} and
 * {@code CallingThreadNameStatistic}
 */
public final class CalledCallingThreadNameStatisticImpl extends SelfAndTotalValueStatisticImpl<UTF8String, IOOperations> implements CalledThreadNameStatistic, CallingThreadNameStatistic {

    /**
     * Key column holds thread names, with two IOOperations value columns and their serializer.
     */
    protected CalledCallingThreadNameStatisticImpl(ResourceName name) {
        super(name, new UTF8StringColumn(), new IOOperationsColumnImpl(), new IOOperationsColumnImpl(), new IOOperationsSerializer());
    }

    public CalledCallingThreadNameStatisticImpl(final ResourceReader reader, ResourceName name,
            ProgressReporter reporter) throws IOException {
        this(name);
        // read depends on the columns created by this(name), so the order of these two steps
        // matters.
        read(reader, I18n.___2("Reading the thread statistic ... (<%> %)"), reporter);
    }

    public static CalledCallingThreadNameStatisticImpl create(final ResourceName name, ProgressReporter reporter)
            throws IOException {
        // The iterator source and the result share the same resource name.
        IOValueIterator it = new IOValueIterator(name, reporter, I18n.___2("Creating the thread statistic ... (<%> %)"));
        CalledCallingThreadNameStatisticImpl result = new CalledCallingThreadNameStatisticImpl(name);
        // Collection is delegated to the generic thread-name creator, typed to IOOperations, which
        // fills the empty result.
        new CalledCallingThreadNameStatisticCreator<IOOperations>().fillInStatistic(result, it);
        return result;
    }

    public void write(final ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // Writes through the inherited layout with the thread statistic writing message.
        write(writer, I18n.___2("Writing the thread statistic ... (<%> %)"), reporter);
    }
}
