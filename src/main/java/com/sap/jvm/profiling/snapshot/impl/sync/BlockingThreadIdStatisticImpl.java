/*
 * Builds and persists a statistic of blocking time and count per thread, keyed by ThreadIdAndName.
 * create opens one iterator over the blocking events of the resource and lets
 * ThreadIdStatisticCreator fill the result from it. The reading constructor restores a statistic
 * that write stored earlier, using the same column and serializer setup from the protected
 * constructor.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.ThreadIdAndNameColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.creator.ThreadIdStatisticCreator;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.sync.BlockingThreadIdStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public final class BlockingThreadIdStatisticImpl
        extends
            ValueStatisticImpl<ThreadIdAndName, TimeAndCount>
        implements
            BlockingThreadIdStatistic {

    /**
     * Sets the thread column, the value column and the value serializer shared by read and write,
     * so both directions use one format.
     */
    protected BlockingThreadIdStatisticImpl(ResourceName id) {
        super(id, new ThreadIdAndNameColumnImpl(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
    }

    /**
     * Reads a blocking thread id statistic from the given reader.
     */
    public BlockingThreadIdStatisticImpl(  ResourceReader reader, ResourceName id, 
                                            ProgressReporter reporter) throws IOException {
        // this(id) must come first so that read has the columns and serializer ready; here the
        // progress parameter is named reporter.
        this(id);
        read(reader, I18n.___2("Reading the blocking thread id statistic ... (<%> %)"), reporter);
    }

    /**
     * Creates a {@link BlockingThreadIdStatisticImpl} from the blocking events.
     * 
     * @param id
     *            the id of the blocking thread id statistic
     * @param progress
     *            the progress reporter
     * @return the filled blocking thread id statistic
     * @throws IOException
     *             if any error occurs
     */
    public static BlockingThreadIdStatisticImpl create(ResourceName id, ProgressReporter progress) 
            throws IOException {
        // The iterator reads the blocking events named by id and reports progress with the given
        // text.
        SynchronizationBlockingEventIteratorImpl it = new SynchronizationBlockingEventIteratorImpl(
            id, progress, I18n.___2("Creating the blocking thread id statistic ... (<%> %)"));
        BlockingThreadIdStatisticImpl result = new BlockingThreadIdStatisticImpl(id);
        // The creator fills result in place from the iterator, and the same object is returned.
        new ThreadIdStatisticCreator<TimeAndCount>()
            .fillInStatistic(result, it);
        return result;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter progress)
            throws IOException {
        // Delegates to the inherited write with a fixed progress text; its output is what the
        // reading constructor expects.
        write(writer, I18n.___2("Writing the blocking thread id statistic ... (<%> %)"), progress);
    }
}
