/*
 * Builds and persists a statistic of blocking time and count per reentrant lock object. create
 * scans the blocking events of the resource once, drops events that carry no lock object, and
 * collects the rest into a ValueStatisticCollector keyed by ReentrantLockObject, which finally
 * fills the result. The reading constructor restores a statistic written before by write, through
 * the same column and serializer setup.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.ReentrantLockColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingReentrantLockStatistic;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockingReentrantLockStatisticImpl
        extends
            ValueStatisticImpl<ReentrantLockObject, TimeAndCount>
        implements
            BlockingReentrantLockStatistic {

    /**
     * Fixes the key column, value column and value serializer; reading, creating and writing all
     * rely on this one setup.
     */
    protected BlockingReentrantLockStatisticImpl(ResourceName id) {
        super(id, new ReentrantLockColumn(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
    }

    /**
     * Reads a blocking reentrant lock statistic from the given reader.
     */
    public BlockingReentrantLockStatisticImpl(  ResourceReader reader, ResourceName id, 
                                                ProgressReporter progress) throws IOException {
        // this(id) must run first so that read has the columns and serializer it decodes with.
        this(id);
        read(reader, I18n.___2("Reading the reentrant lock statistic ... (<%> %)"), progress);
    }

    /**
     * Creates a {@link BlockingReentrantLockStatisticImpl} from the blocking events.
     * 
     * @param id
     *            the id of the blocking reentrant lock statistic
     * @param progress
     *            the progress reporter
     * @return the filled blocking reentrant lock statistic
     * @throws IOException
     *             if any error occurs
     */
    public static BlockingReentrantLockStatisticImpl create(
        ResourceName id, ProgressReporter progress) throws IOException {
        // The iterator reads the blocking events named by id and reports progress with the given
        // text.
        SynchronizationBlockingEventIteratorImpl it = new SynchronizationBlockingEventIteratorImpl(
            id, progress, I18n.___2("Creating the reentrant lock statistic ... (<%> %)"));
        BlockingReentrantLockStatisticImpl result = new BlockingReentrantLockStatisticImpl(
            id);
        // The collector starts from the iterator's empty value, which is what it holds when no
        // event qualifies.
        ValueStatisticCollector<ReentrantLockObject, TimeAndCount> collector = 
                new ValueStatisticCollector<>(
            it.getEmptyValue());
        while (it.next()) {
            ReentrantLockObject reentrantLockObject = it.getReentrantLockObject();
            // Events with no lock object are skipped entirely and add to no total; of four events
            // where two have a null lock object, two are counted.
            if (reentrantLockObject != null) {
                TimeAndCount val = it.getValue();
                collector.add(reentrantLockObject, val);
                // Each kept value is also added without a key, in addition to its entry under the
                // lock object.
                collector.add(val);
            }
        }
        // Filling happens after the loop, so the result reflects every qualifying event.
        collector.fillStatistic(result);
        return result;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter progress)
            throws IOException {
        write(writer, I18n.___2("Writing the reentrant lock statistic ... (<%> %)"),progress);
    }
}
