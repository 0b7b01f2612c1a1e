/*
 * Builds, during class initialization, a fixed catalogue of 608 time-series slots for
 * garbage-collection data, plus a graph of named groups that arranges those slots for display. The
 * static block calls one of two private add overloads per slot. Both overloads store an attribute
 * and a display description at that index in two parallel public arrays. The event overload also
 * links groups from a hidden root down a short path and files the index in the last group of that
 * path. getGroups later picks, per collector type, which of those same shared group instances to
 * return as top-level entries.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static-only holder. Callers index the two public arrays by slot and walk the groups from
 * getGroups to see which slots belong to which event and detail level. Within this class every
 * write to the arrays and groups happens during class initialization, because add is private and
 * only the static block calls it.
 */
public class GcTimeSeriesMetaData {
	/**
	 * Maps each slot to its attribute. The element type is the common Attribute<?> because the
	 * block stores both GcStatisticAttribute and GcEventAttribute values here. The length of 608
	 * must stay above the highest index used, which is 607. Any index that no add call names keeps
	 * the array default of null. One attribute can fill many slots: CPU_TIME sits at 5, 58, 83, 94
	 * and more. So the index, not the attribute, identifies a series.
	 */
	public static final Attribute<?>[] ATTRIBUTE_FOR_TIMESERIES = new Attribute[608];
	/**
	 * Holds the display text for each slot. It is written in the same add call as
	 * ATTRIBUTE_FOR_TIMESERIES, so the two arrays stay aligned as long as slots are written only
	 * through add. Each string is computed once during class initialization and is not recomputed
	 * later.
	 */
	public static final String[] DESCRIPTION_FOR_TIMESERIES = new String[608];
	
	/**
	 * Top node of the graph. add attaches here each first group it is given, deduplicated by
	 * identity, so root lists every top-level group once, in first-use order. getGroups builds its
	 * result from the static fields instead of from root.
	 */
	private static final Group root = new Group("events root");
	
	/**
	 * Each collector event gets a group named from its GcEventType. Most events also get a second
	 * Details group, which add nests under the first. The Details group receives the
	 * event-specific counters, while the common CPU time, duration and page-fault slots go
	 * straight into the outer group.
	 */
	private static Group cmsAbortablePrecleaning = new Group(GcEventType.CMS_ABORTABLE_PRECLEANING.getShortDescrDisplay());
	/**
	 * A Details group carries the same display name as its parent event group. The two are told
	 * apart only by object identity, which is what addSubGroupIfMissing and ArrayList.remove
	 * compare, because Group does not override equals.
	 */
	private static Group cmsAbortablePrecleaningDetails = new Group(GcEventType.CMS_ABORTABLE_PRECLEANING.getShortDescrDisplay());
	private static Group cmsFinalMarking = new Group(GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay());
	private static Group cmsFinalMarkingDetails = new Group(GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay());
	private static Group cmsInitialMarking = new Group(GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay());
	private static Group cmsInitialMarkingDetails = new Group(GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay());
	private static Group cmsMarking = new Group(GcEventType.CMS_MARKING.getShortDescrDisplay());
	private static Group cmsMarkingDetails = new Group(GcEventType.CMS_MARKING.getShortDescrDisplay());
	private static Group cmsPrecleaning = new Group(GcEventType.CMS_PRECLEANING.getShortDescrDisplay());
	private static Group cmsPrecleaningDetails = new Group(GcEventType.CMS_PRECLEANING.getShortDescrDisplay());
	private static Group cmsSweeping = new Group(GcEventType.CMS_SWEEPING.getShortDescrDisplay());
	private static Group cmsSweepingDetails = new Group(GcEventType.CMS_SWEEPING.getShortDescrDisplay());
	
	/**
	 * Among the G1 groups filled by slots 135 to 205, only g1Cleanup has a Details partner. Bitmap
	 * clearing, concurrent cleanup, counting, final, initial and concurrent marking, and root
	 * scanning file all their slots directly in the event group.
	 */
	private static Group g1BitmapClearing = new Group(GcEventType.G1_BITMAP_CLEARING.getShortDescrDisplay());
	private static Group g1Cleanup = new Group(GcEventType.G1_CLEANUP.getShortDescrDisplay());
	private static Group g1CleanupDetails = new Group(GcEventType.G1_CLEANUP.getShortDescrDisplay());
	private static Group g1ConcurrentCleanup = new Group(GcEventType.G1_CONCURRENT_CLEANUP.getShortDescrDisplay());
	private static Group g1Counting = new Group(GcEventType.G1_COUNTING.getShortDescrDisplay());
	private static Group g1FinalMarking = new Group(GcEventType.G1_FINAL_MARKING.getShortDescrDisplay());
	private static Group g1InitialMarking = new Group(GcEventType.G1_INITIAL_MARKING.getShortDescrDisplay());
	private static Group g1Marking = new Group(GcEventType.G1_MARKING.getShortDescrDisplay());
	/**
	 * Incremental and mark-sweep G1 collections have Details groups. They also route their
	 * generation-size slots through the shared generational group.
	 */
	private static Group g1IncrementalGc = new Group(GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay());
	private static Group g1IncrementalGcDetails = new Group(GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay());
	private static Group g1MarkSweepGc = new Group(GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay());
	private static Group g1MarkSweepGcDetails = new Group(GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay());
	private static Group g1RootScanning = new Group(GcEventType.G1_ROOT_SCANNING.getShortDescrDisplay());
	
	/**
	 * All three parallel-collector events pair an event group with a Details group. getGroups
	 * offers mark-sweep for PARALLEL_GC and parallel compact for PARALLEL_OLD_GC, with scavenge in
	 * both.
	 */
	private static Group parallelGcMarkSweep = new Group(GcEventType.PARALLEL_GC_MARK_SWEEP.getShortDescrDisplay());
	private static Group parallelGcMarkSweepDetails = new Group(GcEventType.PARALLEL_GC_MARK_SWEEP.getShortDescrDisplay());
	private static Group parallelGcParallelCompact = new Group(GcEventType.PARALLEL_GC_PARALLEL_COMPACT.getShortDescrDisplay());
	private static Group parallelGcParallelCompactDetails = new Group(GcEventType.PARALLEL_GC_PARALLEL_COMPACT.getShortDescrDisplay());
	private static Group parallelGcScavenge = new Group(GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay());
	private static Group parallelGcScavengeDetails = new Group(GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay());
	
	/**
	 * Of the young-generation and tenured event groups, only serialNewGc lacks a Details group.
	 * Its generation-size slots are therefore direct members rather than going through
	 * generational.
	 */
	private static Group parallelNewGc = new Group(GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay());
	private static Group parallelNewGcDetails = new Group(GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay());
	private static Group serialNewGc = new Group(GcEventType.SERIAL_NEW_GC.getShortDescrDisplay());
	private static Group tenuredGc = new Group(GcEventType.TENURED_GC.getShortDescrDisplay());
	private static Group tenuredGcDetails = new Group(GcEventType.TENURED_GC.getShortDescrDisplay());
	
	/**
	 * Reference-handling groups for all generations, old, young and partial collections. Each
	 * pairs with a Details group that receives the reference counters and per-kind timings. Only
	 * the common five timing and fault slots skip the Details group.
	 */
	private static Group allGenRefHandling = new Group(GcEventType.ALL_GEN_REF_HANDLING.getShortDescrDisplay());
	private static Group allGenRefHandlingDetails = new Group(GcEventType.ALL_GEN_REF_HANDLING.getShortDescrDisplay());
	private static Group oldGenRefHandling = new Group(GcEventType.OLD_GEN_REF_HANDLING.getShortDescrDisplay());
	private static Group oldGenRefHandlingDetails = new Group(GcEventType.OLD_GEN_REF_HANDLING.getShortDescrDisplay());
	private static Group youngGenRefHandling = new Group(GcEventType.YOUNG_GEN_REF_HANDLING.getShortDescrDisplay());
	private static Group youngGenRefHandlingDetails = new Group(GcEventType.YOUNG_GEN_REF_HANDLING.getShortDescrDisplay());
	private static Group partialRefHandling = new Group(GcEventType.PARTIAL_REF_HANDLING.getShortDescrDisplay());
	private static Group partialRefHandlingDetails = new Group(GcEventType.PARTIAL_REF_HANDLING.getShortDescrDisplay());
	
	/**
	 * Groups for three exceptional events, none with a Details partner. Their few slots, 587 to
	 * 592, are direct members.
	 */
	private static Group cmsAborted = new Group(GcEventType.CMS_ABORTED.getShortDescrDisplay());
	private static Group parallelSmallGcForcedFullGc = new Group(GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC.getShortDescrDisplay());
	private static Group youngGenPromotionFailure = new Group(GcEventType.YOUNG_GEN_PROMOTION_FAILURE.getShortDescrDisplay());
	
	/**
	 * One shared instance serves as the path element for the generation-size slots of seven
	 * events: G1 incremental and mark-sweep, parallel mark-sweep, parallel compact, scavenge,
	 * parallel new and tenured. add nests this same object under each of those parents, so its
	 * member list accumulates all their indexes, for example 224 from g1IncrementalGc and 331 from
	 * parallelGcScavenge. Every one of those parents therefore shows the combined list.
	 */
	private static Group generational = new Group(I18n.__t(I18n.TextType.XFLD, "GarbageCollection event/phase", "Generational"));
	/**
	 * Top-level group for attributes tied to no collector event. The static block files slots 599
	 * and 600 here, which makes isEmpty false when getGroups checks it.
	 */
	private static Group other = new Group(I18n._t(I18n.TextType.XFLD, "Other attributes"));
	
	static {
		// gc statistic attributes placed on the timeseries
		add(0, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_AFTER_GC);
		// Statistic slots 0 to 53, 597 and 601 to 607 use the overload without groups. They get an
		// attribute and a description only, and no group lists their indexes.
		add(1, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_BEFORE_GC);
		add(2, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_AFTER_GC);
		add(3, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_BEFORE_GC);
		// Indexes are explicit positions, not a running counter. Changing one literal moves that
		// series to another cell of both arrays, and for event slots to another entry in the group
		// that lists it.
		add(4, GcStatisticAttribute.ALLOCATION_GOAL);
		add(5, GcStatisticAttribute.CPU_TIME);
		add(6, GcStatisticAttribute.DURATION);
		add(7, GcStatisticAttribute.GC_NR);
		add(8, GcStatisticAttribute.PAGE_FAULTS);
		add(9, GcStatisticAttribute.MAJOR_PAGE_FAULTS);
		add(10, GcStatisticAttribute.MINOR_PAGE_FAULTS);
		// Most before/after pairs sit in adjacent slots with the after value first: 11 holds eden
		// after the collection and 12 eden before. Slot 13 is a lone before value, which shifts
		// the pairs that follow so they start on even indexes, from 14 and 15 up to 38 and 39.
		add(11, GcStatisticAttribute.BYTES_IN_EDEN_AFTER_GC);
		add(12, GcStatisticAttribute.BYTES_IN_EDEN_BEFORE_GC);
		add(13, GcStatisticAttribute.BYTES_WASTED_BY_TLABS_BEFORE_GC);
		add(14, GcStatisticAttribute.BYTES_IN_FROM_AFTER_GC);
		add(15, GcStatisticAttribute.BYTES_IN_FROM_BEFORE_GC);
		add(16, GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC);
		add(17, GcStatisticAttribute.BYTES_IN_OLD_BEFORE_GC);
		add(18, GcStatisticAttribute.BYTES_IN_TO_AFTER_GC);
		add(19, GcStatisticAttribute.BYTES_IN_TO_BEFORE_GC);
		add(20, GcStatisticAttribute.BYTES_IN_NON_PERM_AFTER_GC);
		add(21, GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_GC);
		add(22, GcStatisticAttribute.BYTES_IN_PERM_AFTER_GC);
		add(23, GcStatisticAttribute.BYTES_IN_PERM_BEFORE_GC);
		add(24, GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC);
		add(25, GcStatisticAttribute.BYTES_IN_YOUNG_BEFORE_GC);
		add(26, GcStatisticAttribute.COMMITTED_BYTES_IN_EDEN_AFTER_GC);
		add(27, GcStatisticAttribute.COMMITTED_BYTES_IN_EDEN_BEFORE_GC);
		add(28, GcStatisticAttribute.COMMITTED_BYTES_IN_FROM_AFTER_GC);
		add(29, GcStatisticAttribute.COMMITTED_BYTES_IN_FROM_BEFORE_GC);
		add(30, GcStatisticAttribute.COMMITTED_BYTES_IN_OLD_AFTER_GC);
		add(31, GcStatisticAttribute.COMMITTED_BYTES_IN_OLD_BEFORE_GC);
		add(32, GcStatisticAttribute.COMMITTED_BYTES_IN_TO_AFTER_GC);
		add(33, GcStatisticAttribute.COMMITTED_BYTES_IN_TO_BEFORE_GC);
		add(34, GcStatisticAttribute.COMMITTED_BYTES_IN_YOUNG_AFTER_GC);
		add(35, GcStatisticAttribute.COMMITTED_BYTES_IN_YOUNG_BEFORE_GC);
		add(36, GcStatisticAttribute.COMMITTED_BYTES_IN_NON_PERM_AFTER_GC);
		add(37, GcStatisticAttribute.COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC);
		add(38, GcStatisticAttribute.COMMITTED_BYTES_IN_PERM_AFTER_GC);
		add(39, GcStatisticAttribute.COMMITTED_BYTES_IN_PERM_BEFORE_GC);
		add(40, GcStatisticAttribute.MAX_OLD_GEN_SIZE);
		add(41, GcStatisticAttribute.MAX_PERM_GEN_SIZE);
		add(42, GcStatisticAttribute.MAX_NON_PERM_GEN_SIZE);
		add(43, GcStatisticAttribute.MAX_YOUNG_GEN_SIZE);
		add(44, GcStatisticAttribute.TENURING_THRESHOLD);
		// Index 45 is skipped in this run and filled further down by MAX_PAUSE_TIME.
		add(46, GcStatisticAttribute.NR_OF_THREADS);
		add(47, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_OLD);
		add(48, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_PERM);
		add(49, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY);
		add(50, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY);
		add(51, GcStatisticAttribute.NR_OF_SCAVENGE_THREADS);
		add(52, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY);
		add(53, GcStatisticAttribute.NR_OF_COMPACT_THREADS);
		// This call is out of numeric order, yet the arrays end up the same as with an in-order
		// call because the slot is explicit. For event slots the call order does matter, because
		// groups append members in call order. Statistic slots join no group.
		add(45, GcStatisticAttribute.MAX_PAUSE_TIME);
		// gc event attributes placed on the timeseries
		add(54, GcEventAttribute.NR_OF_CARDS_CLEANED, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
		// Event slots start at 54, in the call just above. That call links root to
		// cmsAbortablePrecleaning and that group to cmsAbortablePrecleaningDetails, then files 54
		// in the Details group. Its description joins the Details group's name, which equals the
		// event name, to the attribute text through the pattern in add.
		add(55, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
		add(56, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
		add(57, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
		// One-group calls such as this one for slot 58 file the index straight into
		// cmsAbortablePrecleaning. With an empty path the description is the bare attribute text,
		// identical to the text of the CPU_TIME slots of other events.
		add(58, GcEventAttribute.CPU_TIME, cmsAbortablePrecleaning);
		add(59, GcEventAttribute.DURATION, cmsAbortablePrecleaning);
		add(60, GcEventAttribute.PAGE_FAULTS, cmsAbortablePrecleaning);
		add(61, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsAbortablePrecleaning);
		add(62, GcEventAttribute.MINOR_PAGE_FAULTS, cmsAbortablePrecleaning);
		// CMS final marking follows the same split: 63 to 82 go to its Details group and 83 to 87
		// to the event group. A Details group is linked only the first time it appears; later
		// calls find it already in the parent's list.
		add(63, GcEventAttribute.NR_OF_THREADS, cmsFinalMarking, cmsFinalMarkingDetails);
		add(64, GcEventAttribute.NR_OF_CARDS_CLEANED, cmsFinalMarking, cmsFinalMarkingDetails);
		add(65, GcEventAttribute.NR_OF_ARRAY_CLASSES_UNLOADED, cmsFinalMarking, cmsFinalMarkingDetails);
		add(66, GcEventAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED, cmsFinalMarking, cmsFinalMarkingDetails);
		add(67, GcEventAttribute.REMARKING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
		add(68, GcEventAttribute.REMARKING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
		add(69, GcEventAttribute.CLASS_UNLOADING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
		add(70, GcEventAttribute.CLASS_UNLOADING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
		add(71, GcEventAttribute.SYMBOL_UNLOADING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
		add(72, GcEventAttribute.SYMBOL_UNLOADING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
		add(73, GcEventAttribute.REFERENCE_HANDLING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
		add(74, GcEventAttribute.REFERENCE_HANDLING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
		add(75, GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
		add(76, GcEventAttribute.REFERENCE_ENQUEUEING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
		add(77, GcEventAttribute.SUCCESSFUL_STEALS, cmsFinalMarking, cmsFinalMarkingDetails);
		add(78, GcEventAttribute.FAILED_STEALS, cmsFinalMarking, cmsFinalMarkingDetails);
		add(79, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, cmsFinalMarking, cmsFinalMarkingDetails);
		add(80, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, cmsFinalMarking, cmsFinalMarkingDetails);
		add(81, GcEventAttribute.FAILED_OVERFLOW_REFILLS, cmsFinalMarking, cmsFinalMarkingDetails);
		add(82, GcEventAttribute.FAILED_STEALS_WITH_YIELD, cmsFinalMarking, cmsFinalMarkingDetails);
		add(83, GcEventAttribute.CPU_TIME, cmsFinalMarking);
		add(84, GcEventAttribute.DURATION, cmsFinalMarking);
		add(85, GcEventAttribute.PAGE_FAULTS, cmsFinalMarking);
		add(86, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsFinalMarking);
		add(87, GcEventAttribute.MINOR_PAGE_FAULTS, cmsFinalMarking);
		add(88, GcEventAttribute.BYTES_IN_OLD, cmsInitialMarking, cmsInitialMarkingDetails);
		add(89, GcEventAttribute.COMMITTED_BYTES_IN_OLD, cmsInitialMarking, cmsInitialMarkingDetails);
		add(90, GcEventAttribute.PERM_USED, cmsInitialMarking, cmsInitialMarkingDetails);
		add(91, GcEventAttribute.PERM_COMMITTED, cmsInitialMarking, cmsInitialMarkingDetails);
		add(92, GcEventAttribute.NR_OF_NON_ARRAY_CLASSES, cmsInitialMarking, cmsInitialMarkingDetails);
		add(93, GcEventAttribute.NR_OF_ARRAY_CLASSES, cmsInitialMarking, cmsInitialMarkingDetails);
		add(94, GcEventAttribute.CPU_TIME, cmsInitialMarking);
		add(95, GcEventAttribute.DURATION, cmsInitialMarking);
		add(96, GcEventAttribute.PAGE_FAULTS, cmsInitialMarking);
		add(97, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsInitialMarking);
		add(98, GcEventAttribute.MINOR_PAGE_FAULTS, cmsInitialMarking);
		// Within a group, members keep the order of the add calls. Reordering these lines changes
		// what getMembers reports, even though the indexes stay the same.
		add(99, GcEventAttribute.SUCCESSFUL_STEALS, cmsMarking, cmsMarkingDetails);
		add(100, GcEventAttribute.FAILED_STEALS, cmsMarking, cmsMarkingDetails);
		add(101, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, cmsMarking, cmsMarkingDetails);
		add(102, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, cmsMarking, cmsMarkingDetails);
		add(103, GcEventAttribute.FAILED_OVERFLOW_REFILLS, cmsMarking, cmsMarkingDetails);
		add(104, GcEventAttribute.FAILED_STEALS_WITH_YIELD, cmsMarking, cmsMarkingDetails);
		add(105, GcEventAttribute.NR_OF_GC_THREADS, cmsMarking, cmsMarkingDetails);
		add(106, GcEventAttribute.CPU_TIME, cmsMarking);
		add(107, GcEventAttribute.DURATION, cmsMarking);
		add(108, GcEventAttribute.PAGE_FAULTS, cmsMarking);
		add(109, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsMarking);
		add(110, GcEventAttribute.MINOR_PAGE_FAULTS, cmsMarking);
		// CMS precleaning repeats the four counters of abortable precleaning (slots 54 to 57) at
		// 111 to 114 under its own groups: same attributes, different slots.
		add(111, GcEventAttribute.NR_OF_CARDS_CLEANED, cmsPrecleaning, cmsPrecleaningDetails);
		add(112, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsPrecleaning, cmsPrecleaningDetails);
		add(113, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsPrecleaning, cmsPrecleaningDetails);
		add(114, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, cmsPrecleaning, cmsPrecleaningDetails);
		add(115, GcEventAttribute.CPU_TIME, cmsPrecleaning);
		add(116, GcEventAttribute.DURATION, cmsPrecleaning);
		add(117, GcEventAttribute.PAGE_FAULTS, cmsPrecleaning);
		add(118, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsPrecleaning);
		add(119, GcEventAttribute.MINOR_PAGE_FAULTS, cmsPrecleaning);
		// All ten sweeping counters, 120 to 129, go to the Details group; 130 to 134 are the
		// common five.
		add(120, GcEventAttribute.BYTES_ALLOCATED_IN_OLD, cmsSweeping, cmsSweepingDetails);
		add(121, GcEventAttribute.BYTES_ALLOCATED_IN_PERM, cmsSweeping, cmsSweepingDetails);
		add(122, GcEventAttribute.BYTES_FREED_IN_OLD, cmsSweeping, cmsSweepingDetails);
		add(123, GcEventAttribute.BYTES_FREED_IN_PERM, cmsSweeping, cmsSweepingDetails);
		add(124, GcEventAttribute.BYTES_PROMOTED_TO_OLD, cmsSweeping, cmsSweepingDetails);
		add(125, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, cmsSweeping, cmsSweepingDetails);
		add(126, GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD, cmsSweeping, cmsSweepingDetails);
		add(127, GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD, cmsSweeping, cmsSweepingDetails);
		add(128, GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM, cmsSweeping, cmsSweepingDetails);
		add(129, GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM, cmsSweeping, cmsSweepingDetails);
		add(130, GcEventAttribute.CPU_TIME, cmsSweeping);
		add(131, GcEventAttribute.DURATION, cmsSweeping);
		add(132, GcEventAttribute.PAGE_FAULTS, cmsSweeping);
		add(133, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsSweeping);
		add(134, GcEventAttribute.MINOR_PAGE_FAULTS, cmsSweeping);
		// From here the flat G1 groups begin. Slots 135 to 141 are all direct members of
		// g1BitmapClearing, so its getMembers returns those seven and its getSubGroups is empty.
		add(135, GcEventAttribute.CLEARED_BITMAP_BYTES, g1BitmapClearing);
		add(136, GcEventAttribute.YIELD_COUNT, g1BitmapClearing);
		add(137, GcEventAttribute.CPU_TIME, g1BitmapClearing);
		add(138, GcEventAttribute.DURATION, g1BitmapClearing);
		add(139, GcEventAttribute.PAGE_FAULTS, g1BitmapClearing);
		add(140, GcEventAttribute.MAJOR_PAGE_FAULTS, g1BitmapClearing);
		add(141, GcEventAttribute.MINOR_PAGE_FAULTS, g1BitmapClearing);
		// g1Cleanup is the exception among these G1 groups: 142 to 146 go to its Details group and
		// 147 to 151 directly to g1Cleanup.
		add(142, GcEventAttribute.NR_OF_GC_THREADS, g1Cleanup, g1CleanupDetails);
		add(143, GcEventAttribute.BYTES_IN_NON_PERM_BEFORE, g1Cleanup, g1CleanupDetails);
		add(144, GcEventAttribute.LIVE_BYTES_IN_NON_PERM, g1Cleanup, g1CleanupDetails);
		add(145, GcEventAttribute.GARBAGE_REGION_COUNT, g1Cleanup, g1CleanupDetails);
		add(146, GcEventAttribute.BYTES_IN_GARBAGE_REGIONS, g1Cleanup, g1CleanupDetails);
		add(147, GcEventAttribute.CPU_TIME, g1Cleanup);
		add(148, GcEventAttribute.DURATION, g1Cleanup);
		add(149, GcEventAttribute.PAGE_FAULTS, g1Cleanup);
		add(150, GcEventAttribute.MAJOR_PAGE_FAULTS, g1Cleanup);
		add(151, GcEventAttribute.MINOR_PAGE_FAULTS, g1Cleanup);
		add(152, GcEventAttribute.REGIONS_TO_BE_CLEANED_COUNT, g1ConcurrentCleanup);
		add(153, GcEventAttribute.BYTES_FREED_IN_NON_PERM, g1ConcurrentCleanup);
		add(154, GcEventAttribute.CPU_TIME, g1ConcurrentCleanup);
		add(155, GcEventAttribute.DURATION, g1ConcurrentCleanup);
		add(156, GcEventAttribute.PAGE_FAULTS, g1ConcurrentCleanup);
		add(157, GcEventAttribute.MAJOR_PAGE_FAULTS, g1ConcurrentCleanup);
		add(158, GcEventAttribute.MINOR_PAGE_FAULTS, g1ConcurrentCleanup);
		add(159, GcEventAttribute.NR_OF_ITERATIONS, g1Counting);
		add(160, GcEventAttribute.CPU_TIME, g1Counting);
		add(161, GcEventAttribute.DURATION, g1Counting);
		add(162, GcEventAttribute.PAGE_FAULTS, g1Counting);
		add(163, GcEventAttribute.MAJOR_PAGE_FAULTS, g1Counting);
		add(164, GcEventAttribute.MINOR_PAGE_FAULTS, g1Counting);
		// G1 final marking lists many counters that CMS final marking nests in a Details group.
		// Here they are direct members, so their descriptions carry no group-name prefix.
		add(165, GcEventAttribute.NR_OF_THREADS, g1FinalMarking);
		add(166, GcEventAttribute.REMARKING_DURATION, g1FinalMarking);
		add(167, GcEventAttribute.REMARKING_CPU_TIME, g1FinalMarking);
		add(168, GcEventAttribute.SYMBOL_UNLOADING_DURATION, g1FinalMarking);
		add(169, GcEventAttribute.SYMBOL_UNLOADING_CPU_TIME, g1FinalMarking);
		add(170, GcEventAttribute.REFERENCE_HANDLING_DURATION, g1FinalMarking);
		add(171, GcEventAttribute.REFERENCE_HANDLING_CPU_TIME, g1FinalMarking);
		add(172, GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, g1FinalMarking);
		add(173, GcEventAttribute.REFERENCE_ENQUEUEING_CPU_TIME, g1FinalMarking);
		add(174, GcEventAttribute.SUCCESSFUL_STEALS, g1FinalMarking);
		add(175, GcEventAttribute.FAILED_STEALS, g1FinalMarking);
		add(176, GcEventAttribute.NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING, g1FinalMarking);
		add(177, GcEventAttribute.NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING, g1FinalMarking);
		add(178, GcEventAttribute.CPU_TIME, g1FinalMarking);
		add(179, GcEventAttribute.DURATION, g1FinalMarking);
		add(180, GcEventAttribute.PAGE_FAULTS, g1FinalMarking);
		add(181, GcEventAttribute.MAJOR_PAGE_FAULTS, g1FinalMarking);
		add(182, GcEventAttribute.MINOR_PAGE_FAULTS, g1FinalMarking);
		add(183, GcEventAttribute.NR_OF_THREADS, g1InitialMarking);
		add(184, GcEventAttribute.BYTES_IN_NON_PERM_AFTER, g1InitialMarking);
		add(185, GcEventAttribute.COMMITTED_BYTES_IN_NON_PERM_AFTER, g1InitialMarking);
		add(186, GcEventAttribute.CPU_TIME, g1InitialMarking);
		add(187, GcEventAttribute.DURATION, g1InitialMarking);
		add(188, GcEventAttribute.PAGE_FAULTS, g1InitialMarking);
		add(189, GcEventAttribute.MAJOR_PAGE_FAULTS, g1InitialMarking);
		add(190, GcEventAttribute.MINOR_PAGE_FAULTS, g1InitialMarking);
		add(191, GcEventAttribute.NR_OF_THREADS, g1Marking);
		add(192, GcEventAttribute.SUCCESSFUL_STEALS, g1Marking);
		add(193, GcEventAttribute.FAILED_STEALS, g1Marking);
		add(194, GcEventAttribute.CPU_TIME, g1Marking);
		add(195, GcEventAttribute.DURATION, g1Marking);
		add(196, GcEventAttribute.PAGE_FAULTS, g1Marking);
		add(197, GcEventAttribute.MAJOR_PAGE_FAULTS, g1Marking);
		add(198, GcEventAttribute.MINOR_PAGE_FAULTS, g1Marking);
		add(199, GcEventAttribute.NR_OF_THREADS, g1RootScanning);
		add(200, GcEventAttribute.SCANNED_ROOT_REGION_COUNT, g1RootScanning);
		add(201, GcEventAttribute.CPU_TIME, g1RootScanning);
		add(202, GcEventAttribute.DURATION, g1RootScanning);
		add(203, GcEventAttribute.PAGE_FAULTS, g1RootScanning);
		add(204, GcEventAttribute.MAJOR_PAGE_FAULTS, g1RootScanning);
		add(205, GcEventAttribute.MINOR_PAGE_FAULTS, g1RootScanning);

		// Incremental G1 collections use three destinations. Slots 206 to 223 go to the Details
		// group, 224 to 233 to the shared generational group nested under g1IncrementalGc, and 234
		// to 238 directly to g1IncrementalGc.
		add(206, GcEventAttribute.NR_OF_THREADS, g1IncrementalGc, g1IncrementalGcDetails);
		add(207, GcEventAttribute.SUCCESSFUL_STEALS, g1IncrementalGc, g1IncrementalGcDetails);
		add(208, GcEventAttribute.FAILED_STEALS, g1IncrementalGc, g1IncrementalGcDetails);
		add(209, GcEventAttribute.FAILED_STEALS_WITH_YIELD, g1IncrementalGc, g1IncrementalGcDetails);
		add(210, GcEventAttribute.YOUNG_PLABSIZE, g1IncrementalGc, g1IncrementalGcDetails);
		add(211, GcEventAttribute.OLD_PLABSIZE, g1IncrementalGc, g1IncrementalGcDetails);
		add(212, GcEventAttribute.CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(213, GcEventAttribute.PARALLEL_ROOT_SCANNING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(214, GcEventAttribute.PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(215, GcEventAttribute.PARALLEL_REMEMBERED_SET_UPDATING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(216, GcEventAttribute.BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING, g1IncrementalGc, g1IncrementalGcDetails);
		add(217, GcEventAttribute.PARALLEL_REMEMBERED_SET_SCANNING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(218, GcEventAttribute.PARALLEL_OBJECT_COPYING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(219, GcEventAttribute.CARD_TABLE_CLEARING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(220, GcEventAttribute.COLLECTION_SET_CHOOSING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(221, GcEventAttribute.COLLECTION_SET_FREEING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(222, GcEventAttribute.REFERENCE_HANDLING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		add(223, GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
		// Passing generational as the path makes its name the description prefix: slot 224 reads
		// as that name, the pattern's separator, then the attribute text. g1IncrementalGc's own
		// name does not appear. This is the first call that links generational under any parent.
		add(224, GcEventAttribute.BYTES_IN_EDEN_AFTER, g1IncrementalGc, generational);
		add(225, GcEventAttribute.BYTES_IN_EDEN_BEFORE, g1IncrementalGc, generational);
		add(226, GcEventAttribute.BYTES_IN_FROM_AFTER, g1IncrementalGc, generational);
		add(227, GcEventAttribute.BYTES_IN_FROM_BEFORE, g1IncrementalGc, generational);
		add(228, GcEventAttribute.BYTES_IN_OLD_AFTER, g1IncrementalGc, generational);
		add(229, GcEventAttribute.BYTES_IN_OLD_BEFORE, g1IncrementalGc, generational);
		add(230, GcEventAttribute.BYTES_IN_PERM_AFTER, g1IncrementalGc, generational);
		add(231, GcEventAttribute.BYTES_IN_PERM_BEFORE, g1IncrementalGc, generational);
		add(232, GcEventAttribute.BYTES_IN_TO_AFTER, g1IncrementalGc, generational);
		add(233, GcEventAttribute.BYTES_IN_TO_BEFORE, g1IncrementalGc, generational);
		add(234, GcEventAttribute.CPU_TIME, g1IncrementalGc);
		add(235, GcEventAttribute.DURATION, g1IncrementalGc);
		add(236, GcEventAttribute.PAGE_FAULTS, g1IncrementalGc);
		add(237, GcEventAttribute.MAJOR_PAGE_FAULTS, g1IncrementalGc);
		add(238, GcEventAttribute.MINOR_PAGE_FAULTS, g1IncrementalGc);
		
		// G1 mark-sweep has the same shape as the parallel mark-sweep and tenured blocks.
		// Dead-space, unloaded-class and phase timings go to Details (239 to 251), generation
		// sizes go through generational (252 to 261), and 262 to 266 are direct members.
		add(239, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(240, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(241, GcEventAttribute.NR_OF_UNLOADED_CLASSES, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(242, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(243, GcEventAttribute.USED_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(244, GcEventAttribute.PHASE_1_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(245, GcEventAttribute.PHASE_1_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(246, GcEventAttribute.PHASE_2_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(247, GcEventAttribute.PHASE_2_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(248, GcEventAttribute.PHASE_3_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(249, GcEventAttribute.PHASE_3_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(250, GcEventAttribute.PHASE_4_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
		add(251, GcEventAttribute.PHASE_4_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
		// Adding generational under a second parent does not copy it. The same object now sits in
		// the child lists of both g1IncrementalGc and g1MarkSweepGc, and 252 joins the member list
		// that already holds 224 to 233.
		add(252, GcEventAttribute.BYTES_IN_EDEN_AFTER, g1MarkSweepGc, generational);
		add(253, GcEventAttribute.BYTES_IN_EDEN_BEFORE, g1MarkSweepGc, generational);
		add(254, GcEventAttribute.BYTES_IN_FROM_AFTER, g1MarkSweepGc, generational);
		add(255, GcEventAttribute.BYTES_IN_FROM_BEFORE, g1MarkSweepGc, generational);
		add(256, GcEventAttribute.BYTES_IN_OLD_AFTER, g1MarkSweepGc, generational);
		add(257, GcEventAttribute.BYTES_IN_OLD_BEFORE, g1MarkSweepGc, generational);
		add(258, GcEventAttribute.BYTES_IN_PERM_AFTER, g1MarkSweepGc, generational);
		add(259, GcEventAttribute.BYTES_IN_PERM_BEFORE, g1MarkSweepGc, generational);
		add(260, GcEventAttribute.BYTES_IN_TO_AFTER, g1MarkSweepGc, generational);
		add(261, GcEventAttribute.BYTES_IN_TO_BEFORE, g1MarkSweepGc, generational);
		add(262, GcEventAttribute.CPU_TIME, g1MarkSweepGc);
		add(263, GcEventAttribute.DURATION, g1MarkSweepGc);
		add(264, GcEventAttribute.PAGE_FAULTS, g1MarkSweepGc);
		add(265, GcEventAttribute.MAJOR_PAGE_FAULTS, g1MarkSweepGc);
		add(266, GcEventAttribute.MINOR_PAGE_FAULTS, g1MarkSweepGc);

		// Parallel mark-sweep uses the same three-way split: Details gets 267 to 279, generational
		// 280 to 289, and 290 to 294 are direct members.
		add(267, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(268, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(269, GcEventAttribute.NR_OF_UNLOADED_CLASSES, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(270, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(271, GcEventAttribute.USED_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(272, GcEventAttribute.PHASE_1_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(273, GcEventAttribute.PHASE_1_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(274, GcEventAttribute.PHASE_2_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(275, GcEventAttribute.PHASE_2_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(276, GcEventAttribute.PHASE_3_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(277, GcEventAttribute.PHASE_3_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(278, GcEventAttribute.PHASE_4_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(279, GcEventAttribute.PHASE_4_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
		add(280, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelGcMarkSweep, generational);
		add(281, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelGcMarkSweep, generational);
		add(282, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelGcMarkSweep, generational);
		add(283, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelGcMarkSweep, generational);
		add(284, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelGcMarkSweep, generational);
		add(285, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelGcMarkSweep, generational);
		add(286, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelGcMarkSweep, generational);
		add(287, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelGcMarkSweep, generational);
		add(288, GcEventAttribute.BYTES_IN_TO_AFTER, parallelGcMarkSweep, generational);
		add(289, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelGcMarkSweep, generational);
		add(290, GcEventAttribute.CPU_TIME, parallelGcMarkSweep);
		add(291, GcEventAttribute.DURATION, parallelGcMarkSweep);
		add(292, GcEventAttribute.PAGE_FAULTS, parallelGcMarkSweep);
		add(293, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelGcMarkSweep);
		add(294, GcEventAttribute.MINOR_PAGE_FAULTS, parallelGcMarkSweep);

		// Parallel compact adds steal counters and a thread count to the Details list, giving 17
		// slots there (295 to 311) before the generational block.
		add(295, GcEventAttribute.SUCCESSFUL_STEALS, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(296, GcEventAttribute.FAILED_STEALS, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(297, GcEventAttribute.FAILED_STEALS_WITH_YIELD, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(298, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(299, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(300, GcEventAttribute.NR_OF_UNLOADED_CLASSES, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(301, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(302, GcEventAttribute.USED_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(303, GcEventAttribute.PHASE_1_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(304, GcEventAttribute.PHASE_1_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(305, GcEventAttribute.PHASE_2_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(306, GcEventAttribute.PHASE_2_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(307, GcEventAttribute.PHASE_3_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(308, GcEventAttribute.PHASE_3_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(309, GcEventAttribute.PHASE_4_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(310, GcEventAttribute.PHASE_4_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(311, GcEventAttribute.NR_OF_PARALLEL_COMPACT_THREADS, parallelGcParallelCompact, parallelGcParallelCompactDetails);
		add(312, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelGcParallelCompact, generational);
		add(313, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelGcParallelCompact, generational);
		add(314, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelGcParallelCompact, generational);
		add(315, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelGcParallelCompact, generational);
		add(316, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelGcParallelCompact, generational);
		add(317, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelGcParallelCompact, generational);
		add(318, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelGcParallelCompact, generational);
		add(319, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelGcParallelCompact, generational);
		add(320, GcEventAttribute.BYTES_IN_TO_AFTER, parallelGcParallelCompact, generational);
		add(321, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelGcParallelCompact, generational);
		add(322, GcEventAttribute.CPU_TIME, parallelGcParallelCompact);
		add(323, GcEventAttribute.DURATION, parallelGcParallelCompact);
		add(324, GcEventAttribute.PAGE_FAULTS, parallelGcParallelCompact);
		add(325, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelGcParallelCompact);
		add(326, GcEventAttribute.MINOR_PAGE_FAULTS, parallelGcParallelCompact);

		// Scavenge has only four Details slots, 327 to 330, then generational 331 to 340 and the
		// common five at 341 to 345.
		add(327, GcEventAttribute.SUCCESSFUL_STEALS, parallelGcScavenge, parallelGcScavengeDetails);
		add(328, GcEventAttribute.FAILED_STEALS, parallelGcScavenge, parallelGcScavengeDetails);
		add(329, GcEventAttribute.FAILED_STEALS_WITH_YIELD, parallelGcScavenge, parallelGcScavengeDetails);
		add(330, GcEventAttribute.PLABSIZE, parallelGcScavenge, parallelGcScavengeDetails);
		add(331, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelGcScavenge, generational);
		add(332, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelGcScavenge, generational);
		add(333, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelGcScavenge, generational);
		add(334, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelGcScavenge, generational);
		add(335, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelGcScavenge, generational);
		add(336, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelGcScavenge, generational);
		add(337, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelGcScavenge, generational);
		add(338, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelGcScavenge, generational);
		add(339, GcEventAttribute.BYTES_IN_TO_AFTER, parallelGcScavenge, generational);
		add(340, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelGcScavenge, generational);
		add(341, GcEventAttribute.CPU_TIME, parallelGcScavenge);
		add(342, GcEventAttribute.DURATION, parallelGcScavenge);
		add(343, GcEventAttribute.PAGE_FAULTS, parallelGcScavenge);
		add(344, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelGcScavenge);
		add(345, GcEventAttribute.MINOR_PAGE_FAULTS, parallelGcScavenge);

		// Parallel new collection puts 346 to 354 in Details, 355 to 364 in generational, and 365
		// to 369 directly in parallelNewGc.
		add(346, GcEventAttribute.SUCCESSFUL_STEALS, parallelNewGc, parallelNewGcDetails);
		add(347, GcEventAttribute.FAILED_STEALS, parallelNewGc, parallelNewGcDetails);
		add(348, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, parallelNewGc, parallelNewGcDetails);
		add(349, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, parallelNewGc, parallelNewGcDetails);
		add(350, GcEventAttribute.FAILED_OVERFLOW_REFILLS, parallelNewGc, parallelNewGcDetails);
		add(351, GcEventAttribute.FAILED_STEALS_WITH_YIELD, parallelNewGc, parallelNewGcDetails);
		add(352, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, parallelNewGc, parallelNewGcDetails);
		add(353, GcEventAttribute.PLABSIZE, parallelNewGc, parallelNewGcDetails);
		add(354, GcEventAttribute.NR_OF_PARALLEL_GC_THREADS, parallelNewGc, parallelNewGcDetails);
		add(355, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelNewGc, generational);
		add(356, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelNewGc, generational);
		add(357, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelNewGc, generational);
		add(358, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelNewGc, generational);
		add(359, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelNewGc, generational);
		add(360, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelNewGc, generational);
		add(361, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelNewGc, generational);
		add(362, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelNewGc, generational);
		add(363, GcEventAttribute.BYTES_IN_TO_AFTER, parallelNewGc, generational);
		add(364, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelNewGc, generational);
		add(365, GcEventAttribute.CPU_TIME, parallelNewGc);
		add(366, GcEventAttribute.DURATION, parallelNewGc);
		add(367, GcEventAttribute.PAGE_FAULTS, parallelNewGc);
		add(368, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelNewGc);
		add(369, GcEventAttribute.MINOR_PAGE_FAULTS, parallelNewGc);

		// Serial new collection passes no path at all. Its generation sizes at 371 to 380 stay
		// direct members of serialNewGc with bare attribute descriptions, unlike the same
		// attributes for the other young collectors.
		add(370, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, serialNewGc);
		add(371, GcEventAttribute.BYTES_IN_EDEN_AFTER, serialNewGc);
		add(372, GcEventAttribute.BYTES_IN_EDEN_BEFORE, serialNewGc);
		add(373, GcEventAttribute.BYTES_IN_FROM_AFTER, serialNewGc);
		add(374, GcEventAttribute.BYTES_IN_FROM_BEFORE, serialNewGc);
		add(375, GcEventAttribute.BYTES_IN_OLD_AFTER, serialNewGc);
		add(376, GcEventAttribute.BYTES_IN_OLD_BEFORE, serialNewGc);
		add(377, GcEventAttribute.BYTES_IN_PERM_AFTER, serialNewGc);
		add(378, GcEventAttribute.BYTES_IN_PERM_BEFORE, serialNewGc);
		add(379, GcEventAttribute.BYTES_IN_TO_AFTER, serialNewGc);
		add(380, GcEventAttribute.BYTES_IN_TO_BEFORE, serialNewGc);
		add(381, GcEventAttribute.CPU_TIME, serialNewGc);
		add(382, GcEventAttribute.DURATION, serialNewGc);
		add(383, GcEventAttribute.PAGE_FAULTS, serialNewGc);
		add(384, GcEventAttribute.MAJOR_PAGE_FAULTS, serialNewGc);
		add(385, GcEventAttribute.MINOR_PAGE_FAULTS, serialNewGc);

		// Tenured collection puts 386 to 399 in Details, 400 to 409 in generational and 410 to 414
		// directly in tenuredGc. After this block generational holds 70 indexes, ten from each of
		// its seven parents.
		add(386, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, tenuredGc, tenuredGcDetails);
		add(387, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
		add(388, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
		add(389, GcEventAttribute.NR_OF_UNLOADED_CLASSES, tenuredGc, tenuredGcDetails);
		add(390, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
		add(391, GcEventAttribute.USED_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
		add(392, GcEventAttribute.PHASE_1_DURATION, tenuredGc, tenuredGcDetails);
		add(393, GcEventAttribute.PHASE_1_CPU_TIME, tenuredGc, tenuredGcDetails);
		add(394, GcEventAttribute.PHASE_2_DURATION, tenuredGc, tenuredGcDetails);
		add(395, GcEventAttribute.PHASE_2_CPU_TIME, tenuredGc, tenuredGcDetails);
		add(396, GcEventAttribute.PHASE_3_DURATION, tenuredGc, tenuredGcDetails);
		add(397, GcEventAttribute.PHASE_3_CPU_TIME, tenuredGc, tenuredGcDetails);
		add(398, GcEventAttribute.PHASE_4_DURATION, tenuredGc, tenuredGcDetails);
		add(399, GcEventAttribute.PHASE_4_CPU_TIME, tenuredGc, tenuredGcDetails);
		add(400, GcEventAttribute.BYTES_IN_EDEN_AFTER, tenuredGc, generational);
		add(401, GcEventAttribute.BYTES_IN_EDEN_BEFORE, tenuredGc, generational);
		add(402, GcEventAttribute.BYTES_IN_FROM_AFTER, tenuredGc, generational);
		add(403, GcEventAttribute.BYTES_IN_FROM_BEFORE, tenuredGc, generational);
		add(404, GcEventAttribute.BYTES_IN_OLD_AFTER, tenuredGc, generational);
		add(405, GcEventAttribute.BYTES_IN_OLD_BEFORE, tenuredGc, generational);
		add(406, GcEventAttribute.BYTES_IN_PERM_AFTER, tenuredGc, generational);
		add(407, GcEventAttribute.BYTES_IN_PERM_BEFORE, tenuredGc, generational);
		add(408, GcEventAttribute.BYTES_IN_TO_AFTER, tenuredGc, generational);
		add(409, GcEventAttribute.BYTES_IN_TO_BEFORE, tenuredGc, generational);
		add(410, GcEventAttribute.CPU_TIME, tenuredGc);
		add(411, GcEventAttribute.DURATION, tenuredGc);
		add(412, GcEventAttribute.PAGE_FAULTS, tenuredGc);
		add(413, GcEventAttribute.MAJOR_PAGE_FAULTS, tenuredGc);
		add(414, GcEventAttribute.MINOR_PAGE_FAULTS, tenuredGc);

		// The four reference-handling blocks share one layout: 38 Details slots followed by the
		// common five. For all generations that is 415 to 452, then 453 to 457.
		add(415, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, allGenRefHandling, allGenRefHandlingDetails);
		add(416, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, allGenRefHandling, allGenRefHandlingDetails);
		add(417, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, allGenRefHandling, allGenRefHandlingDetails);
		add(418, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
		add(419, GcEventAttribute.FINAL_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
		add(420, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
		add(421, GcEventAttribute.PHANTOM_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
		add(422, GcEventAttribute.SOFT_REFERENCES_CLEARED, allGenRefHandling, allGenRefHandlingDetails);
		add(423, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
		add(424, GcEventAttribute.SOFT_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
		add(425, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, allGenRefHandling, allGenRefHandlingDetails);
		add(426, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, allGenRefHandling, allGenRefHandlingDetails);
		add(427, GcEventAttribute.WEAK_REFERENCES_CLEARED, allGenRefHandling, allGenRefHandlingDetails);
		add(428, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
		add(429, GcEventAttribute.WEAK_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
		add(430, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(431, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(432, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(433, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(434, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(435, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(436, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(437, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(438, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(439, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(440, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(441, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
		add(442, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
		add(443, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
		add(444, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
		add(445, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
		add(446, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
		add(447, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
		add(448, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
		add(449, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
		add(450, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
		add(451, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
		add(452, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, allGenRefHandling, allGenRefHandlingDetails);
		add(453, GcEventAttribute.CPU_TIME, allGenRefHandling);
		add(454, GcEventAttribute.DURATION, allGenRefHandling);
		add(455, GcEventAttribute.PAGE_FAULTS, allGenRefHandling);
		add(456, GcEventAttribute.MAJOR_PAGE_FAULTS, allGenRefHandling);
		add(457, GcEventAttribute.MINOR_PAGE_FAULTS, allGenRefHandling);

		// Old-generation reference handling puts 458 to 495 in Details and 496 to 500 directly in
		// the group. getGroups offers this group only for CONC_MARK_SWEEP_GC.
		add(458, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(459, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(460, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(461, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
		add(462, GcEventAttribute.FINAL_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
		add(463, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
		add(464, GcEventAttribute.PHANTOM_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
		add(465, GcEventAttribute.SOFT_REFERENCES_CLEARED, oldGenRefHandling, oldGenRefHandlingDetails);
		add(466, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
		add(467, GcEventAttribute.SOFT_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
		add(468, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, oldGenRefHandling, oldGenRefHandlingDetails);
		add(469, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
		add(470, GcEventAttribute.WEAK_REFERENCES_CLEARED, oldGenRefHandling, oldGenRefHandlingDetails);
		add(471, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
		add(472, GcEventAttribute.WEAK_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
		add(473, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(474, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(475, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(476, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(477, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(478, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(479, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(480, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(481, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(482, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(483, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(484, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
		add(485, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
		add(486, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
		add(487, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
		add(488, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
		add(489, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
		add(490, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
		add(491, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
		add(492, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
		add(493, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
		add(494, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
		add(495, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, oldGenRefHandling, oldGenRefHandlingDetails);
		add(496, GcEventAttribute.CPU_TIME, oldGenRefHandling);
		add(497, GcEventAttribute.DURATION, oldGenRefHandling);
		add(498, GcEventAttribute.PAGE_FAULTS, oldGenRefHandling);
		add(499, GcEventAttribute.MAJOR_PAGE_FAULTS, oldGenRefHandling);
		add(500, GcEventAttribute.MINOR_PAGE_FAULTS, oldGenRefHandling);

		// Young-generation reference handling uses 501 to 543. getGroups lists it for every
		// collector type except GARBAGE_FIRST_GC, which removes it.
		add(501, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(502, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(503, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(504, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
		add(505, GcEventAttribute.FINAL_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
		add(506, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
		add(507, GcEventAttribute.PHANTOM_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
		add(508, GcEventAttribute.SOFT_REFERENCES_CLEARED, youngGenRefHandling, youngGenRefHandlingDetails);
		add(509, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
		add(510, GcEventAttribute.SOFT_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
		add(511, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, youngGenRefHandling, youngGenRefHandlingDetails);
		add(512, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
		add(513, GcEventAttribute.WEAK_REFERENCES_CLEARED, youngGenRefHandling, youngGenRefHandlingDetails);
		add(514, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
		add(515, GcEventAttribute.WEAK_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
		add(516, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(517, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(518, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(519, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(520, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(521, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(522, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(523, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(524, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(525, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(526, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(527, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
		add(528, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
		add(529, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
		add(530, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
		add(531, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
		add(532, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
		add(533, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
		add(534, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
		add(535, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
		add(536, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
		add(537, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
		add(538, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, youngGenRefHandling, youngGenRefHandlingDetails);
		add(539, GcEventAttribute.CPU_TIME, youngGenRefHandling);
		add(540, GcEventAttribute.DURATION, youngGenRefHandling);
		add(541, GcEventAttribute.PAGE_FAULTS, youngGenRefHandling);
		add(542, GcEventAttribute.MAJOR_PAGE_FAULTS, youngGenRefHandling);
		add(543, GcEventAttribute.MINOR_PAGE_FAULTS, youngGenRefHandling);

		// Partial reference handling uses 544 to 586. getGroups offers it only for
		// GARBAGE_FIRST_GC, where it replaces the young-generation group.
		add(544, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, partialRefHandling, partialRefHandlingDetails);
		add(545, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, partialRefHandling, partialRefHandlingDetails);
		add(546, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, partialRefHandling, partialRefHandlingDetails);
		add(547, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
		add(548, GcEventAttribute.FINAL_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
		add(549, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
		add(550, GcEventAttribute.PHANTOM_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
		add(551, GcEventAttribute.SOFT_REFERENCES_CLEARED, partialRefHandling, partialRefHandlingDetails);
		add(552, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
		add(553, GcEventAttribute.SOFT_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
		add(554, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, partialRefHandling, partialRefHandlingDetails);
		add(555, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, partialRefHandling, partialRefHandlingDetails);
		add(556, GcEventAttribute.WEAK_REFERENCES_CLEARED, partialRefHandling, partialRefHandlingDetails);
		add(557, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
		add(558, GcEventAttribute.WEAK_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
		add(559, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(560, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(561, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(562, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(563, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(564, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(565, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(566, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(567, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(568, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(569, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(570, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
		add(571, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
		add(572, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
		add(573, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
		add(574, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
		add(575, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
		add(576, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
		add(577, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
		add(578, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
		add(579, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
		add(580, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
		add(581, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, partialRefHandling, partialRefHandlingDetails);
		add(582, GcEventAttribute.CPU_TIME, partialRefHandling);
		add(583, GcEventAttribute.DURATION, partialRefHandling);
		add(584, GcEventAttribute.PAGE_FAULTS, partialRefHandling);
		add(585, GcEventAttribute.MAJOR_PAGE_FAULTS, partialRefHandling);
		add(586, GcEventAttribute.MINOR_PAGE_FAULTS, partialRefHandling);

		// Exceptional-event slots have no path, so each description is the bare attribute text.
		// 587 and 588 belong to cmsAborted.
		add(587, GcEventAttribute.FULL_GCS_SINCE_CONC_GC, cmsAborted);
		add(588, GcEventAttribute.FULL_GCS_BEFORE_COMPACTION, cmsAborted);

		// 589 goes to parallelSmallGcForcedFullGc, and 590 to 592 go to youngGenPromotionFailure.
		add(589, GcEventAttribute.AVERAGE_PROMOTED, parallelSmallGcForcedFullGc);
		add(590, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, youngGenPromotionFailure);
		add(591, GcEventAttribute.CAUSING_OBJECT_SIZE, youngGenPromotionFailure);
		add(592, GcEventAttribute.FAILED_PROMOTIONS_COUNT, youngGenPromotionFailure);
		
		// A statistic slot placed after the event slots; like 0 to 53, it joins no group.
		add(597, GcStatisticAttribute.PROMOTIONS_TO_OLD);

		// An empty path makes other a direct child of root, with 599 and 600 as its direct
		// members.
		add(599, GcEventAttribute.SYSTEM_LOAD_AVERAGE, other);
		add(600, GcEventAttribute.VIRTUAL_CPU_UTILIZATION, other);

		// Slots 601 to 607 run up to the last index that the array length of 608 allows. A higher
		// index here would throw ArrayIndexOutOfBoundsException during class initialization, which
		// Java reports as ExceptionInInitializerError.
		add(601, GcStatisticAttribute.BYTES_IN_YOUNG_DIFFERENCE);
		add(602, GcStatisticAttribute.BYTES_IN_TO_DIFFERENCE);
		add(603, GcStatisticAttribute.BYTES_IN_FROM_DIFFERENCE);
		add(604, GcStatisticAttribute.BYTES_IN_EDEN_DIFFERENCE);
		add(605, GcStatisticAttribute.BYTES_IN_OLD_DIFFERENCE);
		add(606, GcStatisticAttribute.BYTES_IN_NON_PERM_DIFFERENCE);
		add(607, GcStatisticAttribute.BYTES_IN_PERM_DIFFERENCE);
	}

	/**
	 * Returns the top-level groups relevant for the given gc type. The group of other attributes is appended if it
	 * is not empty.
	 * 
	 * @param type
	 */
	public static final Group[] getGroups(GcType type) {
		// Each call builds a fresh list, so callers may keep or change the returned array without
		// affecting later calls. The Group objects inside are the shared static instances.
		ArrayList<Group> result = new ArrayList<>(); 
		// These three groups come first for every collector type, ahead of the type-specific ones.
		// GARBAGE_FIRST_GC then removes one of them.
		result.add(allGenRefHandling);
		result.add(youngGenRefHandling);
		result.add(youngGenPromotionFailure);
		
		// A switch over an enum throws NullPointerException for a null type before any case runs.
		switch (type) {
			// For PARALLEL_GC the result is allGenRefHandling, youngGenRefHandling,
			// youngGenPromotionFailure, parallelGcMarkSweep, parallelGcScavenge,
			// parallelSmallGcForcedFullGc and other: seven groups.
			case PARALLEL_GC:
				result.add(parallelGcMarkSweep);
				result.add(parallelGcScavenge);
				result.add(parallelSmallGcForcedFullGc);
				break;
			// Same as PARALLEL_GC except that parallelGcParallelCompact takes the place of
			// parallelGcMarkSweep.
			case PARALLEL_OLD_GC:
				result.add(parallelGcParallelCompact);
				result.add(parallelGcScavenge);
				result.add(parallelSmallGcForcedFullGc);
				break;
			// SERIAL_GC yields six groups: the three common ones, serialNewGc, tenuredGc and
			// other.
			case SERIAL_GC:
				result.add(serialNewGc);
				result.add(tenuredGc);
				break;
			// PARALLEL_NEW_GC uses parallelNewGc instead of serialNewGc and keeps tenuredGc.
			case PARALLEL_NEW_GC:
				result.add(parallelNewGc);
				result.add(tenuredGc);
				break;
			// CONC_MARK_SWEEP_GC adds eleven groups: old-generation reference handling, both young
			// collectors, tenured and every CMS phase group. With the common three and other that
			// makes fifteen.
			case CONC_MARK_SWEEP_GC:
				result.add(oldGenRefHandling);
				result.add(serialNewGc);
				result.add(parallelNewGc);
				result.add(tenuredGc);
				result.add(cmsInitialMarking);
				result.add(cmsMarking);
				result.add(cmsFinalMarking);
				result.add(cmsSweeping);
				result.add(cmsPrecleaning);
				result.add(cmsAbortablePrecleaning);
				result.add(cmsAborted);
				break;
			case GARBAGE_FIRST_GC:
				// ArrayList.remove(Object) matches by equals, which for Group is identity, so
				// exactly this instance is dropped and later entries shift left. The list now
				// starts with allGenRefHandling, youngGenPromotionFailure.
				result.remove(youngGenRefHandling);
				
				// Eleven G1-specific groups follow, giving fourteen in total once other is
				// appended.
				result.add(partialRefHandling);
				result.add(g1BitmapClearing);
				result.add(g1Cleanup);
				result.add(g1ConcurrentCleanup);
				result.add(g1Counting);
				result.add(g1FinalMarking);
				result.add(g1InitialMarking);
				result.add(g1Marking);
				result.add(g1IncrementalGc);
				result.add(g1MarkSweepGc);
				result.add(g1RootScanning);
				break;
			// Any other GcType value gets only the three common groups plus other.
			default:
				break;
		}
		// The static block files 599 and 600 in other, so this check passes and other ends every
		// result.
		if (!other.isEmpty()) {
			result.add(other);
		}
		// When the given array is large enough, toArray fills that array and returns it.
		final Group[] rootGroupArray = result.toArray(new Group[result.size()]);
		return rootGroupArray;
	}

	/**
	 * Records a statistic attribute at a slot without touching any group. A second call for the
	 * same index overwrites both arrays. An index outside 0 to 607 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void add(int timeSeriesIdx, GcStatisticAttribute attribute) {
		ATTRIBUTE_FOR_TIMESERIES[timeSeriesIdx] = attribute;
		// getShortDescription is called once here, and the stored string is what readers of the
		// array get later.
		DESCRIPTION_FOR_TIMESERIES[timeSeriesIdx] = attribute.getShortDescription();
	}

	/**
	 * Records an event attribute at a slot and files the index in the graph. group is the
	 * top-level node. groupPath, if given, lists nested groups from outer to inner, and the index
	 * lands in the innermost one. When no path is passed, Java supplies an empty array, which
	 * sends one-group calls down the groupPath.length == 0 branch.
	 */
	private static void add(int timeSeriesIdx, GcEventAttribute attribute, Group group, Group ...groupPath) {
		ATTRIBUTE_FOR_TIMESERIES[timeSeriesIdx] = attribute;
		// Only the first path element supplies the prefix. For the pair cmsFinalMarking,
		// cmsFinalMarkingDetails the prefix is the Details group's name, and the outer group's
		// name is never used. With no path the description is the attribute text alone, so direct
		// members of different events can share identical descriptions.
		DESCRIPTION_FOR_TIMESERIES[timeSeriesIdx] = (groupPath.length == 0) ? attribute.getShortDescription()
				: I18n.__t(I18n.TextType.XFLD, "Pair of group name and member name", "{0} : {1}",
						groupPath[0].getName(), attribute.getShortDescription());
		// Repeated calls for one top-level group, such as the five direct slots of each event,
		// leave a single entry in root.
		root.addSubGroupIfMissing(group);
		Group current = group;
		// Each step links the next path element under the current group and then descends into it.
		// Every call in this class passes at most one path element, so each call adds at most two
		// links: root to group, and group to the path element.
		for (Group pathElement : groupPath) {
			current.addSubGroupIfMissing(pathElement);
			current = pathElement;
		}
		// The index is appended without a duplicate check, so filing one slot twice would list it
		// twice in that group.
		current.addMember(timeSeriesIdx);
	}

	/**
	 * A named node holding slot indexes filed directly in it and a list of child groups. The
	 * constructor and the mutators are private, so only the enclosing class can build or fill
	 * groups, and other code reads them through unmodifiable views. One group can have several
	 * parents, as generational does, so the structure is a directed graph rather than a strict
	 * tree.
	 */
	public static class Group {
		/**
		 * Display label fixed at construction. Several groups share a label, so the label does not
		 * identify a group.
		 */
		private final String groupName;

		/**
		 * Slot indexes into the two public arrays, boxed, in the order add filed them.
		 */
		private ArrayList<Integer> members;
		/**
		 * Child groups in first-link order, kept free of repeats by addSubGroupIfMissing.
		 */
		private ArrayList<Group> subGroups;

		/**
		 * Both lists start empty, so a new group reports isEmpty as true until add files something
		 * under it.
		 */
		private Group(final String groupName) {
			this.groupName = groupName;
			this.members = new ArrayList<>();
			this.subGroups = new ArrayList<>();
		}

		/**
		 * Appends with no duplicate or range check; the caller must pass a slot that exists in the
		 * arrays.
		 */
		private void addMember(int timeSeriesIndex) {
			this.members.add(timeSeriesIndex);
		}

		/**
		 * contains uses equals, which Group inherits from Object, so the check compares identity.
		 * cmsMarking and cmsMarkingDetails share a name, yet both are kept. The scan is linear in
		 * the number of children.
		 */
		private void addSubGroupIfMissing(Group subGroup) {
			if (!this.subGroups.contains(subGroup)) {
				this.subGroups.add(subGroup);
			}
		}

		public String getName() {
			return this.groupName;
		}

		/**
		 * Returns an unmodifiable view over the live list rather than a copy, and writes through
		 * the view throw UnsupportedOperationException. Filling ends with class initialization, so
		 * the view's content does not change afterwards.
		 */
		public List<Integer> getMembers() {
			return Collections.unmodifiableList(this.members);
		}

		/**
		 * Same kind of view for children. Walking it from a group such as parallelGcScavenge
		 * reaches generational, whose members include slots of six other events as well.
		 */
		public List<Group> getSubGroups() {
			return Collections.unmodifiableList(this.subGroups);
		}

		/**
		 * True only when the group has neither members nor children. getGroups uses it to decide
		 * whether to append other.
		 */
		public boolean isEmpty() {
			return members.isEmpty() && subGroups.isEmpty();
		}
	}
}
