/*
 * Builds, reads and writes a keyed table of per-event GC statistic values, with one row per GC
 * event keyed by its event id, plus a running total. The columns and serializer are set up from
 * the value elements looked up for the resource name, so both the reading constructor and create
 * obtain that list first. create walks an event iterator, sums every value into the total and tags
 * values that belong to a concurrent GC with a shared concurrency group number. The finished lists
 * then go to initValues.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcEventValueStatisticUtil;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.column.GcEventIdColumn;
import com.sap.jvm.profiling.snapshot.impl.util.column.GcEventStatisticValuesColumnImpl;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.GcEventStatisticValuesSerializer;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;

import java.io.IOException;
import java.util.List;

public final class GcEventValueStatisticImpl
       extends    ValueStatisticImpl<GcEventId, GcEventStatisticValue>
       implements GcEventValueStatistic {

    /**
     * Wires the event-id key column, a value column and a serializer, and builds both value parts
     * from the same element list so the rows and their encoding agree.
     */
    protected GcEventValueStatisticImpl(ResourceName name, List<GcEventStatisticValueElement> valueElements) {
        super(name, new GcEventIdColumn(), new GcEventStatisticValuesColumnImpl(valueElements), new GcEventStatisticValuesSerializer(valueElements));
    }

    /**
     * Looks up the element list for the name before reading, because the serializer needs it to
     * decode each row.
     */
    public GcEventValueStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
                    throws IOException {
        this(name, GcEventValueStatisticUtil.getValueElements(name));
        read(reader, I18n.___2("Reading the GC event statistic ... (<%> %)"), reporter);
    }

    public static GcEventValueStatisticImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        List<GcEventStatisticValueElement> valueElements = GcEventValueStatisticUtil.getValueElements(name);
        GcEventStatisticValueIterator it = new GcEventStatisticValueIterator(name, valueElements, reporter, I18n.___2("Creating the GC event statistic ... (<%> %)"));
        // Both arrays grow from empty, and keys and values are appended in lockstep so index i of
        // one matches index i of the other.
        SplitArrayObject<GcEventId> keys = new SplitArrayObject<GcEventId>(0);
        SplitArrayObject<GcEventStatisticValue> values = new SplitArrayObject<GcEventStatisticValue>(0);
        GcEventStatisticValue total = new GcEventStatisticValue(valueElements);
        int concurrencyGroup = 0;
        // Identity of the GC statistic that the previous event belonged to; a change marks the
        // first event of a new GC.
        GcStatistic lastGcStatistic = null;
        boolean inConcurrent = false;
        while (it.next()) {
            keys.add(it.getEventId());
            GcEventStatisticValue value = it.getValue();
            values.add(value);
            total = total.getSum(value);
            GcStatistic currentGcStatistic = it.getStatistic();
            // Reference comparison: only the first event of each GC decides whether that GC is
            // concurrent, and later events of the same GC reuse inConcurrent.
            if (currentGcStatistic != lastGcStatistic) {
                GcStatisticValue statValue = value.getGcStatisticData();
                // GC type 3 marks a concurrent GC
                inConcurrent = statValue.getElementValue(GcStatisticValueElement.GC_TYPE) == 3L;
                if (inConcurrent) {
                    concurrencyGroup ++;
                    // The GC's start is the timestamp of its first event, which is the one just
                    // appended.
                    long startTime = it.getEvent().getTimestamp();
                    // Assign the concurrency group to the values back to the start of the concurrent GC
                    for (int i = values.size() - 1; i > 0 ; i--) {
                        GcStatisticValue currentValue = values.get(i).getGcStatisticData();
                        if (currentValue.getElementValue(GcStatisticValueElement.TIME_STAMP) < startTime) {
                            break;
                        }
                        currentValue.setConcurrencyGroup(concurrencyGroup);
                    }
                }
                lastGcStatistic = currentGcStatistic;
            } else if (inConcurrent) {
                value.getGcStatisticData().setConcurrencyGroup(concurrencyGroup);
            }
        }
        GcEventValueStatisticImpl result = new GcEventValueStatisticImpl(name, valueElements);
        result.initValues(keys.asList(), values.asList(), total);
        return result;
    }

    /**
     * Writes the rows through the inherited write with its own progress message and no extra
     * header.
     */
    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        write(writer, I18n.___2("Writing the GC event statistic ... (<%> %)"), reporter);
    }

}
