/*
 * Builds and persists a statistic of blocking time and count per monitor object. create scans the
 * blocking events of the resource once, drops events that carry no monitor object, and collects
 * the rest into a ValueStatisticCollector keyed by MonitorObject, which then fills the result. The
 * reading constructor restores a statistic that write stored earlier with the same columns and
 * serializer.
 */
package com.sap.jvm.profiling.snapshot.impl.sync;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.sync.util.SynchronizationBlockingEventIteratorImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.MonitorObjectColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockingMonitorStatistic;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

/**
 * Implementation of a blocking monitor statistic. See
 * {@link BlockingMonitorStatistic} for more information.
 */
public class BlockingMonitorStatisticImpl extends
        ValueStatisticImpl<MonitorObject, TimeAndCount> implements
        BlockingMonitorStatistic {

    /**
     * The monitor column is created with the session of id, so the id must carry the session the
     * monitor objects belong to.
     */
    protected BlockingMonitorStatisticImpl(ResourceName id) {
        super(id, new MonitorObjectColumnImpl(
            id.getSession()), new TimeAndCountColumnImpl(),
            new TimeAndCountSerializer());
    }

    /**
     * Reads a blocking monitor statistic from the given reader.
     */
    public BlockingMonitorStatisticImpl(ResourceReader reader, ResourceName id,
        ProgressReporter progress) throws IOException {
        // The delegation comes first so that the columns and serializer exist before read decodes
        // the stream.
        this(id);
        read(reader, I18n.___2("Reading the monitor statistic ... (<%> %)"),
             progress);
    }

    /**
     * Creates a {@link BlockingMonitorStatisticImpl} from the blocking events.
     * 
     * @param id
     *            the id of the blocking monitor statistic
     * @param progress
     *            the progress reporter
     * @return the filled blocking monitor statistic 
     * @throws IOException
     *             if any error occurs
     */
    public static BlockingMonitorStatisticImpl create(ResourceName id,
        ProgressReporter progress) throws IOException {
        // The iterator reads the events named by id and reports progress with the given text.
        SynchronizationBlockingEventIteratorImpl it = new SynchronizationBlockingEventIteratorImpl(
            id, progress, I18n
                    .___2("Creating the monitor statistic ... (<%> %)"));
        BlockingMonitorStatisticImpl result = new BlockingMonitorStatisticImpl(
            id);
        // The collector starts from the iterator's empty value, which is what it holds when no
        // event qualifies.
        ValueStatisticCollector<MonitorObject, TimeAndCount> collector = new ValueStatisticCollector<MonitorObject, TimeAndCount>(
            it.getEmptyValue());
        while (it.next()) {
            MonitorObject monitorObject = it.getMonitorObject();
            // Events without a monitor object are skipped entirely, adding neither to a key nor to
            // the keyless value; with three events of which one has a null monitor, only two are
            // counted.
            if (monitorObject != null) {
                TimeAndCount val = it.getValue();
                collector.add(monitorObject, val);
                // The same value is also added without a key, besides its entry under the monitor.
                collector.add(val);
            }
        }
        // The result is filled only after the loop, once every event has been seen.
        collector.fillStatistic(result);
        return result;
    }

    @Override
    public void write(ResourceWriter writer, ProgressReporter progress)
            throws IOException {
        write(writer, I18n.___2("Writing the monitor statistic ... (<%> %)"),
                progress);
    }
}
