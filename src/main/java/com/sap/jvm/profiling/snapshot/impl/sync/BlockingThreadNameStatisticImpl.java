/*
 * Builds and persists a statistic of blocking time and count per thread name, with names stored as
 * UTF8String. create opens one iterator over the blocking events of the resource and lets
 * ThreadNameStatisticCreator fill the result from it. The reading constructor restores a statistic
 * that write stored earlier, through the same column and serializer setup.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.UTF8StringColumn;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadNameStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadNameStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public final class BlockingThreadNameStatisticImpl
        extends
            ValueStatisticImpl<UTF8String, TimeAndCount>
        implements
            BlockingThreadNameStatistic {

    /**
     * Sets the string key column, the value column and the value serializer, which reading and
     * writing both depend on.
     */
    protected BlockingThreadNameStatisticImpl(ResourceName id) {
        super(id, new UTF8StringColumn(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
    }

    /**
     * Reads a blocking thread name statistic from the given reader.
     */
    public BlockingThreadNameStatisticImpl(  ResourceReader reader, ResourceName id, 
                                                ProgressReporter progress) throws IOException {
        // this(id) must run before read so that the columns and serializer used for decoding
        // exist.
        this(id);
        read(reader, I18n.___2("Reading the blocking thread name statistic ... (<%> %)"), progress);
    }

    /**
     * Creates a {@link BlockingThreadNameStatisticImpl} from the blocking events.
     * 
     * @param id
     *            the id of the blocking thread name statistic
     * @param progress
     *            the progress reporter
     * @return the filled blocking thread name statistic
     * @throws IOException
     *             if any error occurs
     */
    public static BlockingThreadNameStatisticImpl create(ResourceName id, ProgressReporter progress) 
            throws IOException {
        // The iterator reads the blocking events named by id and reports progress with the given
        // text.
        SynchronizationBlockingEventIteratorImpl it = new SynchronizationBlockingEventIteratorImpl(
            id, progress, I18n.___2("Creating the blocking thread name statistic ... (<%> %)"));
        BlockingThreadNameStatisticImpl result = new BlockingThreadNameStatisticImpl(id);
        // The creator fills result in place from the iterator, and the same object is then
        // returned.
        new ThreadNameStatisticCreator<TimeAndCount>().fillInStatistic(result, it);
        return result;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter progress)
            throws IOException {
        // Delegates to the inherited write with a fixed progress text; the stored form is what the
        // reading constructor reads back.
        write(writer, I18n.___2("Writing the blocking thread name statistic ... (<%> %)"), progress);
    }
}
