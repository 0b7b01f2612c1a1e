/*
 * Builds, reads and writes a per-monitor statistic that maps each MonitorObject to its summed
 * TimeAndCount of blocking. An instance comes either from a reader, which loads stored rows, or
 * from create, which walks the synchronization events of the named resource. In create, a
 * collector sums each event's value under its monitor and also into a keyless overall total, then
 * copies the sums into a fresh instance. The protected constructor sets up the key column, the
 * value column and the serializer, and reading, creating and writing all depend on them.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.MonitorObjectColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedMonitorStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Contains the blocking time and count per monitor.
 *
 */
public class BlockedMonitorStatisticImpl extends ValueStatisticImpl<MonitorObject,TimeAndCount>
                                      implements BlockedMonitorStatistic
{
    /**
     * Sets up an empty statistic with no rows, and binds the monitor column to the session taken
     * from the resource name.
     */
    protected BlockedMonitorStatisticImpl(ResourceName name)
    {
        super(name,
              new MonitorObjectColumnImpl(name.getSession()),
              new TimeAndCountColumnImpl(),
              new TimeAndCountSerializer());
    }
    
    public BlockedMonitorStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException
    {
        this(name);
        // This runs after this(name), so the columns and serializer exist before any rows are
        // parsed; the text is only the progress message given to the reporter.
        read(reader, I18n.___2("Reading the monitor statistic ... (<%> %)"), reporter);
    }
    
    public static BlockedMonitorStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException
    {
        // The iterator steps through the synchronization events of the named resource and reports
        // progress under the given text; the trailing argument is false, as in the other
        // non-blocking statistics here.
        SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter, I18n.___2("Creating the monitor statistic ... (<%> %)"), false);

        BlockedMonitorStatisticImpl result = new BlockedMonitorStatisticImpl(name);
        // The collector is seeded with the iterator's empty value before any event is added.
        ValueStatisticCollector<MonitorObject, TimeAndCount> collector = new ValueStatisticCollector<MonitorObject, TimeAndCount>(it.getEmptyValue());
        
        while (it.next())
        {
            MonitorObject monitor = it.getMonitorObject();
            // Events that carry no monitor are skipped entirely, so they count neither under a key
            // nor in the overall total.
            if (monitor != null)
            {
                TimeAndCount val = it.getValue();
                collector.add(monitor, val);
                // Each value is added twice, once under its monitor key and once through the
                // keyless add. With two events of 3 ms on monitor A and one of 5 ms on B, A sums
                // to 6 ms and B to 5 ms, while the keyless total reaches 11 ms.
                collector.add(val);
            }
        }
        
        // Until this call the result has no rows; the sums move into it only after the loop has
        // consumed every event.
        collector.fillStatistic(result);

        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        write(writer, I18n.___2("Writing the monitor statistic ... (<%> %)"), reporter);
    }
}
