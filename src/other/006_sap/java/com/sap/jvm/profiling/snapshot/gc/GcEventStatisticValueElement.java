/*
 * Turns each statistic a GC event can report into a named enum constant that knows how to pull
 * that value out of a GcEventBase. Each constant wraps an anonymous getter. The getter either
 * casts the event to the one subtype that carries the attribute, or walks an instanceof chain over
 * several subtypes. Some getters derive a value by adding or subtracting raw fields, or by scaling
 * it. The getter's kind (boolean, long, string or long array) decides which of the enum's
 * delegating accessors return a value and which throw. Events of the wrong type fail: a plain cast
 * throws ClassCastException, and a dispatching chain throws IllegalArgumentException. Two private
 * helpers shorten age histograms and fetch system load averages for the getters that need them.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcDurationEventBase;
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

import java.util.Arrays;

/**
 * Each constant is built with exactly one Getter, and every public method below only forwards to
 * it. Column tags come from name(), so renaming a constant changes its tag. Constants are grouped
 * by collector family, but any constant can be asked about any event; whether it succeeds depends
 * only on the runtime type of the event passed in.
 */
public enum GcEventStatisticValueElement implements StatisticValueElement {

    // ======================== timestamp / type / durations ========================

    TIME_STAMP(new LongGetter() {
        // Along with EVENT_TYPE, this getter works on any GcEventBase without a cast or type
        // check. The timestamp is returned unscaled, unlike the duration and CPU-time elements,
        // which multiply by 1000.
        public long getLong(GcEventBase event) {
            return event.getTimestamp();
        }
    }), 
    EVENT_TYPE(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Exposes the ordinal of the event-type enum, so the stored number depends on that
            // enum's declaration order; inserting or reordering its constants shifts the values
            // this element yields.
            return event.getGcEventType().ordinal();
        }
    }),
    CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Requires a GcDurationEventBase; any other event throws ClassCastException here. The
            // raw CPU time is multiplied by 1000, so a reading of 12 becomes 12000. Every duration
            // and CPU-time element in this enum uses the same factor, except the soft-reference
            // last-used time, which uses one million.
            return ((GcDurationEventBase) event).getCpuTime() * 1000L;
        }
    }),
    DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Uses the same duration-event cast and the same factor of 1000 as CPU_TIME, so 7
            // becomes 7000.
            return ((GcDurationEventBase) event).getDuration() * 1000L;
        }
    }),
    PAGE_FAULTS(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Page-fault counts are passed through as plain counts, with no scaling.
            return ((GcDurationEventBase) event).getPageFaults();
        }
    }),
    MAJOR_PAGE_FAULTS(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcDurationEventBase) event).getMajorPageFaults();
        }
    }),
    MINOR_PAGE_FAULTS(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Minor and major faults are read independently; nothing here checks that they add up
            // to PAGE_FAULTS.
            return ((GcDurationEventBase) event).getMinorPageFaults();
        }
    }),
    
    // ======================== misc attributes ========================
    
    FULL_GCS_SINCE_CONC_GC(new LongGetter() {
        // This and the next three elements accept only GcEventCmsAborted; any other event type
        // fails the cast with ClassCastException.
        public long getLong(GcEventBase event) {
            return ((GcEventCmsAborted) event).getFullGcsSinceConcGc();
        }
    }),
    FULL_GCS_BEFORE_COMPACTION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsAborted) event).getFullGcsBeforeCompaction();
        }
    }),
    IS_USER_REQUESTED(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            return ((GcEventCmsAborted) event).isUserRequested();
        }
    }),
    IS_INCREMENTAL_COLLECTION_WILL_FAIL(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            return ((GcEventCmsAborted) event).isIncrementalCollectionWillFail();
        }
    }),
    IS_CLEAR_SOFTREFS(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // Accepts two unrelated event types, CMS aborted and G1 mark-sweep, and rejects
            // everything else with IllegalArgumentException. CLEAR_SOFTREFS further down reads the
            // same flag from a different set of collector events, so the right element depends on
            // the event type.
            if (event instanceof GcEventCmsAborted) {
                return ((GcEventCmsAborted) event).isClearSoftRefs();
            } else if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).isClearSoftRefs();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    AVERAGE_PROMOTED(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Valid only for the forced-full-GC event of the parallel small collector.
            return ((GcEventParallelSmallGcForcedFullGc) event).getAveragePromoted();
        }
    }),

    SKIPPED_REASON(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Like EVENT_TYPE, this returns an enum ordinal, so the number follows the declaration
            // order of the reason enum.
            return ((GcEventSkippedGc) event).getReason().ordinal();
        }
    }),
    
    CAUSING_OBJECT_TYPE(new StringGetter() {
        public String getStringValue(GcEventBase event) {
            // The only StringGetter in the enum. Asking it for getValue or getArrayValue throws
            // UnsupportedOperationException, so callers must use getStringValue for it.
            return ((GcEventYoungGenPromotionFailure) event).getCausingObjectType();
        }
    }),
    
    CAUSING_OBJECT_SIZE(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventYoungGenPromotionFailure) event).getCausingObjectSize();
        }
    }),
    
    LARGEST_CONTIGUOUS_BLOCK_IN_OLD(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Dispatches over five event types. The first matching instanceof branch wins, so
            // reordering the chain could change the result for an event that is an instance of
            // more than one listed type. Unlisted types throw IllegalArgumentException.
            if (event instanceof GcEventYoungGenPromotionFailure) {
                return ((GcEventYoungGenPromotionFailure) event).getLargestContiguousBlockInOld();
            } else
            if (event instanceof GcEventParallelNewGc) {
                return ((GcEventParallelNewGc) event).getLargestContiguousBlockInOld();
            } else
            if (event instanceof GcEventSerialNewGc) {
                return ((GcEventSerialNewGc) event).getLargestContiguousBlockInOld();
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getLargestContiguousBlockInOld();
            } else
            if (event instanceof GcEventCmsSweeping) {
                return ((GcEventCmsSweeping) event).getLargestContiguousBlockInOld();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    FAILED_PROMOTIONS_COUNT(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Promotion-failure counters come only from GcEventYoungGenPromotionFailure, through a
            // direct cast.
            return ((GcEventYoungGenPromotionFailure) event).getFailedPromotionsCount();
        }
    }),
    
    PROMOTION_FAILURE_NR(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventYoungGenPromotionFailure) event).getPromotionFailureNr();
        }
    }),
    
    FIRST_PROMOTION_FAILURE_TIMESTAMP(new LongGetter() {
        public long getLong(GcEventBase event) {
            // The timestamp is returned unscaled, matching TIME_STAMP rather than the scaled
            // duration elements.
            return ((GcEventYoungGenPromotionFailure) event).getFirstPromotionFailureTimestamp();
        }
    }),
    
    // ======================== 'soft reference handling' attributes ========================
    
    SOFT_REFERENCE_MAX_LAST_USED_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Scaled by one million rather than the 1000 used for the other time values, so a raw
            // 5 becomes 5,000,000. A large raw value can overflow long silently.
            return ((GcEventReferenceHandling) event).getSoftReferenceMaxLastUsedTime() * 1000000L;
        }
    }),
    
    SOFT_REFERENCES_FOUND(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Plain reference counts in this section are returned unscaled; every element here up
            // to the phantom section requires a GcEventReferenceHandling.
            return ((GcEventReferenceHandling) event).getSoftReferencesFound();
        }
    }),
    
    SOFT_REFERENCES_RESURRECTED_BY_POLICY(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getSoftReferencesResurrectedByPolicy();
        }
    }),
    
    SOFT_REFERENCES_CLEARED(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getSoftReferencesCleared();
        }
    }),
    
    SOFT_REFERENCES_NOT_CLEARED(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getSoftReferencesNotCleared();
        }
    }),
    
    SOFT_REFERENCES_LIVE(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventReferenceHandling rh = (GcEventReferenceHandling) event;
            
            // Live soft references are derived, not stored: found minus cleared minus not-cleared.
            // For example, 100 found, 30 cleared and 50 not cleared gives 20. No clamping is
            // applied, so inconsistent counts yield a negative number.
            return rh.getSoftReferencesFound() - rh.getSoftReferencesCleared() - rh.getSoftReferencesNotCleared();
        }
    }),
    
    SOFT_REFERENCES_ENQUEUED(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getSoftReferencesEnqueued();
        }
    }),
    
    SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            // The "found in ... handling" counters record references of each kind seen during a
            // given phase; they are read as stored, with no derivation.
            return ((GcEventReferenceHandling) event).getSoftReferencesFoundInSoftReferenceHandling();
        }
    }),
    
    WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getWeakReferencesFoundInSoftReferenceHandling();
        }
    }),
    
    FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getFinalReferencesFoundInSoftReferenceHandling();
        }
    }),
    
    PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getPhantomReferencesFoundInSoftReferenceHandling();
        }
    }),
    
    // ======================== 'weak reference handling' attributes ========================
    
    WEAK_REFERENCES_FOUND(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getWeakReferencesFound();
        }
    }),
    
    WEAK_REFERENCES_CLEARED(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getWeakReferencesCleared();
        }
    }),
    
    WEAK_REFERENCES_LIVE(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventReferenceHandling rh = (GcEventReferenceHandling) event;
            
            // Weak live count is found minus cleared, for example 40 − 35 = 5. Unlike the final
            // and phantom live counts, the enqueued count is not subtracted here.
            return rh.getWeakReferencesFound() - rh.getWeakReferencesCleared();
        }
    }),
    
    WEAK_REFERENCES_ENQUEUED(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getWeakReferencesEnqueued();
        }
    }),
    
    // ======================== 'final reference handling' attributes ========================
    
    FINAL_REFERENCES_FOUND(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getFinalReferencesFound();
        }
    }),

    FINAL_REFERENCES_LIVE(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventReferenceHandling rh = (GcEventReferenceHandling) event;
            
            // Final live count is found minus enqueued, so 12 found with 9 enqueued gives 3. The
            // result can be negative if the enqueued count exceeds the found count.
            return rh.getFinalReferencesFound() - rh.getFinalReferencesEnqueued();
        }
    }),
    
    FINAL_REFERENCES_ENQUEUED(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getFinalReferencesEnqueued();
        }
    }),
    
    SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            // These four elements read the per-kind counts taken during final reference handling;
            // they are raw counts with no scaling.
            return ((GcEventReferenceHandling) event).getSoftReferencesFoundInFinalReferenceHandling();
        }
    }),
    
    WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getWeakReferencesFoundInFinalReferenceHandling();
        }
    }),
    
    FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getFinalReferencesFoundInFinalReferenceHandling();
        }
    }),
    
    PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getPhantomReferencesFoundInFinalReferenceHandling();
        }
    }),
    
    // ======================== 'phantom reference handling' attributes ========================
    
    PHANTOM_REFERENCES_FOUND(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getPhantomReferencesFound();
        }
    }),

    PHANTOM_REFERENCES_LIVE(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventReferenceHandling rh = (GcEventReferenceHandling) event;
            
            // Phantom live count follows the final-reference rule, found minus enqueued, for
            // example 6 − 6 = 0.
            return rh.getPhantomReferencesFound() - rh.getPhantomReferencesEnqueued();
        }
    }),

    PHANTOM_REFERENCES_ENQUEUED(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getPhantomReferencesEnqueued();
        }
    }),
    
    SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            // These four elements read the per-kind counts taken during phantom reference
            // handling, straight from the reference-handling event.
            return ((GcEventReferenceHandling) event).getSoftReferencesFoundInPhantomReferenceHandling();
        }
    }),
    
    WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getWeakReferencesFoundInPhantomReferenceHandling();
        }
    }),
        
    FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getFinalReferencesFoundInPhantomReferenceHandling();
        }
    }),
    
    PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getPhantomReferencesFoundInPhantomReferenceHandling();
        }
    }),

    // ======================== 'preprocessing' attributes ========================
    
    SOFT_REFERENCES_FOUND_IN_PREPROCESSING(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Preprocessing counts exist on three event types: general reference handling and both
            // CMS precleaning variants. The chain checks them in that order, and anything else
            // throws IllegalArgumentException.
            if (event instanceof GcEventReferenceHandling) {
                return ((GcEventReferenceHandling) event).getSoftReferencesFoundInPreprocessing();
            } else if (event instanceof GcEventCmsAbortablePrecleaning) {
                return ((GcEventCmsAbortablePrecleaning) event).getSoftReferencesFoundInPreprocessing();
            } else if (event instanceof GcEventCmsPrecleaning) {
                return ((GcEventCmsPrecleaning) event).getSoftReferencesFoundInPreprocessing();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventReferenceHandling) {
                // Follows the same three-way dispatch as SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
                // so the two elements accept the same set of events.
                return ((GcEventReferenceHandling) event).getDeadSoftReferencesFoundInPreprocessing();
            } else if (event instanceof GcEventCmsAbortablePrecleaning) {
                return ((GcEventCmsAbortablePrecleaning) event).getDeadSoftReferencesFoundInPreprocessing(); 
            } else if (event instanceof GcEventCmsPrecleaning) {
                return ((GcEventCmsPrecleaning) event).getDeadSoftReferencesFoundInPreprocessing(); 
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventReferenceHandling) {
                // Uses the same three-way dispatch again; only the field read differs.
                return ((GcEventReferenceHandling) event).getSoftReferencesResurrectedInPreprocessing();
            } else if (event instanceof GcEventCmsAbortablePrecleaning) {
                return ((GcEventCmsAbortablePrecleaning) event).getSoftReferencesResurrectedInPreprocessing();
            } else if (event instanceof GcEventCmsPrecleaning) {
                return ((GcEventCmsPrecleaning) event).getSoftReferencesResurrectedInPreprocessing();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    // ======================== reference handling durations ========================
    
    SOFT_REFERENCE_HANDLING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Every per-phase duration and CPU time in this section comes from
            // GcEventReferenceHandling and is multiplied by 1000, for example 3 → 3000.
            return ((GcEventReferenceHandling) event).getSoftReferenceHandlingDuration() * 1000L;
        }
    }),
    
    SOFT_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getSoftReferenceHandlingCpuTime() * 1000L;
        }
    }),
    
    WEAK_REFERENCE_HANDLING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getWeakReferenceHandlingDuration() * 1000L;
        }
    }),
    
    WEAK_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getWeakReferenceHandlingCpuTime() * 1000L;
        }
    }),
    
    FINAL_REFERENCE_HANDLING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getFinalReferenceHandlingDuration() * 1000L;
        }
    }),
    
    FINAL_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getFinalReferenceHandlingCpuTime() * 1000L;
        }
    }),
    
    PHANTOM_REFERENCE_HANDLING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getPhantomReferenceHandlingDuration() * 1000L;
        }
    }),
    
    PHANTOM_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getPhantomReferenceHandlingCpuTime() * 1000L;
        }
    }),

    JNIWEAK_REFERENCE_HANDLING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            // The JNI weak phase uses the same ×1000 scaling as the Java reference kinds above.
            return ((GcEventReferenceHandling) event).getJNIWeakReferenceHandlingDuration() * 1000L;
        }
    }),
    
    JNIWEAK_REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getJNIWeakReferenceHandlingCpuTime() * 1000L;
        }
    }),
    
    TRANSITION_TO_SINGLE_THREADING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            // The transition-to-single-threading timings also come from the reference-handling
            // event and are scaled by 1000.
            return ((GcEventReferenceHandling) event).getTransitionToSingleThreadingDuration() * 1000L;
        }
    }),
    
    TRANSITION_TO_SINGLE_THREADING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getTransitionToSingleThreadingCpuTime() * 1000L;
        }
    }),

    // ======================== 'jniweak reference handling' attributes ========================
    
    JNIWEAK_REFS_ALIVE(new LongGetter() {
        public long getLong(GcEventBase event) {
            // The JNI weak alive and dead counts are returned unscaled. No live value is derived
            // for them, unlike the other reference kinds.
            return ((GcEventReferenceHandling) event).getJNIWeakRefsAlive();
        }
    }),
    JNIWEAK_REFS_DEADS(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventReferenceHandling) event).getJNIWeakRefsDeads();
        }
    }),
    
    // ======================== eden / from / to memory movements ========================

    /* eden */
    
    BYTES_IN_EDEN_BEFORE(new LongGetter() {
        public long getLong(GcEventBase event) {
            // All eden, from, to, old and perm elements cast to GcEventGenerational unless they
            // state otherwise; other events throw ClassCastException.
            return ((GcEventGenerational) event).getBytesInEdenBefore();
        }
    }),
    BYTES_IN_EDEN_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventGenerational) event).getBytesInEdenAfter();
        }
    }),
    BYTES_IN_EDEN_BEFORE_AND_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            // The "before and after" elements yield after minus before, so growth is positive. For
            // example, eden before 800 and after 0 gives −800, while FREED_IN_EDEN gives +800 for
            // the same event.
            return gen.getBytesInEdenAfter() - gen.getBytesInEdenBefore();
        }
    }),
    FREED_IN_EDEN(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            // "Freed" is before minus after, the opposite sign of the BEFORE_AND_AFTER element. It
            // goes negative when the space grew during the collection.
            return gen.getBytesInEdenBefore() - gen.getBytesInEdenAfter();
        }
    }),
    
    /* from */
    
    BYTES_IN_FROM_BEFORE(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventGenerational) event).getBytesInFromBefore();
        }
    }),
    BYTES_IN_FROM_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventGenerational) event).getBytesInFromAfter();
        }
    }), 
    BYTES_IN_FROM_BEFORE_AND_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            // From-space follows the eden pattern: before 100 and after 0 gives −100 here and +100
            // in FREED_IN_FROM.
            return gen.getBytesInFromAfter() - gen.getBytesInFromBefore();
        }
    }),
    FREED_IN_FROM(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            return gen.getBytesInFromBefore() - gen.getBytesInFromAfter();
        }
    }),
    
    /* to */
    
    BYTES_IN_TO_BEFORE(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventGenerational) event).getBytesInToBefore();
        }
    }),
    BYTES_IN_TO_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventGenerational) event).getBytesInToAfter();
        }
    }), 
    BYTES_IN_TO_BEFORE_AND_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            // To-space typically fills during a young collection. Before 0 and after 150 gives
            // +150 here and −150 in FREED_IN_TO.
            return gen.getBytesInToAfter() - gen.getBytesInToBefore();
        }
    }),
    FREED_IN_TO(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            return gen.getBytesInToBefore() - gen.getBytesInToAfter();
        }
    }),
    
    /* young */

    BYTES_IN_YOUNG_BEFORE(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            // Young occupancy is not stored on the event; it is summed from eden, from and to. For
            // example, 800 + 100 + 0 = 900.
            return gen.getBytesInEdenBefore() + gen.getBytesInFromBefore() + gen.getBytesInToBefore(); 
        }
    }),
    BYTES_IN_YOUNG_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            return gen.getBytesInEdenAfter() + gen.getBytesInFromAfter() + gen.getBytesInToAfter();
        }
    }),
    BYTES_IN_YOUNG_BEFORE_AND_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;

            // Young after-sum minus before-sum. With the example 900 before and 0 + 0 + 150 = 150
            // after, the result is −750.
            return    gen.getBytesInEdenAfter() + gen.getBytesInFromAfter() + gen.getBytesInToAfter() 
                    - (gen.getBytesInEdenBefore() + gen.getBytesInFromBefore() + gen.getBytesInToBefore());
        }
    }),
    FREED_IN_YOUNG(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            // Computes the same two sums as the elements above. With the 900/150 example it
            // returns 750, the negation of BYTES_IN_YOUNG_BEFORE_AND_AFTER for the same readings.
            long before = gen.getBytesInEdenBefore() + gen.getBytesInFromBefore() + gen.getBytesInToBefore();
            long after = gen.getBytesInEdenAfter() + gen.getBytesInFromAfter() + gen.getBytesInToAfter();
            
            return before - after;
        }
    }),
    
    /* old */
    
    BYTES_IN_OLD_BEFORE(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Old-generation before and after values come from the generational event.
            // BYTES_IN_OLD right below is a different reading from another event type.
            return ((GcEventGenerational) event).getBytesInOldBefore();
        }
    }),
    BYTES_IN_OLD(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Reads a single old-space figure from the CMS initial-marking event, not from a
            // generational event. Passing a generational event throws ClassCastException.
            return ((GcEventCmsInitialMarking) event).getBytesInOld();
        }
    }),
    BYTES_IN_OLD_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventGenerational) event).getBytesInOldAfter();
        }
    }),
    BYTES_IN_OLD_BEFORE_AND_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            // Follows the after-minus-before convention: old before 5000 and after 4200 gives
            // −800.
            return gen.getBytesInOldAfter() - gen.getBytesInOldBefore();
        }
    }),
    BYTES_FREED_IN_OLD(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Two sources are possible. Generational events derive before minus after (5000 − 4200
            // = 800), while CMS sweeping reports its own freed figure. The generational check runs
            // first, so it wins for an event matching both types.
            if (event instanceof GcEventGenerational) {
                GcEventGenerational gen = (GcEventGenerational) event;
                
                return gen.getBytesInOldBefore() - gen.getBytesInOldAfter();                
            } else
            if (event instanceof GcEventCmsSweeping) {
                return ((GcEventCmsSweeping) event).getBytesFreedInOld();                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    /* perm */
    
    BYTES_IN_PERM_BEFORE(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventGenerational) event).getBytesInPermBefore();
        }
    }),
    PERM_USED(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Like BYTES_IN_OLD, this reads the CMS initial-marking event rather than the
            // generational before/after pair.
            return ((GcEventCmsInitialMarking) event).getPermUsed();
        }
    }),
    BYTES_IN_PERM_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventGenerational) event).getBytesInPermAfter();
        }
    }),
    BYTES_IN_PERM_BEFORE_AND_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventGenerational gen = (GcEventGenerational) event;
            
            // Perm uses the same after-minus-before convention as the other spaces.
            return gen.getBytesInPermAfter() - gen.getBytesInPermBefore();
        }
    }),
    BYTES_FREED_IN_PERM(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Uses the same two-source rule as BYTES_FREED_IN_OLD: derived for generational
            // events, read directly from CMS sweeping, with the generational branch checked first.
            if (event instanceof GcEventGenerational) {
                GcEventGenerational gen = (GcEventGenerational) event;
                
                return gen.getBytesInPermBefore() - gen.getBytesInPermAfter();                
            } else
            if (event instanceof GcEventCmsSweeping) {
                return ((GcEventCmsSweeping) event).getBytesFreedInPerm();                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    // ======================== misc sampled attributes ========================
    
    SYSTEM_LOAD_AVERAGE(new LongArrayGetter() {
        public long[] getArrayValue(GcEventBase event) {
            // Converts each load average to a long by multiplying by 1000 and rounding. For
            // example, 0.4567 becomes 457 and 1.25 becomes 1250. The output has the same length as
            // the event's array, whatever that length is.
            double[] load = getLoad(event);
            long[] result = new long[load.length];

            for (int i = 0; i < result.length; i++) {
                result[i] = Math.round(load[i] * 1000.0d);
            }
            
            return result;
        }
    }),

    SYSTEM_LOAD_1MIN_AVERAGE(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Index 0 is the first entry of the array from getLoad. An empty array throws
            // ArrayIndexOutOfBoundsException.
            double[] load = getLoad(event);
            
            return Math.round(load[0] * 1000.0d);
        }
    }),
    SYSTEM_LOAD_5MIN_AVERAGE(new LongGetter() {
        public long getLong(GcEventBase event) {
            double[] load = getLoad(event);
            
            // Reads index 1, so the event's load array must have at least two entries.
            return Math.round(load[1] * 1000.0d);
        }
    }),
    SYSTEM_LOAD_15MIN_AVERAGE(new LongGetter() {
        public long getLong(GcEventBase event) {
            double[] load = getLoad(event);
            
            // Reads index 2, so it needs three entries; a shorter array throws
            // ArrayIndexOutOfBoundsException. The scaling matches the array element, for example
            // 2.0004 → 2000.
            return Math.round(load[2] * 1000.0d);
        }
    }),
    VIRTUAL_CPU_UTILIZATION(new LongArrayGetter() {
        public long[] getArrayValue(GcEventBase event) {
            double[] values;

            // Accepts the same six event types as getLoad, in the same order, and rejects anything
            // else with IllegalArgumentException.
            if (event instanceof GcEventGenerational) {
                values = ((GcEventGenerational) event).getVirtualCpuUtilization(); 
            } else if (event instanceof GcEventCmsFinalMarking) {
                values = ((GcEventCmsFinalMarking) event).getVirtualCpuUtilization();
            } else if (event instanceof GcEventCmsInitialMarking) {
                values = ((GcEventCmsInitialMarking) event).getVirtualCpuUtilization();
            } else if (event instanceof GcEventG1Cleanup){
                values = ((GcEventG1Cleanup) event).getVirtualCpuUtilization();
            } else if (event instanceof GcEventG1FinalMarking) {
                values = ((GcEventG1FinalMarking) event).getVirtualCpuUtilization();
            } else if (event instanceof GcEventG1InitialMarking) {
                values = ((GcEventG1InitialMarking) event).getVirtualCpuUtilization();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
            
            // The flag becomes true as soon as any entry is zero or positive. If it stays false,
            // the method returns null instead of the array. This also happens for an empty array,
            // because the loop never runs.
            boolean virtualization = false;
            long[] result = new long[values.length];

            for (int i = 0; i < result.length; i++) {
                result[i] = Math.round(values[i] * 1000.0d);
                // Example: {−1.0, −1.0} returns null, while {−1.0, 0.25} returns [−1000, 250].
                // Negative entries are kept and scaled, not filtered out.
                virtualization |= (values[i] >= 0);
            }
            
            return virtualization ? result : null;
        }
    }),
    
    // ======================== parallel old gen ========================
    
    CLEAR_SOFTREFS(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // Reads the soft-reference-clearing flag from five collector events; a different set
            // from IS_CLEAR_SOFTREFS. The first matching instanceof branch decides.
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).isClearSoftRefs();                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).isClearSoftRefs();                
            } else
            if (event instanceof GcEventParallelNewGc) {
                return ((GcEventParallelNewGc) event).isClearSoftRefs();                
            } else
            if (event instanceof GcEventSerialNewGc) {
                return ((GcEventSerialNewGc) event).isClearSoftRefs();                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).isClearSoftRefs();                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    NR_OF_UNLOADED_CLASSES(new LongGetter() {
        public long getLong(GcEventBase event) {
            // The same four event types (parallel mark-sweep, parallel compact, tenured, G1
            // mark-sweep), in the same order, are accepted by every element from here through
            // PHASE_4_CPU_TIME. Other events throw IllegalArgumentException.
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getNrOfUnloadedClasses();                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getNrOfUnloadedClasses();                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getNrOfUnloadedClasses();                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getNrOfUnloadedClasses();                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    ALLOWED_NON_PERM_DEAD_SPACE(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                // Dead-space figures are returned as stored; only the phase timings in this block
                // are scaled.
                return ((GcEventParallelGcMarkSweep) event).getAllowedNonPermDeadSpace();                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getAllowedNonPermDeadSpace();                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getAllowedNonPermDeadSpace();                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getAllowedNonPermDeadSpace();                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    USED_NON_PERM_DEAD_SPACE(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getUsedNonPermDeadSpace();                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getUsedNonPermDeadSpace();                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getUsedNonPermDeadSpace();                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getUsedNonPermDeadSpace();                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    ALLOWED_PERM_DEAD_SPACE(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getAllowedPermDeadSpace();                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getAllowedPermDeadSpace();                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getAllowedPermDeadSpace();                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getAllowedPermDeadSpace();                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    USED_PERM_DEAD_SPACE(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getUsedPermDeadSpace();                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getUsedPermDeadSpace();                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getUsedPermDeadSpace();                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getUsedPermDeadSpace();                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    PHASE_1_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                // All eight phase duration and CPU-time elements multiply by 1000, so a phase
                // reading of 4 becomes 4000.
                return ((GcEventParallelGcMarkSweep) event).getPhase1Duration() * 1000L;                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getPhase1Duration() * 1000L;                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getPhase1Duration() * 1000L;                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getPhase1Duration() * 1000L;                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    PHASE_1_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getPhase1CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getPhase1CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getPhase1CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getPhase1CpuTime() * 1000L;                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    PHASE_2_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getPhase2Duration() * 1000L;                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getPhase2Duration() * 1000L;                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getPhase2Duration() * 1000L;                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getPhase2Duration() * 1000L;                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    PHASE_2_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getPhase2CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getPhase2CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getPhase2CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getPhase2CpuTime() * 1000L;                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    PHASE_3_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getPhase3Duration() * 1000L;                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getPhase3Duration() * 1000L;                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getPhase3Duration() * 1000L;                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getPhase3Duration() * 1000L;                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    PHASE_3_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getPhase3CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getPhase3CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getPhase3CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getPhase3CpuTime() * 1000L;                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    PHASE_4_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getPhase4Duration() * 1000L;                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getPhase4Duration() * 1000L;                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getPhase4Duration() * 1000L;                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getPhase4Duration() * 1000L;                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    PHASE_4_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelGcMarkSweep) {
                return ((GcEventParallelGcMarkSweep) event).getPhase4CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getPhase4CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventTenuredGc) {
                return ((GcEventTenuredGc) event).getPhase4CpuTime() * 1000L;                
            } else
            if (event instanceof GcEventG1MarkSweepGc) {
                return ((GcEventG1MarkSweepGc) event).getPhase4CpuTime() * 1000L;                
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    NR_OF_PARALLEL_COMPACT_THREADS(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Valid only for the parallel-compact event; others throw ClassCastException.
            return ((GcEventParallelGcParallelCompact) event).getNrOfParallelCompactThreads();
        }
    }),

    // ======================== parallel new gen ========================
    
    SUCCESSFUL_STEALS(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Steal counters are gathered from eight event types across the parallel, CMS and G1
            // collectors. Unlisted events throw IllegalArgumentException.
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getSuccessfulSteals();
            } else
            if (event instanceof GcEventParallelGcScavenge) {
                return ((GcEventParallelGcScavenge) event).getSuccessfulSteals();
            } else
            if (event instanceof GcEventParallelNewGc) {
                return ((GcEventParallelNewGc) event).getSuccessfulSteals();
            } else
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getSuccessfulSteals();
            } else
            if (event instanceof GcEventCmsMarking) {
                return ((GcEventCmsMarking) event).getSuccessfulSteals();
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getSuccessfulSteals();
            } else
            if (event instanceof GcEventG1Marking) {
                return ((GcEventG1Marking) event).getSuccessfulSteals();
            } else
            if (event instanceof GcEventG1IncrementalGc) {
                return ((GcEventG1IncrementalGc) event).getSuccessfulSteals();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    FAILED_STEALS(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Accepts the same eight event types in the same order as SUCCESSFUL_STEALS.
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getFailedSteals();
            } else
            if (event instanceof GcEventParallelGcScavenge) {
                return ((GcEventParallelGcScavenge) event).getFailedSteals();
            } else
            if (event instanceof GcEventParallelNewGc) {
                return ((GcEventParallelNewGc) event).getFailedSteals();
            } else
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getFailedSteals();
            } else
            if (event instanceof GcEventCmsMarking) {
                return ((GcEventCmsMarking) event).getFailedSteals();
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getFailedSteals();
            } else
            if (event instanceof GcEventG1Marking) {
                return ((GcEventG1Marking) event).getFailedSteals();
            } else
            if (event instanceof GcEventG1IncrementalGc) {
                return ((GcEventG1IncrementalGc) event).getFailedSteals();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    FAILED_STEALS_WITH_YIELD(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Accepts six event types. Unlike the two steal elements above, G1 final marking and
            // G1 marking are not listed here, so those events throw IllegalArgumentException for
            // this element.
            if (event instanceof GcEventParallelGcParallelCompact) {
                return ((GcEventParallelGcParallelCompact) event).getFailedStealsWithYield();
            } else
            if (event instanceof GcEventParallelGcScavenge) {
                return ((GcEventParallelGcScavenge) event).getFailedStealsWithYield();
            } else
            if (event instanceof GcEventParallelNewGc) {
                return ((GcEventParallelNewGc) event).getFailedStealsWithYield();
            } else
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getFailedStealsWithYield();
            } else
            if (event instanceof GcEventCmsMarking) {
                return ((GcEventCmsMarking) event).getFailedStealsWithYield();
            } else
            if (event instanceof GcEventG1IncrementalGc) {
                return ((GcEventG1IncrementalGc) event).getFailedStealsWithYield();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    IS_PROMOTION_FAILED(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // Four young-collection event types carry the promotion-failed flag; the boolean is
            // read through BooleanGetter, so getValue reports 1 or 0.
            if (event instanceof GcEventParallelGcScavenge) {
                return ((GcEventParallelGcScavenge) event).isPromotionFailed();
            } else
            if (event instanceof GcEventParallelNewGc) {
                return ((GcEventParallelNewGc) event).isPromotionFailed();
            } else
            if (event instanceof GcEventSerialNewGc) {
                return ((GcEventSerialNewGc) event).isPromotionFailed();
            } else
            if (event instanceof GcEventG1IncrementalGc) {
                return ((GcEventG1IncrementalGc) event).isPromotionFailed();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    PLABSIZE(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Only the parallel scavenge and ParNew events are accepted. G1 incremental events
            // expose separate young and old values through YOUNG_PLABSIZE and OLD_PLABSIZE.
            if (event instanceof GcEventParallelGcScavenge) {
                return ((GcEventParallelGcScavenge) event).getPLABSize();
            } else
            if (event instanceof GcEventParallelNewGc) {
                return ((GcEventParallelNewGc) event).getPLABSize();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    AGE_SIZES(new LongArrayGetter() {
        public long[] getArrayValue(GcEventBase event) {
            // Starts as null, but each non-throwing branch assigns it. If an event's getter itself
            // returns null, compactValues fails with NullPointerException when it reads the
            // length.
            int[] ageSizes = null;

            if (event instanceof GcEventParallelGcScavenge) {
               ageSizes = ((GcEventParallelGcScavenge) event).getAgeSizes(); 
            } else if (event instanceof GcEventParallelNewGc) {
                ageSizes = ((GcEventParallelNewGc) event).getAgeSizes();
            } else if (event instanceof GcEventSerialNewGc) {
                ageSizes = ((GcEventSerialNewGc) event).getAgeSizes();
            } else if (event instanceof GcEventG1IncrementalGc) {
                ageSizes = ((GcEventG1IncrementalGc) event).getAgeSizes();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
            
            // Widens the int histogram to longs. Entries beyond the first 16 are dropped only when
            // they are all zero; see compactValues.
            return compactValues(ageSizes, 16);
        }
    }),

    AGE_COUNTS(new LongArrayGetter() {
        public long[] getArrayValue(GcEventBase event) {
            // The local keeps the name ageSizes but holds age counts here. The four event types
            // and the compaction to 16 match AGE_SIZES.
            int[] ageSizes = null;

            if (event instanceof GcEventParallelGcScavenge) {
               ageSizes = ((GcEventParallelGcScavenge) event).getAgeCounts(); 
            } else if (event instanceof GcEventParallelNewGc) {
                ageSizes = ((GcEventParallelNewGc) event).getAgeCounts();
            } else if (event instanceof GcEventSerialNewGc) {
                ageSizes = ((GcEventSerialNewGc) event).getAgeCounts();
            } else if (event instanceof GcEventG1IncrementalGc) {
                ageSizes = ((GcEventG1IncrementalGc) event).getAgeCounts();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
            
            return compactValues(ageSizes, 16);
        }
    }),
    
    NR_OF_PARALLEL_GC_THREADS(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Valid only for the ParNew event; distinct from NR_OF_THREADS and NR_OF_GC_THREADS,
            // which accept other event sets.
            return ((GcEventParallelNewGc) event).getNrOfParallelGcThreads();
        }
    }),

    SUCCESSFUL_OVERFLOW_REFILLS(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelNewGc) {
                // Overflow-refill counters exist on ParNew and on the two CMS marking events,
                // checked in that order.
                return ((GcEventParallelNewGc) event).getSuccessfulOverflowRefills();
            } else
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getSuccessfulOverflowRefills();
            } else
            if (event instanceof GcEventCmsMarking) {
                return ((GcEventCmsMarking) event).getSuccessfulOverflowRefills();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    SUCCESSFUL_OVERFLOW_REFILL_OBJECTS(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelNewGc) {
                return ((GcEventParallelNewGc) event).getSuccessfulOverflowRefillObjects();
            } else
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getSuccessfulOverflowRefillObjects();
            } else
            if (event instanceof GcEventCmsMarking) {
                return ((GcEventCmsMarking) event).getSuccessfulOverflowRefillObjects();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    FAILED_OVERFLOW_REFILLS(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventParallelNewGc) {
                return ((GcEventParallelNewGc) event).getFailedOverflowRefills();
            } else
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getFailedOverflowRefills();
            } else
            if (event instanceof GcEventCmsMarking) {
                return ((GcEventCmsMarking) event).getFailedOverflowRefills();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    // ======================== cms ========================
    
    NR_OF_CARDS_CLEANED(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Only the three CMS events (abortable precleaning, final marking, precleaning) carry
            // a card count.
            if (event instanceof GcEventCmsAbortablePrecleaning) {
                return ((GcEventCmsAbortablePrecleaning) event).getNrOfCardsCleaned();
            } else
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getNrOfCardsCleaned();
            } else
            if (event instanceof GcEventCmsPrecleaning) {
                return ((GcEventCmsPrecleaning) event).getNrOfCardsCleaned();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    IS_REMARKING_PARALLEL(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // Accepts only the CMS and G1 final-marking events.
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).isRemarkingParallel();
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).isRemarkingParallel();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    NR_OF_THREADS(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Accepts seven CMS and G1 event types. The first matching branch in this order
            // supplies the thread count.
            if (event instanceof GcEventCmsInitialMarking) {
                return ((GcEventCmsInitialMarking) event).getNrOfThreads();
            } else
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getNrOfThreads();
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getNrOfThreads();
            } else
            if (event instanceof GcEventG1InitialMarking) {
                return ((GcEventG1InitialMarking) event).getNrOfThreads();
            } else
            if (event instanceof GcEventG1Marking) {
                return ((GcEventG1Marking) event).getNrOfThreads();
            } else
            if (event instanceof GcEventG1IncrementalGc) {
                return ((GcEventG1IncrementalGc) event).getNrOfThreads();
            } else
            if (event instanceof GcEventG1RootScanning) {
                return ((GcEventG1RootScanning) event).getNrOfThreads();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    IS_REFERENCE_PROCESSING_PARALLEL(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).isReferenceProcessingParallel();
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).isReferenceProcessingParallel();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    NR_OF_NON_ARRAY_CLASSES_UNLOADED(new LongGetter() {
        public long getLong(GcEventBase event) {
            // This and NR_OF_ARRAY_CLASSES_UNLOADED cast straight to the CMS final-marking event.
            return ((GcEventCmsFinalMarking) event).getNrOfNonArrayClassesUnloaded();
        }
    }),

    NR_OF_ARRAY_CLASSES_UNLOADED(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsFinalMarking) event).getNrOfArrayClassesUnloaded();
        }
    }),
    
    REMARKING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventCmsFinalMarking) {
                // Remarking timings accept CMS and G1 final marking and are scaled by 1000.
                return ((GcEventCmsFinalMarking) event).getRemarkingDuration() * 1000L;
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getRemarkingDuration() * 1000L;
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    REMARKING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getRemarkingCpuTime() * 1000L;
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getRemarkingCpuTime() * 1000L;
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    CLASS_UNLOADING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Class-unloading timings exist only on the CMS final-marking event; the direct cast
            // throws ClassCastException for others.
            return ((GcEventCmsFinalMarking) event).getClassUnloadingDuration() * 1000L;
        }
    }),
    
    CLASS_UNLOADING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsFinalMarking) event).getClassUnloadingCpuTime() * 1000L;
        }
    }),

    SYMBOL_UNLOADING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventCmsFinalMarking) {
                // Symbol-unloading timings, unlike class unloading, are also accepted from the G1
                // final-marking event.
                return ((GcEventCmsFinalMarking) event).getSymbolUnloadingDuration() * 1000L;
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getSymbolUnloadingDuration() * 1000L;
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    SYMBOL_UNLOADING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventCmsFinalMarking) {
                return ((GcEventCmsFinalMarking) event).getSymbolUnloadingCpuTime() * 1000L;
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getSymbolUnloadingCpuTime() * 1000L;
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    REFERENCE_HANDLING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventCmsFinalMarking) {
                // Three event types are accepted. The G1 incremental branch reads its
                // reference-processing duration under this element. REFERENCE_HANDLING_CPU_TIME
                // below does not accept G1 incremental events.
                return ((GcEventCmsFinalMarking) event).getReferenceHandlingDuration() * 1000L;
            } else
            if (event instanceof GcEventG1IncrementalGc) {
                return ((GcEventG1IncrementalGc) event).getReferenceProcessingDuration() * 1000L;
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getReferenceHandlingDuration() * 1000L;
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    REFERENCE_HANDLING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventCmsFinalMarking) {
                // Only the two final-marking events are accepted. A G1 incremental event, valid
                // for the duration element above, throws IllegalArgumentException here.
                return ((GcEventCmsFinalMarking) event).getReferenceHandlingCpuTime() * 1000L;
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getReferenceHandlingCpuTime() * 1000L;
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    REFERENCE_ENQUEUEING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventCmsFinalMarking) {
                // The CMS and G1 final-marking branches call getReferenceEqueueingDuration, while
                // the G1 incremental branch calls getReferenceEnqueueingDuration. Each is scaled
                // by 1000.
                return ((GcEventCmsFinalMarking) event).getReferenceEqueueingDuration() * 1000L;
            } else
            if (event instanceof GcEventG1IncrementalGc) {
                return ((GcEventG1IncrementalGc) event).getReferenceEnqueueingDuration() * 1000L;
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getReferenceEqueueingDuration() * 1000L;
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    REFERENCE_ENQUEUEING_CPU_TIME(new LongGetter() {
        public long getLong(GcEventBase event) {
            if (event instanceof GcEventCmsFinalMarking) {
                // As with reference-handling CPU time, only the two final-marking events are
                // accepted here.
                return ((GcEventCmsFinalMarking) event).getReferenceEqueueingCpuTime() * 1000L;
            } else
            if (event instanceof GcEventG1FinalMarking) {
                return ((GcEventG1FinalMarking) event).getReferenceEqueueingCpuTime() * 1000L;
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),
    
    COMMITTED_BYTES_IN_OLD(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Committed old and perm sizes and class counts come from the CMS initial-marking
            // event only.
            return ((GcEventCmsInitialMarking) event).getCommittedBytesInOld();
        }
    }),

    PERM_COMMITTED(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsInitialMarking) event).getPermCommitted();
        }
    }),
    
    NR_OF_NON_ARRAY_CLASSES(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsInitialMarking) event).getNrOfNonArrayClasses();
        }
    }),

    NR_OF_ARRAY_CLASSES(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsInitialMarking) event).getNrOfArrayClasses();
        }
    }),

    IS_MARKING_CONCURRENT(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // Reads the concurrent flag of the CMS marking event; IS_SWEEPING_CONCURRENT reads the
            // same-named method on the sweeping event.
            return ((GcEventCmsMarking) event).isConcurrent();
        }
    }),

    IS_PARALLEL(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // Six CMS and G1 event types report a parallel flag, and the first matching branch is
            // used.
            if (event instanceof GcEventCmsInitialMarking) {
                return ((GcEventCmsInitialMarking) event).isParallel();
            } else if (event instanceof GcEventCmsMarking) {
                return ((GcEventCmsMarking) event).isParallel();
            } else if (event instanceof GcEventG1Cleanup) {
                return ((GcEventG1Cleanup) event).isParallel();
            } else if (event instanceof GcEventG1InitialMarking) {
                return ((GcEventG1InitialMarking) event).isParallel();
            } else if (event instanceof GcEventG1Marking) {
                return ((GcEventG1Marking) event).isParallel();
            } else if (event instanceof GcEventG1RootScanning) {
                return ((GcEventG1RootScanning) event).isParallel();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    NR_OF_GC_THREADS(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Accepts only CMS marking and G1 cleanup events.
            if (event instanceof GcEventCmsMarking) {
                return ((GcEventCmsMarking) event).getNrOfGcThreads();
            } else if (event instanceof GcEventG1Cleanup) {
                return ((GcEventG1Cleanup) event).getNrOfGcThreads();
            } else {
                throw new IllegalArgumentException("Illegal event type for this attribute!");
            }
        }
    }),

    IS_SWEEPING_CONCURRENT(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            return ((GcEventCmsSweeping) event).isConcurrent();
        }
    }),

    BYTES_PROMOTED_TO_OLD(new LongGetter() {
        public long getLong(GcEventBase event) {
            // From here through SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM, every element casts
            // directly to the CMS sweeping event and returns the stored figure.
            return ((GcEventCmsSweeping) event).getBytesPromotedToOld();
        }
    }),

    BYTES_ALLOCATED_IN_OLD(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsSweeping) event).getBytesAllocatedInOld();
        }
    }),

    BYTES_ALLOCATED_IN_PERM(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsSweeping) event).getBytesAllocatedInPerm();
        }
    }),

    NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsSweeping) event).getNrOfNonCoalesableBlocksInOld();
        }
    }),

    SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsSweeping) event).getSizeOfNonCoalesableBlocksInOld();
        }
    }),

    NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsSweeping) event).getNrOfNonCoalesableBlocksInPerm();
        }
    }),

    SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventCmsSweeping) event).getSizeOfNonCoalesableBlocksInPerm();
        }
    }),

    // ======================== g1 ========================
    
    CLEARED_BITMAP_BYTES(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Bitmap-clearing figures come from GcEventG1BitmapClearing through a direct cast.
            return ((GcEventG1BitmapClearing) event).getClearedBitmapBytes();
        }
    }),

    YIELD_COUNT(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1BitmapClearing) event).getYieldCount();
        }
    }),

    BYTES_IN_NON_PERM_BEFORE(new LongGetter() {
        public long getLong(GcEventBase event) {
            // The G1 cleanup event supplies the non-perm occupancy values used by
            // GARBAGE_IN_NON_PERM below.
            return ((GcEventG1Cleanup) event).getBytesInNonPermBefore();
        }
    }),

    LIVE_BYTES_IN_NON_PERM(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1Cleanup) event).getLiveBytesInNonPerm();
        }
    }),
    
    GARBAGE_IN_NON_PERM(new LongGetter() {
        public long getLong(GcEventBase event) {
            GcEventG1Cleanup g1c = (GcEventG1Cleanup) event;
            
            // Garbage is derived as occupancy before minus live bytes, for example 1000 − 600 =
            // 400. It is not clamped, so inconsistent inputs give a negative value.
            return g1c.getBytesInNonPermBefore() - g1c.getLiveBytesInNonPerm();
        }
    }),

    GARBAGE_REGION_COUNT(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1Cleanup) event).getGarbageRegionCount();
        }
    }),

    BYTES_IN_GARBAGE_REGIONS(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1Cleanup) event).getBytesInGarbageRegions();
        }
    }),

    REGIONS_TO_BE_CLEANED_COUNT(new LongGetter() {
        public long getLong(GcEventBase event) {
            // The regions-to-clean count and freed bytes are read from the G1 concurrent-cleanup
            // event, not from the G1 cleanup event used above.
            return ((GcEventG1ConcurrentCleanup) event).getRegionsToBeCleanedCount();
        }
    }),
    
    BYTES_FREED_IN_NON_PERM(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1ConcurrentCleanup) event).getBytesFreedInNonPerm();
        }
    }),
    
    NR_OF_ITERATIONS(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Valid only for the G1 counting event.
            return ((GcEventG1Counting) event).getNrOfIterations();
        }
    }),

    HAS_MARKING_STACK_OVERFLOW_OCCURRED(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // The three elements from here read the G1 final-marking event; the two counters are
            // returned unscaled.
            return ((GcEventG1FinalMarking) event).hasMarkingStackOverflowOccurred();
        }
    }),

    NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1FinalMarking) event).getNrOfBytesScanned();
        }
    }),

    NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1FinalMarking) event).getNrOfObjectReferencesReached();
        }
    }),
    
    IS_PART_OF_PARTIAL_GC(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // The partial-GC flag and the two after-sizes come from the G1 initial-marking event
            // only.
            return ((GcEventG1InitialMarking) event).isPartOfPartialGc();
        }
    }),

    BYTES_IN_NON_PERM_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1InitialMarking) event).getBytesInNonPermAfter();
        }
    }),

    COMMITTED_BYTES_IN_NON_PERM_AFTER(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1InitialMarking) event).getCommittedBytesInNonPermAfter();
        }
    }),

    HAS_INITIAL_MARKING(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // Elements from here to HAS_ONLY_YOUNG_REGIONS cast to the G1 incremental event. Its
            // phase durations are scaled by 1000.
            return ((GcEventG1IncrementalGc) event).hasInitialMarking();
        }
    }),

    YOUNG_PLABSIZE(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getYoungPLABSize();
        }
    }),

    OLD_PLABSIZE(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getOldPLABSize();
        }
    }),

    CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getConcurrentMarkingRootScanWaitDuration() * 1000L;
        }
    }),

    PARALLEL_ROOT_SCANNING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getParallelRootScanningDuration() * 1000L;
        }
    }),

    PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getParallelSnapshotAtTheBeginningFilteringDuration() * 1000L;
        }
    }),

    PARALLEL_REMEMBERED_SET_UPDATING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getParallelRememberedSetUpdatingDuration() * 1000L;
        }
    }),

    BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING(new LongGetter() {
        public long getLong(GcEventBase event) {
            // A buffer count, so it is returned unscaled, unlike the surrounding duration
            // elements.
            return ((GcEventG1IncrementalGc) event).getBuffersProcessedDuringParallelRememberedSetUpdating();
        }
    }),

    PARALLEL_REMEMBERED_SET_SCANNING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getParallelRememberedSetScanningDuration() * 1000L;
        }
    }),

    PARALLEL_OBJECT_COPYING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getParallelObjectCopyingDuration() * 1000L;
        }
    }),

    CARD_TABLE_CLEARING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getCardTableClearingDuration() * 1000L;
        }
    }),

    COLLECTION_SET_CHOOSING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getCollectionSetChoosingDuration() * 1000L;
        }
    }),

    COLLECTION_SET_FREEING_DURATION(new LongGetter() {
        public long getLong(GcEventBase event) {
            return ((GcEventG1IncrementalGc) event).getCollectionSetFreeingDuration() * 1000L;
        }
    }),

    HAS_ONLY_YOUNG_REGIONS(new BooleanGetter() {
        public boolean getBool(GcEventBase event) {
            // The region-type flag is a BooleanGetter, so getValue reports 1 for true and 0 for
            // false.
            return ((GcEventG1IncrementalGc) event).hasOnlyYoungRegions();
        }
    }),

    SCANNED_ROOT_REGION_COUNT(new LongGetter() {
        public long getLong(GcEventBase event) {
            // Valid only for the G1 root-scanning event.
            return ((GcEventG1RootScanning) event).getScannedRootRegions();
        }
    }),

    /**
     * The lone semicolon ends the constant list. New constants must go before it, and each
     * constant above can keep its trailing comma.
     */
    ;
    
    /**
     * Codes returned by getType. They tell a caller which accessor returns the element's natural
     * form: getValue for boolean and long, getStringValue for string, getArrayValue for long
     * array.
     */
    public static final int TYPE_BOOLEAN = 0;
    public static final int TYPE_LONG = 1;
    public static final int TYPE_STRING = 2;
    public static final int TYPE_LONG_ARRAY = 3;
    
    /**
     * Prepended to the constant name by getColumnTag.
     */
    public static final String TAG_PREFIX = "GCEVENT_";

    /**
     * One getter offers four views of the same attribute; each abstract subclass below implements
     * the views that make sense for its kind and derives the rest.
     */
    private static interface Getter {
        int getType ();
        long getValue(GcEventBase event);
        String getStringValue(GcEventBase event); 
        long[] getArrayValue(GcEventBase event);
    }
    
    /**
     * Subclasses supply only getBool, and the other views are built from it. Each call re-reads
     * the event; nothing is cached.
     */
    private static abstract class BooleanGetter implements Getter {        
        abstract boolean getBool(GcEventBase event);

        public int getType () {
            return TYPE_BOOLEAN; 
        }
        
        public long getValue(GcEventBase event) {
            // Maps true to 1 and false to 0 so boolean attributes fit numeric columns.
            return getBool(event) ? 1 : 0;
        }

        public String getStringValue(GcEventBase event) {
            // Produces "true" or "false" through Boolean.toString.
            return Boolean.toString(getBool(event));
        }
        
        public long[] getArrayValue(GcEventBase event) {
            // Returns a new one-element array, {1} or {0}, built through getValue.
            return new long[] { getValue(event) };
        }
    }
    
    /**
     * Subclasses supply only getLong, and every view calls it afresh, so derived values are
     * recomputed on each access.
     */
    private static abstract class LongGetter implements Getter {        
        abstract long getLong(GcEventBase event);
        
        public int getType () {
            return TYPE_LONG; 
        }
        
        public long getValue(GcEventBase event) {
            return getLong(event);
        }

        public String getStringValue(GcEventBase event) {
            // Decimal text of the same value, for example 12000 becomes "12000".
            return Long.toString(getLong(event));
        }
        
        public long[] getArrayValue(GcEventBase event) {
            // Wraps the scalar in a new one-element array so long attributes can be read through
            // the array view.
            return new long[] { getLong(event) };
        }
    }

    /**
     * getStringValue is inherited abstract from Getter, so each subclass must implement it. The
     * numeric views always throw.
     */
    private static abstract class StringGetter implements Getter {
        public int getType() { 
            return TYPE_STRING; 
        }

        public long getValue(GcEventBase event) {
            // No parsing is attempted; a string attribute has no numeric form here.
            throw new UnsupportedOperationException("Cant convert the string attribute to long");
        }

        public long[] getArrayValue(GcEventBase event) {
            throw new UnsupportedOperationException("Cant convert the string attribute to array");
        }       
    }

    /**
     * getArrayValue stays abstract for subclasses. The scalar view always throws, and the string
     * view is derived from the array.
     */
    private static abstract class LongArrayGetter implements Getter {
        public int getType() {
            return TYPE_LONG_ARRAY;
        }

        public long getValue(GcEventBase event) {
            throw new UnsupportedOperationException("Cant convert the array attribute to long");
        }

        public String getStringValue(GcEventBase event) {
            // Formats with Arrays.toString, for example "[457, 1250]". For a null array, such as
            // VIRTUAL_CPU_UTILIZATION when every entry is negative, Arrays.toString returns
            // "null".
            return Arrays.toString(getArrayValue(event));
        }
    }
    
    /**
     * Called only by the constant declarations above, each passing its anonymous getter.
     */
    GcEventStatisticValueElement(Getter getter) {
        this.getter = getter;
    }
    
    public int getType() {
        return getter.getType();
    }

    /**
     * Throws UnsupportedOperationException for string and long-array elements; check getType first
     * when the element is not known in advance.
     */
    public long getValue(GcEventBase event) {
        return getter.getValue(event);
    }

    public long getValue(GcStatistic gcStatistic, int eventId) {
        // Looks the event up by index in the statistic's events array. An index out of range
        // throws ArrayIndexOutOfBoundsException, and the element's type rules then apply to that
        // event.
        return getter.getValue(gcStatistic.getEvents()[eventId]);
    }
    
    public String getStringValue(GcEventBase event) {
        return getter.getStringValue(event);
    }
    
    public long[] getArrayValue(GcEventBase event) {
        // For long and boolean elements this is a fresh one-element array; for array elements it
        // is whatever the element's getter builds, possibly null.
        return getter.getArrayValue(event);
    }
    
    public String getColumnTag() {
        // For example, TIME_STAMP yields "GCEVENT_TIME_STAMP"; the tag follows the constant's name
        // exactly.
        return TAG_PREFIX + name();
    }

    /**
     * Copies the ints into a long array, dropping entries at index maxLength and beyond only when
     * every one of them is zero. Otherwise the full length is kept, so no nonzero value is lost.
     */
    private static long[] compactValues(int[] values, int maxLength) {
        int length = values.length;
        
        if (length > maxLength) {
            boolean canShorten = true;
            
            // Scans from the last index down to maxLength and stops at the first nonzero entry.
            // With maxLength 16 and 18 entries, zeros at 16 and 17 give a 16-entry result, while a
            // 5 at index 17 keeps all 18.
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
        
        // Arrays no longer than maxLength skip the scan and are copied at their own length,
        // including an empty array, which gives an empty result.
        long[] result = new long[length];
        
        for (int i = 0; i < length; i++) {
            result[i] = values[i];
        }
        
        return result;
    }

    /**
     * Shared by the four load-average elements. It accepts the same six event types as
     * VIRTUAL_CPU_UTILIZATION and throws IllegalArgumentException for others. The array is passed
     * on as the event returns it, with no length check.
     */
    private static double[] getLoad(GcEventBase event) {
        double[] load;
        
        if (event instanceof GcEventGenerational) {
            load = ((GcEventGenerational) event).getSystemLoadAverage();
        } else
        if (event instanceof GcEventCmsFinalMarking) {
            load = ((GcEventCmsFinalMarking) event).getSystemLoadAverage();
        } else
        if (event instanceof  GcEventCmsInitialMarking) {
            load = ((GcEventCmsInitialMarking) event).getSystemLoadAverage();
        } else
        if (event instanceof GcEventG1Cleanup) {
            load = ((GcEventG1Cleanup) event).getSystemLoadAverage();
        } else
        if (event instanceof GcEventG1FinalMarking) {
            load = ((GcEventG1FinalMarking) event).getSystemLoadAverage();
        } else
        if (event instanceof GcEventG1InitialMarking) {
            load = ((GcEventG1InitialMarking) event).getSystemLoadAverage();
        } else {
            throw new IllegalArgumentException("Illegal event type for this attribute!");
        }
        
        return load;
    }
    
    /**
     * Assigned only by the constructor and read by every delegating method.
     */
    private Getter getter;
}
