/*
 * Builds a fixed catalogue of named attribute groups that decide which GC event statistic values
 * are shown for each kind of GC event, and answers lookups over that catalogue. Each group holds
 * an ordered array of GroupOrAttribute entries, and each entry wraps either a single
 * GcEventAttribute or a nested group, so the constants form small trees whose leaves are
 * attributes. The *_WITH_BASE constants list the common event attributes inline and then nest the
 * event-specific group, and most collection events also nest GENERATIONAL. getGroup maps a
 * GcEventType to one of these constants, and getEventTypes lists the event types that belong to a
 * collector kind. getAttributes and getValueElements flatten a group depth-first into the
 * attributes or value elements to display.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import static com.sap.jvm.profiling.presentation.typed.gc.GcEventAttribute.*;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A group of GC event attributes and/or other groups, used for displaying
 * GC event statistic values.
 * 
 */
public class GcEventAttributeGroup {

	/**
	 * Holds only the event type and time stamp. getGroup returns it for G1_MARKING_ABORTED, so
	 * such events show just these two values. Its label comes from I18n._t with an XFLD text type,
	 * the same call used for the other fixed labels in this class.
	 */
	public static final GcEventAttributeGroup BASE_ATTRIBUTES = new GcEventAttributeGroup(
			I18n._t(TextType.XFLD,"Basic Attributes"), 
			new GcEventAttribute[] { EVENT_TYPE, TIME_STAMP });

	/**
	 * Holds the event type and time stamp, then duration, CPU time and the three page-fault
	 * counters. The *_WITH_BASE groups below repeat these seven attributes inline in their own
	 * entry arrays instead of nesting this group, so changing this list does not change them.
	 */
	public static final GcEventAttributeGroup DURATION_BASE_ATTRIBUTES = new GcEventAttributeGroup(
			I18n._t(TextType.XFLD,"Basic Attributes"), 
			new GcEventAttribute[] { EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS });

	/**
	 * getGroup returns this group for CMS_ABORTED without a *_WITH_BASE wrapper. It lists
	 * EVENT_TYPE and TIME_STAMP itself but has no duration, CPU time or page-fault attributes.
	 * Like most groups here, its label is the short display description of the matching event
	 * type.
	 */
	public static final GcEventAttributeGroup CMS_ABORTED = new GcEventAttributeGroup(
			GcEventType.CMS_ABORTED.getShortDescrDisplay(), new GcEventAttribute[] {
					EVENT_TYPE, TIME_STAMP, FULL_GCS_SINCE_CONC_GC,
					FULL_GCS_BEFORE_COMPACTION, IS_USER_REQUESTED,
					IS_INCREMENTAL_COLLECTION_WILL_FAIL, IS_CLEAR_SOFTREFS });
	
	/**
	 * Returned as it stands for PARALLEL_GC_SMALL_FORCED_FULL_GC, so that event shows exactly
	 * three values: event type, time stamp and average promoted.
	 */
	public static final GcEventAttributeGroup PARALLEL_SMALL_GC_FORCED_FULL_GC = new GcEventAttributeGroup(
			GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC.getShortDescrDisplay(), new GcEventAttribute[] {
					EVENT_TYPE, TIME_STAMP, AVERAGE_PROMOTED });

	/**
	 * Shared by all eight SKIPPED_* cases in getGroup, so every skipped collection shows the same
	 * three values whichever collector produced it.
	 */
	public static final GcEventAttributeGroup SKIPPED_GC = new GcEventAttributeGroup(
			I18n._t(TextType.XFLD,"Skipped GC"), new GcEventAttribute[] { EVENT_TYPE, TIME_STAMP,
					SKIPPED_REASON });

	/**
	 * Returned directly for YOUNG_GEN_PROMOTION_FAILURE. It carries EVENT_TYPE and TIME_STAMP,
	 * followed by six attributes about the failed promotion.
	 */
	public static final GcEventAttributeGroup YOUNG_GEN_PROMOTION_FAILURE = new GcEventAttributeGroup(
			GcEventType.YOUNG_GEN_PROMOTION_FAILURE.getShortDescrDisplay(), new GcEventAttribute[] {
					EVENT_TYPE, TIME_STAMP, PROMOTION_FAILURE_NR, CAUSING_OBJECT_TYPE,
					CAUSING_OBJECT_SIZE, LARGEST_CONTIGUOUS_BLOCK_IN_OLD, 
					FAILED_PROMOTIONS_COUNT, FIRST_PROMOTION_FAILURE_TIMESTAMP });
	
	/**
	 * Holds 26 attributes. For each of six areas (eden, from, to, young, old, perm) it lists a
	 * combined before-and-after value, the separate before and after values and the freed amount,
	 * then system load average and virtual CPU utilization. It has no event type or time stamp of
	 * its own. getGroup never returns it directly, but nine *_WITH_BASE groups here nest it.
	 */
	public static final GcEventAttributeGroup GENERATIONAL = new GcEventAttributeGroup(
			I18n._t(TextType.XFLD,"Generational"), new GcEventAttribute[] {
					BYTES_IN_EDEN_BEFORE_AND_AFTER, BYTES_IN_EDEN_BEFORE, BYTES_IN_EDEN_AFTER, 
					FREED_IN_EDEN,
					BYTES_IN_FROM_BEFORE_AND_AFTER, BYTES_IN_FROM_BEFORE, BYTES_IN_FROM_AFTER, 
					FREED_IN_FROM, 
					BYTES_IN_TO_BEFORE_AND_AFTER, BYTES_IN_TO_BEFORE, BYTES_IN_TO_AFTER, FREED_IN_TO,
					BYTES_IN_YOUNG_BEFORE_AND_AFTER, BYTES_IN_YOUNG_BEFORE, BYTES_IN_YOUNG_AFTER, 
					FREED_IN_YOUNG, 
					BYTES_IN_OLD_BEFORE_AND_AFTER, BYTES_IN_OLD_BEFORE, BYTES_IN_OLD_AFTER, 
					BYTES_FREED_IN_OLD,
					BYTES_IN_PERM_BEFORE_AND_AFTER, BYTES_IN_PERM_BEFORE, BYTES_IN_PERM_AFTER,
					BYTES_FREED_IN_PERM, SYSTEM_LOAD_AVERAGE, VIRTUAL_CPU_UTILIZATION });

	/**
	 * Uses the Object[] constructor because it mixes attributes with the GENERATIONAL group.
	 * Flattening gives the 7 base attributes followed by GENERATIONAL's 26, 33 in all.
	 * GENERATIONAL must be declared above this line: static fields initialize in textual order,
	 * and an entry that is still null here would become a GroupOrAttribute with neither side set.
	 */
	public static final GcEventAttributeGroup GENERATIONAL_WITH_BASE = new GcEventAttributeGroup(
			I18n._t(TextType.XFLD,"Generational"), new Object[] { 
					EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS,
					MINOR_PAGE_FAULTS, GENERATIONAL });
	
	/**
	 * Holds reference-processing figures: found, cleared, live and enqueued counts for soft, weak,
	 * final and phantom references, counts of each kind seen while another kind was being handled,
	 * preprocessing counts, duration and CPU time per kind, and JNI weak reference figures. Within
	 * getGroup it is reached only through REFERENCE_HANDLING_WITH_BASE.
	 */
	public static final GcEventAttributeGroup REFERENCE_HANDLING = new GcEventAttributeGroup(
			I18n._t(TextType.XFLD, "Reference Handling"), 
			new GcEventAttribute[] {
					SOFT_REFERENCE_MAX_LAST_USED_TIME, SOFT_REFERENCES_FOUND,
					SOFT_REFERENCES_RESURRECTED_BY_POLICY, SOFT_REFERENCES_CLEARED, 
					SOFT_REFERENCES_NOT_CLEARED, SOFT_REFERENCES_LIVE, SOFT_REFERENCES_ENQUEUED,
					SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, 
					WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING,
					FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, 
					PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING,  
					WEAK_REFERENCES_FOUND, WEAK_REFERENCES_CLEARED, 
					WEAK_REFERENCES_LIVE, WEAK_REFERENCES_ENQUEUED,
					FINAL_REFERENCES_FOUND, FINAL_REFERENCES_LIVE, FINAL_REFERENCES_ENQUEUED,
					SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,
					WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,
					FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,
					PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,  
					PHANTOM_REFERENCES_FOUND, PHANTOM_REFERENCES_LIVE, PHANTOM_REFERENCES_ENQUEUED,
					SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,
					WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,
					FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,
					PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,
					SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
					DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
					SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING,
					SOFT_REFERENCE_HANDLING_DURATION, 
					SOFT_REFERENCE_HANDLING_CPU_TIME,
					WEAK_REFERENCE_HANDLING_DURATION, 
					WEAK_REFERENCE_HANDLING_CPU_TIME,
					FINAL_REFERENCE_HANDLING_DURATION,
					FINAL_REFERENCE_HANDLING_CPU_TIME,
					PHANTOM_REFERENCE_HANDLING_DURATION,
					PHANTOM_REFERENCE_HANDLING_CPU_TIME,
					JNIWEAK_REFERENCE_HANDLING_DURATION,
					JNIWEAK_REFERENCE_HANDLING_CPU_TIME,
					TRANSITION_TO_SINGLE_THREADING_DURATION,
					TRANSITION_TO_SINGLE_THREADING_CPU_TIME, 
					JNIWEAK_REFS_ALIVE,
					JNIWEAK_REFS_DEADS
			});

	/**
	 * Returned for YOUNG_GEN_REF_HANDLING, ALL_GEN_REF_HANDLING, OLD_GEN_REF_HANDLING and
	 * PARTIAL_REF_HANDLING, so all four reference-handling event types share one layout. Unlike
	 * the collection groups, it does not nest GENERATIONAL.
	 */
	public static final GcEventAttributeGroup REFERENCE_HANDLING_WITH_BASE = new GcEventAttributeGroup(
			I18n._t(TextType.XFLD,"Reference Handling"), new Object[] { 
					EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS,
					MINOR_PAGE_FAULTS, REFERENCE_HANDLING });

	/**
	 * Holds 14 attributes: soft-reference clearing, unloaded classes, allowed and used dead space
	 * for perm and non-perm, and duration and CPU time for four phases. TENURED_GC and
	 * G1_MARK_SWEEP repeat these phase attributes in their own arrays rather than nesting this
	 * group.
	 */
	public static final GcEventAttributeGroup PARALLEL_GC_MARK_SWEEP = new GcEventAttributeGroup(
			GcEventType.PARALLEL_GC_MARK_SWEEP.getShortDescrDisplay(), new GcEventAttribute[] {
					CLEAR_SOFTREFS, NR_OF_UNLOADED_CLASSES, ALLOWED_NON_PERM_DEAD_SPACE, 
					USED_NON_PERM_DEAD_SPACE, ALLOWED_PERM_DEAD_SPACE, USED_PERM_DEAD_SPACE, 
					PHASE_1_DURATION, PHASE_1_CPU_TIME, PHASE_2_DURATION, PHASE_2_CPU_TIME,
					PHASE_3_DURATION, PHASE_3_CPU_TIME, PHASE_4_DURATION, PHASE_4_CPU_TIME });

	/**
	 * Flattens to the 7 base attributes, then 26 from GENERATIONAL, then 14 from
	 * PARALLEL_GC_MARK_SWEEP, 47 in all and in that order.
	 */
	public static final GcEventAttributeGroup PARALLEL_GC_MARK_SWEEP_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.PARALLEL_GC_MARK_SWEEP.getShortDescrDisplay(), 
			new Object[] { EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME,
					PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS, GENERATIONAL,
					PARALLEL_GC_MARK_SWEEP });

	/**
	 * Holds the 14 mark-sweep attributes plus a compaction thread count and three work-stealing
	 * counters, 18 in all.
	 */
	public static final GcEventAttributeGroup PARALLEL_GC_PARALLEL_COMPACT = new GcEventAttributeGroup(
			GcEventType.PARALLEL_GC_PARALLEL_COMPACT.getShortDescrDisplay(), new GcEventAttribute[] {
					CLEAR_SOFTREFS, NR_OF_UNLOADED_CLASSES, NR_OF_PARALLEL_COMPACT_THREADS, 
					SUCCESSFUL_STEALS, FAILED_STEALS, FAILED_STEALS_WITH_YIELD,
					ALLOWED_NON_PERM_DEAD_SPACE, USED_NON_PERM_DEAD_SPACE, ALLOWED_PERM_DEAD_SPACE, 
					USED_PERM_DEAD_SPACE, PHASE_1_DURATION, PHASE_1_CPU_TIME, PHASE_2_DURATION, 
					PHASE_2_CPU_TIME, PHASE_3_DURATION, PHASE_3_CPU_TIME, PHASE_4_DURATION, PHASE_4_CPU_TIME });

	/**
	 * Flattens to 7 + 26 + 18 = 51 attributes.
	 */
	public static final GcEventAttributeGroup PARALLEL_GC_PARALLEL_COMPACT_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.PARALLEL_GC_PARALLEL_COMPACT.getShortDescrDisplay(), 
			new Object[] { EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME,
					PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS, GENERATIONAL,
					PARALLEL_GC_PARALLEL_COMPACT });

	/**
	 * Holds 7 attributes: a promotion-failed flag, work-stealing counters, PLAB size, and age
	 * counts and sizes.
	 */
	public static final GcEventAttributeGroup PARALLEL_GC_SCAVENGE = new GcEventAttributeGroup(
			GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay(),
			new GcEventAttribute[] { IS_PROMOTION_FAILED,
					SUCCESSFUL_STEALS, FAILED_STEALS, FAILED_STEALS_WITH_YIELD, PLABSIZE,
					AGE_COUNTS, AGE_SIZES });

	/**
	 * Worked example of flattening: 7 base attributes, then GENERATIONAL's 26, then this scavenge
	 * group's 7, giving 40 attributes.
	 */
	public static final GcEventAttributeGroup PARALLEL_GC_SCAVENGE_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay(),
			new Object[] { EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS,
					MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS, GENERATIONAL,
					PARALLEL_GC_SCAVENGE });

	/**
	 * Holds 15 attributes. These are the mark-sweep set without work stealing, plus the largest
	 * contiguous block in old.
	 */
	public static final GcEventAttributeGroup TENURED_GC = new GcEventAttributeGroup(
			GcEventType.TENURED_GC.getShortDescrDisplay(), new GcEventAttribute[] { CLEAR_SOFTREFS,
					NR_OF_UNLOADED_CLASSES, ALLOWED_NON_PERM_DEAD_SPACE,
					USED_NON_PERM_DEAD_SPACE, ALLOWED_PERM_DEAD_SPACE, USED_PERM_DEAD_SPACE,
					LARGEST_CONTIGUOUS_BLOCK_IN_OLD, PHASE_1_DURATION, PHASE_1_CPU_TIME,
					PHASE_2_DURATION, PHASE_2_CPU_TIME, PHASE_3_DURATION, PHASE_3_CPU_TIME,
					PHASE_4_DURATION, PHASE_4_CPU_TIME });

	public static final GcEventAttributeGroup TENURED_GC_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.TENURED_GC.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS,
					MINOR_PAGE_FAULTS, GENERATIONAL, TENURED_GC });

	/**
	 * Holds 13 attributes and adds overflow-refill counters to the work-stealing counters that the
	 * parallel collector groups also use.
	 */
	public static final GcEventAttributeGroup PARALLEL_NEW_GC = new GcEventAttributeGroup(
			GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay(), new GcEventAttribute[] {
					NR_OF_PARALLEL_GC_THREADS, CLEAR_SOFTREFS, IS_PROMOTION_FAILED,
					SUCCESSFUL_STEALS, FAILED_STEALS, FAILED_STEALS_WITH_YIELD,
					SUCCESSFUL_OVERFLOW_REFILLS, SUCCESSFUL_OVERFLOW_REFILL_OBJECTS,
					FAILED_OVERFLOW_REFILLS, PLABSIZE, LARGEST_CONTIGUOUS_BLOCK_IN_OLD,
					AGE_COUNTS, AGE_SIZES });

	/**
	 * Flattens to 7 + 26 + 13 = 46 attributes.
	 */
	public static final GcEventAttributeGroup PARALLEL_NEW_GC_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay(), new Object[] { 
					EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS,
					MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS, GENERATIONAL,
					PARALLEL_NEW_GC });

	/**
	 * Holds 5 attributes, the smallest of the young-collection groups.
	 */
	public static final GcEventAttributeGroup SERIAL_NEW_GC = new GcEventAttributeGroup(
			GcEventType.SERIAL_NEW_GC.getShortDescrDisplay(), new GcEventAttribute[] {
					IS_PROMOTION_FAILED, CLEAR_SOFTREFS, 
					LARGEST_CONTIGUOUS_BLOCK_IN_OLD, AGE_COUNTS, AGE_SIZES });

	public static final GcEventAttributeGroup SERIAL_NEW_GC_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.SERIAL_NEW_GC.getShortDescrDisplay(), new Object[] { 
					EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS,
					MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS, GENERATIONAL,
					SERIAL_NEW_GC });

	/**
	 * CMS_ABORTABLE_PRECLEANING and CMS_PRECLEANING hold identical attribute lists under different
	 * labels, so editing one list does not change the other.
	 */
	public static final GcEventAttributeGroup CMS_ABORTABLE_PRECLEANING = new GcEventAttributeGroup(
			GcEventType.CMS_ABORTABLE_PRECLEANING.getShortDescrDisplay(), new GcEventAttribute[] {
					NR_OF_CARDS_CLEANED, SOFT_REFERENCES_FOUND_IN_PREPROCESSING, 
					DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
					SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING });

	/**
	 * The CMS phase groups wrap the base attributes around the phase group without GENERATIONAL.
	 * Here that flattens to 7 + 4 = 11 attributes.
	 */
	public static final GcEventAttributeGroup CMS_ABORTABLE_PRECLEANING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.CMS_ABORTABLE_PRECLEANING.getShortDescrDisplay(), new Object[] { 
					EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS,
					MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS, CMS_ABORTABLE_PRECLEANING });
	
	public static final GcEventAttributeGroup CMS_PRECLEANING = new GcEventAttributeGroup(
			GcEventType.CMS_PRECLEANING.getShortDescrDisplay(), new GcEventAttribute[] {
					NR_OF_CARDS_CLEANED, SOFT_REFERENCES_FOUND_IN_PREPROCESSING, 
					DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
					SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING });

	public static final GcEventAttributeGroup CMS_PRECLEANING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.CMS_PRECLEANING.getShortDescrDisplay(), new Object[] { 
					EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS,
					MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS, CMS_PRECLEANING });

	/**
	 * Holds 23 attributes: remark and reference-processing parallelism, class unloading counts,
	 * stealing and overflow counters, and a duration with CPU time for each remark sub-step.
	 */
	public static final GcEventAttributeGroup CMS_FINAL_MARKING = new GcEventAttributeGroup(
			GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay(), new GcEventAttribute[] {
					IS_REMARKING_PARALLEL, NR_OF_THREADS, IS_REFERENCE_PROCESSING_PARALLEL,
					NR_OF_NON_ARRAY_CLASSES_UNLOADED, NR_OF_ARRAY_CLASSES_UNLOADED, 
					SUCCESSFUL_STEALS, FAILED_STEALS, FAILED_STEALS_WITH_YIELD,
					SUCCESSFUL_OVERFLOW_REFILLS, SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, 
					FAILED_OVERFLOW_REFILLS, REMARKING_DURATION,
					REMARKING_CPU_TIME, CLASS_UNLOADING_DURATION, CLASS_UNLOADING_CPU_TIME,
					SYMBOL_UNLOADING_DURATION, SYMBOL_UNLOADING_CPU_TIME,
					REFERENCE_HANDLING_DURATION, REFERENCE_HANDLING_CPU_TIME, 
					REFERENCE_ENQUEUEING_DURATION, REFERENCE_ENQUEUEING_CPU_TIME,
					SYSTEM_LOAD_AVERAGE, VIRTUAL_CPU_UTILIZATION });

	public static final GcEventAttributeGroup CMS_FINAL_MARKING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay(), new Object[] { 
					EVENT_TYPE, TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS,
					MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS, CMS_FINAL_MARKING });

	/**
	 * Describes the concurrent marking phase through its concurrency and parallel flags, thread
	 * count, and stealing and overflow counters.
	 */
	public static final GcEventAttributeGroup CMS_MARKING = new GcEventAttributeGroup(
			GcEventType.CMS_MARKING.getShortDescrDisplay(), new GcEventAttribute[] {
					IS_MARKING_CONCURRENT, IS_PARALLEL, NR_OF_GC_THREADS,
					SUCCESSFUL_STEALS, FAILED_STEALS, FAILED_STEALS_WITH_YIELD, 
					SUCCESSFUL_OVERFLOW_REFILLS, SUCCESSFUL_OVERFLOW_REFILL_OBJECTS,
					FAILED_OVERFLOW_REFILLS });

	public static final GcEventAttributeGroup CMS_MARKING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.CMS_MARKING.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS,
					CMS_MARKING });

	/**
	 * Unlike most phase groups, this one records heap and perm occupancy and committed sizes,
	 * together with class counts.
	 */
	public static final GcEventAttributeGroup CMS_INITIAL_MARKING = new GcEventAttributeGroup(
			GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay(), new GcEventAttribute[] { 
					IS_PARALLEL, NR_OF_THREADS, BYTES_IN_OLD,
					COMMITTED_BYTES_IN_OLD, PERM_USED, PERM_COMMITTED,
					NR_OF_NON_ARRAY_CLASSES, NR_OF_ARRAY_CLASSES, 
					SYSTEM_LOAD_AVERAGE, VIRTUAL_CPU_UTILIZATION });

	public static final GcEventAttributeGroup CMS_INITIAL_MARKING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay(), new Object[] { EVENT_TYPE,
					TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS,
					MINOR_PAGE_FAULTS, CMS_INITIAL_MARKING });

	/**
	 * Holds 11 attributes, so CMS_SWEEPING_WITH_BASE flattens to 7 + 11 = 18. Its old and perm
	 * freed values repeat attributes that also appear in GENERATIONAL, which this wrapper does not
	 * nest.
	 */
	public static final GcEventAttributeGroup CMS_SWEEPING = new GcEventAttributeGroup(
			GcEventType.CMS_SWEEPING.getShortDescrDisplay(), new GcEventAttribute[] {
					IS_SWEEPING_CONCURRENT, BYTES_FREED_IN_OLD, BYTES_FREED_IN_PERM,
					BYTES_PROMOTED_TO_OLD, BYTES_ALLOCATED_IN_OLD, BYTES_ALLOCATED_IN_PERM,
					LARGEST_CONTIGUOUS_BLOCK_IN_OLD, NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD,
					SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD,
					NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM,
					SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM });

	public static final GcEventAttributeGroup CMS_SWEEPING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.CMS_SWEEPING.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS,
					CMS_SWEEPING });

	/**
	 * Has no separate inner group. Its two event-specific attributes sit directly in the Object[]
	 * array next to the base ones, which the constructor accepts because each element is a
	 * GcEventAttribute.
	 */
	public static final GcEventAttributeGroup G1_BITMAP_CLEARING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_BITMAP_CLEARING.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS,
					CLEARED_BITMAP_BYTES, YIELD_COUNT });

	/**
	 * Holds 9 attributes describing the non-perm heap at cleanup: bytes before, live bytes,
	 * garbage, and the count and size of garbage regions.
	 */
	public static final GcEventAttributeGroup G1_CLEANUP = new GcEventAttributeGroup(
			GcEventType.G1_CLEANUP.getShortDescrDisplay(), new GcEventAttribute[] { IS_PARALLEL,
					NR_OF_GC_THREADS, BYTES_IN_NON_PERM_BEFORE, LIVE_BYTES_IN_NON_PERM,
					GARBAGE_IN_NON_PERM, GARBAGE_REGION_COUNT, BYTES_IN_GARBAGE_REGIONS,
					SYSTEM_LOAD_AVERAGE, VIRTUAL_CPU_UTILIZATION });

	public static final GcEventAttributeGroup G1_CLEANUP_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_CLEANUP.getShortDescrDisplay(), new Object[] { EVENT_TYPE,
					TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS,
					MINOR_PAGE_FAULTS, G1_CLEANUP });

	/**
	 * Like the bitmap clearing group, it lists its two extra attributes inline, giving 9 flat
	 * attributes.
	 */
	public static final GcEventAttributeGroup G1_CONCURRENT_CLEANUP_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_CONCURRENT_CLEANUP.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS,
					REGIONS_TO_BE_CLEANED_COUNT, BYTES_FREED_IN_NON_PERM });

	/**
	 * Flattens to the 7 base attributes plus the iteration count, 8 in all.
	 */
	public static final GcEventAttributeGroup G1_COUNTING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_COUNTING.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS,
					NR_OF_ITERATIONS });

	/**
	 * Differs from CMS_FINAL_MARKING by replacing class unloading and overflow counters with bytes
	 * scanned, references reached and a marking-stack overflow flag.
	 */
	public static final GcEventAttributeGroup G1_FINAL_MARKING = new GcEventAttributeGroup(
			GcEventType.G1_FINAL_MARKING.getShortDescrDisplay(), new GcEventAttribute[]
					{ IS_REMARKING_PARALLEL, NR_OF_THREADS,
					NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING,
					NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING,
					HAS_MARKING_STACK_OVERFLOW_OCCURRED, IS_REFERENCE_PROCESSING_PARALLEL,
					SUCCESSFUL_STEALS, FAILED_STEALS, REMARKING_DURATION, REMARKING_CPU_TIME,
					SYMBOL_UNLOADING_DURATION, SYMBOL_UNLOADING_CPU_TIME,
					REFERENCE_HANDLING_DURATION, REFERENCE_HANDLING_CPU_TIME,
					REFERENCE_ENQUEUEING_DURATION, REFERENCE_ENQUEUEING_CPU_TIME,
					SYSTEM_LOAD_AVERAGE, VIRTUAL_CPU_UTILIZATION });

	public static final GcEventAttributeGroup G1_FINAL_MARKING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_FINAL_MARKING.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS,
					G1_FINAL_MARKING });

	/**
	 * Holds 7 attributes, including whether the initial marking ran as part of a partial GC.
	 */
	public static final GcEventAttributeGroup G1_INITIAL_MARKING = new GcEventAttributeGroup(
			GcEventType.G1_INITIAL_MARKING.getShortDescrDisplay(), new GcEventAttribute[] { IS_PARALLEL,
					IS_PART_OF_PARTIAL_GC, BYTES_IN_NON_PERM_AFTER,
					COMMITTED_BYTES_IN_NON_PERM_AFTER, NR_OF_THREADS, SYSTEM_LOAD_AVERAGE,
					VIRTUAL_CPU_UTILIZATION });

	public static final GcEventAttributeGroup G1_INITIAL_MARKING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_INITIAL_MARKING.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS,
					G1_INITIAL_MARKING });

	/**
	 * Holds 4 attributes, the smallest of the G1 phase groups.
	 */
	public static final GcEventAttributeGroup G1_MARKING = new GcEventAttributeGroup(
			GcEventType.G1_MARKING.getShortDescrDisplay(), new GcEventAttribute[] { IS_PARALLEL,
					NR_OF_THREADS, SUCCESSFUL_STEALS, FAILED_STEALS });

	public static final GcEventAttributeGroup G1_MARKING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_MARKING.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS,
					G1_MARKING });

	/**
	 * Holds 23 attributes covering young and old PLAB sizes and the duration of each parallel
	 * sub-phase of an incremental pause, followed by age counts and sizes.
	 */
	public static final GcEventAttributeGroup G1_INCREMENTAL = new GcEventAttributeGroup(
			GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay(), new GcEventAttribute[]
					{ NR_OF_THREADS,	IS_PROMOTION_FAILED, HAS_INITIAL_MARKING, 
					HAS_ONLY_YOUNG_REGIONS, SUCCESSFUL_STEALS, FAILED_STEALS, FAILED_STEALS_WITH_YIELD,
					YOUNG_PLABSIZE, OLD_PLABSIZE, CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION, 
					PARALLEL_ROOT_SCANNING_DURATION, PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION,
					PARALLEL_REMEMBERED_SET_UPDATING_DURATION, BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING,
					PARALLEL_REMEMBERED_SET_SCANNING_DURATION, PARALLEL_OBJECT_COPYING_DURATION,
					CARD_TABLE_CLEARING_DURATION,COLLECTION_SET_CHOOSING_DURATION,
					COLLECTION_SET_FREEING_DURATION, REFERENCE_HANDLING_DURATION, REFERENCE_ENQUEUEING_DURATION,
					AGE_COUNTS, AGE_SIZES });

	/**
	 * One of only two G1 groups that nest GENERATIONAL, giving 7 + 26 + 23 = 56 attributes.
	 */
	public static final GcEventAttributeGroup G1_INCREMENTAL_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay(), new Object[] { EVENT_TYPE,
					TIME_STAMP, DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS,
					MINOR_PAGE_FAULTS, GENERATIONAL, G1_INCREMENTAL });

	/**
	 * Holds the same 14 attributes as PARALLEL_GC_MARK_SWEEP, but uses IS_CLEAR_SOFTREFS instead
	 * of CLEAR_SOFTREFS and a different order.
	 */
	public static final GcEventAttributeGroup G1_MARK_SWEEP = new GcEventAttributeGroup(
			GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay(), new GcEventAttribute[]
					{ ALLOWED_NON_PERM_DEAD_SPACE, ALLOWED_PERM_DEAD_SPACE, IS_CLEAR_SOFTREFS,
					NR_OF_UNLOADED_CLASSES, USED_NON_PERM_DEAD_SPACE, USED_PERM_DEAD_SPACE,
					PHASE_1_DURATION, PHASE_1_CPU_TIME, PHASE_2_DURATION, PHASE_2_CPU_TIME,
					PHASE_3_DURATION, PHASE_3_CPU_TIME, PHASE_4_DURATION, PHASE_4_CPU_TIME });

	public static final GcEventAttributeGroup G1_MARK_SWEEP_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS, GENERATIONAL, G1_MARK_SWEEP });

	/**
	 * Holds 3 attributes, so the wrapper below flattens to 10.
	 */
	public static final GcEventAttributeGroup G1_ROOT_SCANNING = new GcEventAttributeGroup(
			GcEventType.G1_ROOT_SCANNING.getShortDescrDisplay(), new GcEventAttribute[] {
					IS_PARALLEL, NR_OF_THREADS, SCANNED_ROOT_REGION_COUNT });

	public static final GcEventAttributeGroup G1_ROOT_SCANNING_WITH_BASE = new GcEventAttributeGroup(
			GcEventType.G1_ROOT_SCANNING.getShortDescrDisplay(), new Object[] { EVENT_TYPE, TIME_STAMP,
					DURATION, CPU_TIME, PAGE_FAULTS, MAJOR_PAGE_FAULTS, MINOR_PAGE_FAULTS,
					G1_ROOT_SCANNING });

	/**
	 * Creates a new group with the given description and mixed
	 * {@link GcEventAttribute GC event attributes} and
	 * {@link GcEventAttributeGroup GC event attribute groups}. All elements of
	 * the array <TT>entries</TT> have to be instances of
	 * {@link GcEventAttribute} or {@link GcEventAttributeGroup}.
	 * 
	 * @param description the description of the group
	 * @param entries the entries of the group as {@link GcEventAttribute GC
	 *            event attributes} or {@link GcEventAttributeGroup GC event
	 *            attribute groups}
	 */
	public GcEventAttributeGroup(String description, Object[] entries) {
		// The description is stored as given, and a null description is not rejected.
		this.description = description;
		// A new array is filled, so later writes to the caller's array do not affect this group. A
		// null entries array throws NullPointerException here.
		this.entries = new GroupOrAttribute[entries.length];

		for (int i = 0; i < entries.length; i++) {
			Object entry = entries[i];
			// Each input index maps to the same index in getEntries, which keeps display order.
			// Any element that is not a GcEventAttribute goes to the else branch.
			if (entry instanceof GcEventAttribute) {
				this.entries[i] = new GroupOrAttribute(((GcEventAttribute)entry));
			} else {
				// An element of another type throws ClassCastException here. A null element passes
				// the cast and yields a GroupOrAttribute whose isGroup and isAttribute are both
				// false.
				this.entries[i] = new GroupOrAttribute(((GcEventAttributeGroup)entry));
			}
		}
	}

	/**
	 * Returns the description of the group.
	 * 
	 * @return the description of the group
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Returns the entries of the group as array of {@link GroupOrAttribute
	 * group or attribute} entries
	 * 
	 * @return the entries of the group
	 */
	public GroupOrAttribute[] getEntries() {
		// The stored array itself is returned without a copy. Writing into it changes this group
		// and every group that nests it, including the shared static constants.
		return this.entries;
	}
	
	/**
	 * Returns all {@link GcEventAttribute attributes} of the group and all subgroups.
	 * 
	 * @return all {@link GcEventAttribute attributes} of the group and all subgroups
	 */
	public List<GcEventAttribute> getAttributes() {
		// A fresh list is built on each call, so callers may modify it freely. For example,
		// CMS_SWEEPING_WITH_BASE gives EVENT_TYPE through MINOR_PAGE_FAULTS and then
		// CMS_SWEEPING's 11 attributes, 18 in all.
		ArrayList<GcEventAttribute> result = new ArrayList<GcEventAttribute>();
		getAttributes(result, getEntries());
		return result;
	}

	/**
	 * Returns all {@link GcEventStatisticValueElement value elements} of the group and all subgroups.
	 * 
	 * @return all {@link GcEventStatisticValueElement value elements} of the group and all subgroups
	 */
	public List<GcEventStatisticValueElement> getValueElements() {
		List<GcEventAttribute> attributes = getAttributes();
		// Sized to the attribute count because exactly one value element is added per attribute.
		ArrayList<GcEventStatisticValueElement> result = new ArrayList<GcEventStatisticValueElement>(attributes.size());
		for (GcEventAttribute attribute : attributes) {
			// The result keeps the order and length of getAttributes, so an attribute reached
			// twice through nesting contributes its value element twice.
			result.add(attribute.getValueElement());
		}
		return result;
	}

	/**
	 * Adds all attributes of the given entries, including those of nested
	 * groups, to the given collection of attributes.
	 * 
	 * @param attributes a collection of GC event attributes
	 * @param entries the entries to collect the attributes from
	 */
	private final static void getAttributes(
					Collection<GcEventAttribute> attributes, 
					GroupOrAttribute[] entries) {
		// Walks depth-first in entry order, so a nested group's attributes appear at the position
		// where the group is listed, before any entries that follow it.
		for (GroupOrAttribute entry : entries) {
			// Any entry that is not an attribute is treated as a group. An entry built from a null
			// element therefore reaches getGroup(), gets null back, and throws
			// NullPointerException on the next line.
			if (entry.isAttribute()) {
				attributes.add(entry.getAttribute());
			} else {
				// Recursion depth equals the nesting depth. There is no duplicate check and no
				// cycle check, so the output is exactly the leaves in walk order.
				getAttributes(attributes, entry.getGroup().getEntries());
			}
		}
	}

	/**
	 * Set once in the constructor and returned by getDescription. For the constants it is either
	 * an I18n._t label or an event type's short display description.
	 */
	private String description;

	/**
	 * Holds one wrapper per constructor entry, in the same order. getEntries exposes it and
	 * getAttributes walks it.
	 */
	private GroupOrAttribute[] entries;

	/**
	 * A non-static inner class, so each wrapper keeps a hidden reference to the group whose
	 * constructor created it. Code outside this class needs an enclosing instance to create one,
	 * in the form group.new GroupOrAttribute(...).
	 */
	public class GroupOrAttribute {

		private GcEventAttributeGroup group;
		private GcEventAttribute attribute;
		
		protected GroupOrAttribute(GcEventAttributeGroup group) {
			// Exactly one of the two fields is set when the argument is non-null. The other is
			// cleared explicitly, so the flags below can tell the two kinds apart.
			this.group = group;
			this.attribute = null;
		}

		GroupOrAttribute(GcEventAttribute attribute) {
			this.attribute = attribute;
			this.group = null;
		}
		
		/**
		 * isGroup and isAttribute are not strict opposites: a wrapper built from null returns
		 * false from both.
		 */
		public boolean isGroup() {
			return this.group != null;
		}

		public boolean isAttribute() {
			return this.attribute != null;
		}
		
		public GcEventAttribute getAttribute() {
			return this.attribute;
		}
		
		public GcEventAttributeGroup getGroup() {
			return this.group;
		}
	}
	
	/**
	 * Returns a GC event attribute group for the given GC event type.
	 * 
	 * @param type the GC event type for which the group is returned
	 * @return one of the available GC event attribute groups
	 */
	public static final GcEventAttributeGroup getGroup(GcEventType type) {
		// Switching on a null type throws NullPointerException before any case is tried.
		switch (type) {
		case PARALLEL_GC_SCAVENGE:
			return PARALLEL_GC_SCAVENGE_WITH_BASE;
		// Each skipped-collection type returns SKIPPED_GC instead of a type-specific group.
		case SKIPPED_PARALLEL_GC_SCAVENGE:
			return SKIPPED_GC;
		case PARALLEL_GC_MARK_SWEEP:
			return PARALLEL_GC_MARK_SWEEP_WITH_BASE;
		case SKIPPED_PARALLEL_GC_MARK_SWEEP:
			return SKIPPED_GC;
		case PARALLEL_GC_PARALLEL_COMPACT:
			return PARALLEL_GC_PARALLEL_COMPACT_WITH_BASE;
		// This case and the CMS_ABORTED and YOUNG_GEN_PROMOTION_FAILURE cases return groups that
		// already list EVENT_TYPE and TIME_STAMP, so no *_WITH_BASE wrapper is needed.
		case PARALLEL_GC_SMALL_FORCED_FULL_GC:
			return PARALLEL_SMALL_GC_FORCED_FULL_GC;
		case SKIPPED_PARALLEL_GC_PARALLEL_COMPACT:
			return SKIPPED_GC;
		case SERIAL_NEW_GC:
			return SERIAL_NEW_GC_WITH_BASE;
		case SKIPPED_SERIAL_NEW_GC:
			return SKIPPED_GC;
		case PARALLEL_NEW_GC:
			return PARALLEL_NEW_GC_WITH_BASE;
		case SKIPPED_PARALLEL_NEW_GC:
			return SKIPPED_GC;
		case TENURED_GC:
			return TENURED_GC_WITH_BASE;
		case SKIPPED_TENURED_GC:
			return SKIPPED_GC;
		// The young, all-generation and old reference-handling types, and PARTIAL_REF_HANDLING
		// further down, all share REFERENCE_HANDLING_WITH_BASE.
		case YOUNG_GEN_REF_HANDLING:
			return REFERENCE_HANDLING_WITH_BASE;
		case ALL_GEN_REF_HANDLING:
			return REFERENCE_HANDLING_WITH_BASE;
		case OLD_GEN_REF_HANDLING:
			return REFERENCE_HANDLING_WITH_BASE;
		case CMS_INITIAL_MARKING:
			return CMS_INITIAL_MARKING_WITH_BASE;
		case CMS_MARKING:
			return CMS_MARKING_WITH_BASE;
		case CMS_PRECLEANING:
			return CMS_PRECLEANING_WITH_BASE;
		case CMS_ABORTABLE_PRECLEANING:
			return CMS_ABORTABLE_PRECLEANING_WITH_BASE;
		case CMS_FINAL_MARKING:
			return CMS_FINAL_MARKING_WITH_BASE;
		case CMS_SWEEPING:
			return CMS_SWEEPING_WITH_BASE;
		case CMS_ABORTED:
			return CMS_ABORTED;
		case YOUNG_GEN_PROMOTION_FAILURE:
			return YOUNG_GEN_PROMOTION_FAILURE;
		case G1_INCREMENTAL_GC:
			return G1_INCREMENTAL_WITH_BASE;
		case SKIPPED_G1_INCREMENTAL_GC:
			return SKIPPED_GC;
		case G1_MARK_SWEEP_GC: 
			return G1_MARK_SWEEP_WITH_BASE;
		case SKIPPED_G1_MARK_SWEEP_GC: 
			return SKIPPED_GC;
		case G1_INITIAL_MARKING: 
			return G1_INITIAL_MARKING_WITH_BASE;
		case G1_MARKING:   
			return G1_MARKING_WITH_BASE;
		case G1_FINAL_MARKING:
			return G1_FINAL_MARKING_WITH_BASE;
		case G1_COUNTING:  
			return G1_COUNTING_WITH_BASE;
		case G1_CLEANUP:   
			return G1_CLEANUP_WITH_BASE;
		case G1_CONCURRENT_CLEANUP:
			return G1_CONCURRENT_CLEANUP_WITH_BASE;
		case G1_BITMAP_CLEARING: 
			return G1_BITMAP_CLEARING_WITH_BASE;
		// Aborted G1 marking returns only the event type and time stamp.
		case G1_MARKING_ABORTED:
			return BASE_ATTRIBUTES;
		case G1_ROOT_SCANNING:   
			return G1_ROOT_SCANNING_WITH_BASE;
		case PARTIAL_REF_HANDLING:
			return REFERENCE_HANDLING_WITH_BASE;

		default:
			// Throws AssertionError only when assertions are enabled. Otherwise control leaves the
			// switch and reaches the final return.
			assert false;
		}
		// Reached only for types without a case and with assertions disabled, so callers passing
		// such a type receive null.
		return null;
	}
	
	/**
	 * Returns an array of all {@link GcEventType}s matching the given {@link GcType}.
	 * @param  type the GC type 
	 * @return an array of all {@link GcEventType}s matching the given type
	 */
	public static final GcEventType[] getEventTypes(GcType type) {
		// The three general types come first for every collector kind, so a GcType that falls to
		// the empty default branch yields exactly those three. Every type added in this method has
		// a case in getGroup, so each result can be passed to getGroup. A new type added here
		// needs a matching case there.
		ArrayList<GcEventType> result = new ArrayList<GcEventType>();		
		
		// General event types
		result.add(GcEventType.YOUNG_GEN_REF_HANDLING);
		result.add(GcEventType.ALL_GEN_REF_HANDLING);
		result.add(GcEventType.YOUNG_GEN_PROMOTION_FAILURE); 

		// A null type throws NullPointerException here, after the list has been created.
		switch(type) {
		// The CMS branch adds 13 types, 16 in total, including both the parallel and serial young
		// collections and their skipped forms.
		case CONC_MARK_SWEEP_GC:
			result.add(GcEventType.OLD_GEN_REF_HANDLING);
			result.add(GcEventType.CMS_INITIAL_MARKING);
			result.add(GcEventType.CMS_MARKING);
			result.add(GcEventType.CMS_PRECLEANING);
			result.add(GcEventType.CMS_ABORTABLE_PRECLEANING);
			result.add(GcEventType.CMS_FINAL_MARKING);
			result.add(GcEventType.CMS_SWEEPING);
			result.add(GcEventType.CMS_ABORTED);
			result.add(GcEventType.PARALLEL_NEW_GC); 
			result.add(GcEventType.SERIAL_NEW_GC);
			result.add(GcEventType.TENURED_GC); 
			result.add(GcEventType.SKIPPED_PARALLEL_NEW_GC);
			result.add(GcEventType.SKIPPED_SERIAL_NEW_GC);
			break;

		// The serial branch adds 4 types, 7 in total.
		case SERIAL_GC:
			result.add(GcEventType.SERIAL_NEW_GC);
			result.add(GcEventType.TENURED_GC); 
			result.add(GcEventType.SKIPPED_SERIAL_NEW_GC);
			result.add(GcEventType.SKIPPED_TENURED_GC);
			break;

		// Adds 5 types, 8 in total. PARALLEL_OLD_GC below differs only in using the parallel
		// compact type and its skipped form instead of the mark-sweep pair.
		case PARALLEL_GC:
			result.add(GcEventType.PARALLEL_GC_MARK_SWEEP);
			result.add(GcEventType.PARALLEL_GC_SCAVENGE);
			result.add(GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC);
			result.add(GcEventType.SKIPPED_PARALLEL_GC_MARK_SWEEP);
			result.add(GcEventType.SKIPPED_PARALLEL_GC_SCAVENGE);
			break;

		case PARALLEL_OLD_GC:
			result.add(GcEventType.PARALLEL_GC_PARALLEL_COMPACT);
			result.add(GcEventType.PARALLEL_GC_SCAVENGE);
			result.add(GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC);
			result.add(GcEventType.SKIPPED_PARALLEL_GC_PARALLEL_COMPACT);
			result.add(GcEventType.SKIPPED_PARALLEL_GC_SCAVENGE);
			break;

		// Adds 4 types, 7 in total, mirroring SERIAL_GC but with the parallel young collection.
		case PARALLEL_NEW_GC:
			result.add(GcEventType.PARALLEL_NEW_GC);
			result.add(GcEventType.TENURED_GC); 
			result.add(GcEventType.SKIPPED_PARALLEL_NEW_GC);
			result.add(GcEventType.SKIPPED_TENURED_GC);
			break;

		case GARBAGE_FIRST_GC:
			// remove(Object) removes by equality, leaving ALL_GEN_REF_HANDLING and
			// YOUNG_GEN_PROMOTION_FAILURE at the front. Fourteen G1 types then follow, 16 in
			// total, with PARTIAL_REF_HANDLING first.
			result.remove(GcEventType.YOUNG_GEN_REF_HANDLING);
			result.add(GcEventType.PARTIAL_REF_HANDLING);
			result.add(GcEventType.G1_INCREMENTAL_GC);
			result.add(GcEventType.G1_MARK_SWEEP_GC); 
			result.add(GcEventType.G1_INITIAL_MARKING);
			result.add(GcEventType.G1_MARKING);   
			result.add(GcEventType.G1_FINAL_MARKING);
			result.add(GcEventType.G1_COUNTING);  
			result.add(GcEventType.G1_CLEANUP);   
			result.add(GcEventType.G1_CONCURRENT_CLEANUP); 
			result.add(GcEventType.G1_BITMAP_CLEARING); 
			result.add(GcEventType.G1_MARKING_ABORTED); 
			result.add(GcEventType.G1_ROOT_SCANNING);  
			result.add(GcEventType.SKIPPED_G1_INCREMENTAL_GC);
			result.add(GcEventType.SKIPPED_G1_MARK_SWEEP_GC);
			break;

		default:
			break;
		}
		// The array keeps insertion order and is newly allocated on each call, so callers may
		// change it without affecting later calls.
		return result.toArray(new GcEventType[result.size()]);
	}
}
