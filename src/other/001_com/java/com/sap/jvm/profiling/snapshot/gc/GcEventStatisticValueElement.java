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
import com.sap.jvm.profiling.memory.event.GcEventG1EmptyRegionsReclaim;
import com.sap.jvm.profiling.memory.event.GcEventG1FinalMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1IncrementalGc;
import com.sap.jvm.profiling.memory.event.GcEventG1InitialMarking;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcEventG1Marking;
import com.sap.jvm.profiling.memory.event.GcEventG1ParallelFullGc;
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
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.util.TriPredicate;

import java.util.Arrays;

/**
 * Extracts different values for GC events
 * 
 * These are used for generating the columns of the garbage 
 * collection resource snapshot
 * 
 */
public enum GcEventStatisticValueElement implements StatisticValueElement {
	/**
	 * Time stamp of the GC event
	 */
	TIME_STAMP(new LongGetter() {
        long getLong(GcEventBase event) { 
			// Stored as read, without the factor of 1000 applied to the duration and CPU time
			// columns.
			return event.getTimestamp(); 
		}
	}), 
	/**
	 * Type of the GC event represented by the ordinal of {@link GcEventType} 
	 */
	EVENT_TYPE(new LongGetter() {
		long getLong(GcEventBase event) { 
			// The stored number is the ordinal of GcEventType. Reordering or inserting constants
			// in that enum changes the meaning of values already written; the third constant, for
			// example, is stored as 2.
			return event.getGcEventType().ordinal(); 
		}
	}),
	/**
	 * CPU time of this GC event in nanoseconds, 
	 * available for {@link GcDurationEventBase} GC events
	 */
	CPU_TIME(new LongGetter() {
		long getLong(GcEventBase event) { 
			// The Javadoc promises nanoseconds and the event value is multiplied by 1000, so 250
			// from the event becomes 250000 here. Every duration and CPU time column in this enum
			// uses the same factor, which keeps them comparable. The product is computed in the
			// getter's own return type, and a very large value wraps without an exception.
			return ((GcDurationEventBase)event).getCpuTime()*1000; 
		}
	}), 
	/**
	 * Duration of this GC event in nanoseconds, 
	 * available for {@link GcDurationEventBase} GC events
	 */
	DURATION(new LongGetter() {
		long getLong(GcEventBase event) { 
			// Same factor as CPU_TIME: 1500 from the event is stored as 1500000. An event that is
			// not a GcDurationEventBase fails the cast with ClassCastException.
			return ((GcDurationEventBase)event).getDuration()*1000; 
		}
	}), 
	/**
	 * Page faults of this GC event, 
	 * available for {@link GcDurationEventBase} GC events
	 */
	PAGE_FAULTS(new LongGetter() {
		long getLong(GcEventBase event) { 
			return ((GcDurationEventBase)event).getPageFaults(); 
		}
	}), 
	/**
	 * Major page faults of this GC event, 
	 * available for {@link GcDurationEventBase} GC events
	 */
	MAJOR_PAGE_FAULTS(new LongGetter() {
		long getLong(GcEventBase event) { 
			return ((GcDurationEventBase)event).getMajorPageFaults(); 
		}
	}), 
	/**
	 * Minor page faults of this GC event, 
	 * available for {@link GcDurationEventBase} GC events
	 */
	MINOR_PAGE_FAULTS(new LongGetter() {
		long getLong(GcEventBase event) { 
			return ((GcDurationEventBase)event).getMinorPageFaults(); 
		}
	}), 
	/**
	 * Number of full garbage collections since the last concurrent GC, 
	 * available for {@link GcEventCmsAborted} GC events
	 */
	FULL_GCS_SINCE_CONC_GC(new LongGetter() {
		long getLong(GcEventBase event) { 
			return ((GcEventCmsAborted)event).getFullGcsSinceConcGc(); 
		}
	}), 
	/**
	 * Number of full garbage collections before the compaction phase,
	 * available for {@link GcEventCmsAborted} GC events 
	 */
	FULL_GCS_BEFORE_COMPACTION(new LongGetter() {
		long getLong(GcEventBase event) { 
			return ((GcEventCmsAborted)event).getFullGcsBeforeCompaction(); 
		}
	}), 
	/**
	 * Indicates if the concurrent garbage collection was aborted on user request, 
	 * available for {@link GcEventCmsAborted} GC events 
	 */
	IS_USER_REQUESTED(new BooleanGetter() {
		boolean getBool(GcEventBase event) { 
			return ((GcEventCmsAborted)event).isUserRequested(); 
		}
	}), 
	/**
	 * Indicates if the incremental collection would fail, 
	 * available for {@link GcEventCmsAborted} GC events 
	 */
	IS_INCREMENTAL_COLLECTION_WILL_FAIL(new BooleanGetter() {
		boolean getBool(GcEventBase event) { 
			return ((GcEventCmsAborted)event).isIncrementalCollectionWillFail(); 
		}
	}), 
	/**
	 * Indicates that reference objects holding only softly reachable objects
     * are cleared at full collections, 
     * available for {@link GcEventCmsAborted}, {@link GcEventG1MarkSweepGc}
	 * and {@link GcEventG1ParallelFullGc} GC events 
	 */
	IS_CLEAR_SOFTREFS(new BooleanGetter() {
		boolean getBool(GcEventBase event) { 
			// Tried in order and the first matching type wins. Other types throw
			// IllegalArgumentException, whereas single-type columns fail with ClassCastException.
			if (event instanceof GcEventCmsAborted) {
				return ((GcEventCmsAborted)event).isClearSoftRefs();
			} else if (event instanceof GcEventG1MarkSweepGc) {
				return ((GcEventG1MarkSweepGc)event).isClearSoftRefs();
			} else if (event instanceof GcEventG1ParallelFullGc) {
				return ((GcEventG1ParallelFullGc)event).isClearSoftRefs();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Average size of the promoted objects, 
	 * available for {@link GcEventParallelSmallGcForcedFullGc} GC events 
	 */
	AVERAGE_PROMOTED(new LongGetter() {
		long getLong(GcEventBase event) {
			// A wrong event type fails the cast with ClassCastException.
			return ((GcEventParallelSmallGcForcedFullGc)event).getAveragePromoted();
		}
	}), 
	/**
	 * Reason for a skipped garbage collection, 
	 * available for {@link GcEventSkippedGc} GC events 
	 */
	SKIPPED_REASON(new LongGetter() {
		long getLong(GcEventBase event) {
			// Stores the reason's ordinal, so the declaration order of the reason enum fixes the
			// stored numbers. A null reason throws NullPointerException here.
			return ((GcEventSkippedGc)event).getReason().ordinal();
		}
	}), 
	/**
	 * Type of the objects that caused the promotion problem, 
	 * available for {@link GcEventYoungGenPromotionFailure} GC events 
	 */
	CAUSING_OBJECT_TYPE(new StringGetter() {
		public String getStringValue(GcEventBase event) { 
			// Returns the event's string as is, possibly null. A wrong event type fails the cast.
			return ((GcEventYoungGenPromotionFailure)event).getCausingObjectType();
		}
	}), 
	/**
	 * Size of the objects that caused the promotion problem, 
	 * available for {@link GcEventYoungGenPromotionFailure} GC events 
	 */
	CAUSING_OBJECT_SIZE(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventYoungGenPromotionFailure)event).getCausingObjectSize();
		}
	}), 
	/**
	 * Largest contiguous free space block in the old gen, 
	 * available for {@link GcEventYoungGenPromotionFailure}, 
	 * {@link GcEventParallelNewGc}, {@link GcEventSerialNewGc},
	 * {@link GcEventTenuredGc} and {@link GcEventCmsSweeping} GC events 
	 */
	LARGEST_CONTIGUOUS_BLOCK_IN_OLD(new LongGetter() {
		long getLong(GcEventBase event) {
			// First matching type wins. Any type outside these five throws
			// IllegalArgumentException.
			if (event instanceof GcEventYoungGenPromotionFailure) {
				return ((GcEventYoungGenPromotionFailure)event).getLargestContiguousBlockInOld();			
			} else if (event instanceof GcEventParallelNewGc) {
				return ((GcEventParallelNewGc)event).getLargestContiguousBlockInOld();			
			} else if (event instanceof GcEventSerialNewGc) {
				return ((GcEventSerialNewGc)event).getLargestContiguousBlockInOld();			
			} else if (event instanceof GcEventTenuredGc) {
				return ((GcEventTenuredGc)event).getLargestContiguousBlockInOld();			
			} else if (event instanceof GcEventCmsSweeping) {
				return ((GcEventCmsSweeping)event).getLargestContiguousBlockInOld();			
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Number of failed promotions, 
	 * available for {@link GcEventYoungGenPromotionFailure} GC events 
	 */
	FAILED_PROMOTIONS_COUNT(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventYoungGenPromotionFailure)event).getFailedPromotionsCount();
		}
	}), 
	/**
	 * Number of promotion failures since the last full garbage collection, 
	 * available for {@link GcEventYoungGenPromotionFailure} GC events 
	 */
	PROMOTION_FAILURE_NR(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventYoungGenPromotionFailure)event).getPromotionFailureNr();
		}
	}), 
	/**
	 * Time stamp of the first failure since the last promotion, 
	 * available for {@link GcEventYoungGenPromotionFailure} GC events 
	 */
	FIRST_PROMOTION_FAILURE_TIMESTAMP(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventYoungGenPromotionFailure)event).getFirstPromotionFailureTimestamp();
		}
	}), 
	/**
	 * Number of non-array classes before class unloading, 
	 * available for {@link GcEventClassunloadingPhase1} GC events
	 */
	NR_OF_NON_ARRAY_CLASSES_BEFORE(new LongGetter() {
		long getLong(GcEventBase event) {
			// The assert only runs with assertions enabled. Without them, a wrong event type fails
			// on the cast below with ClassCastException.
			assert event instanceof GcEventClassunloadingPhase1;
			return ((GcEventClassunloadingPhase1)event).getNrOfNonArrayClassesBefore();
		}
	}), 
	/**
	 * Number of non-array classes after class unloading, 
	 * available for {@link GcEventClassunloadingPhase1} GC events
	 */
	NR_OF_NON_ARRAY_CLASSES_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase1;
			return ((GcEventClassunloadingPhase1)event).getNrOfNonArrayClassesAfter();
		}
	}), 
	/**
	 * Number of unloaded non-array classes, 
	 * available for {@link GcEventClassunloadingPhase1} GC events 
	 */
	NR_OF_UNLOADED_NON_ARRAY_CLASSES(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase1;
			GcEventClassunloadingPhase1 cue = (GcEventClassunloadingPhase1)event;
			// Unloaded count is before minus after: 1200 before and 1150 after gives 50. The
			// result is negative if the event reports more classes after than before.
			return cue.getNrOfNonArrayClassesBefore() - cue.getNrOfNonArrayClassesAfter();
		}
	}), 
	/**
	 * Number of array classes before class unloading, 
	 * available for {@link GcEventClassunloadingPhase1} GC events 
	 */
	NR_OF_ARRAY_CLASSES_BEFORE(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase1;
			return ((GcEventClassunloadingPhase1)event).getNrOfArrayClassesBefore();
		}
	}), 
	/**
	 * Number of array classes after class unloading, 
	 * available for {@link GcEventClassunloadingPhase1} GC events 
	 */
	NR_OF_ARRAY_CLASSES_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase1;
			return ((GcEventClassunloadingPhase1)event).getNrOfArrayClassesAfter();
		}
	}), 
	/**
	 * Number of unloaded array classes, 
	 * available for {@link GcEventClassunloadingPhase1} GC events 
	 */
	NR_OF_UNLOADED_ARRAY_CLASSES(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase1;
			GcEventClassunloadingPhase1 cue = (GcEventClassunloadingPhase1)event;
			// Before minus after, as for non-array classes: 300 before and 290 after gives 10.
			return cue.getNrOfArrayClassesBefore() - cue.getNrOfArrayClassesAfter();
		}
	}), 
	/**
	 * Number of bytes in the metaspace before class unloading, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	METASPACE_USED_BEFORE(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			return ((GcEventClassunloadingPhase2)event).getMetaspaceUsedBefore();
		}
	}), 
	/**
	 * Number of bytes in the metaspace after class unloading, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	METASPACE_USED_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			return ((GcEventClassunloadingPhase2)event).getMetaspaceUsedAfter();
		}
	}), 
	/**
	 * Difference of the number of bytes in the metaspace before and after class unloading, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	METASPACE_USED_BEFORE_AND_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2)event; 
			// After minus before, the reverse sign of BYTES_FREED_IN_METASPACE: 8000 before and
			// 6000 after gives -2000 here and 2000 there.
			return clunl.getMetaspaceUsedAfter() - clunl.getMetaspaceUsedBefore();
		}
	}),
	/**
	 * Number of freed bytes in the metaspace, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	BYTES_FREED_IN_METASPACE(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2)event; 
			// Before minus after, so shrinking metaspace gives a positive count: 8000 before and
			// 6000 after gives 2000.
			return clunl.getMetaspaceUsedBefore() - clunl.getMetaspaceUsedAfter();
		}
	}),
	/**
	 * Number of committed bytes in the metaspace before class unloading, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	METASPACE_COMMITTED_BEFORE(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			return ((GcEventClassunloadingPhase2)event).getMetaspaceCommittedBefore();
		}
	}), 
	/**
	 * Number of committed bytes in the metaspace after class unloading, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	METASPACE_COMMITTED_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			return ((GcEventClassunloadingPhase2)event).getMetaspaceCommittedAfter();
		}
	}), 
	/**
	 * Difference of the number of committed bytes in the metaspace 
	 * before and after class unloading, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	BYTES_COMMITTED_IN_METASPACE_BEFORE_AND_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2)event; 
			// After minus before, so growth of committed space is positive: 4096 before and 8192
			// after gives 4096.
			return clunl.getMetaspaceCommittedAfter() - clunl.getMetaspaceCommittedBefore();
		}
	}),
	/**
	 * Number of bytes in the class space before class unloading, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	CLASS_SPACE_USED_BEFORE(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			return ((GcEventClassunloadingPhase2)event).getClassSpaceUsedBefore();
		}
	}),
	/**
	 * Number of bytes in the class space after class unloading, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	CLASS_SPACE_USED_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			return ((GcEventClassunloadingPhase2)event).getClassSpaceUsedAfter();
		}
	}),
	/**
	 * Difference of the number of bytes in the class space before and after class unloading, 
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	CLASS_SPACE_USED_BEFORE_AND_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2)event; 
			// After minus before, the reverse of BYTES_FREED_IN_CLASS_SPACE: 500 before and 300
			// after gives -200.
			return clunl.getClassSpaceUsedAfter() - clunl.getClassSpaceUsedBefore();
		}
	}),
	/**
	 * Number of freed bytes in the class space
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	BYTES_FREED_IN_CLASS_SPACE(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2)event; 
			// Before minus after: 500 before and 300 after gives 200.
			return clunl.getClassSpaceUsedBefore() - clunl.getClassSpaceUsedAfter();
		}
	}),
	/**
	 * Number of committed bytes in the class space before class unloading,
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	CLASS_SPACE_COMMITTED_BEFORE(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			return ((GcEventClassunloadingPhase2)event).getClassSpaceCommittedBefore();
		}
	}),
	/**
	 * Number of committed bytes in the class space after class unloading,
	 * available for {@link GcEventClassunloadingPhase2} GC events 
	 */
	CLASS_SPACE_COMMITTED_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			return ((GcEventClassunloadingPhase2)event).getClassSpaceCommittedAfter();
		}
	}),
	/**
	 * Difference of the number of committed bytes in the class space before and after
	 * class unloading,
	 * available for {@link GcEventClassunloadingPhase2}
	 */
	BYTES_COMMITTED_IN_CLASS_SPACE_BEFORE_AND_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			assert event instanceof GcEventClassunloadingPhase2;
			GcEventClassunloadingPhase2 clunl = (GcEventClassunloadingPhase2)event; 
			// After minus before, so a shrink of committed class space is negative: 1024 before
			// and 512 after gives -512.
			return clunl.getClassSpaceCommittedAfter() - clunl.getClassSpaceCommittedBefore();
		}
	}),
	/**
	 * Max last used time of the soft references, 
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	SOFT_REFERENCE_MAX_LAST_USED_TIME(new LongGetter() {
		long getLong(GcEventBase event) { 
			// Multiplied by 1,000,000, not by the 1000 used for the duration columns, so a source
			// value of 3 is stored as 3000000. Keep the two factors apart when changing units.
			return ((GcEventReferenceHandling)event).getSoftReferenceMaxLastUsedTime() * 1000000; 
		}
	}), 
	/**
	 * Number of found soft references, 
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	SOFT_REFERENCES_FOUND(new LongGetter() { 
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getSoftReferencesFound(); 
		} 
	}), SOFT_REFERENCES_RESURRECTED_BY_POLICY(new LongGetter() { 
		/**
		 * Number of resurrected soft references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getSoftReferencesResurrectedByPolicy(); 
		} 
	}), SOFT_REFERENCES_CLEARED(new LongGetter() { 
		/**
		 * Number of cleared soft references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */		
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getSoftReferencesCleared(); 
		} 
	}), SOFT_REFERENCES_NOT_CLEARED(new LongGetter() {
		/**
		 * Number of not cleared soft references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getSoftReferencesNotCleared(); 
		} 
	}), SOFT_REFERENCES_LIVE(new LongGetter() { 
		/**
		 * Number of live soft references
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			GcEventReferenceHandling rh = (GcEventReferenceHandling)event;
			// Live soft references are those found minus both the cleared and the not-cleared
			// ones: 10 found, 4 cleared and 3 not cleared gives 3. The other reference kinds use
			// different formulas.
			return rh.getSoftReferencesFound()-rh.getSoftReferencesCleared()-rh.getSoftReferencesNotCleared(); 
		} 
	}), SOFT_REFERENCES_ENQUEUED(new LongGetter() {
		/**
		 * Number of enqueued soft references
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getSoftReferencesEnqueued(); 
		}
	}), SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(new LongGetter() { 
		/**
		 * Number of soft references found in the soft reference handling, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getSoftReferencesFoundInSoftReferenceHandling();
		} 
	}), WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(new LongGetter() { 
		/**
		 * Number of weak references found in the soft reference handling, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getWeakReferencesFoundInSoftReferenceHandling(); 
		} 
	}), FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(new LongGetter() {
		/**
		 * Number of final references found in the soft reference handling,
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getFinalReferencesFoundInSoftReferenceHandling(); 
		} 
	}), PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(new LongGetter() {
		/**
		 * Number of phantom references found in the soft reference handling,
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getPhantomReferencesFoundInSoftReferenceHandling(); 
		} 
	}), WEAK_REFERENCES_FOUND(new LongGetter() {
		/**
		 * Number of found weak references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getWeakReferencesFound(); 
		} 
	}), WEAK_REFERENCES_CLEARED(new LongGetter() {
		/**
		 * Number of cleared weak references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getWeakReferencesCleared(); 
		} 
	}), WEAK_REFERENCES_LIVE(new LongGetter() { 
		/**
		 * Number of live weak references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			GcEventReferenceHandling rh = (GcEventReferenceHandling)event;
			// Unlike the soft count, only cleared references are subtracted: 10 found and 4
			// cleared gives 6.
			return rh.getWeakReferencesFound()-rh.getWeakReferencesCleared();
		} 
	}), WEAK_REFERENCES_ENQUEUED(new LongGetter() { 
		/**
		 * Number of enqueued weak references
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getWeakReferencesEnqueued(); 
		} 
	}), FINAL_REFERENCES_FOUND(new LongGetter() { 
		/**
		 * Number of found final references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getFinalReferencesFound(); 
		} 
	}), FINAL_REFERENCES_LIVE(new LongGetter() {
		/**
		 * Number of live final references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		
		long getLong(GcEventBase event) { 
			GcEventReferenceHandling rh = (GcEventReferenceHandling)event;
			// Subtracts the enqueued references, not cleared ones: 10 found and 7 enqueued gives
			// 3.
			return rh.getFinalReferencesFound()-rh.getFinalReferencesEnqueued(); 
		} 
	}), FINAL_REFERENCES_ENQUEUED(new LongGetter() { 
		/**
		 * Number of enqueued final references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getFinalReferencesEnqueued(); 
		} 
	}), SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(new LongGetter() { 
		/**
		 * Number of soft references found in the final reference handling, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getSoftReferencesFoundInFinalReferenceHandling(); 
		} 
	}), WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(new LongGetter() { 
		/**
		 * Number of weak references found in the final reference handling, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getWeakReferencesFoundInFinalReferenceHandling(); 
		} 
	}), FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(new LongGetter() { 
		/**
		 * Number of final references found in the final reference handling, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getFinalReferencesFoundInFinalReferenceHandling(); 
		} 
	}), PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(new LongGetter() { 
		/**
		 * Number of phantom references found in the final reference handling, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getPhantomReferencesFoundInFinalReferenceHandling(); 
		} 
	}), PHANTOM_REFERENCES_FOUND(new LongGetter() { 
		/**
		 * Number of found phantom references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getPhantomReferencesFound(); 
		} 
	}), PHANTOM_REFERENCES_LIVE(new LongGetter() { 
		/**
		 * Number of live phantom references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			GcEventReferenceHandling rh = (GcEventReferenceHandling)event;
			// Like the final count, subtracts the enqueued references: 5 found and 2 enqueued
			// gives 3.
			return rh.getPhantomReferencesFound()-rh.getPhantomReferencesEnqueued(); 
		} 
	}), PHANTOM_REFERENCES_ENQUEUED(new LongGetter() { 
		/**
		 * Number of enqueued phantom references, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getPhantomReferencesEnqueued(); 
		} 
	}), SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(new LongGetter() { 
		/**
		 * Number of soft references found in the phantom reference handling, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getSoftReferencesFoundInPhantomReferenceHandling(); 
		} 
	}), WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(new LongGetter() { 
		/**
		 * Number of weak references found in the phantom reference handling, 
		 * available for {@link GcEventReferenceHandling} GC events 
		 */
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getWeakReferencesFoundInPhantomReferenceHandling(); 
		} 
	}), 
	/**
	 * Number of final references found in the phantom reference handling, 
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(new LongGetter() { 
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getFinalReferencesFoundInPhantomReferenceHandling(); 
		} 
	}), 
	/**
	 * Number of phantom references found in the phantom reference handling,
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(new LongGetter() { 
		long getLong(GcEventBase event) { 
			return ((GcEventReferenceHandling)event).getPhantomReferencesFoundInPhantomReferenceHandling(); 
		} 
	}), 
	/**
	 * Number of soft references found in the preprocessing, 
	 * available for {@link GcEventReferenceHandling}, {@link GcEventCmsAbortablePrecleaning}
	 * and {@link GcEventCmsPrecleaning} GC events
	 */
	SOFT_REFERENCES_FOUND_IN_PREPROCESSING(new LongGetter() {
		long getLong(GcEventBase event) {
			// The three types are tried in order. The two dead-soft and resurrected columns below
			// accept exactly the same set.
			if (event instanceof GcEventReferenceHandling) {
				return ((GcEventReferenceHandling)event).getSoftReferencesFoundInPreprocessing();
			} else if (event instanceof GcEventCmsAbortablePrecleaning) {
				return ((GcEventCmsAbortablePrecleaning)event).getSoftReferencesFoundInPreprocessing();
			} else if (event instanceof GcEventCmsPrecleaning) {
				return ((GcEventCmsPrecleaning)event).getSoftReferencesFoundInPreprocessing();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}),
    /**
     * Number of dead soft references found in preprocessing
     * available for {@link GcEventReferenceHandling}, {@link GcEventCmsAbortablePrecleaning}
     * and {@link GcEventCmsPrecleaning} GC events only
     */
    DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING(new LongGetter() {
        long getLong(GcEventBase event) {
            if (event instanceof GcEventReferenceHandling) {
                return ((GcEventReferenceHandling)event).getDeadSoftReferencesFoundInPreprocessing();
            } else if (event instanceof GcEventCmsAbortablePrecleaning) {
                return ((GcEventCmsAbortablePrecleaning)event).getDeadSoftReferencesFoundInPreprocessing();
            } else if (event instanceof GcEventCmsPrecleaning) {
                return ((GcEventCmsPrecleaning)event).getDeadSoftReferencesFoundInPreprocessing();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }), 
	/**
	 * Number of resurrected soft references in the preprocessing, 
	 * available for {@link GcEventReferenceHandling}, {@link GcEventCmsAbortablePrecleaning}
	 * and {@link GcEventCmsPrecleaning} GC events
	 */
	SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if (event instanceof GcEventReferenceHandling) {
				return ((GcEventReferenceHandling)event).getSoftReferencesResurrectedInPreprocessing();
			} else if (event instanceof GcEventCmsAbortablePrecleaning) { 
				return ((GcEventCmsAbortablePrecleaning)event).getSoftReferencesResurrectedInPreprocessing(); 
			} else if (event instanceof GcEventCmsPrecleaning) { 
				return ((GcEventCmsPrecleaning)event).getSoftReferencesResurrectedInPreprocessing();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}),
	/**
	 * Duration of the handling of the soft references, 
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	SOFT_REFERENCE_HANDLING_DURATION(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getSoftReferenceHandlingDuration()*1000;
		}
	}), 
	/**
	 * CPU time spent handling soft references,
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	SOFT_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getSoftReferenceHandlingCpuTime()*1000;
		}
	}), 
	/**
	 * Duration of the handling of weak references, 
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	WEAK_REFERENCE_HANDLING_DURATION(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getWeakReferenceHandlingDuration()*1000;
		}
	}), 
	/**
	 * CPU time spent handling weak references,
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	WEAK_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getWeakReferenceHandlingCpuTime()*1000;
		}
	}), 
	/**
	 * Duration of the handling of final references, 
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	FINAL_REFERENCE_HANDLING_DURATION(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getFinalReferenceHandlingDuration()*1000;
		}
	}), 
	/**
	 * CPU time spent handling final references,
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	FINAL_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getFinalReferenceHandlingCpuTime()*1000;
		}
	}), 
	/**
	 * Duration of the handling of phantom references, 
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	PHANTOM_REFERENCE_HANDLING_DURATION(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getPhantomReferenceHandlingDuration()*1000;
		}
	}), 
	/**
	 * CPU time spent handling phantom references,
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	PHANTOM_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getPhantomReferenceHandlingCpuTime()*1000;
		}
	}),
	/**
	 * Duration of the handling of JNIWeak references, 
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	JNIWEAK_REFERENCE_HANDLING_DURATION(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getJNIWeakReferenceHandlingDuration()*1000;
		}
	}), 
	/**
	 * CPU time spent handling JNIWeak references,
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	JNIWEAK_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getJNIWeakReferenceHandlingCpuTime()*1000;
		}
	}), 
	/**
	 * Transition time to single threading in nanoseconds
	 * available for {@link GcEventReferenceHandling} GC events in gcStatisticsVersion < 3
	 */
	TRANSITION_TO_SINGLE_THREADING_DURATION(new LongGetter() {
		long getLong(GcEventBase event) {
			// Shown only while gcStatisticVersion is below 3. The value is multiplied by 1000 like
			// the other durations.
			return ((GcEventReferenceHandling)event).getTransitionToSingleThreadingDuration()*1000;
		}
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 3),
    /**
     * CPU time for transition to single threading in nanoseconds
     * available for {@link GcEventReferenceHandling} GC events in gcStatisticsVersion < 3
     */
	TRANSITION_TO_SINGLE_THREADING_CPU_TIME(new LongGetter() {
		long getLong(GcEventBase event) {
			// Same version limit and factor of 1000 as TRANSITION_TO_SINGLE_THREADING_DURATION.
			return ((GcEventReferenceHandling)event).getTransitionToSingleThreadingCpuTime()*1000;
		}
	},  (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 3),
	/**
	 * JNIWeak references alive
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	JNIWEAK_REFS_ALIVE(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getJNIWeakRefsAlive();
		}
	}), 
	/**
	 * JNIWeak references deads
	 * available for {@link GcEventReferenceHandling} GC events 
	 */
	JNIWEAK_REFS_DEADS(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventReferenceHandling)event).getJNIWeakRefsDeads();
		}
	}), 
	/**
	 * Number of bytes in edens before the gc, 
	 * available for {@link GcEventGenerational} GC events 
	 */
	BYTES_IN_EDEN_BEFORE(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventGenerational)event).getBytesInEdenBefore();
		}
	}), 
	/**
	 * Number of bytes in edens after the gc, 
	 * available for {@link GcEventGenerational} GC events 
	 */
	BYTES_IN_EDEN_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventGenerational)event).getBytesInEdenAfter();
		}
	}), BYTES_IN_EDEN_BEFORE_AND_AFTER(new LongGetter() {
		/**
		 * Number of bytes in edens before and after the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;  
			// After minus before, so this is negative when eden empties: 100 before and 0 after
			// gives -100, while FREED_IN_EDEN gives 100.
			return gen.getBytesInEdenAfter() - gen.getBytesInEdenBefore();
		}
	}), FREED_IN_EDEN(new LongGetter() {
		/**
		 * Number of freed bytes in edens, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;  
			// Before minus after, the reverse of BYTES_IN_EDEN_BEFORE_AND_AFTER.
			return gen.getBytesInEdenBefore() - gen.getBytesInEdenAfter();
		}
	}), BYTES_IN_FROM_BEFORE(new LongGetter() {
		/**
		 * Number of bytes in from area before the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			return ((GcEventGenerational)event).getBytesInFromBefore();
		}
	}), 
	/**
	 * Number of bytes in from area after the gc, 
	 * available for {@link GcEventGenerational} GC events
	 */
	BYTES_IN_FROM_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventGenerational)event).getBytesInFromAfter();
		}
	}), BYTES_IN_FROM_BEFORE_AND_AFTER(new LongGetter() {
		/**
		 * Number of bytes in from area before and after the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;  
			// After minus before: 20 before and 0 after gives -20.
			return gen.getBytesInFromAfter() - gen.getBytesInFromBefore();
		}
	}), FREED_IN_FROM(new LongGetter() {
		/**
		 * Number of freed bytes in from area, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;  
			// Before minus after: 20 before and 0 after gives 20.
			return gen.getBytesInFromBefore() - gen.getBytesInFromAfter();
		}
	}), BYTES_IN_TO_BEFORE(new LongGetter() {
		/**
		 * Number of bytes in to area before the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			return ((GcEventGenerational)event).getBytesInToBefore();
		}
	}), 
	/**
	 * Number of bytes in to area after the gc, 
	 * available for {@link GcEventGenerational} GC events
	 */	
	BYTES_IN_TO_AFTER(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventGenerational)event).getBytesInToAfter();
		}
	}), BYTES_IN_TO_BEFORE_AND_AFTER(new LongGetter() {
		/**
		 * Number of bytes in to area before and after the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;  
			// After minus before, so a to area that fills up gives a positive value: 0 before and
			// 30 after gives 30.
			return gen.getBytesInToAfter() - gen.getBytesInToBefore();
		}
	}), FREED_IN_TO(new LongGetter() {
		/**
		 * Number of freed bytes in to area, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;  
			// Before minus after, so this is negative when the to area gains bytes: 0 before and
			// 30 after gives -30.
			return gen.getBytesInToBefore() - gen.getBytesInToAfter();
		}
	}), BYTES_IN_YOUNG_BEFORE(new LongGetter() {
		/**
		 * Number of bytes in young area before the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;
			// Young is the sum of eden, from and to: 100 + 20 + 0 gives 120.
			return gen.getBytesInEdenBefore() + gen.getBytesInFromBefore() + gen.getBytesInToBefore();
		}
	}), BYTES_IN_YOUNG_AFTER(new LongGetter() {
		/**
		 * Number of bytes in young area after the gc,
		 * available for {@link GcEventGenerational} GC events
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;
			// Same three-part sum taken after the collection: 0 + 0 + 30 gives 30.
			return gen.getBytesInEdenAfter() + gen.getBytesInFromAfter() + gen.getBytesInToAfter();
		}
	}), BYTES_IN_YOUNG_BEFORE_AND_AFTER(new LongGetter() {
		/**
		 * Number of bytes in young area before and after the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;
			// Young total after minus young total before: 120 before and 30 after gives -90.
			return gen.getBytesInEdenAfter() + gen.getBytesInFromAfter() + gen.getBytesInToAfter() 
				- (gen.getBytesInEdenBefore() + gen.getBytesInFromBefore() + gen.getBytesInToBefore());				
		}
	}), FREED_IN_YOUNG(new LongGetter() {
		/**
		 * Number of freed bytes in young area, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;
			long before = gen.getBytesInEdenBefore() + gen.getBytesInFromBefore() + gen.getBytesInToBefore(); 			
			long after = gen.getBytesInEdenAfter() + gen.getBytesInFromAfter() + gen.getBytesInToAfter(); 			
			// Same totals as the young before and after columns, reversed in sign: 120 before and
			// 30 after gives 90.
			return before-after;
		}
	}), BYTES_IN_OLD_BEFORE(new LongGetter() {
		/**
		 * Number of bytes in old area before the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			return ((GcEventGenerational)event).getBytesInOldBefore();
		}
	}), BYTES_IN_OLD(new LongGetter() {
		/**
		 * Number of used bytes in old area, 
		 * available for {@link GcEventCmsInitialMarking} GC events 
		 */		
		long getLong(GcEventBase event) {
			return ((GcEventCmsInitialMarking)event).getBytesInOld();
		}
	}), BYTES_IN_OLD_AFTER(new LongGetter() {
		/**
		 * Number of bytes in old area after the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */		
		long getLong(GcEventBase event) {
			return ((GcEventGenerational)event).getBytesInOldAfter();
		}
	}), BYTES_IN_OLD_BEFORE_AND_AFTER(new LongGetter() {
		/**
		 * Number of bytes in old area before and after the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;  
			// After minus before, so promotion into old shows as a positive value: 400 before and
			// 450 after gives 50.
			return gen.getBytesInOldAfter() - gen.getBytesInOldBefore();
		}
	}), BYTES_FREED_IN_OLD(new LongGetter() {
		/**
		 * Number of freed bytes in old area,
		 * available for {@link GcEventGenerational} and {@link GcEventCmsSweeping} GC event
		 */
		long getLong(GcEventBase event) {
			// Generational events derive the freed amount from before and after, while CMS
			// sweeping reports it directly. Any other type throws IllegalArgumentException.
			if (event instanceof GcEventGenerational) {
				GcEventGenerational gen = (GcEventGenerational)event;
				return gen.getBytesInOldBefore() - gen.getBytesInOldAfter();
			} else if (event instanceof GcEventCmsSweeping) {
				return ((GcEventCmsSweeping)event).getBytesFreedInOld();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), BYTES_IN_PERM_BEFORE(new LongGetter() {
		/**
		 * Number of bytes in perm area before the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			// Shown only for sessions whose gcStatisticVersion is below 1, as set by the predicate
			// after this getter.
			return ((GcEventGenerational)event).getBytesInPermBefore();
		}
		}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 1),
	PERM_USED(new LongGetter() {
		/**
		 * Number of used bytes in perm area, 
		 * available for {@link GcEventCmsInitialMarking} GC events 
		 */
		long getLong(GcEventBase event) {
			return ((GcEventCmsInitialMarking)event).getPermUsed();
		}
	}), BYTES_IN_PERM_AFTER(new LongGetter() {
		/**
		 * Number of bytes in perm area after the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			// Same version limit as BYTES_IN_PERM_BEFORE: shown only below gcStatisticVersion 1.
			return ((GcEventGenerational)event).getBytesInPermAfter();
		}
		}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 1),
	BYTES_IN_PERM_BEFORE_AND_AFTER(new LongGetter() {
		/**
		 * Number of bytes in perm area before and after the gc, 
		 * available for {@link GcEventGenerational} GC events 
		 */
		long getLong(GcEventBase event) {
			GcEventGenerational gen = (GcEventGenerational)event;  
			// After minus before, shown only below gcStatisticVersion 1: 200 before and 180 after
			// gives -20.
			return gen.getBytesInPermAfter() - gen.getBytesInPermBefore();
		}
		}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 1),
	BYTES_FREED_IN_PERM(new LongGetter() {
		/**
		 * Number of freed bytes in perm area, 
		 * available for {@link GcEventGenerational} and {@link GcEventCmsSweeping} GC event
		 */
		long getLong(GcEventBase event) {
			// Derived for generational events and read directly for CMS sweeping, and shown only
			// below gcStatisticVersion 1.
			if (event instanceof GcEventGenerational) {
				GcEventGenerational gen = (GcEventGenerational)event;
				return gen.getBytesInPermBefore() - gen.getBytesInPermAfter();
			} else if (event instanceof GcEventCmsSweeping) {
				return ((GcEventCmsSweeping)event).getBytesFreedInPerm();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
		}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 1),
	/**
	 * System load values, 
	 * available for {@link GcEventGenerational}, {@link GcEventCmsFinalMarking},
	 * {@link GcEventCmsInitialMarking}, {@link GcEventG1Cleanup}, {@link GcEventG1EmptyRegionsReclaim},
	 * {@link GcEventG1FinalMarking} and {@link GcEventG1InitialMarking} GC events 
	 */			
	SYSTEM_LOAD_AVERAGE(new LongArrayGetter() {
		public long[] getArrayValue(GcEventBase event) {
			double[] load = getLoad(event);
			long[] result = new long[load.length];
			for(int i = 0; i<result.length; i++) {
				// Stores each load average as a whole count of thousandths: 1.25 becomes 1250,
				// 0.4375 becomes 438 because Math.round rounds halves up, and NaN becomes 0. The
				// result has as many entries as the event supplies.
				result[i] = Math.round(load[i]*1000);
			}
			return result;
		}

	}), 
	/**
	 * System load values, 1Min average 
	 * available for {@link GcEventGenerational}, {@link GcEventCmsFinalMarking},
	 * {@link GcEventCmsInitialMarking}, {@link GcEventG1Cleanup}, {@link GcEventG1EmptyRegionsReclaim},
	 * {@link GcEventG1FinalMarking} and {@link GcEventG1InitialMarking} GC events 
	 */			
	SYSTEM_LOAD_1MIN_AVERAGE(new LongGetter() { 
		long getLong(GcEventBase event) {
			double[] load = getLoad(event);
			// Reads index 0 as the one-minute value. An empty load array throws
			// ArrayIndexOutOfBoundsException. The scaling matches SYSTEM_LOAD_AVERAGE, so 0.75
			// becomes 750.
			return Math.round(load[0]*1000); 
		} 
	}), 
	/**
	 * System load values, 5Min average 
	 * available for {@link GcEventGenerational}, {@link GcEventCmsFinalMarking},
	 * {@link GcEventCmsInitialMarking}, {@link GcEventG1Cleanup}, {@link GcEventG1EmptyRegionsReclaim},
	 * {@link GcEventG1FinalMarking} and {@link GcEventG1InitialMarking} GC events 
	 */			
	SYSTEM_LOAD_5MIN_AVERAGE(new LongGetter() { 
		long getLong(GcEventBase event) {
			double[] load = getLoad(event);
			// Reads index 1 as the five-minute value, so the load array must have at least two
			// entries.
			return Math.round(load[1]*1000); 
		} 
	}), 
	/**
	 * System load values, 15Min average 
	 * available for {@link GcEventGenerational}, {@link GcEventCmsFinalMarking},
	 * {@link GcEventCmsInitialMarking}, {@link GcEventG1Cleanup}, {@link GcEventG1EmptyRegionsReclaim},
	 * {@link GcEventG1FinalMarking} and {@link GcEventG1InitialMarking} GC events 
	 */			
	SYSTEM_LOAD_15MIN_AVERAGE(new LongGetter() { 
		long getLong(GcEventBase event) {
			double[] load = getLoad(event);
			// Reads index 2 as the fifteen-minute value, so the load array must have at least
			// three entries.
			return Math.round(load[2]*1000); 
		} 
	}),
	/**
	 *  The virtual cpu utilization values including the used user/sys cpu times, 
	 * the virtual cpu time and the virtualization time.
     * available for {@link GcEventGenerational}, {@link GcEventCmsFinalMarking},
     * {@link GcEventCmsInitialMarking}, {@link GcEventG1Cleanup}, {@link GcEventG1EmptyRegionsReclaim},
     * {@link GcEventG1FinalMarking} and {@link GcEventG1InitialMarking} GC events 
	 */
	VIRTUAL_CPU_UTILIZATION(new LongArrayGetter() {
		public long[] getArrayValue(GcEventBase event) {
			double[] values;
			// First matching type wins, using the same seven types as getLoad.
			if(event instanceof GcEventGenerational) {
				values = ((GcEventGenerational)event).getVirtualCpuUtilization();
			} else if(event instanceof GcEventCmsFinalMarking) {
				values = ((GcEventCmsFinalMarking)event).getVirtualCpuUtilization();
			} else if(event instanceof GcEventCmsInitialMarking) {
				values = ((GcEventCmsInitialMarking)event).getVirtualCpuUtilization();
			} else if(event instanceof GcEventG1Cleanup) {
				values = ((GcEventG1Cleanup)event).getVirtualCpuUtilization();
			} else if(event instanceof GcEventG1EmptyRegionsReclaim) {
				values = ((GcEventG1EmptyRegionsReclaim)event).getVirtualCpuUtilization();
			} else if(event instanceof GcEventG1FinalMarking) {
				values = ((GcEventG1FinalMarking)event).getVirtualCpuUtilization();
			} else if(event instanceof GcEventG1InitialMarking) {
				values = ((GcEventG1InitialMarking)event).getVirtualCpuUtilization();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");				
			}
			// Only entries of 0.0 or more mark the event as virtualized. Negative entries, NaN and
			// an empty array leave this false.
			boolean virtualization = false;
			long[] result = new long[values.length];
			for(int i = 0; i<result.length; i++) {
				// Rounded to thousandths like the load columns: 0.5 becomes 500. Negative entries
				// are kept as well (-1.0 becomes -1000) when another entry has already marked the
				// event as virtualized.
				result[i] = Math.round(values[i]*1000);
				if(values[i] >= 0.0) {
					/* virtualized event */
					virtualization = true;
				}
			}
			// Returns null instead of the rounded values when no entry was zero or positive, so
			// callers of getArrayValue must accept null for this column. getStringValue then gives
			// "null" through Arrays.toString.
			return virtualization ? result : null;
		}
		
	}),
	/**
	 * Clear soft references flag, 
	 * available for {@link GcEventParallelGcMarkSweep},
	 * {@link GcEventParallelGcParallelCompact},
	 * {@link GcEventParallelNewGc}, {@link GcEventSerialNewGc}
	 * and {@link GcEventTenuredGc} GC events 
	 */			
	CLEAR_SOFTREFS(new BooleanGetter() { 
		boolean getBool(GcEventBase event) { 
			// First matching type wins. G1 events are not accepted here; IS_CLEAR_SOFTREFS covers
			// those.
			if (event instanceof GcEventParallelGcMarkSweep) {
				return ((GcEventParallelGcMarkSweep)event).isClearSoftRefs();
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).isClearSoftRefs();
			} else if (event instanceof GcEventParallelNewGc) { 
				return ((GcEventParallelNewGc)event).isClearSoftRefs();
			} else if (event instanceof GcEventSerialNewGc) { 
				return ((GcEventSerialNewGc)event).isClearSoftRefs();
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).isClearSoftRefs();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}),
	/**
	 * Number of unloaded classes,
     * available for {@link GcEventParallelGcMarkSweep},
     * {@link GcEventParallelGcParallelCompact},
     * {@link GcEventTenuredGc} and
     * {@link GcEventG1MarkSweepGc} GC events before gcStatisticsVersion 1
	 */
	NR_OF_UNLOADED_CLASSES(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) {
                // Shown only below gcStatisticVersion 1. Event types outside the four checked
                // throw IllegalArgumentException.
                return ((GcEventParallelGcMarkSweep)event).getNrOfUnloadedClasses();
            } else if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact)event).getNrOfUnloadedClasses();
            } else if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc)event).getNrOfUnloadedClasses();
            } else if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc)event).getNrOfUnloadedClasses();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 1),
    /**
     * Max applicable non-perm dead space,
     * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
     * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc} GC events
     */			
	ALLOWED_NON_PERM_DEAD_SPACE(new LongGetter() {
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				return ((GcEventParallelGcMarkSweep)event).getAllowedNonPermDeadSpace();
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getAllowedNonPermDeadSpace();
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).getAllowedNonPermDeadSpace();            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc) event).getAllowedNonPermDeadSpace();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Non-perm dead space within the collection set,
	 * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
	 * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc} GC events
	 */			
	USED_NON_PERM_DEAD_SPACE(new LongGetter() {
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				return ((GcEventParallelGcMarkSweep)event).getUsedNonPermDeadSpace(); 
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getUsedNonPermDeadSpace();
			} else if (event instanceof GcEventTenuredGc) {
				return ((GcEventTenuredGc)event).getUsedNonPermDeadSpace();
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getUsedNonPermDeadSpace();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}),	
	/**
	 * Max applicable perm dead space,
	 * available for {@link GcEventParallelGcMarkSweep}, 
	 * {@link GcEventParallelGcParallelCompact},
	 * {@link GcEventTenuredGc} and 
	 * {@link GcEventG1MarkSweepGc} GC events on VMs without metaspace
	 */
	ALLOWED_PERM_DEAD_SPACE(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) {
				// Shown only when the session's VM has no metaspace.
				return ((GcEventParallelGcMarkSweep)event).getAllowedPermDeadSpace();
			} else if (event instanceof GcEventParallelGcParallelCompact) {
				return ((GcEventParallelGcParallelCompact)event).getAllowedPermDeadSpace();
			} else if (event instanceof GcEventTenuredGc) {
				return ((GcEventTenuredGc)event).getAllowedPermDeadSpace();            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc) event).getAllowedPermDeadSpace();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}, (session, type, eventType) -> !session.getSystemInfo().hasMetaspace()),
	/**
	 * Perm dead space within the collection set,
	 * available for {@link GcEventParallelGcMarkSweep}, 
	 * {@link GcEventParallelGcParallelCompact}, 
	 * {@link GcEventTenuredGc} and 
	 * {@link GcEventG1MarkSweepGc} GC events on VMs without metaspace
	 */
	USED_PERM_DEAD_SPACE(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) {
				// Same metaspace condition as ALLOWED_PERM_DEAD_SPACE.
				return ((GcEventParallelGcMarkSweep)event).getUsedPermDeadSpace();
			} else if (event instanceof GcEventParallelGcParallelCompact) {
				return ((GcEventParallelGcParallelCompact)event).getUsedPermDeadSpace();
			} else if (event instanceof GcEventTenuredGc) {
				return ((GcEventTenuredGc)event).getUsedPermDeadSpace();
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getUsedPermDeadSpace();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}, (session, type, eventType) -> !session.getSystemInfo().hasMetaspace()),
	/**
	 * Duration of the mark phase, 
	 * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
	 * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc}
	 * and {@link GcEventG1ParallelFullGc} GC events
	 */
	PHASE_1_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				// Mark phase time multiplied by 1000 like every duration. The G1 parallel full GC
				// is accepted here but not by the dead-space columns.
				return ((GcEventParallelGcMarkSweep)event).getPhase1Duration()*1000;
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getPhase1Duration()*1000;
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).getPhase1Duration()*1000;            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getPhase1Duration()*1000;
			} else if (event instanceof GcEventG1ParallelFullGc) { 
				return ((GcEventG1ParallelFullGc)event).getPhase1Duration() * 1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * CPU time spent during the mark phase, 
	 * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
	 * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc}
	 * and {@link GcEventG1ParallelFullGc} GC events
	 */
	PHASE_1_CPU_TIME(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				return ((GcEventParallelGcMarkSweep)event).getPhase1CpuTime()*1000;
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getPhase1CpuTime()*1000;
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).getPhase1CpuTime()*1000;            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getPhase1CpuTime()*1000;
			} else if (event instanceof GcEventG1ParallelFullGc) { 
				return ((GcEventG1ParallelFullGc)event).getPhase1CpuTime() * 1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Duration of the sweep phase,
     * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
     * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc}
     * and {@link GcEventG1ParallelFullGc} GC events
	 */
	PHASE_2_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				return ((GcEventParallelGcMarkSweep)event).getPhase2Duration()*1000;
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getPhase2Duration()*1000;
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).getPhase2Duration()*1000;            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getPhase2Duration()*1000;
			} else if (event instanceof GcEventG1ParallelFullGc) { 
				return ((GcEventG1ParallelFullGc)event).getPhase2Duration() * 1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * CPU time spent doing the sweep phase,
     * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
     * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc}
     * and {@link GcEventG1ParallelFullGc} GC events
	 */
	PHASE_2_CPU_TIME(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				return ((GcEventParallelGcMarkSweep)event).getPhase2CpuTime()*1000;
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getPhase2CpuTime()*1000;
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).getPhase2CpuTime()*1000;            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getPhase2CpuTime()*1000;
			} else if (event instanceof GcEventG1ParallelFullGc) { 
				return ((GcEventG1ParallelFullGc)event).getPhase2CpuTime() * 1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Duration of the object updating phase, 
     * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
     * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc}
     * and {@link GcEventG1ParallelFullGc} GC events
	 */
	PHASE_3_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				return ((GcEventParallelGcMarkSweep)event).getPhase3Duration()*1000;
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getPhase3Duration()*1000;
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).getPhase3Duration()*1000;            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getPhase3Duration()*1000;
			} else if (event instanceof GcEventG1ParallelFullGc) { 
				return ((GcEventG1ParallelFullGc)event).getPhase3Duration() * 1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * CPU time spent during the object updating phase, 
     * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
     * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc}
     * and {@link GcEventG1ParallelFullGc} GC events
	 */
	PHASE_3_CPU_TIME(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				return ((GcEventParallelGcMarkSweep)event).getPhase3CpuTime()*1000;
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getPhase3CpuTime()*1000;
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).getPhase3CpuTime()*1000;            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getPhase3CpuTime()*1000;
			} else if (event instanceof GcEventG1ParallelFullGc) { 
				return ((GcEventG1ParallelFullGc)event).getPhase3CpuTime() * 1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Duration of the object relocating phase, 
     * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
     * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc}
     * and {@link GcEventG1ParallelFullGc} GC events
	 */
	PHASE_4_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				return ((GcEventParallelGcMarkSweep)event).getPhase4Duration()*1000;
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getPhase4Duration()*1000;
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).getPhase4Duration()*1000;            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getPhase4Duration()*1000;
			} else if (event instanceof GcEventG1ParallelFullGc) { 
				return ((GcEventG1ParallelFullGc)event).getPhase4Duration() * 1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * CPU time spent during the object relocating phase, 
     * available for {@link GcEventParallelGcMarkSweep}, {@link GcEventParallelGcParallelCompact},
     * {@link GcEventTenuredGc}, {@link GcEventG1MarkSweepGc}
     * and {@link GcEventG1ParallelFullGc} GC events
	 */
	PHASE_4_CPU_TIME(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcMarkSweep) { 
				return ((GcEventParallelGcMarkSweep)event).getPhase4CpuTime()*1000;
			} else if (event instanceof GcEventParallelGcParallelCompact) { 
				return ((GcEventParallelGcParallelCompact)event).getPhase4CpuTime()*1000;
			} else if (event instanceof GcEventTenuredGc) { 
				return ((GcEventTenuredGc)event).getPhase4CpuTime()*1000;            
			} else if (event instanceof GcEventG1MarkSweepGc) { 
				return ((GcEventG1MarkSweepGc)event).getPhase4CpuTime()*1000;
			} else if (event instanceof GcEventG1ParallelFullGc) { 
				return ((GcEventG1ParallelFullGc)event).getPhase4CpuTime() * 1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}),
	/**
	 * Number of threads used for compaction, 
	 * available for {@link GcEventParallelGcParallelCompact} GC events
	 */
	NR_OF_PARALLEL_COMPACT_THREADS(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventParallelGcParallelCompact)event).getNrOfParallelCompactThreads();
		} 
	}),
	/**
	 * Number of successful steal attempts,
     * available for {@link GcEventParallelGcParallelCompact}, {@link GcEventParallelGcScavenge},
     * {@link GcEventParallelNewGc}, {@link GcEventCmsFinalMarking}, {@link GcEventCmsMarking},
     * {@link GcEventG1FinalMarking}, {@link GcEventG1IncrementalGc} and {@link GcEventG1Marking} GC events
	 */
	SUCCESSFUL_STEALS(new LongGetter() {
		long getLong(GcEventBase event) {
			// Eight types are tried in order. FAILED_STEALS accepts the same set, but
			// FAILED_STEALS_WITH_YIELD accepts fewer.
			if (event instanceof GcEventParallelGcParallelCompact) {
				return ((GcEventParallelGcParallelCompact)event).getSuccessfulSteals();
			} else if (event instanceof GcEventParallelGcScavenge) {
				return ((GcEventParallelGcScavenge)event).getSuccessfulSteals();
			} else if (event instanceof GcEventParallelNewGc) { 
				return ((GcEventParallelNewGc)event).getSuccessfulSteals();
			} else if (event instanceof GcEventCmsFinalMarking) { 
				return ((GcEventCmsFinalMarking)event).getSuccessfulSteals();
			} else if (event instanceof GcEventCmsMarking) { 
				return ((GcEventCmsMarking)event).getSuccessfulSteals();
			} else if (event instanceof GcEventG1FinalMarking) { 
				return ((GcEventG1FinalMarking)event).getSuccessfulSteals();
			} else if (event instanceof GcEventG1Marking) { 
				return ((GcEventG1Marking)event).getSuccessfulSteals();
			} else if (event instanceof GcEventG1IncrementalGc) {
				return ((GcEventG1IncrementalGc)event).getSuccessfulSteals();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}), 
	/**
	 * Number of unsuccessful steal attempts,
     * available for {@link GcEventParallelGcParallelCompact}, {@link GcEventParallelGcScavenge},
     * {@link GcEventParallelNewGc}, {@link GcEventCmsFinalMarking}, {@link GcEventCmsMarking},
     * {@link GcEventG1FinalMarking}, {@link GcEventG1IncrementalGc} and {@link GcEventG1Marking} GC events
	 */
	FAILED_STEALS(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcParallelCompact) {
				return ((GcEventParallelGcParallelCompact)event).getFailedSteals();
			} else if (event instanceof GcEventParallelGcScavenge) {
				return ((GcEventParallelGcScavenge)event).getFailedSteals();
			} else if (event instanceof GcEventParallelNewGc) { 
				return ((GcEventParallelNewGc)event).getFailedSteals();
			} else if (event instanceof GcEventCmsFinalMarking) { 
				return ((GcEventCmsFinalMarking)event).getFailedSteals();
			} else if (event instanceof GcEventCmsMarking) { 
				return ((GcEventCmsMarking)event).getFailedSteals();
			} else if (event instanceof GcEventG1FinalMarking) { 
				return ((GcEventG1FinalMarking)event).getFailedSteals();
			} else if (event instanceof GcEventG1Marking) { 
				return ((GcEventG1Marking)event).getFailedSteals();
			} else if (event instanceof GcEventG1IncrementalGc) {
				return ((GcEventG1IncrementalGc)event).getFailedSteals();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Number of unsuccessful steal attempts with yield,
     * available for {@link GcEventParallelGcParallelCompact}, {@link GcEventParallelGcScavenge},
     * {@link GcEventParallelNewGc}, {@link GcEventCmsFinalMarking}, {@link GcEventCmsMarking}
     * and {@link GcEventG1IncrementalGc} GC events
	 */
	FAILED_STEALS_WITH_YIELD(new LongGetter() {
		long getLong(GcEventBase event) {
			// Accepts six of the eight steal types. G1 final marking and G1 marking throw
			// IllegalArgumentException here.
			if (event instanceof GcEventParallelGcParallelCompact) {
				return ((GcEventParallelGcParallelCompact)event).getFailedStealsWithYield();
			} else if (event instanceof GcEventParallelGcScavenge) {
				return ((GcEventParallelGcScavenge)event).getFailedStealsWithYield();
			} else if (event instanceof GcEventParallelNewGc) {
				return ((GcEventParallelNewGc)event).getFailedStealsWithYield();
			} else if (event instanceof GcEventCmsFinalMarking) { 
				return ((GcEventCmsFinalMarking)event).getFailedStealsWithYield();
			} else if (event instanceof GcEventCmsMarking) { 
				return ((GcEventCmsMarking)event).getFailedStealsWithYield();
			} else if (event instanceof GcEventG1IncrementalGc) {
				return ((GcEventG1IncrementalGc)event).getFailedStealsWithYield();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Failure status of promotions,
     * available for {@link GcEventParallelGcScavenge}, {@link GcEventParallelNewGc} 
     * {@link GcEventSerialNewGc} and {@link GcEventG1IncrementalGc} GC events
	 */
	IS_PROMOTION_FAILED(new BooleanGetter() {
		boolean getBool(GcEventBase event) {
			if (event instanceof GcEventParallelGcScavenge) {
				return ((GcEventParallelGcScavenge)event).isPromotionFailed();
			} else if (event instanceof GcEventParallelNewGc) {
				return ((GcEventParallelNewGc)event).isPromotionFailed();
			} else if (event instanceof GcEventSerialNewGc) {
				return ((GcEventSerialNewGc)event).isPromotionFailed();
			} else if (event instanceof GcEventG1IncrementalGc) {
				return ((GcEventG1IncrementalGc)event).isPromotionFailed();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Size of the promotion local allocation buffers,
	 * available for {@link GcEventParallelGcScavenge} and {@link GcEventParallelNewGc} GC events
	 */
	PLABSIZE(new LongGetter() {
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelGcScavenge) {
				return ((GcEventParallelGcScavenge)event).getPLABSize();
			} else if (event instanceof GcEventParallelNewGc) {
				return ((GcEventParallelNewGc)event).getPLABSize();                
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Age-specific survivor sizes,
	 * available for {@link GcEventParallelGcScavenge}, {@link GcEventParallelNewGc},
	 * {@link GcEventSerialNewGc} and {@link GcEventG1IncrementalGc} GC events
	 */
	AGE_SIZES(new LongArrayGetter() { 
		public long[] getArrayValue(GcEventBase event) {
			int[] ageSizes = null;
			// The else branch throws, so this stays null only if the event's own getter returns
			// null, and compactValues then throws NullPointerException.
			if (event instanceof GcEventParallelGcScavenge) {
				ageSizes = ((GcEventParallelGcScavenge)event).getAgeSizes();
			} else if (event instanceof GcEventParallelNewGc) { 
				ageSizes = ((GcEventParallelNewGc)event).getAgeSizes();
			} else if (event instanceof GcEventSerialNewGc) {
				ageSizes = ((GcEventSerialNewGc)event).getAgeSizes();
			} else if (event instanceof GcEventG1IncrementalGc) {
				ageSizes = ((GcEventG1IncrementalGc)event).getAgeSizes();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
			// At most 16 entries are kept when the entries past 16 are all zero: 18 entries ending
			// in two zeros give 16 values, but a non-zero 18th entry keeps all 18.
			return compactValues(ageSizes, 16);
		}
	}), 
	/**
	 * Age-specific survivor counts,
	 * available for {@link GcEventParallelGcScavenge}, {@link GcEventParallelNewGc},
	 * {@link GcEventSerialNewGc} and {@link GcEventG1IncrementalGc} GC events
	 */
	AGE_COUNTS(new LongArrayGetter() {
		public long[] getArrayValue(GcEventBase event) {
			int[] ageSizes = null;
			if (event instanceof GcEventParallelGcScavenge) {
				ageSizes = ((GcEventParallelGcScavenge)event).getAgeCounts();
			} else if (event instanceof GcEventParallelNewGc) { 
				ageSizes = ((GcEventParallelNewGc)event).getAgeCounts();
			} else if (event instanceof GcEventSerialNewGc) {
				ageSizes = ((GcEventSerialNewGc)event).getAgeCounts();
			} else if (event instanceof GcEventG1IncrementalGc) {
				ageSizes = ((GcEventG1IncrementalGc)event).getAgeCounts();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
			// Same compaction to 16 entries as AGE_SIZES, applied to the counts.
			return compactValues(ageSizes, 16);
		}
	}),
	/**
	 * Number of threads used for marking, 
	 * available for {@link GcEventParallelNewGc} GC events
	 */
	NR_OF_PARALLEL_GC_THREADS(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventParallelNewGc)event).getNrOfParallelGcThreads();
		} 
	}), 
	/**
	 * Number of successful overflow stack refills, 
	 * available for {@link GcEventParallelNewGc}, {@link GcEventCmsFinalMarking} and {@link GcEventCmsMarking}
	 * GC events
	 */
	SUCCESSFUL_OVERFLOW_REFILLS(new LongGetter() {
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelNewGc) {
				return ((GcEventParallelNewGc)event).getSuccessfulOverflowRefills();
			} else if (event instanceof GcEventCmsFinalMarking) { 
				return ((GcEventCmsFinalMarking)event).getSuccessfulOverflowRefills();
			} else if (event instanceof GcEventCmsMarking) { 
				return ((GcEventCmsMarking)event).getSuccessfulOverflowRefills();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}),
	/**
	 * Number of successful overflow stack refill objects,
	 * available for {@link GcEventParallelNewGc}, {@link GcEventCmsFinalMarking} 
	 * and {@link GcEventCmsMarking} GC events
	 */
	SUCCESSFUL_OVERFLOW_REFILL_OBJECTS(new LongGetter() {
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelNewGc) {
				return ((GcEventParallelNewGc)event).getSuccessfulOverflowRefillObjects();
			} else if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).getSuccessfulOverflowRefillObjects();
			} else if (event instanceof GcEventCmsMarking) { 
				return ((GcEventCmsMarking)event).getSuccessfulOverflowRefillObjects();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Number of unsuccessful overflow stack refills,
	 * available for {@link GcEventParallelNewGc}, {@link GcEventCmsFinalMarking} 
	 * and {@link GcEventCmsMarking} GC events
	 */
	FAILED_OVERFLOW_REFILLS(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventParallelNewGc) {
				return ((GcEventParallelNewGc)event).getFailedOverflowRefills();
			} else if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).getFailedOverflowRefills();
			} else if (event instanceof GcEventCmsMarking) { 
				return ((GcEventCmsMarking)event).getFailedOverflowRefills();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Number of cards cleaned,
     * available for {@link GcEventCmsAbortablePrecleaning}, {@link GcEventCmsFinalMarking}
     * and {@link GcEventCmsPrecleaning} GC events
	 */
	NR_OF_CARDS_CLEANED(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if (event instanceof GcEventCmsAbortablePrecleaning) {
				return ((GcEventCmsAbortablePrecleaning)event).getNrOfCardsCleaned();
			} else if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).getNrOfCardsCleaned();
			} else if (event instanceof GcEventCmsPrecleaning) { 
				return ((GcEventCmsPrecleaning)event).getNrOfCardsCleaned(); 
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}), 
	/**
	 * Is remarking done in parallel,
	 * available for {@link GcEventCmsFinalMarking} and {@link GcEventG1FinalMarking}
	 */
	IS_REMARKING_PARALLEL(new BooleanGetter() { 
		boolean getBool(GcEventBase event) {
			if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).isRemarkingParallel();
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).isRemarkingParallel();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}),
	/**
	 * Number of threads used,
     * available for {@link GcEventCmsInitialMarking}, {@link GcEventCmsFinalMarking},
     * {@link GcEventG1InitialMarking}, {@link GcEventG1FinalMarking}, {@link GcEventG1Marking},
     * {@link GcEventG1IncrementalGc}, {@link GcEventG1RootScanning} and {@link GcEventG1ParallelFullGc} GC events
	 */
	NR_OF_THREADS(new LongGetter() { 
		long getLong(GcEventBase event) {
			// Accepts eight types in order. Types outside them throw IllegalArgumentException.
			if (event instanceof GcEventCmsInitialMarking) {
				return ((GcEventCmsInitialMarking)event).getNrOfThreads();
			} else if (event instanceof GcEventCmsFinalMarking) { 
				return ((GcEventCmsFinalMarking)event).getNrOfThreads();
			} else if (event instanceof GcEventG1FinalMarking) { 
				return ((GcEventG1FinalMarking)event).getNrOfThreads();
			} else if (event instanceof GcEventG1InitialMarking) {
				return ((GcEventG1InitialMarking)event).getNrOfThreads();
			} else if (event instanceof GcEventG1Marking) { 
				return ((GcEventG1Marking)event).getNrOfThreads();
			} else if (event instanceof GcEventG1IncrementalGc) {
				return ((GcEventG1IncrementalGc)event).getNrOfThreads();
			} else if (event instanceof GcEventG1RootScanning) {
				return ((GcEventG1RootScanning)event).getNrOfThreads();
			} else if (event instanceof GcEventG1ParallelFullGc) {
				return ((GcEventG1ParallelFullGc)event).getNrOfThreads();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}), 
	/**
	 * Is reference processing done in parallel,
	 * available for {@link GcEventCmsFinalMarking} and {@link GcEventG1FinalMarking} GC events
	 */
	IS_REFERENCE_PROCESSING_PARALLEL(new BooleanGetter() { 
		boolean getBool(GcEventBase event) { 
			if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).isReferenceProcessingParallel();
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).isReferenceProcessingParallel();				
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}),
	/**
	 * Number of non-array classes unloaded,
	 * available for {@link GcEventCmsFinalMarking} GC events before gcStatisticsVersion 1
	 */
	NR_OF_NON_ARRAY_CLASSES_UNLOADED(new LongGetter() { 
		long getLong(GcEventBase event) {
			// Shown only below gcStatisticVersion 1.
			return ((GcEventCmsFinalMarking)event).getNrOfNonArrayClassesUnloaded(); 
		} 
		}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 1),
	/**
	 * Number of array classes unloaded,
	 * available for {@link GcEventCmsFinalMarking} GC events before gcStatisticsVersion 1
	 */
	NR_OF_ARRAY_CLASSES_UNLOADED(new LongGetter() { 
		long getLong(GcEventBase event) {
			// Shown only below gcStatisticVersion 1.
			return ((GcEventCmsFinalMarking)event).getNrOfArrayClassesUnloaded(); 
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 1),
	/**
	 * Duration of reference object remarking, 
	 * available for {@link GcEventCmsFinalMarking} and {@link GcEventG1FinalMarking} GC events
	 */
	REMARKING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).getRemarkingDuration()*1000;
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).getRemarkingDuration()*1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}), 
	/**
	 * CPU time of the reference object remarking, 
	 * available for {@link GcEventCmsFinalMarking} and {@link GcEventG1FinalMarking} GC events
	 */
	REMARKING_CPU_TIME(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).getRemarkingCpuTime()*1000;
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).getRemarkingCpuTime()*1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}), 
	/**
	 * Duration of class unloading, 
	 * available for {@link GcEventCmsFinalMarking} GC events before gcStatisticsVersion 1
	 */
	CLASS_UNLOADING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			// Shown only below gcStatisticVersion 1, and multiplied by 1000 like other durations.
			return ((GcEventCmsFinalMarking)event).getClassUnloadingDuration()*1000;
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 1),
	/**
	 * CPU time of class unloading, 
	 * available for {@link GcEventCmsFinalMarking} GC events before gcStatisticsVersion 1
	 */
	CLASS_UNLOADING_CPU_TIME(new LongGetter() { 
		long getLong(GcEventBase event) { 
			// Shown only below gcStatisticVersion 1, and multiplied by 1000 like other CPU times.
			return ((GcEventCmsFinalMarking)event).getClassUnloadingCpuTime()*1000;
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 1),
	/**
	 * Duration of symbol unloading,
	 * available for {@link GcEventCmsFinalMarking} and {@link GcEventG1FinalMarking} GC events
	 */
	SYMBOL_UNLOADING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).getSymbolUnloadingDuration()*1000;
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).getSymbolUnloadingDuration()*1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}), 
	/**
	 * CPU time of symbol unloading,
	 * available for {@link GcEventCmsFinalMarking} and {@link GcEventG1FinalMarking} GC events
	 */
	SYMBOL_UNLOADING_CPU_TIME(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).getSymbolUnloadingCpuTime()*1000;
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).getSymbolUnloadingCpuTime()*1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}), 
	/**
	 * Duration of reference handling,
     * available for {@link GcEventCmsFinalMarking}, {@link GcEventG1IncrementalGc}
     * and {@link GcEventG1FinalMarking} GC events
	 */
	REFERENCE_HANDLING_DURATION(new LongGetter() {
		long getLong(GcEventBase event) {
			if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).getReferenceHandlingDuration()*1000;
			} else if (event instanceof GcEventG1IncrementalGc) {
				return ((GcEventG1IncrementalGc)event).getReferenceHandlingDuration()*1000;
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).getReferenceHandlingDuration()*1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * CPU time of the reference handling,
	 * available for {@link GcEventCmsFinalMarking} and {@link GcEventG1FinalMarking} GC events
	 */
	REFERENCE_HANDLING_CPU_TIME(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if (event instanceof GcEventCmsFinalMarking) {
				return ((GcEventCmsFinalMarking)event).getReferenceHandlingCpuTime()*1000;
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).getReferenceHandlingCpuTime()*1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}), 
	/**
	 * Duration of reference queue enqueueing,
	 * available for {@link GcEventCmsFinalMarking}, {@link GcEventG1IncrementalGc},
	 * and {@link GcEventG1FinalMarking} GC events up to gcStatisticsVersion 2		
	 */
	REFERENCE_ENQUEUEING_DURATION(new LongGetter() {
		long getLong(GcEventBase event) {
			if (event instanceof GcEventCmsFinalMarking) {
				// Shown only while gcStatisticVersion is below 3. The G1 incremental branch calls
				// a differently named getter than the two final-marking branches.
				return ((GcEventCmsFinalMarking)event).getReferenceEqueueingDuration()*1000;
			} else if (event instanceof GcEventG1IncrementalGc) {
				return ((GcEventG1IncrementalGc)event).getReferenceEnqueueingDuration()*1000;
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).getReferenceEqueueingDuration()*1000;
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 3), 
	/**
	 * CPU time of reference queue enqueueing,
	 * available for {@link GcEventCmsFinalMarking} and {@link GcEventG1FinalMarking} GC events
	 * up to gcStatisticsVersion 2
	 */
	REFERENCE_ENQUEUEING_CPU_TIME(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if (event instanceof GcEventCmsFinalMarking) {
				// Shown only while gcStatisticVersion is below 3. Unlike the duration column, G1
				// incremental events are not accepted here.
				return ((GcEventCmsFinalMarking)event).getReferenceEqueueingCpuTime()*1000;
			} else if (event instanceof GcEventG1FinalMarking) {
				return ((GcEventG1FinalMarking)event).getReferenceEqueueingCpuTime()*1000;				
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 3), 
	/**
	 * Number of committed bytes in old,
	 * available for {@link GcEventCmsInitialMarking} GC events
	 */
	COMMITTED_BYTES_IN_OLD(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventCmsInitialMarking)event).getCommittedBytesInOld(); 
		} 
	}), 
	/**
	 * Number of committed perm bytes,
	 * available for {@link GcEventCmsInitialMarking} GC events
	 */
	PERM_COMMITTED(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventCmsInitialMarking)event).getPermCommitted(); 
		} 
	}), 
	/**
	 * Number of non-array classes,
	 * available for {@link GcEventCmsInitialMarking} GC events
	 */
	NR_OF_NON_ARRAY_CLASSES(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventCmsInitialMarking)event).getNrOfNonArrayClasses(); 
		} 
	}), 
	/**
	 * Number of array classes, 
	 * available for {@link GcEventCmsInitialMarking} GC events
	 */
	NR_OF_ARRAY_CLASSES(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventCmsInitialMarking)event).getNrOfArrayClasses(); 
		} 
	}), 
	/**
	 * Is the marking concurrent,
	 * available for {@link GcEventCmsMarking} GC events
	 */
	IS_MARKING_CONCURRENT(new BooleanGetter() { 
		boolean getBool(GcEventBase event) {
			return ((GcEventCmsMarking)event).isConcurrent(); 
		} 
	}), 
	/**
	 * Is the marking parallel,
     * available for {@link GcEventCmsInitialMarking}, {@link GcEventCmsMarking},
     * {@link GcEventG1Cleanup}, {@link GcEventG1InitialMarking},
     * {@link GcEventG1Marking}, {@link GcEventG1EmptyRegionsReclaim}
     * and {@link GcEventG1RootScanning} GC events
	 */
	IS_PARALLEL(new BooleanGetter() { 
		boolean getBool(GcEventBase event) {
			if (event instanceof GcEventCmsInitialMarking) {
				return ((GcEventCmsInitialMarking)event).isParallel();
			} else if (event instanceof GcEventCmsMarking) {
				return ((GcEventCmsMarking)event).isParallel();
			} else if (event instanceof GcEventG1Cleanup) {
				return ((GcEventG1Cleanup)event).isParallel();
			} else if (event instanceof GcEventG1InitialMarking) {
				return ((GcEventG1InitialMarking)event).isParallel();
			} else if (event instanceof GcEventG1Marking) {
				return ((GcEventG1Marking)event).isParallel();
			} else if (event instanceof GcEventG1RootScanning) {
				return ((GcEventG1RootScanning)event).isParallel();
			} else if (event instanceof GcEventG1EmptyRegionsReclaim) {
				return ((GcEventG1EmptyRegionsReclaim)event).isParallel();				
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		} 
	}), 
	/**
	 * Number of GC threads,
	 * available for {@link GcEventCmsMarking}, {@link GcEventG1Cleanup}, 
	 * and {@link GcEventG1EmptyRegionsReclaim} GC events
	 */
	NR_OF_GC_THREADS(new LongGetter() { 
		long getLong(GcEventBase event) {
			// Accepts only these three types. NR_OF_THREADS covers a different set.
			if (event instanceof GcEventCmsMarking) {
				return ((GcEventCmsMarking)event).getNrOfGcThreads();
			} else if (event instanceof GcEventG1Cleanup) {
				return ((GcEventG1Cleanup)event).getNrOfGcThreads();
			} else if (event instanceof GcEventG1EmptyRegionsReclaim) {
				return ((GcEventG1EmptyRegionsReclaim)event).getNrOfGcThreads();				
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");
			}
		}
	}), 
	/**
	 * Is the sweeping concurrent,
	 * available for {@link GcEventCmsSweeping} GC events
	 */
	IS_SWEEPING_CONCURRENT(new BooleanGetter() { 
		boolean getBool(GcEventBase event) {
			return ((GcEventCmsSweeping)event).isConcurrent();
		} 
	}), 
	/**
	 * Number of bytes promoted to old
	 * available for {@link GcEventCmsSweeping} GC events
	 */
	BYTES_PROMOTED_TO_OLD(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventCmsSweeping)event).getBytesPromotedToOld(); 
		} 
	}), 
	/**
	 * Number of bytes allocated in old
	 * available for {@link GcEventCmsSweeping} GC events
	 */
	BYTES_ALLOCATED_IN_OLD(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventCmsSweeping)event).getBytesAllocatedInOld(); 
		} 
	}), 
	/**
	 * Number of bytes allocated in perm
	 * available for {@link GcEventCmsSweeping} GC events
	 */
	BYTES_ALLOCATED_IN_PERM(new LongGetter() { 
		long getLong(GcEventBase event) {
			// Shown only when the session's VM has no metaspace.
			return ((GcEventCmsSweeping)event).getBytesAllocatedInPerm();		
		} 
		}, (session, type, eventType) -> !session.getSystemInfo().hasMetaspace()),
	/**
	 * Number of non-coalescable blocks in old
	 * available for {@link GcEventCmsSweeping} GC events
	 */
	NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventCmsSweeping)event).getNrOfNonCoalesableBlocksInOld();		
		} 
	}), 
	/**
	 * Size of non-coalescable blocks in old
	 * available for {@link GcEventCmsSweeping} GC events
	 */	
	SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventCmsSweeping)event).getSizeOfNonCoalesableBlocksInOld();		
		}
	}), 
	/**
	 * Number of non-coalescable blocks in perm
	 * available for {@link GcEventCmsSweeping} GC events on VMs without metaspace
	 */
	NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM(new LongGetter() { 
		long getLong(GcEventBase event) {
			// Shown only when the session's VM has no metaspace.
			return ((GcEventCmsSweeping)event).getNrOfNonCoalesableBlocksInPerm();		
		} 
		}, (session, type, eventType) -> !session.getSystemInfo().hasMetaspace()),
	/**
	 * Size of non-coalescable blocks in perm
	 * available for {@link GcEventCmsSweeping} GC events on VMs without metaspace
	 */
	SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM(new LongGetter() { 
		long getLong(GcEventBase event) {
			// Shown only when the session's VM has no metaspace.
			return ((GcEventCmsSweeping)event).getSizeOfNonCoalesableBlocksInPerm();		
		} 
	}, (session, type, eventType) -> !session.getSystemInfo().hasMetaspace()),
	/**
	 * Number of cleared bitmap bytes
	 * available for {@link GcEventG1BitmapClearing} GC events
	 */
	CLEARED_BITMAP_BYTES(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventG1BitmapClearing)event).getClearedBitmapBytes();
		}
	}),
	/**
	 * Yield count
	 * available for {@link GcEventG1BitmapClearing} GC events
	 */
	YIELD_COUNT(new LongGetter() {
		long getLong(GcEventBase event) {
			return ((GcEventG1BitmapClearing)event).getYieldCount();
		}
	}),
	/**
	 * Bytes in non-PermGen regions,
    * available for {@link GcEventG1Cleanup} and {@link GcEventG1EmptyRegionsReclaim} 
    * GC events up to gcStatisticsVersion 2, and for {@link GcEventG1EmptyRegionsReclaim}
    * GC events
	 */
	BYTES_IN_NON_PERM_BEFORE(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if(event instanceof GcEventG1Cleanup) {
				// The predicate keeps this column below gcStatisticVersion 3, and from version 3
				// on for every requested event type except G1_CLEANUP. The same rule applies to
				// the other four G1 cleanup columns that follow.
				return ((GcEventG1Cleanup)event).getBytesInNonPermBefore(); 
			} else if(event instanceof GcEventG1EmptyRegionsReclaim) {
				return ((GcEventG1EmptyRegionsReclaim)event).getBytesInNonPermBefore(); 				
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");				
			}
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 3 || eventType != GcEventType.G1_CLEANUP),
	/**
	 * Bytes in live non-PermGen regions,
     * available for {@link GcEventG1Cleanup} and {@link GcEventG1EmptyRegionsReclaim} 
     * GC events up to gcStatisticsVersion 2, and for {@link GcEventG1EmptyRegionsReclaim}
     * GC events
	 */
	LIVE_BYTES_IN_NON_PERM(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventG1Cleanup) {
				return ((GcEventG1Cleanup)event).getLiveBytesInNonPerm();
			} else if (event instanceof GcEventG1EmptyRegionsReclaim) {
				return ((GcEventG1EmptyRegionsReclaim)event).getLiveBytesInNonPerm();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");				
			}
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 3 || eventType != GcEventType.G1_CLEANUP),
	/**
	 * Bytes in non-PermGen garbage regions,
     * available for {@link GcEventG1Cleanup} and {@link GcEventG1EmptyRegionsReclaim} 
     * GC events up to gcStatisticsVersion 2, and for {@link GcEventG1EmptyRegionsReclaim}
     * GC events
	 */
	GARBAGE_IN_NON_PERM(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if (event instanceof GcEventG1Cleanup) { 
				GcEventG1Cleanup g1c = (GcEventG1Cleanup)event;  
				// Garbage is the total before minus the live bytes: 500 before and 320 live gives
				// 180. Both event types use the same formula.
				return g1c.getBytesInNonPermBefore() - g1c.getLiveBytesInNonPerm();
			} else if (event instanceof GcEventG1EmptyRegionsReclaim) {
				GcEventG1EmptyRegionsReclaim g1c = (GcEventG1EmptyRegionsReclaim)event;  
				return g1c.getBytesInNonPermBefore() - g1c.getLiveBytesInNonPerm();								
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");								
			}
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 3 || eventType != GcEventType.G1_CLEANUP),
	/**
	 * Number of PermGen garbage regions,
    * available for {@link GcEventG1Cleanup} and {@link GcEventG1EmptyRegionsReclaim} 
    * GC events up to gcStatisticsVersion 2, and for {@link GcEventG1EmptyRegionsReclaim}
    * GC events
	 */
	GARBAGE_REGION_COUNT(new LongGetter() { 
		long getLong(GcEventBase event) {
			if (event instanceof GcEventG1Cleanup) {
				return ((GcEventG1Cleanup)event).getGarbageRegionCount();
			} else if (event instanceof GcEventG1EmptyRegionsReclaim) {
				return ((GcEventG1EmptyRegionsReclaim)event).getGarbageRegionCount();				
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");								
			}
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 3 || eventType != GcEventType.G1_CLEANUP),
	/**
	 * Bytes in PermGen garbage regions,
     * available for {@link GcEventG1Cleanup} and {@link GcEventG1EmptyRegionsReclaim} 
     * GC events up to gcStatisticsVersion 2, and for {@link GcEventG1EmptyRegionsReclaim}
     * GC events
	 */
	BYTES_IN_GARBAGE_REGIONS(new LongGetter() { 
		long getLong(GcEventBase event) { 
			if (event instanceof GcEventG1Cleanup) {
				return ((GcEventG1Cleanup)event).getBytesInGarbageRegions(); 
			} else if (event instanceof GcEventG1EmptyRegionsReclaim) {
				return ((GcEventG1EmptyRegionsReclaim)event).getBytesInGarbageRegions(); 
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");								
			}
		} 
	}, (session, type, eventType) -> session.getSystemInfo().gcStatisticVersion() < 3 || eventType != GcEventType.G1_CLEANUP),
	/**
	 * Number of regions to be cleaned,
	 * available for {@link GcEventG1ConcurrentCleanup} GC events
	 */
	REGIONS_TO_BE_CLEANED_COUNT(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1ConcurrentCleanup)event).getRegionsToBeCleanedCount(); 
		} 
	}), 
	/**
	 * Bytes freed in non-PermGen part,
	 * available for {@link GcEventG1ConcurrentCleanup} GC events
	 */
	BYTES_FREED_IN_NON_PERM(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1ConcurrentCleanup)event).getBytesFreedInNonPerm(); 
		} 
	}),
	/**
	 * Number of iterations during the counting phase,
	 * available for {@link GcEventG1Counting} GC events
	 */
	NR_OF_ITERATIONS(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1Counting)event).getNrOfIterations(); 
		} 
	}), 
	/**
	 * Has a marking stack overflow occurred,
	 * available for {@link GcEventG1FinalMarking} GC events
	 */
	HAS_MARKING_STACK_OVERFLOW_OCCURRED(new BooleanGetter() { 
		boolean getBool(GcEventBase event) { 
			return ((GcEventG1FinalMarking)event).hasMarkingStackOverflowOccurred(); 
		} 
	}), 
	/**
	 * Number of bytes scanned during final marking,
	 * available for {@link GcEventG1FinalMarking} GC events
	 */
	NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING(new LongGetter() { 
		long getLong(GcEventBase event) { 
			return ((GcEventG1FinalMarking)event).getNrOfBytesScanned(); 
		} 
	}), 
	/**
	 * Number of object references reached,
	 * available for {@link GcEventG1FinalMarking} GC events
	 */
	NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING(new LongGetter() { 
		long getLong(GcEventBase event) { 
			return ((GcEventG1FinalMarking)event).getNrOfObjectReferencesReached(); 
		} 
	}), 
	/**
	 * Is the initial marking part of a partial GC,
	 * available for {@link GcEventG1InitialMarking} GC events
	 */
	IS_PART_OF_PARTIAL_GC(new BooleanGetter() { 
		boolean getBool(GcEventBase event) {
			return ((GcEventG1InitialMarking)event).isPartOfPartialGc(); 
		} 
	}),
	/**
	 * Used bytes in non-PermGen region after marking,
	 * available for {@link GcEventG1InitialMarking} GC events
	 */
	BYTES_IN_NON_PERM_AFTER(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1InitialMarking)event).getBytesInNonPermAfter(); 
		} 
	}),
	/**
	 * Committed bytes in non-PermGen region after marking,
	 * available for {@link GcEventG1InitialMarking} GC events
	 */
	COMMITTED_BYTES_IN_NON_PERM_AFTER(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1InitialMarking)event).getCommittedBytesInNonPermAfter(); 
		} 
	}),
	/**
	 * Is an initial marking occurring,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	HAS_INITIAL_MARKING(new BooleanGetter() { 
		boolean getBool(GcEventBase event) { 
			return ((GcEventG1IncrementalGc)event).hasInitialMarking(); 
		} 
	}),
	/**
	 * Size of the PLAB (young gens),
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	YOUNG_PLABSIZE(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getYoungPLABSize(); 
		} 
	}), 
	/**
	 * Size of the PLAB (old gens),
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	OLD_PLABSIZE(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getOldPLABSize(); 
		} 
	}), 
	/**
	 * Duration of the wait prior to root scanning,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getConcurrentMarkingRootScanWaitDuration()*1000; 
		} 
	}), 
	/**
	 * Duration of the root scanning,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	PARALLEL_ROOT_SCANNING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) { 
			return ((GcEventG1IncrementalGc)event).getParallelRootScanningDuration()*1000; 
		}
	}), 
	/**
	 * Time used for filtering of SATB buffers,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getParallelSnapshotAtTheBeginningFilteringDuration()*1000; 
		} 
	}), 
	/**
	 * Time used for updating remembered set,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	PARALLEL_REMEMBERED_SET_UPDATING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getParallelRememberedSetUpdatingDuration()*1000; 
		} 
	}), 
	/**
	 * Number of buffers processed for updating remembered set,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getBuffersProcessedDuringParallelRememberedSetUpdating(); 
		} 
	}), 
	/**
	 * Time used for scanning cards,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	PARALLEL_REMEMBERED_SET_SCANNING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getParallelRememberedSetScanningDuration()*1000; 
		} 
	}), 
	/**
	 * Time used for evacuating pause work,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	PARALLEL_OBJECT_COPYING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getParallelObjectCopyingDuration()*1000; 
		} 
	}), 
	/**
	 * Time used for clearing card table,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	CARD_TABLE_CLEARING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getCardTableClearingDuration()*1000; 
		} 
	}), 
	/**
	 * Time used for choosing collection set,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	COLLECTION_SET_CHOOSING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getCollectionSetChoosingDuration()*1000; 
		} 
	}), 
	/**
	 * Time used for freeing collection set work,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	COLLECTION_SET_FREEING_DURATION(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).getCollectionSetFreeingDuration()*1000; 
		} 
	}), 
	/**
	 * Only young generations in collection set,
	 * available for {@link GcEventG1IncrementalGc} GC events 
	 */
	HAS_ONLY_YOUNG_REGIONS(new BooleanGetter() { 
		boolean getBool(GcEventBase event) {
			return ((GcEventG1IncrementalGc)event).hasOnlyYoungRegions(); 
		} 
	}), 
	/**
	 * Number of root regions scanned,
	 * available for {@link GcEventG1RootScanning} GC events 
	 */
	SCANNED_ROOT_REGION_COUNT(new LongGetter() { 
		long getLong(GcEventBase event) {
			return ((GcEventG1RootScanning)event).getScannedRootRegions(); 
		} 
	});
	/**
	 * Fixed per constant. Its class decides the value type reported by getType.
	 */
	private Getter getter;
	private TriPredicate<ProfilingSession,GcType,GcEventType> isApplicablePredicate;

	GcEventStatisticValueElement(Getter getter) {
		this.getter = getter;
		// Constants built with one argument are shown for every session, GC type and event type.
		// Pass a predicate through the second constructor to hide a column for some sessions or
		// event types.
		this.isApplicablePredicate = P.TRUE;
	}

	/**
	 * The predicate runs on every isApplicable call, so it should be cheap.
	 */
	GcEventStatisticValueElement(Getter getter, TriPredicate<ProfilingSession,GcType,GcEventType> isApplicablePredicate) {
		this.getter = getter;
		this.isApplicablePredicate = isApplicablePredicate;
	}

	@Override
	public boolean isApplicable(ProfilingSession session,GcType gcType,GcEventType requestedEventType) {
		// The default P.TRUE accepts everything. The version-limited constants test the session's
		// gcStatisticVersion or hasMetaspace, and the G1 cleanup columns also test the requested
		// event type. No predicate in this enum looks at gcType.
		return isApplicablePredicate.test(session,gcType,requestedEventType);
	}

    /**
     * Returns the type of the value
     * 
     * @return the type of the value
     */
    public int getType() {
		// Callers should branch on this before choosing an accessor. String and array getters
		// throw UnsupportedOperationException from getValue, and the string getter also throws it
		// from getArrayValue.
		return getter.getType();
	}

    /**
     * The value of a specific event to be inserted in the table
     * 
     * @param event
     *            the GC event
     * @return the value
     */
    public long getValue(GcEventBase event) {
		// For boolean columns this yields 1 for true and 0 for false.
		return getter.getValue(event);
	}

    public long getValue(GcStatistic gcStatistic, int eventId) {
		// eventId is an index into the array returned by getEvents(). An index outside it throws
		// ArrayIndexOutOfBoundsException, and a null entry is handed to the getter unchanged.
		return getter.getValue(gcStatistic.getEvents()[eventId]);
	}

    /**
     * The string representation of the value of the event
     * 
     * @param event
     *            the GC event
     * @return value
     */
    public String getStringValue(GcEventBase event) {
		// Every getter type supports this. Longs go through Long.toString, booleans become "true"
		// or "false", arrays go through Arrays.toString, and strings are returned as the event
		// gives them, possibly null.
		return getter.getStringValue(event);
	}

    /**
     * The values of a specific event to be inserted in the table as more values
     * in the Excel cell
     * 
     * @param event
     *            the GC event
     * @return the values
     */
    public long[] getArrayValue(GcEventBase event) {
		// Long and boolean columns answer with a one-element array, so every non-string column can
		// be read as an array.
		return getter.getArrayValue(event);
	}

    /*
     * (non-Javadoc) Column name for the Excel column header
     */
    public String getColumnTag() {
		// The tag is built from the constant's name, so renaming a constant renames its column:
		// TIME_STAMP becomes "GCEVENT_TIME_STAMP".
		return TAG_PREFIX + name();
	}

    /**
     * Value type of the boolean value
     */
    public static final int TYPE_BOOLEAN = 0;
    /**
     * Value type of the long value
     */
    public static final int TYPE_LONG = 1;
    /**
     * Value type of the string value
     */
    public static final int TYPE_STRING = 2;
    /**
     * Value type of the long array value
     */
    public static final int TYPE_LONG_ARRAY = 3;

    /**
     * Column name prefix
     */
    public static final String TAG_PREFIX = "GCEVENT_";

    /**
     * Copies an int array into a new long array and cuts it to maxLength only when every entry
     * past maxLength is zero. With maxLength 16, a 20-entry array whose entries 16 to 19 are all 0
     * yields 16 values, but one non-zero entry among them keeps all 20. Arrays of maxLength
     * entries or fewer are copied whole and never padded. A null array throws NullPointerException
     * when its length is read.
     */
    private static long[] compactValues(int[] values, int maxLength) {
		int length = values.length;
		// Shortening is only considered when the array is longer than maxLength.
		if (length > maxLength) {
			boolean canShorten = true;
			// Walks from the last entry down to index maxLength and stops at the first non-zero
			// value, since one is enough to keep the full length.
			for (int i = values.length - 1; i >= maxLength; i--) {
				if (values[i] != 0) {
					canShorten = false;
					break;
				}
			}
			if (canShorten) {
				length = maxLength;
			}
		}
		long[] result = new long[length];
		for (int i = 0; i < length; i++) {
			result[i] = values[i];
		}
		return result;
	}

    /**
     * Picks the load-average array from the seven event types that carry one. The first matching
     * instanceof branch wins, so if one of these types extends another, the check order decides
     * which getter is used. Any other event type throws IllegalArgumentException before a caller
     * can index the array.
     */
    private static double[] getLoad(GcEventBase event) {
            double[] load;
			if(event instanceof GcEventGenerational) {
				load = ((GcEventGenerational)event).getSystemLoadAverage();
			} else if(event instanceof GcEventCmsFinalMarking) {
				load = ((GcEventCmsFinalMarking)event).getSystemLoadAverage();
			} else if(event instanceof GcEventCmsInitialMarking) {
				load = ((GcEventCmsInitialMarking)event).getSystemLoadAverage();
			} else if(event instanceof GcEventG1Cleanup) {
				load = ((GcEventG1Cleanup)event).getSystemLoadAverage();
			} else if(event instanceof GcEventG1EmptyRegionsReclaim) {
				load = ((GcEventG1EmptyRegionsReclaim)event).getSystemLoadAverage();
			} else if(event instanceof GcEventG1FinalMarking) {
				load = ((GcEventG1FinalMarking)event).getSystemLoadAverage();
			} else if(event instanceof GcEventG1InitialMarking) {
				load = ((GcEventG1InitialMarking)event).getSystemLoadAverage();
			} else {
				throw new IllegalArgumentException("Illegal event type for this attribute!");				
			}
        return load;
	}
	
	/**
	 * Holds the always-true predicate in a nested class because an enum constructor may not read a
	 * non-constant static field of its own enum. The enum's constants are built before such fields
	 * are set, but this class is initialised on first use, so P.TRUE is ready when the
	 * one-argument constructor runs.
	 */
	private static class P {
		public static final TriPredicate<ProfilingSession,GcType,GcEventType> TRUE = (session,gcType,requestedEventType) -> true;
	}

	/**
	 * Every getter answers all four accessors. The abstract classes below fill in those a value
	 * type cannot serve, either by converting the value or by throwing
	 * UnsupportedOperationException.
	 */
	private interface Getter {
		int getType();
		long getValue(GcEventBase event);
		String getStringValue(GcEventBase event);
		long[] getArrayValue(GcEventBase event);
	}

	private static abstract class LongArrayGetter implements Getter {
		public int getType() {
			return TYPE_LONG_ARRAY;
		}
		public long getValue(GcEventBase event) {
			// An array cannot be reduced to one long, so callers must check for TYPE_LONG_ARRAY
			// first.
			throw new UnsupportedOperationException("Cant convert the array attribute to long");
		}
		public String getStringValue(GcEventBase event) {
			// Renders a three-entry array as "[3, 0, 7]" and a null array as "null", which
			// VIRTUAL_CPU_UTILIZATION can return.
			return Arrays.toString(getArrayValue(event));
		}
	}
	private static abstract class StringGetter implements Getter {
		public int getType() {
			return TYPE_STRING;
		}
		public long getValue(GcEventBase event) {
			// String columns have no numeric form, so callers must check for TYPE_STRING first.
			throw new UnsupportedOperationException("Cant convert the string attribute to long");
		} 
		public long[] getArrayValue(GcEventBase event) {
			throw new UnsupportedOperationException("Cant convert the string attribute to array");
		}
	}
	private static abstract class LongGetter implements Getter {
		/**
		 * The only method a long constant implements. The three accessors below call it, so the
		 * value is read from the event again on each call.
		 */
		abstract long getLong(GcEventBase event);
		public int getType() {
			return TYPE_LONG;
		}
		public long getValue(GcEventBase event) {
			return getLong(event);
		}
		public String getStringValue(GcEventBase event) {
			return Long.toString(getLong(event));
		} 
		public long[] getArrayValue(GcEventBase event) {
			// A single long is wrapped as a one-element array, so array-based callers also accept
			// long columns.
			return new long[] { getLong(event) };
		}
	}

	private static abstract class BooleanGetter implements Getter {
		/**
		 * The only method a boolean constant implements. getValue, getStringValue and
		 * getArrayValue all derive from it.
		 */
		abstract boolean getBool(GcEventBase event);
		public int getType() {
			return TYPE_BOOLEAN;
		}
		public long getValue(GcEventBase event) {
			// true is stored as 1 and false as 0, so boolean columns can share numeric storage
			// with long columns.
			return getBool(event) ? 1 :0;
		}
		public String getStringValue(GcEventBase event) {
			return Boolean.toString(getBool(event));
		}
		public long[] getArrayValue(GcEventBase event) {
			// Built from getValue, so the single entry is always 1 or 0.
			return new long[] { getValue(event) };
		}
	}
}
