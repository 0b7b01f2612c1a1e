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
import com.sap.jvm.profiling.snapshot.impl.util.column.LongColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.GcStatisticValuesSerializer;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;

/**
 * A statistic of the GCs.
 */
public final class GcValueStatisticImpl extends ValueStatisticImpl<Long, GcStatisticValue> implements GcValueStatistic {

    /**
     * Constructor for an empty object.
     * 
     * @param name
     *            The resource name
     */
    protected GcValueStatisticImpl(ResourceName name) {
        // Keys are GC numbers; each key at index i belongs to the value at index i.
        super(name, new LongColumn(), new GcStatisticValuesColumnImpl(), new GcStatisticValuesSerializer());
    }

    /**
     * Reads the GC statistic.
     * 
     * @param reader
     *            The reader to read from
     * @param name
     *            The resource name
     * @param reporter
     *            The progress reporter
     * @throws IOException
     *             if an I/O exception occurs
     */
    public GcValueStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
        this(name);
        read(reader, I18n.___2("Reading the GC statistic ... (<%> %)"), reporter);
    }

    /**
     * Creates the GC statistic.
     * 
     * @param name
     *            The name of the underlying resources
     * @param reporter
     *            The progress reporter
     * @return The new object
     * @throws IOException
     *             if an I/O exception occurs
     * @throws OperationCanceledException
     *             if the operation has been canceled
     */
    public static GcValueStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        GcStatisticValueIterator it = new GcStatisticValueIterator(name, reporter, I18n.___2("Creating the GC statistic ... (<%> %)"));

        // create temporary keys and values array
        SplitArrayObject<Long> keys = new SplitArrayObject<Long>(0);
        SplitArrayObject<GcStatisticValue> values = new SplitArrayObject<GcStatisticValue>(0);
        // Running sum of all values, passed to initValues as the statistic total.
        GcStatisticValue total = GcStatisticValue.EMPTY;

        // Incremented before use, so the first concurrent GC gets group 1.
        int concurrencyGroup = 0;

        while (it.next()) {
            keys.add(it.getGcNr());
            GcStatisticValue value = it.getValue();
            values.add(value);
            total = total.getSum(value);

            long gcType = value.getElementValue(GcStatisticValueElement.GC_TYPE);

            // GC type 3 marks a concurrent GC
            if (gcType == 3L) {

                // start new group
                concurrencyGroup++;

                // start timestamp of the concurrent phase (i.e. the start timestamp of the first trace event belonging to this concurrent GC)
                GcEventBase gcEventBase = it.getEvent().getEvents()[0];
                long startTime = gcEventBase.getTimestamp();

                // assign the group ID to all values recorded since the start of the concurrent phase
                for (int i = values.size() - 1; i > 0; i--) {
                    GcStatisticValue currentValue = values.get(i);
                    long gcTimeStamp = currentValue.getElementValue(GcStatisticValueElement.TIME_STAMP);

                    if (gcTimeStamp < startTime) {
                        // stop assigning the group IDs to the short STWs at the beginning of a concurrent phase
                        break;
                    }
                    currentValue.setConcurrencyGroup(concurrencyGroup);
                }

            }
        }

        // store values in the new object
        GcValueStatisticImpl result = new GcValueStatisticImpl(name);
        // keys and values were filled in lockstep, so both lists have the same length and order.
        result.initValues(keys.asList(), values.asList(), total);
        return result;
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        write(writer, I18n.___2("Writing the GC statistic ... (<%> %)"), reporter);
    }

}
