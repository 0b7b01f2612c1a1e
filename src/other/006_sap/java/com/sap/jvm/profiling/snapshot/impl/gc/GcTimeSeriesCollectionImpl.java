/*
 * Turns the GC statistics of a profiling session into 628 indexed time series, some of them
 * annotation series. The static create method builds an empty collection that records the session
 * start time. createTimeSeries then walks a GcStatisticValueIterator and, for each statistic,
 * writes into the inherited builders and eventBuilders arrays: the statistic's own values, each
 * contained event's values through one writeFor method per event class, derived differences, load
 * figures and alert annotations. Every point is keyed by microseconds since session start, and
 * convert runs last. getListTypes and getConverter tell the superclass which indices hold
 * annotations. The static main method uses reflection over the GC statistic and event classes to
 * print index constants, an attribute mapping and createTimeSeries-style Java source.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
import com.sap.jvm.profiling.memory.event.GcEventAllGenRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventCmsAbortablePrecleaning;
import com.sap.jvm.profiling.memory.event.GcEventCmsAborted;
import com.sap.jvm.profiling.memory.event.GcEventCmsFinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventCmsInitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventCmsMarking;
import com.sap.jvm.profiling.memory.event.GcEventCmsPrecleaning;
import com.sap.jvm.profiling.memory.event.GcEventCmsSweeping;
import com.sap.jvm.profiling.memory.event.GcEventG1BitmapClearing;
import com.sap.jvm.profiling.memory.event.GcEventG1Cleanup;
import com.sap.jvm.profiling.memory.event.GcEventG1ConcurrentCleanup;
import com.sap.jvm.profiling.memory.event.GcEventG1Counting;
import com.sap.jvm.profiling.memory.event.GcEventG1FinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1IncrementalGc;
import com.sap.jvm.profiling.memory.event.GcEventG1InitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcEventG1Marking;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkingAborted;
import com.sap.jvm.profiling.memory.event.GcEventG1RootScanning;
import com.sap.jvm.profiling.memory.event.GcEventGenerational;
import com.sap.jvm.profiling.memory.event.GcEventOldGenRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcMarkSweep;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcParallelCompact;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcScavenge;
import com.sap.jvm.profiling.memory.event.GcEventParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcEventParallelSmallGcForcedFullGc;
import com.sap.jvm.profiling.memory.event.GcEventPartialRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventSerialNewGc;
import com.sap.jvm.profiling.memory.event.GcEventSkippedGc;
import com.sap.jvm.profiling.memory.event.GcEventTenuredGc;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenRefHandling;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticBase;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelOldGc;
import com.sap.jvm.profiling.memory.event.GcStatisticSerialGc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcTimeSeriesAnnotation;
import com.sap.jvm.profiling.snapshot.gc.GcTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.impl.util.series.AbstractTimeSeriesCollection;
import com.sap.jvm.profiling.snapshot.impl.util.series.DataConverter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * This class contains the TimeSeries for GC events.
 */
public class GcTimeSeriesCollectionImpl extends AbstractTimeSeriesCollection implements GcTimeSeriesCollection {

    /**
     * Session start time in milliseconds, subtracted from every statistic and event timestamp so
     * that series positions are relative to the session start. Only the ResourceName constructor
     * sets it. A collection read back through the ResourceReader constructor keeps the default 0,
     * which is harmless there because createTimeSeries is not run on that path.
     */
    private long profilingStartupTimeStamp;
    /**
     * The iterator that createTimeSeries drained, kept on the instance by create. It stays null
     * for a collection made by either constructor directly, so nothing outside create can rely on
     * it being present.
     */
    private GcStatisticValueIterator iterator = null;

    /**
     * Creates an empty {@link GcTimeSeriesCollectionImpl} with a given {@link ResourceName}.
     *
     * @param rn the {@link ResourceName} of the collection
     * @throws IOException
     */
    public GcTimeSeriesCollectionImpl(ResourceName rn) throws IOException {
        super(rn);
        // The start time must be known before createTimeSeries computes any timestamp, which is
        // why create calls this constructor first. If the session reported, for example, 1,000,000
        // ms here, a statistic stamped 1,002,500 ms would later land at 2,500,000 µs.
        this.profilingStartupTimeStamp = rn.getSession().getSystemInfo().getTimeMillis();
    }

    /**
     * Deserializes a {@link GcTimeSeriesCollectionImpl} from a {@link ResourceReader} containing
     * a serialized version of a {@link GcTimeSeriesCollectionImpl}.
     *
     * @param reader the {@link ResourceReader}
     * @param rn the {@link ResourceName} of the collection
     * @param monitor the {@link ProgressReporter} to track progress on reading the {@link GcTimeSeriesCollectionImpl}
     * @throws IOException
     */
    public GcTimeSeriesCollectionImpl(ResourceReader reader, ResourceName rn, ProgressReporter monitor) throws
        IOException {
        // Restores already built series through the superclass, passing the monitor and a
        // localized progress message. Neither profilingStartupTimeStamp nor iterator is assigned
        // on this path, and no statistics are read, because the series arrive fully formed from
        // the reader.
        super(rn, reader, monitor, I18n.___2("Reading the time series ... (<%> %)"));
    }

    /**
     * This factory method creates a new {@link GcTimeSeriesCollectionImpl} and fills it with the GC statistics
     * read through a {@link GcStatisticValueIterator}.
     *
     * @param rn the {@link ResourceName} for the {@link GcTimeSeriesCollectionImpl}
     * @param monitor a {@link ProgressReporter} to track and report progress at the TimeSeries creation
     * @return a {@link GcTimeSeriesCollectionImpl} with data from the GC statistics
     * @throws IOException
     */
    public static GcTimeSeriesCollectionImpl create(ResourceName rn, ProgressReporter monitor) throws IOException {
        // The order of steps matters here. The constructor fixes the start time, the iterator is
        // stored, and only then does createTimeSeries consume the iterator to its end and finish
        // by calling convert with the iterator's reporter. The returned collection therefore needs
        // no further filling by the caller.
        GcTimeSeriesCollectionImpl result = new GcTimeSeriesCollectionImpl(rn);
        result.iterator = new GcStatisticValueIterator(rn, monitor,
                                                       I18n.___2("Creating the time series ... (<%> %)"));
        result.createTimeSeries(result.iterator);
        return result;
    }

    /**
     * Single pass over all statistics. Each statistic contributes, in this order, its common
     * values, its collector-specific values, every contained event's values, derived differences,
     * axial values, load figures and annotations, all at one timestamp. An IOException from any
     * builder aborts the pass before convert is reached. An iterator that yields nothing still
     * leads to convert being called, just with no points added.
     */
    private void createTimeSeries(GcStatisticValueIterator it) throws IOException {
        while (it.next()) {
            GcStatistic gcStatistic = it.getEvent();
            // Converts the absolute millisecond timestamp into microseconds since session start.
            // Example: start 1,000,000 ms and statistic timestamp 1,002,500 ms give (2,500) * 1000
            // = 2,500,000 µs. Every point of this statistic, including its event and annotation
            // points, uses this same value.
            long timeStampMicros = (gcStatistic.getTimestamp() - profilingStartupTimeStamp) * 1000;
            // A statistic counts as skipped only when it holds exactly one event and that event is
            // a GcEventSkippedGc. A statistic with a skipped-GC event plus any other event is not
            // treated as skipped. For skipped statistics every "after GC" value and every derived
            // difference below is left out, while "before GC" values are still recorded.
            boolean skipped = gcStatistic.getNrOfEvents() == 1
                    && gcStatistic.getEvents()[0] instanceof GcEventSkippedGc;
            // Concurrent means a CMS or G1 statistic whose own isConcurrent flag is set. The casts
            // rely on getGcType matching the runtime class of the statistic. Concurrent statistics
            // drop the young-generation (eden, from, to, young) after-values and their
            // differences, but keep old, perm and non-perm after-values.
            boolean isConcurrent = (
                gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC
                    && ((GcStatisticConcMarkSweepGc) gcStatistic).isConcurrent())
                    || (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC
                    && ((GcStatisticG1Gc) gcStatistic).isConcurrent());

            // ARRAY CLASSES
            if (!skipped) {
                // Series 0 to 3 alternate after/before for array and non-array class counts. Only
                // the after series depend on the skip flag, so a skipped GC adds a point to series
                // 1 and 3 but not to 0 and 2.
                builders[0].add(timeStampMicros,
                        gcStatistic.getNrOfArrayClassesAfterGc());
            }
            builders[1].add(timeStampMicros,
                    gcStatistic.getNrOfArrayClassesBeforeGc());

            // NON-ARRAY CLASSES
            if (!skipped) {
                builders[2].add(timeStampMicros,
                        gcStatistic.getNrOfNonArrayClassesAfterGc());
            }
            builders[3].add(timeStampMicros,
                    gcStatistic.getNrOfNonArrayClassesBeforeGc());
            builders[4].add(timeStampMicros, gcStatistic.getAllocationGoal());
            // CPU time and duration are multiplied by 1000, the millisecond-to-microsecond scaling
            // that getGetterCall applies to every getter whose name contains duration or time. The
            // GC number and page fault counts below are plain counts and are stored unscaled.
            builders[5].add(timeStampMicros, gcStatistic.getCpuTime() * 1000);
            builders[6].add(timeStampMicros, gcStatistic.getDuration() * 1000);
            builders[7].add(timeStampMicros, gcStatistic.getGcNr());
            builders[8].add(timeStampMicros, gcStatistic.getPageFaults());
            builders[9].add(timeStampMicros, gcStatistic.getMajorPageFaults());
            builders[10].add(timeStampMicros, gcStatistic.getMinorPageFaults());
            // EDEN
            if(!skipped && !isConcurrent) {
                // Eden after-values need both flags clear. A concurrent CMS statistic therefore
                // adds to 12 (eden before) and 13 (TLAB waste) but not to 11. The same pairing
                // applies to from (14/15), to (18/19), young (24/25) and their committed
                // counterparts 26 to 35.
                builders[11].add(timeStampMicros, gcStatistic.getBytesInEdenAfterGc());
            }
            builders[12].add(timeStampMicros, gcStatistic.getBytesInEdenBeforeGc());
            builders[13]
                .add(timeStampMicros, gcStatistic.getBytesWastedByTLABsBeforeGc());
            // FROM
            if(!skipped && !isConcurrent) {
                builders[14].add(timeStampMicros, gcStatistic.getBytesInFromAfterGc());
            }
            builders[15].add(timeStampMicros, gcStatistic.getBytesInFromBeforeGc());
            // OLD
            if(!skipped) {
                // Old, non-perm and perm after-values (16, 20, 22 and the committed 30, 36, 38)
                // are gated by the skip flag only. A concurrent collection still records how much
                // the old generation holds after it.
                builders[16].add(timeStampMicros, gcStatistic.getBytesInOldAfterGc());
            }
            builders[17].add(timeStampMicros, gcStatistic.getBytesInOldBeforeGc());
            // TO
            if(!skipped && !isConcurrent) {
                builders[18].add(timeStampMicros, gcStatistic.getBytesInToAfterGc());
            }
            builders[19].add(timeStampMicros, gcStatistic.getBytesInToBeforeGc());
            // NON-PERM-GEN
            if (!skipped) {
                builders[20].add(timeStampMicros, gcStatistic.getBytesInNonPermAfterGc());
            }
            builders[21].add(timeStampMicros, gcStatistic.getBytesInNonPermBeforeGc());
            // PERM
            if (!skipped) {
                builders[22].add(timeStampMicros, gcStatistic.getBytesInPermAfterGc());
            }
            builders[23].add(timeStampMicros, gcStatistic.getBytesInPermBeforeGc());
            // Y
            if(!skipped && !isConcurrent) {
                builders[24].add(timeStampMicros, gcStatistic.getBytesInYoungAfterGc());
            }
            builders[25].add(timeStampMicros, gcStatistic.getBytesInYoungBeforeGc());
            // COMMITTED EDEN
            if(!skipped && !isConcurrent) {
                // Committed sizes follow exactly the same gating as the used sizes above. Keeping
                // both families aligned means a chart of used against committed memory has
                // matching gaps for skipped and concurrent GCs.
                builders[26]
                    .add(timeStampMicros, gcStatistic.getCommittedBytesInEdenAfterGc());
            }
            builders[27]
                .add(timeStampMicros, gcStatistic.getCommittedBytesInEdenBeforeGc());
            // COMMITTED FROM
            if(!skipped && !isConcurrent) {
                builders[28]
                    .add(timeStampMicros, gcStatistic.getCommittedBytesInFromAfterGc());
            }
            builders[29]
                .add(timeStampMicros, gcStatistic.getCommittedBytesInFromBeforeGc());
            // COMMITTED OLD
            if(!skipped) {
                builders[30]
                    .add(timeStampMicros, gcStatistic.getCommittedBytesInOldAfterGc());
            }
            builders[31]
                .add(timeStampMicros, gcStatistic.getCommittedBytesInOldBeforeGc());
            // COMMITTED TO
            if(!skipped && !isConcurrent) {
                builders[32]
                    .add(timeStampMicros, gcStatistic.getCommittedBytesInToAfterGc());
            }
            builders[33]
                .add(timeStampMicros, gcStatistic.getCommittedBytesInToBeforeGc());
            // COMMITTED Y
            if(!skipped && !isConcurrent) {
                builders[34]
                    .add(timeStampMicros, gcStatistic.getCommittedBytesInYoungAfterGc());
            }
            builders[35]
                .add(timeStampMicros, gcStatistic.getCommittedBytesInYoungBeforeGc());
            // COMMITTED NON-PERM
            if(!skipped) {
                builders[36]
                    .add(timeStampMicros, gcStatistic.getCommittedBytesInNonPermAfterGc());
            }
            builders[37]
                .add(timeStampMicros, gcStatistic.getCommittedBytesInNonPermBeforeGc());
            // COMMITTED PERM
            if (!skipped) {
                builders[38]
                    .add(timeStampMicros, gcStatistic.getCommittedBytesInPermAfterGc());
            }
            builders[39]
                .add(timeStampMicros, gcStatistic.getCommittedBytesInPermBeforeGc());
            // SIZE
            builders[40].add(timeStampMicros, gcStatistic.getMaxOldGenSize());
            // Maximum generation sizes and the tenuring threshold are written for every statistic,
            // skipped or not. They describe the configured heap rather than the effect of the
            // collection.
            builders[41].add(timeStampMicros, gcStatistic.getMaxPermGenSize());
            builders[42].add(timeStampMicros, gcStatistic.getMaxNonPermGenSize());
            builders[43].add(timeStampMicros, gcStatistic.getMaxYoungGenSize());
            builders[44].add(timeStampMicros, gcStatistic.getTenuringThreshold());
            // The maximum stop-the-world duration is scaled by 1000 like every other duration.
            // typoFixup renames its generated constant to MAX_PAUSE_TIME, but the getter called
            // here keeps its own name.
            builders[45]
                .add(timeStampMicros, gcStatistic.getMaxStopTheWorldDuration() * 1000);
            // CMS-only values go to series 46 to 50. They are guarded by instanceof, so no cast
            // can fail here even when the GC type tag differs.
            if (gcStatistic instanceof GcStatisticConcMarkSweepGc) {
                builders[46]
                    .add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfThreads());
                builders[47]
                    .add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInOld());
                builders[48]
                    .add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInPerm());
                builders[49]
                    .add(timeStampMicros,
                         ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently());
                builders[50]
                    .add(timeStampMicros,
                         ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfArrayClassesUnloadedConcurrently());
            }

            // Series 51 is shared: G1, parallel, parallel-new and parallel-old statistics all
            // write their scavenge thread count into it. The four checks are independent if
            // statements, so a statistic that is an instance of more than one of these classes
            // adds more than one point to 51 at the same timestamp. Series 52 is G1-only and 53 is
            // parallel-old-only.
            if (gcStatistic instanceof GcStatisticG1Gc) {
                builders[51]
                        .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getNrOfScavengeThreads());
                builders[52]
                        .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getBytesFreedConcurrently());
            }
            if (gcStatistic instanceof GcStatisticParallelGc) {
                builders[51]
                        .add(timeStampMicros, ((GcStatisticParallelGc) gcStatistic).getNrOfScavengeThreads());
            }
            if (gcStatistic instanceof GcStatisticParallelNewGc) {
                builders[51]
                        .add(timeStampMicros, ((GcStatisticParallelNewGc) gcStatistic).getNrOfScavengeThreads());
            }
            if (gcStatistic instanceof GcStatisticParallelOldGc) {
                builders[51]
                        .add(timeStampMicros, ((GcStatisticParallelOldGc) gcStatistic).getNrOfScavengeThreads());
                builders[53]
                        .add(timeStampMicros, ((GcStatisticParallelOldGc) gcStatistic).getNrOfCompactThreads());
            }
            // LOOP for events
            for (GcEventBase gcEvent : gcStatistic.getEvents()) {
                // The else-if chain stops at the first matching type, so if one event class
                // extends another, the order of these branches decides which writer runs. Event
                // types with no branch, such as GcEventSkippedGc and GcEventG1MarkingAborted,
                // write no series values here. GcEventG1MarkingAborted still yields an annotation
                // further down.
                if (gcEvent instanceof GcEventCmsAbortablePrecleaning) {
                    writeForGcEventCmsAbortablePrecleaning((GcEventCmsAbortablePrecleaning) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventCmsFinalMarking) {
                    writeForGcEventCmsFinalMarking((GcEventCmsFinalMarking) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventCmsInitialMarking) {
                    writeForGcEventCmsInitialMarking((GcEventCmsInitialMarking) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventCmsMarking) {
                    writeForGcEventCmsMarking((GcEventCmsMarking) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventCmsPrecleaning) {
                    writeForGcEventCmsPrecleaning((GcEventCmsPrecleaning) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventCmsSweeping) {
                    writeForGcEventCmsSweeping((GcEventCmsSweeping) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1BitmapClearing) {
                    writeForGcEventG1BitmapClearing((GcEventG1BitmapClearing) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1Cleanup) {
                    writeForGcEventG1Cleanup((GcEventG1Cleanup) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1ConcurrentCleanup) {
                    writeForGcEventG1ConcurrentCleanup((GcEventG1ConcurrentCleanup) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1Counting) {
                    writeForGcEventG1Counting((GcEventG1Counting) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1FinalMarking) {
                    writeForGcEventG1FinalMarking((GcEventG1FinalMarking) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1InitialMarking) {
                    writeForGcEventG1InitialMarking((GcEventG1InitialMarking) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1Marking) {
                    writeForGcEventG1Marking((GcEventG1Marking) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1RootScanning) {
                    writeForGcEventG1RootScanning((GcEventG1RootScanning) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1IncrementalGc) {
                    writeForGcEventG1IncrementalGc((GcEventG1IncrementalGc) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventG1MarkSweepGc) {
                    writeForGcEventG1MarkSweepGc((GcEventG1MarkSweepGc) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventParallelGcMarkSweep) {
                    writeForGcEventParallelGcMarkSweep((GcEventParallelGcMarkSweep) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventParallelGcParallelCompact) {
                    writeForGcEventParallelGcParallelCompact((GcEventParallelGcParallelCompact) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventParallelGcScavenge) {
                    writeForGcEventParallelGcScavenge((GcEventParallelGcScavenge) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventParallelNewGc) {
                    writeForGcEventParallelNewGc((GcEventParallelNewGc) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventSerialNewGc) {
                    writeForGcEventSerialNewGc((GcEventSerialNewGc) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventTenuredGc) {
                    writeForGcEventTenuredGc((GcEventTenuredGc) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventAllGenRefHandling) {
                    writeForGcEventAllGenRefHandling((GcEventAllGenRefHandling) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventOldGenRefHandling) {
                    writeForGcEventOldGenRefHandling((GcEventOldGenRefHandling) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventYoungGenRefHandling) {
                    writeForGcEventYoungGenRefHandling((GcEventYoungGenRefHandling) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventPartialRefHandling) {
                    writeForGcEventPartialRefHandling((GcEventPartialRefHandling) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventCmsAborted) {
                    writeForGcEventCmsAborted((GcEventCmsAborted) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventParallelSmallGcForcedFullGc) {
                    writeForGcEventParallelSmallGcForcedFullGc((GcEventParallelSmallGcForcedFullGc) gcEvent, timeStampMicros);
                } else if (gcEvent instanceof GcEventYoungGenPromotionFailure) {
                    writeForGcEventYoungGenPromotionFailure((GcEventYoungGenPromotionFailure) gcEvent, timeStampMicros);
                }
            }

            // Generate derived metrics
            // difference from Y after to Y before
            if (!skipped && !isConcurrent) {
                // Derived differences are after minus before, so memory freed by a GC gives a
                // negative value. Example: 50,000,000 bytes in young before and 5,000,000 after
                // give -45,000,000. Each difference is written only when the matching after-value
                // above was written, so young, to, from and eden differences also skip concurrent
                // GCs.
                builders[620].add(timeStampMicros,
                        gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc());
            }
            // difference from TO after to TO before
            if (!skipped && !isConcurrent) {
                builders[621].add(timeStampMicros,
                        gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc());
            }
            if (!skipped && !isConcurrent) {
                // difference from FROM after to FROM before
                builders[622].add(timeStampMicros,
                        gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc());
            }
            if (!skipped && !isConcurrent) {
                // difference from EDEN after to EDEN before
                builders[623].add(timeStampMicros,
                        gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc());
            }
            // Old, non-perm and perm differences mirror the after-value gating for those areas:
            // they are left out for skipped GCs only.
            if (!skipped) {
                // difference from OLD after to OLD before
                builders[624].add(timeStampMicros,
                        gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc());
            }
            if (!skipped) {
                // difference of the bytes in non-perm before and after this GC
                builders[625].add(timeStampMicros,
                                                                        gcStatistic.getBytesInNonPermAfterGc() -
                                                                            gcStatistic.getBytesInNonPermBeforeGc());
            }
            if (!skipped) {
                // difference of the bytes in perm gen before and after this GC
                builders[626].add(timeStampMicros,
                        gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc());
            }
            // GcStatisticValueElement reports -1 when no time since the last concurrent GC is
            // available, and such statistics simply get no point in series 627. Any other value,
            // including 0, is stored.
            long timeSinceLastConcGc = GcStatisticValueElement.TIME_SINCE_LAST_CONC_GC.getValue(gcStatistic);
            if(timeSinceLastConcGc != -1) {
                builders[627].add(timeStampMicros, timeSinceLastConcGc);
            }

            // axial values
            // PROMOTIONS_TO_OLD
            if (!gcStatistic.isFullGc()) {

                // Promotions to old are recorded only for GCs that are not full collections. A
                // full GC therefore leaves a gap in series 614 rather than a point.
                builders[614].add(timeStampMicros,
                        GcStatisticValueElement.PROMOTIONS_TO_OLD.getValue(gcStatistic));
            }
            // SURVIVING_YOUNG
            long survivingYoung = GcStatisticValueElement.SURVIVING_YOUNG.getValue(gcStatistic);
            // As with series 627, -1 from SURVIVING_YOUNG marks "no value", so nothing is added to
            // 615 in that case.
            if (survivingYoung != -1) {
                builders[615].add(timeStampMicros, survivingYoung);
            }
            // Load and CPU figures are taken only from generational events and from the five
            // marking and cleanup event types tested here. Each test is an independent if
            // statement, so an event matching more than one test feeds addLoadInfo more than once.
            // A statistic with several such events also adds several load points at the same
            // timestamp.
            for (GcEventBase gcEvent : gcStatistic.getEvents()) {
                if(gcEvent instanceof GcEventGenerational) {
                    double[] systemLoadAverage = ((GcEventGenerational) gcEvent).getSystemLoadAverage();
                    double[] virtualCpuUtilization = ((GcEventGenerational) gcEvent).getVirtualCpuUtilization();
                    addLoadInfo(timeStampMicros, systemLoadAverage, virtualCpuUtilization);
                }
                if(gcEvent instanceof GcEventCmsFinalMarking) {
                    double[] systemLoadAverage = ((GcEventCmsFinalMarking) gcEvent).getSystemLoadAverage();
                    double[] virtualCpuUtilization = ((GcEventCmsFinalMarking) gcEvent).getVirtualCpuUtilization();
                    addLoadInfo(timeStampMicros, systemLoadAverage, virtualCpuUtilization);
                }
                if(gcEvent instanceof GcEventCmsInitialMarking) {
                    double[] systemLoadAverage = ((GcEventCmsInitialMarking) gcEvent).getSystemLoadAverage();
                    double[] virtualCpuUtilization = ((GcEventCmsInitialMarking) gcEvent).getVirtualCpuUtilization();
                    addLoadInfo(timeStampMicros, systemLoadAverage, virtualCpuUtilization);
                }
                if(gcEvent instanceof GcEventG1Cleanup) {
                    double[] systemLoadAverage = ((GcEventG1Cleanup) gcEvent).getSystemLoadAverage();
                    double[] virtualCpuUtilization = ((GcEventG1Cleanup) gcEvent).getVirtualCpuUtilization();
                    addLoadInfo(timeStampMicros, systemLoadAverage, virtualCpuUtilization);
                }
                if(gcEvent instanceof GcEventG1FinalMarking) {
                    double[] systemLoadAverage = ((GcEventG1FinalMarking) gcEvent).getSystemLoadAverage();
                    double[] virtualCpuUtilization = ((GcEventG1FinalMarking) gcEvent).getVirtualCpuUtilization();
                    addLoadInfo(timeStampMicros, systemLoadAverage, virtualCpuUtilization);
                }
                if(gcEvent instanceof GcEventG1InitialMarking) {
                    double[] systemLoadAverage = ((GcEventG1InitialMarking) gcEvent).getSystemLoadAverage();
                    double[] virtualCpuUtilization = ((GcEventG1InitialMarking) gcEvent).getVirtualCpuUtilization();
                    addLoadInfo(timeStampMicros, systemLoadAverage, virtualCpuUtilization);
                }
            }
            // A GC caused by the GC locker adds an annotation to series 610 labeled with that
            // cause's short display text and passing 2 as the second argument. Full GCs further
            // down also write to 610 but pass 1.
            if (gcStatistic.getCause() == GcCause.GC_LOCKER) {
                eventBuilders[610]
                    .add(
                        timeStampMicros,
                        new GcTimeSeriesAnnotation(
                            GcCause.GC_LOCKER.getShortDescrDisplay(), 2)
                    );
            }
            // For a concurrent statistic, a range annotation spanning its events is added to
            // series 613. Unlike point annotations, it is positioned at the first event's time
            // rather than the statistic's. A concurrent statistic with no events adds no range.
            if(isConcurrent) {
                GcEventBase[] events = gcStatistic.getEvents();
                if(events.length > 0) {
                    long start = events[0].getTimestamp();
                    GcEventBase lastEvent = events[events.length - 1];
                    long end = lastEvent.getTimestamp();
                    // The range runs from the first event's start to the last event's start, plus
                    // the last event's own duration when it has one. Example: first at 10,000 ms
                    // and last at 10,400 ms with a 50 ms duration give 400,000 + 50,000 = 450,000
                    // µs. Its position is (10,000 - start) * 1000.
                    long durationMicros = (end - start) * 1000;
                    if (lastEvent instanceof GcDurationEventBase) {
                        durationMicros += ((GcDurationEventBase) lastEvent).getDuration() * 1000;
                    }
                    eventBuilders[613].add(
                        (start - profilingStartupTimeStamp) * 1000,
                        durationMicros,
                        new GcTimeSeriesAnnotation(I18n._t(I18n.TextType.XMSG, "Concurrent GC")));
                }
            }
            // Failure annotations go to series 611, one per matching event. A statistic with two
            // promotion-failure events therefore gets two annotations at the same timestamp. CMS
            // aborts and G1 marking aborts share the "Concurrent mode failure" label and both pass
            // 3, while promotion failures use the one-argument annotation.
            for (GcEventBase gcEvent : gcStatistic.getEvents()) {
                if (gcEvent instanceof GcEventYoungGenPromotionFailure) {
                    eventBuilders[611].add(timeStampMicros,
                        new GcTimeSeriesAnnotation(I18n._t(I18n.TextType.XMSG, "Promotion failure")));
                }
                if(gcEvent instanceof GcEventCmsAborted) {
                    eventBuilders[611].add(timeStampMicros,
                        new GcTimeSeriesAnnotation(
                            I18n._t(I18n.TextType.XMSG, "Concurrent mode failure"),
                            3));
                }
                if(gcEvent instanceof GcEventG1MarkingAborted) {
                    eventBuilders[611].add(timeStampMicros,
                        new GcTimeSeriesAnnotation(
                            I18n._t(I18n.TextType.XMSG, "Concurrent mode failure"),
                            3));
                }
            }
            // Every full GC gets an annotation in series 610 passing 1. GC-locker annotations in
            // the same series pass 2, so a full GC triggered by the GC locker yields two
            // annotations there.
            if (gcStatistic.isFullGc()) {
                eventBuilders[610]
                    .add(
                        timeStampMicros,
                        new GcTimeSeriesAnnotation(
                            I18n._t(I18n.TextType.XMSG, "Full GC"), 1));
            }
            //noinspection PointlessArithmeticExpression
            if (gcStatistic.getDuration() > (60 * 1000L * 1000L)) {
                // The threshold is the product 60 * 1000 * 1000 = 60,000,000, compared against
                // getDuration in whatever unit that getter returns, before any scaling. A
                // statistic that exceeds it gets one extra annotation in series 611.
                eventBuilders[611]
                    .add(
                        timeStampMicros,
                        new GcTimeSeriesAnnotation(I18n._t(I18n.TextType.XMSG, "Suspiciously long running GC")));
            }
            // A statistic flagged for forced soft-reference clearing adds a "Memory shortage"
            // annotation to series 611. It is independent of the failure annotations above, so one
            // statistic can carry several 611 entries.
            if (gcStatistic.isForcedSoftRefClear()) {
                eventBuilders[611]
                    .add(
                        timeStampMicros,
                        new GcTimeSeriesAnnotation(I18n._t(I18n.TextType.XMSG, "Memory shortage")));
            }
        }

        // Runs once, after the iterator is exhausted, with the iterator's reporter so that
        // progress reporting continues through this last step. It is outside the loop, so points
        // added to the builders earlier are all in place before it is called.
        convert(it.getReporter());
    }

    /**
     * Every writeFor method copies the numeric getters of one event class into its own block of
     * series indices, all at the statistic's timestamp. Durations, CPU times and other time values
     * are multiplied by 1000, while counts, byte sizes and page faults stay raw. Because each
     * class has its own block, a getter shared by several event classes, such as getDuration,
     * lands in a different series for each class.
     */
    private void writeForGcEventCmsAbortablePrecleaning(GcEventCmsAbortablePrecleaning event, long timeStampMicros)
        throws IOException {
        builders[54]
            .add(timeStampMicros, event.getNrOfCardsCleaned());
        builders[55]
            .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
        builders[56]
            .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
        builders[57]
            .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
        builders[58].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[59].add(timeStampMicros, event.getDuration() * 1000);
        builders[60].add(timeStampMicros, event.getPageFaults());
        builders[61]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[62]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Indices belong to getters, not to statement order: the thread count goes to 63, cards
     * cleaned to 64 and the class unloading counts to 65 and 66, even though they are written in a
     * different order. Reordering these statements is harmless, but changing an index moves the
     * value into another series.
     */
    private void writeForGcEventCmsFinalMarking(GcEventCmsFinalMarking event, long timeStampMicros)
        throws IOException {
        builders[65]
            .add(timeStampMicros, event.getNrOfArrayClassesUnloaded());
        builders[64]
            .add(timeStampMicros, event.getNrOfCardsCleaned());
        builders[66]
            .add(timeStampMicros, event.getNrOfNonArrayClassesUnloaded());
        builders[63]
            .add(timeStampMicros, event.getNrOfThreads());
        builders[67]
            .add(timeStampMicros, event.getRemarkingDuration() * 1000);
        builders[68]
            .add(timeStampMicros, event.getRemarkingCpuTime() * 1000);
        builders[69]
            .add(timeStampMicros, event.getClassUnloadingDuration() * 1000);
        builders[70]
            .add(timeStampMicros, event.getClassUnloadingCpuTime() * 1000);
        builders[71]
            .add(timeStampMicros, event.getSymbolUnloadingDuration() * 1000);
        builders[72]
            .add(timeStampMicros, event.getSymbolUnloadingCpuTime() * 1000);
        builders[73]
            .add(timeStampMicros, event.getReferenceHandlingDuration() * 1000);
        builders[74]
            .add(timeStampMicros, event.getReferenceHandlingCpuTime() * 1000);
        builders[75]
            .add(timeStampMicros, event.getReferenceEqueueingDuration() * 1000);
        builders[76]
            .add(timeStampMicros, event.getReferenceEqueueingCpuTime() * 1000);

        // Work-stealing and overflow-refill counters of the final marking phase are plain counts
        // and are stored without scaling.
        builders[77]
            .add(timeStampMicros, event.getSuccessfulSteals());
        builders[78]
            .add(timeStampMicros, event.getFailedSteals());
        builders[79]
            .add(timeStampMicros, event.getSuccessfulOverflowRefills());
        builders[80]
            .add(timeStampMicros, event.getSuccessfulOverflowRefillObjects());
        builders[81]
            .add(timeStampMicros, event.getFailedOverflowRefills());
        builders[82]
            .add(timeStampMicros, event.getFailedStealsWithYield());

        builders[83]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[84]
            .add(timeStampMicros, event.getDuration() * 1000);

        builders[85]
            .add(timeStampMicros, event.getPageFaults());
        builders[86]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[87]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * The thread count goes to 88, at the start of this event's block 88 to 99, although it is
     * written after the memory and class counts.
     */
    private void writeForGcEventCmsInitialMarking(GcEventCmsInitialMarking event, long timeStampMicros)
        throws IOException {
        builders[89]
            .add(timeStampMicros, event.getBytesInOld());
        builders[90]
            .add(timeStampMicros, event.getCommittedBytesInOld());
        builders[91]
            .add(timeStampMicros, event.getPermUsed());
        builders[92]
            .add(timeStampMicros, event.getPermCommitted());
        builders[93]
            .add(timeStampMicros, event.getNrOfNonArrayClasses());
        builders[94]
            .add(timeStampMicros, event.getNrOfArrayClasses());
        builders[88]
            .add(timeStampMicros, event.getNrOfThreads());
        builders[95]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[96]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[97]
            .add(timeStampMicros, event.getPageFaults());
        builders[98]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[99]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Concurrent marking writes its GC thread count to 106, after the six steal and overflow
     * counters at 100 to 105. Its CPU time, duration and page faults follow at 107 to 111.
     */
    private void writeForGcEventCmsMarking(GcEventCmsMarking event, long timeStampMicros) throws IOException {
        builders[106]
            .add(timeStampMicros, event.getNrOfGcThreads());
        builders[100]
            .add(timeStampMicros, event.getSuccessfulSteals());
        builders[101]
            .add(timeStampMicros, event.getFailedSteals());
        builders[102]
            .add(timeStampMicros, event.getSuccessfulOverflowRefills());
        builders[103]
            .add(timeStampMicros, event.getSuccessfulOverflowRefillObjects());
        builders[104]
            .add(timeStampMicros, event.getFailedOverflowRefills());
        builders[105]
            .add(timeStampMicros, event.getFailedStealsWithYield());
        builders[107]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[108]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[109]
            .add(timeStampMicros, event.getPageFaults());
        builders[110]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[111]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Precleaning shares getters with abortable precleaning (54 to 62) but has its own block 112
     * to 120, so the two phases can be charted separately.
     */
    private void writeForGcEventCmsPrecleaning(GcEventCmsPrecleaning event, long timeStampMicros) throws IOException {
        builders[112]
            .add(timeStampMicros, event.getNrOfCardsCleaned());
        builders[113]
            .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
        builders[114]
            .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
        builders[115]
            .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
        builders[116]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[117]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[118]
            .add(timeStampMicros, event.getPageFaults());
        builders[119]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[120]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Sweep statistics for old and perm are stored as raw byte and block counts in 121 to 130,
     * followed by the common timing and page-fault values at 131 to 135.
     */
    private void writeForGcEventCmsSweeping(GcEventCmsSweeping event, long timeStampMicros) throws IOException {
        builders[121]
            .add(timeStampMicros, event.getBytesAllocatedInOld());
        builders[122]
            .add(timeStampMicros, event.getBytesAllocatedInPerm());
        builders[123]
            .add(timeStampMicros, event.getBytesFreedInOld());
        builders[124]
            .add(timeStampMicros, event.getBytesFreedInPerm());
        builders[125]
            .add(timeStampMicros, event.getBytesPromotedToOld());
        builders[126]
            .add(timeStampMicros, event.getLargestContiguousBlockInOld());
        builders[127]
            .add(timeStampMicros, event.getNrOfNonCoalesableBlocksInOld());
        builders[128]
            .add(timeStampMicros, event.getSizeOfNonCoalesableBlocksInOld());
        builders[129]
            .add(timeStampMicros, event.getNrOfNonCoalesableBlocksInPerm());
        builders[130]
            .add(timeStampMicros, event.getSizeOfNonCoalesableBlocksInPerm());
        builders[131]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[132]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[133]
            .add(timeStampMicros, event.getPageFaults());
        builders[134]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[135]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * G1 bitmap clearing stores cleared bytes and the yield count raw, then the common timing and
     * page-fault values at 138 to 142.
     */
    private void writeForGcEventG1BitmapClearing(GcEventG1BitmapClearing event, long timeStampMicros)
        throws IOException {
        builders[136]
            .add(timeStampMicros, event.getClearedBitmapBytes());
        builders[137]
            .add(timeStampMicros, event.getYieldCount());
        builders[138]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[139]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[140]
            .add(timeStampMicros, event.getPageFaults());
        builders[141]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[142]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * G1 cleanup records the thread count, non-perm usage before cleanup, live bytes, and the
     * number and bytes of garbage regions. The timing and page-fault values follow at 148 to 152.
     */
    private void writeForGcEventG1Cleanup(GcEventG1Cleanup event, long timeStampMicros) throws IOException {
        builders[143].add(timeStampMicros, event.getNrOfGcThreads());
        builders[144]
            .add(timeStampMicros, event.getBytesInNonPermBefore());
        builders[145]
            .add(timeStampMicros, event.getLiveBytesInNonPerm());
        builders[146]
            .add(timeStampMicros, event.getGarbageRegionCount());
        builders[147]
            .add(timeStampMicros, event.getBytesInGarbageRegions());
        builders[148].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[149].add(timeStampMicros, event.getDuration() * 1000);
        builders[150].add(timeStampMicros, event.getPageFaults());
        builders[151].add(timeStampMicros, event.getMajorPageFaults());
        builders[152].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Concurrent cleanup stores the region count and freed bytes raw at 153 and 154, then the
     * common timing and page-fault values.
     */
    private void writeForGcEventG1ConcurrentCleanup(GcEventG1ConcurrentCleanup event,
        long timeStampMicros) throws IOException {
        builders[153]
            .add(timeStampMicros, event.getRegionsToBeCleanedCount());
        builders[154]
            .add(timeStampMicros, event.getBytesFreedInNonPerm());
        builders[155]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[156]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[157]
            .add(timeStampMicros, event.getPageFaults());
        builders[158]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[159]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Counting records only its iteration count beyond the common duration, CPU time and
     * page-fault values.
     */
    private void writeForGcEventG1Counting(GcEventG1Counting event, long timeStampMicros) throws IOException {
        builders[160].add(timeStampMicros, event.getNrOfIterations());
        builders[161].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[162].add(timeStampMicros, event.getDuration() * 1000);
        builders[163].add(timeStampMicros, event.getPageFaults());
        builders[164].add(timeStampMicros, event.getMajorPageFaults());
        builders[165].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Sub-phase timings of the final marking (remarking, symbol unloading, reference handling and
     * enqueueing) are each scaled to microseconds at 167 to 174. Steal and scan counters sit at
     * 175 to 178, after them.
     */
    private void writeForGcEventG1FinalMarking(GcEventG1FinalMarking event, long timeStampMicros) throws IOException {
        builders[166].add(timeStampMicros, event.getNrOfThreads());
        builders[175].add(timeStampMicros, event.getSuccessfulSteals());
        builders[176].add(timeStampMicros, event.getFailedSteals());
        builders[177].add(timeStampMicros, event.getNrOfBytesScanned());
        builders[178].add(timeStampMicros, event.getNrOfObjectReferencesReached());
        builders[167].add(timeStampMicros, event.getRemarkingDuration() * 1000);
        builders[168].add(timeStampMicros, event.getRemarkingCpuTime() * 1000);
        builders[169].add(timeStampMicros, event.getSymbolUnloadingDuration() * 1000);
        builders[170].add(timeStampMicros, event.getSymbolUnloadingCpuTime() * 1000);
        builders[171].add(timeStampMicros, event.getReferenceHandlingDuration() * 1000);
        builders[172].add(timeStampMicros, event.getReferenceHandlingCpuTime() * 1000);
        builders[173].add(timeStampMicros, event.getReferenceEqueueingDuration() * 1000);
        builders[174].add(timeStampMicros, event.getReferenceEqueueingCpuTime() * 1000);
        builders[179].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[180].add(timeStampMicros, event.getDuration() * 1000);
        builders[181].add(timeStampMicros, event.getPageFaults());
        builders[182].add(timeStampMicros, event.getMajorPageFaults());
        builders[183].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * G1 initial marking records non-perm usage and committed bytes after the phase, along with
     * its thread count and the common values.
     */
    private void writeForGcEventG1InitialMarking(GcEventG1InitialMarking event, long timeStampMicros) throws IOException {
        builders[184].add(timeStampMicros, event.getNrOfThreads());
        builders[185].add(timeStampMicros, event.getBytesInNonPermAfter());
        builders[186].add(timeStampMicros, event.getCommittedBytesInNonPermAfter());
        builders[187].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[188].add(timeStampMicros, event.getDuration() * 1000);
        builders[189].add(timeStampMicros, event.getPageFaults());
        builders[190].add(timeStampMicros, event.getMajorPageFaults());
        builders[191].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * G1 marking stores its thread count and successful and failed steals before the common timing
     * and page-fault values.
     */
    private void writeForGcEventG1Marking(GcEventG1Marking event, long timeStampMicros) throws IOException {
        builders[192].add(timeStampMicros, event.getNrOfThreads());
        builders[193].add(timeStampMicros, event.getSuccessfulSteals());
        builders[194].add(timeStampMicros, event.getFailedSteals());
        builders[195].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[196].add(timeStampMicros, event.getDuration() * 1000);
        builders[197].add(timeStampMicros, event.getPageFaults());
        builders[198].add(timeStampMicros, event.getMajorPageFaults());
        builders[199].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Root scanning records its thread count and the number of scanned root regions at 200 and
     * 201.
     */
    private void writeForGcEventG1RootScanning(GcEventG1RootScanning event, long timeStampMicros) throws IOException {
        builders[200].add(timeStampMicros, event.getNrOfThreads());
        builders[201].add(timeStampMicros, event.getScannedRootRegions());
        builders[202].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[203].add(timeStampMicros, event.getDuration() * 1000);
        builders[204].add(timeStampMicros, event.getPageFaults());
        builders[205].add(timeStampMicros, event.getMajorPageFaults());
        builders[206].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * The many sub-phase durations of an incremental G1 collection are scaled by 1000. The
     * processed buffer count at 217 is stored unscaled because it is a count, not a time. The PLAB
     * sizes and per-area byte counts are stored raw.
     */
    private void writeForGcEventG1IncrementalGc(GcEventG1IncrementalGc event, long timeStampMicros) throws IOException {
        builders[207].add(timeStampMicros, event.getNrOfThreads());
        builders[208].add(timeStampMicros, event.getSuccessfulSteals());
        builders[209].add(timeStampMicros, event.getFailedSteals());
        builders[210].add(timeStampMicros, event.getFailedStealsWithYield());
        builders[211].add(timeStampMicros, event.getYoungPLABSize());
        builders[212].add(timeStampMicros, event.getOldPLABSize());
        builders[213].add(timeStampMicros, event.getConcurrentMarkingRootScanWaitDuration() * 1000);
        builders[214].add(timeStampMicros, event.getParallelRootScanningDuration() * 1000);
        builders[215].add(timeStampMicros, event.getParallelSnapshotAtTheBeginningFilteringDuration() * 1000);
        builders[216].add(timeStampMicros, event.getParallelRememberedSetUpdatingDuration() * 1000);
        builders[217].add(timeStampMicros, event.getBuffersProcessedDuringParallelRememberedSetUpdating());
        builders[218].add(timeStampMicros, event.getParallelRememberedSetScanningDuration() * 1000);
        builders[219].add(timeStampMicros, event.getParallelObjectCopyingDuration() * 1000);
        builders[220].add(timeStampMicros, event.getCardTableClearingDuration() * 1000);
        builders[221].add(timeStampMicros, event.getCollectionSetChoosingDuration() * 1000);
        builders[222].add(timeStampMicros, event.getCollectionSetFreeingDuration() * 1000);
        builders[223].add(timeStampMicros, event.getReferenceProcessingDuration() * 1000);
        builders[224].add(timeStampMicros, event.getReferenceEnqueueingDuration() * 1000);
        builders[225].add(timeStampMicros, event.getBytesInEdenAfter());
        builders[226].add(timeStampMicros, event.getBytesInEdenBefore());
        builders[227].add(timeStampMicros, event.getBytesInFromAfter());
        builders[228].add(timeStampMicros, event.getBytesInFromBefore());
        builders[229].add(timeStampMicros, event.getBytesInOldAfter());
        builders[230].add(timeStampMicros, event.getBytesInOldBefore());
        builders[231].add(timeStampMicros, event.getBytesInPermAfter());
        builders[232].add(timeStampMicros, event.getBytesInPermBefore());
        builders[233].add(timeStampMicros, event.getBytesInToAfter());
        builders[234].add(timeStampMicros, event.getBytesInToBefore());
        builders[235].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[236].add(timeStampMicros, event.getDuration() * 1000);
        builders[237].add(timeStampMicros, event.getPageFaults());
        builders[238].add(timeStampMicros, event.getMajorPageFaults());
        builders[239].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Mark-sweep style events store dead-space figures, four phase durations with their CPU times
     * (scaled), and before and after byte counts per area. G1, parallel and tenured variants of
     * this layout each use their own block.
     */
    private void writeForGcEventG1MarkSweepGc(GcEventG1MarkSweepGc event, long timeStampMicros) throws IOException {
        builders[240].add(timeStampMicros, event.getAllowedNonPermDeadSpace());
        builders[241].add(timeStampMicros, event.getAllowedPermDeadSpace());
        builders[242].add(timeStampMicros, event.getNrOfUnloadedClasses());
        builders[243].add(timeStampMicros, event.getUsedNonPermDeadSpace());
        builders[244].add(timeStampMicros, event.getUsedPermDeadSpace());
        builders[245].add(timeStampMicros, event.getPhase1Duration() * 1000);
        builders[246].add(timeStampMicros, event.getPhase1CpuTime() * 1000);
        builders[247].add(timeStampMicros, event.getPhase2Duration() * 1000);
        builders[248].add(timeStampMicros, event.getPhase2CpuTime() * 1000);
        builders[249].add(timeStampMicros, event.getPhase3Duration() * 1000);
        builders[250].add(timeStampMicros, event.getPhase3CpuTime() * 1000);
        builders[251].add(timeStampMicros, event.getPhase4Duration() * 1000);
        builders[252].add(timeStampMicros, event.getPhase4CpuTime() * 1000);
        builders[253].add(timeStampMicros, event.getBytesInEdenAfter());
        builders[254].add(timeStampMicros, event.getBytesInEdenBefore());
        builders[255].add(timeStampMicros, event.getBytesInFromAfter());
        builders[256].add(timeStampMicros, event.getBytesInFromBefore());
        builders[257].add(timeStampMicros, event.getBytesInOldAfter());
        builders[258].add(timeStampMicros, event.getBytesInOldBefore());
        builders[259].add(timeStampMicros, event.getBytesInPermAfter());
        builders[260].add(timeStampMicros, event.getBytesInPermBefore());
        builders[261].add(timeStampMicros, event.getBytesInToAfter());
        builders[262].add(timeStampMicros, event.getBytesInToBefore());
        builders[263].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[264].add(timeStampMicros, event.getDuration() * 1000);
        builders[265].add(timeStampMicros, event.getPageFaults());
        builders[266].add(timeStampMicros, event.getMajorPageFaults());
        builders[267].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Same getter layout as the G1 mark-sweep writer, shifted to block 268 to 295.
     */
    private void writeForGcEventParallelGcMarkSweep(GcEventParallelGcMarkSweep event, long timeStampMicros) throws IOException {
        builders[268].add(timeStampMicros, event.getAllowedNonPermDeadSpace());
        builders[269].add(timeStampMicros, event.getAllowedPermDeadSpace());
        builders[270].add(timeStampMicros, event.getNrOfUnloadedClasses());
        builders[271].add(timeStampMicros, event.getUsedNonPermDeadSpace());
        builders[272].add(timeStampMicros, event.getUsedPermDeadSpace());
        builders[273].add(timeStampMicros, event.getPhase1Duration() * 1000);
        builders[274].add(timeStampMicros, event.getPhase1CpuTime() * 1000);
        builders[275].add(timeStampMicros, event.getPhase2Duration() * 1000);
        builders[276].add(timeStampMicros, event.getPhase2CpuTime() * 1000);
        builders[277].add(timeStampMicros, event.getPhase3Duration() * 1000);
        builders[278].add(timeStampMicros, event.getPhase3CpuTime() * 1000);
        builders[279].add(timeStampMicros, event.getPhase4Duration() * 1000);
        builders[280].add(timeStampMicros, event.getPhase4CpuTime() * 1000);
        builders[281].add(timeStampMicros, event.getBytesInEdenAfter());
        builders[282].add(timeStampMicros, event.getBytesInEdenBefore());
        builders[283].add(timeStampMicros, event.getBytesInFromAfter());
        builders[284].add(timeStampMicros, event.getBytesInFromBefore());
        builders[285].add(timeStampMicros, event.getBytesInOldAfter());
        builders[286].add(timeStampMicros, event.getBytesInOldBefore());
        builders[287].add(timeStampMicros, event.getBytesInPermAfter());
        builders[288].add(timeStampMicros, event.getBytesInPermBefore());
        builders[289].add(timeStampMicros, event.getBytesInToAfter());
        builders[290].add(timeStampMicros, event.getBytesInToBefore());
        builders[291].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[292].add(timeStampMicros, event.getDuration() * 1000);
        builders[293].add(timeStampMicros, event.getPageFaults());
        builders[294].add(timeStampMicros, event.getMajorPageFaults());
        builders[295].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Parallel compact writes steal counters to 296 to 298 at the head of its block, and the
     * compact thread count to 312, between the phase timings and the byte counts.
     */
    private void writeForGcEventParallelGcParallelCompact(GcEventParallelGcParallelCompact event, long timeStampMicros) throws IOException {
        builders[299].add(timeStampMicros, event.getAllowedNonPermDeadSpace());
        builders[300].add(timeStampMicros, event.getAllowedPermDeadSpace());
        builders[301].add(timeStampMicros, event.getNrOfUnloadedClasses());
        builders[302].add(timeStampMicros, event.getUsedNonPermDeadSpace());
        builders[303].add(timeStampMicros, event.getUsedPermDeadSpace());
        builders[312].add(timeStampMicros, event.getNrOfParallelCompactThreads());
        builders[304].add(timeStampMicros, event.getPhase1Duration() * 1000);
        builders[305].add(timeStampMicros, event.getPhase1CpuTime() * 1000);
        builders[306].add(timeStampMicros, event.getPhase2Duration() * 1000);
        builders[307].add(timeStampMicros, event.getPhase2CpuTime() * 1000);
        builders[308].add(timeStampMicros, event.getPhase3Duration() * 1000);
        builders[309].add(timeStampMicros, event.getPhase3CpuTime() * 1000);
        builders[310].add(timeStampMicros, event.getPhase4Duration() * 1000);
        builders[311].add(timeStampMicros, event.getPhase4CpuTime() * 1000);
        builders[296].add(timeStampMicros, event.getSuccessfulSteals());
        builders[297].add(timeStampMicros, event.getFailedSteals());
        builders[298].add(timeStampMicros, event.getFailedStealsWithYield());
        builders[313].add(timeStampMicros, event.getBytesInEdenAfter());
        builders[314].add(timeStampMicros, event.getBytesInEdenBefore());
        builders[315].add(timeStampMicros, event.getBytesInFromAfter());
        builders[316].add(timeStampMicros, event.getBytesInFromBefore());
        builders[317].add(timeStampMicros, event.getBytesInOldAfter());
        builders[318].add(timeStampMicros, event.getBytesInOldBefore());
        builders[319].add(timeStampMicros, event.getBytesInPermAfter());
        builders[320].add(timeStampMicros, event.getBytesInPermBefore());
        builders[321].add(timeStampMicros, event.getBytesInToAfter());
        builders[322].add(timeStampMicros, event.getBytesInToBefore());
        builders[323].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[324].add(timeStampMicros, event.getDuration() * 1000);
        builders[325].add(timeStampMicros, event.getPageFaults());
        builders[326].add(timeStampMicros, event.getMajorPageFaults());
        builders[327].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Scavenge events record steal counters, the PLAB size and per-area bytes raw, then the common
     * timing and page-fault values at 342 to 346.
     */
    private void writeForGcEventParallelGcScavenge(GcEventParallelGcScavenge event, long timeStampMicros) throws IOException {
        builders[328].add(timeStampMicros, event.getSuccessfulSteals());
        builders[329].add(timeStampMicros, event.getFailedSteals());
        builders[330].add(timeStampMicros, event.getFailedStealsWithYield());
        builders[331].add(timeStampMicros, event.getPLABSize());
        builders[332].add(timeStampMicros, event.getBytesInEdenAfter());
        builders[333].add(timeStampMicros, event.getBytesInEdenBefore());
        builders[334].add(timeStampMicros, event.getBytesInFromAfter());
        builders[335].add(timeStampMicros, event.getBytesInFromBefore());
        builders[336].add(timeStampMicros, event.getBytesInOldAfter());
        builders[337].add(timeStampMicros, event.getBytesInOldBefore());
        builders[338].add(timeStampMicros, event.getBytesInPermAfter());
        builders[339].add(timeStampMicros, event.getBytesInPermBefore());
        builders[340].add(timeStampMicros, event.getBytesInToAfter());
        builders[341].add(timeStampMicros, event.getBytesInToBefore());
        builders[342].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[343].add(timeStampMicros, event.getDuration() * 1000);
        builders[344].add(timeStampMicros, event.getPageFaults());
        builders[345].add(timeStampMicros, event.getMajorPageFaults());
        builders[346].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * The largest contiguous old block goes to 353 and the thread count to 355, around the PLAB
     * size at 354. The steal and refill counters occupy 347 to 352.
     */
    private void writeForGcEventParallelNewGc(GcEventParallelNewGc event, long timeStampMicros) throws IOException {
        builders[353].add(timeStampMicros, event.getLargestContiguousBlockInOld());
        builders[355].add(timeStampMicros, event.getNrOfParallelGcThreads());
        builders[347].add(timeStampMicros, event.getSuccessfulSteals());
        builders[348].add(timeStampMicros, event.getFailedSteals());
        builders[349].add(timeStampMicros, event.getSuccessfulOverflowRefills());
        builders[350].add(timeStampMicros, event.getSuccessfulOverflowRefillObjects());
        builders[351].add(timeStampMicros, event.getFailedOverflowRefills());
        builders[352].add(timeStampMicros, event.getFailedStealsWithYield());
        builders[354].add(timeStampMicros, event.getPLABSize());
        builders[356].add(timeStampMicros, event.getBytesInEdenAfter());
        builders[357].add(timeStampMicros, event.getBytesInEdenBefore());
        builders[358].add(timeStampMicros, event.getBytesInFromAfter());
        builders[359].add(timeStampMicros, event.getBytesInFromBefore());
        builders[360].add(timeStampMicros, event.getBytesInOldAfter());
        builders[361].add(timeStampMicros, event.getBytesInOldBefore());
        builders[362].add(timeStampMicros, event.getBytesInPermAfter());
        builders[363].add(timeStampMicros, event.getBytesInPermBefore());
        builders[364].add(timeStampMicros, event.getBytesInToAfter());
        builders[365].add(timeStampMicros, event.getBytesInToBefore());
        builders[366].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[367].add(timeStampMicros, event.getDuration() * 1000);
        builders[368].add(timeStampMicros, event.getPageFaults());
        builders[369].add(timeStampMicros, event.getMajorPageFaults());
        builders[370].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Serial young collections carry no thread or steal counters, so this block (371 to 386) holds
     * only the old-generation block size, per-area bytes and the common values.
     */
    private void writeForGcEventSerialNewGc(GcEventSerialNewGc event, long timeStampMicros) throws IOException {
        builders[371].add(timeStampMicros, event.getLargestContiguousBlockInOld());
        builders[372].add(timeStampMicros, event.getBytesInEdenAfter());
        builders[373].add(timeStampMicros, event.getBytesInEdenBefore());
        builders[374].add(timeStampMicros, event.getBytesInFromAfter());
        builders[375].add(timeStampMicros, event.getBytesInFromBefore());
        builders[376].add(timeStampMicros, event.getBytesInOldAfter());
        builders[377].add(timeStampMicros, event.getBytesInOldBefore());
        builders[378].add(timeStampMicros, event.getBytesInPermAfter());
        builders[379].add(timeStampMicros, event.getBytesInPermBefore());
        builders[380].add(timeStampMicros, event.getBytesInToAfter());
        builders[381].add(timeStampMicros, event.getBytesInToBefore());
        builders[382].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[383].add(timeStampMicros, event.getDuration() * 1000);
        builders[384].add(timeStampMicros, event.getPageFaults());
        builders[385].add(timeStampMicros, event.getMajorPageFaults());
        builders[386].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * The largest contiguous old block heads this block at 387, ahead of the dead-space values 388
     * to 392, despite being written after them.
     */
    private void writeForGcEventTenuredGc(GcEventTenuredGc event, long timeStampMicros) throws IOException {
        builders[388].add(timeStampMicros, event.getAllowedNonPermDeadSpace());
        builders[389].add(timeStampMicros, event.getAllowedPermDeadSpace());
        builders[390].add(timeStampMicros, event.getNrOfUnloadedClasses());
        builders[391].add(timeStampMicros, event.getUsedNonPermDeadSpace());
        builders[392].add(timeStampMicros, event.getUsedPermDeadSpace());
        builders[387].add(timeStampMicros, event.getLargestContiguousBlockInOld());
        builders[393].add(timeStampMicros, event.getPhase1Duration() * 1000);
        builders[394].add(timeStampMicros, event.getPhase1CpuTime() * 1000);
        builders[395].add(timeStampMicros, event.getPhase2Duration() * 1000);
        builders[396].add(timeStampMicros, event.getPhase2CpuTime() * 1000);
        builders[397].add(timeStampMicros, event.getPhase3Duration() * 1000);
        builders[398].add(timeStampMicros, event.getPhase3CpuTime() * 1000);
        builders[399].add(timeStampMicros, event.getPhase4Duration() * 1000);
        builders[400].add(timeStampMicros, event.getPhase4CpuTime() * 1000);
        builders[401].add(timeStampMicros, event.getBytesInEdenAfter());
        builders[402].add(timeStampMicros, event.getBytesInEdenBefore());
        builders[403].add(timeStampMicros, event.getBytesInFromAfter());
        builders[404].add(timeStampMicros, event.getBytesInFromBefore());
        builders[405].add(timeStampMicros, event.getBytesInOldAfter());
        builders[406].add(timeStampMicros, event.getBytesInOldBefore());
        builders[407].add(timeStampMicros, event.getBytesInPermAfter());
        builders[408].add(timeStampMicros, event.getBytesInPermBefore());
        builders[409].add(timeStampMicros, event.getBytesInToAfter());
        builders[410].add(timeStampMicros, event.getBytesInToBefore());
        builders[411].add(timeStampMicros, event.getCpuTime() * 1000);
        builders[412].add(timeStampMicros, event.getDuration() * 1000);
        builders[413].add(timeStampMicros, event.getPageFaults());
        builders[414].add(timeStampMicros, event.getMajorPageFaults());
        builders[415].add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * The four reference-handling event classes expose the same getters and each fills its own
     * 47-series block: all generations 416 to 462, old 463 to 509, young 510 to 556, partial 557
     * to 603. Each block begins with the three preprocessing counts. Durations, CPU times and the
     * maximum last-used time of soft references are scaled by 1000.
     */
    private void writeForGcEventAllGenRefHandling(GcEventAllGenRefHandling event,
        long timeStampMicros) throws IOException {
        builders[419]
            .add(timeStampMicros, event.getFinalReferencesEnqueued());
        builders[420]
            .add(timeStampMicros, event.getFinalReferencesFound());
        builders[421]
            .add(timeStampMicros, event.getPhantomReferencesEnqueued());
        builders[422]
            .add(timeStampMicros, event.getPhantomReferencesFound());
        builders[423]
            .add(timeStampMicros, event.getSoftReferencesCleared());
        builders[424]
            .add(timeStampMicros, event.getSoftReferencesEnqueued());
        builders[425]
            .add(timeStampMicros, event.getSoftReferencesFound());
        builders[426]
            .add(timeStampMicros, event.getSoftReferencesNotCleared());
        builders[427]
            .add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000);
        builders[428]
            .add(timeStampMicros, event.getWeakReferencesCleared());
        builders[429]
            .add(timeStampMicros, event.getWeakReferencesEnqueued());
        builders[430]
            .add(timeStampMicros, event.getWeakReferencesFound());
        builders[431]
            .add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
        builders[432]
            .add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
        builders[433]
            .add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
        builders[434]
            .add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
        builders[435]
            .add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
        builders[436]
            .add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
        builders[437]
            .add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
        builders[438]
            .add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
        builders[439]
            .add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
        builders[440]
            .add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
        builders[441]
            .add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
        builders[442]
            .add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
        builders[416]
            .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
        builders[417]
            .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
        builders[418]
            .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
        builders[443]
            .add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000);
        builders[444]
            .add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000);
        builders[445]
            .add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000);
        builders[446]
            .add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000);
        builders[447]
            .add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000);
        builders[448]
            .add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000);
        builders[449]
            .add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000);
        builders[450]
            .add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000);
        builders[451]
            .add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000);
        builders[452]
            .add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000);
        builders[453]
            .add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
        builders[454]
            .add(timeStampMicros, event.getJNIWeakRefsAlive());
        builders[455]
            .add(timeStampMicros, event.getJNIWeakRefsDeads());
        builders[456]
            .add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000);
        builders[457]
            .add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000);
        builders[458]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[459]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[460]
            .add(timeStampMicros, event.getPageFaults());
        builders[461]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[462]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Same layout as the all-generation writer, offset by 47 into block 463 to 509.
     */
    private void writeForGcEventOldGenRefHandling(GcEventOldGenRefHandling event,
        long timeStampMicros) throws IOException {
        builders[466]
            .add(timeStampMicros, event.getFinalReferencesEnqueued());
        builders[467]
            .add(timeStampMicros, event.getFinalReferencesFound());
        builders[468]
            .add(timeStampMicros, event.getPhantomReferencesEnqueued());
        builders[469]
            .add(timeStampMicros, event.getPhantomReferencesFound());
        builders[470]
            .add(timeStampMicros, event.getSoftReferencesCleared());
        builders[471]
            .add(timeStampMicros, event.getSoftReferencesEnqueued());
        builders[472]
            .add(timeStampMicros, event.getSoftReferencesFound());
        builders[473]
            .add(timeStampMicros, event.getSoftReferencesNotCleared());
        builders[474]
            .add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000);
        builders[475]
            .add(timeStampMicros, event.getWeakReferencesCleared());
        builders[476]
            .add(timeStampMicros, event.getWeakReferencesEnqueued());
        builders[477]
            .add(timeStampMicros, event.getWeakReferencesFound());
        builders[478]
            .add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
        builders[479]
            .add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
        builders[480]
            .add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
        builders[481]
            .add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
        builders[482]
            .add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
        builders[483]
            .add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
        builders[484]
            .add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
        builders[485]
            .add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
        builders[486]
            .add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
        builders[487]
            .add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
        builders[488]
            .add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
        builders[489]
            .add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
        builders[463]
            .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
        builders[464]
            .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
        builders[465]
            .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
        builders[490]
            .add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000);
        builders[491]
            .add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000);
        builders[492]
            .add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000);
        builders[493]
            .add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000);
        builders[494]
            .add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000);
        builders[495]
            .add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000);
        builders[496]
            .add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000);
        builders[497]
            .add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000);
        builders[498]
            .add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000);
        builders[499]
            .add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000);
        builders[500]
            .add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
        builders[501]
            .add(timeStampMicros, event.getJNIWeakRefsAlive());
        builders[502]
            .add(timeStampMicros, event.getJNIWeakRefsDeads());
        builders[503]
            .add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000);
        builders[504]
            .add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000);
        builders[505]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[506]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[507]
            .add(timeStampMicros, event.getPageFaults());
        builders[508]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[509]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Same layout again, offset by 94 into block 510 to 556.
     */
    private void writeForGcEventYoungGenRefHandling(GcEventYoungGenRefHandling event,
        long timeStampMicros) throws IOException {
        builders[513]
            .add(timeStampMicros, event.getFinalReferencesEnqueued());
        builders[514]
            .add(timeStampMicros, event.getFinalReferencesFound());
        builders[515]
            .add(timeStampMicros, event.getPhantomReferencesEnqueued());
        builders[516]
            .add(timeStampMicros, event.getPhantomReferencesFound());
        builders[517]
            .add(timeStampMicros, event.getSoftReferencesCleared());
        builders[518]
            .add(timeStampMicros, event.getSoftReferencesEnqueued());
        builders[519]
            .add(timeStampMicros, event.getSoftReferencesFound());
        builders[520]
            .add(timeStampMicros, event.getSoftReferencesNotCleared());
        builders[521]
            .add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000);
        builders[522]
            .add(timeStampMicros, event.getWeakReferencesCleared());
        builders[523]
            .add(timeStampMicros, event.getWeakReferencesEnqueued());
        builders[524]
            .add(timeStampMicros, event.getWeakReferencesFound());
        builders[525]
            .add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
        builders[526]
            .add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
        builders[527]
            .add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
        builders[528]
            .add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
        builders[529]
            .add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
        builders[530]
            .add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
        builders[531]
            .add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
        builders[532]
            .add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
        builders[533]
            .add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
        builders[534]
            .add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
        builders[535]
            .add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
        builders[536]
            .add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
        builders[510]
            .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
        builders[511]
            .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
        builders[512]
            .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
        builders[537]
            .add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000);
        builders[538]
            .add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000);
        builders[539]
            .add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000);
        builders[540]
            .add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000);
        builders[541]
            .add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000);
        builders[542]
            .add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000);
        builders[543]
            .add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000);
        builders[544]
            .add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000);
        builders[545]
            .add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000);
        builders[546]
            .add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000);
        builders[547]
            .add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
        builders[548]
            .add(timeStampMicros, event.getJNIWeakRefsAlive());
        builders[549]
            .add(timeStampMicros, event.getJNIWeakRefsDeads());
        builders[550]
            .add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000);
        builders[551]
            .add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000);
        builders[552]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[553]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[554]
            .add(timeStampMicros, event.getPageFaults());
        builders[555]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[556]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Same layout again, offset by 141 into block 557 to 603, which ends right before the abort
     * and failure series.
     */
    private void writeForGcEventPartialRefHandling(GcEventPartialRefHandling event,
        long timeStampMicros) throws IOException {
        builders[560]
            .add(timeStampMicros, event.getFinalReferencesEnqueued());
        builders[561]
            .add(timeStampMicros, event.getFinalReferencesFound());
        builders[562]
            .add(timeStampMicros, event.getPhantomReferencesEnqueued());
        builders[563]
            .add(timeStampMicros, event.getPhantomReferencesFound());
        builders[564]
            .add(timeStampMicros, event.getSoftReferencesCleared());
        builders[565]
            .add(timeStampMicros, event.getSoftReferencesEnqueued());
        builders[566]
            .add(timeStampMicros, event.getSoftReferencesFound());
        builders[567]
            .add(timeStampMicros, event.getSoftReferencesNotCleared());
        builders[568]
            .add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000);
        builders[569]
            .add(timeStampMicros, event.getWeakReferencesCleared());
        builders[570]
            .add(timeStampMicros, event.getWeakReferencesEnqueued());
        builders[571]
            .add(timeStampMicros, event.getWeakReferencesFound());
        builders[572]
            .add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
        builders[573]
            .add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
        builders[574]
            .add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
        builders[575]
            .add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
        builders[576]
            .add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
        builders[577]
            .add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
        builders[578]
            .add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
        builders[579]
            .add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
        builders[580]
            .add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
        builders[581]
            .add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
        builders[582]
            .add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
        builders[583]
            .add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
        builders[557]
            .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
        builders[558]
            .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
        builders[559]
            .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
        builders[584]
            .add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000);
        builders[585]
            .add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000);
        builders[586]
            .add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000);
        builders[587]
            .add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000);
        builders[588]
            .add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000);
        builders[589]
            .add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000);
        builders[590]
            .add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000);
        builders[591]
            .add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000);
        builders[592]
            .add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000);
        builders[593]
            .add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000);
        builders[594]
            .add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
        builders[595]
            .add(timeStampMicros, event.getJNIWeakRefsAlive());
        builders[596]
            .add(timeStampMicros, event.getJNIWeakRefsDeads());
        builders[597]
            .add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000);
        builders[598]
            .add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000);
        builders[599]
            .add(timeStampMicros, event.getCpuTime() * 1000);
        builders[600]
            .add(timeStampMicros, event.getDuration() * 1000);
        builders[601]
            .add(timeStampMicros, event.getPageFaults());
        builders[602]
            .add(timeStampMicros, event.getMajorPageFaults());
        builders[603]
            .add(timeStampMicros, event.getMinorPageFaults());
    }

    /**
     * Only the two full-GC counters are stored here. The "Concurrent mode failure" annotation for
     * the same event is added separately in createTimeSeries.
     */
    private void writeForGcEventCmsAborted(GcEventCmsAborted event,
                                           long timeStampMicros) throws IOException {
        builders[604]
            .add(timeStampMicros, event.getFullGcsSinceConcGc());
        builders[605]
            .add(timeStampMicros, event.getFullGcsBeforeCompaction());
    }
    /**
     * Only the average promoted value is recorded, at 606, for a small GC that forced a full GC.
     */
    private void writeForGcEventParallelSmallGcForcedFullGc(
        GcEventParallelSmallGcForcedFullGc event,
        long timeStampMicros) throws IOException {

        builders[606]
            .add(timeStampMicros, event.getAveragePromoted());

    }

    /**
     * Promotion-failure series 607 to 609 get one point per failure event. The failure annotation
     * in series 611 is added separately in createTimeSeries.
     */
    private void writeForGcEventYoungGenPromotionFailure(GcEventYoungGenPromotionFailure event,
                                                         long timeStampMicros) throws IOException {
        builders[608]
            .add(timeStampMicros,
                 event.getCausingObjectSize());
        builders[607]
            .add(timeStampMicros, event.getLargestContiguousBlockInOld());
        builders[609]
                    .add(timeStampMicros, event.getFailedPromotionsCount());
    }


    /**
     * Requires at least three load-average entries and one CPU-utilization entry, or the array
     * access throws. Values are scaled by 1000 and rounded to store fractions as longs: a load of
     * 0.75 becomes 750 and 2.3456 becomes 2346. Load averages are always stored. A negative CPU
     * utilization, for example -1.0, is not stored.
     */
    private void addLoadInfo(long timeStampMicros, double[] systemLoadAverage, double[] virtualCpuUtilization) throws IOException {
        builders[616].add(timeStampMicros, Math.round(systemLoadAverage[0] * 1000.0));
        builders[617].add(timeStampMicros, Math.round(systemLoadAverage[1] * 1000.0));
        builders[618].add(timeStampMicros, Math.round(systemLoadAverage[2] * 1000.0));
        if(virtualCpuUtilization[0] >= 0 ) {
            builders[619].add(timeStampMicros, Math.round(virtualCpuUtilization[0] * 1000.0));
        }
    }

    /**
     * Returns the list types of the different series of the collection.
     *
     * All series get type {@code 0}, the annotation series get type {@code 2}.
     */
    @Override
    protected int[] getListTypes() {
        // The array length sets how many series exist. It must stay larger than every index
        // written in createTimeSeries, the highest being 627, or building the series would go out
        // of bounds. Only indices 610 to 613 are marked 2; every other entry stays 0.
        int result[] = new int[628];
        for (int ii = 0; ii < result.length; ii++) {
            result[ii] = 0;
        }
        // annotation series
        result[610] = 2;
        result[611] = 2;
        result[612] = 2;
        result[613] = 2;
        return result;
    }

    /**
     * Only the four annotation series get a GcTimeSeriesAnnotaionConverter. Every numeric series
     * returns null. The leading false in the condition only lines up the alternatives, so adding
     * an index means adding one more "|| (seriesNr == n)" clause, together with marking it in
     * getListTypes.
     */
    @Override
    protected DataConverter getConverter(int seriesNr) {
        //noinspection PointlessBooleanExpression,ConstantConditions
        if (false
            || (seriesNr == 611)
            || (seriesNr == 612)
            || (seriesNr == 610)
            || (seriesNr == 613)
        ) {
            return new GcTimeSeriesAnnotaionConverter();
        }
        return null;
    }

    /**
     * This is a big helper method to create all contents of {@link GcTimeSeriesCollectionImpl} from the tables of
     * {@link GcStatisticBase}, {@link GcEventBase} and subclasses, {@link GcDurationEventBase} and the generational
     * version {@link GcEventGenerational}.<br>
     * All methods that return {@code int} or {@code long} are considered for a time series in this collection.
     * All methods that contain "duration" or "time" in their names will be multiplied by {@code 1000} to get
     * micro-seconds from milli-seconds.
     *
     * @param args not used
     */
    public static void main(String[] args) {
        // method names which should NOT be considered for the creation of new TimeSeries
        HashSet<String> blackList = new HashSet<String>();
        // Blacklisted getters never become series: cumulative totals, running sums, timestamps,
        // event counts and the time since the last concurrent GC. The last one still appears, as
        // the custom TIME_SINCE_LAST_CONC_GC entry near the end of the index range.
        blackList.addAll(Arrays.asList(new String[] {
            "getNrOfFullGcs", "getCumulativeDuration", "getCumulativeCpuTime", "getCumulativePageFaults",
            "getCumulativeMajorPageFaults", "getCumulativeMinorPageFaults", "getCumulativeNrOfUnloadedNonArrayClasses",
            "getCumulativeNrOfUnloadedArrayClasses", "getCumulativeBytesAllocatedInPerm",
            "getCumulativeBytesFreedInPerm", "getCumulativeBytesAllocatedInNonPerm", "getCumulativeBytesFreedInNonPerm",
            "getClearedSoftRefsSum", "getEnqueuedSoftRefsSum", "getClearedWeakRefsSum",
            "getEnqueuedWeakRefsSum", "getEnqueuedFinalRefsSum", "getEnqueuedPhantomRefsSum",
            "getPromotionFailureNr", "getTimestamp", "getFirstPromotionFailureTimestamp", "getLastEventEndTimeStamp",
            "getNrOfEvents", "getMillisSinceLastConcGC"}));
        // certain getters are only implemented for certain classes, therefore we need to
        // search all classes they are defined in
        Class<?>[] statClasses = {
            GcStatisticBase.class, GcStatisticConcMarkSweepGc.class, GcStatisticG1Gc.class, GcStatisticParallelGc.class,
            GcStatisticParallelNewGc.class, GcStatisticParallelOldGc.class, GcStatisticSerialGc.class};
        // Event classes scanned for getters. A class with no qualifying getters is skipped in
        // every printed part below, so it gets neither a dispatch branch nor a writeFor method in
        // the printed source.
        Class<?>[] eventClasses = {
            GcEventCmsAbortablePrecleaning.class, GcEventCmsFinalMarking.class,
            GcEventCmsInitialMarking.class, GcEventCmsMarking.class,
            GcEventCmsPrecleaning.class, GcEventCmsSweeping.class,
            GcEventG1BitmapClearing.class, GcEventG1Cleanup.class,
            GcEventG1ConcurrentCleanup.class, GcEventG1Counting.class,
            GcEventG1FinalMarking.class, GcEventG1InitialMarking.class,
            GcEventG1Marking.class, GcEventG1RootScanning.class,
            GcEventG1IncrementalGc.class, GcEventG1MarkSweepGc.class,
            GcEventParallelGcMarkSweep.class, GcEventParallelGcParallelCompact.class,
            GcEventParallelGcScavenge.class,
            GcEventParallelNewGc.class, GcEventSerialNewGc.class,
            GcEventTenuredGc.class, GcEventAllGenRefHandling.class,
            GcEventOldGenRefHandling.class, GcEventYoungGenRefHandling.class,
            GcEventPartialRefHandling.class, GcEventCmsAborted.class,
            GcEventG1MarkingAborted.class, GcEventParallelSmallGcForcedFullGc.class,
            GcEventSkippedGc.class, GcEventYoungGenPromotionFailure.class};
        // find the getters, in case of duration or a generational GC we use the information to
        // group the series for duration and generational attributes together and use additional
        // ones for the specific details
        HashSet<String> durationGetters = new HashSet<String>(findGetters(GcDurationEventBase.class, true, blackList));
        // Both base-class sets use only getters declared directly in those classes. Event getters
        // are later collected including inherited ones, so these sets identify which of an event's
        // getters are the shared duration or generational ones.
        HashSet<String> generationalGetters =
            new HashSet<String>(findGetters(GcEventGenerational.class, true, blackList));

        // Just gather all information needed. Printing is another topic...
        @SuppressWarnings("unchecked")
        ArrayList<String> statGetters[] = new ArrayList[statClasses.length];
        // Statistic getters are collected per class from declared methods only, so each getter is
        // attributed to the class that declares it. That class decides the instanceof block it is
        // printed in.
        for (int ii = 0; ii < statClasses.length; ii++) {
            statGetters[ii] = findGetters(statClasses[ii], true, blackList);
        }
        @SuppressWarnings({ "unchecked", "MismatchedReadAndWriteOfArray" })
        ArrayList<String> eventGetters[] = new ArrayList[eventClasses.length];
        @SuppressWarnings("unchecked")
        ArrayList<String> eventGetterGroups[] = new ArrayList[eventClasses.length];
        boolean isDuration[] = new boolean[eventClasses.length];
        boolean isGenerational[] = new boolean[eventClasses.length];
        // The event name is the class name after "GcEvent" with its first letter lower-cased. For
        // example, GcEventCmsMarking gives "cmsMarking", which becomes the base group name for all
        // of that class's getters.
        for (int ii = 0; ii < eventClasses.length; ii++) {
            String className = eventClasses[ii].getSimpleName();
            int start = "GcEvent".length();
            String eventName = Character.toLowerCase(className.charAt(start)) + className.substring(start + 1);
            eventGetters[ii] = findGetters(eventClasses[ii], false, blackList);
            eventGetterGroups[ii] = new ArrayList<String>(eventGetters[ii].size());
            isDuration[ii] = GcDurationEventBase.class.isAssignableFrom(eventClasses[ii]);
            isGenerational[ii] = GcEventGenerational.class.isAssignableFrom(eventClasses[ii]);
            // Counts the getters that belong to this class alone. Example: 12 getters in a
            // duration event whose base declares 5 duration getters leave 7 specific ones.
            // Generational getters are subtracted as well, but only the duration flag is tested
            // for grouping.
            int specialGettersCount = eventGetters[ii].size();
            if (isDuration[ii]) {
                specialGettersCount -= durationGetters.size();
            }
            if (isGenerational[ii]) {
                specialGettersCount -= generationalGetters.size();
            }
            // with 3 or fewer attributes besides duration & Co. it's not worth of creating an additional group
            boolean ownGroup = isDuration[ii] && specialGettersCount > 3;
            // When a class gets its own group, duration getters keep the plain event name,
            // generational getters become "name, generational", and the rest become "name,
            // nameDetails". Otherwise every getter of the class shares the plain event name.
            for (String getterName : eventGetters[ii]) {
                String gName = eventName;
                if (ownGroup && !durationGetters.contains(getterName)) {
                    if (generationalGetters.contains(getterName)) {
                        gName = gName + ", generational";
                    } else {
                        gName = gName + ", " + eventName + "Details";
                    }
                }
                eventGetterGroups[ii].add(gName);
            }
        }

        // Collect and print the constants
        ArrayList<TimeSeriesConstant> seriesIndexConstants = new ArrayList<TimeSeriesConstant>();
        // Statistic constants are unqualified, so the same getter declared in several statistic
        // classes is meant to yield one constant. The contains check, using equality on getter and
        // null group, drops repeats and keeps the first class's position.
        for (int ii = 0; ii < statClasses.length; ii++) {
            Class<?> theClass = statClasses[ii];
            for (String getterName : statGetters[ii]) {
                String name = getConstantFromMethodName(getterName, theClass.getSimpleName(), false);
                TimeSeriesConstant tsc = new TimeSeriesConstant(name, getterName);
                if (!seriesIndexConstants.contains(tsc)) {
                    seriesIndexConstants.add(tsc);
                }
            }
        }
        // Event constants are qualified with the event class name, and their group names start
        // with the event name. The assertion states that none of them equals an existing entry;
        // with assertions disabled, a duplicate would simply be added.
        for (int ii = 0; ii < eventClasses.length; ii++) {
            Class<?> theClass = eventClasses[ii];
            for (int jj = 0; jj < eventGetters[ii].size(); jj++) {
                String getterName = eventGetters[ii].get(jj);
                String groupName = eventGetterGroups[ii].get(jj);
                String name = getConstantFromMethodName(getterName, theClass.getSimpleName(), true);
                TimeSeriesConstant tsc = new TimeSeriesConstant(name, getterName, groupName, true);
                assert !seriesIndexConstants.contains(tsc);
                seriesIndexConstants.add(tsc);
            }
        }
        System.out.println("\n\n\n");
        System.out.println("##################### TimeSeries constants ############################");
        System.out.println("\n\n\n");

        // These 18 entries are printed after the getter constants, so their indices start at the
        // number of getter constants. With 610 getter constants they print as 610 through 627 and
        // NR_OF_SERIES as 628, matching the indices createTimeSeries writes and the array length
        // in getListTypes.
        final String[][] CUSTOM_SERIES = {
            {"GC_INFO", "The index for GC alerts of INFO level"},
            {"GC_WARNING", "The index for GC alerts of WARNING level"},
            {"GC_ERROR", "The index for GC alerts of ERROR level"},
            {"CONCURRENT_GC_DURATION", "The index for concurrent GC duration ranges markers"},
            // we need some global information and an axial value series for better usability
            {"PROMOTIONS_TO_OLD", "The index for number of bytes promoted to old"},
            {"SURVIVING_YOUNG", "The index for the number of bytes that survived young GCs"},
            {"SYSTEM_LOAD_1MIN_AVERAGE", "The index for the system load 1min average"},
            {"SYSTEM_LOAD_5MIN_AVERAGE", "The index for the system load 5min average"},
            {"SYSTEM_LOAD_15MIN_AVERAGE", "The index for the system load 15min average"},
            {"VIRTUAL_CPU_UTILIZATION", "The index for the virtual CPU utilization"},
            {"BYTES_IN_YOUNG_DIFFERENCE",
             "The difference of the number of bytes used in the young generation before and after this GC."},
            {"BYTES_IN_TO_DIFFERENCE",
             "The difference of the number of bytes used in the to-space before and after this GC."},
            {"BYTES_IN_FROM_DIFFERENCE",
             "The difference of the number of bytes used in the from-space before and after this GC."},
            {"BYTES_IN_EDEN_DIFFERENCE",
             "The difference of the number of bytes used in the eden-space before and after this GC."},
            {"BYTES_IN_OLD_DIFFERENCE",
             "The difference of the number of bytes used in the old generation before and after this GC."},
            {"BYTES_IN_NON_PERM_DIFFERENCE",
             "The difference of the number of bytes used in the Java heap before and after this GC."},
            {"BYTES_IN_PERM_DIFFERENCE",
             "The difference of the number of bytes used in the perm generation before and after this GC."},
            {"TIME_SINCE_LAST_CONC_GC", "The time since the end of the last concurrent GC"},
        };

        // The printed value of each constant is its position in seriesIndexConstants. Reordering
        // the classes or getters above changes every later index.
        for (int ii = 0; ii < seriesIndexConstants.size(); ii++) {
            TimeSeriesConstant tsc = seriesIndexConstants.get(ii);
            System.out.println("/**");
            System.out.println(" * The index for the time series holding the result of " + tsc.getter + "()");
            System.out.println(" */");
            System.out.println("public static final int " + tsc.name + " = " + ii + ";");
            System.out.println();
        }
        for (int ii = 0; ii < CUSTOM_SERIES.length; ii++) {
            System.out.println("/**");
            System.out.println(" * " + CUSTOM_SERIES[ii][1]);
            System.out.println(" */");
            System.out.println(
                "public static final int " + CUSTOM_SERIES[ii][0] + " = " + (ii + seriesIndexConstants.size()) + ";");
            System.out.println();
        }
        System.out.println("/**");
        System.out.println(" * The number of series.");
        System.out.println(" */");
        System.out.println(
            "public static final int NR_OF_SERIES = " + (seriesIndexConstants.size() + CUSTOM_SERIES.length) + ";");
        System.out.println();

        // print the mapping from gc-attributes to timeseries
        System.out.println("\n\n\n");
        System.out.println("############### TimeSeries to attribute mapping #####################");
        System.out.println("##              add this to GcTimeSeriesMetaData                   ##");
        System.out.println("\n\n\n");
        // The attribute name is the getter without "get" after typoFixup. Example:
        // getReferenceEqueueingDuration gives ReferenceEnqueueingDuration and then
        // REFERENCE_ENQUEUEING_DURATION. Event attributes also print their group name; statistic
        // attributes print only the attribute constant.
        for (int ii = 0; ii < seriesIndexConstants.size(); ii++) {
            TimeSeriesConstant tsc = seriesIndexConstants.get(ii);
            String attrName = typoFixup(tsc.getter.substring("get".length()));
            System.out.println("        add(" + tsc.name + ",");
            if (tsc.event) {
                System.out.println("            GcEventAttribute." + toConstantFormat(attrName) + ", " +
                                       tsc.groupName + ");");
            } else {
                System.out.println("            GcStatisticAttribute." + toConstantFormat(attrName) + ");");
            }
        }


        // Print the code for the method createTimeSeries
        System.out.println("\n\n\n");
        System.out.println("##################### createTimeSeries ############################");
        System.out.println("\n\n\n");
        // The first statistic class, GcStatisticBase, is printed unguarded because every statistic
        // has those getters. Each subclass's getters are wrapped in an instanceof block with a
        // cast, and classes with no declared getters print nothing.
        for (int ii = 0; ii < statClasses.length; ii++) {
            if (statGetters[ii].size() == 0) {
                continue;
            }
            final String className = statClasses[ii].getSimpleName();
            if (ii == 0) {
                for (String getterName : statGetters[ii]) {
                    boolean qualify = false;
                    String constantName = getConstantFromMethodName(getterName, className, qualify);
                    writeGetter(constantName, getterName, null, "gcStatistic");
                }
            } else {
                System.out.println("\nif (gcStatistic instanceof " + className + ") {");
                for (String getterName : statGetters[ii]) {
                    boolean qualify = false;
                    String constantName = getConstantFromMethodName(getterName, className, qualify);
                    writeGetter(constantName, getterName, className, "gcStatistic");
                }
                System.out.println("}");
            }
        }

        // switch in next loop to call the proper method
        System.out.println("\n");
        // The printed dispatch uses separate if statements ending in continue, so the first
        // matching class handles an event and later checks are not reached for it.
        System.out.println("\nfor(GcEventBase event : gcStatistic.getEvents()) {");
        for (int ii = 0; ii < eventClasses.length; ii++) {
            if (eventGetters[ii].size() == 0) {
                continue;
            }
            String className = eventClasses[ii].getSimpleName();
            System.out.println();
            System.out.println("    if (event instanceof " + className + ") {");
            System.out.println("        writeFor" + className + "((" + className + ") event, timeStampMicros);");
            System.out.println("        continue;");
            System.out.println("    }");
        }
        System.out.println("}");
        // and now the individual methods...
        System.out.println("\n\n\n");
        System.out.println("###################################################################");
        System.out.println("\n\n\n");
        // Each printed method calls writeGetter with a null class name, so getters are invoked
        // directly on the typed parameter "event". The constant names are qualified, matching the
        // names printed in the constants section.
        for (int ii = 0; ii < eventClasses.length; ii++) {
            if (eventGetters[ii].size() == 0) {
                continue;
            }
            final String className = eventClasses[ii].getSimpleName();
            System.out.println("\nprivate void writeFor" + className + "(" + className +
                                   " event, long timeStampMicros) throws IOException {");
            for (String getterName : eventGetters[ii]) {
                boolean qualify = true;
                String constantName = getConstantFromMethodName(getterName, className, qualify);
                writeGetter(constantName, getterName, null, "event");
            }
            System.out.println("}");
        }
    }

    /**
     * Searches for public methods starting with {@code "get"} in a given class.
     *
     * @param theClass class to be searched for getters
     * @param justDeclared just search for methods in the given class, not in super-classes
     * @param blackList getter methods that shall not be considered
     * @return list of found getter method names
     */
    private static ArrayList<String> findGetters(Class<?> theClass, boolean justDeclared, HashSet<String> blackList) {
        // Keeps only public getter names that start with "get" and return primitive long or int.
        // Wrapper, double and array returns are ignored. The reflection arrays come in no
        // guaranteed order, so the printed constants and their indices can differ between runs.
        ArrayList<String> getters = new ArrayList<String>();
        Method allMethods[] = justDeclared ? theClass.getDeclaredMethods() : theClass.getMethods();
        for (Method m : allMethods) {
            String getterName = m.getName();
            if (getterName.startsWith("get") && (m.getReturnType() == long.class || m.getReturnType() == int.class) &&
                !blackList.contains(getterName)) {
                getters.add(getterName);
            }
        }
        return getters;
    }

    /**
     * Fixes known typos in the names of getter methods and constant names for the time series.
     *
     * @param str getter method name or constant name in need of a fix
     * @return a (maybe identical) getter method name or constant name, fixed or not
     */
    private static String typoFixup(String str) {
        // replaceAll treats its first argument as a regular expression, which these plain letter
        // patterns satisfy. "Equeue" becomes "Enqueue", "Coalesable" becomes "Coalescable", and
        // "MaxStopTheWorldDuration" becomes "MaxPauseTime". Only names change; the getter call
        // that is printed keeps the original spelling.
        String result = str;
        result = result.replaceAll("Equeue", "Enqueue");
        result = result.replaceAll("Coalesable", "Coalescable");
        result = result.replaceAll("MaxStopTheWorldDuration", "MaxPauseTime");
        return result;
    }

    /**
     * Writes out the switch-part for one of the methods which convert from a getter to the corresponding time series.
     *
     * @param constantName name of constant for time series
     * @param getterName name of getter method
     * @param className name of current class so cast to it is possible
     * @param instanceName name of current instance
     */
    private static void writeGetter(String constantName, String getterName, String className, String instanceName) {
        // Getters ending in "AfterGc" are wrapped in a skip guard, and young-generation ones also
        // in the concurrent guard. Example: getBytesInEdenAfterGc prints "if (! (skipped ||
        // isConcurrent)) {", an indented builders[BYTES_IN_EDEN_AFTER_GC].add(timeStampMicros,
        // gcStatistic.getBytesInEdenAfterGc()); and a closing brace. Committed eden also contains
        // "BytesInEden", so it gets the same guard.
        String indent = "    ";
        final boolean skipCheck = getterName.endsWith("AfterGc");
        final boolean concurrentCheck = skipCheck &&
            (getterName.contains("BytesInTo") ||
                getterName.contains("BytesInFrom") ||
                getterName.contains("BytesInEden") ||
                getterName.contains("BytesInYoung"));
        // young generation "AfterGc" values are skipped for concurrent GCs as well
        if (skipCheck) {
            System.out.println(indent + "// we don't want to collect \"AfterGc\" data for skipped GCs...");
            if (concurrentCheck) {
                System.out.println(indent + "if (! (skipped || isConcurrent)) {");
            } else {
                System.out.println(indent + "if (!skipped) {");
            }
            indent += "    ";
        }
        System.out.println(indent + "builders[" + constantName + "].add(timeStampMicros,\n" +
                               indent + "        " +
                               (className == null ? instanceName + "." : "((" + className + ") " + instanceName +
                                   ").") + getGetterCall(getterName) +
                               ");");
        if (skipCheck) {
            // Removes the four spaces added for the guard, so the closing brace lines up with its
            // if statement.
            indent = indent.substring(0, indent.length() - 4);
            System.out.println(indent + "}");
        }
    }

    /**
     * Creates a constant name from a getter method name and a class name.
     *
     * @param name getter method name
     * @param className name of class the getter method belongs to (starting with {@code GcEvent} or {@code
     *     GcStatistic}
     * @param qualify whether or not to add the {@code className} to the constant name to create a qualified name
     * @return created constant name
     */
    private static String getConstantFromMethodName(String name, String className, boolean qualify) {
        // Example: getNrOfCardsCleaned with class GcEventCmsMarking and qualify true gives
        // "CMS_MARKING_" followed by "NR_OF_CARDS_CLEANED". With qualify false only the getter
        // part remains, which is why unqualified statistic constants rely on the duplicate check
        // in main.
        String getterName = name.substring("get".length());
        StringBuilder indexConstantName = new StringBuilder();
        if (qualify) {
            // we qualify all constant names to avoid naming conflicts
            // get the relevant part from the class name
            if (className.startsWith("GcEvent")) {
                String eventName = className.substring("GcEvent".length());
                indexConstantName.append(toConstantFormat(eventName));
                indexConstantName.append('_');
            } else if (className.startsWith("GcStatistic")) {
                String eventName = className.substring("GcStatistic".length());
                indexConstantName.append(toConstantFormat(eventName));
                indexConstantName.append('_');
            } else {
                // With assertions disabled, a class name with neither prefix falls through and
                // produces an unqualified name.
                assert false; // we don't expect something else
            }
        }

        indexConstantName.append(toConstantFormat(typoFixup(getterName)));
        String result = indexConstantName.toString();
        return result;
    }

    /**
     * Converts a given string name in "Camel-Case"-style into the Java-preferred constant
     * format, e.g. SOME_STRING_CONSTANT = "SomeStringConstant"
     *
     * @param str given string in mixed case
     * @return the converted string in Java constant format
     */
    private static String toConstantFormat(String str) {
        // An underscore goes before an upper-case letter that follows a non-upper, and before a
        // digit that follows a lower-case letter. A lower-case letter or other character after a
        // digit also gets one. "Phase1Duration" gives PHASE_1_DURATION. Runs of capitals get no
        // inner break, so "JNIWeakRefsAlive" gives JNIWEAK_REFS_ALIVE. The ii != 0 checks keep a
        // leading underscore out.
        StringBuilder result = new StringBuilder();

        boolean lastWasLower = true;
        boolean lastWasDigit = false;
        boolean lastWasUpper = false;
        for (int ii = 0; ii < str.length(); ii++) {
            char c = str.charAt(ii);
            if (Character.isUpperCase(c)) {
                if (!lastWasUpper && ii != 0) {
                    // insert before an upper case letter that does not follow another upper case letter
                    result.append('_');
                }
                result.append(c);
                lastWasUpper = true;
                lastWasLower = false;
                lastWasDigit = false;
            } else if (Character.isDigit(c)) {
                if (lastWasLower && ii != 0) {
                    result.append('_');
                }
                result.append(c);
                lastWasUpper = false;
                lastWasLower = false;
                //noinspection ConstantConditions,PointlessBooleanExpression
                lastWasDigit = true;
            } else {
                if (lastWasDigit && ii != 0) {
                    result.append('_');
                }
                result.append(Character.toUpperCase(c));
                lastWasUpper = false;
                lastWasLower = true;
                lastWasDigit = false;
            }
        }
        return result.toString();
    }

    /**
     * Creates a Java code-snip which calls the getter method and does unit-corrections if necessary.
     *
     * @param getterName name of getter method
     * @return created Java code-snip
     */
    private static String getGetterCall(String getterName) {
        // Matching is case-insensitive, so "CpuTime" and "Duration" both trigger scaling and
        // getCpuTime becomes "getCpuTime() * 1000". Any name containing "timestamp" is left
        // unscaled, because timestamps are absolute points, not lengths. The same rule explains
        // the * 1000 factors throughout createTimeSeries.
        StringBuilder result = new StringBuilder();
        result.append(getterName);
        result.append("()");

        // ignore case because sometimes someone uses non-PreferredCaps
        String tmp = getterName.toLowerCase();
        if (tmp.contains("duration") || (tmp.contains("time") && !tmp.contains("timestamp"))) {
            // intentionally using "duration" AND "time": timestamp -> don't change
            result.append(" * 1000"); // milli-seconds -> micro-seconds
        }
        return result.toString();
    }

    /**
     * Represents the index constant of one time series.
     */
    private static class TimeSeriesConstant {
        /**
         * The name of the constant
         */
        final String name;
        /**
         * The getter method.
         */
        final String getter;
        /**
         * The group name of the time series.
         */
        final String groupName;
        /**
         * True for constants made from event getters. The attribute mapping in main uses it to
         * choose between event and statistic attribute output.
         */
        private boolean event;

        /**
         * Creates a {@link TimeSeriesConstant} for a getter method.
         *
         * @param constantName name of constant for time series
         * @param getterName name of getter method
         */
        public TimeSeriesConstant(String constantName, String getterName) {
            // Statistic constants have no group and are not events. Two of them with the same
            // getter are therefore equal, which is what deduplicates them in main.
            this(constantName, getterName, null, false);
        }

        /**
         * Creates a {@link TimeSeriesConstant} for an attribute of an {@link GcEventBase}.
         *
         * @param constant name of constant for time series
         * @param getter name of getter method
         * @param group name of the group/context of the time series
         * @param event {@code TRUE} if the time series is created from an {@link GcEventBase}, else it was
         *     created for a {@link GcStatisticBase}
         */
        public TimeSeriesConstant(String constant, String getter, String group, boolean event) {
            this.name = constant;
            this.getter = getter;
            this.groupName = group;
            this.event = event;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, getter and group, so equal constants share a
            // hash code. The constant name itself plays no part in identity.
            return getter.hashCode() ^ (groupName != null ? groupName.hashCode() : 0);
        }

        @SuppressWarnings("SimplifiableIfStatement")
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || !(obj instanceof TimeSeriesConstant)) {
                return false;
            }
            TimeSeriesConstant other = (TimeSeriesConstant) obj;
            // Two constants are equal when their getters match and their groups are both null or
            // equal strings. The constant name is ignored, so two getters with the same name and
            // group count as one series even if their names would differ.
            return getter.equals(other.getter) && ((groupName == null && other.groupName == null) ||
                    (groupName != null && groupName.equals(other.groupName)));
        }
    }
}
