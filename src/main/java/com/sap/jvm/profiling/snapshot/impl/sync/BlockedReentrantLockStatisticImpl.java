/*
 * Keeps blocking time and count per reentrant lock, keyed by ReentrantLockObject with TimeAndCount
 * values. It is either loaded from a reader or built by create, which runs the synchronization
 * events through a collector and then fills an empty instance. Only events that name a lock
 * contribute. Each one adds to the sum for its lock and to one overall total, and every event of
 * the same lock adds to the same row. The protected constructor supplies the lock column, the
 * value column and the serializer, and the read, create and write paths all rely on them.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.ReentrantLockColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedReentrantLockStatistic;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Contains the blocking time and count per reentrant lock.
 *
 */
public class BlockedReentrantLockStatisticImpl extends ValueStatisticImpl<ReentrantLockObject,TimeAndCount>
                                               implements BlockedReentrantLockStatistic
{
    /**
     * Creates an empty statistic; unlike the monitor statistic, its key column needs no session
     * from the name.
     */
    protected BlockedReentrantLockStatisticImpl(ResourceName name)
    {
        super(name,
              new ReentrantLockColumn(),
              new TimeAndCountColumnImpl(),
              new TimeAndCountSerializer());
    }
    
    public BlockedReentrantLockStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
    {
        this(name);
        // Columns and serializer are set by this(name) first, so read can decode rows; the string
        // is the progress text.
        read(reader, I18n.___2("Reading the reentrant lock statistic ... (<%> %)"), reporter);
    }
    
    public static BlockedReentrantLockStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException
    {
        // The iterator yields the same synchronization events as the monitor statistic, with the
        // trailing argument also false; what differs is only the key taken from each event.
        SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter, I18n.___2("Creating the reentrant lock statistic ... (<%> %)"), false);

        BlockedReentrantLockStatisticImpl result = new BlockedReentrantLockStatisticImpl(name);
        // The seed comes from the iterator's empty value, so the collector and the iterator share
        // one value type.
        ValueStatisticCollector<ReentrantLockObject, TimeAndCount> collector = new ValueStatisticCollector<ReentrantLockObject, TimeAndCount>(it.getEmptyValue());
        
        while (it.next())
        {
            ReentrantLockObject lock = it.getReentrantLockObject();
            // An event that has no reentrant lock contributes nothing to the rows or to the total.
            if (lock != null)
            {
                TimeAndCount val = it.getValue();
                collector.add(lock, val);
                // The value goes into the per-lock sum and into the overall sum. Two events of 4
                // ms on one lock give that lock 8 ms and raise the total by 8 ms.
                collector.add(val);
            }
        }
        
        // The result stays empty until every event has been consumed; only then are the collected
        // sums copied into it.
        collector.fillStatistic(result);

        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        // Uses the inherited writer with this statistic's progress text.
        write(writer, I18n.___2("Writing the reentrant lock statistic ... (<%> %)"), reporter);
    }
}
