/*
 * Defines a fixed set of named GC statistic columns. Each constant pairs an extractor that turns
 * one GcStatistic into a long with an applicability test over the profiling session, the GC
 * algorithm and the event type. A caller asks isApplicable whether a column makes sense for a
 * recording, then calls getValue per statistic and uses getType to tell boolean columns (stored as
 * 0 or 1) from plain long columns, and getColumnTag to name the column. Getters are stateless
 * anonymous classes, so each constant can be used from any caller without setup or call order.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventG1IncrementalGc;
import com.sap.jvm.profiling.memory.event.GcEventGenerational;
import com.sap.jvm.profiling.memory.event.GcEventParallelGcScavenge;
import com.sap.jvm.profiling.memory.event.GcEventParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcEventSerialNewGc;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcG1CollectionSet;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcStatisticConcMarkSweepGc;
import com.sap.jvm.profiling.memory.event.GcStatisticG1Gc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelNewGc;
import com.sap.jvm.profiling.memory.event.GcStatisticParallelOldGc;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.util.TriPredicate;

/**
 * Constant declaration order fixes each constant's ordinal, so inserting or reordering constants
 * changes ordinal-based positions wherever they are used. Constants built with one argument are
 * always applicable; those with a second argument restrict themselves through a predicate.
 */
public enum GcStatisticValueElement implements StatisticValueElement {
    /**
     * Passes the collection sequence number through unchanged.
     */
    GC_NR(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) { return gcStatistic.getGcNr(); }
    }),
    /**
     * Encodes the kind of collection as a small code rather than an ordinal: 1 for full, 3 for a
     * concurrent CMS or G1 cycle, 2 for everything else.
     */
    GC_TYPE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            // Full is tested first, so a full collection under CMS or G1 reports 1 even if it is
            // also flagged concurrent.
            if (gcStatistic.isFullGc()) {
                return 1;
            } else if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
                // The downcast relies on a statistic reporting CONC_MARK_SWEEP_GC being a
                // GcStatisticConcMarkSweepGc; a mismatch would throw ClassCastException.
                GcStatisticConcMarkSweepGc cms = (GcStatisticConcMarkSweepGc) gcStatistic;
                if(cms.isConcurrent()) {
                    return 3;
                }
            } else if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                GcStatisticG1Gc g1gc = (GcStatisticG1Gc) gcStatistic;
                if(g1gc.isConcurrent()) {
                    return 3;
                }
            }
            // Reached for non-full collections that are not concurrent, and for every non-full
            // collection of algorithms other than CMS and G1.
            return 2;
        }
    }),
    /**
     * Only G1 statistics carry a collection set, so the predicate limits the column to G1 and
     * other algorithms get the NOT_APPLICABLE ordinal.
     */
    COLLECTION_SET(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                // Stored as an ordinal, so the value depends on the declaration order of
                // GcG1CollectionSet.
                return ((GcStatisticG1Gc) gcStatistic).getCollectionSet().ordinal();
            } else {
                return GcG1CollectionSet.NOT_APPLICABLE.ordinal();
            }
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC),
    /**
     * The pause, duration and CPU time columns scale the raw value by 1000, so a raw value of 7 is
     * stored as 7000.
     */
    MAX_PAUSE_TIME(new LongGetter() {
        @Override
        long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getMaxStopTheWorldDuration() * 1000;
        }
    }),
    DURATION(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getDuration() * 1000;
        }
    }),
    CPU_TIME(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCpuTime() * 1000;
        }
    }),
    /**
     * Stores the cause as its enum ordinal; reordering the cause enum silently changes the meaning
     * of recorded values.
     */
    GC_CAUSE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCause().ordinal();
        }
    }),
    TIME_STAMP(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            // The timestamp is passed through without any unit conversion, unlike the duration
            // columns.
            return gcStatistic.getTimestamp();
        }
    }),
    CONCURRENCY_GROUP(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return 0;
        }
    }),
    /**
     * Stores the algorithm as the GcType ordinal, with the same ordering dependency as the cause
     * column.
     */
    GC_ALGORITHM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getGcType().ordinal();
        }
    }),
    /**
     * Sums failed promotion counts over all events of the collection; a statistic with no
     * promotion failure events yields 0, not a sentinel.
     */
    PROMOTION_FAILURES(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            long promotionFailures = 0;
            for (GcEventBase event : gcStatistic.getEvents()) {
                // Only promotion failure events contribute; every other event type is skipped.
                if (event instanceof GcEventYoungGenPromotionFailure) {
                    promotionFailures += ((GcEventYoungGenPromotionFailure)event).getFailedPromotionsCount();
                }
            }
            return promotionFailures;
        }
    }),
    /**
     * Boolean column; getValue turns the flag into 1 or 0 through BooleanGetter.
     */
    FORCED_SOFT_REF_CLEAR(new BooleanGetter() {
        @Override
        public boolean getBool(GcStatistic gcStatistic) {
            return gcStatistic.isForcedSoftRefClear();
        }
    }),
    /**
     * Counts classes that disappeared in this collection as total classes before minus total
     * classes after, array and non-array combined. Example: 100 non-array plus 20 array before and
     * 90 plus 18 after gives 120 minus 108, so 12.
     */
    NR_OF_UNLOADED_CLASSES(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            // If more classes exist after than before, the result is negative.
            return (gcStatistic.getNrOfNonArrayClassesBeforeGc() + gcStatistic.getNrOfArrayClassesBeforeGc())
                    - (gcStatistic.getNrOfNonArrayClassesAfterGc() + gcStatistic.getNrOfArrayClassesAfterGc());
        }
    }),
    NR_OF_ARRAY_CLASSES_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getNrOfArrayClassesBeforeGc();
        }
    }),
    NR_OF_ARRAY_CLASSES_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getNrOfArrayClassesAfterGc();
        }
    }),
    NR_OF_NON_ARRAY_CLASSES_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getNrOfNonArrayClassesBeforeGc();
        }
    }),
    NR_OF_NON_ARRAY_CLASSES_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getNrOfNonArrayClassesAfterGc();
        }
    }),
    ALLOCATION_GOAL(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getAllocationGoal(); }
    }),
    PAGE_FAULTS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getPageFaults();
        }
    }),
    MAJOR_PAGE_FAULTS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getMajorPageFaults();
        }
    }),
    MINOR_PAGE_FAULTS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getMinorPageFaults();
        }
    }),
    /**
     * The young, to, from, eden, old, non-perm, perm and class space groups each expose before,
     * after, committed before and committed after values taken directly from the statistic.
     */
    BYTES_IN_YOUNG_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInYoungBeforeGc();
        }
    }),
    BYTES_IN_YOUNG_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInYoungAfterGc();
        }
    }),
    /**
     * BEFORE_AND_AFTER and DIFFERENCE both compute after minus before, so a space that shrank
     * gives a negative value. Example: 800 bytes before and 200 after yields -600.
     */
    BYTES_IN_YOUNG_BEFORE_AND_AFTER(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc();
        }
    }),
    BYTES_IN_YOUNG_DIFFERENCE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInYoungAfterGc() - gcStatistic.getBytesInYoungBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_YOUNG_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInYoungBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_YOUNG_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInYoungAfterGc();
        }
    }),
    BYTES_IN_TO_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInToBeforeGc();
        }
    }),
    BYTES_IN_TO_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInToAfterGc();
        }
    }),
    /**
     * After minus before for the to space, negative when the space emptied.
     */
    BYTES_IN_TO_BEFORE_AND_AFTER(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc();
        }
    }),
    BYTES_IN_TO_DIFFERENCE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInToAfterGc() - gcStatistic.getBytesInToBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_TO_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInToBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_TO_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInToAfterGc();
        }
    }),
    BYTES_IN_FROM_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInFromBeforeGc();
        }
    }),
    BYTES_IN_FROM_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInFromAfterGc();
        }
    }),
    /**
     * After minus before for the from space; the same sign rule holds.
     */
    BYTES_IN_FROM_BEFORE_AND_AFTER(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc();
        }
    }),
    BYTES_IN_FROM_DIFFERENCE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInFromAfterGc() - gcStatistic.getBytesInFromBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_FROM_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInFromBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_FROM_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInFromAfterGc();
        }
    }),
    BYTES_IN_EDEN_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInEdenBeforeGc();
        }
    }),
    BYTES_IN_EDEN_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInEdenAfterGc();
        }
    }),
    /**
     * After minus before for eden; eden usually empties in a collection, so this is typically
     * negative.
     */
    BYTES_IN_EDEN_BEFORE_AND_AFTER(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc();
        }
    }),
    BYTES_IN_EDEN_DIFFERENCE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInEdenAfterGc() - gcStatistic.getBytesInEdenBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_EDEN_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInEdenBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_EDEN_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInEdenAfterGc();
        }
    }),
    /**
     * Only a before value exists for TLAB waste; there is no matching after column.
     */
    BYTES_WASTED_BY_TLABS_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesWastedByTLABsBeforeGc();
        }
    }),
    BYTES_IN_OLD_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInOldBeforeGc();
        }
    }),
    BYTES_IN_OLD_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInOldAfterGc();
        }
    }),
    /**
     * After minus before for old space; growth gives a positive value, for example 1000 before and
     * 1300 after yields 300.
     */
    BYTES_IN_OLD_BEFORE_AND_AFTER(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc();
        }
    }),
    BYTES_IN_OLD_DIFFERENCE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInOldAfterGc() - gcStatistic.getBytesInOldBeforeGc();
        }
    }),
    /**
     * Adds up old-space growth across the young collection events of this statistic, and builds
     * its own total instead of using the statistic-level old values.
     */
    PROMOTIONS_TO_OLD(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            long result = 0;
            for (GcEventBase event : gcStatistic.getEvents()) {
                // Parallel scavenge, parallel new and serial new events add the raw difference, so
                // an event where old shrank lowers the total.
                if (event instanceof GcEventParallelGcScavenge || event instanceof GcEventParallelNewGc || event instanceof GcEventSerialNewGc) {
                    GcEventGenerational ev = (GcEventGenerational)event;
                    result += ev.getBytesInOldAfter() - ev.getBytesInOldBefore();
                } else if (event instanceof GcEventG1IncrementalGc) {
                    GcEventGenerational ev = (GcEventGenerational)event;
                    result += Math.max(0, ev.getBytesInOldAfter() - ev.getBytesInOldBefore());
                }
            }
            return result;
        }
    }),
    /**
     * Sums the per-age survivor sizes of every young event that carries them. -1 means that no
     * event had an age size array, which keeps "no data" apart from a real zero.
     */
    SURVIVING_YOUNG(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            long survivingYoung = -1;
            for (GcEventBase event : gcStatistic.getEvents()) {
                // Reset on every pass so an event of another type cannot reuse the previous
                // event's array.
                int ageSizes[] = null;
                if (event instanceof GcEventParallelGcScavenge) {
                    ageSizes = ((GcEventParallelGcScavenge)event).getAgeSizes();
                }
                else if (event instanceof GcEventParallelNewGc) {
                    ageSizes = ((GcEventParallelNewGc)event).getAgeSizes();
                }
                else if (event instanceof GcEventSerialNewGc) {
                    ageSizes = ((GcEventSerialNewGc)event).getAgeSizes();
                }
                else if (event instanceof GcEventG1IncrementalGc) {
                    ageSizes = ((GcEventG1IncrementalGc)event).getAgeSizes();
                }
                // A null array from an event counts as no data and leaves the total unchanged.
                if (ageSizes != null) {
                    // Switching from the -1 sentinel to 0 before adding keeps the sum exact.
                    // Example: arrays [10, 20] and [5] give 35 rather than 34. An event with an
                    // empty array still turns the result into 0.
                    if (survivingYoung == -1) {
                        survivingYoung = 0;
                    }
                    for (int i = 0; i < ageSizes.length; i++) {
                        survivingYoung += ageSizes[i];
                    }
                }
            }
            return survivingYoung;
        }
    }),
    COMMITTED_BYTES_IN_OLD_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInOldBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_OLD_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInOldAfterGc();
        }
    }),
    BYTES_IN_NON_PERM_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInNonPermBeforeGc();
        }
    }),
    BYTES_IN_NON_PERM_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInNonPermAfterGc();
        }
    }),
    BYTES_IN_NON_PERM_BEFORE_AND_AFTER(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInNonPermAfterGc() - gcStatistic.getBytesInNonPermBeforeGc();
        }
    }),
    BYTES_IN_NON_PERM_DIFFERENCE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInNonPermAfterGc() - gcStatistic.getBytesInNonPermBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInNonPermBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_NON_PERM_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInNonPermAfterGc();
        }
    }),
    BYTES_IN_PERM_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInPermBeforeGc();
        }
    }),
    BYTES_IN_PERM_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInPermAfterGc();
        }
    }),
    /**
     * The class space columns are offered only when the session's system info reports that GC
     * statistics contain class space data; the getter itself does no such check.
     */
    BYTES_IN_CLASS_SPACE_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInClassSpaceBeforeGc();
        }
    }, (s, t, e) -> s.getSystemInfo().gcStatisticHasClassSpaceData()),

    BYTES_IN_CLASS_SPACE_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInClassSpaceAfterGc();
        }
    }, (s, t, e) -> s.getSystemInfo().gcStatisticHasClassSpaceData()),

    COMMITTED_BYTES_IN_CLASS_SPACE_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInClassSpaceBeforeGc();
        }
    }, (s, t, e) -> s.getSystemInfo().gcStatisticHasClassSpaceData()),
    
    COMMITTED_BYTES_IN_CLASS_SPACE_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInClassSpaceAfterGc();
        }
    }, (s, t, e) -> s.getSystemInfo().gcStatisticHasClassSpaceData()),

    BYTES_IN_CLASS_SPACE_BEFORE_AND_AFTER(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInClassSpaceAfterGc() - gcStatistic.getBytesInClassSpaceBeforeGc();
        }
    }, (s, t, e) -> s.getSystemInfo().gcStatisticHasClassSpaceData()),

    BYTES_IN_CLASS_SPACE_DIFFERENCE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInClassSpaceAfterGc() - gcStatistic.getBytesInClassSpaceBeforeGc();
        }
    }, (s, t, e) -> s.getSystemInfo().gcStatisticHasClassSpaceData()),
    /**
     * Shares the class space predicate with the byte columns above, so it is hidden in the same
     * sessions.
     */
    MAX_CLASS_SPACE_SIZE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getMaxClassSpaceSize();
        }
    }, (s, t, e) -> s.getSystemInfo().gcStatisticHasClassSpaceData()),
    
    /**
     * After minus before for perm space; these perm columns have no applicability predicate,
     * unlike the concurrent perm column further down.
     */
    BYTES_IN_PERM_BEFORE_AND_AFTER(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc();
        }
    }),
    BYTES_IN_PERM_DIFFERENCE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getBytesInPermAfterGc() - gcStatistic.getBytesInPermBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_PERM_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInPermBeforeGc();
        }
    }),
    COMMITTED_BYTES_IN_PERM_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCommittedBytesInPermAfterGc();
        }
    }),
    /**
     * Positive when the non-perm committed size shrank. Example: 512 committed before and 384
     * after gives 128; growth gives a negative value.
     */
    BYTES_DECOMMITTED_IN_JAVA_HEAP(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return (gcStatistic.getCommittedBytesInNonPermBeforeGc() - gcStatistic.getCommittedBytesInNonPermAfterGc());
        }
    }),
    MAX_OLD_GEN_SIZE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getMaxOldGenSize();
        }
    }),
    MAX_PERM_GEN_SIZE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getMaxPermGenSize();
        }
    }),
    MAX_NON_PERM_GEN_SIZE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getMaxNonPermGenSize();
        }
    }),
    MAX_YOUNG_GEN_SIZE(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getMaxYoungGenSize();
        }
    }),
    NR_OF_FULL_GCS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getNrOfFullGcs();
        }
    }),
    TENURING_THRESHOLD(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getTenuringThreshold();
        }
    }),
    /**
     * Unlike the other time columns this cumulative value is divided by 1000, so a raw 5000
     * becomes 5 and any remainder is truncated.
     */
    CUMULATIVE_DURATION(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeDuration() / 1000;
        }
    }),
    /**
     * Scaled by 1000 like the per-collection CPU time.
     */
    CUMULATIVE_CPU_TIME(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeCpuTime() * 1000;
        }
    }),
    CUMULATIVE_PAGE_FAULTS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativePageFaults();
        }
    }),
    CUMULATIVE_MAJOR_PAGE_FAULTS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeMajorPageFaults();
        }
    }),
    CUMULATIVE_MINOR_PAGE_FAULTS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeMinorPageFaults();
        }
    }),
    CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeNrOfUnloadedNonArrayClasses();
        }
    }),
    CUMULATIVE_UNLOADED_ARRAY_CLASSES(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeNrOfUnloadedArrayClasses();
        }
    }),
    /**
     * The cumulative perm and non-perm allocation and freed counters are passed through unscaled.
     */
    CUMULATIV_BYTES_ALLOCATED_IN_PERM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeBytesAllocatedInPerm();
        }
    }),
    CUMULATIV_BYTES_FREED_IN_PERM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeBytesFreedInPerm();
        }
    }),
    CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeBytesAllocatedInNonPerm();
        }
    }),
    CUMULATIV_BYTES_FREED_IN_NON_PERM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getCumulativeBytesFreedInNonPerm();
        }
    }),
    /**
     * The reference processing sums are read directly from the statistic with no scaling.
     */
    CLEARED_SOFT_REFS_SUM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getClearedSoftRefsSum();
        }
    }),
    ENQUEUED_SOFT_REFS_SUM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getEnqueuedSoftRefsSum();
        }
    }),
    CLEARED_WEAK_REFS_SUM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getClearedWeakRefsSum();
        }
    }),
    ENQUEUED_WEAK_REFS_SUM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getEnqueuedWeakRefsSum();
        }
    }),
    ENQUEUED_FINAL_REFS_SUM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getEnqueuedFinalRefsSum();
        }
    }),
    ENQUEUED_PHANTOM_REFS_SUM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            return gcStatistic.getEnqueuedPhantomRefsSum();
        }
    }),
    /**
     * Only CMS and G1 statistics can report a concurrent cycle; every other algorithm answers
     * false, stored as 0.
     */
    IS_CONCURRENT(new BooleanGetter() {
        @Override
        public boolean getBool(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
                return ((GcStatisticConcMarkSweepGc)gcStatistic).isConcurrent();
            }
            else if(gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).isConcurrent();
            }
            return false;
        }
    }),
    /**
     * Only CMS reports old-space compaction; all other algorithms are stored as 0.
     */
    IS_COMPACTING_OLD(new BooleanGetter() {
        @Override
        public boolean getBool(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
                return ((GcStatisticConcMarkSweepGc)gcStatistic).isCompactingOld();
            }
            return false;
        }
    }),
    /**
     * The thread count comes only from CMS statistics; other algorithms report 0 here and use the
     * scavenge or compact thread columns instead.
     */
    NR_OF_THREADS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
                return ((GcStatisticConcMarkSweepGc)gcStatistic).getNrOfThreads();
            }
            return 0;
        }
    }),
    /**
     * Concurrently freed old bytes exist only for CMS; every other algorithm yields 0.
     */
    BYTES_FREED_CONCURRENTLY_IN_OLD(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
                return ((GcStatisticConcMarkSweepGc)gcStatistic).getBytesFreedConcurrentlyInOld();
            }
            return 0;
        }
    }),
    /**
     * The predicate hides this column in sessions whose system info reports metaspace. The getter
     * still returns 0 for any algorithm other than CMS.
     */
    BYTES_FREED_CONCURRENTLY_IN_PERM(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
                return ((GcStatisticConcMarkSweepGc)gcStatistic).getBytesFreedConcurrentlyInPerm();
            }
            return 0;
        }
    }, (s, t, e) -> !s.getSystemInfo().hasMetaspace()),
    /**
     * Concurrent freeing for G1 is one combined figure, not split into old and perm as it is for
     * CMS.
     */
    BYTES_FREED_CONCURRENTLY(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getBytesFreedConcurrently();
            }
            return 0;
        }
    }),
    /**
     * Applicable for CMS, or for any algorithm once the session's statistic version is above 0.
     * Algorithms other than CMS and G1 then get 0 from the getter.
     */
    NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
                return ((GcStatisticConcMarkSweepGc)gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently();
            } else if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getNrOfNonArrayClassesUnloadedConcurrently();
            }
            return 0;
        }
    }, (s, t, e) -> (t == GcType.CONC_MARK_SWEEP_GC || s.getSystemInfo().gcStatisticVersion()>0)),
    /**
     * The array-class variant uses the same branches and predicate as the non-array one above.
     */
    NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.CONC_MARK_SWEEP_GC) {
                return ((GcStatisticConcMarkSweepGc)gcStatistic).getNrOfArrayClassesUnloadedConcurrently();
            } else if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getNrOfArrayClassesUnloadedConcurrently();
            }
            return 0;
        }
    }, (s, t, e) -> (t == GcType.CONC_MARK_SWEEP_GC || s.getSystemInfo().gcStatisticVersion()>0)),
    /**
     * The G1 region columns are applicable only for G1 and only when the system info reports
     * G1-specific details. Each getter also checks the type and falls back to 0, so a direct call
     * on another algorithm's statistic does not throw.
     */
    HUMONGOUS_REGIONS_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getHumongousRegionsBeforeGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    HUMONGOUS_REGIONS_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getHumongousRegionsAfterGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    HUMONGOUS_START_REGIONS_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getHumongousStartRegionsBeforeGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    HUMONGOUS_START_REGIONS_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getHumongousStartRegionsAfterGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    /**
     * The free, young, survivor, target, maximum and committed region counts all follow the same
     * pattern of G1 guard with 0 fallback.
     */
    FREE_REGIONS_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getFreeRegionsBeforeGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    FREE_REGIONS_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getFreeRegionsAfterGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    YOUNG_REGIONS_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getYoungRegionsBeforeGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    YOUNG_REGIONS_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getYoungRegionsAfterGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    SURVIVOR_REGIONS_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getSurvivorRegionsBeforeGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    SURVIVOR_REGIONS_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getSurvivorRegionsAfterGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    YOUNG_LIST_TARGET_REGIONS_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getYoungListTargetRegionsBeforeGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    YOUNG_LIST_TARGET_REGIONS_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getYoungListTargetRegionsAfterGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    YOUNG_LIST_MAXIMUM_REGIONS_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getYoungListMaximumRegionsBeforeGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    YOUNG_LIST_MAXIMUM_REGIONS_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getYoungListMaximumRegionsAfterGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    COMMITTED_REGIONS_BEFORE_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getCommittedRegionsBeforeGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    COMMITTED_REGIONS_AFTER_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getCommittedRegionsAfterGc();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    /**
     * Stores the reason as an enum ordinal. The non-G1 fallback of 0 matches the ordinal of that
     * enum's first constant, so the two cannot be told apart without the algorithm.
     */
    YOUNG_LIST_TARGET_SEL_REASON(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.GARBAGE_FIRST_GC) {
                return ((GcStatisticG1Gc)gcStatistic).getYoungListTargetSelReason().ordinal();
            }
            return 0;
        }
    }, (s, t, e) -> t == GcType.GARBAGE_FIRST_GC && s.getSystemInfo().gcStatisticHasG1SpecificDetails()),
    /**
     * Chooses the statistic class by instanceof rather than by getGcType, so the branch taken
     * follows the object's runtime class. Any class not listed yields 0.
     */
    NR_OF_SCAVENGE_THREADS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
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
     * Only parallel old statistics carry a compact thread count; the cast depends on
     * PARALLEL_OLD_GC statistics being GcStatisticParallelOldGc.
     */
    NR_OF_COMPACT_THREADS(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            if (gcStatistic.getGcType() == GcType.PARALLEL_OLD_GC) {
                return ((GcStatisticParallelOldGc)gcStatistic).getNrOfCompactThreads();
            } else {
                return 0;
            }
        }
    }),
    /**
     * Converts the millisecond value by multiplying by 1,000,000, so 3 becomes 3,000,000.
     */
    TIME_SINCE_LAST_CONC_GC(new LongGetter() {
        @Override
        public long getLong(GcStatistic gcStatistic) {
            long millis = gcStatistic.getMillisSinceLastConcGC();
            // -1 is returned unscaled so the no-concurrent-collection marker stays recognisable
            // instead of becoming -1,000,000.
            if (millis == -1) { return -1; }
            return millis * 1000000; // in nanos
        }
    }),
    /**
     * The lone semicolon ends the constant list so that fields and methods can follow.
     */
    ;

    /**
     * Codes returned by getType: TYPE_BOOLEAN marks columns whose long value is only ever 0 or 1,
     * TYPE_LONG marks all other columns.
     */
    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_LONG = 1;

    /**
     * Prepended to the constant name to build the column tag, so GC_NR becomes "GC_GC_NR" and
     * DURATION becomes "GC_DURATION".
     */
    public static final String TAG_PREFIX = "GC_";
    /**
     * Set once in the constructor; it decides both the value and the type code of the constant.
     */
    private Getter getter;
    /**
     * Takes the session, the GC algorithm and the event type. None of the predicates in this enum
     * read the event type.
     */
    private TriPredicate<ProfilingSession, GcType, GcEventType> isApplicablePredicate;

    /**
     * Defaults to the shared always-true predicate, so the column is offered for every session and
     * algorithm.
     */
    private GcStatisticValueElement(Getter getter) {
        this.getter = getter;
        this.isApplicablePredicate = P.TRUE;
    }

    /**
     * Used by constants whose data exists only for some algorithms or session capabilities; the
     * predicate is stored as given.
     */
    private GcStatisticValueElement(Getter getter, TriPredicate<ProfilingSession, GcType, GcEventType> isApplicablePredicate) {
        this.getter = getter;
        this.isApplicablePredicate = isApplicablePredicate;
    }

    /**
     * Delegates to the getter, so the value is TYPE_LONG or TYPE_BOOLEAN depending on which getter
     * class the constant was built with.
     */
    public int getType() {
        return getter.getType();
    }

    /**
     * Always returns a long; boolean columns come back as 1 or 0, so callers need getType to
     * interpret the value.
     */
    public long getValue(GcStatistic gcStatistic) {
        return getter.getValue(gcStatistic);
    }

    /**
     * Built from name(), so renaming a constant changes its tag as well.
     */
    @Override
    public String getColumnTag() {
      return TAG_PREFIX + this.name();
    }

    /**
     * Only evaluates the stored predicate; it does not check that the statistic passed later to
     * getValue matches the given type.
     */
    @Override
    public boolean isApplicable(ProfilingSession session, GcType type, GcEventType eventType) {
        return isApplicablePredicate.test(session, type, eventType);
    }

    /**
     * Enum constructors may not read the enum's own non-constant static fields, so the shared
     * always-true predicate lives in this holder class, which the constructor can reach.
     */
    static private class P {
        public static final TriPredicate<ProfilingSession, GcType, GcEventType> TRUE = (s, t, e) -> true;
    }

    /**
     * Common contract for the two getter kinds, letting each constant hold either one in the same
     * field.
     */
    private interface Getter {
        long getValue(GcStatistic gcStatistic);
        int getType();
    }

    /**
     * Base for numeric columns: getValue returns getLong unchanged and getType reports TYPE_LONG.
     */
    private static abstract class LongGetter implements Getter {
        abstract long getLong(GcStatistic gcStatistic);

        @Override
        public int getType() {
            return TYPE_LONG;
        }

        @Override
        public long getValue(GcStatistic gcStatistic) {
            return getLong(gcStatistic);
        }
    }

    /**
     * Base for flag columns: getValue maps true to 1 and false to 0, and getType reports
     * TYPE_BOOLEAN.
     */
    private static abstract class BooleanGetter implements Getter {
        abstract boolean getBool(GcStatistic gcStatistic);

        @Override
        public int getType() {
            return TYPE_BOOLEAN;
        }

        @Override
        public long getValue(GcStatistic gcStatistic) {
            return getBool(gcStatistic) ? 1 : 0;
        }
    }
}
