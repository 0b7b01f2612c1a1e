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

/**
 * Value statistic over the gc events.
 */
public final class GcEventValueStatisticImpl extends ValueStatisticImpl<GcEventId, GcEventStatisticValue>
        implements GcEventValueStatistic {

    /**
     * The column and the serializer must be built from the same value element list, or stored rows
     * would not match the columns.
     */
    protected GcEventValueStatisticImpl(final ResourceName resourceName,
            final List<GcEventStatisticValueElement> valueElements) {
        super(resourceName, new GcEventIdColumn(), new GcEventStatisticValuesColumnImpl(valueElements),
                new GcEventStatisticValuesSerializer(valueElements));
    }

    /**
     * Constructs a new GcEventValueStatisticImpl read from the given reader.
     * 
     * @param reader the reader to read the object from.
     * @param resourceName the name of the resource to be read.
     * @param reporter the progress reporter.
     * @throws IOException in case an I/O error occurs.
     */
    public GcEventValueStatisticImpl(final ResourceReader reader, final ResourceName resourceName,
            final ProgressReporter reporter) throws IOException {
        // The value elements are derived from the resource name, so reading uses the same layout
        // that create() used.
        this(resourceName, GcEventValueStatisticUtil.getValueElements(resourceName));
        read(reader, I18n.___2("Reading the GC event statistic ... (<%> %)"), reporter);
    }

    /**
     * Constructs a new GcEventValueStatisticImpl object based on the given resource name.
     * 
     * @param resourceName the resource name of the event statistic.
     * @param reporter the progress reporter.
     * @return the constructed object.
     * @throws IOException in case an I/O occurs.
     */
    public static GcEventValueStatisticImpl create(final ResourceName resourceName, final ProgressReporter reporter)
            throws IOException {
        final List<GcEventStatisticValueElement> valueElements = GcEventValueStatisticUtil
                .getValueElements(resourceName);
        final GcEventStatisticValueIterator it = new GcEventStatisticValueIterator(resourceName, valueElements,
                reporter, I18n.___2("Creating the GC event statistic ... (<%> %)"));

        // Parallel lists: the key at index i identifies the value at index i.
        final SplitArrayObject<GcEventId> keys = new SplitArrayObject<GcEventId>(0);
        final SplitArrayObject<GcEventStatisticValue> values = new SplitArrayObject<GcEventStatisticValue>(0);
        GcEventStatisticValue total = new GcEventStatisticValue(valueElements);

        int concurrencyGroup = 0;
        GcStatistic lastGcStatistic = null;
        boolean inConcurrent = false;
        while (it.next()) {
            keys.add(it.getEventId());
            final GcEventStatisticValue value = it.getValue();
            values.add(value);
            total = total.getSum(value);

            // group event values belonging to the same GcStatistic with a unique concurrency group id
            GcStatistic currentGcStatistic = it.getStatistic();
            // Compared by identity. The iterator returns all events of one statistic one after
            // another, so a change of reference marks a new statistic.
            if (currentGcStatistic != lastGcStatistic) {
                GcStatisticValue statValue = value.getGcStatisticData();
                // Only statistics whose GC_TYPE element is 3 start a concurrency group. Group
                // numbers begin at 1.
                inConcurrent = statValue.getElementValue(GcStatisticValueElement.GC_TYPE) == 3;
                if (inConcurrent) {
                    // there was a concurrent pause, assign the same concurrency group to all subevents belonging to
                    // this concurrent pause
                    concurrencyGroup++;
                    long startTime = it.getEvent().getTimestamp();
                    // Walks back from the newest value, which is the current one, and marks values
                    // until it reaches one whose timestamp is earlier than the current event's.
                    // Index 0 is never visited.
                    for (int i = values.size() - 1; i > 0; i--) {
                        GcStatisticValue currentValue = ((GcEventStatisticValue) values.get(i)).getGcStatisticData();
                        if (currentValue.getElementValue(GcStatisticValueElement.TIME_STAMP) < startTime) {
                            break; // no more subevents of this concurrent group found
                        }
                        currentValue.setConcurrencyGroup(concurrencyGroup);
                    }
                }
                lastGcStatistic = currentGcStatistic;
            } else {
                // The remaining events of the same statistic join the group opened above.
                if (inConcurrent) {
                    value.getGcStatisticData().setConcurrencyGroup(concurrencyGroup);
                }
            }
        }

        final GcEventValueStatisticImpl result = new GcEventValueStatisticImpl(resourceName, valueElements);
        result.initValues(keys.asList(), values.asList(), total);
        return result;
    }

    /**
     * Writes this object to a file.
     * 
     * @param writer the writer to write the object to.
     * @param reporter the progress reporter.
     * @throws IOException in case an I/O error occurs.
     */
    public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
        write(writer, I18n.___2("Writing the GC event statistic ... (<%> %)"), reporter);
    }
}
