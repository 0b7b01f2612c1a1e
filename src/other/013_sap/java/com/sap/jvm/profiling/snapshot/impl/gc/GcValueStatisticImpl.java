/*
 * Builds, reads and writes a table of GC statistic values keyed by a long GC number, together with
 * their running total. The stored form puts VERSION and the number of GcStatisticValueElement
 * constants before the inherited row data. The reading constructor checks both, so rows written
 * with a different element layout are rejected. create walks a statistic iterator, sums every
 * value, and gives each concurrent GC entry, together with the entries back to its start, a new
 * concurrency group.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcValueStatistic;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.GcStatisticValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.GcStatisticValuesSerializer;
import com.sap.jvm.profiling.snapshot.util.column.LongColumn;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;
import com.sap.jvm.util.persistence.VersionMismatchException;

import java.io.IOException;

public final class GcValueStatisticImpl
       extends    ValueStatisticImpl<Long, GcStatisticValue>
       implements GcValueStatistic {

    /**
     * Format version written by write and required by the reading constructor.
     */
    public static final int VERSION = 1;

    protected GcValueStatisticImpl(ResourceName name) {
        super(name, new LongColumn(), new GcStatisticValuesColumnImpl(), new GcStatisticValuesSerializer());
    }

    /**
     * Reads in the same order that write emits: version, element count, then rows.
     */
    public GcValueStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
                    throws IOException {
        this(name);
        reader.readVersion(VERSION);
        int numColumns = reader.readInt32();
        // A count mismatch means each stored row holds a different number of elements than this
        // code expects.
        if (GcStatisticValueElement.values().length != numColumns) {
            // We prevent reading if the internal size of the statistic has changed
            throw new VersionMismatchException(numColumns, GcStatisticValueElement.values().length);
        }
        read(reader, I18n.___2("Reading the GC statistic ... (<%> %)"), reporter);
    }

    public static GcValueStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        GcStatisticValueIterator it = new GcStatisticValueIterator(name, reporter, I18n.___2("Creating the GC statistic ... (<%> %)"));
        SplitArrayObject<Long> keys = new SplitArrayObject<Long>(0);
        SplitArrayObject<GcStatisticValue> values = new SplitArrayObject<GcStatisticValue>(0);
        // Summation starts from the EMPTY value, and each getSum result replaces total.
        GcStatisticValue total = GcStatisticValue.EMPTY;
        int concurrencyGroup = 0;
        while (it.next()) {
            keys.add(it.getGcNr());
            GcStatisticValue value = it.getValue();
            values.add(value);
            total = total.getSum(value);
            // GC type 3 marks a concurrent GC
            if (value.getElementValue(GcStatisticValueElement.GC_TYPE) == 3L) {
                // The concurrent GC began when the first event started the concurrent GC
                concurrencyGroup ++;
                // Each concurrent entry opens its own group number, and the entry just appended is
                // the first one tagged.
                GcEventBase[] events = it.getEvent().getEvents();
                // Falls back to the statistic's own timestamp when it has no events.
                long startTime = events.length > 0 ? events[0].getTimestamp() : it.getEvent().getTimestamp();
                // Assign the concurrency group to the values back to the start of the concurrent GC
                for (int i = values.size() - 1; i > 0 ; i--) {
                    GcStatisticValue currentValue = values.get(i);
                    // The walk stops at the first value older than startTime; for example,
                    // startTime 700 with trailing timestamps 650, 700, 720 tags the last two.
                    if (currentValue.getElementValue(GcStatisticValueElement.TIME_STAMP) < startTime) {
                        break;
                    }
                    currentValue.setConcurrencyGroup(concurrencyGroup);
                }
            }
        }
        // A fresh instance receives the collected lists, whose keys and values share indices.
        GcValueStatisticImpl result = new GcValueStatisticImpl(name);
        result.initValues(keys.asList(), values.asList(), total);
        return result;
    }

    /**
     * The header written here must match what the reading constructor checks, or reading fails.
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(GcStatisticValueElement.values().length);
        write(writer, I18n.___2("Writing the GC statistic ... (<%> %)"), reporter);
    }


}
