/*
 * Turns a profiling session's GC statistics into numbered time series and annotation lists, and
 * holds a reflective main that prints index constants and series-filling code. The create factory
 * builds the collection, opens a GcStatisticValueIterator over the resource and runs
 * createTimeSeries. That method walks each statistic once and converts its timestamp to
 * microseconds since profiling start. It then appends statistic values, per-event values, derived
 * differences, load figures and alert annotations to the inherited builders and eventBuilders
 * arrays by fixed index. Once the iterator is exhausted, the inherited convert step runs, and
 * getListTypes and getConverter mark indices 593 to 596 as annotation lists. The second
 * constructor passes a reader and a progress message to the base class instead of building series.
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
 * Series are addressed purely by integer index into the inherited builders and eventBuilders
 * arrays. getListTypes reports 608 series, and every index written in createTimeSeries lies
 * between 0 and 607, so any new series must extend both places together.
 */
public class GcTimeSeriesCollectionImpl extends AbstractTimeSeriesCollection implements GcTimeSeriesCollection {
  
  /**
   * Set only by create, after construction, and keeps the iterator that produced the series.
   * Instances made with the reading constructor leave it null.
   */
  private GcStatisticValueIterator iterator = null;
  /**
   * Session start in milliseconds from the system info; createTimeSeries subtracts it from every
   * statistic and event timestamp. Only the first constructor sets it, so with the reading
   * constructor it stays 0, a case createTimeSeries never meets because create always uses the
   * first constructor.
   */
  private long profilingStartupTimeStamp;
  
  /**
   * Builds an empty collection for the resource and records the session start time; no series are
   * filled here, create does that afterwards. An IOException from the base class or the session
   * lookup ends construction.
   */
  public GcTimeSeriesCollectionImpl(ResourceName name) throws IOException {
    super(name);
    profilingStartupTimeStamp = name.getSession().getSystemInfo().getTimeMillis();
  }
  
  /**
   * Passes the reader, the progress reporter and a localized progress message to the base class;
   * profilingStartupTimeStamp is left at 0 here.
   */
  public GcTimeSeriesCollectionImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter)
      throws IOException {
    super(name, reader, reporter, I18n.___2("Reading the time series ... (<%> %)"));
  }
  
  /**
   * The order of steps matters: the object must exist first so profilingStartupTimeStamp is known,
   * then the iterator is created and stored on it, and only then does createTimeSeries consume it.
   * Any IOException while reading propagates and no collection is returned.
   */
  public static GcTimeSeriesCollectionImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
    GcTimeSeriesCollectionImpl result = new GcTimeSeriesCollectionImpl(name);
    result.iterator = new GcStatisticValueIterator(name, reporter, I18n.___2("Creating the time series ... (<%> %)"));
    // createTimeSeries drives the iterator until next returns false, so the stored iterator is at
    // its end once create returns.
    result.createTimeSeries(result.iterator);
    return result;
  }

  /**
   * Consumes the iterator one GcStatistic per step and keys every value of that statistic with the
   * same timestamp, so all series sampled from one GC line up on the time axis. Values are
   * appended in iteration order; nothing here sorts them. builders[i].add takes a time and a long
   * value, eventBuilders[i].add takes a time and an annotation, or a start, a length and an
   * annotation.
   */
  private void createTimeSeries(GcStatisticValueIterator it) throws IOException {
    while (it.next()) {
      GcStatistic gcStatistic = it.getEvent();
      // Timestamps are in the same milliseconds as the session start; subtracting it and
      // multiplying by 1000 gives microseconds since profiling start. Example: a statistic at
      // 10,250 with a start of 10,000 becomes 250,000.
      long timeStampMicros = (gcStatistic.getTimestamp() - profilingStartupTimeStamp) * 1000L;
      // A statistic counts as skipped only when it holds exactly one event and that event is a
      // GcEventSkippedGc; a skipped event among other events does not count. Skipped statistics
      // still get their before-GC values, but every after-GC series and every after-minus-before
      // difference leaves them out.
      boolean skipped = (gcStatistic.getNrOfEvents() == 1 && gcStatistic.getEvents()[0] instanceof GcEventSkippedGc);
      // True only for CMS or G1 statistics that report themselves concurrent; each cast runs only
      // after the GC type check for that collector. For these, the eden, from, to and young
      // after-GC values and their differences are left out, while old, perm and non-perm after-GC
      // values are still recorded.
      boolean isConcurrent = ((gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC && ((GcStatisticConcMarkSweepGc) gcStatistic).isConcurrent()) ||
                            (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC && ((GcStatisticG1Gc) gcStatistic).isConcurrent()));
      
      // Class counts: the after-GC count is left out for skipped statistics, the before-GC count
      // is always added.
      if(!skipped) {
        builders[0].add(timeStampMicros, gcStatistic.getNrOfArrayClassesAfterGc());
      }
      builders[1].add(timeStampMicros, gcStatistic.getNrOfArrayClassesBeforeGc());
      if(!skipped) {
        builders[2].add(timeStampMicros, gcStatistic.getNrOfNonArrayClassesAfterGc());
      }
      builders[3].add(timeStampMicros, gcStatistic.getNrOfNonArrayClassesBeforeGc());
      
      // Plain statistic fields are added for every statistic; CPU time and duration are multiplied
      // by 1000, the same factor applied to timestamps, while the allocation goal, GC number and
      // page fault counts are stored as read.
      builders[4].add(timeStampMicros, gcStatistic.getAllocationGoal());
      builders[5].add(timeStampMicros, gcStatistic.getCpuTime() * 1000L);
      builders[6].add(timeStampMicros, gcStatistic.getDuration() * 1000L);
      builders[7].add(timeStampMicros, gcStatistic.getGcNr());
      builders[8].add(timeStampMicros, gcStatistic.getPageFaults());
      builders[9].add(timeStampMicros, gcStatistic.getMajorPageFaults());
      builders[10].add(timeStampMicros, gcStatistic.getMinorPageFaults());
      
      // Young-space after-GC sizes (eden here, and from, to and young below) need both the skipped
      // and the concurrent guard; the matching before-GC value on the next lines is still recorded
      // for every statistic.
      if(!skipped && !isConcurrent) {
        builders[11].add(timeStampMicros, gcStatistic.getBytesInEdenAfterGc());
      }
      builders[12].add(timeStampMicros, gcStatistic.getBytesInEdenBeforeGc());
      builders[13].add(timeStampMicros, gcStatistic.getBytesWastedByTLABsBeforeGc());
      
      if(!skipped && !isConcurrent) {
        builders[14].add(timeStampMicros, gcStatistic.getBytesInFromAfterGc());
      }
      builders[15].add(timeStampMicros, gcStatistic.getBytesInFromBeforeGc());
      // Old, non-perm and perm after-GC values only check skipped, so concurrent cycles still
      // contribute them.
      if(!skipped) {
        builders[16].add(timeStampMicros, gcStatistic.getBytesInOldAfterGc());
      }
      builders[17].add(timeStampMicros, gcStatistic.getBytesInOldBeforeGc());
      
      if(!skipped && !isConcurrent) {
        builders[18].add(timeStampMicros, gcStatistic.getBytesInToAfterGc());
      }
      builders[19].add(timeStampMicros, gcStatistic.getBytesInToBeforeGc());
     
      if(!skipped) {
        builders[20].add(timeStampMicros, gcStatistic.getBytesInNonPermAfterGc());
      }
      builders[21].add(timeStampMicros, gcStatistic.getBytesInNonPermBeforeGc());
      
      if(!skipped) {
        builders[22].add(timeStampMicros, gcStatistic.getBytesInPermAfterGc());
      }
      builders[23].add(timeStampMicros, gcStatistic.getBytesInPermBeforeGc());
      
      if(!skipped && !isConcurrent) {
        builders[24].add(timeStampMicros, gcStatistic.getBytesInYoungAfterGc());
      }
      builders[25].add(timeStampMicros, gcStatistic.getBytesInYoungBeforeGc());
      
      // Committed sizes follow the same rule as used sizes: young spaces check skipped and
      // concurrent, old, non-perm and perm check only skipped.
      if(!skipped && !isConcurrent) {
        builders[26].add(timeStampMicros, gcStatistic.getCommittedBytesInEdenAfterGc());
      }
      builders[27].add(timeStampMicros, gcStatistic.getCommittedBytesInEdenBeforeGc());
      
      if(!skipped && !isConcurrent) {
        builders[28].add(timeStampMicros, gcStatistic.getCommittedBytesInFromAfterGc());
      }
      builders[29].add(timeStampMicros, gcStatistic.getCommittedBytesInFromBeforeGc());
      
      if(!skipped) {
        builders[30].add(timeStampMicros, gcStatistic.getCommittedBytesInOldAfterGc());
      }
      builders[31].add(timeStampMicros, gcStatistic.getCommittedBytesInOldBeforeGc());
      
      if(!skipped && !isConcurrent) {
        builders[32].add(timeStampMicros, gcStatistic.getCommittedBytesInToAfterGc());
      }
      builders[33].add(timeStampMicros, gcStatistic.getCommittedBytesInToBeforeGc());
      
      if(!skipped && !isConcurrent) {
        builders[34].add(timeStampMicros, gcStatistic.getCommittedBytesInYoungAfterGc());
      }
      builders[35].add(timeStampMicros, gcStatistic.getCommittedBytesInYoungBeforeGc());
      
      if(!skipped) {
        builders[36].add(timeStampMicros, gcStatistic.getCommittedBytesInNonPermAfterGc());
      }
      builders[37].add(timeStampMicros, gcStatistic.getCommittedBytesInNonPermBeforeGc());
      
      if(!skipped) {
        builders[38].add(timeStampMicros, gcStatistic.getCommittedBytesInPermAfterGc());
      }
      builders[39].add(timeStampMicros, gcStatistic.getCommittedBytesInPermBeforeGc());
      
      // Maximum generation sizes, tenuring threshold and the longest pause are added for every
      // statistic, skipped ones included; the pause length is scaled by 1000 like the other times.
      builders[40].add(timeStampMicros, gcStatistic.getMaxOldGenSize());
      builders[41].add(timeStampMicros, gcStatistic.getMaxPermGenSize());
      builders[42].add(timeStampMicros, gcStatistic.getMaxNonPermGenSize());
      builders[43].add(timeStampMicros, gcStatistic.getMaxYoungGenSize());
      
      builders[44].add(timeStampMicros, gcStatistic.getTenuringThreshold());
      builders[45].add(timeStampMicros, gcStatistic.getMaxStopTheWorldDuration() * 1000L);
      
      // Collector-specific statistic fields are chosen by instanceof rather than by GC type, so
      // each block runs for its class and for any subclass of it.
      if(gcStatistic instanceof GcStatisticConcMarkSweepGc) {
        builders[46].add(timeStampMicros, ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfThreads());
        builders[47].add(timeStampMicros, 
            ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInOld());
        builders[48].add(timeStampMicros, 
            ((GcStatisticConcMarkSweepGc) gcStatistic).getBytesFreedConcurrentlyInPerm());
        builders[49].add(timeStampMicros, 
            ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently());
        builders[50].add(timeStampMicros, 
            ((GcStatisticConcMarkSweepGc) gcStatistic).getNrOfArrayClassesUnloadedConcurrently());
      }
      // Index 51 is shared: G1, Parallel, ParallelNew and ParallelOld statistics each write their
      // scavenge thread count there, so one series holds that count whichever of these collectors
      // produced the data. G1 also fills 52 and ParallelOld also fills 53 with its compaction
      // thread count.
      if(gcStatistic instanceof GcStatisticG1Gc) {
        builders[51].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getNrOfScavengeThreads());
        builders[52].add(timeStampMicros, ((GcStatisticG1Gc) gcStatistic).getBytesFreedConcurrently());
      }
      if(gcStatistic instanceof GcStatisticParallelGc) {
        builders[51].add(timeStampMicros, ((GcStatisticParallelGc) gcStatistic).getNrOfScavengeThreads());
      }
      if(gcStatistic instanceof GcStatisticParallelNewGc) {
        builders[51].add(timeStampMicros, ((GcStatisticParallelNewGc) gcStatistic).getNrOfScavengeThreads());
      }
      if(gcStatistic instanceof GcStatisticParallelOldGc) {
        builders[51].add(timeStampMicros, ((GcStatisticParallelOldGc) gcStatistic).getNrOfScavengeThreads());
        builders[53].add(timeStampMicros, ((GcStatisticParallelOldGc) gcStatistic).getNrOfCompactThreads());
      }
      
      // Every event is tested against each event class with independent if statements, so an event
      // that is an instance of several listed classes fills the series of each. All values are
      // keyed by the statistic's timestamp, not the event's own, so two events of one class in the
      // same statistic add two points at the same time.
      for(GcEventBase event: gcStatistic.getEvents()) {
        // Each event block has the same layout: its specific counters first, then CPU time and
        // duration scaled by 1000, then total, major and minor page faults. Index ranges are
        // contiguous per class, 54 to 62 here and 63 to 87 for CMS final marking.
        if (event instanceof GcEventCmsAbortablePrecleaning) {
          builders[54].add(timeStampMicros, ((GcEventCmsAbortablePrecleaning) event).getNrOfCardsCleaned());
          builders[55].add(timeStampMicros, ((GcEventCmsAbortablePrecleaning) event).getSoftReferencesFoundInPreprocessing());
          builders[56].add(timeStampMicros, ((GcEventCmsAbortablePrecleaning) event).getDeadSoftReferencesFoundInPreprocessing());
          builders[57].add(timeStampMicros, ((GcEventCmsAbortablePrecleaning) event).getSoftReferencesResurrectedInPreprocessing());
          builders[58].add(timeStampMicros, ((GcEventCmsAbortablePrecleaning) event).getCpuTime() * 1000L);
          builders[59].add(timeStampMicros, ((GcEventCmsAbortablePrecleaning) event).getDuration() * 1000L);
          builders[60].add(timeStampMicros, ((GcEventCmsAbortablePrecleaning) event).getPageFaults());
          builders[61].add(timeStampMicros, ((GcEventCmsAbortablePrecleaning) event).getMajorPageFaults());
          builders[62].add(timeStampMicros, ((GcEventCmsAbortablePrecleaning) event).getMinorPageFaults());
        }
        // Final marking records each sub-phase (remark, class and symbol unloading, reference
        // handling and enqueueing) as a duration and CPU time pair scaled by 1000, followed by
        // work-stealing and overflow refill counters stored as read.
        if (event instanceof GcEventCmsFinalMarking) {
          builders[63].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getNrOfThreads());
          builders[64].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getNrOfCardsCleaned());
          builders[65].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getNrOfArrayClassesUnloaded());
          builders[66].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getNrOfNonArrayClassesUnloaded());
          
          builders[67].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getRemarkingDuration() * 1000L);
          builders[68].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getRemarkingCpuTime() * 1000L);
          builders[69].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getClassUnloadingDuration() * 1000L);
          builders[70].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getClassUnloadingCpuTime() * 1000L);
          builders[71].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getSymbolUnloadingDuration() * 1000L);
          builders[72].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getSymbolUnloadingCpuTime() * 1000L);
          builders[73].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getReferenceHandlingDuration() * 1000L);
          builders[74].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getReferenceHandlingCpuTime() * 1000L);
          builders[75].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getReferenceEqueueingDuration() * 1000L);
          builders[76].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getReferenceEqueueingCpuTime() * 1000L);
          builders[77].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getSuccessfulSteals());
          builders[78].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getFailedSteals());
          builders[79].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getSuccessfulOverflowRefills());
          builders[80].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getSuccessfulOverflowRefillObjects());
          builders[81].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getFailedOverflowRefills());
          builders[82].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getFailedStealsWithYield());
          builders[83].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getCpuTime() * 1000L);
          builders[84].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getDuration() * 1000L);
          builders[85].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getPageFaults());
          builders[86].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getMajorPageFaults());
          builders[87].add(timeStampMicros, ((GcEventCmsFinalMarking) event).getMinorPageFaults());
        }
        // Initial marking records the old and perm occupancy and class counts it saw, all stored
        // as read, before its timing and page fault series.
        if (event instanceof GcEventCmsInitialMarking) {
          builders[88].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getBytesInOld());
          builders[89].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getCommittedBytesInOld());
          builders[90].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getPermUsed());
          builders[91].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getPermCommitted());
          builders[92].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getNrOfNonArrayClasses());
          builders[93].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getNrOfArrayClasses());
          builders[94].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getCpuTime() * 1000L);
          builders[95].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getDuration() * 1000L);
          builders[96].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getPageFaults());
          builders[97].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getMajorPageFaults());
          builders[98].add(timeStampMicros, ((GcEventCmsInitialMarking) event).getMinorPageFaults());
        }
        if (event instanceof GcEventCmsMarking) {
          builders[99].add(timeStampMicros, ((GcEventCmsMarking) event).getSuccessfulSteals());
          builders[100].add(timeStampMicros, ((GcEventCmsMarking) event).getFailedSteals());
          builders[101].add(timeStampMicros, ((GcEventCmsMarking) event).getSuccessfulOverflowRefills());
          builders[102].add(timeStampMicros, ((GcEventCmsMarking) event).getSuccessfulOverflowRefillObjects());
          builders[103].add(timeStampMicros, ((GcEventCmsMarking) event).getFailedOverflowRefills());
          builders[104].add(timeStampMicros, ((GcEventCmsMarking) event).getFailedStealsWithYield());
          builders[105].add(timeStampMicros, ((GcEventCmsMarking) event).getNrOfGcThreads());
          builders[106].add(timeStampMicros, ((GcEventCmsMarking) event).getCpuTime() * 1000L);
          builders[107].add(timeStampMicros, ((GcEventCmsMarking) event).getDuration() * 1000L);
          builders[108].add(timeStampMicros, ((GcEventCmsMarking) event).getPageFaults());
          builders[109].add(timeStampMicros, ((GcEventCmsMarking) event).getMajorPageFaults());
          builders[110].add(timeStampMicros, ((GcEventCmsMarking) event).getMinorPageFaults());
        }
        if (event instanceof GcEventCmsPrecleaning) {
          builders[111].add(timeStampMicros, ((GcEventCmsPrecleaning) event).getNrOfCardsCleaned());
          builders[112].add(timeStampMicros, ((GcEventCmsPrecleaning) event).getSoftReferencesFoundInPreprocessing());
          builders[113].add(timeStampMicros, ((GcEventCmsPrecleaning) event).getDeadSoftReferencesFoundInPreprocessing());
          builders[114].add(timeStampMicros, ((GcEventCmsPrecleaning) event).getSoftReferencesResurrectedInPreprocessing());
          builders[115].add(timeStampMicros, ((GcEventCmsPrecleaning) event).getCpuTime() * 1000L);
          builders[116].add(timeStampMicros, ((GcEventCmsPrecleaning) event).getDuration() * 1000L);
          builders[117].add(timeStampMicros, ((GcEventCmsPrecleaning) event).getPageFaults());
          builders[118].add(timeStampMicros, ((GcEventCmsPrecleaning) event).getMajorPageFaults());
          builders[119].add(timeStampMicros, ((GcEventCmsPrecleaning) event).getMinorPageFaults());
        }
        // Sweeping records allocation, freeing and promotion byte counts plus fragmentation
        // figures for old and perm: largest contiguous block and the count and size of
        // non-coalescable blocks.
        if (event instanceof GcEventCmsSweeping) {
          builders[120].add(timeStampMicros, ((GcEventCmsSweeping) event).getBytesAllocatedInOld());
          builders[121].add(timeStampMicros, ((GcEventCmsSweeping) event).getBytesAllocatedInPerm());
          builders[122].add(timeStampMicros, ((GcEventCmsSweeping) event).getBytesFreedInOld());
          builders[123].add(timeStampMicros, ((GcEventCmsSweeping) event).getBytesFreedInPerm());
          builders[124].add(timeStampMicros, ((GcEventCmsSweeping) event).getBytesPromotedToOld());
          builders[125].add(timeStampMicros, ((GcEventCmsSweeping) event).getLargestContiguousBlockInOld());
          builders[126].add(timeStampMicros, ((GcEventCmsSweeping) event).getNrOfNonCoalesableBlocksInOld());
          builders[127].add(timeStampMicros, ((GcEventCmsSweeping) event).getSizeOfNonCoalesableBlocksInOld());
          builders[128].add(timeStampMicros, ((GcEventCmsSweeping) event).getNrOfNonCoalesableBlocksInPerm());
          builders[129].add(timeStampMicros, ((GcEventCmsSweeping) event).getSizeOfNonCoalesableBlocksInPerm());
          builders[130].add(timeStampMicros, ((GcEventCmsSweeping) event).getCpuTime() * 1000L);
          builders[131].add(timeStampMicros, ((GcEventCmsSweeping) event).getDuration() * 1000L);
          builders[132].add(timeStampMicros, ((GcEventCmsSweeping) event).getPageFaults());
          builders[133].add(timeStampMicros, ((GcEventCmsSweeping) event).getMajorPageFaults());
          builders[134].add(timeStampMicros, ((GcEventCmsSweeping) event).getMinorPageFaults());
        }
        // The G1 concurrent phase events (bitmap clearing, cleanup, concurrent cleanup, counting,
        // final and initial marking, marking, root scanning) each own a short index range between
        // 135 and 205 that ends with the common time and page fault series.
        if (event instanceof GcEventG1BitmapClearing) {
          builders[135].add(timeStampMicros, ((GcEventG1BitmapClearing) event).getClearedBitmapBytes());
          builders[136].add(timeStampMicros, ((GcEventG1BitmapClearing) event).getYieldCount());
          builders[137].add(timeStampMicros, ((GcEventG1BitmapClearing) event).getCpuTime() * 1000L);
          builders[138].add(timeStampMicros, ((GcEventG1BitmapClearing) event).getDuration() * 1000L);
          builders[139].add(timeStampMicros, ((GcEventG1BitmapClearing) event).getPageFaults());
          builders[140].add(timeStampMicros, ((GcEventG1BitmapClearing) event).getMajorPageFaults());
          builders[141].add(timeStampMicros, ((GcEventG1BitmapClearing) event).getMinorPageFaults());
        }
        if (event instanceof GcEventG1Cleanup) {
          builders[142].add(timeStampMicros, ((GcEventG1Cleanup) event).getNrOfGcThreads());
          builders[143].add(timeStampMicros, ((GcEventG1Cleanup) event).getBytesInNonPermBefore());
          builders[144].add(timeStampMicros, ((GcEventG1Cleanup) event).getLiveBytesInNonPerm());
          builders[145].add(timeStampMicros, ((GcEventG1Cleanup) event).getGarbageRegionCount());
          builders[146].add(timeStampMicros, ((GcEventG1Cleanup) event).getBytesInGarbageRegions());
          builders[147].add(timeStampMicros, ((GcEventG1Cleanup) event).getCpuTime() * 1000L);
          builders[148].add(timeStampMicros, ((GcEventG1Cleanup) event).getDuration() * 1000L);
          builders[149].add(timeStampMicros, ((GcEventG1Cleanup) event).getPageFaults());
          builders[150].add(timeStampMicros, ((GcEventG1Cleanup) event).getMajorPageFaults());
          builders[151].add(timeStampMicros, ((GcEventG1Cleanup) event).getMinorPageFaults());
        }
        if (event instanceof GcEventG1ConcurrentCleanup) {
          builders[152].add(timeStampMicros, ((GcEventG1ConcurrentCleanup) event).getRegionsToBeCleanedCount());
          builders[153].add(timeStampMicros, ((GcEventG1ConcurrentCleanup) event).getBytesFreedInNonPerm());
          builders[154].add(timeStampMicros, ((GcEventG1ConcurrentCleanup) event).getCpuTime() * 1000L);
          builders[155].add(timeStampMicros, ((GcEventG1ConcurrentCleanup) event).getDuration() * 1000L);
          builders[156].add(timeStampMicros, ((GcEventG1ConcurrentCleanup) event).getPageFaults());
          builders[157].add(timeStampMicros, ((GcEventG1ConcurrentCleanup) event).getMajorPageFaults());
          builders[158].add(timeStampMicros, ((GcEventG1ConcurrentCleanup) event).getMinorPageFaults());
        }
        if (event instanceof GcEventG1Counting) {
          builders[159].add(timeStampMicros, ((GcEventG1Counting) event).getNrOfIterations());
          builders[160].add(timeStampMicros, ((GcEventG1Counting) event).getCpuTime() * 1000L);
          builders[161].add(timeStampMicros, ((GcEventG1Counting) event).getDuration() * 1000L);
          builders[162].add(timeStampMicros, ((GcEventG1Counting) event).getPageFaults());
          builders[163].add(timeStampMicros, ((GcEventG1Counting) event).getMajorPageFaults());
          builders[164].add(timeStampMicros, ((GcEventG1Counting) event).getMinorPageFaults());
        }
        if (event instanceof GcEventG1FinalMarking) {
          builders[165].add(timeStampMicros, ((GcEventG1FinalMarking) event).getNrOfThreads());
          builders[166].add(timeStampMicros, ((GcEventG1FinalMarking) event).getRemarkingDuration() * 1000L);
          builders[167].add(timeStampMicros, ((GcEventG1FinalMarking) event).getRemarkingCpuTime() * 1000L);
          builders[168].add(timeStampMicros, ((GcEventG1FinalMarking) event).getSymbolUnloadingDuration() * 1000L);
          builders[169].add(timeStampMicros, ((GcEventG1FinalMarking) event).getSymbolUnloadingCpuTime() * 1000L);
          builders[170].add(timeStampMicros, ((GcEventG1FinalMarking) event).getReferenceHandlingDuration() * 1000L);
          builders[171].add(timeStampMicros, ((GcEventG1FinalMarking) event).getReferenceHandlingCpuTime() * 1000L);
          builders[172].add(timeStampMicros, ((GcEventG1FinalMarking) event).getReferenceEqueueingDuration() * 1000L);
          builders[173].add(timeStampMicros, ((GcEventG1FinalMarking) event).getReferenceEqueueingCpuTime() * 1000L);
          builders[174].add(timeStampMicros, ((GcEventG1FinalMarking) event).getSuccessfulSteals());
          builders[175].add(timeStampMicros, ((GcEventG1FinalMarking) event).getFailedSteals());
          builders[176].add(timeStampMicros, ((GcEventG1FinalMarking) event).getNrOfBytesScanned());
          builders[177].add(timeStampMicros, ((GcEventG1FinalMarking) event).getNrOfObjectReferencesReached());
          builders[178].add(timeStampMicros, ((GcEventG1FinalMarking) event).getCpuTime() * 1000L);
          builders[179].add(timeStampMicros, ((GcEventG1FinalMarking) event).getDuration() * 1000L);
          builders[180].add(timeStampMicros, ((GcEventG1FinalMarking) event).getPageFaults());
          builders[181].add(timeStampMicros, ((GcEventG1FinalMarking) event).getMajorPageFaults());
          builders[182].add(timeStampMicros, ((GcEventG1FinalMarking) event).getMinorPageFaults());
        }
        if (event instanceof GcEventG1InitialMarking) {
          builders[183].add(timeStampMicros, ((GcEventG1InitialMarking) event).getNrOfThreads());
          builders[184].add(timeStampMicros, ((GcEventG1InitialMarking) event).getBytesInNonPermAfter());
          builders[185].add(timeStampMicros, ((GcEventG1InitialMarking) event).getCommittedBytesInNonPermAfter());
          builders[186].add(timeStampMicros, ((GcEventG1InitialMarking) event).getCpuTime() * 1000L);
          builders[187].add(timeStampMicros, ((GcEventG1InitialMarking) event).getDuration() * 1000L);
          builders[188].add(timeStampMicros, ((GcEventG1InitialMarking) event).getPageFaults());
          builders[189].add(timeStampMicros, ((GcEventG1InitialMarking) event).getMajorPageFaults());
          builders[190].add(timeStampMicros, ((GcEventG1InitialMarking) event).getMinorPageFaults());
        }
        if (event instanceof GcEventG1Marking) {
          builders[191].add(timeStampMicros, ((GcEventG1Marking) event).getNrOfThreads());
          builders[192].add(timeStampMicros, ((GcEventG1Marking) event).getSuccessfulSteals());
          builders[193].add(timeStampMicros, ((GcEventG1Marking) event).getFailedSteals());
          builders[194].add(timeStampMicros, ((GcEventG1Marking) event).getCpuTime() * 1000L);
          builders[195].add(timeStampMicros, ((GcEventG1Marking) event).getDuration() * 1000L);
          builders[196].add(timeStampMicros, ((GcEventG1Marking) event).getPageFaults());
          builders[197].add(timeStampMicros, ((GcEventG1Marking) event).getMajorPageFaults());
          builders[198].add(timeStampMicros, ((GcEventG1Marking) event).getMinorPageFaults());
        }
        if (event instanceof GcEventG1RootScanning) {
          builders[199].add(timeStampMicros, ((GcEventG1RootScanning) event).getNrOfThreads());
          builders[200].add(timeStampMicros, ((GcEventG1RootScanning) event).getScannedRootRegions());
          builders[201].add(timeStampMicros, ((GcEventG1RootScanning) event).getCpuTime() * 1000L);
          builders[202].add(timeStampMicros, ((GcEventG1RootScanning) event).getDuration() * 1000L);
          builders[203].add(timeStampMicros, ((GcEventG1RootScanning) event).getPageFaults());
          builders[204].add(timeStampMicros, ((GcEventG1RootScanning) event).getMajorPageFaults());
          builders[205].add(timeStampMicros, ((GcEventG1RootScanning) event).getMinorPageFaults());
        }
        // The incremental G1 event is the widest G1 block: phase timings at 212 to 223 are scaled
        // by 1000 except 216, a buffer count stored as read; per-space bytes before and after
        // follow at 224 to 233.
        if (event instanceof GcEventG1IncrementalGc) {
          builders[206].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getNrOfThreads());
          builders[207].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getSuccessfulSteals());
          builders[208].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getFailedSteals());
          builders[209].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getFailedStealsWithYield());
          builders[210].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getYoungPLABSize());
          builders[211].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getOldPLABSize());
          builders[212].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getConcurrentMarkingRootScanWaitDuration() * 1000L);
          builders[213].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getParallelRootScanningDuration() * 1000L);
          builders[214].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getParallelSnapshotAtTheBeginningFilteringDuration() * 1000L);
          builders[215].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getParallelRememberedSetUpdatingDuration() * 1000L);
          builders[216].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBuffersProcessedDuringParallelRememberedSetUpdating());
          builders[217].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getParallelRememberedSetScanningDuration() * 1000L);
          builders[218].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getParallelObjectCopyingDuration() * 1000L);
          builders[219].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getCardTableClearingDuration() * 1000L);
          builders[220].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getCollectionSetChoosingDuration() * 1000L);
          builders[221].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getCollectionSetFreeingDuration() * 1000L);
          builders[222].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getReferenceProcessingDuration() * 1000L);
          builders[223].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getReferenceEnqueueingDuration() * 1000L);
          builders[224].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInEdenAfter());
          builders[225].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInEdenBefore());
          builders[226].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInFromAfter());
          builders[227].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInFromBefore());
          builders[228].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInOldAfter());
          builders[229].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInOldBefore());
          builders[230].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInPermAfter());
          builders[231].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInPermBefore());
          builders[232].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInToAfter());
          builders[233].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getBytesInToBefore());
          builders[234].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getCpuTime() * 1000L);
          builders[235].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getDuration() * 1000L);
          builders[236].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getPageFaults());
          builders[237].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getMajorPageFaults());
          builders[238].add(timeStampMicros, ((GcEventG1IncrementalGc) event).getMinorPageFaults());
        }
        // Mark-sweep style events (G1 full collection here, parallel mark sweep, parallel compact
        // and tenured GC below) share a pattern: dead-space limits and usage, unloaded class
        // count, four phase duration and CPU time pairs, then per-space bytes before and after.
        if (event instanceof GcEventG1MarkSweepGc) {
          builders[239].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getAllowedNonPermDeadSpace());
          builders[240].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getAllowedPermDeadSpace());
          builders[241].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getNrOfUnloadedClasses());
          builders[242].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getUsedNonPermDeadSpace());
          builders[243].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getUsedPermDeadSpace());
          builders[244].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getPhase1Duration() * 1000L);
          builders[245].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getPhase1CpuTime() * 1000L);
          builders[246].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getPhase2Duration() * 1000L);
          builders[247].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getPhase2CpuTime() * 1000L);
          builders[248].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getPhase3Duration() * 1000L);
          builders[249].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getPhase3CpuTime() * 1000L);
          builders[250].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getPhase4Duration() * 1000L);
          builders[251].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getPhase4CpuTime() * 1000L);
          builders[252].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInEdenAfter());
          builders[253].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInEdenBefore());
          builders[254].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInFromAfter());
          builders[255].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInFromBefore());
          builders[256].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInOldAfter());
          builders[257].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInOldBefore());
          builders[258].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInPermAfter());
          builders[259].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInPermBefore());
          builders[260].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInToAfter());
          builders[261].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getBytesInToBefore());
          builders[262].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getCpuTime() * 1000L);
          builders[263].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getDuration() * 1000L);
          builders[264].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getPageFaults());
          builders[265].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getMajorPageFaults());
          builders[266].add(timeStampMicros, ((GcEventG1MarkSweepGc) event).getMinorPageFaults());
        }
        if (event instanceof GcEventParallelGcMarkSweep) {
          builders[267].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getAllowedNonPermDeadSpace());
          builders[268].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getAllowedPermDeadSpace());
          builders[269].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getNrOfUnloadedClasses());
          builders[270].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getUsedNonPermDeadSpace());
          builders[271].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getUsedPermDeadSpace());
          builders[272].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getPhase1Duration() * 1000L);
          builders[273].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getPhase1CpuTime() * 1000L);
          builders[274].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getPhase2Duration() * 1000L);
          builders[275].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getPhase2CpuTime() * 1000L);
          builders[276].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getPhase3Duration() * 1000L);
          builders[277].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getPhase3CpuTime() * 1000L);
          builders[278].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getPhase4Duration() * 1000L);
          builders[279].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getPhase4CpuTime() * 1000L);
          builders[280].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInEdenAfter());
          builders[281].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInEdenBefore());
          builders[282].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInFromAfter());
          builders[283].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInFromBefore());
          builders[284].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInOldAfter());
          builders[285].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInOldBefore());
          builders[286].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInPermAfter());
          builders[287].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInPermBefore());
          builders[288].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInToAfter());
          builders[289].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getBytesInToBefore());
          builders[290].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getCpuTime() * 1000L);
          builders[291].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getDuration() * 1000L);
          builders[292].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getPageFaults());
          builders[293].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getMajorPageFaults());
          builders[294].add(timeStampMicros, ((GcEventParallelGcMarkSweep) event).getMinorPageFaults());
        }
        if (event instanceof GcEventParallelGcParallelCompact) {
          builders[295].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getSuccessfulSteals());
          builders[296].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getFailedSteals());
          builders[297].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getFailedStealsWithYield());
          builders[298].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getAllowedNonPermDeadSpace());
          builders[299].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getAllowedPermDeadSpace());
          builders[300].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getNrOfUnloadedClasses());
          builders[301].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getUsedNonPermDeadSpace());
          builders[302].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getUsedPermDeadSpace());
          builders[303].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getPhase1Duration() * 1000L);
          builders[304].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getPhase1CpuTime() * 1000L);
          builders[305].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getPhase2Duration() * 1000L);
          builders[306].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getPhase2CpuTime() * 1000L);
          builders[307].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getPhase3Duration() * 1000L);
          builders[308].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getPhase3CpuTime() * 1000L);
          builders[309].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getPhase4Duration() * 1000L);
          builders[310].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getPhase4CpuTime() * 1000L);
          builders[311].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getNrOfParallelCompactThreads());
          builders[312].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInEdenAfter());
          builders[313].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInEdenBefore());
          builders[314].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInFromAfter());
          builders[315].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInFromBefore());
          builders[316].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInOldAfter());
          builders[317].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInOldBefore());
          builders[318].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInPermAfter());
          builders[319].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInPermBefore());
          builders[320].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInToAfter());
          builders[321].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getBytesInToBefore());
          builders[322].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getCpuTime() * 1000L);
          builders[323].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getDuration() * 1000L);
          builders[324].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getPageFaults());
          builders[325].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getMajorPageFaults());
          builders[326].add(timeStampMicros, ((GcEventParallelGcParallelCompact) event).getMinorPageFaults());
        }
        // Young collection events (parallel scavenge, ParNew, serial) record PLAB size where
        // present and per-space bytes before and after; their age tables are not stored here but
        // summed in the second event pass below.
        if (event instanceof GcEventParallelGcScavenge) {
          builders[327].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getSuccessfulSteals());
          builders[328].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getFailedSteals());
          builders[329].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getFailedStealsWithYield());
          builders[330].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getPLABSize());
          builders[331].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInEdenAfter());
          builders[332].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInEdenBefore());
          builders[333].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInFromAfter());
          builders[334].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInFromBefore());
          builders[335].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInOldAfter());
          builders[336].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInOldBefore());
          builders[337].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInPermAfter());
          builders[338].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInPermBefore());
          builders[339].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInToAfter());
          builders[340].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getBytesInToBefore());
          builders[341].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getCpuTime() * 1000L);
          builders[342].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getDuration() * 1000L);
          builders[343].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getPageFaults());
          builders[344].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getMajorPageFaults());
          builders[345].add(timeStampMicros, ((GcEventParallelGcScavenge) event).getMinorPageFaults());
        }
        if (event instanceof GcEventParallelNewGc) {
          builders[346].add(timeStampMicros, ((GcEventParallelNewGc) event).getSuccessfulSteals());
          builders[347].add(timeStampMicros, ((GcEventParallelNewGc) event).getFailedSteals());
          builders[348].add(timeStampMicros, ((GcEventParallelNewGc) event).getSuccessfulOverflowRefills());
          builders[349].add(timeStampMicros, ((GcEventParallelNewGc) event).getSuccessfulOverflowRefillObjects());
          builders[350].add(timeStampMicros, ((GcEventParallelNewGc) event).getFailedOverflowRefills());
          builders[351].add(timeStampMicros, ((GcEventParallelNewGc) event).getFailedStealsWithYield());
          builders[352].add(timeStampMicros, ((GcEventParallelNewGc) event).getLargestContiguousBlockInOld());
          builders[353].add(timeStampMicros, ((GcEventParallelNewGc) event).getPLABSize());
          builders[354].add(timeStampMicros, ((GcEventParallelNewGc) event).getNrOfParallelGcThreads());
          builders[355].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInEdenAfter());
          builders[356].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInEdenBefore());
          builders[357].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInFromAfter());
          builders[358].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInFromBefore());
          builders[359].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInOldAfter());
          builders[360].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInOldBefore());
          builders[361].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInPermAfter());
          builders[362].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInPermBefore());
          builders[363].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInToAfter());
          builders[364].add(timeStampMicros, ((GcEventParallelNewGc) event).getBytesInToBefore());
          builders[365].add(timeStampMicros, ((GcEventParallelNewGc) event).getCpuTime() * 1000L);
          builders[366].add(timeStampMicros, ((GcEventParallelNewGc) event).getDuration() * 1000L);
          builders[367].add(timeStampMicros, ((GcEventParallelNewGc) event).getPageFaults());
          builders[368].add(timeStampMicros, ((GcEventParallelNewGc) event).getMajorPageFaults());
          builders[369].add(timeStampMicros, ((GcEventParallelNewGc) event).getMinorPageFaults());
        }
        if (event instanceof GcEventSerialNewGc) {
          builders[370].add(timeStampMicros, ((GcEventSerialNewGc) event).getLargestContiguousBlockInOld());
          builders[371].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInEdenAfter());
          builders[372].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInEdenBefore());
          builders[373].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInFromAfter());
          builders[374].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInFromBefore());
          builders[375].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInOldAfter());
          builders[376].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInOldBefore());
          builders[377].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInPermAfter());
          builders[378].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInPermBefore());
          builders[379].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInToAfter());
          builders[380].add(timeStampMicros, ((GcEventSerialNewGc) event).getBytesInToBefore());
          builders[381].add(timeStampMicros, ((GcEventSerialNewGc) event).getCpuTime() * 1000L);
          builders[382].add(timeStampMicros, ((GcEventSerialNewGc) event).getDuration() * 1000L);
          builders[383].add(timeStampMicros, ((GcEventSerialNewGc) event).getPageFaults());
          builders[384].add(timeStampMicros, ((GcEventSerialNewGc) event).getMajorPageFaults());
          builders[385].add(timeStampMicros, ((GcEventSerialNewGc) event).getMinorPageFaults());
        }
        if (event instanceof GcEventTenuredGc) {
          builders[386].add(timeStampMicros, ((GcEventTenuredGc) event).getLargestContiguousBlockInOld());
          builders[387].add(timeStampMicros, ((GcEventTenuredGc) event).getAllowedNonPermDeadSpace());
          builders[388].add(timeStampMicros, ((GcEventTenuredGc) event).getAllowedPermDeadSpace());
          builders[389].add(timeStampMicros, ((GcEventTenuredGc) event).getNrOfUnloadedClasses());
          builders[390].add(timeStampMicros, ((GcEventTenuredGc) event).getUsedNonPermDeadSpace());
          builders[391].add(timeStampMicros, ((GcEventTenuredGc) event).getUsedPermDeadSpace());
          builders[392].add(timeStampMicros, ((GcEventTenuredGc) event).getPhase1Duration() * 1000L);
          builders[393].add(timeStampMicros, ((GcEventTenuredGc) event).getPhase1CpuTime() * 1000L);
          builders[394].add(timeStampMicros, ((GcEventTenuredGc) event).getPhase2Duration() * 1000L);
          builders[395].add(timeStampMicros, ((GcEventTenuredGc) event).getPhase2CpuTime() * 1000L);
          builders[396].add(timeStampMicros, ((GcEventTenuredGc) event).getPhase3Duration() * 1000L);
          builders[397].add(timeStampMicros, ((GcEventTenuredGc) event).getPhase3CpuTime() * 1000L);
          builders[398].add(timeStampMicros, ((GcEventTenuredGc) event).getPhase4Duration() * 1000L);
          builders[399].add(timeStampMicros, ((GcEventTenuredGc) event).getPhase4CpuTime() * 1000L);
          builders[400].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInEdenAfter());
          builders[401].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInEdenBefore());
          builders[402].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInFromAfter());
          builders[403].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInFromBefore());
          builders[404].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInOldAfter());
          builders[405].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInOldBefore());
          builders[406].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInPermAfter());
          builders[407].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInPermBefore());
          builders[408].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInToAfter());
          builders[409].add(timeStampMicros, ((GcEventTenuredGc) event).getBytesInToBefore());
          builders[410].add(timeStampMicros, ((GcEventTenuredGc) event).getCpuTime() * 1000L);
          builders[411].add(timeStampMicros, ((GcEventTenuredGc) event).getDuration() * 1000L);
          builders[412].add(timeStampMicros, ((GcEventTenuredGc) event).getPageFaults());
          builders[413].add(timeStampMicros, ((GcEventTenuredGc) event).getMajorPageFaults());
          builders[414].add(timeStampMicros, ((GcEventTenuredGc) event).getMinorPageFaults());
        }
        // The four reference handling event classes read the same getter list into four separate
        // 43-series blocks (415 to 457, 458 to 500, 501 to 543, 544 to 586), so counts from
        // different reference handling events never mix in one series.
        if (event instanceof GcEventAllGenRefHandling) {
          builders[415].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesFoundInPreprocessing());
          builders[416].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getDeadSoftReferencesFoundInPreprocessing());
          builders[417].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesResurrectedInPreprocessing());
          builders[418].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getFinalReferencesEnqueued());
          builders[419].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getFinalReferencesFound());
          builders[420].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getPhantomReferencesEnqueued());
          builders[421].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getPhantomReferencesFound());
          builders[422].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesCleared());
          builders[423].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesEnqueued());
          builders[424].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesFound());
          builders[425].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesNotCleared());
          // The soft reference maximum last-used time is a time value, so it gets the same factor
          // of 1000 as the durations.
          builders[426].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferenceMaxLastUsedTime() * 1000L);
          builders[427].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getWeakReferencesCleared());
          builders[428].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getWeakReferencesEnqueued());
          builders[429].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getWeakReferencesFound());
          builders[430].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesFoundInSoftReferenceHandling());
          builders[431].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getWeakReferencesFoundInSoftReferenceHandling());
          builders[432].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getFinalReferencesFoundInSoftReferenceHandling());
          builders[433].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getPhantomReferencesFoundInSoftReferenceHandling());
          builders[434].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesFoundInPhantomReferenceHandling());
          builders[435].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getWeakReferencesFoundInPhantomReferenceHandling());
          builders[436].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getFinalReferencesFoundInPhantomReferenceHandling());
          builders[437].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getPhantomReferencesFoundInPhantomReferenceHandling());
          builders[438].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesFoundInFinalReferenceHandling());
          builders[439].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getWeakReferencesFoundInFinalReferenceHandling());
          builders[440].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getFinalReferencesFoundInFinalReferenceHandling());
          builders[441].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getPhantomReferencesFoundInFinalReferenceHandling());
          builders[442].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferenceHandlingDuration() * 1000L);
          builders[443].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferenceHandlingCpuTime() * 1000L);
          builders[444].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getWeakReferenceHandlingDuration() * 1000L);
          builders[445].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getWeakReferenceHandlingCpuTime() * 1000L);
          builders[446].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getFinalReferenceHandlingDuration() * 1000L);
          builders[447].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getFinalReferenceHandlingCpuTime() * 1000L);
          builders[448].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getPhantomReferenceHandlingDuration() * 1000L);
          builders[449].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getPhantomReferenceHandlingCpuTime() * 1000L);
          builders[450].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getJNIWeakReferenceHandlingDuration() * 1000L);
          builders[451].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getJNIWeakReferenceHandlingCpuTime() * 1000L);
          builders[452].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getSoftReferencesResurrectedByPolicy());
          builders[453].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getCpuTime() * 1000L);
          builders[454].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getDuration() * 1000L);
          builders[455].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getPageFaults());
          builders[456].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getMajorPageFaults());
          builders[457].add(timeStampMicros, ((GcEventAllGenRefHandling) event).getMinorPageFaults());
        }
        if (event instanceof GcEventOldGenRefHandling) {
          builders[458].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesFoundInPreprocessing());
          builders[459].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getDeadSoftReferencesFoundInPreprocessing());
          builders[460].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesResurrectedInPreprocessing());
          builders[461].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getFinalReferencesEnqueued());
          builders[462].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getFinalReferencesFound());
          builders[463].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getPhantomReferencesEnqueued());
          builders[464].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getPhantomReferencesFound());
          builders[465].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesCleared());
          builders[466].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesEnqueued());
          builders[467].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesFound());
          builders[468].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesNotCleared());
          builders[469].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferenceMaxLastUsedTime() * 1000L);
          builders[470].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getWeakReferencesCleared());
          builders[471].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getWeakReferencesEnqueued());
          builders[472].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getWeakReferencesFound());
          builders[473].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesFoundInSoftReferenceHandling());
          builders[474].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getWeakReferencesFoundInSoftReferenceHandling());
          builders[475].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getFinalReferencesFoundInSoftReferenceHandling());
          builders[476].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getPhantomReferencesFoundInSoftReferenceHandling());
          builders[477].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesFoundInPhantomReferenceHandling());
          builders[478].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getWeakReferencesFoundInPhantomReferenceHandling());
          builders[479].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getFinalReferencesFoundInPhantomReferenceHandling());
          builders[480].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getPhantomReferencesFoundInPhantomReferenceHandling());
          builders[481].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesFoundInFinalReferenceHandling());
          builders[482].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getWeakReferencesFoundInFinalReferenceHandling());
          builders[483].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getFinalReferencesFoundInFinalReferenceHandling());
          builders[484].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getPhantomReferencesFoundInFinalReferenceHandling());
          builders[485].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferenceHandlingDuration() * 1000L);
          builders[486].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferenceHandlingCpuTime() * 1000L);
          builders[487].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getWeakReferenceHandlingDuration() * 1000L);
          builders[488].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getWeakReferenceHandlingCpuTime() * 1000L);
          builders[489].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getFinalReferenceHandlingDuration() * 1000L);
          builders[490].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getFinalReferenceHandlingCpuTime() * 1000L);
          builders[491].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getPhantomReferenceHandlingDuration() * 1000L);
          builders[492].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getPhantomReferenceHandlingCpuTime() * 1000L);
          builders[493].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getJNIWeakReferenceHandlingDuration() * 1000L);
          builders[494].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getJNIWeakReferenceHandlingCpuTime() * 1000L);
          builders[495].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getSoftReferencesResurrectedByPolicy());
          builders[496].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getCpuTime() * 1000L);
          builders[497].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getDuration() * 1000L);
          builders[498].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getPageFaults());
          builders[499].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getMajorPageFaults());
          builders[500].add(timeStampMicros, ((GcEventOldGenRefHandling) event).getMinorPageFaults());
        }
        if (event instanceof GcEventYoungGenRefHandling) {
          builders[501].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesFoundInPreprocessing());
          builders[502].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getDeadSoftReferencesFoundInPreprocessing());
          builders[503].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesResurrectedInPreprocessing());
          builders[504].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getFinalReferencesEnqueued());
          builders[505].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getFinalReferencesFound());
          builders[506].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getPhantomReferencesEnqueued());
          builders[507].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getPhantomReferencesFound());
          builders[508].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesCleared());
          builders[509].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesEnqueued());
          builders[510].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesFound());
          builders[511].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesNotCleared());
          builders[512].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferenceMaxLastUsedTime() * 1000L);
          builders[513].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getWeakReferencesCleared());
          builders[514].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getWeakReferencesEnqueued());
          builders[515].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getWeakReferencesFound());
          builders[516].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesFoundInSoftReferenceHandling());
          builders[517].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getWeakReferencesFoundInSoftReferenceHandling());
          builders[518].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getFinalReferencesFoundInSoftReferenceHandling());
          builders[519].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getPhantomReferencesFoundInSoftReferenceHandling());
          builders[520].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesFoundInPhantomReferenceHandling());
          builders[521].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getWeakReferencesFoundInPhantomReferenceHandling());
          builders[522].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getFinalReferencesFoundInPhantomReferenceHandling());
          builders[523].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getPhantomReferencesFoundInPhantomReferenceHandling());
          builders[524].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesFoundInFinalReferenceHandling());
          builders[525].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getWeakReferencesFoundInFinalReferenceHandling());
          builders[526].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getFinalReferencesFoundInFinalReferenceHandling());
          builders[527].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getPhantomReferencesFoundInFinalReferenceHandling());
          builders[528].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferenceHandlingDuration() * 1000L);
          builders[529].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferenceHandlingCpuTime() * 1000L);
          builders[530].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getWeakReferenceHandlingDuration() * 1000L);
          builders[531].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getWeakReferenceHandlingCpuTime() * 1000L);
          builders[532].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getFinalReferenceHandlingDuration() * 1000L);
          builders[533].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getFinalReferenceHandlingCpuTime() * 1000L);
          builders[534].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getPhantomReferenceHandlingDuration() * 1000L);
          builders[535].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getPhantomReferenceHandlingCpuTime() * 1000L);
          builders[536].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getJNIWeakReferenceHandlingDuration() * 1000L);
          builders[537].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getJNIWeakReferenceHandlingCpuTime() * 1000L);
          builders[538].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getSoftReferencesResurrectedByPolicy());
          builders[539].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getCpuTime() * 1000L);
          builders[540].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getDuration() * 1000L);
          builders[541].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getPageFaults());
          builders[542].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getMajorPageFaults());
          builders[543].add(timeStampMicros, ((GcEventYoungGenRefHandling) event).getMinorPageFaults());
        }
        if (event instanceof GcEventPartialRefHandling) {
          builders[544].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesFoundInPreprocessing());
          builders[545].add(timeStampMicros, ((GcEventPartialRefHandling) event).getDeadSoftReferencesFoundInPreprocessing());
          builders[546].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesResurrectedInPreprocessing());
          builders[547].add(timeStampMicros, ((GcEventPartialRefHandling) event).getFinalReferencesEnqueued());
          builders[548].add(timeStampMicros, ((GcEventPartialRefHandling) event).getFinalReferencesFound());
          builders[549].add(timeStampMicros, ((GcEventPartialRefHandling) event).getPhantomReferencesEnqueued());
          builders[550].add(timeStampMicros, ((GcEventPartialRefHandling) event).getPhantomReferencesFound());
          builders[551].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesCleared());
          builders[552].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesEnqueued());
          builders[553].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesFound());
          builders[554].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesNotCleared());
          builders[555].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferenceMaxLastUsedTime() * 1000L);
          builders[556].add(timeStampMicros, ((GcEventPartialRefHandling) event).getWeakReferencesCleared());
          builders[557].add(timeStampMicros, ((GcEventPartialRefHandling) event).getWeakReferencesEnqueued());
          builders[558].add(timeStampMicros, ((GcEventPartialRefHandling) event).getWeakReferencesFound());
          builders[559].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesFoundInSoftReferenceHandling());
          builders[560].add(timeStampMicros, ((GcEventPartialRefHandling) event).getWeakReferencesFoundInSoftReferenceHandling());
          builders[561].add(timeStampMicros, ((GcEventPartialRefHandling) event).getFinalReferencesFoundInSoftReferenceHandling());
          builders[562].add(timeStampMicros, ((GcEventPartialRefHandling) event).getPhantomReferencesFoundInSoftReferenceHandling());
          builders[563].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesFoundInPhantomReferenceHandling());
          builders[564].add(timeStampMicros, ((GcEventPartialRefHandling) event).getWeakReferencesFoundInPhantomReferenceHandling());
          builders[565].add(timeStampMicros, ((GcEventPartialRefHandling) event).getFinalReferencesFoundInPhantomReferenceHandling());
          builders[566].add(timeStampMicros, ((GcEventPartialRefHandling) event).getPhantomReferencesFoundInPhantomReferenceHandling());
          builders[567].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesFoundInFinalReferenceHandling());
          builders[568].add(timeStampMicros, ((GcEventPartialRefHandling) event).getWeakReferencesFoundInFinalReferenceHandling());
          builders[569].add(timeStampMicros, ((GcEventPartialRefHandling) event).getFinalReferencesFoundInFinalReferenceHandling());
          builders[570].add(timeStampMicros, ((GcEventPartialRefHandling) event).getPhantomReferencesFoundInFinalReferenceHandling());
          builders[571].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferenceHandlingDuration() * 1000L);
          builders[572].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferenceHandlingCpuTime() * 1000L);
          builders[573].add(timeStampMicros, ((GcEventPartialRefHandling) event).getWeakReferenceHandlingDuration() * 1000L);
          builders[574].add(timeStampMicros, ((GcEventPartialRefHandling) event).getWeakReferenceHandlingCpuTime() * 1000L);
          builders[575].add(timeStampMicros, ((GcEventPartialRefHandling) event).getFinalReferenceHandlingDuration() * 1000L);
          builders[576].add(timeStampMicros, ((GcEventPartialRefHandling) event).getFinalReferenceHandlingCpuTime() * 1000L);
          builders[577].add(timeStampMicros, ((GcEventPartialRefHandling) event).getPhantomReferenceHandlingDuration() * 1000L);
          builders[578].add(timeStampMicros, ((GcEventPartialRefHandling) event).getPhantomReferenceHandlingCpuTime() * 1000L);
          builders[579].add(timeStampMicros, ((GcEventPartialRefHandling) event).getJNIWeakReferenceHandlingDuration() * 1000L);
          builders[580].add(timeStampMicros, ((GcEventPartialRefHandling) event).getJNIWeakReferenceHandlingCpuTime() * 1000L);
          builders[581].add(timeStampMicros, ((GcEventPartialRefHandling) event).getSoftReferencesResurrectedByPolicy());
          builders[582].add(timeStampMicros, ((GcEventPartialRefHandling) event).getCpuTime() * 1000L);
          builders[583].add(timeStampMicros, ((GcEventPartialRefHandling) event).getDuration() * 1000L);
          builders[584].add(timeStampMicros, ((GcEventPartialRefHandling) event).getPageFaults());
          builders[585].add(timeStampMicros, ((GcEventPartialRefHandling) event).getMajorPageFaults());
          builders[586].add(timeStampMicros, ((GcEventPartialRefHandling) event).getMinorPageFaults());
        }
        // Aborted CMS, forced full GC and promotion failure events carry only counters and sizes;
        // 592 is the last per-event index, and indices from 593 on hold annotations and derived
        // series.
        if (event instanceof GcEventCmsAborted) {
          builders[587].add(timeStampMicros, ((GcEventCmsAborted) event).getFullGcsSinceConcGc());
          builders[588].add(timeStampMicros, ((GcEventCmsAborted) event).getFullGcsBeforeCompaction());
        }
        if (event instanceof GcEventParallelSmallGcForcedFullGc) {
          builders[589].add(timeStampMicros, ((GcEventParallelSmallGcForcedFullGc) event).getAveragePromoted());
        }
        if (event instanceof GcEventYoungGenPromotionFailure) {
          builders[590].add(timeStampMicros, ((GcEventYoungGenPromotionFailure) event).getLargestContiguousBlockInOld());
          builders[591].add(timeStampMicros, ((GcEventYoungGenPromotionFailure) event).getCausingObjectSize());
          builders[592].add(timeStampMicros, ((GcEventYoungGenPromotionFailure) event).getFailedPromotionsCount());
        }
      }
      // Differences are after minus before and use the same guards as the matching after-GC
      // series, so each exists exactly where its after value does. A negative result means the
      // space shrank: eden at 5,000 bytes before and 1,000 after gives -4,000 at 604.
      if(!skipped && !isConcurrent) {
        builders[601].add(timeStampMicros, gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc());
        builders[602].add(timeStampMicros, gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc());
        builders[603].add(timeStampMicros, gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc());
        builders[604].add(timeStampMicros, gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc());
      }
      // Old, non-perm and perm differences go to 605 to 607 for every statistic that is not
      // skipped, concurrent ones included.
      if(!skipped) {
        builders[605].add(timeStampMicros, gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc());
        builders[606].add(timeStampMicros, gcStatistic.getBytesInNonPermAfterGc() - gcStatistic.getBytesInNonPermBeforeGc());
        builders[607].add(timeStampMicros, gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc());
      }
      // For GCs that are not full, old generation growth also goes to 597, the index main's custom
      // series list describes as bytes promoted to old. Unlike 605, there is no skipped guard
      // here, so a skipped statistic that is not full adds a value too.
      if (!gcStatistic.isFullGc()) {
        builders[597].add(timeStampMicros, gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc());
      }
      // -1 marks that no event of this statistic had an age table, in which case no
      // surviving-young point is added; the first age table found resets it to 0 before summing.
      long survivingYoung = -1;
      // Second pass over the events, for values built from arrays: age tables and system load.
      for (GcEventBase event : gcStatistic.getEvents()) {
        int[] ageSizes = null;
        if (event instanceof GcEventParallelGcScavenge) {
          ageSizes = ((GcEventParallelGcScavenge) event).getAgeSizes();
        } else if (event instanceof GcEventParallelNewGc) {
          ageSizes = ((GcEventParallelNewGc) event).getAgeSizes();
        } else if (event instanceof GcEventSerialNewGc) {
          ageSizes = ((GcEventSerialNewGc) event).getAgeSizes();
        } else if (event instanceof GcEventG1IncrementalGc) {
          // G1 supplies its table through getAgeCounts, the other three through getAgeSizes; all
          // are summed the same way into a long.
          ageSizes = ((GcEventG1IncrementalGc) event).getAgeCounts();
        }
        if (ageSizes != null) {
          if (survivingYoung == -1) {
            survivingYoung = 0;
          }
          // Every entry of every age table found is added, across all matching events of this
          // statistic. Example: one table {4096, 1024, 512} gives 5632. An empty table still turns
          // -1 into 0, so a zero point is added.
          for (int i = 0; i < ageSizes.length; i++) {
            survivingYoung += ageSizes[i];
          }
        }
        // Load figures come from any generational event and from five further event classes
        // checked one by one; each matching check calls addLoadInfo, so a statistic with several
        // such events adds several load points at one timestamp.
        if (event instanceof GcEventGenerational) {
          double[] load = ((GcEventGenerational) event).getSystemLoadAverage();
          double[] virtCpu = ((GcEventGenerational) event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }
        if (event instanceof GcEventCmsFinalMarking) {
          double[] load = ((GcEventCmsFinalMarking) event).getSystemLoadAverage();
          double[] virtCpu = ((GcEventCmsFinalMarking) event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }
        if (event instanceof GcEventCmsInitialMarking) {
          double[] load = ((GcEventCmsInitialMarking) event).getSystemLoadAverage();
          double[] virtCpu = ((GcEventCmsInitialMarking) event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }
        if (event instanceof GcEventG1Cleanup) {
          double[] load = ((GcEventG1Cleanup) event).getSystemLoadAverage();
          double[] virtCpu = ((GcEventG1Cleanup) event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }
        if (event instanceof GcEventG1FinalMarking) {
          double[] load = ((GcEventG1FinalMarking) event).getSystemLoadAverage();
          double[] virtCpu = ((GcEventG1FinalMarking) event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }
        if (event instanceof GcEventG1InitialMarking) {
          double[] load = ((GcEventG1InitialMarking) event).getSystemLoadAverage();
          double[] virtCpu = ((GcEventG1InitialMarking) event).getVirtualCpuUtilization();
          addLoadInfo(timeStampMicros, load, virtCpu);
        }
      }
      // Only statistics with at least one age table add a surviving-young point at 598.
      if (survivingYoung != -1) {
        builders[598].add(timeStampMicros, survivingYoung);
      }

      // Annotations go to eventBuilders. A GC caused by the GC locker adds an entry at 593, which
      // main's custom series list as the INFO alert index, with the cause's short display text and
      // the numeric argument 2.
      if (gcStatistic.getCause() == GcCause.GC_LOCKER) {
        eventBuilders[593].add(timeStampMicros, new GcTimeSeriesAnnotation(GcCause.GC_LOCKER.getShortDescrDisplay(), 2));
      }

      // A concurrent cycle becomes a range annotation at 596, running from the first event's
      // timestamp to the end of the last event. Preconditions: the statistic has at least one
      // event and the last one is a GcDurationEventBase, otherwise the array access or the cast
      // throws here.
      if (isConcurrent) {
        GcEventBase[] events = null;
        if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
          events = ((GcStatisticConcMarkSweepGc) gcStatistic).getEvents();
        } else if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
          events = ((GcStatisticG1Gc) gcStatistic).getEvents();
        }
        long first = events[0].getTimestamp();
        GcDurationEventBase lastEvent = (GcDurationEventBase) events[events.length - 1];
        long last = lastEvent.getTimestamp();
        // The start is converted like other timestamps; the length is the gap between the first
        // and last event timestamps times 1000 plus the last event's duration as returned.
        // Example: first at 5,000, last at 5,040, last duration 3,000 gives a length of 40,000 +
        // 3,000 = 43,000.
        eventBuilders[596].add((first - profilingStartupTimeStamp) * 1000,
               lastEvent.getDuration() + (last - first) * 1000,
               new GcTimeSeriesAnnotation(I18n._t(I18n.TextType.XMSG, "Concurrent GC")));
      }

      // Third pass over the events for warnings at 594: promotion failures, and concurrent mode
      // failures for either an aborted CMS cycle or an aborted G1 marking, the latter two with the
      // numeric argument 3. Each matching event adds its own entry.
      for (GcEventBase event : gcStatistic.getEvents()) {
        if (event instanceof GcEventYoungGenPromotionFailure) {
          eventBuilders[594].add(timeStampMicros,
                  new GcTimeSeriesAnnotation(I18n._t(I18n.TextType.XMSG, "Promotion failure")));
        }
        if (event instanceof GcEventCmsAborted) {
          eventBuilders[594].add(timeStampMicros,
                  new GcTimeSeriesAnnotation(
                          I18n._t(I18n.TextType.XMSG, "Concurrent mode failure"), 3));
        }
        if (event instanceof GcEventG1MarkingAborted) {
          eventBuilders[594].add(timeStampMicros,
                  new GcTimeSeriesAnnotation(
                          I18n._t(I18n.TextType.XMSG, "Concurrent mode failure"), 3));
        }
      }
      // Full GCs add an entry at 593 with the numeric argument 1, independent of the GC locker
      // check, so a full GC caused by the GC locker adds two entries at the same time.
      if (gcStatistic.isFullGc()) {
        eventBuilders[593].add(timeStampMicros, new GcTimeSeriesAnnotation(I18n._t(I18n.TextType.XMSG, "Full GC"), 1));
      }

      // The threshold is compared with the raw getDuration value, without the factor of 1000 used
      // for the duration series; any value above 60,000,000 adds a warning.
      if (gcStatistic.getDuration() > 60000000) {
        eventBuilders[594].add(timeStampMicros,
                               new GcTimeSeriesAnnotation(I18n._t(I18n.TextType.XMSG, "Suspiciously long running GC")));
      }

      // A statistic flagged as having forced soft reference clearing adds a memory shortage
      // warning at 594.
      if (gcStatistic.isForcedSoftRefClear()) {
        eventBuilders[594].add(timeStampMicros,
                               new GcTimeSeriesAnnotation(I18n._t(I18n.TextType.XMSG, "Memory shortage")));
      }
    }
    // Runs once, after the iterator is exhausted, with the iterator's reporter; all builders are
    // filled before this call.
    convert(it.getReporter());
  }

  /**
   * Only the first element of each array is used, so both arrays need at least one element. The
   * load average is multiplied by 1000 and rounded, e.g. 1.2345 becomes 1235 at 599. A negative
   * virtual CPU value adds nothing to 600, so 599 can hold more points than 600.
   */
  private void addLoadInfo(long timeStamp, double[] load, double[] virtCpu) throws IOException {
    builders[599].add(timeStamp, Math.round(load[0] * 1000d));
    if (virtCpu[0] >= 0) {
      builders[600].add(timeStamp, Math.round(virtCpu[0] * 1000d));
    }
  }

  /**
   * Reports 608 series: indices 0 to 592 and 597 to 607 have type 0, and 593 to 596 have type 2,
   * the same four indices that getConverter gives an annotation converter.
   */
  @Override
  protected int[] getListTypes() {
    int[] result = new int[608];
    // Java already zero-fills new int arrays; the loop only states the default type explicitly.
    for (int i = 0; i < result.length; i++) {
      result[i] = 0;
    }
    result[593] = 2;
    result[594] = 2;
    result[595] = 2;
    result[596] = 2;
    return result;
  }

  /**
   * Returns a new annotation converter on each call for the four annotation indices, and null for
   * every other index.
   */
  @Override
  protected DataConverter getConverter(int index) {
    if ((index == 593) ||
        (index == 594) ||
        (index == 595) ||
        (index == 596)) {
      return new GcTimeSeriesAnnotaionConverter();
    }
    return null;
  }

  /**
   * Prints the time series index constants, the series to attribute mapping and the body of
   * createTimeSeries, derived from the getters of the GC statistic and event classes.
   */
  public static void main(String[] args) {
    // Statistic classes whose own declared getters become series. GcStatisticBase must stay first,
    // because main prints its lines without an instanceof check and the others inside instanceof
    // blocks.
    Class<?>[] statClasses = {GcStatisticBase.class, GcStatisticConcMarkSweepGc.class,
        GcStatisticG1Gc.class, GcStatisticParallelGc.class, GcStatisticParallelNewGc.class,
        GcStatisticParallelOldGc.class, GcStatisticSerialGc.class};

    // Event classes whose getters, inherited public ones included, become series; the order of
    // this array fixes the order of the event constants after the statistic constants.
    Class<?>[] eventClasses =
                                   {GcEventCmsAbortablePrecleaning.class, GcEventCmsFinalMarking.class, GcEventCmsInitialMarking.class, GcEventCmsMarking.class,
                                   GcEventCmsPrecleaning.class, GcEventCmsSweeping.class, GcEventG1BitmapClearing.class, GcEventG1Cleanup.class,
                                   GcEventG1ConcurrentCleanup.class, GcEventG1Counting.class, GcEventG1FinalMarking.class, GcEventG1InitialMarking.class,
                                   GcEventG1Marking.class, GcEventG1RootScanning.class, GcEventG1IncrementalGc.class, GcEventG1MarkSweepGc.class,
                                   GcEventParallelGcMarkSweep.class, GcEventParallelGcParallelCompact.class, GcEventParallelGcScavenge.class,
                                   GcEventParallelNewGc.class, GcEventSerialNewGc.class, GcEventTenuredGc.class, GcEventAllGenRefHandling.class,
                                   GcEventOldGenRefHandling.class, GcEventYoungGenRefHandling.class, GcEventPartialRefHandling.class, GcEventCmsAborted.class,
                                   GcEventG1MarkingAborted.class, GcEventParallelSmallGcForcedFullGc.class, GcEventSkippedGc.class,
                                   GcEventYoungGenPromotionFailure.class};

    // Getter names excluded from every class: cumulative totals, reference sums, promotion failure
    // number, timestamps and the event count.
    HashSet<String> blacklist = new HashSet<String>();
    blacklist.addAll(Arrays.asList(new String[] { "getNrOfFullGcs",
                                                  "getCumulativeDuration",
                                                  "getCumulativeCpuTime",
                                                  "getCumulativePageFaults",
                                                  "getCumulativeMajorPageFaults",
                                                  "getCumulativeMinorPageFaults",
                                                  "getCumulativeNrOfUnloadedNonArrayClasses",
                                                  "getCumulativeNrOfUnloadedArrayClasses",
                                                  "getCumulativeBytesAllocatedInPerm",
                                                  "getCumulativeBytesFreedInPerm",
                                                  "getCumulativeBytesAllocatedInNonPerm",
                                                  "getCumulativeBytesFreedInNonPerm",
                                                  "getClearedSoftRefsSum",
                                                  "getEnqueuedSoftRefsSum", 
                                                  "getClearedWeakRefsSum",
                                                  "getEnqueuedWeakRefsSum",
                                                  "getEnqueuedFinalRefsSum",
                                                  "getEnqueuedPhantomRefsSum",
                                                  "getPromotionFailureNr",
                                                  "getTimestamp",
                                                  "getFirstPromotionFailureTimestamp",
                                                  "getNrOfEvents"}));

    // Declared getters of the duration and generational base classes; below they decide which
    // event getters are common and which belong to one event class only.
    HashSet<String> durationGetters = new HashSet<String>(findGetters(GcDurationEventBase.class, true, blacklist));
    HashSet<String> generationalGetters = new HashSet<String>(findGetters(GcEventGenerational.class, true, blacklist));
    
    
    // for GcStatistic:
    ArrayList<String>[] statGetters = new ArrayList[statClasses.length];
    // Statistic classes contribute only their own declared getters, so a getter declared on
    // GcStatisticBase is not listed again for each subclass.
    for (int i = 0; i < statClasses.length; i++) {
      statGetters[i] = findGetters(statClasses[i], true, blacklist);
    }

    // for the GcEvents:
    ArrayList<String>[] eventGetters = new ArrayList[eventClasses.length];
    ArrayList<String>[] eventGetterGroups = new ArrayList[eventClasses.length];
    boolean[] isDuration = new boolean[eventClasses.length];
    boolean[] isGenerational = new boolean[eventClasses.length];
    // For each event class, derives a camel-case event name, collects its getters and assigns each
    // getter a group name at the same list position.
    for(int classIdx = 0; classIdx < eventClasses.length; classIdx++) {
      String className = eventClasses[classIdx].getSimpleName();
      int start = "GcEvent".length();
      // Drops the GcEvent prefix and lowercases the next letter: GcEventCmsMarking gives
      // cmsMarking and GcEventG1Cleanup gives g1Cleanup.
      String eventName = Character.toLowerCase(className.charAt(start)) + className.substring(start + 1);
      // Event classes use getMethods, so inherited public int and long getters such as duration,
      // CPU time and page faults are included for every event class.
      eventGetters[classIdx] = findGetters(eventClasses[classIdx], false, blacklist);
      eventGetterGroups[classIdx] = new ArrayList<String>(eventGetters[classIdx].size());
      isDuration[classIdx] = GcDurationEventBase.class.isAssignableFrom(eventClasses[classIdx]);
      isGenerational[classIdx] = GcEventGenerational.class.isAssignableFrom(eventClasses[classIdx]);
      // Counts the getters specific to this class by subtracting the sizes of the inherited
      // duration and generational sets, which requires each inherited getter to appear once in
      // this class's list. Example: 12 getters on a duration event with 5 duration getters leaves
      // 7.
      int specialGettersCount = eventGetters[classIdx].size();
      if(isDuration[classIdx]) {
        specialGettersCount -= durationGetters.size();
      }
      if(isGenerational[classIdx]) {
        specialGettersCount -= generationalGetters.size();
      }
      // Only duration events with more than three specific getters get split groups; all others
      // put every getter under the plain event name. For cmsMarking with split groups, a duration
      // getter stays in cmsMarking, a generational one goes to cmsMarking, generational, and the
      // rest to cmsMarking, cmsMarkingDetails.
      boolean ownGroup = (isDuration[classIdx] && (specialGettersCount > 3));
      for(String getter: eventGetters[classIdx]) {
        String groupName = eventName;
        if(ownGroup && !durationGetters.contains(getter)) {
          if(generationalGetters.contains(getter)) {
            groupName += ", generational";
          }
          else {
            groupName += ", " + eventName + "Details";
          }
        }
        eventGetterGroups[classIdx].add(groupName);
      }
    }

    
    
    // now, let's create all constants for the time series:
    ArrayList<TimeSeriesConstant> seriesIndexConstants = new ArrayList<TimeSeriesConstant>();
    // Statistic constants have unqualified names and are deduplicated by TimeSeriesConstant
    // equality, which compares getter and group only; with no group, the first class listing a
    // getter keeps it and later ones are skipped.
    for (int classIdx = 0; classIdx < statClasses.length; classIdx++) {
      Class<?> theClass = statClasses[classIdx];
      for (String getter : statGetters[classIdx]) {
        String constantName = getConstantFromMethodName(getter, theClass.getSimpleName(), false);
        TimeSeriesConstant constant = new TimeSeriesConstant(constantName, getter);
        if(!seriesIndexConstants.contains(constant)) {
          seriesIndexConstants.add(constant);
        }
      }
    }
    // Event constants are qualified with the event name and carry a group derived from it, so the
    // same getter on two event classes yields two distinct constants. The assert runs only when
    // assertions are enabled.
    for(int classIdx = 0; classIdx < eventClasses.length; classIdx++) {
      Class<?> theClass = eventClasses[classIdx];
      for (int i = 0; i < eventGetters[classIdx].size(); i++) {
        String getter = eventGetters[classIdx].get(i);
        String group = eventGetterGroups[classIdx].get(i);
        String constantName = getConstantFromMethodName(getter, theClass.getSimpleName(), true);
        TimeSeriesConstant constant = new TimeSeriesConstant(constantName, getter, group, true);
        assert (!seriesIndexConstants.contains(constant));
        seriesIndexConstants.add(constant);
      }
    }
    
    
    
    
    // Banner lines divide the console output into the three printed sections: constants, attribute
    // mapping and the createTimeSeries body.
    System.out.println("\n\n\n");
    System.out.println("##################### TimeSeries constants ############################");
    System.out.println("\n\n\n");
    
    // Custom series come after the generated ones, so each index is its position here plus the
    // number of generated constants. With 593 generated constants GC_INFO gets 593 and
    // BYTES_IN_PERM_DIFFERENCE 607, the indices createTimeSeries uses.
    String[][] customSeries = {{"GC_INFO", "The index for GC alerts of INFO level"},
                               {"GC_WARNING", "The index for GC alerts of WARNING level"},
                               {"GC_ERROR", "The index for GC alerts of ERROR level"},
                               {"CONCURRENT_GC_DURATION", "The index for concurrent GC duration ranges markers"},
                               {"PROMOTIONS_TO_OLD", "The index for number of bytes promoted to old"},
                               {"SURVIVING_YOUNG", "The index for the number of bytes that survived young GCs"},
                               {"SYSTEM_LOAD_AVERAGE", "The index for the system load average"},
                               {"VIRTUAL_CPU_UTILIZATION", "The index for the virtual CPU utilization"},
                               {"BYTES_IN_YOUNG_DIFFERENCE", "The difference of the number of bytes used in the young generation before and after this GC."},
                               {"BYTES_IN_TO_DIFFERENCE", "The difference of the number of bytes used in the to-space before and after this GC."},
                               {"BYTES_IN_FROM_DIFFERENCE", "The difference of the number of bytes used in the from-space before and after this GC."},
                               {"BYTES_IN_EDEN_DIFFERENCE", "The difference of the number of bytes used in the eden-space before and after this GC."},
                               {"BYTES_IN_OLD_DIFFERENCE", "The difference of the number of bytes used in the old generation before and after this GC."},
                               {"BYTES_IN_NON_PERM_DIFFERENCE", "The difference of the number of bytes used in the Java heap before and after this GC."},
                               {"BYTES_IN_PERM_DIFFERENCE", "The difference of the number of bytes used in the perm generation before and after this GC."},
    };

    
    // print out all constants:
    for (int i = 0; i < seriesIndexConstants.size(); i++) {
      // Each constant's value is its position in seriesIndexConstants, so the printed numbers
      // depend on the class order above and on the order reflection returns getters, which the
      // platform does not fix.
      TimeSeriesConstant constant = seriesIndexConstants.get(i);
      System.out.println("/**");
      System.out.println(" * The index for the time series holding the result of " + constant.getter + "()");
      System.out.println(" */");
      System.out.println("public static final int " + constant.name + " = " + i + ";");
      System.out.println();
    }
    
    for(int i=0; i < customSeries.length; i++) {
      System.out.println("/**");
      System.out.println(" * " + customSeries[i][1]);
      System.out.println(" */");
      // Custom indices continue after the last generated index without a gap.
      System.out.println("public static final int " + customSeries[i][0] + " = " + (i + seriesIndexConstants.size()) + ";");
      System.out.println();
    }
    System.out.println("/**");
    System.out.println(" * The number of series.");
    System.out.println(" */");
    // The total counts generated plus custom series; 593 plus 15 gives 608, the count getListTypes
    // reports.
    System.out.println("public static final int NR_OF_SERIES = " + (seriesIndexConstants.size() + customSeries.length) + ";");
    System.out.println();

    System.out.println("\n\n\n");
    System.out.println("############### TimeSeries to attribute mapping #####################");
    System.out.println("\n\n\n");
    
    for (int i = 0; i < seriesIndexConstants.size(); i++) {
      TimeSeriesConstant constant = seriesIndexConstants.get(i);
      // Attribute names use the corrected spelling: the getter minus get, passed through typoFixup
      // and then toConstantFormat. For example getReferenceEqueueingDuration maps to
      // REFERENCE_ENQUEUEING_DURATION.
      String attributeName = typoFixup(constant.getter.substring("get".length()));
      System.out.println("add(" + constant.name + ",");
      // Event constants are printed with their group name as a bare identifier in the add call;
      // statistic constants are printed without a group.
      if(constant.event) {
        System.out.println("    GcEventAttribute." + toConstantFormat(attributeName) + ", " + constant.groupName + ");");
      }
      else {
        System.out.println("    GcStatisticAttribute." + toConstantFormat(attributeName) + ");");
      }
    }
    
    
    System.out.println("\n\n\n");
    System.out.println("##################### createTimeSeries ############################");
    System.out.println("\n\n\n");

    // for GcStatistic:
    for (int classIdx = 0; classIdx < statClasses.length; classIdx++) {
      // Classes without getters are skipped so no empty block is printed.
      if(statGetters[classIdx].size() == 0) {
        continue;
      }
      String className = statClasses[classIdx].getSimpleName();
      // GcStatisticBase applies to every statistic, so its lines get no instanceof check and no
      // cast; qualify is false for all statistic constants because their names carry no class
      // prefix.
      if(classIdx == 0) {
        for (String getter : statGetters[classIdx]) {
          boolean qualify = false;
          String constantName = getConstantFromMethodName(getter, className, qualify);
          writeGetter(constantName, getter, null, "gcStatistic");
        }
      }
      else {
        // Every other statistic class gets its own instanceof block, and writeGetter casts to that
        // class inside it.
        System.out.println("\nif (gcStatistic instanceof " + className + ") {");
        for (String getter : statGetters[classIdx]) {
          boolean qualify = false;
          String constantName = getConstantFromMethodName(getter, className, qualify);
          writeGetter(constantName, getter, className, "gcStatistic");
        }
        System.out.println("}");
      }
    }
    System.out.println("\n");
    
    // for the GcEvents:
    System.out.println("\nfor(GcEventBase event : gcStatistic.getEvents()) {");
    // Prints one instanceof block per event class inside a single loop over the events, with
    // qualified constant names that match the constants printed above.
    for (int classIdx = 0; classIdx < eventClasses.length; classIdx++) {
      if(eventGetters[classIdx].size() == 0) {
        continue;
      }
      String className = eventClasses[classIdx].getSimpleName();
      System.out.println("\n    if (event instanceof " + className + ") {");
      for (String getter : eventGetters[classIdx]) {
        boolean qualify = true;
        String constantName = getConstantFromMethodName(getter, className, qualify);
        writeGetter(constantName, getter, className, "event");
      }
      System.out.println("    }");
    }
    System.out.println("}");
    
    
    System.out.println("\n\n\n");
    System.out.println("###################################################################");
    System.out.println("\n\n\n");
  }

  /**
   * Collects names of methods that start with get, return int or long and are not blacklisted, so
   * boolean, double, array and object getters are ignored. With justDeclared only the class's own
   * declared methods are scanned, otherwise all its public methods, inherited ones included. The
   * result keeps reflection's order, and overloads of one name would appear more than once.
   */
  private static ArrayList<String> findGetters(Class<?> theClass, boolean justDeclared, HashSet<String> blacklist) {
    ArrayList<String> getters = new ArrayList<String>();
    Method[] allMethods = justDeclared ? theClass.getDeclaredMethods() : theClass.getMethods();
    for(Method m: allMethods) {
      String getterName = m.getName();
      if(getterName.startsWith("get") &&
         ((m.getReturnType() == long.class) || (m.getReturnType() == int.class)) &&
         !blacklist.contains(getterName)) {
        getters.add(getterName);
      }
    }
    return getters;
  }
  
  /**
   * Spelling corrections for constant and attribute names; the getter call printed by writeGetter
   * keeps the original name. replaceAll takes a regular expression, but these patterns are plain
   * letters and match literally. Example: SizeOfNonCoalesableBlocksInOld becomes
   * SizeOfNonCoalescableBlocksInOld.
   */
  private static String typoFixup(String getterName) {
    String result = getterName.replaceAll("Equeue", "Enqueue");
    result = result.replaceAll("Coalesable", "Coalescable");
    result = result.replaceAll("MaxStopTheWorldDuration", "MaxPauseTime");
    return result;
  }

  /**
   * Prints one builders add statement for a getter. A null className prints a plain call on
   * instanceName, otherwise a cast to className.
   */
  private static void writeGetter(String constantName, String getterName, String className, String instanceName) {
    String indent = "    ";
    // Only the AfterGc suffix triggers guards; getters for the to, from, eden or young space also
    // check isConcurrent, the same guards createTimeSeries uses, and all other getters are printed
    // unguarded.
    boolean skipCheck = getterName.endsWith("AfterGc");
    boolean concurrentCheck = skipCheck &&
                              (getterName.contains("BytesInTo") ||
                              getterName.contains("BytesInFrom") ||
                              getterName.contains("BytesInEden") ||
                              getterName.contains("BytesInYoung"));
    if(skipCheck) {
      System.out.println(indent + "// we don't want to collect \"AfterGc\" data for skipped GCs...");
      if(concurrentCheck) {
        System.out.println(indent + "if (! (skipped || isConcurrent)) {");
      }
      else {
        System.out.println(indent + "if (!skipped) {");
      }
      indent += "    ";
    }
    // The getter call comes from getGetterCall, which appends a factor of 1000 for time values.
    System.out.println(indent + "builders[" + constantName + "].add(timeStampMicros,\n" + 
                         indent + "        " + (className == null ? instanceName + "." : "((" + className + ") " + instanceName + ").") + getGetterCall(getterName) + ");");
    if(skipCheck) {
      // Removes the four spaces added for the guard so the closing brace lines up with the opening
      // if.
      indent = indent.substring(0, indent.length() - 4);
      System.out.println(indent + "}");
    }
  }

  /**
   * Builds an index constant name from a getter: strips the three-letter get prefix, fixes
   * spelling and converts to upper case with underscores, optionally prefixed by the class name
   * minus GcEvent or GcStatistic. Example: getNrOfCardsCleaned on GcEventCmsMarking with qualify
   * gives CMS_MARKING_NR_OF_CARDS_CLEANED.
   */
  private static String getConstantFromMethodName(String name, String className, boolean qualify) {
    String getterName = name.substring(3);
    StringBuilder indexConstantName = new StringBuilder();
    if (qualify) {
      if (className.startsWith("GcEvent")) {
        String eventName = className.substring("GcEvent".length());
        indexConstantName.append(GcTimeSeriesCollectionImpl.toConstantFormat(eventName));
        indexConstantName.append('_');
      }
      else if (className.startsWith("GcStatistic")) {
        String gcType = className.substring("GcStatistic".length());
        indexConstantName.append(GcTimeSeriesCollectionImpl.toConstantFormat(gcType));
        indexConstantName.append('_');
      }
      else {
        // A class with neither prefix gets no prefix at all; the assert flags it only when
        // assertions are enabled.
        assert(false);
      }
    }
    indexConstantName.append(GcTimeSeriesCollectionImpl.toConstantFormat(typoFixup(getterName)));
    String result = indexConstantName.toString();
    return result;
  }

  /**
   * Converts camel case to upper case with underscores: one goes before a capital unless the
   * previous character was a capital, before a digit after a lower-case letter, and before any
   * other character after a digit. Examples: Phase1Duration gives PHASE_1_DURATION, G1Cleanup
   * gives G1_CLEANUP, BytesWastedByTLABsBeforeGc gives BYTES_WASTED_BY_TLABS_BEFORE_GC, and
   * PLABSize gives PLABSIZE because a capital after a capital never splits.
   */
  private static String toConstantFormat(String input) {
    StringBuilder result = new StringBuilder();
    // lastWasLower starts true, but every underscore test also requires a position above 0, so
    // nothing is ever placed before the first character.
    boolean lastWasLower = true, lastWasDigit = false, lastWasUpper = false;
    for (int ii = 0; ii < input.length(); ii++) {
      char c = input.charAt(ii);
      if (Character.isUpperCase(c)) {
        if (!lastWasUpper && (ii != 0)) {
          result.append('_');
        }
        result.append(c);
        lastWasUpper = true;
        lastWasLower = false;
        lastWasDigit = false;
      }
      else if (Character.isDigit(c)) {
        if (lastWasLower && (ii != 0)) {
          result.append('_');
        }
        result.append(c);
        lastWasUpper = false;
        lastWasLower = false;
        lastWasDigit = true;
      }
      else {
        if (lastWasDigit && (ii != 0)) {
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
   * Produces the call text for a getter and appends a factor of 1000 when the lower-cased name
   * contains duration, or contains time but not timestamp. getCpuTime and
   * getSoftReferenceMaxLastUsedTime get the factor, getNrOfThreads does not.
   */
  private static String getGetterCall(String getterName) {
    StringBuilder result = new StringBuilder();
    result.append(getterName);
    result.append("()");
    String tmp = getterName.toLowerCase();
    if(tmp.contains("duration") || (tmp.contains("time") && !tmp.contains("timestamp"))) {
      result.append(" * 1000");
    }
    return result.toString();
  }

  

  /**
   * Describes one generated series: its constant name, the getter that feeds it, its group (null
   * for statistic series) and whether it comes from an event class.
   */
  private static class TimeSeriesConstant {

    final String name;
    final String getter;
    final String groupName;
    /**
     * Read directly by main when printing the mapping; the enclosing class may access a nested
     * class's private field.
     */
    private boolean event;
    
    /**
     * Statistic form: no group and not an event.
     */
    public TimeSeriesConstant(String constantName, String getterName) {
      this(constantName, getterName, null, false);
    }
    
    public TimeSeriesConstant(String constant, String getter, String group, boolean event) {
      this.name = constant;
      this.getter = getter;
      this.groupName = group;
      this.event = event;
    }

    /**
     * Consistent with equals: XOR of the getter hash and the group hash, or 0 for a null group, so
     * the constant name and the event flag play no part.
     */
    @Override
    public int hashCode() {
      return getter.hashCode() ^ ((groupName != null) ? groupName.hashCode() : 0);
    }

    @Override
    public boolean equals(Object obj) {
      if(this == obj) {
        return true;
      }
      if((obj != null) && (obj instanceof TimeSeriesConstant)) {
        TimeSeriesConstant other = (TimeSeriesConstant) obj;
        // Two constants are equal when their getters match and their groups are both null or
        // equal; constants with different names but the same getter and group count as duplicates.
        return getter.equals(other.getter) && (((groupName == null) && (other.groupName == null)) || ((groupName != null) && groupName.equals(other.groupName)));
      }
      return false;
    }

  }

}
