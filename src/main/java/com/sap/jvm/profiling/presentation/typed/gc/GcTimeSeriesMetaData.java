/*
 * Builds, once when the class initializes, a fixed table that maps each time-series index (0 to
 * 627) to a GC statistic or GC event attribute, plus a tree of named groups that sorts the event
 * attributes by the GC event or phase they belong to. The static block calls the two add overloads
 * in sequence: statistic attributes get no group, while event attributes record their top group's
 * name and become members of that group or of a named subgroup below it. getGroups picks the top
 * groups a GcType can produce, and its session overload narrows each one to the attributes
 * applicable to that session. getDescriptionForTimeSeries turns an index into display text,
 * prefixed by the top group name when there is one. Both arrays and all group trees are static and
 * shared, and the methods here only read them once the static block has run.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Meta-data for the time series that can be added to an xml presentation model for the GC analysis results. Can provide
 * lists of members for the various combinations of GC type and phase abstraction in the model.
 * 
 */
public class GcTimeSeriesMetaData {

    /**
     * Indexed by time-series index. The static block fills slots 0 to 609 and 614 to 627, and
     * leaves 610 to 613 null. The length of 628 must stay above the highest index used. Otherwise
     * the add call that writes past it throws ArrayIndexOutOfBoundsException inside the static
     * initializer, and the class fails to load with ExceptionInInitializerError.
     */
    public static final Attribute<?>[] ATTRIBUTE_FOR_TIMESERIES = new Attribute[628];

    /**
     * Runs parallel to ATTRIBUTE_FOR_TIMESERIES. It holds the name of the top group an event
     * attribute was added under, or null for statistic attributes and for the unfilled slots. Only
     * the top group's name is kept, never the subgroup path, so a description cannot tell a detail
     * member from a direct member of the same group.
     */
    private static final String[] GROUP_FOR_TIMESERIES = new String[628];

    /**
     * Collects each top group once, in the order of its first add: cmsAbortablePrecleaning comes
     * first (index 54) and other comes last (index 616). add fills it, but getGroups does not read
     * it; getGroups assembles its own list for each GC type.
     */
    private static final Group root = new Group("events root");

    // ********* CMS Groups *********
    private static Group cmsAbortablePrecleaning =
        new Group(GcEventType.CMS_ABORTABLE_PRECLEANING.getShortDescrDisplay());

    /**
     * Path used for the phase-specific attributes of cmsAbortablePrecleaning. It comes from the
     * same GcEventType call as the group's own name, so those attributes go into a subgroup named
     * like its parent (indices 54 to 57). CPU_TIME, DURATION and the three page-fault attributes
     * are added without a path and stay direct members (58 to 62).
     */
    private static String cmsAbortablePrecleaningDetails =
        GcEventType.CMS_ABORTABLE_PRECLEANING.getShortDescrDisplay();

    /**
     * Holds indices 63 to 87, and getGroups offers it only for CONC_MARK_SWEEP_GC, as it does
     * every CMS group here.
     */
    private static Group cmsFinalMarking = new Group(GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay());

    /**
     * Detail path for cmsFinalMarking, with the same text as its name. Its 20 detail attributes
     * (63 to 82) all share the one subgroup that addSubGroupIfMissing creates on the first call.
     */
    private static String cmsFinalMarkingDetails = GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay();

    /**
     * Holds indices 88 to 99, covering the sizes and class counts of the old and perm areas plus
     * the five common timing and page-fault attributes.
     */
    private static Group cmsInitialMarking = new Group(GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay());

    /**
     * Detail path for cmsInitialMarking; the seven attributes at 88 to 94 go into the subgroup,
     * and 95 to 99 stay direct members.
     */
    private static String cmsInitialMarkingDetails = GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay();

    /**
     * Holds indices 100 to 111, with the steal and overflow-refill counters in the detail
     * subgroup.
     */
    private static Group cmsMarking = new Group(GcEventType.CMS_MARKING.getShortDescrDisplay());

    /**
     * Detail path for cmsMarking; it covers 100 to 106, and the common five at 107 to 111 are
     * direct.
     */
    private static String cmsMarkingDetails = GcEventType.CMS_MARKING.getShortDescrDisplay();

    /**
     * Holds indices 112 to 120, with the same detail attributes as cmsAbortablePrecleaning but as
     * separate indices.
     */
    private static Group cmsPrecleaning = new Group(GcEventType.CMS_PRECLEANING.getShortDescrDisplay());

    /**
     * Detail path for cmsPrecleaning; it covers 112 to 115.
     */
    private static String cmsPrecleaningDetails = GcEventType.CMS_PRECLEANING.getShortDescrDisplay();

    /**
     * Holds indices 121 to 135, with the sweep allocation, free and fragmentation counters in the
     * detail subgroup.
     */
    private static Group cmsSweeping = new Group(GcEventType.CMS_SWEEPING.getShortDescrDisplay());

    /**
     * Detail path for cmsSweeping; the ten attributes at 121 to 130 go under it.
     */
    private static String cmsSweepingDetails = GcEventType.CMS_SWEEPING.getShortDescrDisplay();

    // ********* G1 Groups *********
    private static Group g1BitmapClearing = new Group(GcEventType.G1_BITMAP_CLEARING.getShortDescrDisplay());

    /**
     * Holds indices 143 to 152. It is one of the G1 groups, which getGroups offers only for
     * GARBAGE_FIRST_GC.
     */
    private static Group g1Cleanup = new Group(GcEventType.G1_CLEANUP.getShortDescrDisplay());

    /**
     * Detail path for g1Cleanup; it covers the five attributes at 143 to 147.
     */
    private static String g1CleanupDetails = GcEventType.G1_CLEANUP.getShortDescrDisplay();

    /**
     * Has no detail string, so all seven members (153 to 159) are direct.
     */
    private static Group g1ConcurrentCleanup =
        new Group(GcEventType.G1_CONCURRENT_CLEANUP.getShortDescrDisplay());

    /**
     * Holds indices 160 to 165, all direct members.
     */
    private static Group g1Counting = new Group(GcEventType.G1_COUNTING.getShortDescrDisplay());

    /**
     * Holds indices 166 to 183. Unlike cmsFinalMarking it has no detail path, so its remarking,
     * reference and steal attributes sit directly beside CPU_TIME and DURATION.
     */
    private static Group g1FinalMarking = new Group(GcEventType.G1_FINAL_MARKING.getShortDescrDisplay());

    /**
     * Holds indices 184 to 191, all direct members.
     */
    private static Group g1InitialMarking = new Group(GcEventType.G1_INITIAL_MARKING.getShortDescrDisplay());

    /**
     * Holds indices 192 to 199, all direct members.
     */
    private static Group g1Marking = new Group(GcEventType.G1_MARKING.getShortDescrDisplay());

    /**
     * Holds indices 207 to 239. It has two subgroups, the detail one (207 to 224) and the
     * generational one (225 to 234), and the common five (235 to 239) are direct.
     */
    private static Group g1IncrementalGc = new Group(GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay());

    /**
     * Detail path for g1IncrementalGc; its 18 attributes cover steals, PLAB sizes and the
     * durations of the parallel phases.
     */
    private static String g1IncrementalGcDetails =
        GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay();

    /**
     * Holds indices 240 to 267 and has both a detail subgroup and a generational subgroup.
     */
    private static Group g1MarkSweepGc = new Group(GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay());

    /**
     * Detail path for g1MarkSweepGc; it covers the 13 attributes at 240 to 252, which include the
     * four numbered phase durations and CPU times.
     */
    private static String g1MarkSweepGcDetails =
        GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay();

    /**
     * Holds indices 200 to 206, all direct. Its adds come just before g1IncrementalGc, although
     * the field is declared after it.
     */
    private static Group g1RootScanning = new Group(GcEventType.G1_ROOT_SCANNING.getShortDescrDisplay());

    // ********* Parallel GC Groups *********
    private static Group parallelGcMarkSweep =
        new Group(GcEventType.PARALLEL_GC_MARK_SWEEP.getShortDescrDisplay());

    /**
     * Detail path for parallelGcMarkSweep, which holds 268 to 295 and is offered only for
     * PARALLEL_GC; the detail subgroup covers 268 to 280.
     */
    private static String parallelGcMarkSweepDetails =
        GcEventType.PARALLEL_GC_MARK_SWEEP.getShortDescrDisplay();

    /**
     * Holds indices 296 to 327 and is offered only for PARALLEL_OLD_GC, where it takes the place
     * parallelGcMarkSweep has for PARALLEL_GC.
     */
    private static Group parallelGcParallelCompact =
        new Group(GcEventType.PARALLEL_GC_PARALLEL_COMPACT.getShortDescrDisplay());

    /**
     * Detail path for parallelGcParallelCompact; it covers the 17 attributes at 296 to 312.
     */
    private static String parallelGcParallelCompactDetails =
        GcEventType.PARALLEL_GC_PARALLEL_COMPACT.getShortDescrDisplay();

    /**
     * Holds indices 328 to 346 and is offered for both PARALLEL_GC and PARALLEL_OLD_GC.
     */
    private static Group parallelGcScavenge = new Group(GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay());

    /**
     * Detail path for parallelGcScavenge; only four attributes (328 to 331) use it, then the
     * generational subgroup follows.
     */
    private static String parallelGcScavengeDetails =
        GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay();

    // ********* Serial and ParNew GC Groups *********
    private static Group parallelNewGc = new Group(GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay());

    /**
     * Detail path for parallelNewGc, which holds 347 to 370 and is offered for PARALLEL_NEW_GC and
     * CONC_MARK_SWEEP_GC; the detail subgroup covers 347 to 355.
     */
    private static String parallelNewGcDetails = GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay();

    /**
     * Has no detail string, so all 16 members (371 to 386) are direct, the BYTES_IN_* attributes
     * included. It is offered for SERIAL_GC and CONC_MARK_SWEEP_GC.
     */
    private static Group serialNewGc = new Group(GcEventType.SERIAL_NEW_GC.getShortDescrDisplay());

    /**
     * Holds indices 387 to 415 and is offered for SERIAL_GC, PARALLEL_NEW_GC and
     * CONC_MARK_SWEEP_GC.
     */
    private static Group tenuredGc = new Group(GcEventType.TENURED_GC.getShortDescrDisplay());

    /**
     * Detail path for tenuredGc; it covers the 14 attributes at 387 to 400.
     */
    private static String tenuredGcDetails = GcEventType.TENURED_GC.getShortDescrDisplay();

    // ********* Common Minor GC Phases *********
    private static Group allGenRefHandling =
        new Group(GcEventType.ALL_GEN_REF_HANDLING.getShortDescrDisplay());

    /**
     * Detail path for allGenRefHandling, which holds 416 to 462 and is one of the groups getGroups
     * offers for every GC type. The 42 reference-handling attributes go into the subgroup, and the
     * common five are direct.
     */
    private static String allGenRefHandlingDetails =
        GcEventType.ALL_GEN_REF_HANDLING.getShortDescrDisplay();

    /**
     * Holds indices 463 to 509, the same 47 attributes as allGenRefHandling under new indices, and
     * is offered only for CONC_MARK_SWEEP_GC.
     */
    private static Group oldGenRefHandling =
        new Group(GcEventType.OLD_GEN_REF_HANDLING.getShortDescrDisplay());

    /**
     * Detail path for oldGenRefHandling; it covers 463 to 504.
     */
    private static String oldGenRefHandlingDetails =
        GcEventType.OLD_GEN_REF_HANDLING.getShortDescrDisplay();

    /**
     * Holds indices 510 to 556. getGroups adds it for every type, then removes it again for
     * GARBAGE_FIRST_GC.
     */
    private static Group youngGenRefHandling =
        new Group(GcEventType.YOUNG_GEN_REF_HANDLING.getShortDescrDisplay());

    /**
     * Detail path for youngGenRefHandling; it covers 510 to 551.
     */
    private static String youngGenRefHandlingDetails =
        GcEventType.YOUNG_GEN_REF_HANDLING.getShortDescrDisplay();

    /**
     * Attribute group for the phase "partial reference handling" of the G1.
     */
    private static Group partialRefHandling =
        new Group(GcEventType.PARTIAL_REF_HANDLING.getShortDescrDisplay());

    /**
     * Detail path for partialRefHandling, which holds 557 to 603 and is offered only for
     * GARBAGE_FIRST_GC, in place of youngGenRefHandling.
     */
    private static String partialRefHandlingDetails =
        GcEventType.PARTIAL_REF_HANDLING.getShortDescrDisplay();

    // ********* Common Minor GC Events *********
    private static Group cmsAborted = new Group(GcEventType.CMS_ABORTED.getShortDescrDisplay());

    /**
     * Has a single direct member, AVERAGE_PROMOTED at 606, and is offered for PARALLEL_GC and
     * PARALLEL_OLD_GC.
     */
    private static Group parallelSmallGcForcedFullGc =
        new Group(GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC.getShortDescrDisplay());

    /**
     * Holds the three direct members at 607 to 609 and is offered for every GC type.
     */
    private static Group youngGenPromotionFailure =
        new Group(GcEventType.YOUNG_GEN_PROMOTION_FAILURE.getShortDescrDisplay());

    // ********* Other Groups *********
    private static String generational =
        I18n.__t(I18n.TextType.XFLD, "GarbageCollection event/phase", "Generational");

    /**
     * Holds the system-load and CPU-utilization attributes (616 to 619) as direct members.
     * getGroups appends it after the type-specific groups when it is not empty.
     */
    private static Group other = new Group(I18n._t(I18n.TextType.XFLD, "Other attributes"));

    // Be careful to select the group for the right occurrence of the single members, e.g. BYTES_IN_TO_AFTER is also
    // used for "Generational"

    // @formatter:off
    static {
        // The block follows every group field in the text, and Java runs static initializers from
        // top to bottom, so every group and detail string is already set when the first add runs.
        // Moved above a field, the block would see null there. Each add takes the current
        // memberIdx and then increments it, so an attribute's index is its position in this
        // sequence. Inserting or removing a call shifts every later index by one.
        int memberIdx = 0;
        // Statistic attributes take indices 0 to 53 and belong to no Group, so descriptions show
        // only their short description and getGroups never offers them.
        add(memberIdx++, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.ALLOCATION_GOAL);
        add(memberIdx++, GcStatisticAttribute.CPU_TIME);
        add(memberIdx++, GcStatisticAttribute.DURATION);
        add(memberIdx++, GcStatisticAttribute.GC_NR);
        add(memberIdx++, GcStatisticAttribute.PAGE_FAULTS);
        add(memberIdx++, GcStatisticAttribute.MAJOR_PAGE_FAULTS);
        add(memberIdx++, GcStatisticAttribute.MINOR_PAGE_FAULTS);

        // Indices 11 to 25: used bytes per heap area, before and after the collection.
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_EDEN_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_EDEN_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_WASTED_BY_TLABS_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_FROM_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_FROM_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_OLD_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_TO_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_TO_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_NON_PERM_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_PERM_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_PERM_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_YOUNG_BEFORE_GC);

        // Indices 26 to 39: committed bytes per heap area, in the same area order as the used-byte
        // block.
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_EDEN_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_EDEN_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_FROM_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_FROM_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_OLD_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_OLD_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_TO_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_TO_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_YOUNG_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_YOUNG_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_NON_PERM_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_PERM_AFTER_GC);
        add(memberIdx++, GcStatisticAttribute.COMMITTED_BYTES_IN_PERM_BEFORE_GC);

        // Indices 40 to 44; MAX_YOUNG_GEN_SIZE is 43 and TENURING_THRESHOLD is 44.
        add(memberIdx++, GcStatisticAttribute.MAX_OLD_GEN_SIZE);
        add(memberIdx++, GcStatisticAttribute.MAX_PERM_GEN_SIZE);
        add(memberIdx++, GcStatisticAttribute.MAX_NON_PERM_GEN_SIZE);
        add(memberIdx++, GcStatisticAttribute.MAX_YOUNG_GEN_SIZE);
        add(memberIdx++, GcStatisticAttribute.TENURING_THRESHOLD);
        
        // Indices 45 to 48.
        add(memberIdx++, GcStatisticAttribute.MAX_PAUSE_TIME);
        add(memberIdx++, GcStatisticAttribute.NR_OF_THREADS);
        add(memberIdx++, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_OLD);
        add(memberIdx++, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_PERM);

        // Indices 49 to 53. NR_OF_COMPACT_THREADS at 53 is the last statistic before the event
        // attributes begin at 54.
        add(memberIdx++, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY);
        add(memberIdx++, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY);
        add(memberIdx++, GcStatisticAttribute.NR_OF_SCAVENGE_THREADS);
        add(memberIdx++, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY);
        add(memberIdx++, GcStatisticAttribute.NR_OF_COMPACT_THREADS);

        // Event attributes begin here. Each call stores the attribute, records the group's name
        // for the index, registers the group with root and files the index under the detail
        // subgroup, because a path is given.
        add(memberIdx++, GcEventAttribute.NR_OF_CARDS_CLEANED, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
        add(memberIdx++, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
        // The five common attributes, CPU_TIME through MINOR_PAGE_FAULTS, close every event group
        // except the last three. The same constant fills several slots, and only the group name
        // stored with each slot tells them apart.
        add(memberIdx++, GcEventAttribute.CPU_TIME, cmsAbortablePrecleaning);
        add(memberIdx++, GcEventAttribute.DURATION, cmsAbortablePrecleaning);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, cmsAbortablePrecleaning);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsAbortablePrecleaning);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, cmsAbortablePrecleaning);

        // The first 20 calls for cmsFinalMarking carry the detail path; the first of them creates
        // the subgroup and the other 19 reuse it through the name match in addSubGroupIfMissing.
        add(memberIdx++, GcEventAttribute.NR_OF_THREADS, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_CARDS_CLEANED, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_ARRAY_CLASSES_UNLOADED, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.REMARKING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.REMARKING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.CLASS_UNLOADING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.CLASS_UNLOADING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.SYMBOL_UNLOADING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.SYMBOL_UNLOADING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.REFERENCE_HANDLING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.REFERENCE_HANDLING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.REFERENCE_ENQUEUEING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_STEALS, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.FAILED_OVERFLOW_REFILLS, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS_WITH_YIELD, cmsFinalMarking, cmsFinalMarkingDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, cmsFinalMarking);
        add(memberIdx++, GcEventAttribute.DURATION, cmsFinalMarking);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, cmsFinalMarking);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsFinalMarking);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, cmsFinalMarking);

        // cmsInitialMarking starts at index 88.
        add(memberIdx++, GcEventAttribute.NR_OF_THREADS, cmsInitialMarking, cmsInitialMarkingDetails);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD, cmsInitialMarking, cmsInitialMarkingDetails);
        add(memberIdx++, GcEventAttribute.COMMITTED_BYTES_IN_OLD, cmsInitialMarking, cmsInitialMarkingDetails);
        add(memberIdx++, GcEventAttribute.PERM_USED, cmsInitialMarking, cmsInitialMarkingDetails);
        add(memberIdx++, GcEventAttribute.PERM_COMMITTED, cmsInitialMarking, cmsInitialMarkingDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_NON_ARRAY_CLASSES, cmsInitialMarking, cmsInitialMarkingDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_ARRAY_CLASSES, cmsInitialMarking, cmsInitialMarkingDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, cmsInitialMarking);
        add(memberIdx++, GcEventAttribute.DURATION, cmsInitialMarking);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, cmsInitialMarking);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsInitialMarking);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, cmsInitialMarking);

        // cmsMarking starts at index 100.
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_STEALS, cmsMarking, cmsMarkingDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS, cmsMarking, cmsMarkingDetails);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, cmsMarking, cmsMarkingDetails);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, cmsMarking, cmsMarkingDetails);
        add(memberIdx++, GcEventAttribute.FAILED_OVERFLOW_REFILLS, cmsMarking, cmsMarkingDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS_WITH_YIELD, cmsMarking, cmsMarkingDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_GC_THREADS, cmsMarking, cmsMarkingDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, cmsMarking);
        add(memberIdx++, GcEventAttribute.DURATION, cmsMarking);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, cmsMarking);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsMarking);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, cmsMarking);

        // cmsPrecleaning starts at index 112, with the same four detail attributes as
        // cmsAbortablePrecleaning.
        add(memberIdx++, GcEventAttribute.NR_OF_CARDS_CLEANED, cmsPrecleaning, cmsPrecleaningDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsPrecleaning, cmsPrecleaningDetails);
        add(memberIdx++, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsPrecleaning, cmsPrecleaningDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, cmsPrecleaning, cmsPrecleaningDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, cmsPrecleaning);
        add(memberIdx++, GcEventAttribute.DURATION, cmsPrecleaning);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, cmsPrecleaning);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsPrecleaning);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, cmsPrecleaning);

        // cmsSweeping starts at index 121.
        add(memberIdx++, GcEventAttribute.BYTES_ALLOCATED_IN_OLD, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.BYTES_ALLOCATED_IN_PERM, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.BYTES_FREED_IN_OLD, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.BYTES_FREED_IN_PERM, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.BYTES_PROMOTED_TO_OLD, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM, cmsSweeping, cmsSweepingDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, cmsSweeping);
        add(memberIdx++, GcEventAttribute.DURATION, cmsSweeping);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, cmsSweeping);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsSweeping);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, cmsSweeping);

        // With no path argument, the G1 groups from here up to g1RootScanning get only direct
        // members, except for g1Cleanup's first five.
        add(memberIdx++, GcEventAttribute.CLEARED_BITMAP_BYTES, g1BitmapClearing);
        add(memberIdx++, GcEventAttribute.YIELD_COUNT, g1BitmapClearing);
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1BitmapClearing);
        add(memberIdx++, GcEventAttribute.DURATION, g1BitmapClearing);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1BitmapClearing);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1BitmapClearing);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1BitmapClearing);

        // g1Cleanup starts at index 143.
        add(memberIdx++, GcEventAttribute.NR_OF_GC_THREADS, g1Cleanup, g1CleanupDetails);
        add(memberIdx++, GcEventAttribute.BYTES_IN_NON_PERM_BEFORE, g1Cleanup, g1CleanupDetails);
        add(memberIdx++, GcEventAttribute.LIVE_BYTES_IN_NON_PERM, g1Cleanup, g1CleanupDetails);
        add(memberIdx++, GcEventAttribute.GARBAGE_REGION_COUNT, g1Cleanup, g1CleanupDetails);
        add(memberIdx++, GcEventAttribute.BYTES_IN_GARBAGE_REGIONS, g1Cleanup, g1CleanupDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1Cleanup);
        add(memberIdx++, GcEventAttribute.DURATION, g1Cleanup);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1Cleanup);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1Cleanup);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1Cleanup);

        // g1ConcurrentCleanup starts at index 153.
        add(memberIdx++, GcEventAttribute.REGIONS_TO_BE_CLEANED_COUNT, g1ConcurrentCleanup);
        add(memberIdx++, GcEventAttribute.BYTES_FREED_IN_NON_PERM, g1ConcurrentCleanup);
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1ConcurrentCleanup);
        add(memberIdx++, GcEventAttribute.DURATION, g1ConcurrentCleanup);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1ConcurrentCleanup);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1ConcurrentCleanup);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1ConcurrentCleanup);

        // g1Counting starts at index 160.
        add(memberIdx++, GcEventAttribute.NR_OF_ITERATIONS, g1Counting);
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1Counting);
        add(memberIdx++, GcEventAttribute.DURATION, g1Counting);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1Counting);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1Counting);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1Counting);

        // g1FinalMarking starts at index 166. All 18 of its members are direct, CPU_TIME at 176
        // and DURATION at 177 included, next to REMARKING_CPU_TIME and the other phase timings.
        add(memberIdx++, GcEventAttribute.NR_OF_THREADS, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.REMARKING_DURATION, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.REMARKING_CPU_TIME, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.SYMBOL_UNLOADING_DURATION, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.SYMBOL_UNLOADING_CPU_TIME, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.REFERENCE_HANDLING_DURATION, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.REFERENCE_HANDLING_CPU_TIME, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.REFERENCE_ENQUEUEING_CPU_TIME, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_STEALS, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.NR_OF_BYTES_SCANNED_DURING_FINAL_MARKING, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.NR_OF_OBJECT_REFERENCES_REACHED_DURING_FINAL_MARKING, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.DURATION, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1FinalMarking);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1FinalMarking);

        // g1InitialMarking starts at index 184.
        add(memberIdx++, GcEventAttribute.NR_OF_THREADS, g1InitialMarking);
        add(memberIdx++, GcEventAttribute.BYTES_IN_NON_PERM_AFTER, g1InitialMarking);
        add(memberIdx++, GcEventAttribute.COMMITTED_BYTES_IN_NON_PERM_AFTER, g1InitialMarking);
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1InitialMarking);
        add(memberIdx++, GcEventAttribute.DURATION, g1InitialMarking);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1InitialMarking);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1InitialMarking);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1InitialMarking);

        // g1Marking starts at index 192.
        add(memberIdx++, GcEventAttribute.NR_OF_THREADS, g1Marking);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_STEALS, g1Marking);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS, g1Marking);
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1Marking);
        add(memberIdx++, GcEventAttribute.DURATION, g1Marking);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1Marking);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1Marking);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1Marking);

        // g1RootScanning starts at index 200.
        add(memberIdx++, GcEventAttribute.NR_OF_THREADS, g1RootScanning);
        add(memberIdx++, GcEventAttribute.SCANNED_ROOT_REGION_COUNT, g1RootScanning);
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1RootScanning);
        add(memberIdx++, GcEventAttribute.DURATION, g1RootScanning);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1RootScanning);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1RootScanning);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1RootScanning);

        // g1IncrementalGc starts at index 207; the detail path applies through index 224.
        add(memberIdx++, GcEventAttribute.NR_OF_THREADS, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_STEALS, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS_WITH_YIELD, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.YOUNG_PLABSIZE, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.OLD_PLABSIZE, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.PARALLEL_ROOT_SCANNING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.PARALLEL_REMEMBERED_SET_UPDATING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.PARALLEL_REMEMBERED_SET_SCANNING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.PARALLEL_OBJECT_COPYING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.CARD_TABLE_CLEARING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.COLLECTION_SET_CHOOSING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.COLLECTION_SET_FREEING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.REFERENCE_HANDLING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        add(memberIdx++, GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
        // These ten BYTES_IN_* calls pass the generational text as the path. They create a second
        // subgroup under g1IncrementalGc (225 to 234), separate from the detail subgroup. The same
        // ten attributes appear with this path under six more groups, each time with new indices.
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_AFTER, g1IncrementalGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_BEFORE, g1IncrementalGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_AFTER, g1IncrementalGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_BEFORE, g1IncrementalGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_AFTER, g1IncrementalGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_BEFORE, g1IncrementalGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_AFTER, g1IncrementalGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_BEFORE, g1IncrementalGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_AFTER, g1IncrementalGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_BEFORE, g1IncrementalGc, generational);
        // Direct members 235 to 239.
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1IncrementalGc);
        add(memberIdx++, GcEventAttribute.DURATION, g1IncrementalGc);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1IncrementalGc);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1IncrementalGc);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1IncrementalGc);

        // g1MarkSweepGc starts at index 240; the detail path applies through 252.
        add(memberIdx++, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_UNLOADED_CLASSES, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.USED_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_1_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_1_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_2_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_2_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_3_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_3_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_4_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_4_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
        // Generational subgroup of g1MarkSweepGc, indices 253 to 262.
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_AFTER, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_BEFORE, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_AFTER, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_BEFORE, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_AFTER, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_BEFORE, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_AFTER, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_BEFORE, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_AFTER, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_BEFORE, g1MarkSweepGc, generational);
        add(memberIdx++, GcEventAttribute.CPU_TIME, g1MarkSweepGc);
        add(memberIdx++, GcEventAttribute.DURATION, g1MarkSweepGc);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, g1MarkSweepGc);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, g1MarkSweepGc);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, g1MarkSweepGc);

        // parallelGcMarkSweep starts at index 268, with the same detail list as g1MarkSweepGc.
        add(memberIdx++, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_UNLOADED_CLASSES, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.USED_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.PHASE_1_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.PHASE_1_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.PHASE_2_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.PHASE_2_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.PHASE_3_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.PHASE_3_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.PHASE_4_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        add(memberIdx++, GcEventAttribute.PHASE_4_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
        // Generational subgroup of parallelGcMarkSweep, indices 281 to 290.
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_AFTER, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelGcMarkSweep, generational);
        add(memberIdx++, GcEventAttribute.CPU_TIME, parallelGcMarkSweep);
        add(memberIdx++, GcEventAttribute.DURATION, parallelGcMarkSweep);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, parallelGcMarkSweep);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelGcMarkSweep);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, parallelGcMarkSweep);

        // parallelGcParallelCompact starts at index 296; its detail list adds the three steal
        // counters and the compact thread count to the mark-sweep list.
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_STEALS, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS_WITH_YIELD, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_UNLOADED_CLASSES, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.USED_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.PHASE_1_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.PHASE_1_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.PHASE_2_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.PHASE_2_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.PHASE_3_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.PHASE_3_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.PHASE_4_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.PHASE_4_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_PARALLEL_COMPACT_THREADS, parallelGcParallelCompact, parallelGcParallelCompactDetails);
        // Generational subgroup of parallelGcParallelCompact, indices 313 to 322.
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_AFTER, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelGcParallelCompact, generational);
        add(memberIdx++, GcEventAttribute.CPU_TIME, parallelGcParallelCompact);
        add(memberIdx++, GcEventAttribute.DURATION, parallelGcParallelCompact);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, parallelGcParallelCompact);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelGcParallelCompact);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, parallelGcParallelCompact);

        // parallelGcScavenge starts at index 328.
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_STEALS, parallelGcScavenge, parallelGcScavengeDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS, parallelGcScavenge, parallelGcScavengeDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS_WITH_YIELD, parallelGcScavenge, parallelGcScavengeDetails);
        add(memberIdx++, GcEventAttribute.PLABSIZE, parallelGcScavenge, parallelGcScavengeDetails);
        // Generational subgroup of parallelGcScavenge, indices 332 to 341.
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_AFTER, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelGcScavenge, generational);
        add(memberIdx++, GcEventAttribute.CPU_TIME, parallelGcScavenge);
        add(memberIdx++, GcEventAttribute.DURATION, parallelGcScavenge);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, parallelGcScavenge);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelGcScavenge);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, parallelGcScavenge);

        // parallelNewGc starts at index 347.
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_STEALS, parallelNewGc, parallelNewGcDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS, parallelNewGc, parallelNewGcDetails);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, parallelNewGc, parallelNewGcDetails);
        add(memberIdx++, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, parallelNewGc, parallelNewGcDetails);
        add(memberIdx++, GcEventAttribute.FAILED_OVERFLOW_REFILLS, parallelNewGc, parallelNewGcDetails);
        add(memberIdx++, GcEventAttribute.FAILED_STEALS_WITH_YIELD, parallelNewGc, parallelNewGcDetails);
        add(memberIdx++, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, parallelNewGc, parallelNewGcDetails);
        add(memberIdx++, GcEventAttribute.PLABSIZE, parallelNewGc, parallelNewGcDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_PARALLEL_GC_THREADS, parallelNewGc, parallelNewGcDetails);
        // Generational subgroup of parallelNewGc, indices 356 to 365.
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_AFTER, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelNewGc, generational);
        add(memberIdx++, GcEventAttribute.CPU_TIME, parallelNewGc);
        add(memberIdx++, GcEventAttribute.DURATION, parallelNewGc);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, parallelNewGc);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelNewGc);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, parallelNewGc);

        // serialNewGc gets no path, so its BYTES_IN_* attributes (372 to 381) are direct members
        // and form no generational subgroup, unlike in tenuredGc below.
        add(memberIdx++, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_AFTER, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_BEFORE, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_AFTER, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_BEFORE, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_AFTER, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_BEFORE, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_AFTER, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_BEFORE, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_AFTER, serialNewGc);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_BEFORE, serialNewGc);
        add(memberIdx++, GcEventAttribute.CPU_TIME, serialNewGc);
        add(memberIdx++, GcEventAttribute.DURATION, serialNewGc);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, serialNewGc);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, serialNewGc);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, serialNewGc);

        // tenuredGc starts at index 387; the detail path applies through 400.
        add(memberIdx++, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.NR_OF_UNLOADED_CLASSES, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.USED_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_1_DURATION, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_1_CPU_TIME, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_2_DURATION, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_2_CPU_TIME, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_3_DURATION, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_3_CPU_TIME, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_4_DURATION, tenuredGc, tenuredGcDetails);
        add(memberIdx++, GcEventAttribute.PHASE_4_CPU_TIME, tenuredGc, tenuredGcDetails);
        // Generational subgroup of tenuredGc, indices 401 to 410, the last use of the generational
        // path.
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_AFTER, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_EDEN_BEFORE, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_AFTER, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_FROM_BEFORE, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_AFTER, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_OLD_BEFORE, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_AFTER, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_PERM_BEFORE, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_AFTER, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.BYTES_IN_TO_BEFORE, tenuredGc, generational);
        add(memberIdx++, GcEventAttribute.CPU_TIME, tenuredGc);
        add(memberIdx++, GcEventAttribute.DURATION, tenuredGc);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, tenuredGc);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, tenuredGc);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, tenuredGc);

        // allGenRefHandling starts at index 416. The 47-call list here repeats unchanged for the
        // old-generation, young-generation and partial groups, each 47 indices further on.
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_CLEARED, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_CLEARED, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFS_ALIVE, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFS_DEADS, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, allGenRefHandling);
        add(memberIdx++, GcEventAttribute.DURATION, allGenRefHandling);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, allGenRefHandling);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, allGenRefHandling);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, allGenRefHandling);

        // oldGenRefHandling starts at index 463.
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_CLEARED, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_CLEARED, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFS_ALIVE, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFS_DEADS, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, oldGenRefHandling);
        add(memberIdx++, GcEventAttribute.DURATION, oldGenRefHandling);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, oldGenRefHandling);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, oldGenRefHandling);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, oldGenRefHandling);

        // youngGenRefHandling starts at index 510.
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_CLEARED, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_CLEARED, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFS_ALIVE, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFS_DEADS, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, youngGenRefHandling);
        add(memberIdx++, GcEventAttribute.DURATION, youngGenRefHandling);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, youngGenRefHandling);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, youngGenRefHandling);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, youngGenRefHandling);

        // partialRefHandling starts at index 557.
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_CLEARED, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_CLEARED, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFS_ALIVE, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.JNIWEAK_REFS_DEADS, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_DURATION, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
        add(memberIdx++, GcEventAttribute.CPU_TIME, partialRefHandling);
        add(memberIdx++, GcEventAttribute.DURATION, partialRefHandling);
        add(memberIdx++, GcEventAttribute.PAGE_FAULTS, partialRefHandling);
        add(memberIdx++, GcEventAttribute.MAJOR_PAGE_FAULTS, partialRefHandling);
        add(memberIdx++, GcEventAttribute.MINOR_PAGE_FAULTS, partialRefHandling);

        // cmsAborted has only these two direct members, at 604 and 605, and none of the common
        // five.
        add(memberIdx++, GcEventAttribute.FULL_GCS_SINCE_CONC_GC, cmsAborted);
        add(memberIdx++, GcEventAttribute.FULL_GCS_BEFORE_COMPACTION, cmsAborted);

        // The only member of its group, at index 606.
        add(memberIdx++, GcEventAttribute.AVERAGE_PROMOTED, parallelSmallGcForcedFullGc);

        // Indices 607 to 609; after the last of these memberIdx is 610.
        add(memberIdx++, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, youngGenPromotionFailure);
        add(memberIdx++, GcEventAttribute.CAUSING_OBJECT_SIZE, youngGenPromotionFailure);
        add(memberIdx++, GcEventAttribute.FAILED_PROMOTIONS_COUNT, youngGenPromotionFailure);

        // indices 610 to 613 stay unused
        memberIdx = 614;
        // The counter resumes at 614, and these two statistics take 614 and 615. If the calls
        // above ever reached 614, these adds would overwrite those slots.
        add(memberIdx++, GcStatisticAttribute.PROMOTIONS_TO_OLD);
        add(memberIdx++, GcStatisticAttribute.SURVIVING_YOUNG);
        
        // Indices 616 to 619 are the only adds to other. With them in place, other is never empty,
        // so getGroups always appends it.
        add(memberIdx++, GcEventAttribute.SYSTEM_LOAD_1MIN_AVERAGE, other);
        add(memberIdx++, GcEventAttribute.SYSTEM_LOAD_5MIN_AVERAGE, other);
        add(memberIdx++, GcEventAttribute.SYSTEM_LOAD_15MIN_AVERAGE, other);
        add(memberIdx++, GcEventAttribute.VIRTUAL_CPU_UTILIZATION, other);

        // Indices 620 to 627. TIME_SINCE_LAST_CONC_GC at 627 fills the last slot of the
        // 628-element arrays.
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_YOUNG_DIFFERENCE);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_TO_DIFFERENCE);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_FROM_DIFFERENCE);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_EDEN_DIFFERENCE);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_OLD_DIFFERENCE);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_NON_PERM_DIFFERENCE);
        add(memberIdx++, GcStatisticAttribute.BYTES_IN_PERM_DIFFERENCE);
        add(memberIdx++, GcStatisticAttribute.TIME_SINCE_LAST_CONC_GC);
        // when adding to here, the array sizes in the class have to be increased!
    }
    // @formatter:on

    public static final Group[] getGroups(GcType type) {
        // The list is new on each call, but it holds the shared static Group objects, not copies;
        // callers reach their members only through the read-only views.
        final ArrayList<Group> result = new ArrayList<Group>();
        // These three top groups start the list for every type. The switch only appends after
        // them, except for GARBAGE_FIRST_GC, which drops one of them.
        result.add(allGenRefHandling);
        result.add(youngGenRefHandling);
        result.add(youngGenPromotionFailure);
        // type must not be null, because a switch on a null enum throws NullPointerException. A
        // value without a case takes the default branch and keeps only the three common groups
        // plus other. For PARALLEL_GC the result has seven groups, ending with
        // parallelSmallGcForcedFullGc and other.
        switch (type) {
        case PARALLEL_GC:
            result.add(parallelGcMarkSweep);
            result.add(parallelGcScavenge);
            result.add(parallelSmallGcForcedFullGc);
            break;
        case PARALLEL_OLD_GC:
            result.add(parallelGcParallelCompact);
            result.add(parallelGcScavenge);
            result.add(parallelSmallGcForcedFullGc);
            break;
        case SERIAL_GC:
            result.add(serialNewGc);
            result.add(tenuredGc);
            break;
        case PARALLEL_NEW_GC:
            result.add(parallelNewGc);
            result.add(tenuredGc);
            break;
        // CMS gets both young-collection groups, serialNewGc and parallelNewGc, along with
        // tenuredGc, every CMS phase and oldGenRefHandling: 14 groups, 15 with other.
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
            // ArrayList.remove(Object) matches by equals, which Group does not override, so this
            // removes that exact instance. partialRefHandling takes its role, but at the end of
            // the list, which gives 13 groups, 14 with other.
            result.remove(youngGenRefHandling);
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
        default:
            break;
        }
        // The emptiness test sees the complete static group, before any session filtering.
        if (!other.isEmpty()) {
            result.add(other);
        }
        // The array keeps the order of the add calls above, so callers receive the groups in that
        // order.
        return result.toArray(new Group[result.size()]);
    }

    /**
     * The groups of getGroups(type), each copied through applicableTo, so that only the time
     * series that apply to this session and GC type are listed. The static groups stay complete.
     */
    public static final Group[] getGroups(GcType type, ProfilingSession session) {
        // The groups are chosen before filtering, so a returned group, other included, can end up
        // with no members at all. Each call builds new Group objects.
        return Arrays.stream(getGroups(type)).map(g -> g.applicableTo(session, type)).toArray(Group[]::new);
    }

    /**
     * timeSeriesIdx must name a filled slot, 0 to 609 or 614 to 627. Slots 610 to 613 hold no
     * attribute, and an index outside the arrays throws ArrayIndexOutOfBoundsException. The nls
     * suppression covers the literal strings passed to I18n.
     */
    @SuppressWarnings("nls")
    public static String getDescriptionForTimeSeries(int timeSeriesIdx, ProfilingSession session) {
        final Attribute<?> attribute = ATTRIBUTE_FOR_TIMESERIES[timeSeriesIdx];
        final String group = GROUP_FOR_TIMESERIES[timeSeriesIdx];
        // With no group name the attribute's own short description is returned, as for every
        // statistic. Otherwise I18n formats the "{0} : {1}" pattern with the group name and the
        // description. For example, index 58 gives cmsAbortablePrecleaning's name, then the
        // CPU_TIME description. Index 54, a detail member, gets the same prefix.
        return group == null ? attribute.getShortDescription(session) : I18n.__t(I18n.TextType.XFLD,
            "Pair of group name and member name", "{0} : {1}",
            new Object[] { group, attribute.getShortDescription(session) });
    }

    /**
     * Statistic overload. It clears the group slot explicitly and touches no Group, so these
     * attributes are reachable only by index, never through getGroups.
     */
    private static void add(int timeSeriesIdx, GcStatisticAttribute attribute) {
        ATTRIBUTE_FOR_TIMESERIES[timeSeriesIdx] = attribute;
        GROUP_FOR_TIMESERIES[timeSeriesIdx] = null;
    }

    /**
     * Event overload. group must not be null, since its name is read right away. groupPath is
     * varargs: zero names make the index a direct member of group, and each further name walks to,
     * or creates, a subgroup one level deeper. Example: index 225 (BYTES_IN_EDEN_AFTER,
     * g1IncrementalGc, generational) stores g1IncrementalGc's name for 225, registers
     * g1IncrementalGc with root if it is new, finds or creates its generational subgroup and adds
     * 225 there.
     */
    private static void add(int timeSeriesIdx, GcEventAttribute attribute, Group group, String... groupPath) {
        ATTRIBUTE_FOR_TIMESERIES[timeSeriesIdx] = attribute;
        GROUP_FOR_TIMESERIES[timeSeriesIdx] = group.groupName;
        // This runs for every add of the group, so the identity check in addGroupIfMissing is what
        // keeps each group in root only once.
        root.addGroupIfMissing(group);
        Group current = group;
        // The static block passes at most one name, so at most one subgroup level is ever built
        // under a top group.
        for (String pathElement : groupPath) {
            current = current.addSubGroupIfMissing(pathElement);
        }
        // The static block uses each index only once, so no index ends up in two groups or twice
        // in one.
        current.addMember(timeSeriesIdx);
    }

    /**
     * Models a group of members or other groups, usually indicating a certain type of GC event, like CMS marking or
     * scavenge, etc.
     */
    public static class Group {
        /**
         * Key for the name match in addSubGroupIfMissing, and the prefix that
         * getDescriptionForTimeSeries shows.
         */
        private final String groupName;
        /**
         * Indices into ATTRIBUTE_FOR_TIMESERIES, in the order of the add calls.
         */
        private ArrayList<Integer> members;
        /**
         * Child groups in creation order. For the static groups these are the detail and
         * generational subgroups; for root they are the top groups.
         */
        private ArrayList<Group> subGroups;

        /**
         * Private, so groups come into being only here: as the static fields, as subgroups made by
         * addSubGroupIfMissing, or as filtered copies.
         */
        private Group(String groupName) {
            this.groupName = groupName;
            this.members = new ArrayList<Integer>();
            this.subGroups = new ArrayList<Group>();
        }

        /**
         * Keeps the given lists rather than copying them; applicableTo passes fresh lists.
         */
        private Group(String name, ArrayList<Integer> applMembers, ArrayList<Group> applSubGroups) {
            this.groupName = name;
            this.members = applMembers;
            this.subGroups = applSubGroups;
        }

        /**
         * Returns a new group with the same name that keeps only the members whose attribute is
         * applicable for this session and GC type, with every subgroup filtered the same way.
         * Subgroups left empty are still included.
         */
        public Group applicableTo(ProfilingSession session, GcType gcType) {
            // The boxed Integer is cast to int to index the array, and each attribute's value
            // element decides whether the member stays. Member order is kept. The result is
            // wrapped in a new ArrayList because Collectors.toList promises no particular list
            // type.
            ArrayList<Integer> applMembers = new ArrayList<>(members.stream().filter(
                m -> ATTRIBUTE_FOR_TIMESERIES[(int) m].getValueElement().isApplicable(session, gcType)).collect(Collectors.toList()));
            // Recurses into every subgroup. The static trees are at most two levels deep, so the
            // recursion stays shallow.
            ArrayList<Group> applSubGroups = new ArrayList<>(subGroups.stream().map(
                g -> g.applicableTo(session, gcType)).collect(Collectors.toList()));
            // The copy shares no list with this group, so later changes to either one are not seen
            // in the other.
            return new Group(groupName, applMembers, applSubGroups);
        }

        /**
         * No duplicate check; a repeated index would be listed twice.
         */
        private void addMember(int timeSeriesIndex) {
            members.add(timeSeriesIndex);
        }

        /**
         * contains relies on equals, which Group does not override, so the check is by identity.
         * Two distinct groups with the same name would both be kept, whereas addSubGroupIfMissing
         * matches by name.
         */
        private void addGroupIfMissing(Group subGroup) {
            if (!subGroups.contains(subGroup)) {
                subGroups.add(subGroup);
            }
        }

        /**
         * Returns the first subgroup with an equal name, so every add that passes the same path
         * text lands in one subgroup. Otherwise it appends a new empty subgroup and returns it,
         * which is what the first detail add of each group does.
         */
        private Group addSubGroupIfMissing(String subGroupName) {
            for (Group subGroup : subGroups) {
                if (subGroup.groupName.equals(subGroupName)) {
                    return subGroup;
                }
            }
            final Group result = new Group(subGroupName);
            subGroups.add(result);
            return result;
        }

        public String getName() {
            return groupName;
        }

        /**
         * A read-only view of the live list, not a snapshot. Callers cannot change it, but they
         * would see any later addition.
         */
        public List<Integer> getMembers() {
            return Collections.unmodifiableList(members);
        }

        /**
         * A read-only view like getMembers; the subgroups it returns can themselves still be
         * filtered with applicableTo.
         */
        public List<Group> getSubGroups() {
            return Collections.unmodifiableList(subGroups);
        }

        /**
         * A group whose subgroups are all empty still counts as non-empty, and applicableTo can
         * produce such groups.
         */
        public boolean isEmpty() {
            return members.isEmpty() && subGroups.isEmpty();
        }
    }
}
