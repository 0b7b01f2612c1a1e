package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.memory.event.BasicClassStatistic;
import com.sap.jvm.profiling.memory.event.OldGenClassStatistic;
import com.sap.jvm.profiling.memory.event.PermGenClassStatistic;
import com.sap.jvm.profiling.memory.event.YoungGenClassStatistic;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;
import com.sap.jvm.profiling.snapshot.SnapshotType;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;
import com.sap.jvm.profiling.snapshot.cls.GenerationalStatisticValues;
import com.sap.jvm.profiling.snapshot.impl.SnapshotImpl;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

/**
 * Class statistic snapshot holding one set of object and byte sums per generation. The sums are
 * computed in the constructor, reading the statistic events from the snapshot's own events when
 * any generation's statistic is not passed in.
 */
public class ClsSnapshotImpl extends SnapshotImpl implements ClsSnapshot {
    //
    // ~ Instance fields
    // ------------------------------------------------------------------------------------------------------------
    private YoungGenClassStatistic currentYoungGenClassStatistic;
    private OldGenClassStatistic currentOldGenClassStatistic;
    private PermGenClassStatistic currentPermGenClassStatistic;
    private boolean statisticsCalculated;
    /**
     * Set from the first statistic seen while it is still zero or negative. A later statistic with
     * a different GC number only logs a warning; its values are still summed.
     */
    private long gcNumber; // maybe different GCs will produce unexpected results. Perhaps it would be
                             // useful to have a list of gcNumbers;

    private class GenerationalStaticValues implements GenerationalStatisticValues {

        private long bytesUsedForAllObject = 0;
        private long nrOfClasses = 0;
        private long totalNumOfObjects = 0;

        GenerationalStaticValues() {
            // nothing here
        }

        private void init() {
            bytesUsedForAllObject = 0;
            nrOfClasses = 0;
            totalNumOfObjects = 0;
        }

        /**
         * Starts with init() so a repeated call replaces the sums instead of adding to them. A
         * null statistic leaves all three sums at zero.
         */
        void calculate(BasicClassStatistic basicStat) {
            init();

            if (basicStat == null) {
                Trace.warn("Invalid BasicClassStatistic ....");
                return;
            }

            if (gcNumber <= 0) {
                gcNumber = basicStat.getGCNr();
            } else {
                if (gcNumber != basicStat.getGCNr()) {
                    Trace.warn("Got GC number :" + basicStat.getGCNr() + " but expected:" + gcNumber + "\n");
                }
            }

            nrOfClasses = basicStat.getNrOfClasses();
            bytesUsedForAllObject = 0;

            // Sums over class indexes 0 to nrOfClasses - 1. Two classes with 3 and 5 objects of 24
            // and 40 bytes give 8 objects and 64 bytes.
            for (int i = 0; i < nrOfClasses; ++i) {
                totalNumOfObjects += basicStat.getNrOfObjects(i);
                bytesUsedForAllObject += basicStat.getSizeOfObjects(i);
            }
        }

        public long getBytesUsedForAllObjects() {
            return bytesUsedForAllObject;
        }

        public long getNrOfClasses() {
            return nrOfClasses;
        }

        public long getTotalNumOfObjects() {
            return totalNumOfObjects;
        }

    }

    /**
     * One holder per generation; all three share the outer gcNumber.
     */
    GenerationalStaticValues youngStatistics = new GenerationalStaticValues();
    GenerationalStaticValues oldStatistics = new GenerationalStaticValues();
    GenerationalStaticValues permStatistics = new GenerationalStaticValues();

    private final ResourceName resourceName;
    private long sizeOfYoungGen;
    private long sizeOfOldGen;
    private long sizeOfPermGen;

    /**
     * The three sizes follow the base snapshot fields; read() takes them in the same order.
     */
    @Override
    public void write(PacketResourceWriter writer) throws IOException {
        super.write(writer);
        writer.writeInt64(sizeOfYoungGen);
        writer.writeInt64(sizeOfOldGen);
        writer.writeInt64(sizeOfPermGen);
    }

    /**
     * @param reader reads from the writer.
     * @param resourceName only needed to create the snapshot
     * @param store the snapshot store for the snapshot
     * @return new snapshot
     * @throws IOException for deserialization failure.
     */
    public static ClsSnapshotImpl read(ResourceName resourceName, ResourceReader reader,
        SnapshotStore<Snapshot> store) throws IOException {
        int id = reader.readInt32();
        String name = reader.readString();
        Bookmark start = reader.getSession().readBookmark(reader);
        Bookmark end = reader.getSession().readBookmark(reader);
        long startTimestamp = reader.readInt64();
        long endTimestamp = reader.readInt64();
        boolean isVirtual = reader.readBoolean();
        int parentId = reader.readInt32();
        long sizeOfYoungGen = -1;
        long sizeOfOldGen = -1;
        long sizeOfPermGen = -1;
        // The sizes are optional in the resource. If it ends after the base fields, all three stay
        // -1.
        if (reader.hasNext()) {
            sizeOfYoungGen = reader.readInt64();
            sizeOfOldGen = reader.readInt64();
            sizeOfPermGen = reader.readInt64();
        }
        // The statistics are passed as null, so the constructor fills them from the snapshot's
        // events.
        ClsSnapshotImpl snapshot = new ClsSnapshotImpl(id, name, start, end, startTimestamp, endTimestamp,
            reader.getSession(), isVirtual, resourceName, null, null, null, null, sizeOfYoungGen, sizeOfOldGen,
            sizeOfPermGen);
        // The parent is passed as null above and linked only through its id.
        snapshot.setParentId(parentId);
        snapshot.setSnapshotStore(store);
        return snapshot;
    }

    /**
     * Create a new class statistic snapshot.
     * 
     * @param id the id of the snapshot, must be unique
     * @param name the name of the snapshot
     * @param start the bookmark where the snapshots starts
     * @param end the bookmark where the snapshot ends
     * @param startCollectionTimeStamp the timestamp from when on events are collected
     * @param endCollectionTimeStamp the timestamp until when events are collected
     * @param session the session in which this snapshot was created
     * @param isVirtual virtual snapshots should not be considered independent and thus not counted.
     * @param resourceName identifier for the resource containing this snapshot.
     * @param parent the parent of the new snapshot (possible null)
     * @param currentYoungGenClassStatistic the current class statistic of the young generation for that snapshot.
     * @param currentOldGenClassStatistic the current class statistic of the old generation for that snapshot.
     * @param currentPermGenClassStatistic the current class statistic of the perm generation for that snapshot.
     * @param sizeOfYoungGen the size of the young generation for that snapshot.
     * @param sizeOfOldGen the size of the old generation for that snapshot.
     * @param sizeOfPermGen the size of the perm generation for that snapshot.
     */
    public ClsSnapshotImpl(int id, String name, Bookmark start, Bookmark end, long startCollectionTimeStamp,
        long endCollectionTimeStamp, ProfilingSession session, boolean isVirtual, ResourceName resourceName,
        Snapshot parent, YoungGenClassStatistic currentYoungGenClassStatistic,
        OldGenClassStatistic currentOldGenClassStatistic, PermGenClassStatistic currentPermGenClassStatistic,
        long sizeOfYoungGen, long sizeOfOldGen, long sizeOfPermGen) {
        super(SnapshotType.CLASS_STATISTIC_SNAPSHOT, id, name, start, end, startCollectionTimeStamp,
            endCollectionTimeStamp, session, isVirtual, parent);

        this.resourceName = resourceName;
        this.currentYoungGenClassStatistic = currentYoungGenClassStatistic;
        this.currentOldGenClassStatistic = currentOldGenClassStatistic;
        this.currentPermGenClassStatistic = currentPermGenClassStatistic;
        this.sizeOfYoungGen = sizeOfYoungGen;
        this.sizeOfOldGen = sizeOfOldGen;
        this.sizeOfPermGen = sizeOfPermGen;

        // Must run before the sums are computed, because it fills in any statistic that is still
        // null.
        ensureThatPackagesAreRead();
        calculateBytes4Generation();
        statisticsCalculated = false;
    }

    // ~ Methods
    // ----------------------------------------------------------------------------------------------------------

    public ResourceName asResourceName() {
        return resourceName;
    }

    /**
     * Trigger computation of snapshot specific properties like nr of classes, etc.
     */
    public void computeProperties(ProgressReporter reporter) throws IOException {
        // we compute the statistics in the constructor so no additional steps are required here
    }

    /**
     * Repeatable, since each calculate() resets its holder first.
     */
    private void calculateBytes4Generation() {
        youngStatistics.calculate(currentYoungGenClassStatistic);
        oldStatistics.calculate(currentOldGenClassStatistic);
        permStatistics.calculate(currentPermGenClassStatistic);
    }

    /**
     * Makes sure that all class statistic packacges are read from memory.
     * The packages are not necessarly written together with the class statistic part of class statistic
     * snapshot.
     * Therefore the packages and their snapshots are delivered in same thread but can not be linked or
     * written to store during reading the packages
     */
    private void ensureThatPackagesAreRead() {

        // If even one statistic is missing, all packets are scanned. Each matching packet replaces
        // the current statistic of its generation, so the last packet of each type wins, even over
        // one passed to the constructor.
        if (!statisticsCalculated) {

            if (currentYoungGenClassStatistic == null || currentOldGenClassStatistic == null
                || currentPermGenClassStatistic == null) {
                try {
                    ProgressReporter reporter = new ProgressReporter();
                    ProfilingReader profReader = getEventReader(reporter);
                    ProfilingPacket np = profReader.nextPacket();
                    for (; np != null; np = profReader.nextPacket()) {
                        if (np.getType() == ProfilingPacketType.YOUNG_GEN_CLASS_STATISTIC_EVENT) {
                            currentYoungGenClassStatistic = (YoungGenClassStatistic)np;
                            youngStatistics.calculate(currentYoungGenClassStatistic);
                        } else if (np.getType() == ProfilingPacketType.OLD_GEN_CLASS_STATISTIC_EVENT) {
                            currentOldGenClassStatistic = (OldGenClassStatistic)np;
                            oldStatistics.calculate(currentOldGenClassStatistic);
                        } else if (np.getType() == ProfilingPacketType.PERM_GEN_CLASS_STATISTIC_EVENT) {
                            currentPermGenClassStatistic = (PermGenClassStatistic)np;
                            permStatistics.calculate(currentPermGenClassStatistic);
                        }
                    }
                    reporter.finish();
                } catch (OperationCanceledException e) {
                    Trace.warn("OperationCanceledException during reading class statistic trace events.", e);
                } catch (IOException e) {
                    Trace.warn("IOException during reading class statistic trace events.", e);
                }
            }
            statisticsCalculated = true;
            calculateBytes4Generation();
        }
    }

    @Override
    public long getNrOfClasses() {
        // The class count is taken from the perm generation only. With assertions enabled, this
        // needs a non-null perm statistic.
        assert (currentPermGenClassStatistic.getNrOfClasses() == permStatistics.getNrOfClasses());
        return permStatistics.getNrOfClasses();
    }

    @Override
    public long getNrOfClassObjects() {
        // Objects are counted over all three generations.
        return youngStatistics.getTotalNumOfObjects() + oldStatistics.getTotalNumOfObjects()
            + permStatistics.getTotalNumOfObjects();
    }

    @Override
    public long getGCNr() {
        // Zero if no statistic with a GC number was ever read.
        return this.gcNumber;
    }

    public GenerationalStatisticValues getYoungGenClassStatistic() {
        return youngStatistics;
    }

    public GenerationalStatisticValues getOldGenClassStatistic() {
        return oldStatistics;
    }

    public GenerationalStatisticValues getPermGenClassStatistic() {
        return permStatistics;
    }

    @Override
    public long getUsedBytesInYoungGen() {
        return youngStatistics.getBytesUsedForAllObjects();
    }

    @Override
    public long getUsedBytesInOldGen() {
        return oldStatistics.getBytesUsedForAllObjects();

    }

    @Override
    public long getUsedBytesInPermGen() {
        return permStatistics.getBytesUsedForAllObjects();
    }

    @Override
    public long getMaxYoungGenSize() {
        // -1 when the snapshot was read from a resource without size fields.
        return sizeOfYoungGen;
    }

    @Override
    public long getMaxOldGenSize() {
        return sizeOfOldGen;
    }

    @Override
    public long getMaxPermGenSize() {
        return sizeOfPermGen;
    }

}
