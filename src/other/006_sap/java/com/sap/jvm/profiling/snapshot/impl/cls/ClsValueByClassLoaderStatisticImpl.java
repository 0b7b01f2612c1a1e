/*
 * Builds and persists a statistic of class values grouped by class loader. create walks a
 * ClsValueIterator over a resource, wraps each ClsValue in a ClassLoaderValueImpl and hands it to
 * a ValueStatisticCollector twice: once keyed by its class loader id and once for the overall sum.
 * It then fills a new instance and copies six summary totals from the iterator. The reading
 * constructor and write mirror each other. The keyed entries go through the inherited read/write,
 * followed by the six totals as 64-bit values in a fixed order.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassLoaderValue;
import com.sap.jvm.profiling.snapshot.cls.ClsClassLoaderStatistic;
import com.sap.jvm.profiling.snapshot.cls.ClsValue;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueStatisticImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.impl.util.column.ClassLoaderValueColumn;
import com.sap.jvm.profiling.snapshot.impl.util.serializer.ClassLoaderValuesSerializer;
import com.sap.jvm.profiling.snapshot.util.column.LongColumn;

import java.io.IOException;

/**
 * In statistics built by create, keys are class loader ids, so all classes from one loader add up
 * under a single key.
 */
public final class ClsValueByClassLoaderStatisticImpl extends ValueStatisticImpl<Long, ClassLoaderValue>
    implements ClsClassLoaderStatistic {

    // ~ Instance fields
    // ------------------------------------------------------------------------------------------------------------

    private long allClasses;
    private long allInstances;
    private long allBytes;

    /**
     * These are the in-view counterparts of the totals above. Like those, they stay zero when a
     * resource ends before the summary block.
     */
    private long nrFilteredClasses = 0;
    private long nrFilteredInstances = 0;
    private long nrFfilteredBytes = 0;

    // ~ Constructors
    // ----------------------------------------------------------------------------------------------------------

    /**
     * Create a new instances
     * 
     * @param name name of the resource
     */
    protected ClsValueByClassLoaderStatisticImpl(ResourceName name) {
        super(name, new LongColumn(), new ClassLoaderValueColumn(), new ClassLoaderValuesSerializer());
    }

    /**
     * Only create calls this, after fillStatistic, so the totals are set after the keyed entries
     * are in place.
     */
    private void setSnapshotSummaryData(long allClasses, long allInstances, long allBytes, long nrFilteredClasses,
        long nrFilteredInstances, long nrFfilteredBytes) {
        this.allClasses = allClasses;
        this.allInstances = allInstances;
        this.allBytes = allBytes;
        this.nrFilteredClasses = nrFilteredClasses;
        this.nrFilteredInstances = nrFilteredInstances;
        this.nrFfilteredBytes = nrFfilteredBytes;
    }

    /**
     * Read statistic from resource
     * 
     * @param reader reader to read from
     * @param name name of the resource to read
     * @param reporter progress monitor
     * @throws IOException if the resource could not be read
     */
    public ClsValueByClassLoaderStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
        throws IOException {
        this(name);

        // The inherited entries must be read first because the summary block comes after them in
        // the stream, just as write places it.
        read(reader, I18n.___2("Reading the class statistic dump statistic ... (<%> %)"), reporter);

        // for downward compatibility we read here summary data - if it exists
        if (reader.hasNext()) {
            // The order here must match write: snapshot-wide classes, instances and bytes, then
            // in-view classes, instances and bytes.
            allClasses = reader.readInt64();
            allInstances = reader.readInt64();
            allBytes = reader.readInt64();
            nrFilteredClasses = reader.readInt64();
            nrFilteredInstances = reader.readInt64();
            nrFfilteredBytes = reader.readInt64();
        }
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // The six totals follow the entries in the same order the reading constructor expects.
        // Changing this order breaks reading older and newer resources alike.
        write(writer, I18n.___2("Writing the class statistic ... (<%> %)"), reporter);
        writer.writeInt64(allClasses);
        writer.writeInt64(allInstances);
        writer.writeInt64(allBytes);
        writer.writeInt64(nrFilteredClasses);
        writer.writeInt64(nrFilteredInstances);
        writer.writeInt64(nrFfilteredBytes);
    }

    /**
     * Create Cls statistic instance from events contained in the resource.
     * 
     * @param name name of the resource containing the events
     * @param reporter progress monitor
     * @return new ClsValueByClassLoaderStatisticImpl
     * @throws IOException if resource could not be read.
     */
    public static ClsValueByClassLoaderStatisticImpl create(ResourceName name, ProgressReporter reporter)
        throws IOException {

        // The iterator yields the ClsValues in the resource and also counts classes, objects and
        // bytes for the snapshot and for the view.
        ClsValueIterator it = new ClsValueIterator(name, reporter, I18n.___2("Creating the class statistic ... (<%> %)"));
        ValueStatisticCollector<Long, ClassLoaderValue> collector =
            new ValueStatisticCollector<Long, ClassLoaderValue>(ClassLoaderValueImpl.create(null));
        while (it.next()) {
            ClsValue val = it.getValue();
            ClassLoaderValueImpl temp = new ClassLoaderValueImpl(val);
            // The key is the id of the loader of the value's class. A second value with the same
            // id adds to the existing entry instead of creating a new one.
            collector.add(val.getDelegate().getClassLoader().getId(),temp);
            collector.add(temp); // add for overall sums
        }
        ClsValueByClassLoaderStatisticImpl result = new ClsValueByClassLoaderStatisticImpl(name);
        collector.fillStatistic(result);
        // This runs after the loop, so the iterator's counters are taken only once iteration has
        // finished.
        result.setSnapshotSummaryData(it.getNrOfClassesBelongingToSnapshot(), it.getNrOfObjectsBelongingToSnapshot(), it.getNrOfBytesBelongingToSnapshot(), it.getNrOfClassesInView(), it.getNrOfObjectsInView(), it.getNrOfBytesInView());
        return result;
    }

    // ~ Methods
    // ----------------------------------------------------------------------------------------------------------

    public long getNrOfClassesBelongingToSnapshot() {
        // This is zero for a statistic read from a resource that has no summary block.
        return allClasses;
    }

    public long getNrOfObjectsBelongingToSnapshot() {
        return allInstances;
    }

    public long getNrOfBytesBelongingToSnapshot() {
        return allBytes;
    }

    public long getNrOfClassesInView() {
        // This counts only classes in the view, as opposed to getNrOfClassesBelongingToSnapshot.
        // It is zero if no summary block was read.
        return nrFilteredClasses;
    }

    public long getNrOfObjectsInView() {
        return nrFilteredInstances;
    }

    public long getNrOfBytesInView() {
        return nrFfilteredBytes;
    }

}
