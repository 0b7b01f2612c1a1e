/*
 * Aggregates TimeAndCount values per monitor object from the synchronization events of a resource.
 * The statistic has a monitor column, a TimeAndCount column and a TimeAndCountSerializer. It is
 * either built by create, which runs events through a ValueStatisticCollector and copies the
 * result in, or read from a stored form. write stores it again with its own progress message.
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
import com.sap.jvm.profiling.snapshot.impl.util.column.MonitorObjectColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.TimeAndCountColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.TimeAndCountSerializer;
import com.sap.jvm.profiling.snapshot.sync.BlockedMonitorStatistic;
import com.sap.jvm.profiling.snapshot.sync.MonitorObject;
import com.sap.jvm.profiling.snapshot.sync.TimeAndCount;

import java.io.IOException;

public class BlockedMonitorStatisticImpl extends ValueStatisticImpl<MonitorObject, TimeAndCount> implements BlockedMonitorStatistic {
    /**
     * Sets up the columns and serializer shared by create and the reading constructor. The monitor
     * column takes the session of the resource.
     */
    protected BlockedMonitorStatisticImpl(final ResourceName name) {
        super(name, new MonitorObjectColumnImpl(name.getSession()), new TimeAndCountColumnImpl(), new TimeAndCountSerializer());
    }

    /**
     * Reads the stored statistic into the freshly set-up columns.
     */
    public BlockedMonitorStatisticImpl(final ResourceReader reader, final ResourceName name, final ProgressReporter reporter) throws IOException {
        this(name);
        this.read(reader, I18n.___2("Reading the monitor statistic ... (<%> %)"), reporter);
    }

    public static BlockedMonitorStatisticImpl create(final ResourceName name, final ProgressReporter reporter) throws IOException {
        // The iterator is built with false as its last argument and reports progress under the
        // creating message.
        final SynchronizationEventIteratorImpl it = new SynchronizationEventIteratorImpl(name, reporter, I18n.___2("Creating the monitor statistic ... (<%> %)"), false);
        final BlockedMonitorStatisticImpl result = new BlockedMonitorStatisticImpl(name);
        // The collector starts from the iterator's empty value.
        ValueStatisticCollector<MonitorObject, TimeAndCount> collector = new ValueStatisticCollector<MonitorObject, TimeAndCount>(it.getEmptyValue());
        while (it.next()) {
            final MonitorObject monitor = it.getMonitorObject();
            // Events without a monitor object are skipped entirely, so they reach neither add.
            if (monitor != null) {
                final TimeAndCount val = it.getValue();
                collector.add(monitor, val);
                // The same value also goes to the keyless add, so both adds see exactly the same
                // events.
                collector.add(val);
            }
        }
        // Copies what the collector gathered into the statistic, which is returned filled.
        collector.fillStatistic(result);
        return result;
    }

    @Override
    public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
        // Stores the statistic through the writer with the writing progress message.
        this.write(writer, I18n.___2("Writing the monitor statistic ... (<%> %)"), reporter);
    }
}
