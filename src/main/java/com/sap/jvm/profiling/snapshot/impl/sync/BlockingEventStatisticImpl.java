/*
 * Builds and persists a statistic with one entry per blocking synchronization event, each valued
 * by its time and count. create walks the blocking events once, gives each event a
 * SynchronizationEventId made from the iterator's id and a running index, and feeds it to a
 * ValueStatisticCollector that fills the result at the end. The reading constructor instead
 * restores a statistic written earlier by write.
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
import com.sap.jvm.profiling.snapshot.impl.util.column.SynchronizationEventIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.snapshot.sync.BlockingEventStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockingEventStatisticImpl
        extends
            ValueStatisticImpl<SynchronizationEventId, TimeAndCount>
        implements
            BlockingEventStatistic {
    /**
     * Fixes the key column, value column and value serializer; both the reading constructor and
     * create go through here so that reading and writing agree on the format.
     */
    protected BlockingEventStatisticImpl(ResourceName id) {
        super(id, new SynchronizationEventIdColumn(), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
    }

    public BlockingEventStatisticImpl(ResourceReader reader, ResourceName id, ProgressReporter progress)
            throws IOException {
        // this(id) must run before read so that the columns and serializer are set.
        this(id);
        read(reader, I18n.___2("Reading the blocking event statistic ... (<%> %)"), progress);
    }

    public static BlockingEventStatisticImpl create(ResourceName id, ProgressReporter progress) throws IOException {
        SynchronizationBlockingEventIteratorImpl it = new SynchronizationBlockingEventIteratorImpl(id, progress, I18n.___2("Creating the blocking event statistic ... (<%> %)"));
        BlockingEventStatisticImpl result = new BlockingEventStatisticImpl(id);
        // The collector starts from the iterator's empty value, which is what it holds if no event
        // is seen.
        ValueStatisticCollector<SynchronizationEventId, TimeAndCount> collector = new ValueStatisticCollector<>(it.getEmptyValue());
        // The index is incremented before use, so the first event gets 1, the second 2 and so on;
        // with three events the indexes are 1, 2 and 3.
        long currentIndex = 0;
        while (it.next()) {
            ++currentIndex;
            SynchronizationEventId eventId = new SynchronizationEventId(it.getId(), currentIndex);
            TimeAndCount val = it.getValue();
            // Each value is added twice: once under its event key and once without a key.
            collector.add(eventId, val);
            collector.add(val);
        }
        // Filling must wait until the loop has ended, because only then has the collector seen
        // every event.
        collector.fillStatistic(result);
        return result;
    }


    @Override
    public void write(ResourceWriter writer, ProgressReporter progress) throws IOException {
        write(writer, I18n.___2("Writing the blocking event statistic ... (<%> %)"), progress);
    }
}
