package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventG1IncrementalGc;
import com.sap.jvm.profiling.memory.event.GcEventGenerational;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcScavenge;
import com.sap.jvm.profiling.memory.event.GcEventParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcEventSerialNewGc;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelOldGc;
import com.sap.jvm.profiling.memory.event.GcType;

/**
 * Each constant turns one GcStatistic into a single long column value through its Getter. Renaming
 * a constant changes its column tag, because getColumnTag is built from name().
 */
public enum GcStatisticValueElement implements StatisticValueElement {

	// Scalar Statistics 

	/**
	 * Ordinal position within the GC statistics. The first one has GC_NR = 1.
	 */
	GC_NR(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getGcNr();
		}
	}),

	GC_TYPE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// Full GC is tested first, so a full CMS or G1 statistic yields 1 even if it is also
			// concurrent. Codes: 1 is full, 3 is a concurrent CMS or G1 GC, 2 is everything else.
			if (gcStatistic.isFullGc()){
				return 1;
			} else if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC && ((GcStatisticConcMarkSweepGc)gcStatistic).isConcurrent()) {
				return 3;
			} else if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC && ((GcStatisticG1Gc)gcStatistic).isConcurrent()) {
				return 3;
			} else {
				return 2;
			}
		}
	}),

	MAX_PAUSE_TIME(new LongGetter(){
		long getLong(GcStatistic gcStatistic) {
			// The raw value is scaled by 1000, so 5 becomes 5000. DURATION and CPU_TIME use the
			// same factor.
			return gcStatistic.getMaxStopTheWorldDuration() * 1000;
		}
	}),

	DURATION(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getDuration() * 1000;
		}
	}),

	CPU_TIME(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCpuTime() * 1000;
		}
	}),

	GC_CAUSE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// The value is the enum ordinal of the cause, so reordering the cause enum changes the
			// numbers emitted for existing causes.
			return gcStatistic.getCause().ordinal();
		}
	}),

	/**
	 * Timestamp of the garbage collection. The unit is microseconds relative to the beginning of the snapshot.
	 */
	TIME_STAMP(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getTimestamp();
		}
	}),

	/**
	 * Number of the concurrency group that this GC belonged to.
	 */
	CONCURRENCY_GROUP(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return 0; // currently always 0
		}
	}),


	/**
	 * The GC algorithm.
	 * Type is PELEMENT_VALUE_ENUM.
	 */
	GC_ALGORITHM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// This is an ordinal of GcType, so it shifts if GcType constants are reordered or
			// inserted.
			return gcStatistic.getGcType().ordinal();
		}
	}),

	/**
	 * Number of promotion failures which occured in this GC.
	 */
	PROMOTION_FAILURES(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// Stays 0 when no promotion-failure event is present. Counts from several failure
			// events are added, so 2 and 3 give 5.
			long promotionFailures = 0;
			for (GcEventBase event : gcStatistic.getEvents()){
				if (event instanceof GcEventYoungGenPromotionFailure) {
					GcEventYoungGenPromotionFailure failureEvent = (GcEventYoungGenPromotionFailure)event;
					promotionFailures += failureEvent.getFailedPromotionsCount();
				}
			}
			return promotionFailures;
		}
	}),

	/**
	 * 0 if there were no soft references cleared forcefully, 1 otherwise.
	 */
	FORCED_SOFT_REF_CLEAR(new BooleanGetter(){
		public boolean getBool(GcStatistic gcStatistic) {
			return gcStatistic.isForcedSoftRefClear();
		}
	}),



	// Class Unloading

	/**
	 * Number of unloaded classes in this GC.
	 */
	NR_OF_UNLOADED_CLASSES(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// Unloaded = (non-array before + array before) - (non-array after + array after). For
			// example, (500 + 40) - (480 + 38) = 22. The result goes negative if more classes
			// exist after the GC than before.
			return gcStatistic.getNrOfNonArrayClassesBeforeGc()
			+ gcStatistic.getNrOfArrayClassesBeforeGc()
			- (gcStatistic.getNrOfNonArrayClassesAfterGc() +  gcStatistic.getNrOfArrayClassesAfterGc());
		}
	}),

	/**
	 * Number of array classes before the GC.
	 */
	NR_OF_ARRAY_CLASSES_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getNrOfArrayClassesBeforeGc();
		}
	}),

	/**
	 * Number of array classes after the GC.
	 */
	NR_OF_ARRAY_CLASSES_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getNrOfArrayClassesAfterGc();
		}
	}),

	/**
	 * Number of non-array classes before the GC.
	 */
	NR_OF_NON_ARRAY_CLASSES_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getNrOfNonArrayClassesBeforeGc();
		}
	}),

	/**
	 * Number of non-array classes after the GC.
	 */
	NR_OF_NON_ARRAY_CLASSES_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getNrOfNonArrayClassesAfterGc();
		}
	}),



	// Memory

	/**
	 * Size of the young generation which is targeted by the current GC.
	 * This value is used by the Ergonomics to auto-tune the JVM.
	 * Therefore, it does not represent any memory measurement.
	 */
	ALLOCATION_GOAL(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getAllocationGoal();
		}
	}),

	/**
	 * Number of page faults which occured overall.
	 */
	PAGE_FAULTS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getPageFaults();
		}
	}),

	/**
	 * Number of major page faults which occured overall.
	 */
	MAJOR_PAGE_FAULTS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getMajorPageFaults();
		}
	}),

	/**
	 * Number of minor page faults which occured overall.
	 */
	MINOR_PAGE_FAULTS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getMinorPageFaults();
		}
	}),

	/**
	 * Memory consumed by the young generation gap before the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_YOUNG_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInYoungBeforeGc();
		}
	}),

	/**
	 * Memory consumed by the young generation gap after the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_YOUNG_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInYoungAfterGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_YOUNG_BEFORE_GC and BYTES_IN_YOUNG_AFTER_GC.
	 */
	BYTES_IN_YOUNG_BEFORE_AND_AFTER(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// The result is after minus before, so it is negative when the GC shrank usage: 800
			// before and 200 after gives -600. The _DIFFERENCE variant below computes the same
			// value, and so do the other _BEFORE_AND_AFTER/_DIFFERENCE pairs.
			return gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_YOUNG_BEFORE_GC and BYTES_IN_YOUNG_AFTER_GC.
	 */
	BYTES_IN_YOUNG_DIFFERENCE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc();
		}
	}),

	/**
	 * Memory committed by the young generation gap before the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_YOUNG_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInYoungBeforeGc();
		}
	}),

	/**
	 * Memory committed by the young generation gap after the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_YOUNG_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInYoungAfterGc();
		}
	}),

	/**
	 * Memory consumed by the young generation's To-gap before the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_TO_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInToBeforeGc();
		}
	}),

	/**
	 * Memory consumed by the young generation's To-gap after the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_TO_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInToAfterGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_TO_BEFORE_GC and BYTES_IN_TO_AFTER_GC.
	 */
	BYTES_IN_TO_BEFORE_AND_AFTER(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_TO_BEFORE_GC and BYTES_IN_TO_AFTER_GC.
	 */
	BYTES_IN_TO_DIFFERENCE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc();
		}
	}),

	/**
	 * Memory committed by the young generation's To-gap before the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_TO_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInToBeforeGc();
		}
	}),

	/**
	 * Memory committed by the young generation's To-gap after the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_TO_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInToAfterGc();
		}
	}),

	/**
	 * Memory consumed by the young generation's From-gap before the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_FROM_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInFromBeforeGc();
		}
	}),

	/**
	 * Memory consumed by the young generation's From-gap after the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_FROM_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInFromAfterGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_FROM_BEFORE_GC and BYTES_IN_FROM_AFTER_GC.
	 */
	BYTES_IN_FROM_BEFORE_AND_AFTER(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_FROM_BEFORE_GC and BYTES_IN_FROM_AFTER_GC.
	 */
	BYTES_IN_FROM_DIFFERENCE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc();
		}
	}),

	/**
	 * Memory committed by the young generation's From-gap before the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_FROM_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInFromBeforeGc();
		}
	}),

	/**
	 * Memory committed by the young generation's From-gap after the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_FROM_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInFromAfterGc();
		}
	}),

	/**
	 * Memory consumed by the young generation's Eden-gap before the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_EDEN_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInEdenBeforeGc();
		}
	}),

	/**
	 * Memory consumed by the young generation's Eden-gap after the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_EDEN_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInEdenAfterGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_EDEN_BEFORE_GC and BYTES_IN_EDEN_AFTER_GC.
	 */
	BYTES_IN_EDEN_BEFORE_AND_AFTER(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_EDEN_BEFORE_GC and BYTES_IN_EDEN_AFTER_GC.
	 */
	BYTES_IN_EDEN_DIFFERENCE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc();
		}
	}),

	/**
	 * Memory committed by the young generation's Eden-gap before the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_EDEN_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInEdenBeforeGc();
		}
	}),

	/**
	 * Memory committed by the young generation's Eden-gap after the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_EDEN_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInEdenAfterGc();
		}
	}),

	/**
	 * Memory consumed by thread local allocation buffers before the GC.
	 * Note that there is no after variant of this.
	 * During a GC, the allocation buffers get retired, which means that this
	 * memory is allocated and full.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_WASTED_BY_TLABS_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesWastedByTLABsBeforeGc();
		}
	}),


	/**
	 * Memory consumed by the old generation before the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_OLD_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInOldBeforeGc();
		}
	}),

	/**
	 * Memory consumed by the old generation after the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_OLD_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInOldAfterGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_OLD_BEFORE_GC and BYTES_IN_OLD_AFTER_GC.
	 */
	BYTES_IN_OLD_BEFORE_AND_AFTER(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_OLD_BEFORE_GC and BYTES_IN_OLD_AFTER_GC.
	 */
	BYTES_IN_OLD_DIFFERENCE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc();
		}
	}),

	/**
	 * Approximation of promotions, i.e. the memory which was promoted from the young generation
	 * to the old generation in this GC.
	 */
	PROMOTIONS_TO_OLD(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			long result = 0;
	        // Only young-collection events contribute; all other event types are ignored, and the
	        // result is 0 when none match.
	        for (GcEventBase event : gcStatistic.getEvents()){
	            if (event instanceof GcEventParallelGcScavenge
	            		|| event instanceof GcEventParallelNewGc
	            		|| event instanceof GcEventSerialNewGc) {
	                // The cast assumes these three event classes are GcEventGenerational.
	                GcEventGenerational ev = (GcEventGenerational) event;
	                // The signed delta is added, so a young event during which old usage shrank
	                // lowers the total: 100 to 150 adds 50, and 150 to 130 subtracts 20.
	                result += ev.getBytesInOldAfter() - ev.getBytesInOldBefore();
	            } else if (event instanceof GcEventG1IncrementalGc) {
	            	GcEventGenerational ev = (GcEventGenerational) event;
	                // For G1 incremental events, negative deltas are clamped to 0, so 150 to 120
	                // adds nothing, while 120 to 150 adds 30.
	                result += Math.max(0, ev.getBytesInOldAfter() - ev.getBytesInOldBefore());
	            }
	        }
	        return result;
		}
	}),

	/**
	 * Sum over the different age groups of the young generation.
	 */
	SURVIVING_YOUNG(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
		    // -1 means no event carried age sizes. This keeps "no data" apart from a real total of
		    // 0.
		    long survivingYoung = -1;
	        for (GcEventBase event : gcStatistic.getEvents()){
	            // Reset for every event, so an event type that is not listed contributes nothing.
	            int[] ageSizes = null;
	            if (event instanceof GcEventParallelGcScavenge){
	                ageSizes = ((GcEventParallelGcScavenge)event).getAgeSizes();
	            } else if (event instanceof GcEventParallelNewGc){
	                ageSizes = ((GcEventParallelNewGc)event).getAgeSizes();
	            } else if (event instanceof GcEventSerialNewGc){
	                ageSizes = ((GcEventSerialNewGc)event).getAgeSizes();
	            } else if (event instanceof GcEventG1IncrementalGc){
	                ageSizes = ((GcEventG1IncrementalGc)event).getAgeSizes();
	            }
	            if (ageSizes != null){
	                // The switch from -1 to 0 happens at the first event with an age array, even
	                // an empty one. An empty array therefore yields 0, not -1.
	                if (survivingYoung == -1){
	                    survivingYoung = 0;
	                }
	                for (int i = 0 ; i < ageSizes.length; ++i){
	                    // The int entries are summed into a long, so the total across events does
	                    // not wrap at the int range. Arrays {10, 20} and {5} give 35.
	                    survivingYoung += ageSizes[i];
	                }
	            }
	        }
	        return survivingYoung;
		}
	}),

	/**
	 * Memory committed by the old generation before the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_OLD_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInOldBeforeGc();
		}
	}),

	/**
	 * Memory committed by the old generation after the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	COMMITTED_BYTES_IN_OLD_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInOldAfterGc();
		}
	}),

	/**
	 * Memory consumed by the Java heap without the permanent generation before the GC.
	 * In the case of parallel old GCs, this value is just the difference between
	 * MEMORY_BYTES_BEFORE and MEMORY_BYTES_BEFORE_PERM.
	 * In the case of concurrent mark-and-sweep GCs, this value is the exact memory size. 
	 */
	BYTES_IN_NON_PERM_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInNonPermBeforeGc();
		}
	}),

	/**
	 * Memory consumed by the Java heap without the permanent generation after the GC.
	 * In the case of parallel old GCs, this value is just the difference between
	 * MEMORY_BYTES_AFTER and MEMORY_BYTES_AFTER_PERM.
	 * In the case of concurrent mark-and-sweep GCs, this value is the exact memory size. 
	 */
	BYTES_IN_NON_PERM_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInNonPermAfterGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_NON_PERM_BEFORE_GC and BYTES_IN_NON_PERM_AFTER_GC.
	 */
	BYTES_IN_NON_PERM_BEFORE_AND_AFTER(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInNonPermAfterGc() - gcStatistic.getBytesInNonPermBeforeGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_NON_PERM_BEFORE_GC and BYTES_IN_NON_PERM_AFTER_GC.
	 */
	BYTES_IN_NON_PERM_DIFFERENCE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInNonPermAfterGc() - gcStatistic.getBytesInNonPermBeforeGc();
		}
	}),

	/**
	 * Memory committed by the Java heap without the permanent generation before the GC.
	 * In the case of parallel old GCs, this value is just the difference between
	 * MEMORY_BYTES_BEFORE and MEMORY_BYTES_BEFORE_PERM.
	 * In the case of concurrent mark-and-sweep GCs, this value is the exact memory size. 
	 */
	COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInNonPermBeforeGc();
		}
	}),

	/**
	 * Memory committed by the Java heap without the permanent generation after the GC.
	 * In the case of parallel old GCs, this value is just the difference between
	 * MEMORY_BYTES_AFTER and MEMORY_BYTES_AFTER_PERM.
	 * In the case of concurrent mark-and-sweep GCs, this value is the exact memory size. 
	 */
	COMMITTED_BYTES_IN_NON_PERM_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInNonPermAfterGc();
		}
	}),

	/**
	 * Memory consumed by the permanent generation before the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 * In not all cases, are permanent generation statistics available.
	 */
	BYTES_IN_PERM_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInPermBeforeGc();
		}
	}),

	/**
	 * Memory consumed by the permanent generation after the GC.
	 * Memory types: COLLECTION_BRANCH_MEMORY or COLLECTION_BRANCH_PEAK_USAGE
	 */
	BYTES_IN_PERM_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInPermAfterGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_PERM_BEFORE_GC and BYTES_IN_PERM_AFTER_GC.
	 */
	BYTES_IN_PERM_BEFORE_AND_AFTER(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc();
		}
	}),

	/**
	 * Memory difference between BYTES_IN_PERM_BEFORE_GC and BYTES_IN_PERM_AFTER_GC.
	 */
	BYTES_IN_PERM_DIFFERENCE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc();
		}
	}),

	/**
	 * Memory committed by the permanent generation before the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 * In not all cases, are permanent generation statistics available.
	 */
	COMMITTED_BYTES_IN_PERM_BEFORE_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInPermBeforeGc();
		}
	}),

	/**
	 * Memory committed by the permanent generation after the GC.
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 * In not all cases, are permanent generation statistics available.
	 */
	COMMITTED_BYTES_IN_PERM_AFTER_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCommittedBytesInPermAfterGc();
		}
	}),

	/**
	 * Memory difference between COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC and COMMITTED_BYTES_IN_NON_PERM_AFTER_GC.
	 */
	BYTES_DECOMMITTED_IN_JAVA_HEAP(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// This is before minus after, the opposite order to the _DIFFERENCE values. Committed
			// 1000 before and 600 after gives 400; a heap that grew gives a negative value.
			return gcStatistic.getCommittedBytesInNonPermBeforeGc() - gcStatistic.getCommittedBytesInNonPermAfterGc();
		}
	}),

	/**
	 * Maximum size of the old generation (only available in GCs with generational spaces).
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	MAX_OLD_GEN_SIZE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getMaxOldGenSize();
		}
	}),

	/**
	 * Maximum size of the permanent generation (only available in GCs with a permanent generation).
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 * In not all cases, are permanent generation statistics available.
	 */
	MAX_PERM_GEN_SIZE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getMaxPermGenSize();
		}
	}),

	/**
	 * Maximum size of the Java heap without the permanent generation (only available in GCs with a permanent generation).
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	MAX_NON_PERM_GEN_SIZE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getMaxNonPermGenSize();
		}
	}),

	/**
	 * Maximum size of the young generation (only available in GCs with generational spaces).
	 * Memory types: COLLECTION_BRANCH_COMMITTED
	 */
	MAX_YOUNG_GEN_SIZE(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getMaxYoungGenSize();
		}
	}),

	/**
	 * Number of full gcs, i.e. the ordinal position of the current full garbage collection.
	 * There are Java versions / GC algorithms where full GCs have to stop the world completely.
	 * Therefore, full GCs are the ones which can be harmful.
	 */
	NR_OF_FULL_GCS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getNrOfFullGcs();
		}
	}),

	/**
	 * Tenuring threshold (for generational GCs).
	 */
	TENURING_THRESHOLD(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getTenuringThreshold();
		}
	}),



// Cumulative values



	/**
	 * Cumulative duration of all GCs up to this one.
	 */
	CUMULATIVE_DURATION(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// The cumulative duration is divided by 1000, not multiplied like DURATION; 5000
			// becomes 5.
			return gcStatistic.getCumulativeDuration() / 1000;
		}
	}),

	/**
	 * Cumulative cpu time of all GCs up to this one.
	 */
	CUMULATIVE_CPU_TIME(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// Scaled by 1000 like CPU_TIME, so 7 becomes 7000.
			return gcStatistic.getCumulativeCpuTime() * 1000;
		}
	}),

	/**
	 * Cumulative number of page faults of all GCs up to this one.
	 */
	CUMULATIVE_PAGE_FAULTS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCumulativePageFaults();
		}
	}),

	/**
	 * Cumulative number of major page faults of all GCs up to this one.
	 */
	CUMULATIVE_MAJOR_PAGE_FAULTS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCumulativeMajorPageFaults();
		}
	}),

	/**
	 * Cumulative number of minor page faults of all GCs up to this one.
	 */
	CUMULATIVE_MINOR_PAGE_FAULTS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCumulativeMinorPageFaults();
		}
	}),

	/**
	 * Cumulative number of non-array classes unloaded among all GCs up to this one.
	 */
	CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCumulativeNrOfUnloadedNonArrayClasses();
		}
	}),

	/**
	 * Cumulative number of array classes unloaded among all GCs up to this one.
	 */
	CUMULATIVE_UNLOADED_ARRAY_CLASSES(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCumulativeNrOfUnloadedArrayClasses();
		}
	}),

	/**
	 * Cumulative number of bytes allocated in the the permanent generation among all GCs up to this one.
	 * In not all cases, are permanent generation statistics available.
	 */
	CUMULATIV_BYTES_ALLOCATED_IN_PERM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCumulativeBytesAllocatedInPerm();
		}
	}),

	/**
	 * Cumulative number of bytes freed in the the permanent generation among all GCs up to this one.
	 * In not all cases, are permanent generation statistics available.
	 */
	CUMULATIV_BYTES_FREED_IN_PERM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCumulativeBytesFreedInPerm();
		}
	}),

	/**
	 * Cumulative number of bytes allocated in the the Java heap without permanent generation among all GCs up to this one.
	 */
	CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCumulativeBytesAllocatedInNonPerm();
		}
	}),

	/**
	 * Cumulative number of bytes freed in the the Java heap without permanent generation among all GCs up to this one.
	 */
	CUMULATIV_BYTES_FREED_IN_NON_PERM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getCumulativeBytesFreedInNonPerm();
		}
	}),

	/**
	 * Cumulative number of cleared soft references in all GCs up to this one.
	 */
	CLEARED_SOFT_REFS_SUM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getClearedSoftRefsSum();
		}
	}),

	/**
	 * Cumulative number of enqueued soft references in all GCs up to this one.
	 */
	ENQUEUED_SOFT_REFS_SUM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getEnqueuedSoftRefsSum();
		}
	}),

	/**
	 * Cumulative number of cleared weak references in all GCs up to this one.
	 */
	CLEARED_WEAK_REFS_SUM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getClearedWeakRefsSum();
		}
	}),

	/**
	 * Cumulative number of enqueued weak references in all GCs up to this one.
	 */
	ENQUEUED_WEAK_REFS_SUM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getEnqueuedWeakRefsSum();
		}
	}),


	/**
	 * Cumulative number of enqueued final references in all GCs up to this one.
	 */
	ENQUEUED_FINAL_REFS_SUM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getEnqueuedFinalRefsSum();
		}
	}),

	/**
	 * Cumulative number of enqueued phantom references in all GCs up to this one.
	 */
	ENQUEUED_PHANTOM_REFS_SUM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			return gcStatistic.getEnqueuedPhantomRefsSum();
		}
	}),




// CMS

	/**
	 * 0 if the CMS GC was in concurrent mode failure, 1 otherwise.
	 */
	IS_CONCURRENT(new BooleanGetter(){
		public boolean getBool(GcStatistic gcStatistic) {
			// Only CMS and G1 statistics carry a concurrent flag; every other GC type reports
			// false, i.e. 0.
			if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC){
				return ((GcStatisticConcMarkSweepGc)gcStatistic).isConcurrent();
			} else if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
				return ((GcStatisticG1Gc)gcStatistic).isConcurrent();
			} else {
				return false;
			}
		}
	}),

	/**
	 * 0 if the CMS GC did not compact the Old generation, 1 otherwise.
	 * This depends on the CMSFullGCsBeforeCompaction VM flag.
	 */
	IS_COMPACTING_OLD(new BooleanGetter(){
		public boolean getBool(GcStatistic gcStatistic) {
			// Non-CMS statistics report false here, so 0 does not by itself show that the old
			// generation stayed uncompacted.
			if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC){
				return ((GcStatisticConcMarkSweepGc)gcStatistic).isCompactingOld();
			} else {
				return false;
			}
		}
	}),

	/**
	 * Number of parallel threads among which the work has been shared.
	 */
	NR_OF_THREADS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// Statistics that are not CMS report 0 here. The same holds for the other CMS-only
			// values below, so 0 also stands for "not applicable".
			if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC){
				return ((GcStatisticConcMarkSweepGc)gcStatistic).getNrOfThreads();
			} else {
				return 0;
			}
		}
	}),

	/**
	 * Number of bytes in the old generation which have been deallocated concurrently by the CMS garbage collector.
	 */
	BYTES_FREED_CONCURRENTLY_IN_OLD(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC){
				return ((GcStatisticConcMarkSweepGc)gcStatistic).getBytesFreedConcurrentlyInOld();
			} else {
				return 0;
			}
		}
	}),

	/**
	 * Number of bytes in the permanent generation which have been deallocated concurrently by the CMS garbage collector.
	 * In not all cases, are permanent generation statistics available.
	 */
	BYTES_FREED_CONCURRENTLY_IN_PERM(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC){
				return ((GcStatisticConcMarkSweepGc)gcStatistic).getBytesFreedConcurrentlyInPerm();
			} else {
				return 0;
			}
		}
	}),

	/**
	 * The number of bytes which G1 as freed concurrently.
	 */
	BYTES_FREED_CONCURRENTLY(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// Only G1 statistics carry this value; other types report 0.
			if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC){
				return ((GcStatisticG1Gc)gcStatistic).getBytesFreedConcurrently();
			} else {
				return 0;
			}
		}
	}),

	/**
	 * The number of non-array classes which have been unloaded concurrently by the CMS garbage collector.
	 */
	NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC){
				return ((GcStatisticConcMarkSweepGc)gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently();
			} else {
				return 0;
			}
		}
	}),

	/**
	 * The number of array classes which have been unloaded concurrently by the CMS garbage collector.
	 */
	NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC){
				return ((GcStatisticConcMarkSweepGc)gcStatistic).getNrOfArrayClassesUnloadedConcurrently();
			} else {
				return 0;
			}
		}
	}),

	/**
	 * Number of parallel threads among which the scavenging work has been shared (in young generation collections).
	 */
	NR_OF_SCAVENGE_THREADS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// The choice is made on the statistic's class, not on getGcType. A statistic of any
			// other class reports 0.
			if (gcStatistic instanceof GcStatisticParallelGc) {
				return ((GcStatisticParallelGc)gcStatistic).getNrOfScavengeThreads();
			} else if (gcStatistic instanceof GcStatisticParallelOldGc) {
				return ((GcStatisticParallelOldGc)gcStatistic).getNrOfScavengeThreads();
      } else if (gcStatistic instanceof GcStatisticG1Gc) {
        return ((GcStatisticG1Gc)gcStatistic).getNrOfScavengeThreads();
      } else if (gcStatistic instanceof GcStatisticParallelNewGc) {
        return ((GcStatisticParallelNewGc)gcStatistic).getNrOfScavengeThreads();
      } else {
				return 0;
			}
		}
	}),

	/**
	 * Number of parallel threads among which the compaction work has been shared (in full GCs).
	 */
	NR_OF_COMPACT_THREADS(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			// The cast relies on a PARALLEL_OLD_GC statistic being a GcStatisticParallelOldGc.
			if (gcStatistic.getGcType() == GcType.PARALLEL_OLD_GC) {
				return ((GcStatisticParallelOldGc)gcStatistic).getNrOfCompactThreads();
			} else {
				return 0;
			}
		}
	}),

	/**
	 * The time which has elapsed since the last concurrent CMS GC,
	 * i.e. either a concurrent CMS gc or a concurrent mode failure.
	 */
	TIME_SINCE_LAST_CONC_GC(new LongGetter(){
		public long getLong(GcStatistic gcStatistic) {
			long millis = gcStatistic.getMillisSinceLastConcGC();
			// -1 is passed through unchanged as the "no earlier concurrent GC" marker. Any other
			// value is multiplied by 1,000,000, so 3 ms becomes 3000000 (nanoseconds).
			return millis == -1 ? -1 : millis * 1000000;
		}
	});

	/**
	 * Values returned by getType. They tell the caller whether getValue holds a 0/1 flag or a
	 * plain long.
	 */
	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_LONG    = 1;

	/**
	 * Prefix for column tags; GC_NR becomes "GC_GC_NR".
	 */
	public static final String TAG_PREFIX = "GC_";

	/**
	 * Assigned once in the constructor; each constant owns its own anonymous Getter.
	 */
	private Getter getter;

	/**
	 * Common form of the two getter kinds, so every constant is read as a long no matter its
	 * logical type.
	 */
	private interface Getter{
		int getType();
		long getValue(GcStatistic gcStatistic);
	}

	/**
	 * Adapts a boolean statistic to the long channel and marks it as TYPE_BOOLEAN.
	 */
	private abstract static class BooleanGetter implements Getter{
		abstract boolean getBool(GcStatistic gcStatistic);
		public int getType() {
			return TYPE_BOOLEAN;
		}
		public long getValue(GcStatistic gcStatistic) {
			// True is encoded as 1 and false as 0. The FORCED_SOFT_REF_CLEAR, IS_CONCURRENT and
			// IS_COMPACTING_OLD docs depend on this encoding.
			return getBool(gcStatistic) ? 1 : 0;
		}
	}

	/**
	 * Passes the long through unchanged and marks it as TYPE_LONG.
	 */
	private abstract static class LongGetter implements Getter{
		abstract long getLong(GcStatistic gcStatistic);
		public int getType() {
			return TYPE_LONG;
		}
		public long getValue(GcStatistic gcStatistic) {
			return getLong(gcStatistic);
		}
	}


	GcStatisticValueElement(Getter getter){
		this.getter = getter;
	}



	/**
	 * Reports whether getValue should be read as a 0/1 flag or as a number.
	 */
	public int getType(){
		return getter.getType();
	}

	/**
	 * Calls the constant's getter on the given statistic; this enum adds no null handling.
	 */
	public long getValue(GcStatistic gcStatistic){
		return getter.getValue(gcStatistic);
	}

	public String getColumnTag() {
		// The tag depends on the constant's name, so renaming a constant changes its column key.
		return TAG_PREFIX + name();
	}

}
