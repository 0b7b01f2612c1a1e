/*
 * Defines the catalogue of per-event garbage-collection statistics that can be read as table
 * columns. Each enum constant wraps an anonymous getter that casts a GcEventBase to the event
 * subtype holding the value, then reads it or derives it, scaling most time values by a constant
 * factor. The four private getter bases turn one typed read into the common Getter operations:
 * type code, long, string and long array. Callers can therefore ask any constant for a value
 * without knowing the event class. A per-constant BiPredicate, consulted through isApplicable,
 * hides columns that a session's system info rules out, and column tags are built from a fixed
 * prefix plus the constant name.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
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
import com.sap.jvm.profiling.memory.event.GcEventG1RootScanning;
import com.sap.jvm.profiling.memory.event.GcEventGenerational;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcMarkSweep;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcParallelCompact;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcScavenge;
import com.sap.jvm.profiling.memory.event.GcEventParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcEventParallelSmallGcForcedFullGc;
import com.sap.jvm.profiling.memory.event.GcEventReferenceHandling;
import com.sap.jvm.profiling.memory.event.GcEventSerialNewGc;
import com.sap.jvm.profiling.memory.event.GcEventSkippedGc;
import com.sap.jvm.profiling.memory.event.GcEventTenuredGc;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;

import java.util.Arrays;
import java.util.function.BiPredicate;

/**
 * Constant names double as column identifiers through getColumnTag, so renaming a constant changes
 * the tag that consumers see. Each constant's getter expects a particular set of event subtypes.
 * Most constants cast directly, so an event of another class fails with ClassCastException.
 * Constants that accept several subtypes test them with instanceof in order and throw
 * IllegalArgumentException when none match.
 */
public enum GcEventStatisticValueElement implements StatisticValueElement 
{
  /**
   * Needs no cast because the timestamp lives on GcEventBase itself, so this column can be read
   * from any event. The value is passed through unscaled, unlike the duration columns below.
   */
  TIME_STAMP (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return event.getTimestamp();
    }
  }),
  /**
   * Stores the ordinal of the event's type enum rather than a name. Reordering or inserting
   * constants in that enum therefore changes the number recorded for the same kind of event, and
   * any stored or compared values would shift.
   */
  EVENT_TYPE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return event.getGcEventType().ordinal();
    }
  }),
  /**
   * Only duration events carry CPU time. Any other GcEventBase fails the cast with
   * ClassCastException, not the IllegalArgumentException used by the multi-type constants. The raw
   * value is multiplied by 1000 in long arithmetic, so a reported 7 becomes 7000.
   */
  CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcDurationEventBase) event).getCpuTime() * 1000L;
    }
  }),
  /**
   * Same cast and the same factor of 1000 as CPU_TIME, so both columns are on one scale and can be
   * compared directly. A raw duration of 12 yields 12000.
   */
  DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcDurationEventBase) event).getDuration() * 1000L;
    }
  }),
  /**
   * Page-fault counts are plain counts and are returned without the factor of 1000 applied to the
   * time columns. All three fault columns read duration events.
   */
  PAGE_FAULTS (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcDurationEventBase) event).getPageFaults();
    }
  }), 
  /**
   * Major and minor faults are separate reads from the event. Nothing here derives one from the
   * total in PAGE_FAULTS or checks that they add up to it.
   */
  MAJOR_PAGE_FAULTS (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcDurationEventBase) event).getMajorPageFaults();
    }
  }), 
  MINOR_PAGE_FAULTS (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcDurationEventBase) event).getMinorPageFaults();
    }
  }), 
  /**
   * This constant and the four after it read only GcEventCmsAborted. Any other event type throws
   * ClassCastException from the cast.
   */
  FULL_GCS_SINCE_CONC_GC (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventCmsAborted) event).getFullGcsSinceConcGc();
    }
  }), 
  FULL_GCS_BEFORE_COMPACTION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventCmsAborted) event).getFullGcsBeforeCompaction();
    }
  }), 
  /**
   * As a BooleanGetter, this column reports 1 or 0 through getValue and "true" or "false" through
   * getStringValue.
   */
  IS_USER_REQUESTED (new BooleanGetter()
  {
    @Override
    public boolean getBool(GcEventBase event)
    {
      return ((GcEventCmsAborted) event).isUserRequested();
    }
  }),
  IS_INCREMENTAL_COLLECTION_WILL_FAIL (new BooleanGetter()
  {
    @Override
    public boolean getBool(GcEventBase event)
    {
      return ((GcEventCmsAborted) event).isIncrementalCollectionWillFail();
    }
  })
  ,
  /**
   * Unlike the CMS-only flags above, this one also accepts G1 mark-sweep events. The two
   * instanceof tests pick the matching cast, and any other event type throws
   * IllegalArgumentException instead of failing inside a cast.
   */
  IS_CLEAR_SOFTREFS (new BooleanGetter()
  {
    @Override
    public boolean getBool(GcEventBase event)
    {
      if (event instanceof GcEventCmsAborted)
      {
        return ((GcEventCmsAborted) event).isClearSoftRefs();
      }
      else if (event instanceof GcEventG1MarkSweepGc)
      {
        return ((GcEventG1MarkSweepGc) event).isClearSoftRefs();
      }
      throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * Reads only the forced-full-GC event of the parallel small collector. Other types fail the
   * cast.
   */
  AVERAGE_PROMOTED (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventParallelSmallGcForcedFullGc) event).getAveragePromoted();
    }
  })
  ,
  /**
   * Like EVENT_TYPE, this records the ordinal of the skip reason, so the stored number depends on
   * the declaration order of that reason enum.
   */
  SKIPPED_REASON (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventSkippedGc) event).getReason().ordinal();
    }
  })
  ,
  /**
   * The only string-typed column. Its StringGetter base throws UnsupportedOperationException from
   * getValue and getArrayValue, so numeric consumers must check getType for TYPE_STRING before
   * reading it.
   */
  CAUSING_OBJECT_TYPE (new StringGetter()
  {
    @Override
    public String getStringValue(GcEventBase event)
    {
      return ((GcEventYoungGenPromotionFailure) event).getCausingObjectType();
    }
  })
  ,
  /**
   * Reads the size recorded on a young-generation promotion-failure event. The value is a raw long
   * with no scaling.
   */
  CAUSING_OBJECT_SIZE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventYoungGenPromotionFailure) event).getCausingObjectSize();
    }
  })
  ,
  /**
   * Five event classes report this value. The tests run in order and the first matching instanceof
   * supplies the value, so if one listed class extends another, the earlier branch wins. Unlisted
   * types throw IllegalArgumentException.
   */
  LARGEST_CONTIGUOUS_BLOCK_IN_OLD (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      if (event instanceof GcEventYoungGenPromotionFailure)
      {
        return ((GcEventYoungGenPromotionFailure) event).getLargestContiguousBlockInOld();
      }
      else if (event instanceof GcEventParallelNewGc)
      {
        return ((GcEventParallelNewGc) event).getLargestContiguousBlockInOld();
      }
      else if (event instanceof GcEventSerialNewGc)
      {
        return ((GcEventSerialNewGc) event).getLargestContiguousBlockInOld();
      }
      else if (event instanceof GcEventTenuredGc)
      {
        return ((GcEventTenuredGc) event).getLargestContiguousBlockInOld();
      }
      else if (event instanceof GcEventCmsSweeping)
      {
        return ((GcEventCmsSweeping) event).getLargestContiguousBlockInOld();
      }
      throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * This constant and the next two read only promotion-failure events.
   */
  FAILED_PROMOTIONS_COUNT (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventYoungGenPromotionFailure) event).getFailedPromotionsCount();
    }
  })
  ,
  PROMOTION_FAILURE_NR (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventYoungGenPromotionFailure) event).getPromotionFailureNr();
    }
  })
  ,
  /**
   * The timestamp is returned as stored, on the same footing as TIME_STAMP, with no scaling.
   */
  FIRST_PROMOTION_FAILURE_TIMESTAMP (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventYoungGenPromotionFailure) event).getFirstPromotionFailureTimestamp();
    }
  })
  ,
  /**
   * The assert only runs when assertions are enabled. Without them, a wrong event type still
   * fails, but with ClassCastException at the cast on the next line.
   */
  NR_OF_NON_ARRAY_CLASSES_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase1;
      return ((GcEventClassunloadingPhase1) event).getNrOfNonArrayClassesBefore();
    }
  })
  ,
  NR_OF_NON_ARRAY_CLASSES_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase1;
      return ((GcEventClassunloadingPhase1) event).getNrOfNonArrayClassesAfter();
    }
  })
  ,
  /**
   * Derived as before minus after rather than read from the event. For example, 1200 classes
   * before and 1150 after gives 50. The result goes negative if the after count is the larger.
   */
  NR_OF_UNLOADED_NON_ARRAY_CLASSES (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase1;
      GcEventClassunloadingPhase1 cue = (GcEventClassunloadingPhase1) event;
      return (cue.getNrOfNonArrayClassesBefore() - cue.getNrOfNonArrayClassesAfter());
    }
  })
  ,
  /**
   * The array-class counters mirror the non-array ones and use the same phase-1 class-unloading
   * event.
   */
  NR_OF_ARRAY_CLASSES_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase1;
      return ((GcEventClassunloadingPhase1) event).getNrOfArrayClassesBefore();
    }
  })
  ,
  NR_OF_ARRAY_CLASSES_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase1;
      return ((GcEventClassunloadingPhase1) event).getNrOfArrayClassesAfter();
    }
  })
  ,
  /**
   * Same derivation as the non-array count: 300 array classes before and 280 after gives 20.
   */
  NR_OF_UNLOADED_ARRAY_CLASSES (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase1;
      GcEventClassunloadingPhase1 cue = (GcEventClassunloadingPhase1) event;
      return (cue.getNrOfArrayClassesBefore() - cue.getNrOfArrayClassesAfter());
    }
  })
  ,
  /**
   * Metaspace and class-space columns all read the phase-2 class-unloading event, guarded by the
   * same assert-then-cast pattern.
   */
  METASPACE_USED_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      return ((GcEventClassunloadingPhase2) event).getMetaspaceUsedBefore();
    }
  })
  ,
  METASPACE_USED_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      return ((GcEventClassunloadingPhase2) event).getMetaspaceUsedAfter();
    }
  })
  ,
  /**
   * The BEFORE_AND_AFTER columns compute after minus before, a signed change. Used metaspace going
   * from 5000 to 4200 gives -800.
   */
  METASPACE_USED_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2) event;
      return (clunl.getMetaspaceUsedAfter() - clunl.getMetaspaceUsedBefore());
    }
  })
  ,
  /**
   * This is the opposite sign of METASPACE_USED_BEFORE_AND_AFTER, so the same 5000 to 4200 example
   * yields 800 freed. Keep the two subtractions mirrored if either changes.
   */
  BYTES_FREED_IN_METASPACE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2) event;
      return (clunl.getMetaspaceUsedBefore() - clunl.getMetaspaceUsedAfter());
    }
  })
  ,
  /**
   * Committed sizes are read separately from used sizes. Nothing here links the two.
   */
  METASPACE_COMMITTED_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      return ((GcEventClassunloadingPhase2) event).getMetaspaceCommittedBefore();
    }
  })
  ,
  METASPACE_COMMITTED_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      return ((GcEventClassunloadingPhase2) event).getMetaspaceCommittedAfter();
    }
  })
  ,
  /**
   * Signed change of committed metaspace, after minus before. It is positive when committed memory
   * grew during the collection.
   */
  BYTES_COMMITTED_IN_METASPACE_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2) event;
      return (clunl.getMetaspaceCommittedAfter() - clunl.getMetaspaceCommittedBefore());
    }
  })
  ,
  /**
   * The class-space columns repeat the metaspace pattern on the class-space fields of the same
   * phase-2 event.
   */
  CLASS_SPACE_USED_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      return ((GcEventClassunloadingPhase2) event).getClassSpaceUsedBefore();
    }
  })
  ,
  CLASS_SPACE_USED_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      return ((GcEventClassunloadingPhase2) event).getClassSpaceUsedAfter();
    }
  })
  ,
  /**
   * After minus before. For example, 900 before and 1000 after gives +100.
   */
  CLASS_SPACE_USED_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2) event;
      return (clunl.getClassSpaceUsedAfter() - clunl.getClassSpaceUsedBefore());
    }
  })
  ,
  /**
   * Before minus after, the negation of CLASS_SPACE_USED_BEFORE_AND_AFTER. The 900 to 1000 example
   * gives -100 here.
   */
  BYTES_FREED_IN_CLASS_SPACE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2) event;
      return (clunl.getClassSpaceUsedBefore() - clunl.getClassSpaceUsedAfter());
    }
  })
  ,
  CLASS_SPACE_COMMITTED_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      return ((GcEventClassunloadingPhase2) event).getClassSpaceCommittedBefore();
    }
  })
  ,
  CLASS_SPACE_COMMITTED_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      return ((GcEventClassunloadingPhase2) event).getClassSpaceCommittedAfter();
    }
  })
  ,
  /**
   * Signed change of committed class space, after minus before, with no matching freed column.
   */
  BYTES_COMMITTED_IN_CLASS_SPACE_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      assert event instanceof GcEventClassunloadingPhase2;
      GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2) event;
      return (clunl.getClassSpaceCommittedAfter() - clunl.getClassSpaceCommittedBefore());
    }
  })
  ,
  /**
   * Unlike the other time columns, this one is scaled by 1,000,000 rather than 1000, so a raw
   * value of 2 becomes 2,000,000. Consumers sharing one scale with other columns must account for
   * the different factor.
   */
  SOFT_REFERENCE_MAX_LAST_USED_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferenceMaxLastUsedTime() * 1000000L;
    }
  })
  ,
  /**
   * The reference-handling counters that follow read GcEventReferenceHandling with a plain cast.
   * Other event types throw ClassCastException.
   */
  SOFT_REFERENCES_FOUND (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferencesFound();
    }
  })
  ,
  SOFT_REFERENCES_RESURRECTED_BY_POLICY (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferencesResurrectedByPolicy();
    }
  })
  ,
  SOFT_REFERENCES_CLEARED (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferencesCleared();
    }
  })
  ,
  SOFT_REFERENCES_NOT_CLEARED (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferencesNotCleared();
    }
  })
  ,
  /**
   * Derived rather than stored: found minus cleared minus not-cleared. For example, 10 found, 3
   * cleared and 2 not cleared leaves 5. The result is negative if the event's counters exceed
   * found.
   */
  SOFT_REFERENCES_LIVE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventReferenceHandling rh = (GcEventReferenceHandling)event;
      return (rh.getSoftReferencesFound() - rh.getSoftReferencesCleared() - rh.getSoftReferencesNotCleared());
    }
  })
  ,
  SOFT_REFERENCES_ENQUEUED (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferencesEnqueued();
    }
  })
  ,
  /**
   * These four counters break down references by kind as seen during the soft-reference pass. The
   * following groups repeat the breakdown for the final and phantom passes.
   */
  SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferencesFoundInSoftReferenceHandling();
    }
  })
  ,
  WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getWeakReferencesFoundInSoftReferenceHandling();
    }
  })
  ,
  FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getFinalReferencesFoundInSoftReferenceHandling();
    }
  })
  ,
  PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getPhantomReferencesFoundInSoftReferenceHandling();
    }
  })
  ,
  /**
   * Weak-reference counters read the same event as the soft ones.
   */
  WEAK_REFERENCES_FOUND(new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getWeakReferencesFound();
    }
  })
  ,
  WEAK_REFERENCES_CLEARED (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getWeakReferencesCleared();
    }
  })
  ,
  /**
   * Weak references have no not-cleared counter, so live is found minus cleared only. For example,
   * 40 found and 35 cleared gives 5.
   */
  WEAK_REFERENCES_LIVE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventReferenceHandling rh = (GcEventReferenceHandling)event;
      return (rh.getWeakReferencesFound() - rh.getWeakReferencesCleared());
    }
  })
  ,
  WEAK_REFERENCES_ENQUEUED (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getWeakReferencesEnqueued();
    }
  })
  ,
  FINAL_REFERENCES_FOUND (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getFinalReferencesFound();
    }
  })
  ,
  /**
   * For final references, live is found minus enqueued rather than minus cleared. For example, 8
   * found and 6 enqueued gives 2.
   */
  FINAL_REFERENCES_LIVE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventReferenceHandling rh = (GcEventReferenceHandling)event;
      return (rh.getFinalReferencesFound() - rh.getFinalReferencesEnqueued());
    }
  })
  ,
  FINAL_REFERENCES_ENQUEUED (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getFinalReferencesEnqueued();
    }
  })
  ,
  SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferencesFoundInFinalReferenceHandling();
    }
  })
  ,
  WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getWeakReferencesFoundInFinalReferenceHandling();
    }
  })
  ,
  FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getFinalReferencesFoundInFinalReferenceHandling();
    }
  })
  ,
  PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getPhantomReferencesFoundInFinalReferenceHandling();
    }
  })
  ,
  PHANTOM_REFERENCES_FOUND (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getPhantomReferencesFound();
    }
  })
  ,
  /**
   * Same rule as FINAL_REFERENCES_LIVE: found minus enqueued. For example, 4 found and 4 enqueued
   * gives 0.
   */
  PHANTOM_REFERENCES_LIVE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventReferenceHandling rh = (GcEventReferenceHandling)event;
      return (rh.getPhantomReferencesFound() - rh.getPhantomReferencesEnqueued());
    }
  })
  ,
  PHANTOM_REFERENCES_ENQUEUED (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getPhantomReferencesEnqueued();
    }
  })
  ,
  SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferencesFoundInPhantomReferenceHandling();
    }
  })
  ,
  WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getWeakReferencesFoundInPhantomReferenceHandling();
    }
  })
  ,
  FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getFinalReferencesFoundInPhantomReferenceHandling();
    }
  })
  ,
  PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getPhantomReferencesFoundInPhantomReferenceHandling();
    }
  })
  ,
  /**
   * Preprocessing counts exist on reference-handling events and on both CMS precleaning variants.
   * The first matching instanceof picks the cast, and other types throw IllegalArgumentException.
   * The next two constants use the same three-way dispatch.
   */
  SOFT_REFERENCES_FOUND_IN_PREPROCESSING(new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      if (event instanceof GcEventReferenceHandling)
      {
        return ((GcEventReferenceHandling) event).getSoftReferencesFoundInPreprocessing();
      }
      else if (event instanceof GcEventCmsAbortablePrecleaning)
      {
        return ((GcEventCmsAbortablePrecleaning) event).getSoftReferencesFoundInPreprocessing();
      }
      else if (event instanceof GcEventCmsPrecleaning)
      {
        return ((GcEventCmsPrecleaning) event).getSoftReferencesFoundInPreprocessing();
      }
      throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      if (event instanceof GcEventReferenceHandling)
      {
        return ((GcEventReferenceHandling) event).getDeadSoftReferencesFoundInPreprocessing();
      }
      else if (event instanceof GcEventCmsAbortablePrecleaning)
      {
        return ((GcEventCmsAbortablePrecleaning) event).getDeadSoftReferencesFoundInPreprocessing();
      }
      else if (event instanceof GcEventCmsPrecleaning)
      {
        return ((GcEventCmsPrecleaning) event).getDeadSoftReferencesFoundInPreprocessing();
      }
      throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      if (event instanceof GcEventReferenceHandling)
      {
        return ((GcEventReferenceHandling) event).getSoftReferencesResurrectedInPreprocessing();
      }
      else if (event instanceof GcEventCmsAbortablePrecleaning)
      {
        return ((GcEventCmsAbortablePrecleaning) event).getSoftReferencesResurrectedInPreprocessing();
      }
      else if (event instanceof GcEventCmsPrecleaning)
      {
        return ((GcEventCmsPrecleaning) event).getSoftReferencesResurrectedInPreprocessing();
      }
      throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * Each handling duration and CPU time below is scaled by 1000, matching DURATION and CPU_TIME,
   * so a raw 3 becomes 3000.
   */
  SOFT_REFERENCE_HANDLING_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferenceHandlingDuration() * 1000L;
    }
  })
  ,
  SOFT_REFERENCE_HANDLING_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getSoftReferenceHandlingCpuTime() * 1000L;
    }
  })
  ,
  WEAK_REFERENCE_HANDLING_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getWeakReferenceHandlingDuration() * 1000L;
    }
  })
  ,
  WEAK_REFERENCE_HANDLING_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getWeakReferenceHandlingCpuTime() * 1000L;
    }
  })
  ,
  FINAL_REFERENCE_HANDLING_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getFinalReferenceHandlingDuration() * 1000L;
    }
  })
  ,
  FINAL_REFERENCE_HANDLING_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getFinalReferenceHandlingCpuTime() * 1000L;
    }
  })
  ,
  PHANTOM_REFERENCE_HANDLING_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getPhantomReferenceHandlingDuration() * 1000L;
    }
  })
  ,
  PHANTOM_REFERENCE_HANDLING_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getPhantomReferenceHandlingCpuTime() * 1000L;
    }
  })
  ,
  /**
   * The JNI weak handling times follow the same factor of 1000 as the other per-kind handling
   * times.
   */
  JNIWEAK_REFERENCE_HANDLING_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getJNIWeakReferenceHandlingDuration() * 1000L;
    }
  })
  ,
  JNIWEAK_REFERENCE_HANDLING_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getJNIWeakReferenceHandlingCpuTime() * 1000L;
    }
  })
  ,
  /**
   * The transition timings use the same factor of 1000 as every other duration here except
   * SOFT_REFERENCE_MAX_LAST_USED_TIME.
   */
  TRANSITION_TO_SINGLE_THREADING_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getTransitionToSingleThreadingDuration() * 1000L;
    }
  })
  ,
  TRANSITION_TO_SINGLE_THREADING_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getTransitionToSingleThreadingCpuTime() * 1000L;
    }
  })
  ,
  /**
   * Alive and dead JNI weak counts are raw counts, read without scaling.
   */
  JNIWEAK_REFS_ALIVE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getJNIWeakRefsAlive();
    }
  })
  ,
  JNIWEAK_REFS_DEADS (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventReferenceHandling) event).getJNIWeakRefsDeads();
    }
  })
  ,
  /**
   * Generational heap columns cast to GcEventGenerational. Events outside that hierarchy throw
   * ClassCastException.
   */
  BYTES_IN_EDEN_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInEdenBefore();
    }
  })
  ,
  BYTES_IN_EDEN_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInEdenAfter();
    }
  })
  , 
  /**
   * Signed change, after minus before. Eden going from 800 to 100 gives -700.
   */
  BYTES_IN_EDEN_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInEdenAfter() - gen.getBytesInEdenBefore());
    }
  })
  ,
  /**
   * Before minus after, so the same 800 to 100 example gives 700. This is always the negation of
   * BYTES_IN_EDEN_BEFORE_AND_AFTER.
   */
  FREED_IN_EDEN (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInEdenBefore() - gen.getBytesInEdenAfter());
    }
  })
  ,
  /**
   * The from-space columns repeat the eden pattern on the from-space fields.
   */
  BYTES_IN_FROM_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInFromBefore();
    }
  })
  ,
  BYTES_IN_FROM_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInFromAfter();
    }
  })
  ,
  /**
   * After minus before: from-space going from 50 to 120 gives +70.
   */
  BYTES_IN_FROM_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInFromAfter() - gen.getBytesInFromBefore());
    }
  })
  ,
  FREED_IN_FROM (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInFromBefore() - gen.getBytesInFromAfter());
    }
  })
  ,
  /**
   * The to-space columns repeat the same before, after, change and freed quartet.
   */
  BYTES_IN_TO_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInToBefore();
    }
  })
  ,
  BYTES_IN_TO_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInToAfter();
    }
  })
  ,
  BYTES_IN_TO_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInToAfter() - gen.getBytesInToBefore());
    }
  })
  ,
  FREED_IN_TO (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInToBefore() - gen.getBytesInToAfter());
    }
  })
  ,
  /**
   * Young totals are not stored on the event. They are the sum of eden, from and to, so 800 + 50 +
   * 0 gives 850.
   */
  BYTES_IN_YOUNG_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInEdenBefore() + gen.getBytesInFromBefore() + gen.getBytesInToBefore());
    }
  })
  ,
  /**
   * Same sum over the after values. With 100 + 0 + 120 the result is 220.
   */
  BYTES_IN_YOUNG_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInEdenAfter() + gen.getBytesInFromAfter() + gen.getBytesInToAfter());
    }
  })
  ,
  /**
   * Young after-sum minus young before-sum. Continuing the example, 220 - 850 gives -630.
   */
  BYTES_IN_YOUNG_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return ( gen.getBytesInEdenAfter() + gen.getBytesInFromAfter() + gen.getBytesInToAfter() -
              (gen.getBytesInEdenBefore() + gen.getBytesInFromBefore() + gen.getBytesInToBefore()));
    }
  })
  ,
  /**
   * Computes both sums into locals and returns their difference. The same example yields 850 - 220
   * = 630, the negation of BYTES_IN_YOUNG_BEFORE_AND_AFTER.
   */
  FREED_IN_YOUNG (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      long before = gen.getBytesInEdenBefore() + gen.getBytesInFromBefore() + gen.getBytesInToBefore();
      long after = gen.getBytesInEdenAfter() + gen.getBytesInFromAfter() + gen.getBytesInToAfter();
      return (before - after);
    }
  })
  ,
  BYTES_IN_OLD_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInOldBefore();
    }
  })
  ,
  /**
   * Unlike BYTES_IN_OLD_BEFORE and BYTES_IN_OLD_AFTER, this single value comes from the CMS
   * initial-marking event, not a generational one.
   */
  BYTES_IN_OLD (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventCmsInitialMarking) event).getBytesInOld();
    }
  })
  ,
  BYTES_IN_OLD_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInOldAfter();
    }
  })
  ,
  /**
   * After minus before for the old generation, with the same sign convention as the young columns.
   */
  BYTES_IN_OLD_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInOldAfter() - gen.getBytesInOldBefore());
    }
  })
  ,
  /**
   * Generational events derive freed bytes as before minus after, while CMS sweeping events carry
   * a stored value. For example, old going from 3000 to 2600 gives 400. Other types throw
   * IllegalArgumentException.
   */
  BYTES_FREED_IN_OLD (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      if (event instanceof GcEventGenerational)
      {
        GcEventGenerational gen = (GcEventGenerational) event;
        return (gen.getBytesInOldBefore() - gen.getBytesInOldAfter());
      }
      else if (event instanceof GcEventCmsSweeping)
      {
        return ((GcEventCmsSweeping) event).getBytesFreedInOld();
      }
      throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * Applicable only when the session's system info reports a GC statistic version below 1. The
   * event-type argument is ignored, so the check depends on the session alone.
   */
  BYTES_IN_PERM_BEFORE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInPermBefore();
    }
  }
  , (ProfilingSession session, GcType gct) -> session.getSystemInfo().gcStatisticVersion() < 1
  )
  ,
  /**
   * Read from CMS initial marking. Unlike the generational perm columns, this one carries no
   * version predicate and so is always applicable.
   */
  PERM_USED (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventCmsInitialMarking) event).getPermUsed();
    }
  })
  ,
  BYTES_IN_PERM_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      return ((GcEventGenerational) event).getBytesInPermAfter();
    }
  }, (ProfilingSession session, GcType gct) -> session.getSystemInfo().gcStatisticVersion() < 1
  )
  ,
  /**
   * After minus before for perm, gated by the same version predicate as the other generational
   * perm columns.
   */
  BYTES_IN_PERM_BEFORE_AND_AFTER (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      GcEventGenerational gen = (GcEventGenerational) event;
      return (gen.getBytesInPermAfter() - gen.getBytesInPermBefore());
    }
  }, (ProfilingSession session, GcType gct) -> session.getSystemInfo().gcStatisticVersion() < 1
  )
  ,
  /**
   * Same two-way dispatch as BYTES_FREED_IN_OLD, applied to perm: derived for generational events
   * and read directly for CMS sweeping.
   */
  BYTES_FREED_IN_PERM (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
      if (event instanceof GcEventGenerational)
      {
        GcEventGenerational gen = (GcEventGenerational) event;
        return (gen.getBytesInPermBefore() - gen.getBytesInPermAfter());
      }
      else if (event instanceof GcEventCmsSweeping)
      {
        return ((GcEventCmsSweeping) event).getBytesFreedInPerm();
      }
      throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  }, (ProfilingSession session, GcType gct) -> session.getSystemInfo().gcStatisticVersion() < 1
  )
  ,
  /**
   * Returns every load-average entry as a long array scaled by 1000 and rounded. The array length
   * follows whatever getLoad returns.
   */
  SYSTEM_LOAD_AVERAGE (new LongArrayGetter()
  {
    @Override
    public long[] getArrayValue(GcEventBase event)
    {
      // getLoad chooses among six event classes and throws IllegalArgumentException for any other
      // type.
      double[] load = getLoad(event);
      long[] result = new long[load.length];
      for (int i = 0; i < result.length; i++)
      {
        // Multiplying by 1000 before Math.round keeps three decimals in integer form. For example,
        // a load of 0.4567 becomes 456.7, which rounds to 457.
        result[i] = Math.round(load[i] * 1000.0);
      }
      return result;
    }
  })
  ,
  /**
   * Picks index 0 of the load array. The 5- and 15-minute columns read indexes 1 and 2, so an
   * array shorter than three entries throws ArrayIndexOutOfBoundsException.
   */
  SYSTEM_LOAD_1MIN_AVERAGE (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        double[] load = getLoad(event);
        return Math.round(load[0] * 1000.0);
      }
  })
  ,
  /**
   * Index 1 of the same array, with the same times-1000 rounding.
   */
  SYSTEM_LOAD_5MIN_AVERAGE (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        double[] load = getLoad(event);
        return Math.round(load[1] * 1000.0);
      }
  })
  ,
  /**
   * Index 2 of the same array. It needs at least three entries.
   */
  SYSTEM_LOAD_15MIN_AVERAGE (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        double[] load = getLoad(event);
        return Math.round(load[2] * 1000.0);
      }
  })
  ,
  /**
   * Accepts the same six event classes as getLoad but has its own dispatch. Adding a class to one
   * does not add it to the other.
   */
  VIRTUAL_CPU_UTILIZATION (new LongArrayGetter()
  {
      @Override  
      public long[] getArrayValue(GcEventBase event)
      {
         double[] values;
         if (event instanceof GcEventGenerational)
         {
           values = ((GcEventGenerational) event).getVirtualCpuUtilization();
         }
         else if (event instanceof GcEventCmsFinalMarking)
         {
           values = ((GcEventCmsFinalMarking) event).getVirtualCpuUtilization();
         }
         else if (event instanceof GcEventCmsInitialMarking)
         {
           values = ((GcEventCmsInitialMarking) event).getVirtualCpuUtilization();
         }
         else if (event instanceof GcEventG1Cleanup)
         {
           values = ((GcEventG1Cleanup) event).getVirtualCpuUtilization();
         }
         else if (event instanceof GcEventG1FinalMarking)
         {
           values = ((GcEventG1FinalMarking) event).getVirtualCpuUtilization();
         }
         else if (event instanceof GcEventG1InitialMarking)
         {
           values = ((GcEventG1InitialMarking) event).getVirtualCpuUtilization();
         }
         else
           throw new IllegalArgumentException("Illegal event type for this attribute!");
         // Tracks whether any entry is non-negative. The result is discarded unless at least one
         // is.
         boolean virtualization = false;
         long[] result = new long[values.length];
         for (int i = 0; i < result.length; i++)
         {
           // Each entry is scaled and rounded like the load values. For example, 0.25 becomes 250
           // and -1.0 becomes -1000.
           result[i] = Math.round(values[i] * 1000.0);
           if (values[i] >= 0)
           {
             // some non-negative value found ==> virtualization enabled
             virtualization = true;
           }
         }
         // Returns null when every entry is negative, and also for an empty array because the loop
         // never sets the flag. Callers must handle a null array, and getStringValue on this
         // column yields the text "null" via Arrays.toString.
         return virtualization ? result : null;
      }
  })
  ,
  /**
   * Covers the parallel, serial and tenured collectors. It is separate from IS_CLEAR_SOFTREFS,
   * which covers the CMS-aborted and G1 mark-sweep events, and neither constant accepts the
   * other's types.
   */
  CLEAR_SOFTREFS (new BooleanGetter()
  {
    @Override
    public boolean getBool(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).isClearSoftRefs();
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).isClearSoftRefs();
        }
        else if (event instanceof GcEventParallelNewGc)
        {
          return ((GcEventParallelNewGc) event).isClearSoftRefs();
        }
        else if (event instanceof GcEventSerialNewGc)
        {
          return ((GcEventSerialNewGc) event).isClearSoftRefs();
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).isClearSoftRefs();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * The short (s, t) lambda is the same version check as the perm columns: applicable only when
   * gcStatisticVersion is below 1.
   */
  NR_OF_UNLOADED_CLASSES (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getNrOfUnloadedClasses();
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getNrOfUnloadedClasses();
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getNrOfUnloadedClasses();
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getNrOfUnloadedClasses();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  }, (s, t) -> s.getSystemInfo().gcStatisticVersion() < 1)
  ,
  /**
   * Dead-space columns share one four-way dispatch over the parallel mark-sweep, parallel compact,
   * tenured and G1 mark-sweep events. The non-perm variants carry no predicate.
   */
  ALLOWED_NON_PERM_DEAD_SPACE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getAllowedNonPermDeadSpace();
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getAllowedNonPermDeadSpace();
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getAllowedNonPermDeadSpace();
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getAllowedNonPermDeadSpace();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  USED_NON_PERM_DEAD_SPACE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getUsedNonPermDeadSpace();
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getUsedNonPermDeadSpace();
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getUsedNonPermDeadSpace();
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getUsedNonPermDeadSpace();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * Perm dead-space columns are applicable only when the session's system info reports no
   * metaspace, which differs from the version-based predicate used elsewhere.
   */
  ALLOWED_PERM_DEAD_SPACE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getAllowedPermDeadSpace();
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getAllowedPermDeadSpace();
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getAllowedPermDeadSpace();
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getAllowedPermDeadSpace();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  }, (s, t) -> !s.getSystemInfo().hasMetaspace())
  ,
  /**
   * Same no-metaspace predicate and four-way dispatch as ALLOWED_PERM_DEAD_SPACE.
   */
  USED_PERM_DEAD_SPACE (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getUsedPermDeadSpace();
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getUsedPermDeadSpace();
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getUsedPermDeadSpace();
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getUsedPermDeadSpace();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  }, (s, t) -> !s.getSystemInfo().hasMetaspace()
  )
  ,
  /**
   * The eight phase columns share the same four event types. Each returns its phase value times
   * 1000, so a raw 5 becomes 5000.
   */
  PHASE_1_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getPhase1Duration() * 1000L;
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getPhase1Duration() * 1000L;
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getPhase1Duration() * 1000L;
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getPhase1Duration() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  PHASE_1_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getPhase1CpuTime() * 1000L;
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getPhase1CpuTime() * 1000L;
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getPhase1CpuTime() * 1000L;
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getPhase1CpuTime() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  PHASE_2_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getPhase2Duration() * 1000L;
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getPhase2Duration() * 1000L;
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getPhase2Duration() * 1000L;
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getPhase2Duration() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  PHASE_2_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getPhase2CpuTime() * 1000L;
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getPhase2CpuTime() * 1000L;
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getPhase2CpuTime() * 1000L;
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getPhase2CpuTime() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  PHASE_3_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getPhase3Duration() * 1000L;
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getPhase3Duration() * 1000L;
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getPhase3Duration() * 1000L;
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getPhase3Duration() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  PHASE_3_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getPhase3CpuTime() * 1000L;
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getPhase3CpuTime() * 1000L;
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getPhase3CpuTime() * 1000L;
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getPhase3CpuTime() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  PHASE_4_DURATION (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getPhase4Duration() * 1000L;
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getPhase4Duration() * 1000L;
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getPhase4Duration() * 1000L;
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getPhase4Duration() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  PHASE_4_CPU_TIME (new LongGetter()
  {
    @Override
    public long getLong(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcMarkSweep)
        {
          return ((GcEventParallelGcMarkSweep) event).getPhase4CpuTime() * 1000L;
        }
        else if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getPhase4CpuTime() * 1000L;
        }
        else if (event instanceof GcEventTenuredGc)
        {
          return ((GcEventTenuredGc) event).getPhase4CpuTime() * 1000L;
        }
        else if (event instanceof GcEventG1MarkSweepGc)
        {
          return ((GcEventG1MarkSweepGc) event).getPhase4CpuTime() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * Only the parallel compact event reports this thread count. Others fail the cast.
   */
  NR_OF_PARALLEL_COMPACT_THREADS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventParallelGcParallelCompact) event).getNrOfParallelCompactThreads();
      }
  })
  ,
  /**
   * Eight event classes carry steal counters, tested in order, and others throw
   * IllegalArgumentException. FAILED_STEALS uses the same list.
   */
  SUCCESSFUL_STEALS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getSuccessfulSteals();
        }
        else if (event instanceof GcEventParallelGcScavenge)
        {
          return ((GcEventParallelGcScavenge) event).getSuccessfulSteals();
        }
        else if (event instanceof GcEventParallelNewGc)
        {
          return ((GcEventParallelNewGc) event).getSuccessfulSteals();
        }
        else if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getSuccessfulSteals();
        }
        else if (event instanceof GcEventCmsMarking)
        {
          return ((GcEventCmsMarking) event).getSuccessfulSteals();
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getSuccessfulSteals();
        }
        else if (event instanceof GcEventG1Marking)
        {
          return ((GcEventG1Marking) event).getSuccessfulSteals();
        }
        else if (event instanceof GcEventG1IncrementalGc)
        {
          return ((GcEventG1IncrementalGc) event).getSuccessfulSteals();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  FAILED_STEALS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getFailedSteals();
        }
        else if (event instanceof GcEventParallelGcScavenge)
        {
          return ((GcEventParallelGcScavenge) event).getFailedSteals();
        }
        else if (event instanceof GcEventParallelNewGc)
        {
          return ((GcEventParallelNewGc) event).getFailedSteals();
        }
        else if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getFailedSteals();
        }
        else if (event instanceof GcEventCmsMarking)
        {
          return ((GcEventCmsMarking) event).getFailedSteals();
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getFailedSteals();
        }
        else if (event instanceof GcEventG1Marking)
        {
          return ((GcEventG1Marking) event).getFailedSteals();
        }
        else if (event instanceof GcEventG1IncrementalGc)
        {
          return ((GcEventG1IncrementalGc) event).getFailedSteals();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * Accepts six classes. G1 final marking and G1 marking, which the two steal columns above do
   * accept, throw IllegalArgumentException here.
   */
  FAILED_STEALS_WITH_YIELD (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventParallelGcParallelCompact)
        {
          return ((GcEventParallelGcParallelCompact) event).getFailedStealsWithYield();
        }
        else if (event instanceof GcEventParallelGcScavenge)
        {
          return ((GcEventParallelGcScavenge) event).getFailedStealsWithYield();
        }
        else if (event instanceof GcEventParallelNewGc)
        {
          return ((GcEventParallelNewGc) event).getFailedStealsWithYield();
        }
        else if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getFailedStealsWithYield();
        }
        else if (event instanceof GcEventCmsMarking)
        {
          return ((GcEventCmsMarking) event).getFailedStealsWithYield();
        }
        else if (event instanceof GcEventG1IncrementalGc)
        {
          return ((GcEventG1IncrementalGc) event).getFailedStealsWithYield();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * Four classes carry this flag. It reads as 1 or 0 through getValue like every BooleanGetter.
   */
  IS_PROMOTION_FAILED (new BooleanGetter()
  {
    @Override
    public boolean getBool(GcEventBase event)
    {
        if (event instanceof GcEventParallelGcScavenge)
        {
          return ((GcEventParallelGcScavenge) event).isPromotionFailed();
        }
        else if (event instanceof GcEventParallelNewGc)
        {
          return ((GcEventParallelNewGc) event).isPromotionFailed();
        }
        else if (event instanceof GcEventSerialNewGc)
        {
          return ((GcEventSerialNewGc) event).isPromotionFailed();
        }
        else if (event instanceof GcEventG1IncrementalGc)
        {
          return ((GcEventG1IncrementalGc) event).isPromotionFailed();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * Only the parallel scavenge and parallel-new events report this value. G1 has separate
   * YOUNG_PLABSIZE and OLD_PLABSIZE columns.
   */
  PLABSIZE (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventParallelGcScavenge)
        {
          return ((GcEventParallelGcScavenge) event).getPLABSize();
        }
        else if (event instanceof GcEventParallelNewGc)
        {
          return ((GcEventParallelNewGc) event).getPLABSize();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * Age histograms come as int arrays and are widened to long and possibly shortened by
   * compactValues.
   */
  AGE_SIZES (new LongArrayGetter()
  {      
      @Override
      public long[] getArrayValue(GcEventBase event)
      {
        // Every branch either assigns the array or throws, so compactValues never receives this
        // initial null from the dispatch itself.
        int[] ageSizes = null;
        if (event instanceof GcEventParallelGcScavenge)
        {
          ageSizes = ((GcEventParallelGcScavenge) event).getAgeSizes();
        }
        else if (event instanceof GcEventParallelNewGc)
        {
          ageSizes = ((GcEventParallelNewGc) event).getAgeSizes();
        }
        else if (event instanceof GcEventSerialNewGc)
        {
          ageSizes = ((GcEventSerialNewGc) event).getAgeSizes();
        }
        else if (event instanceof GcEventG1IncrementalGc)
        {
          ageSizes = ((GcEventG1IncrementalGc) event).getAgeSizes();
        }
        else 
        {
          throw new IllegalArgumentException("Illegal event type for this attribute!");          
        }
        // Arrays longer than 16 lose their trailing entries only when all entries beyond index 15
        // are zero. Otherwise the full length is kept.
        return GcEventStatisticValueElement.compactValues(ageSizes, 16);
      }
  })
  ,
  /**
   * Same dispatch and compaction as AGE_SIZES but reads counts. The local variable name is carried
   * over from that constant.
   */
  AGE_COUNTS (new LongArrayGetter()
  {      
      @Override
      public long[] getArrayValue(GcEventBase event)
      {
        int[] ageSizes = null;
        if (event instanceof GcEventParallelGcScavenge)
        {
          ageSizes = ((GcEventParallelGcScavenge) event).getAgeCounts();
        }
        else if (event instanceof GcEventParallelNewGc)
        {
          ageSizes = ((GcEventParallelNewGc) event).getAgeCounts();
        }
        else if (event instanceof GcEventSerialNewGc)
        {
          ageSizes = ((GcEventSerialNewGc) event).getAgeCounts();
        }
        else if (event instanceof GcEventG1IncrementalGc)
        {
          ageSizes = ((GcEventG1IncrementalGc) event).getAgeCounts();
        }
        else 
        {
          throw new IllegalArgumentException("Illegal event type for this attribute!");          
        }
        return GcEventStatisticValueElement.compactValues(ageSizes, 16);
      }
  })
  ,
  /**
   * Reads only the parallel-new event. The generic NR_OF_THREADS column does not cover this type.
   */
  NR_OF_PARALLEL_GC_THREADS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
          return ((GcEventParallelNewGc) event).getNrOfParallelGcThreads();
      }
  })
  ,
  /**
   * The three overflow-refill columns each accept the same three classes in the same order.
   */
  SUCCESSFUL_OVERFLOW_REFILLS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventParallelNewGc)
        {
          return ((GcEventParallelNewGc) event).getSuccessfulOverflowRefills();
        }
        else if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getSuccessfulOverflowRefills();
        }
        else if (event instanceof GcEventCmsMarking)
        {
          return ((GcEventCmsMarking) event).getSuccessfulOverflowRefills();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  SUCCESSFUL_OVERFLOW_REFILL_OBJECTS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventParallelNewGc)
        {
          return ((GcEventParallelNewGc) event).getSuccessfulOverflowRefillObjects();
        }
        else if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getSuccessfulOverflowRefillObjects();
        }
        else if (event instanceof GcEventCmsMarking)
        {
          return ((GcEventCmsMarking) event).getSuccessfulOverflowRefillObjects();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  FAILED_OVERFLOW_REFILLS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventParallelNewGc)
        {
          return ((GcEventParallelNewGc) event).getFailedOverflowRefills();
        }
        else if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getFailedOverflowRefills();
        }
        else if (event instanceof GcEventCmsMarking)
        {
          return ((GcEventCmsMarking) event).getFailedOverflowRefills();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * Card counts come from both CMS precleaning variants and CMS final marking.
   */
  NR_OF_CARDS_CLEANED (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsAbortablePrecleaning)
        {
          return ((GcEventCmsAbortablePrecleaning) event).getNrOfCardsCleaned();
        }
        else if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getNrOfCardsCleaned();
        }
        else if (event instanceof GcEventCmsPrecleaning)
        {
          return ((GcEventCmsPrecleaning) event).getNrOfCardsCleaned();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * Both remark flags below accept only the CMS and G1 final-marking events.
   */
  IS_REMARKING_PARALLEL (new BooleanGetter()
  {
    @Override
    public boolean getBool(GcEventBase event)
    {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).isRemarkingParallel();
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).isRemarkingParallel();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * Seven classes are checked in order. CMS marking is not among them, and its thread count is in
   * NR_OF_GC_THREADS.
   */
  NR_OF_THREADS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsInitialMarking)
        {
          return ((GcEventCmsInitialMarking) event).getNrOfThreads();
        }
        else if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getNrOfThreads();
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getNrOfThreads();
        }
        else if (event instanceof GcEventG1InitialMarking)
        {
          return ((GcEventG1InitialMarking) event).getNrOfThreads();
        }
        else if (event instanceof GcEventG1Marking)
        {
          return ((GcEventG1Marking) event).getNrOfThreads();
        }
        else if (event instanceof GcEventG1IncrementalGc)
        {
          return ((GcEventG1IncrementalGc) event).getNrOfThreads();
        }
        else if (event instanceof GcEventG1RootScanning)
        {
          return ((GcEventG1RootScanning) event).getNrOfThreads();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  IS_REFERENCE_PROCESSING_PARALLEL (new BooleanGetter()
  {
    @Override
    public boolean getBool(GcEventBase event)
    {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).isReferenceProcessingParallel();
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).isReferenceProcessingParallel();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
  })
  ,
  /**
   * Gated by the gcStatisticVersion-below-1 predicate, like the other class-unloading counts read
   * from CMS final marking.
   */
  NR_OF_NON_ARRAY_CLASSES_UNLOADED (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsFinalMarking) event).getNrOfNonArrayClassesUnloaded();
      }
  }, (s, t) -> s.getSystemInfo().gcStatisticVersion() < 1)
  ,
  NR_OF_ARRAY_CLASSES_UNLOADED (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsFinalMarking) event).getNrOfArrayClassesUnloaded();
      }
  }, (s, t) -> s.getSystemInfo().gcStatisticVersion() < 1)
  ,
  /**
   * Remark and symbol-unloading times accept the CMS and G1 final-marking events and scale by
   * 1000.
   */
  REMARKING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getRemarkingDuration() * 1000L;
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getRemarkingDuration() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  REMARKING_CPU_TIME (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getRemarkingCpuTime() * 1000L;
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getRemarkingCpuTime() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * CMS-only and version-gated. Other types throw ClassCastException rather than
   * IllegalArgumentException.
   */
  CLASS_UNLOADING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsFinalMarking) event).getClassUnloadingDuration() * 1000L;
      }
  }, (s, t) -> s.getSystemInfo().gcStatisticVersion() < 1)
  ,
  CLASS_UNLOADING_CPU_TIME (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsFinalMarking) event).getClassUnloadingCpuTime() * 1000L;
      }
  }, (s, t) -> s.getSystemInfo().gcStatisticVersion() < 1)
  ,
  SYMBOL_UNLOADING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getSymbolUnloadingDuration() * 1000L;
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getSymbolUnloadingDuration() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  SYMBOL_UNLOADING_CPU_TIME (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getSymbolUnloadingCpuTime() * 1000L;
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getSymbolUnloadingCpuTime() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * For the G1 incremental event this column reads the reference processing duration, while the
   * two final-marking types read their handling duration. All three are scaled by 1000.
   */
  REFERENCE_HANDLING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getReferenceHandlingDuration() * 1000L;
        }
        else if (event instanceof GcEventG1IncrementalGc)
        {
          return ((GcEventG1IncrementalGc) event).getReferenceProcessingDuration() * 1000L;
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getReferenceHandlingDuration() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * Accepts only the two final-marking types. A G1 incremental event, valid for the duration
   * column above, throws IllegalArgumentException here.
   */
  REFERENCE_HANDLING_CPU_TIME (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getReferenceHandlingCpuTime() * 1000L;
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getReferenceHandlingCpuTime() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * Same three-way dispatch as REFERENCE_HANDLING_DURATION. The final-marking getters are spelled
   * Eqeueing in the event classes and are called as named.
   */
  REFERENCE_ENQUEUEING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getReferenceEqueueingDuration() * 1000L;
        }
        else if (event instanceof GcEventG1IncrementalGc)
        {
          return ((GcEventG1IncrementalGc) event).getReferenceEnqueueingDuration() * 1000L;
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getReferenceEqueueingDuration() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * Like the handling CPU time, this column accepts only the two final-marking types.
   */
  REFERENCE_ENQUEUEING_CPU_TIME (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsFinalMarking)
        {
          return ((GcEventCmsFinalMarking) event).getReferenceEqueueingCpuTime() * 1000L;
        }
        else if (event instanceof GcEventG1FinalMarking)
        {
          return ((GcEventG1FinalMarking) event).getReferenceEqueueingCpuTime() * 1000L;
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * This constant and the next three read only the CMS initial-marking event and are returned
   * unscaled.
   */
  COMMITTED_BYTES_IN_OLD (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsInitialMarking) event).getCommittedBytesInOld();
      }
  })
  ,
  PERM_COMMITTED (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsInitialMarking) event).getPermCommitted();
      }
  })
  ,
  NR_OF_NON_ARRAY_CLASSES (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsInitialMarking) event).getNrOfNonArrayClasses();
      }
  })
  ,
  NR_OF_ARRAY_CLASSES (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsInitialMarking) event).getNrOfArrayClasses();
      }
  })
  ,
  /**
   * Reads only CMS marking events. The sweeping counterpart is IS_SWEEPING_CONCURRENT.
   */
  IS_MARKING_CONCURRENT (new BooleanGetter()
  {
      @Override
      public boolean getBool(GcEventBase event)
      {
        return ((GcEventCmsMarking) event).isConcurrent();
      }
  })
  ,
  /**
   * Six classes are tested in order. Other types throw IllegalArgumentException.
   */
  IS_PARALLEL (new BooleanGetter()
  {
      @Override
      public boolean getBool(GcEventBase event)
      {
        if (event instanceof GcEventCmsInitialMarking)
        {
          return ((GcEventCmsInitialMarking) event).isParallel();
        }
        else if (event instanceof GcEventCmsMarking)
        {
          return ((GcEventCmsMarking) event).isParallel();
        }
        else if (event instanceof GcEventG1Cleanup)
        {
          return ((GcEventG1Cleanup) event).isParallel();
        }
        else if (event instanceof GcEventG1InitialMarking)
        {
          return ((GcEventG1InitialMarking) event).isParallel();
        }
        else if (event instanceof GcEventG1Marking)
        {
          return ((GcEventG1Marking) event).isParallel();
        }
        else if (event instanceof GcEventG1RootScanning)
        {
          return ((GcEventG1RootScanning) event).isParallel();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  /**
   * Only CMS marking and G1 cleanup report this thread count.
   */
  NR_OF_GC_THREADS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        if (event instanceof GcEventCmsMarking)
        {
          return ((GcEventCmsMarking) event).getNrOfGcThreads();
        }
        else if (event instanceof GcEventG1Cleanup)
        {
          return ((GcEventG1Cleanup) event).getNrOfGcThreads();
        }
        throw new IllegalArgumentException("Illegal event type for this attribute!");
      }
  })
  ,
  IS_SWEEPING_CONCURRENT (new BooleanGetter()
  {
      @Override
      public boolean getBool(GcEventBase event)
      {
        return ((GcEventCmsSweeping) event).isConcurrent();
      }
  })
  ,
  /**
   * The sweeping byte columns read GcEventCmsSweeping directly and fail the cast on other types.
   */
  BYTES_PROMOTED_TO_OLD (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsSweeping) event).getBytesPromotedToOld();
      }
  })
  ,
  BYTES_ALLOCATED_IN_OLD (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsSweeping) event).getBytesAllocatedInOld();
      }
  })
  ,
  /**
   * Gated by the no-metaspace predicate, as are the two perm block columns below.
   */
  BYTES_ALLOCATED_IN_PERM (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsSweeping) event).getBytesAllocatedInPerm();
      }
  }, (s, t) -> !s.getSystemInfo().hasMetaspace())
  ,
  /**
   * The old-generation block columns call event getters spelled Coalesable and always apply.
   */
  NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsSweeping) event).getNrOfNonCoalesableBlocksInOld();
      }
  })
  ,
  SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsSweeping) event).getSizeOfNonCoalesableBlocksInOld();
      }
  })
  ,
  /**
   * Same no-metaspace gate as BYTES_ALLOCATED_IN_PERM.
   */
  NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsSweeping) event).getNrOfNonCoalesableBlocksInPerm();
      }
  }, (s, t) -> !s.getSystemInfo().hasMetaspace())
  ,
  SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventCmsSweeping) event).getSizeOfNonCoalesableBlocksInPerm();
      }
  }, (s, t) -> !s.getSystemInfo().hasMetaspace())
  ,
  /**
   * Both bitmap columns read only GcEventG1BitmapClearing.
   */
  CLEARED_BITMAP_BYTES (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1BitmapClearing) event).getClearedBitmapBytes(); 
      }
  })
  ,
  YIELD_COUNT (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1BitmapClearing) event).getYieldCount();
      }
  })
  ,
  /**
   * The G1 cleanup columns read GcEventG1Cleanup with a direct cast.
   */
  BYTES_IN_NON_PERM_BEFORE (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1Cleanup) event).getBytesInNonPermBefore();
      }
  })
  ,
  LIVE_BYTES_IN_NON_PERM (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1Cleanup) event).getLiveBytesInNonPerm();
      }
  })
  ,
  /**
   * Derived as bytes before minus live bytes. For example, 10,000 before with 6,500 live gives
   * 3,500. The result goes negative if live exceeds the before figure.
   */
  GARBAGE_IN_NON_PERM (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        GcEventG1Cleanup g1c = (GcEventG1Cleanup) event;
        return (g1c.getBytesInNonPermBefore() - g1c.getLiveBytesInNonPerm());
      }
  })
  ,
  GARBAGE_REGION_COUNT (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1Cleanup) event).getGarbageRegionCount();
      }
  })
  ,
  BYTES_IN_GARBAGE_REGIONS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1Cleanup) event).getBytesInGarbageRegions();
      }
  })
  ,
  /**
   * Both concurrent-cleanup columns read GcEventG1ConcurrentCleanup only.
   */
  REGIONS_TO_BE_CLEANED_COUNT (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1ConcurrentCleanup) event).getRegionsToBeCleanedCount();
      }
  })
  ,
  BYTES_FREED_IN_NON_PERM (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1ConcurrentCleanup) event).getBytesFreedInNonPerm();
      }
  })
  ,
  /**
   * Iteration count from the G1 counting event, unscaled.
   */
  NR_OF_ITERATIONS (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1Counting) event).getNrOfIterations();
      }
  })
  ,
  /**
   * This flag and the next two counters read only G1 final marking.
   */
  HAS_MARKING_STACK_OVERFLOW_OCCURRED (new BooleanGetter()
  {
      @Override
      public boolean getBool(GcEventBase event)
      {
        return ((GcEventG1FinalMarking) event).hasMarkingStackOverflowOccurred();
      }
  })
  ,
  NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1FinalMarking) event).getNrOfBytesScanned();
      }
  })
  ,
  NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1FinalMarking) event).getNrOfObjectReferencesReached();
      }
  })
  ,
  /**
   * The three following columns read only G1 initial marking.
   */
  IS_PART_OF_PARTIAL_GC (new BooleanGetter()
  {
      @Override
      public boolean getBool(GcEventBase event)
      {
        return ((GcEventG1InitialMarking) event).isPartOfPartialGc();
      }
  })
  ,
  BYTES_IN_NON_PERM_AFTER (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1InitialMarking) event).getBytesInNonPermAfter();
      }
  })
  ,
  COMMITTED_BYTES_IN_NON_PERM_AFTER (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1InitialMarking) event).getCommittedBytesInNonPermAfter();
      }
  })
  ,
  /**
   * The columns from here through HAS_ONLY_YOUNG_REGIONS read only GcEventG1IncrementalGc. Each
   * duration among them is scaled by 1000.
   */
  HAS_INITIAL_MARKING (new BooleanGetter()
  {
      @Override
      public boolean getBool(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).hasInitialMarking();
      }
  })
  ,
  YOUNG_PLABSIZE (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getYoungPLABSize();
      }
  })
  ,
  OLD_PLABSIZE (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getOldPLABSize();
      }
  })
  ,
  CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getConcurrentMarkingRootScanWaitDuration() * 1000L;
      }
  })
  ,
  PARALLEL_ROOT_SCANNING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getParallelRootScanningDuration() * 1000L;
      }
  }) 
  ,
  PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getParallelSnapshotAtTheBeginningFilteringDuration() * 1000L;
      }
  })
  ,
  PARALLEL_REMEMBERED_SET_UPDATING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getParallelRememberedSetUpdatingDuration() * 1000L;
      }
  })
  ,
  /**
   * A buffer count, so it is returned without the factor of 1000 used by the surrounding
   * durations.
   */
  BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getBuffersProcessedDuringParallelRememberedSetUpdating();
      }
  })
  ,
  PARALLEL_REMEMBERED_SET_SCANNING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getParallelRememberedSetScanningDuration() * 1000L;
      }
  })
  ,
  PARALLEL_OBJECT_COPYING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getParallelObjectCopyingDuration() * 1000L;
      }
  })
  ,
  CARD_TABLE_CLEARING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getCardTableClearingDuration() * 1000L;
      }
  })
  ,
  COLLECTION_SET_CHOOSING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getCollectionSetChoosingDuration() * 1000L;
      }
  })
  ,
  COLLECTION_SET_FREEING_DURATION (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).getCollectionSetFreeingDuration() * 1000L;
      }
  })
  ,
  HAS_ONLY_YOUNG_REGIONS (new BooleanGetter()
  {
      @Override
      public boolean getBool(GcEventBase event)
      {
        return ((GcEventG1IncrementalGc) event).hasOnlyYoungRegions();
      }
  })
  ,
  /**
   * The last constant. Adding a column means inserting a constant before the closing semicolon.
   */
  SCANNED_ROOT_REGION_COUNT (new LongGetter()
  {
      @Override
      public long getLong(GcEventBase event)
      {
        return ((GcEventG1RootScanning) event).getScannedRootRegions();
      }
  })
  ;
  
  /**
   * Type codes returned by getType let callers choose between getValue, getStringValue and
   * getArrayValue. Their numeric values are public, so changing them affects any code that
   * compares against the literals.
   */
  public static final int TYPE_BOOLEAN = 0;
  public static final int TYPE_LONG = 1;
  public static final int TYPE_STRING = 2;
  public static final int TYPE_LONG_ARRAY = 3;
  /**
   * Prefix joined with name() in getColumnTag to form each column tag.
   */
  public static final String TAG_PREFIX = "GCEVENT_";

  /**
   * Set once by a constructor and never reassigned in this enum. All value access delegates to it.
   */
  private Getter getter;
  /**
   * Defaults to Predicates.TRUE in the one-argument constructor. It is null only if a constant
   * passes null explicitly, which none here do.
   */
  private BiPredicate<ProfilingSession, GcType> isApplicablePredicate;
  
  /**
   * Adapts a boolean read to the Getter operations so boolean columns can be stored numerically.
   */
  private static abstract class BooleanGetter implements Getter
  {
    abstract boolean getBool(GcEventBase event);    
    public int getType()
    {
      return TYPE_BOOLEAN;
    }
    
    public long getValue(GcEventBase event)
    {
      // Encodes true as 1 and false as 0.
      return getBool(event) ? 1 : 0;
    }
    
    public String getStringValue(GcEventBase event)
    {
      // Yields "true" or "false" through Boolean.toString.
      return Boolean.toString(getBool(event));
    }
    
    public long[] getArrayValue(GcEventBase event)
    {
      // Wraps the 1-or-0 value in a one-element array, so array consumers can handle scalar
      // columns uniformly.
      return new long[]{getValue(event)};
    }
  }
  
  /**
   * Adapts a long read. Every Getter operation funnels through getLong, so each call re-reads the
   * event.
   */
  private static abstract class LongGetter implements Getter
  {
    abstract long getLong(GcEventBase event);    
    public int getType()
    {
      return TYPE_LONG;
    }
    
    public long getValue(GcEventBase event)
    {
      return getLong(event);
    }
    
    public String getStringValue(GcEventBase event)
    {
      // Decimal text of the long. For example, 3000 becomes "3000".
      return Long.toString(getLong(event));
    }
    
    public long[] getArrayValue(GcEventBase event)
    {
      // One-element array holding the same long that getValue returns.
      return new long[]{getLong(event)};
    }
  }
  
  /**
   * Leaves getStringValue to each anonymous subclass. Numeric access is refused with
   * UnsupportedOperationException.
   */
  private static abstract class StringGetter implements Getter
  {   
    public int getType()
    {
      return TYPE_STRING;
    }
    
    public long getValue(GcEventBase event)
    {
      throw new UnsupportedOperationException("Cant convert the string attribute to long");
    }
    
    public long[] getArrayValue(GcEventBase event)
    {
      throw new UnsupportedOperationException("Cant convert the string attribute to array");
    }
  }
  
  /**
   * Leaves getArrayValue to each anonymous subclass. The scalar getValue is refused because an
   * array has no single long.
   */
  private static abstract class LongArrayGetter implements Getter
  {    
    public int getType()
    {
      return TYPE_LONG_ARRAY;
    }
    
    public long getValue(GcEventBase event)
    {
      throw new UnsupportedOperationException("Cant convert the array attribute to long");
    }
    
    public String getStringValue(GcEventBase event)
    {
      // Formats via Arrays.toString, so [250, -1000] becomes "[250, -1000]" and a null array
      // becomes "null".
      return Arrays.toString(getArrayValue(event));
    }
  }
  
  /**
   * Used by constants without a second argument, making them applicable to every session and GC
   * type.
   */
  GcEventStatisticValueElement(Getter getter)
  {
    this.getter = getter;
    this.isApplicablePredicate = Predicates.TRUE;
  }

  /**
   * Used by constants whose availability depends on session data. The predicate is stored without
   * a null check, so a null here would make isApplicable throw NullPointerException.
   */
  GcEventStatisticValueElement(Getter getter, BiPredicate<ProfilingSession, GcType> isApplicablePredicate)
  {
    this.getter = getter;
    this.isApplicablePredicate = isApplicablePredicate;
  }

  /**
   * Holds the shared always-true predicate so all default constants reuse one instance.
   */
  private static class Predicates
  {
    public static final BiPredicate<ProfilingSession, GcType> TRUE = (s, t) -> true;
  }

  /**
   * Delegates to the stored predicate. In the shown predicates the event type is unused, and only
   * the session's system info decides.
   */
  @Override
  public boolean isApplicable(ProfilingSession session, GcType eventType)
  {
    return isApplicablePredicate.test(session, eventType);
  }

  /**
   * Returns one of the TYPE_ codes chosen by which getter base the constant's anonymous class
   * extends.
   */
  public int getType()
  {
    return getter.getType();
  }
  
  public long getValue(GcEventBase event)
  {
    return getter.getValue(event);
  }

  /**
   * Looks the event up by index in the statistic's events array. An out-of-range id throws
   * ArrayIndexOutOfBoundsException before the getter runs.
   */
  public long getValue(GcStatistic gcStatistic, int eventId)
  {
    return getter.getValue(gcStatistic.getEvents()[eventId]);
  }
  
  public String getStringValue(GcEventBase event)
  {
    return getter.getStringValue(event);
  }
  
  /**
   * For scalar columns this is a one-element array. For VIRTUAL_CPU_UTILIZATION it may be null.
   */
  public long[] getArrayValue(GcEventBase event)
  {
    return getter.getArrayValue(event);
  }
  
  /**
   * Prefix plus constant name. For example, CPU_TIME yields "GCEVENT_CPU_TIME".
   */
  @Override
  public String getColumnTag()
  {
    return TAG_PREFIX + name();
  }
  
  /**
   * Common contract behind the four getter bases. Each constant's behaviour is fully defined by
   * one implementation of it.
   */
  private static interface Getter
  {
    public int getType();
    
    public long getValue(GcEventBase event);
    
    public String getStringValue(GcEventBase event);
    
    public long[] getArrayValue(GcEventBase event);
  }

  /**
   * Copies an int array into a long array. It drops entries at and beyond maxLength only when all
   * of them are zero, and it never pads a shorter array.
   */
  private static long[] compactValues(int[] values, int maxLength)
  {
    // Starts from the full length. Only the all-zero tail check below may reduce it.
    int length = values.length;
    if (length > maxLength)
    {
      // the array is longer than maxLength:
      // shorten it if all values beyond maxLength are zero

      boolean canShorten = true;
      // Scans the tail from the end and stops at the first non-zero entry. With 18 entries and
      // maxLength 16, a value of 5 at index 17 keeps all 18, while zeros at 16 and 17 cut the
      // result to 16.
      for (int i = values.length-1; i >= maxLength; i--)
      {
        if (values[i] != 0)
        {
          canShorten = false;
          break;
        }
      }
      if (canShorten)
      {
        length = maxLength;
      }
    }
    // Each int widens to long. The result is a new array, so callers may modify it without
    // touching the event's array.
    long[] result = new long[length];
    for (int i = 0; i < length; i++)
    {
      result[i] = values[i];
    }
    return result;
  }

  /**
   * Shared by the four load-average columns. Six event classes are tested in order, and others
   * throw IllegalArgumentException. The returned array is used as is, with no length check.
   */
  private static double[] getLoad(GcEventBase event)
  {
    double[] load;
    if (event instanceof GcEventGenerational)
    {
      load = ((GcEventGenerational) event).getSystemLoadAverage();
    }
    else if (event instanceof GcEventCmsFinalMarking)
    {
      load = ((GcEventCmsFinalMarking) event).getSystemLoadAverage();
    }
    else if (event instanceof GcEventCmsInitialMarking)
    {
      load = ((GcEventCmsInitialMarking) event).getSystemLoadAverage();
    }
    else if (event instanceof GcEventG1Cleanup)
    {
      load = ((GcEventG1Cleanup) event).getSystemLoadAverage();
    }
    else if (event instanceof GcEventG1FinalMarking)
    {
      load = ((GcEventG1FinalMarking) event).getSystemLoadAverage();
    }
    else if (event instanceof GcEventG1InitialMarking)
    {
      load = ((GcEventG1InitialMarking) event).getSystemLoadAverage();
    }
    else
    {
      throw new IllegalArgumentException("Illegal event type for this attribute!");
    }
    return load;
  }
}
