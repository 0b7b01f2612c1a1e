/*
 * Holds called and calling blocking data per thread, keyed by ThreadIdAndName, with two
 * TimeAndCount values per key. A single instance implements both the called and the calling
 * interface, so both views read the same rows. Loading runs through the reader constructor. create
 * feeds blocking events into the shared called/calling thread-id creator, which fills an empty
 * instance. The protected constructor fixes the key column, the two value columns and one
 * serializer used for both values.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.CalledCallingThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCalledThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Contains the blocking called and calling thread data.
 *
 */
public final class BlockingCalledCallingThreadIdStatisticImpl extends SelfAndTotalValueStatisticImpl<ThreadIdAndName, TimeAndCount>
                                                             implements BlockingCalledThreadIdStatistic,
                                                                        BlockingCallingThreadIdStatistic
{
    /**
     * Empty statistic; the two value columns belong to the two values per key that the
     * self-and-total base keeps.
     */
    protected BlockingCalledCallingThreadIdStatisticImpl(ResourceName name)
    {
        super(name,
              new ThreadIdAndNameColumnImpl(),
              new TimeAndCountColumnImpl(),
              new TimeAndCountColumnImpl(),
              new TimeAndCountSerializer());
    }

    public BlockingCalledCallingThreadIdStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
    {
        this(name);
        // Requires the columns from this(name) before reading; the text is progress output only.
        read(reader, I18n.___2("Reading the blocking thread statistic ... (<%> %)"), reporter);
    }

    public static BlockingCalledCallingThreadIdStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException
    {
        // Uses the blocking-event iterator, which, unlike the blocked statistics' iterator, takes
        // no trailing flag.
        SynchronizationBlockingEventIteratorImpl it = new SynchronizationBlockingEventIteratorImpl(name, reporter, I18n.___2("Creating the blocking thread statistic ... (<%> %)"));

        BlockingCalledCallingThreadIdStatisticImpl result = new BlockingCalledCallingThreadIdStatisticImpl(name);

        // The creator consumes all events and records both values per thread before returning, so
        // the result is complete here.
        new CalledCallingThreadIdStatisticCreator<TimeAndCount>().fillInStatistic(result, it);

        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        // Writes both value columns through the inherited method, with this statistic's progress
        // text.
        write(writer, I18n.___2("Writing the blocking thread statistic ... (<%> %)"), reporter);
    }
}
