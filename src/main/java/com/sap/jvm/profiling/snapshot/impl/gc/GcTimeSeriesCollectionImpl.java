/*
 * Turns a stream of GC statistics into numbered time series. For each statistic, its own fields,
 * the fields of its GC events, derived differences, load values and annotation markers go into
 * builder slots, all at one timestamp in microseconds counted from profiling start. create builds
 * the object, attaches an iterator and runs createTimeSeries, which sends each event to the writer
 * method for its class and ends with convert. The slot indices are literal numbers, and
 * getListTypes and getConverter must agree with them; slots 664 to 667 hold annotations. A
 * reflection-based main prints the index constants, a metadata mapping and the writer code.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
import com.sap.jvm.profiling.memory.event.GcEventAllGenRefHandling;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventClassunloadingPhase1;
import com.sap.jvm.profiling.memory.event.GcEventClassunloadingPhase2;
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
 * The implementation of the {@link GcTimeSeriesCollection}.
 */
public class GcTimeSeriesCollectionImpl extends AbstractTimeSeriesCollection implements GcTimeSeriesCollection {
  
  /**
   * Holds the statistics iterator that create attaches. Only create assigns it, so a collection
   * built through the reader constructor keeps null here. createTimeSeries gets the iterator as a
   * parameter rather than reading this field.
   */
  private GcStatisticValueIterator iterator = null;

  /**
   * Start of profiling, read from the session's system info. createTimeSeries subtracts it from
   * every statistic timestamp and every concurrent range start before scaling by 1000, so it must
   * be set before that method runs. Only the ResourceName constructor assigns it; otherwise it
   * keeps the default zero.
   */
  private long                     profilingStartupTimeStamp;
  
  /**
   * Builds an empty collection for name through the base class and records the session start time
   * that later timestamps are measured from. No series values are added here; they come only when
   * create calls createTimeSeries on the new object.
   */
  public GcTimeSeriesCollectionImpl(ResourceName name) throws IOException {
    super(name);
    profilingStartupTimeStamp = name.getSession().getSystemInfo().getTimeMillis();
  }

  /**
   * Builds a collection through the base class from a reader and a progress reporter, with its own
   * progress message. This path assigns neither iterator nor profilingStartupTimeStamp, which
   * stays zero, and it never calls createTimeSeries, so none of the builder code below runs for
   * it.
   */
  public GcTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
    super(name, reader, reporter, I18n._s("Reading the time series ... (<%> %)"));
  }

  /**
   * Creation has a fixed order. The constructor sets the start time, an iterator over the
   * statistics of name is attached with its own progress message, and createTimeSeries reads it to
   * the end before the result is returned. An IOException from reading or from adding a value
   * propagates out of create, and no object is returned in that case.
   */
  public static GcTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    GcTimeSeriesCollectionImpl result = new GcTimeSeriesCollectionImpl(name);
    // The iterator is given the caller's reporter, and createTimeSeries later passes that same
    // reporter from the iterator to convert. Both reading and converting are therefore reported
    // through one reporter, with the creation message shown here.
    result.iterator = new GcStatisticValueIterator(name, reporter, I18n._s("Creating the time series ... (<%> %)"));
    // When this call returns, every statistic has been read and convert has run, so the collection
    // handed back is complete.
    result.createTimeSeries(result.iterator);
    return result;
  }

  /**
   * Reads all GC statistics from "it" and builds the time series and annotations from them.
   */
  private void createTimeSeries(GcStatisticValueIterator it) throws IOException {
    // Each pass handles one GcStatistic. Every value of that statistic, including the values of
    // its events, uses the single timestamp computed below. The events' own timestamps are read
    // only for the start and length of the concurrent-range annotation.
    while( it.next() ) {
      final GcStatistic gcStatistic = it.getEvent();
      // Converts the statistic timestamp to an offset from profiling start, then multiplies by
      // 1000. A timestamp of 1,000,250 with a start of 1,000,000 gives 250 and then 250,000. A
      // statistic stamped earlier than the start gives a negative x value.
      final long timeStampMicros = (gcStatistic.getTimestamp() - profilingStartupTimeStamp) * 1000;
      /*
       * Check if the GC was skipped. This means that some values are missing and we will not write them. A skip is indicated by
       * a single GcEventSkippedGc.
       */
      final boolean skipped = gcStatistic.getNrOfEvents() == 1 && (gcStatistic.getEvents()[0] instanceof GcEventSkippedGc);

      /*
       * Check if the GC is a concurrent GC. This means that some values are also missing because the GC didn't do any
       * operations on these areas.
       */
      final boolean isConcurrent = (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC && ((GcStatisticConcMarkSweepGc) gcStatistic).isConcurrent())
          || (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC && ((GcStatisticG1Gc) gcStatistic).isConcurrent());

      /**
       * Class count values
       *   do the after-values also exist if a GC was not completed?
       */
      if (!skipped) {
        // After-GC values are written only when the statistic is not a skip marker, while before
        // values are written in every case. An after series can therefore have fewer points than
        // its before series. The skip test needs exactly one event: a GcEventSkippedGc next to
        // other events does not count as skipped, and the after values are written.
        builders[0]
            .add(timeStampMicros, gcStatistic.getNrOfArrayClassesAfterGc());
      }
      // Before values, and the general counters below, are added for every statistic, whether it
      // was skipped or concurrent.
      builders[1]
          .add(timeStampMicros, gcStatistic.getNrOfArrayClassesBeforeGc());
      if (!skipped) {
        builders[2]
            .add(timeStampMicros, gcStatistic.getNrOfNonArrayClassesAfterGc());
      }
      builders[3]
          .add(timeStampMicros, gcStatistic.getNrOfNonArrayClassesBeforeGc());

      /**
       * Heap values
       *   same thing here: do after-values exist also if the GC was not completed?
       */
      builders[4]
          .add(timeStampMicros, gcStatistic.getAllocationGoal());
      // CPU time and all durations are multiplied by 1000 before they are stored. main's generator
      // adds the same factor to every getter whose lowercased name contains duration, or contains
      // time but not timestamp.
      builders[5]
          .add(timeStampMicros, gcStatistic.getCpuTime() * 1000L);
      builders[6]
          .add(timeStampMicros, gcStatistic.getDuration() * 1000L);
      builders[7]
          .add(timeStampMicros, gcStatistic.getMaxStopTheWorldDuration() * 1000L);
      // The GC number is stored as an ordinary value series at the statistic timestamp. This lets
      // it be plotted over time like the memory values.
      builders[8]
          .add(timeStampMicros, gcStatistic.getGcNr());
      // The total, major and minor page-fault counts of the whole statistic go to 9 to 11. Each
      // event writer keeps its own page-fault series in its own block.
      builders[9]
          .add(timeStampMicros, gcStatistic.getPageFaults());
      builders[10]
          .add(timeStampMicros, gcStatistic.getMajorPageFaults());
      builders[11]
          .add(timeStampMicros, gcStatistic.getMinorPageFaults());

      // Eden, from, to and young after values are also left out for concurrent CMS or G1
      // statistics. Old, perm, non-perm and class space after values are left out only for skip
      // markers. writeGetter makes the same split: it adds the concurrent check only to names
      // containing BytesInTo, BytesInFrom, BytesInEden or BytesInYoung.
      if (!skipped && !isConcurrent) {
        builders[12]
            .add(timeStampMicros, gcStatistic.getBytesInEdenAfterGc());
      }
      builders[13]
          .add(timeStampMicros, gcStatistic.getBytesInEdenBeforeGc());
      // TLAB waste exists only as a before value, so it has no after partner and no guard.
      builders[14]
          .add(timeStampMicros, gcStatistic.getBytesWastedByTLABsBeforeGc());
      if (!skipped && !isConcurrent) {
        builders[15]
            .add(timeStampMicros, gcStatistic.getBytesInFromAfterGc());
      }
      builders[16]
          .add(timeStampMicros, gcStatistic.getBytesInFromBeforeGc());
      // The old generation after value stays in for concurrent statistics and is dropped only for
      // skip markers.
      if (!skipped) {
        builders[17]
            .add(timeStampMicros, gcStatistic.getBytesInOldAfterGc());
      }
      builders[18]
          .add(timeStampMicros, gcStatistic.getBytesInOldBeforeGc());
      if (!skipped && !isConcurrent) {
        builders[19]
            .add(timeStampMicros, gcStatistic.getBytesInToAfterGc());
      }
      builders[20]
          .add(timeStampMicros, gcStatistic.getBytesInToBeforeGc());

      // Non-perm, perm and class space after values follow the old-generation rule: only skip
      // markers remove them.
      if (!skipped) {
        builders[21]
            .add(timeStampMicros, gcStatistic.getBytesInNonPermAfterGc());
      }
      builders[22]
          .add(timeStampMicros, gcStatistic.getBytesInNonPermBeforeGc());
      if (!skipped) {
        builders[23]
            .add(timeStampMicros, gcStatistic.getBytesInPermAfterGc());
      }
      builders[24]
          .add(timeStampMicros, gcStatistic.getBytesInPermBeforeGc());
      if (!skipped) {
        builders[25]
            .add(timeStampMicros, gcStatistic.getBytesInClassSpaceAfterGc());
      }
      builders[26]
          .add(timeStampMicros, gcStatistic.getBytesInClassSpaceBeforeGc());

      if (!skipped && !isConcurrent) {
        builders[27]
            .add(timeStampMicros, gcStatistic.getBytesInYoungAfterGc());
      }
      builders[28]
          .add(timeStampMicros, gcStatistic.getBytesInYoungBeforeGc());

      // The committed sizes follow the same split as the used bytes. Committed eden, from, to and
      // young after values need a statistic that is neither skipped nor concurrent. Old, non-perm,
      // perm and class space after values need only a statistic that is not skipped.
      if (!skipped && !isConcurrent) {
        builders[29]
            .add(timeStampMicros, gcStatistic.getCommittedBytesInEdenAfterGc());
      }
      builders[30]
          .add(timeStampMicros, gcStatistic.getCommittedBytesInEdenBeforeGc());
      if (!skipped && !isConcurrent) {
        builders[31]
            .add(timeStampMicros, gcStatistic.getCommittedBytesInFromAfterGc());
      }
      builders[32]
          .add(timeStampMicros, gcStatistic.getCommittedBytesInFromBeforeGc());
      if (!skipped) {
        builders[33]
            .add(timeStampMicros, gcStatistic.getCommittedBytesInOldAfterGc());
      }
      builders[34]
          .add(timeStampMicros, gcStatistic.getCommittedBytesInOldBeforeGc());
      if (!skipped && !isConcurrent) {
        builders[35]
            .add(timeStampMicros, gcStatistic.getCommittedBytesInToAfterGc());
      }
      builders[36]
          .add(timeStampMicros, gcStatistic.getCommittedBytesInToBeforeGc());
      // Committed young after is guarded like the young used bytes, because its name contains
      // BytesInYoung.
      if (!skipped && !isConcurrent) {
        builders[37]
            .add(timeStampMicros, gcStatistic.getCommittedBytesInYoungAfterGc());
      }
      builders[38]
          .add(timeStampMicros, gcStatistic.getCommittedBytesInYoungBeforeGc());
      if (!skipped) {
        builders[39]
            .add(timeStampMicros, gcStatistic.getCommittedBytesInNonPermAfterGc());
      }
      builders[40]
          .add(timeStampMicros, gcStatistic.getCommittedBytesInNonPermBeforeGc());
      if (!skipped) {
        builders[41]
            .add(timeStampMicros, gcStatistic.getCommittedBytesInPermAfterGc());
      }
      builders[42]
          .add(timeStampMicros, gcStatistic.getCommittedBytesInPermBeforeGc());
      if (!skipped) {
        builders[43]
            .add(timeStampMicros, gcStatistic.getCommittedBytesInClassSpaceAfterGc());
      }
      builders[44]
          .add(timeStampMicros, gcStatistic.getCommittedBytesInClassSpaceBeforeGc());

      // Maximum generation sizes and the tenuring threshold are written for every statistic, with
      // no skip or concurrent guard.
      builders[45]
          .add(timeStampMicros, gcStatistic.getMaxOldGenSize());
      builders[46]
          .add(timeStampMicros, gcStatistic.getMaxPermGenSize());
      builders[47]
          .add(timeStampMicros, gcStatistic.getMaxClassSpaceSize());
      builders[48]
          .add(timeStampMicros, gcStatistic.getMaxNonPermGenSize());
      builders[49]
          .add(timeStampMicros, gcStatistic.getMaxYoungGenSize());
      // The tenuring threshold is the last series taken from the shared statistic getters. The
      // collector-specific blocks that follow use 51 to 74.
      builders[50]
          .add(timeStampMicros, gcStatistic.getTenuringThreshold());

      /**
       * CMS values
       */
      if (gcStatistic instanceof GcStatisticConcMarkSweepGc) {
        //NR_OF_CMS_THREADS
        builders[51]
            .add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfThreads());
        //BYTES_FREED_CONCURRENTLY_IN_OLD_CMS
        builders[52]
            .add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInOld());
        //BYTES_FREED_CONCURRENTLY_IN_PERM_CMS
        builders[53]
            .add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInPerm());
        //NR_OF_UNLOADED_NON_ARRAY_CLASSES_CONC
        builders[54]
            .add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently());
        //NR_OF_UNLOADED_ARRAY_CLASSES_CONC
        builders[55]
            .add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfArrayClassesUnloadedConcurrently());
      }

      /**
       * G1 values
       */
      if (gcStatistic instanceof GcStatisticG1Gc) {
        //NR_OF_UNLOADED_NON_ARRAY_CLASSES_CONC
        builders[54]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently());
        //NR_OF_UNLOADED_ARRAY_CLASSES_CONC
        builders[55]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getNrOfArrayClassesUnloadedConcurrently());
        //NR_OF_SCAVENGE_THREADS
        builders[56]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getNrOfScavengeThreads());
        //BYTES_FREED_CONCURRENTLY
        builders[57]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getBytesFreedConcurrently());
        //COMMITTED_REGIONS_BEFORE_GC
        builders[58]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getCommittedRegionsBeforeGc());
        //COMMITTED_REGIONS_AFTER_GC
        if( !skipped ) {
          // Each G1 after-regions value is guarded by skipped, but none is guarded by
          // isConcurrent. Concurrent G1 statistics therefore still add region counts after the GC,
          // unlike the young-space byte series above.
          builders[59]
              .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getCommittedRegionsAfterGc());
        }
        //FREE_REGIONS_BEFORE_GC
        builders[60]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getFreeRegionsBeforeGc());
        //FREE_REGIONS_AFTER_GC
        if( !skipped ) {
          // Free regions after the GC follow the same rule: left out only for a skip marker.
          builders[61]
              .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getFreeRegionsAfterGc());
        }
        //HUMONGOUS_REGIONS_BEFORE_GC
        builders[62]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getHumongousRegionsBeforeGc());
        //HUMONGOUS_REGIONS_AFTER_GC
        if( !skipped ) {
          // Humongous regions after the GC likewise need only a statistic that is not skipped.
          builders[63]
              .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getHumongousRegionsAfterGc());
        }
        //HUMONGOUS_START_REGIONS_BEFORE_GC
        builders[64]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getHumongousStartRegionsBeforeGc());
        //HUMONGOUS_START_REGIONS_AFTER_GC
        if( !skipped ) {
          builders[65]
              .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getHumongousStartRegionsAfterGc());
        }
        //YOUNG_REGIONS_BEFORE_GC
        builders[66]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungRegionsBeforeGc());
        //YOUNG_REGIONS_AFTER_GC
        if( !skipped ) {
          // Young regions after the GC are kept for concurrent G1 statistics, although the young
          // byte values are not.
          builders[67]
              .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungRegionsAfterGc());
        }
        //SURVIVOR_REGIONS_BEFORE_GC
        builders[68]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getSurvivorRegionsBeforeGc());
        //SURVIVOR_REGIONS_AFTER_GC
        if( !skipped ) {
          builders[69]
              .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getSurvivorRegionsAfterGc());
        }
        //YOUNG_LIST_TARGET_REGIONS_BEFORE_GC
        builders[70]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungListTargetRegionsBeforeGc());
        //YOUNG_LIST_TARGET_REGIONS_AFTER_GC
        if( !skipped ) {
          builders[71]
              .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungListTargetRegionsAfterGc());
        }
        //YOUNG_LIST_MAXIMUM_REGIONS_BEFORE_GC
        builders[72]
            .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungListMaximumRegionsBeforeGc());
        //YOUNG_LIST_MAXIMUM_REGIONS_AFTER_GC
        if( !skipped ) {
          // This is the last G1-only series. CMS and G1 both write concurrently unloaded class
          // counts to 54 and 55. Several collector kinds share 56 for the scavenge thread count.
          // Those series therefore hold values from whichever collector produced each statistic.
          builders[73]
              .add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getYoungListMaximumRegionsAfterGc());
        }
      }
      
      /**
       * ParallelGC values
       */
      if (gcStatistic instanceof GcStatisticParallelGc) {
        //NR_OF_SCAVENGE_THREADS
        builders[56]
            .add(timeStampMicros, ((GcStatisticParallelGc) gcStatistic).getNrOfScavengeThreads());
      }

      /**
       * ParallelNew values
       */
      if (gcStatistic instanceof GcStatisticParallelNewGc) {
        //NR_OF_SCAVENGE_THREADS
        builders[56]
            .add(timeStampMicros, ((GcStatisticParallelNewGc) gcStatistic).getNrOfScavengeThreads());
      }

      /**
       * ParallelOld values
       */
      if (gcStatistic instanceof GcStatisticParallelOldGc) {
        //NR_OF_SCAVENGE_THREADS
        builders[56]
            .add(timeStampMicros, ((GcStatisticParallelOldGc) gcStatistic).getNrOfScavengeThreads());
        //NR_OF_COMPACT_THREADS
        builders[74]
            .add(timeStampMicros, ((GcStatisticParallelOldGc) gcStatistic).getNrOfCompactThreads());
      }

      /**
       * The actual events
       */
      for( GcEventBase event : gcStatistic.getEvents() ) {
        // Each event goes to one writer: the first instanceof test that matches in this else-if
        // chain. If one listed event class extends another, the more specific test must come
        // first. Event classes not listed, such as GcEventSkippedGc and GcEventG1MarkingAborted,
        // add no values here; the latter still gets an annotation further down.
        if (event instanceof GcEventClassunloadingPhase1)
          writeForGcEventClassunloadingPhase1((GcEventClassunloadingPhase1) event, timeStampMicros);
        else if (event instanceof GcEventClassunloadingPhase2)
          writeForGcEventClassunloadingPhase2((GcEventClassunloadingPhase2) event, timeStampMicros);
        else if (event instanceof GcEventCmsAbortablePrecleaning)
          writeForGcEventCmsAbortablePrecleaning((GcEventCmsAbortablePrecleaning) event, timeStampMicros);
        else if (event instanceof GcEventCmsFinalMarking)
          writeForGcEventCmsFinalMarking((GcEventCmsFinalMarking) event, timeStampMicros);
        else if (event instanceof GcEventCmsInitialMarking)
          writeForGcEventCmsInitialMarking((GcEventCmsInitialMarking) event, timeStampMicros);
        else if (event instanceof GcEventCmsMarking)
          writeForGcEventCmsMarking((GcEventCmsMarking) event, timeStampMicros);
        else if (event instanceof GcEventCmsPrecleaning)
          writeForGcEventCmsPrecleaning((GcEventCmsPrecleaning) event, timeStampMicros);
        else if (event instanceof GcEventCmsSweeping)
          writeForGcEventCmsSweeping((GcEventCmsSweeping) event, timeStampMicros);
        else if (event instanceof GcEventG1BitmapClearing)
          writeForGcEventG1BitmapClearing((GcEventG1BitmapClearing) event, timeStampMicros);
        else if (event instanceof GcEventG1Cleanup)
          writeForGcEventG1Cleanup((GcEventG1Cleanup) event, timeStampMicros);
        else if (event instanceof GcEventG1ConcurrentCleanup)
          writeForGcEventG1ConcurrentCleanup((GcEventG1ConcurrentCleanup) event, timeStampMicros);
        else if (event instanceof GcEventG1Counting)
          writeForGcEventG1Counting((GcEventG1Counting) event, timeStampMicros);
        else if (event instanceof GcEventG1FinalMarking)
          writeForGcEventG1FinalMarking((GcEventG1FinalMarking) event, timeStampMicros);
        else if (event instanceof GcEventG1InitialMarking)
          writeForGcEventG1InitialMarking((GcEventG1InitialMarking) event, timeStampMicros);
        else if (event instanceof GcEventG1Marking)
          writeForGcEventG1Marking((GcEventG1Marking) event, timeStampMicros);
        else if (event instanceof GcEventG1RootScanning)
          writeForGcEventG1RootScanning((GcEventG1RootScanning) event, timeStampMicros);
        else if (event instanceof GcEventG1IncrementalGc)
          writeForGcEventG1IncrementalGc((GcEventG1IncrementalGc) event, timeStampMicros);
        else if (event instanceof GcEventG1MarkSweepGc)
          writeForGcEventG1MarkSweepGc((GcEventG1MarkSweepGc) event, timeStampMicros);
        else if (event instanceof GcEventParallelGcMarkSweep)
          writeForGcEventParallelGcMarkSweep((GcEventParallelGcMarkSweep) event, timeStampMicros);
        else if (event instanceof GcEventParallelGcParallelCompact)
          writeForGcEventParallelGcParallelCompact((GcEventParallelGcParallelCompact) event, timeStampMicros);
        else if (event instanceof GcEventParallelGcScavenge)
          writeForGcEventParallelGcScavenge((GcEventParallelGcScavenge) event, timeStampMicros);
        else if (event instanceof GcEventParallelNewGc)
          writeForGcEventParallelNewGc((GcEventParallelNewGc) event, timeStampMicros);
        else if (event instanceof GcEventSerialNewGc)
          writeForGcEventSerialNewGc((GcEventSerialNewGc) event, timeStampMicros);
        else if (event instanceof GcEventTenuredGc)
          writeForGcEventTenuredGc((GcEventTenuredGc) event, timeStampMicros);
        else if (event instanceof GcEventAllGenRefHandling)
          writeForGcEventAllGenRefHandling((GcEventAllGenRefHandling) event, timeStampMicros);
        else if (event instanceof GcEventOldGenRefHandling)
          writeForGcEventOldGenRefHandling((GcEventOldGenRefHandling) event, timeStampMicros);
        else if (event instanceof GcEventYoungGenRefHandling)
          writeForGcEventYoungGenRefHandling((GcEventYoungGenRefHandling) event, timeStampMicros);
        else if (event instanceof GcEventPartialRefHandling)
          writeForGcEventPartialRefHandling((GcEventPartialRefHandling) event, timeStampMicros);
        else if (event instanceof GcEventCmsAborted)
          writeForGcEventCmsAborted((GcEventCmsAborted) event, timeStampMicros);
        else if (event instanceof GcEventParallelSmallGcForcedFullGc)
          writeForGcEventParallelSmallGcForcedFullGc((GcEventParallelSmallGcForcedFullGc) event, timeStampMicros);
        else if (event instanceof GcEventYoungGenPromotionFailure)
          writeForGcEventYoungGenPromotionFailure((GcEventYoungGenPromotionFailure) event, timeStampMicros);
      }//end for(GcEventBase event : gcStatistic.getEvents())
    
      /**
       * Derived values
       */
      //BYTES_IN_YOUNG_DIFFERENCE
      if(!skipped && !isConcurrent) {
        // Each derived difference is the after value minus the before value, so a drop in use is
        // negative. Young use of 80,000,000 bytes before and 10,000,000 after gives -70,000,000.
        // Each difference has the same guard as the after value it reads, so a statistic that
        // misses the after point also misses the difference.
        builders[674]
            .add(timeStampMicros, gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc());
      }
      //BYTES_IN_TO_DIFFERENCE
      if(!skipped && !isConcurrent) {
        // The to-space difference needs a statistic that is neither skipped nor concurrent, like
        // the BytesInToAfterGc value it subtracts from.
        builders[675]
            .add(timeStampMicros, gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc());
      }
      //BYTES_IN_FROM_DIFFERENCE
      if(!skipped && !isConcurrent) {
        builders[676]
            .add(timeStampMicros, gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc());
      }
      //BYTES_IN_EDEN_DIFFERENCE
      if(!skipped && !isConcurrent) {
        builders[677]
            .add(timeStampMicros, gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc());
      }
      //BYTES_IN_OLD_DIFFERENCE
      if(!skipped) {
        // Old, non-perm and perm differences are guarded only by skipped, like the old-side after
        // values.
        builders[678]
            .add(timeStampMicros, gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc());
      }
      //BYTES_IN_NON_PERM_DIFFERENCE
      if(!skipped) {
        builders[679]
            .add(timeStampMicros, gcStatistic.getBytesInNonPermAfterGc() - gcStatistic.getBytesInNonPermBeforeGc());
      }
      //BYTES_IN_PERM_DIFFERENCE
      if(!skipped) {
        builders[680]
            .add(timeStampMicros, gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc());
      }
      //TIME_SINCE_LAST_CONC_GC
      final long timeSinceLastConc = GcStatisticValueElement.TIME_SINCE_LAST_CONC_GC.getValue(gcStatistic);
      // The shared value element returns -1 when there is no time since a concurrent GC for this
      // statistic. That case is left out rather than stored as -1, so the series only has points
      // where a value exists.
      if (timeSinceLastConc != -1) {
        builders[682]
            .add(timeStampMicros, timeSinceLastConc);
      }
      //PROMOTIONS_TO_OLD
      if(!gcStatistic.isFullGc()) {
        // Promotions to old are added only for GCs that are not full, even when the statistic is
        // skipped. The value comes from the shared value element, not from a getter called in this
        // class.
        builders[668]
            .add(timeStampMicros, GcStatisticValueElement.PROMOTIONS_TO_OLD.getValue(gcStatistic));
      }
      //SURVIVING_YOUNG
      final long survivingYoung = GcStatisticValueElement.SURVIVING_YOUNG.getValue(gcStatistic);
      // -1 again means no surviving-young value for this statistic, and nothing is written.
      if (survivingYoung != -1) {
        builders[669]
            .add(timeStampMicros, survivingYoung);
      }

      //Now add the system-load series and the VIRTUAL_CPU_UTILIZATION.
      for( GcEventBase event : gcStatistic.getEvents() ) {
        // Load values are taken from every event of these kinds. Each test is its own if rather
        // than part of an else-if chain, so a statistic with several such events adds several
        // points to the load series at the same timestamp.
        if(event instanceof GcEventGenerational) {
          final double[] load = ((GcEventGenerational)event).getSystemLoadAverage();
          final double[] virtCpu = ((GcEventGenerational)event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }
        // CMS and G1 marking and cleanup events carry the same two arrays and go through
        // addLoadInfo in the same way as generational events.
        if(event instanceof GcEventCmsFinalMarking) {
          final double[] load = ((GcEventCmsFinalMarking)event).getSystemLoadAverage();
          final double[] virtCpu = ((GcEventCmsFinalMarking)event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }  
        if(event instanceof GcEventCmsInitialMarking) {
          final double[] load = ((GcEventCmsInitialMarking)event).getSystemLoadAverage();
          final double[] virtCpu = ((GcEventCmsInitialMarking)event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }
        if(event instanceof GcEventG1Cleanup) {
          final double[] load = ((GcEventG1Cleanup)event).getSystemLoadAverage();
          final double[] virtCpu = ((GcEventG1Cleanup)event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }        
        if(event instanceof GcEventG1FinalMarking) {
          final double[] load = ((GcEventG1FinalMarking)event).getSystemLoadAverage();
          final double[] virtCpu = ((GcEventG1FinalMarking)event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }         
        if(event instanceof GcEventG1InitialMarking) {
          final double[] load = ((GcEventG1InitialMarking)event).getSystemLoadAverage();
          final double[] virtCpu = ((GcEventG1InitialMarking)event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }
      }//end for(GcEventBase event : gcStatistic.getEvents()) {
      
      /**
       * Now write the annotation intervals.
       */
      if (gcStatistic.getCause() == GcCause.GC_LOCKER) {
        // A GC caused by the GC locker gets a level 2 annotation on 664, labelled with the cause's
        // short display text. A full GC also adds a level 1 marker to 664 further down, so one
        // statistic can put two markers there at the same timestamp.
        eventBuilders[664]
            .add(timeStampMicros, new GcTimeSeriesAnnotation( GcCause.GC_LOCKER.getShortDescrDisplay(), 2));
      }

      // Concurrent statistics get a range annotation on 667. It starts at the first event and
      // spans to the last event, extended by the last event's own duration when it is a duration
      // event. An empty event array adds no range.
      if (isConcurrent) {
        GcEventBase[] events = gcStatistic.getEvents();
        if (events.length > 0) {
          GcEventBase first = events[0];
          long firstTs = first.getTimestamp();
          GcEventBase last = events[events.length - 1];
          long lastTs = last.getTimestamp();
          // Example: a first event at 5,000 and a last event at 5,040 give 40 * 1000 = 40,000. If
          // the last event is a duration event whose getDuration returns 300, the length becomes
          // 40,300. With a single event, the length is just that event's duration, or zero.
          long lastDuration = (lastTs - firstTs) * 1000L;
          if(last instanceof GcDurationEventBase) {
            lastDuration += ((GcDurationEventBase)last).getDuration();
          }
          // The range starts at the first event's timestamp, shifted and scaled the same way as
          // timeStampMicros, not at the statistic's own timestamp.
          eventBuilders[667]
              .add((firstTs - profilingStartupTimeStamp) * 1000,
                  lastDuration, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Concurrent GC")));
        }
      }
      
      //this goes for 'com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure',
      //'com.sap.jvm.profiling.memory.event.GcEventCmsAborted' and
      //'com.sap.jvm.profiling.memory.event.GcEventG1MarkingAborted'
      for( GcEventBase event : gcStatistic.getEvents() ) {
        // Promotion failures go to 665 with no level. CMS aborts and G1 marking aborts both go to
        // 665 with level 3 and the same text. Each matching event adds its own marker, so repeated
        // failures in one statistic give repeated markers at one timestamp.
        if (event instanceof GcEventYoungGenPromotionFailure)
          eventBuilders[665]
              .add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Promotion failure")));
        if (event instanceof GcEventCmsAborted)
          eventBuilders[665]
              .add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Concurrent mode failure"), 3));
        if (event instanceof GcEventG1MarkingAborted)
          eventBuilders[665]
              .add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Concurrent mode failure"), 3));
      }

      // Full GCs are marked on 664 with level 1, the same slot the GC locker marker uses.
      if (gcStatistic.isFullGc()) {
        eventBuilders[664]
                       .add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Full GC"), 1));
      }
      // A statistic whose getDuration exceeds 60,000,000 gets a marker on 665. The test uses the
      // raw getter value, not the value multiplied by 1000 that was stored in the duration series.
      if (gcStatistic.getDuration() > 60000000) {
        eventBuilders[665]
            .add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Suspiciously long running GC")));
      }
      
      /**
       * Add an annotation in case the GC forced to clear SoftReferences.
       */           
      if (gcStatistic.isForcedSoftRefClear()) {
        // This marker, like the long-GC one, is built without a level argument, unlike the full GC
        // and GC locker markers on 664.
        eventBuilders[665]
            .add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._ts(I18n.TextType.XMSG, "Memory shortage")));
      }

    }//end while (it.next())
    
    // convert runs once, after the last statistic, and gets the reporter the iterator was created
    // with. If anything in the loop throws, convert is not reached.
    convert(it.getReporter());
    
  }

  //GcEventClassunloadingPhase1
  private void writeForGcEventClassunloadingPhase1(GcEventClassunloadingPhase1 event, long timeStampMicros) throws IOException {
    // Each writer sends every long or int getter of one event class to its own block of
    // consecutive indices; here the block is 75 to 83. The blocks follow one another with no gap
    // from 75 to 663, right after the statistic series 0 to 74. Writers have no skip or concurrent
    // guard: every event present is recorded.
    builders[75]
        .add(timeStampMicros, event.getNrOfNonArrayClassesBefore());
    builders[76]
        .add(timeStampMicros, event.getNrOfNonArrayClassesAfter());
    builders[77]
        .add(timeStampMicros, event.getNrOfArrayClassesBefore());
    builders[78]
        .add(timeStampMicros, event.getNrOfArrayClassesAfter());
    // Like most writers, this one ends with CPU time and duration multiplied by 1000, then the
    // total, major and minor page faults.
    builders[79]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[80]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[81]
        .add(timeStampMicros, event.getPageFaults());
    builders[82]
        .add(timeStampMicros,  event.getMajorPageFaults());
    builders[83]
        .add(timeStampMicros,  event.getMinorPageFaults());
  }

  //GcEventClassunloadingPhase2
  private void writeForGcEventClassunloadingPhase2(GcEventClassunloadingPhase2 event, long timeStampMicros) throws IOException {
    // Class unloading phase 2 records metaspace and class space use and commitment, before and
    // after, at 84 to 91. The shared timing and page-fault series follow at 92 to 96.
    builders[84]
        .add(timeStampMicros, event.getMetaspaceUsedBefore());
    builders[85]
        .add(timeStampMicros, event.getMetaspaceUsedAfter());
    builders[86]
        .add(timeStampMicros, event.getMetaspaceCommittedBefore());
    builders[87]
        .add(timeStampMicros, event.getMetaspaceCommittedAfter());
    builders[88]
        .add(timeStampMicros, event.getClassSpaceUsedBefore());
    builders[89]
        .add(timeStampMicros, event.getClassSpaceUsedAfter());
    builders[90]
        .add(timeStampMicros, event.getClassSpaceCommittedBefore());
    builders[91]
        .add(timeStampMicros, event.getClassSpaceCommittedAfter());
    builders[92]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[93]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[94]
        .add(timeStampMicros, event.getPageFaults());
    builders[95]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[96]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventCmsAbortablePrecleaning
  private void writeForGcEventCmsAbortablePrecleaning(GcEventCmsAbortablePrecleaning event, long timeStampMicros) throws IOException {
    // Abortable precleaning uses 97 to 105. The plain precleaning writer uses 155 to 163 for
    // getters with the same names, so the two phases keep separate series even though their
    // getters match.
    builders[97]
        .add(timeStampMicros, event.getNrOfCardsCleaned());
    builders[98]
        .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
    builders[99]
        .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
    builders[100]
        .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
    builders[101]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[102]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[103]
        .add(timeStampMicros, event.getPageFaults());
    builders[104]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[105]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventCmsFinalMarking
  private void writeForGcEventCmsFinalMarking(GcEventCmsFinalMarking event, long timeStampMicros) throws IOException {
    // CMS final marking splits its pause into remarking, class unloading, symbol unloading,
    // reference handling and enqueueing parts. Each part has a duration and a CPU time multiplied
    // by 1000. The steal and overflow counters at 120 to 125 are stored as reported.
    builders[106]
        .add(timeStampMicros, event.getNrOfThreads());
    builders[107]
        .add(timeStampMicros, event.getNrOfCardsCleaned());
    builders[108]
        .add(timeStampMicros, event.getNrOfArrayClassesUnloaded());
    builders[109]
        .add(timeStampMicros, event.getNrOfNonArrayClassesUnloaded());
    builders[110]
        .add(timeStampMicros, event.getRemarkingDuration() * 1000L);
    builders[111]
        .add(timeStampMicros, event.getRemarkingCpuTime() * 1000L);
    builders[112]
        .add(timeStampMicros, event.getClassUnloadingDuration() * 1000L);
    builders[113]
        .add(timeStampMicros, event.getClassUnloadingCpuTime() * 1000L);
    builders[114]
        .add(timeStampMicros, event.getSymbolUnloadingDuration() * 1000L);
    builders[115]
        .add(timeStampMicros, event.getSymbolUnloadingCpuTime() * 1000L);
    builders[116]
        .add(timeStampMicros, event.getReferenceHandlingDuration() * 1000L);
    builders[117]
        .add(timeStampMicros, event.getReferenceHandlingCpuTime() * 1000L);
    // getReferenceEqueueingDuration is called under its own name. The constant main builds for it
    // goes through typoFixup, which respells Equeue as Enqueue.
    builders[118]
        .add(timeStampMicros, event.getReferenceEqueueingDuration() * 1000L);
    builders[119]
        .add(timeStampMicros, event.getReferenceEqueueingCpuTime() * 1000L);
    builders[120]
        .add(timeStampMicros, event.getSuccessfulSteals());
    builders[121]
        .add(timeStampMicros, event.getFailedSteals());
    builders[122]
        .add(timeStampMicros, event.getSuccessfulOverflowRefills());
    builders[123]
        .add(timeStampMicros, event.getSuccessfulOverflowRefillObjects());
    builders[124]
        .add(timeStampMicros, event.getFailedOverflowRefills());
    builders[125]
        .add(timeStampMicros, event.getFailedStealsWithYield());
    builders[126]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[127]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[128]
        .add(timeStampMicros, event.getPageFaults());
    builders[129]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[130]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventCmsInitialMarking
  private void writeForGcEventCmsInitialMarking(GcEventCmsInitialMarking event, long timeStampMicros) throws IOException {
    // CMS initial marking takes old and perm use and commitment and class counts from the event
    // itself. It writes to 131 to 142, separate from the statistic-level series in 0 to 44.
    builders[131]
        .add(timeStampMicros, event.getNrOfThreads());
    builders[132]
        .add(timeStampMicros, event.getBytesInOld());
    builders[133]
        .add(timeStampMicros, event.getCommittedBytesInOld());
    builders[134]
        .add(timeStampMicros, event.getPermUsed());
    builders[135]
        .add(timeStampMicros, event.getPermCommitted());
    builders[136]
        .add(timeStampMicros, event.getNrOfNonArrayClasses());
    builders[137]
        .add(timeStampMicros, event.getNrOfArrayClasses());
    builders[138]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[139]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[140]
        .add(timeStampMicros, event.getPageFaults());
    builders[141]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[142]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventCmsMarking
  private void writeForGcEventCmsMarking(GcEventCmsMarking event, long timeStampMicros) throws IOException {
    // CMS marking records work-stealing and overflow counters and the GC thread count at 143 to
    // 149, then the shared timing and page-fault values.
    builders[143]
        .add(timeStampMicros, event.getSuccessfulSteals());
    builders[144]
        .add(timeStampMicros, event.getFailedSteals());
    builders[145]
        .add(timeStampMicros, event.getSuccessfulOverflowRefills());
    builders[146]
        .add(timeStampMicros, event.getSuccessfulOverflowRefillObjects());
    builders[147]
        .add(timeStampMicros, event.getFailedOverflowRefills());
    builders[148]
        .add(timeStampMicros, event.getFailedStealsWithYield());
    builders[149]
        .add(timeStampMicros, event.getNrOfGcThreads());
    builders[150]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[151]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[152]
        .add(timeStampMicros, event.getPageFaults());
    builders[153]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[154]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventCmsPrecleaning
  private void writeForGcEventCmsPrecleaning(GcEventCmsPrecleaning event, long timeStampMicros) throws IOException {
    // Plain precleaning, at 155 to 163, mirrors the abortable precleaning getters but in its own
    // block.
    builders[155]
        .add(timeStampMicros, event.getNrOfCardsCleaned());
    builders[156]
        .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
    builders[157]
        .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
    builders[158]
        .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
    builders[159]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[160]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[161]
        .add(timeStampMicros, event.getPageFaults());
    builders[162]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[163]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventCmsSweeping
  private void writeForGcEventCmsSweeping(GcEventCmsSweeping event, long timeStampMicros) throws IOException {
    // CMS sweeping records allocation, freeing, promotion and fragmentation values at 164 to 173.
    // getNrOfNonCoalesableBlocksInOld is called under its own spelling; the constant main derives
    // for it reads Coalescable after typoFixup.
    builders[164]
        .add(timeStampMicros, event.getBytesAllocatedInOld());
    builders[165]
        .add(timeStampMicros, event.getBytesAllocatedInPerm());
    builders[166]
        .add(timeStampMicros, event.getBytesFreedInOld());
    builders[167]
        .add(timeStampMicros, event.getBytesFreedInPerm());
    builders[168]
        .add(timeStampMicros, event.getBytesPromotedToOld());
    builders[169]
        .add(timeStampMicros, event.getLargestContiguousBlockInOld());
    builders[170]
        .add(timeStampMicros, event.getNrOfNonCoalesableBlocksInOld());
    builders[171]
        .add(timeStampMicros, event.getSizeOfNonCoalesableBlocksInOld());
    builders[172]
        .add(timeStampMicros, event.getNrOfNonCoalesableBlocksInPerm());
    builders[173]
        .add(timeStampMicros, event.getSizeOfNonCoalesableBlocksInPerm());
    builders[174]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[175]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[176]
        .add(timeStampMicros, event.getPageFaults());
    builders[177]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[178]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1BitmapClearing
  private void writeForGcEventG1BitmapClearing(GcEventG1BitmapClearing event, long timeStampMicros) throws IOException {
    // G1 bitmap clearing stores the cleared byte count and the yield count at 179 and 180, then
    // the shared timing values.
    builders[179]
        .add(timeStampMicros, event.getClearedBitmapBytes());
    builders[180]
        .add(timeStampMicros, event.getYieldCount());
    builders[181]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[182]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[183]
        .add(timeStampMicros, event.getPageFaults());
    builders[184]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[185]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1Cleanup
  private void writeForGcEventG1Cleanup(GcEventG1Cleanup event, long timeStampMicros) throws IOException {
    // G1 cleanup records thread count, non-perm bytes before, live bytes, and garbage region count
    // and size at 186 to 190.
    builders[186]
        .add(timeStampMicros, event.getNrOfGcThreads());
    builders[187]
        .add(timeStampMicros, event.getBytesInNonPermBefore());
    builders[188]
        .add(timeStampMicros, event.getLiveBytesInNonPerm());
    builders[189]
        .add(timeStampMicros, event.getGarbageRegionCount());
    builders[190]
        .add(timeStampMicros, event.getBytesInGarbageRegions());
    builders[191]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[192]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[193]
        .add(timeStampMicros, event.getPageFaults());
    builders[194]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[195]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1ConcurrentCleanup
  private void writeForGcEventG1ConcurrentCleanup(GcEventG1ConcurrentCleanup event, long timeStampMicros) throws IOException {
    // G1 concurrent cleanup stores the regions to clean and the non-perm bytes freed at 196 and
    // 197.
    builders[196]
        .add(timeStampMicros, event.getRegionsToBeCleanedCount());
    builders[197]
        .add(timeStampMicros, event.getBytesFreedInNonPerm());
    builders[198]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[199]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[200]
        .add(timeStampMicros, event.getPageFaults());
    builders[201]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[202]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1Counting
  private void writeForGcEventG1Counting(GcEventG1Counting event, long timeStampMicros) throws IOException {
    // G1 counting has a single event-specific value, the iteration count at 203, followed by the
    // shared timing and page-fault series.
    builders[203]
        .add(timeStampMicros, event.getNrOfIterations());
    builders[204]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[205]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[206]
        .add(timeStampMicros, event.getPageFaults());
    builders[207]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[208]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1FinalMarking
  private void writeForGcEventG1FinalMarking(GcEventG1FinalMarking event, long timeStampMicros) throws IOException {
    // G1 final marking has no class unloading part, unlike CMS final marking. Its sub-phase
    // durations and CPU times at 210 to 217 are each multiplied by 1000; steals, scanned bytes and
    // reached references are stored as counts.
    builders[209]
        .add(timeStampMicros, event.getNrOfThreads());
    builders[210]
        .add(timeStampMicros, event.getRemarkingDuration() * 1000L);
    builders[211]
        .add(timeStampMicros, event.getRemarkingCpuTime() * 1000L);
    builders[212]
        .add(timeStampMicros, event.getSymbolUnloadingDuration() * 1000L);
    builders[213]
        .add(timeStampMicros, event.getSymbolUnloadingCpuTime() * 1000L);
    builders[214]
        .add(timeStampMicros, event.getReferenceHandlingDuration() * 1000L);
    builders[215]
        .add(timeStampMicros, event.getReferenceHandlingCpuTime() * 1000L);
    builders[216]
        .add(timeStampMicros, event.getReferenceEqueueingDuration() * 1000L);
    builders[217]
        .add(timeStampMicros, event.getReferenceEqueueingCpuTime() * 1000L);
    builders[218]
        .add(timeStampMicros, event.getSuccessfulSteals());
    builders[219]
        .add(timeStampMicros, event.getFailedSteals());
    builders[220]
        .add(timeStampMicros, event.getNrOfBytesScanned());
    builders[221]
        .add(timeStampMicros, event.getNrOfObjectReferencesReached());
    builders[222]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[223]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[224]
        .add(timeStampMicros, event.getPageFaults());
    builders[225]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[226]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1InitialMarking
  private void writeForGcEventG1InitialMarking(GcEventG1InitialMarking event, long timeStampMicros) throws IOException {
    // G1 initial marking records threads and non-perm use and commitment after the pause at 227 to
    // 229.
    builders[227]
        .add(timeStampMicros, event.getNrOfThreads());
    builders[228]
        .add(timeStampMicros, event.getBytesInNonPermAfter());
    builders[229]
        .add(timeStampMicros, event.getCommittedBytesInNonPermAfter());
    builders[230]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[231]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[232]
        .add(timeStampMicros, event.getPageFaults());
    builders[233]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[234]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1Marking
  private void writeForGcEventG1Marking(GcEventG1Marking event, long timeStampMicros) throws IOException {
    // G1 marking records threads and steal counters at 235 to 237.
    builders[235]
        .add(timeStampMicros, event.getNrOfThreads());
    builders[236]
        .add(timeStampMicros, event.getSuccessfulSteals());
    builders[237]
        .add(timeStampMicros, event.getFailedSteals());
    builders[238]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[239]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[240]
        .add(timeStampMicros, event.getPageFaults());
    builders[241]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[242]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1RootScanning
  private void writeForGcEventG1RootScanning(GcEventG1RootScanning event, long timeStampMicros) throws IOException {
    // G1 root scanning records threads and the scanned root region count at 243 and 244.
    builders[243]
        .add(timeStampMicros, event.getNrOfThreads());
    builders[244]
        .add(timeStampMicros, event.getScannedRootRegions());
    builders[245]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[246]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[247]
        .add(timeStampMicros, event.getPageFaults());
    builders[248]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[249]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1IncrementalGc
  private void writeForGcEventG1IncrementalGc(GcEventG1IncrementalGc event, long timeStampMicros) throws IOException {
    // G1 incremental GC has the largest block, 250 to 293. Predicted values such as
    // getPredictedBaseTime contain Time in their names, so they are multiplied by 1000 like the
    // measured durations. Counts, region lengths and PLAB sizes are stored as reported.
    builders[250]
        .add(timeStampMicros, event.getNrOfThreads());
    builders[251]
        .add(timeStampMicros, event.getSuccessfulSteals());
    builders[252]
        .add(timeStampMicros, event.getFailedSteals());
    builders[253]
        .add(timeStampMicros, event.getFailedStealsWithYield());
    builders[254]
        .add(timeStampMicros, event.getYoungPLABSize());
    builders[255]
        .add(timeStampMicros, event.getOldPLABSize());
    // Parallel phase timings from 256 to 267 are each multiplied by 1000. Buffers processed, at
    // 260, is a count and is stored as reported, even though it sits among the timings.
    builders[256]
        .add(timeStampMicros, event.getConcurrentMarkingRootScanWaitDuration() * 1000L);
    builders[257]
        .add(timeStampMicros, event.getParallelRootScanningDuration() * 1000L);
    builders[258]
        .add(timeStampMicros, event.getParallelSnapshotAtTheBeginningFilteringDuration() * 1000L);
    builders[259]
        .add(timeStampMicros, event.getParallelRememberedSetUpdatingDuration() * 1000L);
    builders[260]
        .add(timeStampMicros, event.getBuffersProcessedDuringParallelRememberedSetUpdating());
    builders[261]
        .add(timeStampMicros, event.getParallelRememberedSetScanningDuration() * 1000L);
    builders[262]
        .add(timeStampMicros, event.getParallelObjectCopyingDuration() * 1000L);
    builders[263]
        .add(timeStampMicros, event.getCardTableClearingDuration() * 1000L);
    builders[264]
        .add(timeStampMicros, event.getCollectionSetChoosingDuration() * 1000L);
    builders[265]
        .add(timeStampMicros, event.getCollectionSetFreeingDuration() * 1000L);
    builders[266]
        .add(timeStampMicros, event.getReferenceProcessingDuration() * 1000L);
    builders[267]
        .add(timeStampMicros, event.getReferenceEnqueueingDuration() * 1000L);
    builders[268]
        .add(timeStampMicros, event.getPendingCards());
    builders[269]
        .add(timeStampMicros, event.getPredictedBaseTime() * 1000L);
    builders[270]
        .add(timeStampMicros, event.getEdenRegionLength());
    builders[271]
        .add(timeStampMicros, event.getSurvivorRegionLength());
    builders[272]
        .add(timeStampMicros, event.getPredictedYoungTime() * 1000L);
    builders[273]
        .add(timeStampMicros, event.getOldRegionLengthMin());
    builders[274]
        .add(timeStampMicros, event.getOldRegionLengthMax());
    builders[275]
        .add(timeStampMicros, event.getExpensiveRegionLength());
    builders[276]
        .add(timeStampMicros, event.getOldRegionLength());
    builders[277]
        .add(timeStampMicros, event.getPredictedPauseTime() * 1000L);
    builders[278]
        .add(timeStampMicros, event.getNrOfHumongousReclaimed());
    // The event's per-space bytes before and after go to its own block, 279 to 288, not to the
    // statistic-level eden, from, old and to series. They are written whether or not the statistic
    // was skipped.
    builders[279]
        .add(timeStampMicros, event.getBytesInEdenAfter());
    builders[280]
        .add(timeStampMicros, event.getBytesInEdenBefore());
    builders[281]
        .add(timeStampMicros, event.getBytesInFromAfter());
    builders[282]
        .add(timeStampMicros, event.getBytesInFromBefore());
    builders[283]
        .add(timeStampMicros, event.getBytesInOldAfter());
    builders[284]
        .add(timeStampMicros, event.getBytesInOldBefore());
    builders[285]
        .add(timeStampMicros, event.getBytesInPermAfter());
    builders[286]
        .add(timeStampMicros, event.getBytesInPermBefore());
    builders[287]
        .add(timeStampMicros, event.getBytesInToAfter());
    builders[288]
        .add(timeStampMicros, event.getBytesInToBefore());
    builders[289]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[290]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[291]
        .add(timeStampMicros, event.getPageFaults());
    builders[292]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[293]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventG1MarkSweepGc
  private void writeForGcEventG1MarkSweepGc(GcEventG1MarkSweepGc event, long timeStampMicros) throws IOException {
    // G1 mark-sweep records dead-space limits and use, unloaded classes, and four phases as pairs
    // of duration and CPU time, all multiplied by 1000. Its per-space bytes follow at 307 to 316.
    builders[294]
        .add(timeStampMicros, event.getAllowedNonPermDeadSpace());
    builders[295]
        .add(timeStampMicros, event.getAllowedPermDeadSpace());
    builders[296]
        .add(timeStampMicros, event.getNrOfUnloadedClasses());
    builders[297]
        .add(timeStampMicros, event.getUsedNonPermDeadSpace());
    builders[298]
        .add(timeStampMicros, event.getUsedPermDeadSpace());
    builders[299]
        .add(timeStampMicros, event.getPhase1Duration() * 1000L);
    builders[300]
        .add(timeStampMicros, event.getPhase1CpuTime() * 1000L);
    builders[301]
        .add(timeStampMicros, event.getPhase2Duration() * 1000L);
    builders[302]
        .add(timeStampMicros, event.getPhase2CpuTime() * 1000L);
    builders[303]
        .add(timeStampMicros, event.getPhase3Duration() * 1000L);
    builders[304]
        .add(timeStampMicros, event.getPhase3CpuTime() * 1000L);
    builders[305]
        .add(timeStampMicros, event.getPhase4Duration() * 1000L);
    builders[306]
        .add(timeStampMicros, event.getPhase4CpuTime() * 1000L);
    builders[307]
        .add(timeStampMicros, event.getBytesInEdenAfter());
    builders[308]
        .add(timeStampMicros, event.getBytesInEdenBefore());
    builders[309]
        .add(timeStampMicros, event.getBytesInFromAfter());
    builders[310]
        .add(timeStampMicros, event.getBytesInFromBefore());
    builders[311]
        .add(timeStampMicros, event.getBytesInOldAfter());
    builders[312]
        .add(timeStampMicros, event.getBytesInOldBefore());
    builders[313]
        .add(timeStampMicros, event.getBytesInPermAfter());
    builders[314]
        .add(timeStampMicros, event.getBytesInPermBefore());
    builders[315]
        .add(timeStampMicros, event.getBytesInToAfter());
    builders[316]
        .add(timeStampMicros, event.getBytesInToBefore());
    builders[317]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[318]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[319]
        .add(timeStampMicros, event.getPageFaults());
    builders[320]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[321]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventParallelGcMarkSweep
  private void writeForGcEventParallelGcMarkSweep(GcEventParallelGcMarkSweep event, long timeStampMicros) throws IOException {
    // Parallel mark-sweep has the same getter layout as G1 mark-sweep but its own block, 322 to
    // 349, so the two collectors never share these series.
    builders[322]
        .add(timeStampMicros, event.getAllowedNonPermDeadSpace());
    builders[323]
        .add(timeStampMicros, event.getAllowedPermDeadSpace());
    builders[324]
        .add(timeStampMicros, event.getNrOfUnloadedClasses());
    builders[325]
        .add(timeStampMicros, event.getUsedNonPermDeadSpace());
    builders[326]
        .add(timeStampMicros, event.getUsedPermDeadSpace());
    builders[327]
        .add(timeStampMicros, event.getPhase1Duration() * 1000L);
    builders[328]
        .add(timeStampMicros, event.getPhase1CpuTime() * 1000L);
    builders[329]
        .add(timeStampMicros, event.getPhase2Duration() * 1000L);
    builders[330]
        .add(timeStampMicros, event.getPhase2CpuTime() * 1000L);
    builders[331]
        .add(timeStampMicros, event.getPhase3Duration() * 1000L);
    builders[332]
        .add(timeStampMicros, event.getPhase3CpuTime() * 1000L);
    builders[333]
        .add(timeStampMicros, event.getPhase4Duration() * 1000L);
    builders[334]
        .add(timeStampMicros, event.getPhase4CpuTime() * 1000L);
    builders[335]
        .add(timeStampMicros, event.getBytesInEdenAfter());
    builders[336]
        .add(timeStampMicros, event.getBytesInEdenBefore());
    builders[337]
        .add(timeStampMicros, event.getBytesInFromAfter());
    builders[338]
        .add(timeStampMicros, event.getBytesInFromBefore());
    builders[339]
        .add(timeStampMicros, event.getBytesInOldAfter());
    builders[340]
        .add(timeStampMicros, event.getBytesInOldBefore());
    builders[341]
        .add(timeStampMicros, event.getBytesInPermAfter());
    builders[342]
        .add(timeStampMicros, event.getBytesInPermBefore());
    builders[343]
        .add(timeStampMicros, event.getBytesInToAfter());
    builders[344]
        .add(timeStampMicros, event.getBytesInToBefore());
    builders[345]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[346]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[347]
        .add(timeStampMicros, event.getPageFaults());
    builders[348]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[349]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventParallelGcParallelCompact
  private void writeForGcEventParallelGcParallelCompact(GcEventParallelGcParallelCompact event, long timeStampMicros) throws IOException {
    // Parallel compact adds steal counters and the compact thread count to the mark-sweep layout.
    // It covers 350 to 381.
    builders[350]
        .add(timeStampMicros, event.getSuccessfulSteals());
    builders[351]
        .add(timeStampMicros, event.getFailedSteals());
    builders[352]
        .add(timeStampMicros, event.getFailedStealsWithYield());
    builders[353]
        .add(timeStampMicros, event.getAllowedNonPermDeadSpace());
    builders[354]
        .add(timeStampMicros, event.getAllowedPermDeadSpace());
    builders[355]
        .add(timeStampMicros, event.getNrOfUnloadedClasses());
    builders[356]
        .add(timeStampMicros, event.getUsedNonPermDeadSpace());
    builders[357]
        .add(timeStampMicros, event.getUsedPermDeadSpace());
    builders[358]
        .add(timeStampMicros, event.getPhase1Duration() * 1000L);
    builders[359]
        .add(timeStampMicros, event.getPhase1CpuTime() * 1000L);
    builders[360]
        .add(timeStampMicros, event.getPhase2Duration() * 1000L);
    builders[361]
        .add(timeStampMicros, event.getPhase2CpuTime() * 1000L);
    builders[362]
        .add(timeStampMicros, event.getPhase3Duration() * 1000L);
    builders[363]
        .add(timeStampMicros, event.getPhase3CpuTime() * 1000L);
    builders[364]
        .add(timeStampMicros, event.getPhase4Duration() * 1000L);
    builders[365]
        .add(timeStampMicros, event.getPhase4CpuTime() * 1000L);
    builders[366]
        .add(timeStampMicros, event.getNrOfParallelCompactThreads());
    builders[367]
        .add(timeStampMicros, event.getBytesInEdenAfter());
    builders[368]
        .add(timeStampMicros, event.getBytesInEdenBefore());
    builders[369]
        .add(timeStampMicros, event.getBytesInFromAfter());
    builders[370]
        .add(timeStampMicros, event.getBytesInFromBefore());
    builders[371]
        .add(timeStampMicros, event.getBytesInOldAfter());
    builders[372]
        .add(timeStampMicros, event.getBytesInOldBefore());
    builders[373]
        .add(timeStampMicros, event.getBytesInPermAfter());
    builders[374]
        .add(timeStampMicros, event.getBytesInPermBefore());
    builders[375]
        .add(timeStampMicros, event.getBytesInToAfter());
    builders[376]
        .add(timeStampMicros, event.getBytesInToBefore());
    builders[377]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[378]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[379]
        .add(timeStampMicros, event.getPageFaults());
    builders[380]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[381]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventParallelGcScavenge
  private void writeForGcEventParallelGcScavenge(GcEventParallelGcScavenge event, long timeStampMicros) throws IOException {
    // Parallel scavenge records steals, PLAB size and per-space bytes at 382 to 395.
    builders[382]
        .add(timeStampMicros, event.getSuccessfulSteals());
    builders[383]
        .add(timeStampMicros, event.getFailedSteals());
    builders[384]
        .add(timeStampMicros, event.getFailedStealsWithYield());
    builders[385]
        .add(timeStampMicros, event.getPLABSize());
    builders[386]
        .add(timeStampMicros, event.getBytesInEdenAfter());
    builders[387]
        .add(timeStampMicros, event.getBytesInEdenBefore());
    builders[388]
        .add(timeStampMicros, event.getBytesInFromAfter());
    builders[389]
        .add(timeStampMicros, event.getBytesInFromBefore());
    builders[390]
        .add(timeStampMicros, event.getBytesInOldAfter());
    builders[391]
        .add(timeStampMicros, event.getBytesInOldBefore());
    builders[392]
        .add(timeStampMicros, event.getBytesInPermAfter());
    builders[393]
        .add(timeStampMicros, event.getBytesInPermBefore());
    builders[394]
        .add(timeStampMicros, event.getBytesInToAfter());
    builders[395]
        .add(timeStampMicros, event.getBytesInToBefore());
    builders[396]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[397]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[398]
        .add(timeStampMicros, event.getPageFaults());
    builders[399]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[400]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventParallelNewGc
  private void writeForGcEventParallelNewGc(GcEventParallelNewGc event, long timeStampMicros) throws IOException {
    // Parallel new GC records steals, overflow refills, the largest old block, PLAB size and
    // thread count before its per-space bytes, at 401 to 419.
    builders[401]
        .add(timeStampMicros, event.getSuccessfulSteals());
    builders[402]
        .add(timeStampMicros, event.getFailedSteals());
    builders[403]
        .add(timeStampMicros, event.getSuccessfulOverflowRefills());
    builders[404]
        .add(timeStampMicros, event.getSuccessfulOverflowRefillObjects());
    builders[405]
        .add(timeStampMicros, event.getFailedOverflowRefills());
    builders[406]
        .add(timeStampMicros, event.getFailedStealsWithYield());
    builders[407]
        .add(timeStampMicros, event.getLargestContiguousBlockInOld());
    builders[408]
        .add(timeStampMicros, event.getPLABSize());
    builders[409]
        .add(timeStampMicros, event.getNrOfParallelGcThreads());
    builders[410]
        .add(timeStampMicros, event.getBytesInEdenAfter());
    builders[411]
        .add(timeStampMicros, event.getBytesInEdenBefore());
    builders[412]
        .add(timeStampMicros, event.getBytesInFromAfter());
    builders[413]
        .add(timeStampMicros, event.getBytesInFromBefore());
    builders[414]
        .add(timeStampMicros, event.getBytesInOldAfter());
    builders[415]
        .add(timeStampMicros, event.getBytesInOldBefore());
    builders[416]
        .add(timeStampMicros, event.getBytesInPermAfter());
    builders[417]
        .add(timeStampMicros, event.getBytesInPermBefore());
    builders[418]
        .add(timeStampMicros, event.getBytesInToAfter());
    builders[419]
        .add(timeStampMicros, event.getBytesInToBefore());
    builders[420]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[421]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[422]
        .add(timeStampMicros, event.getPageFaults());
    builders[423]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[424]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventSerialNewGc
  private void writeForGcEventSerialNewGc(GcEventSerialNewGc event, long timeStampMicros) throws IOException {
    // Serial new GC records only the largest old block and per-space bytes, at 425 to 435, before
    // the shared timing series.
    builders[425]
        .add(timeStampMicros, event.getLargestContiguousBlockInOld());
    builders[426]
        .add(timeStampMicros, event.getBytesInEdenAfter());
    builders[427]
        .add(timeStampMicros, event.getBytesInEdenBefore());
    builders[428]
        .add(timeStampMicros, event.getBytesInFromAfter());
    builders[429]
        .add(timeStampMicros, event.getBytesInFromBefore());
    builders[430]
        .add(timeStampMicros, event.getBytesInOldAfter());
    builders[431]
        .add(timeStampMicros, event.getBytesInOldBefore());
    builders[432]
        .add(timeStampMicros, event.getBytesInPermAfter());
    builders[433]
        .add(timeStampMicros, event.getBytesInPermBefore());
    builders[434]
        .add(timeStampMicros, event.getBytesInToAfter());
    builders[435]
        .add(timeStampMicros, event.getBytesInToBefore());
    builders[436]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[437]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[438]
        .add(timeStampMicros, event.getPageFaults());
    builders[439]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[440]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventTenuredGc
  private void writeForGcEventTenuredGc(GcEventTenuredGc event, long timeStampMicros) throws IOException {
    // Tenured GC combines the largest old block with the mark-sweep dead-space and phase timings,
    // at 441 to 469.
    builders[441]
        .add(timeStampMicros, event.getLargestContiguousBlockInOld());
    builders[442]
        .add(timeStampMicros, event.getAllowedNonPermDeadSpace());
    builders[443]
        .add(timeStampMicros, event.getAllowedPermDeadSpace());
    builders[444]
        .add(timeStampMicros, event.getNrOfUnloadedClasses());
    builders[445]
        .add(timeStampMicros, event.getUsedNonPermDeadSpace());
    builders[446]
        .add(timeStampMicros, event.getUsedPermDeadSpace());
    builders[447]
        .add(timeStampMicros, event.getPhase1Duration() * 1000L);
    builders[448]
        .add(timeStampMicros, event.getPhase1CpuTime() * 1000L);
    builders[449]
        .add(timeStampMicros, event.getPhase2Duration() * 1000L);
    builders[450]
        .add(timeStampMicros, event.getPhase2CpuTime() * 1000L);
    builders[451]
        .add(timeStampMicros, event.getPhase3Duration() * 1000L);
    builders[452]
        .add(timeStampMicros, event.getPhase3CpuTime() * 1000L);
    builders[453]
        .add(timeStampMicros, event.getPhase4Duration() * 1000L);
    builders[454]
        .add(timeStampMicros, event.getPhase4CpuTime() * 1000L);
    builders[455]
        .add(timeStampMicros, event.getBytesInEdenAfter());
    builders[456]
        .add(timeStampMicros, event.getBytesInEdenBefore());
    builders[457]
        .add(timeStampMicros, event.getBytesInFromAfter());
    builders[458]
        .add(timeStampMicros, event.getBytesInFromBefore());
    builders[459]
        .add(timeStampMicros, event.getBytesInOldAfter());
    builders[460]
        .add(timeStampMicros, event.getBytesInOldBefore());
    builders[461]
        .add(timeStampMicros, event.getBytesInPermAfter());
    builders[462]
        .add(timeStampMicros, event.getBytesInPermBefore());
    builders[463]
        .add(timeStampMicros, event.getBytesInToAfter());
    builders[464]
        .add(timeStampMicros, event.getBytesInToBefore());
    builders[465]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[466]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[467]
        .add(timeStampMicros, event.getPageFaults());
    builders[468]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[469]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventAllGenRefHandling
  private void writeForGcEventAllGenRefHandling(GcEventAllGenRefHandling event, long timeStampMicros) throws IOException {
    // The four reference-handling writers share one getter layout of 47 values each, placed at
    // 470, 517, 564 and 611. The event class decides which block a value lands in, so one getter
    // name feeds four different series.
    builders[470]
        .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
    builders[471]
        .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
    builders[472]
        .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
    builders[473]
        .add(timeStampMicros, event.getFinalReferencesEnqueued());
    builders[474]
        .add(timeStampMicros, event.getFinalReferencesFound());
    builders[475]
        .add(timeStampMicros, event.getPhantomReferencesEnqueued());
    builders[476]
        .add(timeStampMicros, event.getPhantomReferencesFound());
    builders[477]
        .add(timeStampMicros, event.getSoftReferencesCleared());
    builders[478]
        .add(timeStampMicros, event.getSoftReferencesEnqueued());
    builders[479]
        .add(timeStampMicros, event.getSoftReferencesFound());
    builders[480]
        .add(timeStampMicros, event.getSoftReferencesNotCleared());
    // getSoftReferenceMaxLastUsedTime is multiplied by 1000 because its name contains Time,
    // following the same name rule getGetterCall uses.
    builders[481]
        .add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000L);
    builders[482]
        .add(timeStampMicros, event.getWeakReferencesCleared());
    builders[483]
        .add(timeStampMicros, event.getWeakReferencesEnqueued());
    builders[484]
        .add(timeStampMicros, event.getWeakReferencesFound());
    builders[485]
        .add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
    builders[486]
        .add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
    builders[487]
        .add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
    builders[488]
        .add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
    builders[489]
        .add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
    builders[490]
        .add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
    builders[491]
        .add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
    builders[492]
        .add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
    builders[493]
        .add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
    builders[494]
        .add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
    builders[495]
        .add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
    builders[496]
        .add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
    builders[497]
        .add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000L);
    builders[498]
        .add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000L);
    builders[499]
        .add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000L);
    builders[500]
        .add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000L);
    builders[501]
        .add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000L);
    builders[502]
        .add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000L);
    builders[503]
        .add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000L);
    builders[504]
        .add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000L);
    builders[505]
        .add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000L);
    builders[506]
        .add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000L);
    builders[507]
        .add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
    builders[508]
        .add(timeStampMicros, event.getJNIWeakRefsAlive());
    builders[509]
        .add(timeStampMicros, event.getJNIWeakRefsDeads());
    builders[510]
        .add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000L);
    builders[511]
        .add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000L);
    builders[512]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[513]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[514]
        .add(timeStampMicros, event.getPageFaults());
    builders[515]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[516]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventOldGenRefHandling
  private void writeForGcEventOldGenRefHandling(GcEventOldGenRefHandling event, long timeStampMicros) throws IOException {
    // Old-generation reference handling repeats the 47-value layout at 517 to 563.
    builders[517]
        .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
    builders[518]
        .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
    builders[519]
        .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
    builders[520]
        .add(timeStampMicros, event.getFinalReferencesEnqueued());
    builders[521]
        .add(timeStampMicros, event.getFinalReferencesFound());
    builders[522]
        .add(timeStampMicros, event.getPhantomReferencesEnqueued());
    builders[523]
        .add(timeStampMicros, event.getPhantomReferencesFound());
    builders[524]
        .add(timeStampMicros, event.getSoftReferencesCleared());
    builders[525]
        .add(timeStampMicros, event.getSoftReferencesEnqueued());
    builders[526]
        .add(timeStampMicros, event.getSoftReferencesFound());
    builders[527]
        .add(timeStampMicros, event.getSoftReferencesNotCleared());
    builders[528]
        .add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000L);
    builders[529]
        .add(timeStampMicros, event.getWeakReferencesCleared());
    builders[530]
        .add(timeStampMicros, event.getWeakReferencesEnqueued());
    builders[531]
        .add(timeStampMicros, event.getWeakReferencesFound());
    builders[532]
        .add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
    builders[533]
        .add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
    builders[534]
        .add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
    builders[535]
        .add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
    builders[536]
        .add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
    builders[537]
        .add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
    builders[538]
        .add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
    builders[539]
        .add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
    builders[540]
        .add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
    builders[541]
        .add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
    builders[542]
        .add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
    builders[543]
        .add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
    builders[544]
        .add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000L);
    builders[545]
        .add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000L);
    builders[546]
        .add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000L);
    builders[547]
        .add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000L);
    builders[548]
        .add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000L);
    builders[549]
        .add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000L);
    builders[550]
        .add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000L);
    builders[551]
        .add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000L);
    builders[552]
        .add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000L);
    builders[553]
        .add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000L);
    builders[554]
        .add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
    builders[555]
        .add(timeStampMicros, event.getJNIWeakRefsAlive());
    builders[556]
        .add(timeStampMicros, event.getJNIWeakRefsDeads());
    builders[557]
        .add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000L);
    builders[558]
        .add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000L);
    builders[559]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[560]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[561]
        .add(timeStampMicros, event.getPageFaults());
    builders[562]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[563]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventYoungGenRefHandling
  private void writeForGcEventYoungGenRefHandling(GcEventYoungGenRefHandling event, long timeStampMicros) throws IOException {
    // Young-generation reference handling repeats the layout at 564 to 610.
    builders[564]
        .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
    builders[565]
        .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
    builders[566]
        .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
    builders[567]
        .add(timeStampMicros, event.getFinalReferencesEnqueued());
    builders[568]
        .add(timeStampMicros, event.getFinalReferencesFound());
    builders[569]
        .add(timeStampMicros, event.getPhantomReferencesEnqueued());
    builders[570]
        .add(timeStampMicros, event.getPhantomReferencesFound());
    builders[571]
        .add(timeStampMicros, event.getSoftReferencesCleared());
    builders[572]
        .add(timeStampMicros, event.getSoftReferencesEnqueued());
    builders[573]
        .add(timeStampMicros, event.getSoftReferencesFound());
    builders[574]
        .add(timeStampMicros, event.getSoftReferencesNotCleared());
    builders[575]
        .add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000L);
    builders[576]
        .add(timeStampMicros, event.getWeakReferencesCleared());
    builders[577]
        .add(timeStampMicros, event.getWeakReferencesEnqueued());
    builders[578]
        .add(timeStampMicros, event.getWeakReferencesFound());
    builders[579]
        .add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
    builders[580]
        .add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
    builders[581]
        .add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
    builders[582]
        .add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
    builders[583]
        .add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
    builders[584]
        .add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
    builders[585]
        .add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
    builders[586]
        .add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
    builders[587]
        .add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
    builders[588]
        .add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
    builders[589]
        .add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
    builders[590]
        .add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
    builders[591]
        .add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000L);
    builders[592]
        .add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000L);
    builders[593]
        .add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000L);
    builders[594]
        .add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000L);
    builders[595]
        .add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000L);
    builders[596]
        .add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000L);
    builders[597]
        .add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000L);
    builders[598]
        .add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000L);
    builders[599]
        .add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000L);
    builders[600]
        .add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000L);
    builders[601]
        .add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
    builders[602]
        .add(timeStampMicros, event.getJNIWeakRefsAlive());
    builders[603]
        .add(timeStampMicros, event.getJNIWeakRefsDeads());
    builders[604]
        .add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000L);
    builders[605]
        .add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000L);
    builders[606]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[607]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[608]
        .add(timeStampMicros, event.getPageFaults());
    builders[609]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[610]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventPartialRefHandling
  private void writeForGcEventPartialRefHandling(GcEventPartialRefHandling event, long timeStampMicros) throws IOException {
    // Partial reference handling repeats the layout at 611 to 657, which ends the
    // reference-handling blocks.
    builders[611]
        .add(timeStampMicros, event.getSoftReferencesFoundInPreprocessing());
    builders[612]
        .add(timeStampMicros, event.getDeadSoftReferencesFoundInPreprocessing());
    builders[613]
        .add(timeStampMicros, event.getSoftReferencesResurrectedInPreprocessing());
    builders[614]
        .add(timeStampMicros, event.getFinalReferencesEnqueued());
    builders[615]
        .add(timeStampMicros, event.getFinalReferencesFound());
    builders[616]
        .add(timeStampMicros, event.getPhantomReferencesEnqueued());
    builders[617]
        .add(timeStampMicros, event.getPhantomReferencesFound());
    builders[618]
        .add(timeStampMicros, event.getSoftReferencesCleared());
    builders[619]
        .add(timeStampMicros, event.getSoftReferencesEnqueued());
    builders[620]
        .add(timeStampMicros, event.getSoftReferencesFound());
    builders[621]
        .add(timeStampMicros, event.getSoftReferencesNotCleared());
    builders[622]
        .add(timeStampMicros, event.getSoftReferenceMaxLastUsedTime() * 1000L);
    builders[623]
        .add(timeStampMicros, event.getWeakReferencesCleared());
    builders[624]
        .add(timeStampMicros, event.getWeakReferencesEnqueued());
    builders[625]
        .add(timeStampMicros, event.getWeakReferencesFound());
    builders[626]
        .add(timeStampMicros, event.getSoftReferencesFoundInSoftReferenceHandling());
    builders[627]
        .add(timeStampMicros, event.getWeakReferencesFoundInSoftReferenceHandling());
    builders[628]
        .add(timeStampMicros, event.getFinalReferencesFoundInSoftReferenceHandling());
    builders[629]
        .add(timeStampMicros, event.getPhantomReferencesFoundInSoftReferenceHandling());
    builders[630]
        .add(timeStampMicros, event.getSoftReferencesFoundInPhantomReferenceHandling());
    builders[631]
        .add(timeStampMicros, event.getWeakReferencesFoundInPhantomReferenceHandling());
    builders[632]
        .add(timeStampMicros, event.getFinalReferencesFoundInPhantomReferenceHandling());
    builders[633]
        .add(timeStampMicros, event.getPhantomReferencesFoundInPhantomReferenceHandling());
    builders[634]
        .add(timeStampMicros, event.getSoftReferencesFoundInFinalReferenceHandling());
    builders[635]
        .add(timeStampMicros, event.getWeakReferencesFoundInFinalReferenceHandling());
    builders[636]
        .add(timeStampMicros, event.getFinalReferencesFoundInFinalReferenceHandling());
    builders[637]
        .add(timeStampMicros, event.getPhantomReferencesFoundInFinalReferenceHandling());
    builders[638]
        .add(timeStampMicros, event.getSoftReferenceHandlingDuration() * 1000L);
    builders[639]
        .add(timeStampMicros, event.getSoftReferenceHandlingCpuTime() * 1000L);
    builders[640]
        .add(timeStampMicros, event.getWeakReferenceHandlingDuration() * 1000L);
    builders[641]
        .add(timeStampMicros, event.getWeakReferenceHandlingCpuTime() * 1000L);
    builders[642]
        .add(timeStampMicros, event.getFinalReferenceHandlingDuration() * 1000L);
    builders[643]
        .add(timeStampMicros, event.getFinalReferenceHandlingCpuTime() * 1000L);
    builders[644]
        .add(timeStampMicros, event.getPhantomReferenceHandlingDuration() * 1000L);
    builders[645]
        .add(timeStampMicros, event.getPhantomReferenceHandlingCpuTime() * 1000L);
    builders[646]
        .add(timeStampMicros, event.getJNIWeakReferenceHandlingDuration() * 1000L);
    builders[647]
        .add(timeStampMicros, event.getJNIWeakReferenceHandlingCpuTime() * 1000L);
    builders[648]
        .add(timeStampMicros, event.getSoftReferencesResurrectedByPolicy());
    builders[649]
        .add(timeStampMicros, event.getJNIWeakRefsAlive());
    builders[650]
        .add(timeStampMicros, event.getJNIWeakRefsDeads());
    builders[651]
        .add(timeStampMicros, event.getTransitionToSingleThreadingDuration() * 1000L);
    builders[652]
        .add(timeStampMicros, event.getTransitionToSingleThreadingCpuTime() * 1000L);
    builders[653]
        .add(timeStampMicros, event.getCpuTime() * 1000L);
    builders[654]
        .add(timeStampMicros, event.getDuration() * 1000L);
    builders[655]
        .add(timeStampMicros, event.getPageFaults());
    builders[656]
        .add(timeStampMicros, event.getMajorPageFaults());
    builders[657]
        .add(timeStampMicros, event.getMinorPageFaults());
  }

  //GcEventCmsAborted
  private void writeForGcEventCmsAborted(GcEventCmsAborted event, long timeStampMicros) throws IOException {
    // A CMS abort writes only its two counters, at 658 and 659, with no timing or page-fault
    // series. Its concurrent mode failure marker is added separately in createTimeSeries.
    builders[658]
        .add(timeStampMicros, event.getFullGcsSinceConcGc());
    builders[659]
        .add(timeStampMicros, event.getFullGcsBeforeCompaction());
  }

  //GcEventParallelSmallGcForcedFullGc  
  private void writeForGcEventParallelSmallGcForcedFullGc(GcEventParallelSmallGcForcedFullGc event, long timeStampMicros) throws IOException {
    // A small parallel GC forced into a full GC records only the average promoted value, at 660.
    builders[660]
        .add(timeStampMicros, event.getAveragePromoted());
  }

  //GcEventYoungGenPromotionFailure 
  private void writeForGcEventYoungGenPromotionFailure(GcEventYoungGenPromotionFailure event, long timeStampMicros) throws IOException {
    // A promotion failure records the largest old block, the size of the object that failed and
    // the failure count, at 661 to 663. Its annotation on 665 is added separately.
    builders[661]
        .add(timeStampMicros, event.getLargestContiguousBlockInOld());
    builders[662]
        .add(timeStampMicros, event.getCausingObjectSize());
    builders[663]
        .add(timeStampMicros, event.getFailedPromotionsCount());
  }

  /**
   * Stores the three load averages and the first virtual CPU value, each multiplied by 1000 and
   * rounded to a long, so 2.5 becomes 2500 and 0.1236 becomes 124. load must hold at least three
   * entries and virtCpu at least one; otherwise array indexing throws. timeStamp is the
   * statistic's timeStampMicros.
   */
  private void addLoadInfo(long timeStamp, double[] load, double[] virtCpu) throws IOException  {
    builders[670]
        .add(timeStamp, Math.round(load[0]*1000));
    builders[671]
        .add(timeStamp, Math.round(load[1]*1000));
    builders[672]
        .add(timeStamp, Math.round(load[2]*1000));
    //special case: negative values means no data available for VIRTUAL_CPU_UTILIZATION
    if(virtCpu[0] >= 0) {
      // A virtual CPU value of exactly zero is kept. Because negative values are dropped, this
      // series can have fewer points than the three load series.
      builders[673]
          .add(timeStamp, Math.round(virtCpu[0]*1000));
    }
  }

  /**
   * Returns one list type per series slot. The length of 683 equals the NR_OF_SERIES that main
   * prints when 664 getter series come before the 19 custom series. It has to cover every index
   * createTimeSeries writes, the highest being 682.
   */
  @Override
  protected int[] getListTypes() {
    int[] result = new int[683];
    // Every slot is first set to XY_LIST, so only the annotation slots need to be changed
    // afterwards.
    for(int ii = 0; ii < result.length; ii++) {
      result[ii] = XY_LIST;
    }
    // X_EVENT_LIST goes only to the four annotation series at 664 to 667, and every other series
    // keeps XY_LIST. If this set changes, getConverter must change with it, because only those
    // indices get an annotation converter.
    result[664] = X_EVENT_LIST;
    result[665] = X_EVENT_LIST;
    result[666] = X_EVENT_LIST;
    result[667] = X_EVENT_LIST;
    return result;
  }
  
  /**
   * Called once per series index. A new GcTimeSeriesAnnotaionConverter is created on every call
   * for an annotation index, so converters are not shared between series.
   */
  @Override
  protected DataConverter getConverter(int index) {
    // Only the annotation series at 664 to 667 need a converter. Returning null leaves every plain
    // value series to the default handling of AbstractTimeSeriesCollection. This index set must
    // stay identical to the X_EVENT_LIST entries in getListTypes.
    if ( index != 666 && index != 665 && index != 664 && index != 667 ) {
      return null;
    }
    return new GcTimeSeriesAnnotaionConverter();
  }

  /*
   * Those lines below are used to create the code listed above ...
   */
  public static void main(String[] args) {
    // find all the getters != void
    // create a name for the "constants" holding the index of the timeseries
    // write the class-members
    Class<?>[] statClasses = new Class[] { GcStatisticBase.class, GcStatisticConcMarkSweepGc.class, GcStatisticG1Gc.class,
        GcStatisticParallelGc.class, GcStatisticParallelNewGc.class, GcStatisticParallelOldGc.class, GcStatisticSerialGc.class };
    // Event constants are numbered in this list's order, after all statistic constants, so moving
    // a class here renumbers every later event series. Classes with no long or int getters add no
    // constants and no writer. GcEventYoungGenPromotionFailure comes last in this list, but in the
    // dispatch chain of createTimeSeries it comes after the abort events.
    Class<?>[] eventClasses = new Class[] { GcEventClassunloadingPhase1.class, GcEventClassunloadingPhase2.class,
        GcEventCmsAbortablePrecleaning.class, GcEventCmsFinalMarking.class, GcEventCmsInitialMarking.class, GcEventCmsMarking.class,
        GcEventCmsPrecleaning.class, GcEventCmsSweeping.class, GcEventG1BitmapClearing.class, GcEventG1Cleanup.class,
        GcEventG1ConcurrentCleanup.class, GcEventG1Counting.class, GcEventG1FinalMarking.class, GcEventG1InitialMarking.class,
        GcEventG1Marking.class, GcEventG1RootScanning.class, GcEventG1IncrementalGc.class, GcEventG1MarkSweepGc.class,
        GcEventParallelGcMarkSweep.class, GcEventParallelGcParallelCompact.class, GcEventParallelGcScavenge.class,
        GcEventParallelNewGc.class, GcEventSerialNewGc.class, GcEventTenuredGc.class, GcEventAllGenRefHandling.class,
        GcEventOldGenRefHandling.class, GcEventYoungGenRefHandling.class, GcEventPartialRefHandling.class, GcEventCmsAborted.class,
        GcEventG1MarkingAborted.class, GcEventParallelSmallGcForcedFullGc.class, GcEventSkippedGc.class,
        GcEventYoungGenPromotionFailure.class };

    /*
     * Getters that are excluded from the generated series.
     */
    final HashSet<String> blacklist = new HashSet<String>();
    // Getter names listed here are dropped wherever findGetters looks, for statistics and events
    // alike. Cumulative counters, reference sums, timestamps, the event count and the time since
    // the last concurrent GC are among them, so none of them gets a generated series.
    blacklist.addAll(Arrays.asList("getNrOfFullGcs", "getCumulativeDuration", "getCumulativeCpuTime", "getCumulativePageFaults",
        "getCumulativeMajorPageFaults", "getCumulativeMinorPageFaults", "getCumulativeNrOfUnloadedNonArrayClasses",
        "getCumulativeNrOfUnloadedArrayClasses", "getCumulativeBytesAllocatedInPerm", "getCumulativeBytesFreedInPerm",
        "getCumulativeBytesAllocatedInNonPerm", "getCumulativeBytesFreedInNonPerm", "getClearedSoftRefsSum", "getEnqueuedSoftRefsSum",
        "getClearedWeakRefsSum", "getEnqueuedWeakRefsSum", "getEnqueuedFinalRefsSum", "getEnqueuedPhantomRefsSum",
        "getPromotionFailureNr", "getTimestamp", "getFirstPromotionFailureTimestamp", "getLastEventEndTimeStamp", "getNrOfEvents",
        "getMillisSinceLastConcGC"));

    // durationGetters and generationalGetters hold only the getters declared directly on the two
    // base classes. They are used to tell an event's inherited common getters from its own when
    // groups are assigned.
    final HashSet<String> durationGetters = new HashSet<String>(findGetters(GcDurationEventBase.class, true, blacklist));
    final HashSet<String> generationalGetters = new HashSet<String>(findGetters(GcEventGenerational.class, true, blacklist));
    final ArrayList<String>[] statGetters = new ArrayList[statClasses.length];
    for( int i = 0; i < statClasses.length; i++ ) {
      // Statistic getters come from getDeclaredMethods, so each statistic class adds only the
      // getters it declares itself, and the base class entry supplies the shared ones.
      statGetters[i] = findGetters(statClasses[i], true, blacklist);
    }
    final ArrayList<String>[] eventGetters = new ArrayList[eventClasses.length];
    final ArrayList<String>[] eventGetterGroups = new ArrayList[eventClasses.length];

    final boolean[] isDuration = new boolean[eventClasses.length];
    final boolean[] isGenerational = new boolean[eventClasses.length];
    for( int classIdx = 0; classIdx < eventClasses.length; classIdx++ ) {
      String className = eventClasses[classIdx].getSimpleName();
      int start = "GcEvent".length();
      // The group name comes from the class name: GcEventCmsSweeping loses its GcEvent prefix and
      // the next letter is lowercased, giving cmsSweeping.
      String eventName = Character.toLowerCase(className.charAt(start)) + className.substring(start + 1);
      // Event getters come from getMethods, inherited ones included. Duration and generational
      // getters therefore appear in every event class that extends those bases, which is why most
      // writers end with the same five series.
      eventGetters[classIdx] = findGetters(eventClasses[classIdx], false, blacklist);
      eventGetterGroups[classIdx] = new ArrayList<String>(eventGetters[classIdx].size());

      // isAssignableFrom is true for the base class itself and for every subclass, so any event
      // class extending GcDurationEventBase counts as a duration event.
      isDuration[classIdx] = GcDurationEventBase.class.isAssignableFrom(eventClasses[classIdx]);
      isGenerational[classIdx] = GcEventGenerational.class.isAssignableFrom(eventClasses[classIdx]);
      // Counts the getters specific to this class by subtracting the inherited duration and
      // generational sets. For example, 12 getters with 5 from the duration base leave 7.
      int specialGettersCount = eventGetters[classIdx].size();
      if( isDuration[classIdx] ) {
        specialGettersCount -= durationGetters.size();
      }
      if( isGenerational[classIdx] ) {
        specialGettersCount -= generationalGetters.size();
      }
      // Only duration events with more than three specific getters get subgroups. Within them,
      // duration getters stay in the plain event group, generational ones go to eventName,
      // generational, and the rest go to eventName, eventNameDetails. With the 7 from the example
      // the class gets its own groups; with 3, every getter stays in the plain group.
      boolean ownGroup = isDuration[classIdx] && specialGettersCount > 3;
      for( String getter : eventGetters[classIdx] ) {
        String groupName = eventName;
        if( ownGroup && !durationGetters.contains(getter) ) {
          if( generationalGetters.contains(getter) ) {
            groupName += ", generational";
          } else {
            groupName += ", " + eventName + "Details";
          }
        }
        eventGetterGroups[classIdx].add(groupName);
      }
    }
    // Statistic constants are collected first and event constants after them. The list order is
    // the numbering printed below.
    ArrayList<TimeSeriesConstant> seriesIndexConstants = new ArrayList<TimeSeriesConstant>();
    for( int classIdx = 0; classIdx < statClasses.length; classIdx++ ) {
      Class<?> theClass = statClasses[classIdx];
      // Statistic constants are unqualified and have no group. A getter declared by two statistic
      // classes therefore compares equal, yields one constant and one series, and keeps the index
      // of its first class in statClasses.
      for( String getter : statGetters[classIdx] ) {
        boolean qualify = false;
        String constantName = getConstantFromMethodName(getter, theClass.getSimpleName(), qualify);
        TimeSeriesConstant constant = new TimeSeriesConstant(constantName, getter);
        if( !seriesIndexConstants.contains(constant) ) {
          seriesIndexConstants.add(constant);
        }
      }
    }
    for( int classIdx = 0; classIdx < eventClasses.length; classIdx++ ) {
      Class<?> theClass = eventClasses[classIdx];

      for( int i = 0; i < eventGetters[classIdx].size(); i++ ) {
        String getter = eventGetters[classIdx].get(i);
        String group = eventGetterGroups[classIdx].get(i);
        boolean qualify = true;
        // Event constants get the event name as a prefix and carry a group, so the assertion
        // expects no clash with earlier constants. It is checked only when assertions are enabled.
        String constantName = getConstantFromMethodName(getter, theClass.getSimpleName(), qualify);
        TimeSeriesConstant constant = new TimeSeriesConstant(constantName, getter, group, true);
        assert (!seriesIndexConstants.contains(constant));
        seriesIndexConstants.add(constant);
      }
    }
    
    // Prints four sections, each under a banner line. Their banners name where they belong:
    // GcTimeSeriesCollection, GcTimeSeriesMetaData, and two sections of this class.
    System.out.println("\n\n\n");
    System.out.println("##################### TimeSeries constants (GcTimeSeriesCollection.java) ############################");
    System.out.println("\n\n\n");
    // Custom series come after all getter series, in this order. Their index is i plus the getter
    // count. With a getter count of 664 this gives GC_INFO 664, CONCURRENT_GC_DURATION 667,
    // PROMOTIONS_TO_OLD 668, the load averages 670 to 672, the differences 674 to 681 and
    // TIME_SINCE_LAST_CONC_GC 682, which match the literal indices above.
    String[][] customSeries = {{"GC_INFO", "The index for GC alerts of INFO level" }, 
                               {"GC_WARNING", "The index for GC alerts of WARNING level" }, 
                               {"GC_ERROR", "The index for GC alerts of ERROR level" }, 
                               {"CONCURRENT_GC_DURATION", "The index for concurrent GC duration ranges markers" },
                               {"PROMOTIONS_TO_OLD", "The index for number of bytes promoted to old" },
                               {"SURVIVING_YOUNG", "The index for the number of bytes that survived young GCs" },
                               {"SYSTEM_LOAD_1MIN_AVERAGE", "The index for the system load 1min average" },
                               {"SYSTEM_LOAD_5MIN_AVERAGE", "The index for the system load 5min average" },
                               {"SYSTEM_LOAD_15MIN_AVERAGE", "The index for the system load 15min average" },
                               {"VIRTUAL_CPU_UTILIZATION", "The index for the virtual CPU utilization" },
                               {"BYTES_IN_YOUNG_DIFFERENCE", "The difference of the number of bytes used in the young generation before and after this GC." },
                               {"BYTES_IN_TO_DIFFERENCE", "The difference of the number of bytes used in the to-space before and after this GC." },
                               {"BYTES_IN_FROM_DIFFERENCE", "The difference of the number of bytes used in the from-space before and after this GC." },
                               {"BYTES_IN_EDEN_DIFFERENCE", "The difference of the number of bytes used in the eden-space before and after this GC." },
                               {"BYTES_IN_OLD_DIFFERENCE", "The difference of the number of bytes used in the old generation before and after this GC." },
                               {"BYTES_IN_NON_PERM_DIFFERENCE", "The difference of the number of bytes used in the Java heap before and after this GC." },
                               {"BYTES_IN_PERM_DIFFERENCE", "The difference of the number of bytes used in the perm generation before and after this GC." },
                               {"BYTES_IN_CLASS_SPACE_DIFFERENCE", "The difference of the number of bytes used in the class space before and after this GC." },
                               {"TIME_SINCE_LAST_CONC_GC", "The time since the end of the last concurrent GC" }};
    // Each constant's value is its position in seriesIndexConstants, so statistic getters come
    // first, in statClasses order, and event getters follow.
    for( int i = 0; i < seriesIndexConstants.size(); i++ ) {
      TimeSeriesConstant constant = seriesIndexConstants.get(i);
      // Each printed constant gets a Javadoc naming the getter it stands for.
      System.out.println("    /**");
      System.out.println("     * The index for the time series holding the result of " + constant.getter + "()");
      System.out.println("     */");
      System.out.println("    public static final int " + constant.name + " = " + i + ";");
      System.out.println();
    }
    for( int i = 0; i < customSeries.length; i++ ) {
      System.out.println("    /**");
      System.out.println("     * " + customSeries[i][1]);
      System.out.println("     */");
      System.out.println("    public static final int " + customSeries[i][0] + " = " + (i + seriesIndexConstants.size()) + ";");
      System.out.println();
    }
    System.out.println("    /**");
    System.out.println("     * The number of series.");
    System.out.println("     */");
    // NR_OF_SERIES is the getter count plus the custom count, so adding a custom entry or a getter
    // changes it.
    System.out.println("    public static final int NR_OF_SERIES = " + (seriesIndexConstants.size() + customSeries.length) + ";");
    System.out.println();
    
    System.out.println("\n\n\n");
    System.out.println("############### TimeSeries to attribute mapping #####################");
    System.out.println("##              add this to GcTimeSeriesMetaData                   ##");
    System.out.println("\n\n\n");
    
    // In the metadata mapping, the attribute name is the getter without get, passed through
    // typoFixup and toConstantFormat. Event entries also print their group name as it is;
    // statistic entries print only the attribute.
    for( int i = 0; i < seriesIndexConstants.size(); i++ ) {
      TimeSeriesConstant constant = seriesIndexConstants.get(i);
      String attributeName = typoFixup(constant.getter.substring("get".length()));
      System.out.println("        add(" + constant.name + ",");
      if(constant.event)
        System.out.println("            GcEventAttribute." + toConstantFormat(attributeName) + ", " + constant.groupName + ");");
      else
        System.out.println("            GcStatisticAttribute." + toConstantFormat(attributeName) + ");");
    }
    
    System.out.println("\n\n\n");
    System.out.println("##################### GcTimeSeriesCollectionImpl.createTimeSeries ############################");
    System.out.println("\n\n\n");

    // Prints the statistic part of createTimeSeries. Classes with no getters print nothing.
    for( int classIdx = 0; classIdx < statClasses.length; classIdx++ ) {
      if( statGetters[classIdx].size() == 0 ) {
        continue;
      }
      String className = statClasses[classIdx].getSimpleName();
      // statClasses index 0 is GcStatisticBase. Its getters apply to every statistic, so they are
      // printed with no instanceof test or cast.
      if( classIdx == 0 ) {
        for( String getter : statGetters[classIdx] ) {
          boolean qualify = false;
          String constantName = getConstantFromMethodName(getter, className, qualify);
          writeGetter(constantName, getter, null, "gcStatistic", "            ");
        }
      } else {
        System.out.println();
        // Every other statistic class gets an instanceof block, and each getter call inside it
        // gets a cast to that class.
        System.out.println("            if (gcStatistic instanceof " + className + ") {");
        for( String getter : statGetters[classIdx] ) {
          boolean qualify = false;
          String constantName = getConstantFromMethodName(getter, className, qualify);
          writeGetter(constantName, getter, className, "gcStatistic", "                ");
        }
        System.out.println("            }");
      }
    }

    System.out.println();
    System.out.println();
    // Prints the event loop. Each event class with getters gets an instanceof test that ends in
    // continue, so an event stops at its first match.
    System.out.println("            for(GcEventBase event : gcStatistic.getEvents()) {");
    for( int classIdx = 0; classIdx < eventClasses.length; classIdx++ ) {
      if( eventGetters[classIdx].size() == 0 ) {
        continue;
      }
      String className = eventClasses[classIdx].getSimpleName();
      System.out.println();
      System.out.println("                if (event instanceof "+className+") {");
      System.out.println("                    writeFor" + className + "((" + className + ") event, timeStampMicros);");
      System.out.println("                    continue;");
      System.out.println("                }");
    }
    System.out.println("            }");
    System.out.println("\n\n\n");
    System.out.println("###################################################################");
    System.out.println("\n\n\n");	
    // Prints one writer per event class that has getters, with one builders line per getter in
    // findGetters order. The index is written as a symbolic constant name rather than a number.
    for( int classIdx = 0; classIdx < eventClasses.length; classIdx++ ) {
      if( eventGetters[classIdx].size() == 0 ) {
        continue;
      }
      String className = eventClasses[classIdx].getSimpleName();
      System.out.println();
      System.out.println("    private void writeFor" + className + "(" + className + " event, long timeStampMicros) throws IOException {");
      for( String getter : eventGetters[classIdx] ) {
        boolean qualify = true;
        String constantName = getConstantFromMethodName(getter, className, qualify);
        // Writer getters are always qualified with the event class name, matching the constant
        // names built in the second numbering loop.
        writeGetter(constantName, getter, null, "event", "        ");
      }
      System.out.println("    }");
    }
  }

  // find all the getters returning long or int

  private static ArrayList<String> findGetters(Class<?> theClass, boolean justDeclared, HashSet<String> blacklist) {
    // Collects getter names that start with get, return primitive long or int, and are not
    // blacklisted. Boxed Long or Integer and other return types are ignored. The reflection arrays
    // come back in no guaranteed order, so the generated numbering can differ between runs.
    final ArrayList<String> getters = new ArrayList<String>();
    // justDeclared selects getDeclaredMethods, which returns the class's own methods of any
    // access. Otherwise getMethods is used, which returns public methods, inherited ones included.
    Method[] allMethods = justDeclared ? theClass.getDeclaredMethods() : theClass.getMethods();
    for( Method m : allMethods ) {
      final String getterName = m.getName();
      if( getterName.startsWith("get") && (m.getReturnType() == long.class || m.getReturnType() == int.class)
          && !blacklist.contains(getterName) ) {
        getters.add(getterName);
      }
    }
    return getters;
  }

  private static String typoFixup(String getterName) {
    String result;
    // replaceAll takes a regular expression, but all three patterns here are plain words.
    // Correctly spelled names such as Enqueue do not contain Equeue and pass unchanged, while
    // ReferenceEqueueingDuration becomes ReferenceEnqueueingDuration.
    result = getterName.replaceAll("Equeue", "Enqueue");
    result = result.replaceAll("Coalesable", "Coalescable");
    // MaxStopTheWorldDuration becomes MaxPauseTime, so Duration no longer appears in the constant
    // or attribute name.
    result = result.replaceAll("MaxStopTheWorldDuration", "MaxPauseTime");
    return result;
  }

  private static void writeGetter(String constantName, String getterName, String className, String instanceName,
      String indent) {

    // Guards are chosen from the getter name alone. A name ending in AfterGc is wrapped in if
    // (!skipped); one that also contains BytesInTo, BytesInFrom, BytesInEden or BytesInYoung gets
    // if (! (skipped || isConcurrent)). CommittedBytesInEdenAfterGc matches through its
    // BytesInEden part.
    boolean skipCheck = getterName.endsWith("AfterGc");
    boolean concurrentCheck = skipCheck
        && (getterName.contains("BytesInTo") || getterName.contains("BytesInFrom") || getterName.contains("BytesInEden") || getterName
            .contains("BytesInYoung"));
    if( skipCheck ) {
      System.out.println(indent + "// we don't want to collect \"AfterGc\" data for skipped GCs...");
      if( concurrentCheck ) {
        System.out.println(indent + "if (! (skipped || isConcurrent)) {");
      } else {
        System.out.println(indent + "if (!skipped) {");
      }
      // The indent grows by four spaces inside the guard and shrinks by the same four after it, so
      // the closing brace lines up with its if.
      indent += "    ";
    }
    // With no class name, the call goes straight to instanceName. With one, the instance is cast
    // first, as in ((GcStatisticG1Gc) gcStatistic).getX(). The value expression comes from
    // getGetterCall, so scaling is decided there.
    System.out.println(indent + "builders[" + constantName + "].add(timeStampMicros,\n" + indent + "        "
        + (className == null ? instanceName + "." : "((" + className + ") " + instanceName + ").") + getGetterCall(getterName)
        + ");");
    if( skipCheck ) {
      indent = indent.substring(0, indent.length() - 4);
      System.out.println(indent + "}");
    }
  }

  /**
   * Strips the three letters of get. With qualify, it then adds the class name minus GcEvent or
   * GcStatistic as a prefix: GcEventCmsSweeping with getBytesFreedInOld gives
   * CMS_SWEEPING_BYTES_FREED_IN_OLD. typoFixup is applied to the getter part only, not to the
   * class part.
   */
  private static String getConstantFromMethodName(String name, String className, boolean qualify) {
    String getterName = name.substring(3);
    StringBuilder indexConstantName = new StringBuilder();
    if( qualify ) {
      if( className.startsWith("GcEvent") ) {
        String eventName = className.substring("GcEvent".length());
        indexConstantName.append(toConstantFormat(eventName)).append('_');
      } else if( className.startsWith("GcStatistic") ) {
        String gcType = className.substring("GcStatistic".length());
        indexConstantName.append(toConstantFormat(gcType)).append('_');
      } else {
        // Any other class prefix is treated as impossible. It only trips the assertion when
        // assertions are enabled; otherwise the name is built without a prefix.
        assert (false);
      }
    }
    indexConstantName.append(toConstantFormat(typoFixup(getterName)));
    return indexConstantName.toString();
  }

  /**
   * Puts an underscore before a capital that follows a non-capital, before a digit that follows a
   * lowercase letter, and before a lowercase letter that follows a digit, then uppercases
   * everything. BytesInEdenAfterGc becomes BYTES_IN_EDEN_AFTER_GC, and Phase1Duration becomes
   * PHASE_1_DURATION.
   */
  private static String toConstantFormat(String input) {
    StringBuilder result = new StringBuilder();
    boolean lastWasLower = true;
    boolean lastWasDigit = false;
    boolean lastWasUpper = false;
    for( int ii = 0; ii < input.length(); ii++ ) {
      char c = input.charAt(ii);
      if( Character.isUpperCase(c) ) {
        // Runs of capitals stay together because consecutive uppercase letters get no underscore,
        // so PLABSize gives PLABSIZE and JNIWeak gives JNIWEAK.
        if( !lastWasUpper && ii != 0 ) {
          result.append('_');
        }
        result.append(c);
        lastWasUpper = true;
        lastWasLower = false;
        lastWasDigit = false;
      } else if( Character.isDigit(c) ) {
        // A digit after a capital gets no underscore, so G1Gc gives G1_GC.
        if( lastWasLower && ii != 0 ) {
          result.append('_');
        }
        result.append(c);
        lastWasUpper = false;
        lastWasLower = false;
        lastWasDigit = true;
      } else {
        if( lastWasDigit && ii != 0 ) {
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
   * Appends * 1000 when the lowercased name contains duration, or contains time but not timestamp.
   * getRemarkingCpuTime becomes getRemarkingCpuTime() * 1000, while getTimestamp and
   * getNrOfThreads stay unscaled.
   */
  private static String getGetterCall(String getterName) {
    StringBuilder result = new StringBuilder();
    result.append(getterName).append("()");
    String tmp = getterName.toLowerCase();
    if( tmp.contains("duration") || (tmp.contains("time") && !tmp.contains("timestamp")) ) {
      result.append(" * 1000");
    }
    return result.toString();
  }

  /**
   * Pairs a generated constant name with its getter, its group and whether it came from an event
   * class. equals and hashCode use only the getter and the group, so two constants with different
   * names but the same getter and group count as duplicates, and the first one kept supplies the
   * name.
   */
  private static class TimeSeriesConstant {
    public TimeSeriesConstant(String constantName, String getterName) {
      this(constantName, getterName, null, false);
    }

    public TimeSeriesConstant(String constant, String getter, String group, boolean event) {
      this.name = constant;
      this.getter = getter;
      this.groupName = group;
      this.event = event;
    }

    final String name;
    final String getter;
    final String groupName;
    /**
     * Not part of equality. The mapping printout reads it to choose between GcEventAttribute and
     * GcStatisticAttribute.
     */
    private boolean event;

    @Override
    public int hashCode() {
      // The getter hash XORed with the group hash, or with 0 for a null group, keeps hashCode
      // consistent with equals, which compares the same two fields.
      return getter.hashCode() ^ (groupName != null ? groupName.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
      if( this == obj ) {
        return true;
      }
      if( obj == null || !(obj instanceof TimeSeriesConstant) ) {
        return false;
      }
      TimeSeriesConstant other = (TimeSeriesConstant) obj;
      // Two null groups count as equal, which is what merges duplicate statistic getters. A null
      // group never equals a non-null one, so a statistic constant and an event constant never
      // merge.
      return getter.equals(other.getter) && ((groupName == null && other.groupName == null) || (groupName != null && groupName.equals(other.groupName)));
    }
  }

}
