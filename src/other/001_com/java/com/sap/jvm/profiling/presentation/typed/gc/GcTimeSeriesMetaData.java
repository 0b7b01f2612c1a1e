/*
 * Maps each numeric GC time-series index to the attribute it measures and, for event attributes,
 * to a named group, and builds from these a tree of groups for display. During class
 * initialization the static block calls one of two add overloads for each index. Statistic
 * attributes only fill the attribute array. Event attributes also record their group name and
 * become members of a group or of a named subgroup under it. getGroups picks the groups that fit a
 * GC type and returns filtered copies made by Group.applicableTo, and getDescriptionForTimeSeries
 * turns one index into a label, prefixing the group name for event attributes.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * All state here is static and is filled during class initialization. Java runs static field
 * initializers and static blocks in textual order, so the two arrays, root, every group field and
 * every detail string must stay declared above the static block; declared after it, they would
 * still be null when add runs and mainGroup.groupName would throw.
 */
public class GcTimeSeriesMetaData {
  // $JL-EXC$

  public static final Attribute<?>[] ATTRIBUTE_FOR_TIMESERIES = new Attribute<?>[717];
  /**
   * Parallel to ATTRIBUTE_FOR_TIMESERIES. Holds the name of the top-level group an event attribute
   * was registered under, or null for statistic attributes; getDescriptionForTimeSeries uses that
   * null to decide whether to prefix a group name. Only the main group's name is stored, so detail
   * and generational subgroup names never appear in a label.
   */
  private static final String[] GROUP_FOR_TIMESERIES = new String[717];
  /**
   * Collects each top-level group passed to the event add overload, once per group object.
   * getGroups does not walk this tree but lists its groups explicitly, so a new group field must
   * be registered in the static block and also added to the fitting switch case in getGroups
   * before it can be returned.
   */
  private static final Group root = new Group("events root"); // $JL-I18N$

  /**
   * Most phases are represented by a Group field paired with a detail string, and both are built
   * from the same GcEventType short description. The detail subgroup that add creates under the
   * group therefore carries the same text as the group itself. Attributes passed with the detail
   * string land in that subgroup, and the rest go directly into the group.
   */
  private static Group classunloadingPhase1 = new Group(GcEventType.CLASSUNLOADING_PHASE1 // $JL-I18N$
      .getShortDescrDisplay());
  private static String classunloadingPhase1Details = GcEventType.CLASSUNLOADING_PHASE1
      .getShortDescrDisplay();

  private static Group classunloadingPhase2 = new Group(GcEventType.CLASSUNLOADING_PHASE2 // $JL-I18N$
      .getShortDescrDisplay());
  private static String classunloadingPhase2Details = GcEventType.CLASSUNLOADING_PHASE2
      .getShortDescrDisplay();

  private static Group cmsAbortablePrecleaning = new Group(GcEventType.CMS_ABORTABLE_PRECLEANING // $JL-I18N$
      .getShortDescrDisplay());
  private static String cmsAbortablePrecleaningDetails = GcEventType.CMS_ABORTABLE_PRECLEANING
      .getShortDescrDisplay();

  private static Group cmsFinalMarking = new Group(GcEventType.CMS_FINAL_MARKING // $JL-I18N$
      .getShortDescrDisplay()); // $JL-I18N$
  private static String cmsFinalMarkingDetails = GcEventType.CMS_FINAL_MARKING
      .getShortDescrDisplay();

  private static Group cmsInitialMarking = new Group(GcEventType.CMS_INITIAL_MARKING // $JL-I18N$
      .getShortDescrDisplay());
  private static String cmsInitialMarkingDetails = GcEventType.CMS_INITIAL_MARKING
      .getShortDescrDisplay();

  private static Group cmsMarking = new Group(GcEventType.CMS_MARKING // $JL-I18N$
      .getShortDescrDisplay());
  private static String cmsMarkingDetails = GcEventType.CMS_MARKING
      .getShortDescrDisplay();

  private static Group cmsPrecleaning = new Group(GcEventType.CMS_PRECLEANING // $JL-I18N$
      .getShortDescrDisplay());
  private static String cmsPrecleaningDetails = GcEventType.CMS_PRECLEANING
      .getShortDescrDisplay();

  private static Group cmsSweeping = new Group(GcEventType.CMS_SWEEPING // $JL-I18N$
      .getShortDescrDisplay());
  private static String cmsSweepingDetails = GcEventType.CMS_SWEEPING
      .getShortDescrDisplay();

  /**
   * g1BitmapClearing has no detail string, so add places all of its attributes directly in the
   * group. The same holds for the other groups declared without one, such as g1ConcurrentCleanup,
   * g1Counting, g1InitialMarking, g1Marking and g1RootScanning.
   */
  private static Group g1BitmapClearing = new Group(GcEventType.G1_BITMAP_CLEARING // $JL-I18N$
      .getShortDescrDisplay());

  private static Group g1Cleanup = new Group(GcEventType.G1_CLEANUP // $JL-I18N$
      .getShortDescrDisplay());
  private static String g1CleanupDetails = GcEventType.G1_CLEANUP // $JL-I18N$
      .getShortDescrDisplay();

  private static Group g1EmptyRegionsReclaim = new Group(GcEventType.G1_EMPTY_REGIONS_RECLAIM // $JL-I18N$
      .getShortDescrDisplay());
  private static String g1EmptyRegionsReclaimDetails = GcEventType.G1_EMPTY_REGIONS_RECLAIM // $JL-I18N$
      .getShortDescrDisplay();

  private static Group g1ConcurrentCleanup = new Group(GcEventType.G1_CONCURRENT_CLEANUP // $JL-I18N$
      .getShortDescrDisplay());

  private static Group g1Counting = new Group(GcEventType.G1_COUNTING // $JL-I18N$
      .getShortDescrDisplay());

  private static Group g1FinalMarking = new Group(GcEventType.G1_FINAL_MARKING // $JL-I18N$
      .getShortDescrDisplay());
  private static String g1FinalMarkingDetails = GcEventType.G1_FINAL_MARKING // $JL-I18N$
      .getShortDescrDisplay();

  private static Group g1InitialMarking = new Group(GcEventType.G1_INITIAL_MARKING // $JL-I18N$
      .getShortDescrDisplay());

  private static Group g1Marking = new Group(GcEventType.G1_MARKING // $JL-I18N$
      .getShortDescrDisplay());

  private static Group g1IncrementalGc = new Group(GcEventType.G1_INCREMENTAL_GC // $JL-I18N$
      .getShortDescrDisplay());
  private static String g1IncrementalGcDetails = GcEventType.G1_INCREMENTAL_GC // $JL-I18N$
      .getShortDescrDisplay();

  private static Group g1MarkSweepGc = new Group(GcEventType.G1_MARK_SWEEP_GC // $JL-I18N$
      .getShortDescrDisplay());
  private static String g1MarkSweepGcDetails = GcEventType.G1_MARK_SWEEP_GC // $JL-I18N$
      .getShortDescrDisplay();

  /**
   * g1ParallelFullGc is the alternative to g1MarkSweepGc above; getGroups returns exactly one of
   * the two for a G1 session, depending on the session's gcStatisticVersion.
   */
  private static Group g1ParallelFullGc = new Group(GcEventType.G1_PARALLEL_FULL_GC // $JL-I18N$
      .getShortDescrDisplay());
  private static String g1ParallelFullGcDetails = GcEventType.G1_PARALLEL_FULL_GC // $JL-I18N$
      .getShortDescrDisplay();

  private static Group g1RootScanning = new Group(GcEventType.G1_ROOT_SCANNING // $JL-I18N$
      .getShortDescrDisplay());


  private static Group parallelGcMarkSweep = new Group(GcEventType.PARALLEL_GC_MARK_SWEEP // $JL-I18N$
      .getShortDescrDisplay());
  private static String parallelGcMarkSweepDetails = GcEventType.PARALLEL_GC_MARK_SWEEP // $JL-I18N$
      .getShortDescrDisplay();

  private static Group parallelGcParallelCompact = new Group(GcEventType.PARALLEL_GC_PARALLEL_COMPACT // $JL-I18N$
      .getShortDescrDisplay());
  private static String parallelGcParallelCompactDetails = GcEventType.PARALLEL_GC_PARALLEL_COMPACT // $JL-I18N$
      .getShortDescrDisplay();

  private static Group parallelGcScavenge = new Group(GcEventType.PARALLEL_GC_SCAVENGE // $JL-I18N$
      .getShortDescrDisplay());
  private static String parallelGcScavengeDetails = GcEventType.PARALLEL_GC_SCAVENGE // $JL-I18N$
      .getShortDescrDisplay();

  private static Group parallelNewGc = new Group(GcEventType.PARALLEL_NEW_GC // $JL-I18N$
      .getShortDescrDisplay());
  private static String parallelNewGcDetails = GcEventType.PARALLEL_NEW_GC
      .getShortDescrDisplay();

  private static Group serialNewGc = new Group(GcEventType.SERIAL_NEW_GC // $JL-I18N$
      .getShortDescrDisplay());

  private static Group tenuredGc = new Group(GcEventType.TENURED_GC // $JL-I18N$
      .getShortDescrDisplay());
  private static String tenuredGcDetails = GcEventType.TENURED_GC // $JL-I18N$
      .getShortDescrDisplay();

  /**
   * allGenRefHandling is added first by getGroups and is never removed afterwards, so it is the
   * one reference handling group present for every GC type.
   */
  private static Group allGenRefHandling = new Group(GcEventType.ALL_GEN_REF_HANDLING // $JL-I18N$
      .getShortDescrDisplay());
  private static String allGenRefHandlingDetails = GcEventType.ALL_GEN_REF_HANDLING // $JL-I18N$
      .getShortDescrDisplay();

  private static Group oldGenRefHandling = new Group(GcEventType.OLD_GEN_REF_HANDLING // $JL-I18N$
      .getShortDescrDisplay());
  private static String oldGenRefHandlingDetails = GcEventType.OLD_GEN_REF_HANDLING // $JL-I18N$
      .getShortDescrDisplay();

  private static Group youngGenRefHandling = new Group(GcEventType.YOUNG_GEN_REF_HANDLING // $JL-I18N$
      .getShortDescrDisplay());
  private static String youngGenRefHandlingDetails = GcEventType.YOUNG_GEN_REF_HANDLING // $JL-I18N$
      .getShortDescrDisplay();

  private static Group partialRefHandling = new Group(GcEventType.PARTIAL_REF_HANDLING // $JL-I18N$
      .getShortDescrDisplay());
  private static String partialRefHandlingDetails = GcEventType.PARTIAL_REF_HANDLING // $JL-I18N$
      .getShortDescrDisplay();

  /**
   * cmsAborted, parallelSmallGcForcedFullGc and youngGenPromotionFailure hold only two, one and
   * three attributes, all as direct members. None of them gets the CPU time, duration and
   * page-fault series that the phase groups end with.
   */
  private static Group cmsAborted = new Group(GcEventType.CMS_ABORTED
      .getShortDescrDisplay());

  private static Group parallelSmallGcForcedFullGc = new Group(GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC
      .getShortDescrDisplay());

  private static Group youngGenPromotionFailure = new Group(GcEventType.YOUNG_GEN_PROMOTION_FAILURE
      .getShortDescrDisplay());

  /**
   * Shared subgroup name under which the eden, from, old, perm and to byte counts of several
   * collections are filed. addSubGroupIfMissing searches only the children of the group it is
   * called on, so each main group gets its own subgroup with this name, and repeated calls for the
   * same main group reuse the first one created.
   */
  private static String generational = I18n._tss(
      I18n.TextType.XFLD,
      "GarbageCollection event/phase",
      "Generational"); // $JL-I18N$

  /**
   * Catch-all group for the system load averages and virtual CPU utilization at 704 to 707, all
   * stored as direct members. getGroups appends it last for every GC type once it has members,
   * which the static block ensures before any method of this class can run.
   */
  private static Group other = new Group(I18n._ts(
      I18n.TextType.XFLD,
      "Other attributes"));

  static {
    // Indices 0 to 74 are whole-collection statistic attributes. This add overload stores them
    // without a group, so none of them is a member of any group returned by getGroups, and their
    // labels from getDescriptionForTimeSeries carry no prefix.
    add(0, GcStatisticAttribute.CPU_TIME);
    add(1, GcStatisticAttribute.DURATION);
    add(2, GcStatisticAttribute.PAGE_FAULTS);
    add(3, GcStatisticAttribute.MAJOR_PAGE_FAULTS);
    add(4, GcStatisticAttribute.MINOR_PAGE_FAULTS);
    add(5, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_AFTER_GC);
    add(6, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_BEFORE_GC);
    add(7, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_AFTER_GC);
    add(8, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_BEFORE_GC);
    add(9, GcStatisticAttribute.ALLOCATION_GOAL);
    add(10, GcStatisticAttribute.MAX_PAUSE_TIME);
    add(11, GcStatisticAttribute.GC_NR);
    add(12, GcStatisticAttribute.BYTES_IN_EDEN_AFTER_GC);
    add(13, GcStatisticAttribute.BYTES_IN_EDEN_BEFORE_GC);
    add(14, GcStatisticAttribute.BYTES_WASTED_BY_TLABS_BEFORE_GC);
    add(15, GcStatisticAttribute.BYTES_IN_FROM_AFTER_GC);
    add(16, GcStatisticAttribute.BYTES_IN_FROM_BEFORE_GC);
    add(17, GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC);
    add(18, GcStatisticAttribute.BYTES_IN_OLD_BEFORE_GC);
    add(19, GcStatisticAttribute.BYTES_IN_TO_AFTER_GC);
    add(20, GcStatisticAttribute.BYTES_IN_TO_BEFORE_GC);
    add(21, GcStatisticAttribute.BYTES_IN_NON_PERM_AFTER_GC);
    add(22, GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_GC);
    add(23, GcStatisticAttribute.BYTES_IN_PERM_AFTER_GC);
    add(24, GcStatisticAttribute.BYTES_IN_PERM_BEFORE_GC);
    add(25, GcStatisticAttribute.BYTES_IN_CLASS_SPACE_AFTER_GC);
    add(26, GcStatisticAttribute.BYTES_IN_CLASS_SPACE_BEFORE_GC);
    add(27, GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC);
    add(28, GcStatisticAttribute.BYTES_IN_YOUNG_BEFORE_GC);
    add(29, GcStatisticAttribute.COMMITTED_BYTES_IN_EDEN_AFTER_GC);
    add(30, GcStatisticAttribute.COMMITTED_BYTES_IN_EDEN_BEFORE_GC);
    add(31, GcStatisticAttribute.COMMITTED_BYTES_IN_FROM_AFTER_GC);
    add(32, GcStatisticAttribute.COMMITTED_BYTES_IN_FROM_BEFORE_GC);
    add(33, GcStatisticAttribute.COMMITTED_BYTES_IN_OLD_AFTER_GC);
    add(34, GcStatisticAttribute.COMMITTED_BYTES_IN_OLD_BEFORE_GC);
    add(35, GcStatisticAttribute.COMMITTED_BYTES_IN_TO_AFTER_GC);
    add(36, GcStatisticAttribute.COMMITTED_BYTES_IN_TO_BEFORE_GC);
    add(37, GcStatisticAttribute.COMMITTED_BYTES_IN_YOUNG_AFTER_GC);
    add(38, GcStatisticAttribute.COMMITTED_BYTES_IN_YOUNG_BEFORE_GC);
    add(39, GcStatisticAttribute.COMMITTED_BYTES_IN_NON_PERM_AFTER_GC);
    add(40, GcStatisticAttribute.COMMITTED_BYTES_IN_NON_PERM_BEFORE_GC);
    add(41, GcStatisticAttribute.COMMITTED_BYTES_IN_PERM_AFTER_GC);
    add(42, GcStatisticAttribute.COMMITTED_BYTES_IN_PERM_BEFORE_GC);
    add(43, GcStatisticAttribute.COMMITTED_BYTES_IN_CLASS_SPACE_AFTER_GC);
    add(44, GcStatisticAttribute.COMMITTED_BYTES_IN_CLASS_SPACE_BEFORE_GC);
    add(45, GcStatisticAttribute.MAX_OLD_GEN_SIZE);
    add(46, GcStatisticAttribute.MAX_PERM_GEN_SIZE);
    add(47, GcStatisticAttribute.MAX_CLASS_SPACE_SIZE);
    add(48, GcStatisticAttribute.MAX_NON_PERM_GEN_SIZE);
    add(49, GcStatisticAttribute.MAX_YOUNG_GEN_SIZE);
    add(50, GcStatisticAttribute.TENURING_THRESHOLD);
    add(51, GcStatisticAttribute.NR_OF_THREADS);
    add(52, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_OLD);
    add(53, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_PERM);
    add(54, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY);
    add(55, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY);
    add(56, GcStatisticAttribute.NR_OF_SCAVENGE_THREADS);
    add(57, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY);
    add(58, GcStatisticAttribute.COMMITTED_REGIONS_BEFORE_GC);
    add(59, GcStatisticAttribute.COMMITTED_REGIONS_AFTER_GC);
    add(60, GcStatisticAttribute.FREE_REGIONS_BEFORE_GC);
    add(61, GcStatisticAttribute.FREE_REGIONS_AFTER_GC);
    add(62, GcStatisticAttribute.HUMONGOUS_REGIONS_BEFORE_GC);
    add(63, GcStatisticAttribute.HUMONGOUS_REGIONS_AFTER_GC);
    add(64, GcStatisticAttribute.HUMONGOUS_START_REGIONS_BEFORE_GC);
    add(65, GcStatisticAttribute.HUMONGOUS_START_REGIONS_AFTER_GC);
    add(66, GcStatisticAttribute.YOUNG_REGIONS_BEFORE_GC);
    add(67, GcStatisticAttribute.YOUNG_REGIONS_AFTER_GC);
    add(68, GcStatisticAttribute.SURVIVOR_REGIONS_BEFORE_GC);
    add(69, GcStatisticAttribute.SURVIVOR_REGIONS_AFTER_GC);
    add(70, GcStatisticAttribute.YOUNG_LIST_TARGET_REGIONS_BEFORE_GC);
    add(71, GcStatisticAttribute.YOUNG_LIST_TARGET_REGIONS_AFTER_GC);
    add(72, GcStatisticAttribute.YOUNG_LIST_MAXIMUM_REGIONS_BEFORE_GC);
    add(73, GcStatisticAttribute.YOUNG_LIST_MAXIMUM_REGIONS_AFTER_GC);
    add(74, GcStatisticAttribute.NR_OF_COMPACT_THREADS);

    // From here on, each event phase gets a contiguous index range. For class unloading phase 1,
    // the first call with the detail string creates a same-named subgroup under
    // classunloadingPhase1 and puts 75 in it. Calls 76 to 78 find that subgroup by name and append
    // to it. Indices 79 to 83 have no detail string, so they go straight into
    // classunloadingPhase1. Every phase range from here through 691 ends with these same five CPU
    // time, duration and page-fault series.
    add(75, GcEventAttribute.NR_OF_NON_ARRAY_CLASSES_BEFORE, classunloadingPhase1, classunloadingPhase1Details);
    add(76, GcEventAttribute.NR_OF_NON_ARRAY_CLASSES_AFTER, classunloadingPhase1, classunloadingPhase1Details);
    add(77, GcEventAttribute.NR_OF_ARRAY_CLASSES_BEFORE, classunloadingPhase1, classunloadingPhase1Details);
    add(78, GcEventAttribute.NR_OF_ARRAY_CLASSES_AFTER, classunloadingPhase1, classunloadingPhase1Details);
    add(79, GcEventAttribute.CPU_TIME, classunloadingPhase1);
    add(80, GcEventAttribute.DURATION, classunloadingPhase1);
    add(81, GcEventAttribute.PAGE_FAULTS, classunloadingPhase1);
    add(82, GcEventAttribute.MAJOR_PAGE_FAULTS, classunloadingPhase1);
    add(83, GcEventAttribute.MINOR_PAGE_FAULTS, classunloadingPhase1);

    // Phase 2 puts metaspace and class space, used and committed, before and after, at 84 to 91 in
    // its detail subgroup. CPU_TIME and the following constants are the same GcEventAttribute
    // objects already used for phase 1; only the index and the group tell the series apart.
    add(84, GcEventAttribute.METASPACE_USED_BEFORE, classunloadingPhase2, classunloadingPhase2Details);
    add(85, GcEventAttribute.METASPACE_USED_AFTER, classunloadingPhase2, classunloadingPhase2Details);
    add(86, GcEventAttribute.METASPACE_COMMITTED_BEFORE, classunloadingPhase2, classunloadingPhase2Details);
    add(87, GcEventAttribute.METASPACE_COMMITTED_AFTER, classunloadingPhase2, classunloadingPhase2Details);
    add(88, GcEventAttribute.CLASS_SPACE_USED_BEFORE, classunloadingPhase2, classunloadingPhase2Details);
    add(89, GcEventAttribute.CLASS_SPACE_USED_AFTER, classunloadingPhase2, classunloadingPhase2Details);
    add(90, GcEventAttribute.CLASS_SPACE_COMMITTED_BEFORE, classunloadingPhase2, classunloadingPhase2Details);
    add(91, GcEventAttribute.CLASS_SPACE_COMMITTED_AFTER, classunloadingPhase2, classunloadingPhase2Details);
    add(92, GcEventAttribute.CPU_TIME, classunloadingPhase2);
    add(93, GcEventAttribute.DURATION, classunloadingPhase2);
    add(94, GcEventAttribute.PAGE_FAULTS, classunloadingPhase2);
    add(95, GcEventAttribute.MAJOR_PAGE_FAULTS, classunloadingPhase2);
    add(96, GcEventAttribute.MINOR_PAGE_FAULTS, classunloadingPhase2);

    // CMS abortable precleaning, 97 to 105. Its four detail attributes are the same ones
    // registered for plain CMS precleaning at 155 to 158, but each registration gets its own index
    // and label prefix.
    add(97, GcEventAttribute.NR_OF_CARDS_CLEANED, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
    add(98, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
    add(99, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
    add(100, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, cmsAbortablePrecleaning, cmsAbortablePrecleaningDetails);
    add(101, GcEventAttribute.CPU_TIME, cmsAbortablePrecleaning);
    add(102, GcEventAttribute.DURATION, cmsAbortablePrecleaning);
    add(103, GcEventAttribute.PAGE_FAULTS, cmsAbortablePrecleaning);
    add(104, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsAbortablePrecleaning);
    add(105, GcEventAttribute.MINOR_PAGE_FAULTS, cmsAbortablePrecleaning);

    // CMS final marking has the largest CMS detail block, 106 to 125. It holds thread, card and
    // class-unload counts, then duration and CPU time pairs for remarking, class unloading, symbol
    // unloading and reference handling and enqueueing, and then the work-stealing and
    // overflow-refill counters.
    add(106, GcEventAttribute.NR_OF_THREADS, cmsFinalMarking, cmsFinalMarkingDetails);
    add(107, GcEventAttribute.NR_OF_CARDS_CLEANED, cmsFinalMarking, cmsFinalMarkingDetails);
    add(108, GcEventAttribute.NR_OF_ARRAY_CLASSES_UNLOADED, cmsFinalMarking, cmsFinalMarkingDetails);
    add(109, GcEventAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED, cmsFinalMarking, cmsFinalMarkingDetails);
    add(110, GcEventAttribute.REMARKING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
    add(111, GcEventAttribute.REMARKING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
    add(112, GcEventAttribute.CLASS_UNLOADING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
    add(113, GcEventAttribute.CLASS_UNLOADING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
    add(114, GcEventAttribute.SYMBOL_UNLOADING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
    add(115, GcEventAttribute.SYMBOL_UNLOADING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
    add(116, GcEventAttribute.REFERENCE_HANDLING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
    add(117, GcEventAttribute.REFERENCE_HANDLING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
    add(118, GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, cmsFinalMarking, cmsFinalMarkingDetails);
    add(119, GcEventAttribute.REFERENCE_ENQUEUEING_CPU_TIME, cmsFinalMarking, cmsFinalMarkingDetails);
    add(120, GcEventAttribute.SUCCESSFUL_STEALS, cmsFinalMarking, cmsFinalMarkingDetails);
    add(121, GcEventAttribute.FAILED_STEALS, cmsFinalMarking, cmsFinalMarkingDetails);
    add(122, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, cmsFinalMarking, cmsFinalMarkingDetails);
    add(123, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, cmsFinalMarking, cmsFinalMarkingDetails);
    add(124, GcEventAttribute.FAILED_OVERFLOW_REFILLS, cmsFinalMarking, cmsFinalMarkingDetails);
    add(125, GcEventAttribute.FAILED_STEALS_WITH_YIELD, cmsFinalMarking, cmsFinalMarkingDetails);
    add(126, GcEventAttribute.CPU_TIME, cmsFinalMarking);
    add(127, GcEventAttribute.DURATION, cmsFinalMarking);
    add(128, GcEventAttribute.PAGE_FAULTS, cmsFinalMarking);
    add(129, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsFinalMarking);
    add(130, GcEventAttribute.MINOR_PAGE_FAULTS, cmsFinalMarking);

    // CMS initial marking, 131 to 142. The detail block records old generation and perm sizes and
    // class counts before the five common series.
    add(131, GcEventAttribute.NR_OF_THREADS, cmsInitialMarking, cmsInitialMarkingDetails);
    add(132, GcEventAttribute.BYTES_IN_OLD, cmsInitialMarking, cmsInitialMarkingDetails);
    add(133, GcEventAttribute.COMMITTED_BYTES_IN_OLD, cmsInitialMarking, cmsInitialMarkingDetails);
    add(134, GcEventAttribute.PERM_USED, cmsInitialMarking, cmsInitialMarkingDetails);
    add(135, GcEventAttribute.PERM_COMMITTED, cmsInitialMarking, cmsInitialMarkingDetails);
    add(136, GcEventAttribute.NR_OF_NON_ARRAY_CLASSES, cmsInitialMarking, cmsInitialMarkingDetails);
    add(137, GcEventAttribute.NR_OF_ARRAY_CLASSES, cmsInitialMarking, cmsInitialMarkingDetails);
    add(138, GcEventAttribute.CPU_TIME, cmsInitialMarking);
    add(139, GcEventAttribute.DURATION, cmsInitialMarking);
    add(140, GcEventAttribute.PAGE_FAULTS, cmsInitialMarking);
    add(141, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsInitialMarking);
    add(142, GcEventAttribute.MINOR_PAGE_FAULTS, cmsInitialMarking);

    // CMS marking, 143 to 154. The stealing and overflow-refill counters and the GC thread count
    // go into the detail subgroup.
    add(143, GcEventAttribute.SUCCESSFUL_STEALS, cmsMarking, cmsMarkingDetails);
    add(144, GcEventAttribute.FAILED_STEALS, cmsMarking, cmsMarkingDetails);
    add(145, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, cmsMarking, cmsMarkingDetails);
    add(146, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, cmsMarking, cmsMarkingDetails);
    add(147, GcEventAttribute.FAILED_OVERFLOW_REFILLS, cmsMarking, cmsMarkingDetails);
    add(148, GcEventAttribute.FAILED_STEALS_WITH_YIELD, cmsMarking, cmsMarkingDetails);
    add(149, GcEventAttribute.NR_OF_GC_THREADS, cmsMarking, cmsMarkingDetails);
    add(150, GcEventAttribute.CPU_TIME, cmsMarking);
    add(151, GcEventAttribute.DURATION, cmsMarking);
    add(152, GcEventAttribute.PAGE_FAULTS, cmsMarking);
    add(153, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsMarking);
    add(154, GcEventAttribute.MINOR_PAGE_FAULTS, cmsMarking);

    // CMS precleaning, 155 to 163. It has the same four detail attributes as abortable
    // precleaning, under its own group and indices.
    add(155, GcEventAttribute.NR_OF_CARDS_CLEANED, cmsPrecleaning, cmsPrecleaningDetails);
    add(156, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsPrecleaning, cmsPrecleaningDetails);
    add(157, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, cmsPrecleaning, cmsPrecleaningDetails);
    add(158, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, cmsPrecleaning, cmsPrecleaningDetails);
    add(159, GcEventAttribute.CPU_TIME, cmsPrecleaning);
    add(160, GcEventAttribute.DURATION, cmsPrecleaning);
    add(161, GcEventAttribute.PAGE_FAULTS, cmsPrecleaning);
    add(162, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsPrecleaning);
    add(163, GcEventAttribute.MINOR_PAGE_FAULTS, cmsPrecleaning);

    // CMS sweeping, 164 to 178. Ten detail attributes cover allocation, freeing, promotion and
    // fragmentation figures for the old and perm areas.
    add(164, GcEventAttribute.BYTES_ALLOCATED_IN_OLD, cmsSweeping, cmsSweepingDetails);
    add(165, GcEventAttribute.BYTES_ALLOCATED_IN_PERM, cmsSweeping, cmsSweepingDetails);
    add(166, GcEventAttribute.BYTES_FREED_IN_OLD, cmsSweeping, cmsSweepingDetails);
    add(167, GcEventAttribute.BYTES_FREED_IN_PERM, cmsSweeping, cmsSweepingDetails);
    add(168, GcEventAttribute.BYTES_PROMOTED_TO_OLD, cmsSweeping, cmsSweepingDetails);
    add(169, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, cmsSweeping, cmsSweepingDetails);
    add(170, GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD, cmsSweeping, cmsSweepingDetails);
    add(171, GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD, cmsSweeping, cmsSweepingDetails);
    add(172, GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM, cmsSweeping, cmsSweepingDetails);
    add(173, GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM, cmsSweeping, cmsSweepingDetails);
    add(174, GcEventAttribute.CPU_TIME, cmsSweeping);
    add(175, GcEventAttribute.DURATION, cmsSweeping);
    add(176, GcEventAttribute.PAGE_FAULTS, cmsSweeping);
    add(177, GcEventAttribute.MAJOR_PAGE_FAULTS, cmsSweeping);
    add(178, GcEventAttribute.MINOR_PAGE_FAULTS, cmsSweeping);

    // G1 bitmap clearing, 179 to 185. With no detail string, all seven series are direct members
    // of g1BitmapClearing.
    add(179, GcEventAttribute.CLEARED_BITMAP_BYTES, g1BitmapClearing);
    add(180, GcEventAttribute.YIELD_COUNT, g1BitmapClearing);
    add(181, GcEventAttribute.CPU_TIME, g1BitmapClearing);
    add(182, GcEventAttribute.DURATION, g1BitmapClearing);
    add(183, GcEventAttribute.PAGE_FAULTS, g1BitmapClearing);
    add(184, GcEventAttribute.MAJOR_PAGE_FAULTS, g1BitmapClearing);
    add(185, GcEventAttribute.MINOR_PAGE_FAULTS, g1BitmapClearing);

    // G1 cleanup, 186 to 195, and G1 empty regions reclaim, 196 to 205 below, register the same
    // five detail attributes in the same order, each under its own group and index range.
    add(186, GcEventAttribute.NR_OF_GC_THREADS, g1Cleanup, g1CleanupDetails);
    add(187, GcEventAttribute.BYTES_IN_NON_PERM_BEFORE, g1Cleanup, g1CleanupDetails);
    add(188, GcEventAttribute.LIVE_BYTES_IN_NON_PERM, g1Cleanup, g1CleanupDetails);
    add(189, GcEventAttribute.GARBAGE_REGION_COUNT, g1Cleanup, g1CleanupDetails);
    add(190, GcEventAttribute.BYTES_IN_GARBAGE_REGIONS, g1Cleanup, g1CleanupDetails);
    add(191, GcEventAttribute.CPU_TIME, g1Cleanup);
    add(192, GcEventAttribute.DURATION, g1Cleanup);
    add(193, GcEventAttribute.PAGE_FAULTS, g1Cleanup);
    add(194, GcEventAttribute.MAJOR_PAGE_FAULTS, g1Cleanup);
    add(195, GcEventAttribute.MINOR_PAGE_FAULTS, g1Cleanup);

    add(196, GcEventAttribute.NR_OF_GC_THREADS, g1EmptyRegionsReclaim, g1EmptyRegionsReclaimDetails);
    add(197, GcEventAttribute.BYTES_IN_NON_PERM_BEFORE, g1EmptyRegionsReclaim, g1EmptyRegionsReclaimDetails);
    add(198, GcEventAttribute.LIVE_BYTES_IN_NON_PERM, g1EmptyRegionsReclaim, g1EmptyRegionsReclaimDetails);
    add(199, GcEventAttribute.GARBAGE_REGION_COUNT, g1EmptyRegionsReclaim, g1EmptyRegionsReclaimDetails);
    add(200, GcEventAttribute.BYTES_IN_GARBAGE_REGIONS, g1EmptyRegionsReclaim, g1EmptyRegionsReclaimDetails);
    add(201, GcEventAttribute.CPU_TIME, g1EmptyRegionsReclaim);
    add(202, GcEventAttribute.DURATION, g1EmptyRegionsReclaim);
    add(203, GcEventAttribute.PAGE_FAULTS, g1EmptyRegionsReclaim);
    add(204, GcEventAttribute.MAJOR_PAGE_FAULTS, g1EmptyRegionsReclaim);
    add(205, GcEventAttribute.MINOR_PAGE_FAULTS, g1EmptyRegionsReclaim);

    // G1 concurrent cleanup, 206 to 212, all direct members because the group has no detail
    // string.
    add(206, GcEventAttribute.REGIONS_TO_BE_CLEANED_COUNT, g1ConcurrentCleanup);
    add(207, GcEventAttribute.BYTES_FREED_IN_NON_PERM, g1ConcurrentCleanup);
    add(208, GcEventAttribute.CPU_TIME, g1ConcurrentCleanup);
    add(209, GcEventAttribute.DURATION, g1ConcurrentCleanup);
    add(210, GcEventAttribute.PAGE_FAULTS, g1ConcurrentCleanup);
    add(211, GcEventAttribute.MAJOR_PAGE_FAULTS, g1ConcurrentCleanup);
    add(212, GcEventAttribute.MINOR_PAGE_FAULTS, g1ConcurrentCleanup);

    // G1 counting, 213 to 218, with an iteration count as its single phase-specific attribute.
    add(213, GcEventAttribute.NR_OF_ITERATIONS, g1Counting);
    add(214, GcEventAttribute.CPU_TIME, g1Counting);
    add(215, GcEventAttribute.DURATION, g1Counting);
    add(216, GcEventAttribute.PAGE_FAULTS, g1Counting);
    add(217, GcEventAttribute.MAJOR_PAGE_FAULTS, g1Counting);
    add(218, GcEventAttribute.MINOR_PAGE_FAULTS, g1Counting);


    // G1 final marking, 219 to 236. The detail block has duration and CPU time pairs for
    // remarking, symbol unloading and reference handling and enqueueing, then stealing counters
    // and scan figures.
    add(219, GcEventAttribute.NR_OF_THREADS, g1FinalMarking, g1FinalMarkingDetails);
    add(220, GcEventAttribute.REMARKING_DURATION, g1FinalMarking, g1FinalMarkingDetails);
    add(221, GcEventAttribute.REMARKING_CPU_TIME, g1FinalMarking, g1FinalMarkingDetails);
    add(222, GcEventAttribute.SYMBOL_UNLOADING_DURATION, g1FinalMarking, g1FinalMarkingDetails);
    add(223, GcEventAttribute.SYMBOL_UNLOADING_CPU_TIME, g1FinalMarking, g1FinalMarkingDetails);
    add(224, GcEventAttribute.REFERENCE_HANDLING_DURATION, g1FinalMarking, g1FinalMarkingDetails);
    add(225, GcEventAttribute.REFERENCE_HANDLING_CPU_TIME, g1FinalMarking, g1FinalMarkingDetails);
    add(226, GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, g1FinalMarking, g1FinalMarkingDetails);
    add(227, GcEventAttribute.REFERENCE_ENQUEUEING_CPU_TIME, g1FinalMarking, g1FinalMarkingDetails);
    add(228, GcEventAttribute.SUCCESSFUL_STEALS, g1FinalMarking, g1FinalMarkingDetails);
    add(229, GcEventAttribute.FAILED_STEALS, g1FinalMarking, g1FinalMarkingDetails);
    add(230, GcEventAttribute.NR_OF_BYTES_SCANNED, g1FinalMarking, g1FinalMarkingDetails);
    add(231, GcEventAttribute.NR_OF_OBJECT_REFERENCES_REACHED, g1FinalMarking, g1FinalMarkingDetails);
    add(232, GcEventAttribute.CPU_TIME, g1FinalMarking);
    add(233, GcEventAttribute.DURATION, g1FinalMarking);
    add(234, GcEventAttribute.PAGE_FAULTS, g1FinalMarking);
    add(235, GcEventAttribute.MAJOR_PAGE_FAULTS, g1FinalMarking);
    add(236, GcEventAttribute.MINOR_PAGE_FAULTS, g1FinalMarking);

    // G1 initial marking, 237 to 244, stored directly in the group because it has no detail
    // string.
    add(237, GcEventAttribute.NR_OF_THREADS, g1InitialMarking);
    add(238, GcEventAttribute.BYTES_IN_NON_PERM_AFTER, g1InitialMarking);
    add(239, GcEventAttribute.COMMITTED_BYTES_IN_NON_PERM_AFTER, g1InitialMarking);
    add(240, GcEventAttribute.CPU_TIME, g1InitialMarking);
    add(241, GcEventAttribute.DURATION, g1InitialMarking);
    add(242, GcEventAttribute.PAGE_FAULTS, g1InitialMarking);
    add(243, GcEventAttribute.MAJOR_PAGE_FAULTS, g1InitialMarking);
    add(244, GcEventAttribute.MINOR_PAGE_FAULTS, g1InitialMarking);

    // G1 marking, 245 to 252, also without a detail subgroup.
    add(245, GcEventAttribute.NR_OF_THREADS, g1Marking);
    add(246, GcEventAttribute.SUCCESSFUL_STEALS, g1Marking);
    add(247, GcEventAttribute.FAILED_STEALS, g1Marking);
    add(248, GcEventAttribute.CPU_TIME, g1Marking);
    add(249, GcEventAttribute.DURATION, g1Marking);
    add(250, GcEventAttribute.PAGE_FAULTS, g1Marking);
    add(251, GcEventAttribute.MAJOR_PAGE_FAULTS, g1Marking);
    add(252, GcEventAttribute.MINOR_PAGE_FAULTS, g1Marking);

    // G1 root scanning, 253 to 259, the last of the undetailed G1 phase groups.
    add(253, GcEventAttribute.NR_OF_THREADS, g1RootScanning);
    add(254, GcEventAttribute.SCANNED_ROOT_REGIONS, g1RootScanning);
    add(255, GcEventAttribute.CPU_TIME, g1RootScanning);
    add(256, GcEventAttribute.DURATION, g1RootScanning);
    add(257, GcEventAttribute.PAGE_FAULTS, g1RootScanning);
    add(258, GcEventAttribute.MAJOR_PAGE_FAULTS, g1RootScanning);
    add(259, GcEventAttribute.MINOR_PAGE_FAULTS, g1RootScanning);

    // G1 incremental collection puts its detail attributes at 260 to 277. The numbering then jumps
    // to 289, because 278 to 288 are never registered.
    add(260, GcEventAttribute.NR_OF_THREADS, g1IncrementalGc, g1IncrementalGcDetails);
    add(261, GcEventAttribute.REFERENCE_HANDLING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(262, GcEventAttribute.SUCCESSFUL_STEALS, g1IncrementalGc, g1IncrementalGcDetails);
    add(263, GcEventAttribute.FAILED_STEALS, g1IncrementalGc, g1IncrementalGcDetails);
    add(264, GcEventAttribute.FAILED_STEALS_WITH_YIELD, g1IncrementalGc, g1IncrementalGcDetails);
    add(265, GcEventAttribute.YOUNG_PLABSIZE, g1IncrementalGc, g1IncrementalGcDetails);
    add(266, GcEventAttribute.OLD_PLABSIZE, g1IncrementalGc, g1IncrementalGcDetails);
    add(267, GcEventAttribute.CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(268, GcEventAttribute.PARALLEL_ROOT_SCANNING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(269, GcEventAttribute.PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(270, GcEventAttribute.PARALLEL_REMEMBERED_SET_UPDATING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(271, GcEventAttribute.BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING, g1IncrementalGc, g1IncrementalGcDetails);
    add(272, GcEventAttribute.PARALLEL_REMEMBERED_SET_SCANNING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(273, GcEventAttribute.PARALLEL_OBJECT_COPYING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(274, GcEventAttribute.CARD_TABLE_CLEARING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(275, GcEventAttribute.COLLECTION_SET_CHOOSING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(276, GcEventAttribute.COLLECTION_SET_FREEING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);
    add(277, GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, g1IncrementalGc, g1IncrementalGcDetails);

    // These ten byte counts go into the generational subgroup of g1IncrementalGc, next to its
    // detail subgroup. The group therefore ends up with two subgroups plus the five direct series
    // at 299 to 303.
    add(289, GcEventAttribute.BYTES_IN_EDEN_AFTER, g1IncrementalGc, generational);
    add(290, GcEventAttribute.BYTES_IN_EDEN_BEFORE, g1IncrementalGc, generational);
    add(291, GcEventAttribute.BYTES_IN_FROM_AFTER, g1IncrementalGc, generational);
    add(292, GcEventAttribute.BYTES_IN_FROM_BEFORE, g1IncrementalGc, generational);
    add(293, GcEventAttribute.BYTES_IN_OLD_AFTER, g1IncrementalGc, generational);
    add(294, GcEventAttribute.BYTES_IN_OLD_BEFORE, g1IncrementalGc, generational);
    add(295, GcEventAttribute.BYTES_IN_PERM_AFTER, g1IncrementalGc, generational);
    add(296, GcEventAttribute.BYTES_IN_PERM_BEFORE, g1IncrementalGc, generational);
    add(297, GcEventAttribute.BYTES_IN_TO_AFTER, g1IncrementalGc, generational);
    add(298, GcEventAttribute.BYTES_IN_TO_BEFORE, g1IncrementalGc, generational);
    add(299, GcEventAttribute.CPU_TIME, g1IncrementalGc);
    add(300, GcEventAttribute.DURATION, g1IncrementalGc);
    add(301, GcEventAttribute.PAGE_FAULTS, g1IncrementalGc);
    add(302, GcEventAttribute.MAJOR_PAGE_FAULTS, g1IncrementalGc);
    add(303, GcEventAttribute.MINOR_PAGE_FAULTS, g1IncrementalGc);

    // G1 mark-sweep full collection, 304 to 331. It has thirteen detail attributes on dead space,
    // unloaded classes and four numbered phases, then ten generational byte counts, then the five
    // common series.
    add(304, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(305, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(306, GcEventAttribute.NR_OF_UNLOADED_CLASSES, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(307, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(308, GcEventAttribute.USED_PERM_DEAD_SPACE, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(309, GcEventAttribute.PHASE_1_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(310, GcEventAttribute.PHASE_1_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(311, GcEventAttribute.PHASE_2_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(312, GcEventAttribute.PHASE_2_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(313, GcEventAttribute.PHASE_3_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(314, GcEventAttribute.PHASE_3_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(315, GcEventAttribute.PHASE_4_DURATION, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(316, GcEventAttribute.PHASE_4_CPU_TIME, g1MarkSweepGc, g1MarkSweepGcDetails);
    add(317, GcEventAttribute.BYTES_IN_EDEN_AFTER, g1MarkSweepGc, generational);
    add(318, GcEventAttribute.BYTES_IN_EDEN_BEFORE, g1MarkSweepGc, generational);
    add(319, GcEventAttribute.BYTES_IN_FROM_AFTER, g1MarkSweepGc, generational);
    add(320, GcEventAttribute.BYTES_IN_FROM_BEFORE, g1MarkSweepGc, generational);
    add(321, GcEventAttribute.BYTES_IN_OLD_AFTER, g1MarkSweepGc, generational);
    add(322, GcEventAttribute.BYTES_IN_OLD_BEFORE, g1MarkSweepGc, generational);
    add(323, GcEventAttribute.BYTES_IN_PERM_AFTER, g1MarkSweepGc, generational);
    add(324, GcEventAttribute.BYTES_IN_PERM_BEFORE, g1MarkSweepGc, generational);
    add(325, GcEventAttribute.BYTES_IN_TO_AFTER, g1MarkSweepGc, generational);
    add(326, GcEventAttribute.BYTES_IN_TO_BEFORE, g1MarkSweepGc, generational);
    add(327, GcEventAttribute.CPU_TIME, g1MarkSweepGc);
    add(328, GcEventAttribute.DURATION, g1MarkSweepGc);
    add(329, GcEventAttribute.PAGE_FAULTS, g1MarkSweepGc);
    add(330, GcEventAttribute.MAJOR_PAGE_FAULTS, g1MarkSweepGc);
    add(331, GcEventAttribute.MINOR_PAGE_FAULTS, g1MarkSweepGc);

    // G1 parallel full collection, 332 to 355. A thread count and four phase duration and CPU time
    // pairs fill the detail subgroup with nine entries, followed by the generational and common
    // series.
    add(332, GcEventAttribute.NR_OF_THREADS, g1ParallelFullGc, g1ParallelFullGcDetails);
    add(333, GcEventAttribute.PHASE_1_DURATION, g1ParallelFullGc, g1ParallelFullGcDetails);
    add(334, GcEventAttribute.PHASE_1_CPU_TIME, g1ParallelFullGc, g1ParallelFullGcDetails);
    add(335, GcEventAttribute.PHASE_2_DURATION, g1ParallelFullGc, g1ParallelFullGcDetails);
    add(336, GcEventAttribute.PHASE_2_CPU_TIME, g1ParallelFullGc, g1ParallelFullGcDetails);
    add(337, GcEventAttribute.PHASE_3_DURATION, g1ParallelFullGc, g1ParallelFullGcDetails);
    add(338, GcEventAttribute.PHASE_3_CPU_TIME, g1ParallelFullGc, g1ParallelFullGcDetails);
    add(339, GcEventAttribute.PHASE_4_DURATION, g1ParallelFullGc, g1ParallelFullGcDetails);
    add(340, GcEventAttribute.PHASE_4_CPU_TIME, g1ParallelFullGc, g1ParallelFullGcDetails);
    add(341, GcEventAttribute.BYTES_IN_EDEN_AFTER, g1ParallelFullGc, generational);
    add(342, GcEventAttribute.BYTES_IN_EDEN_BEFORE, g1ParallelFullGc, generational);
    add(343, GcEventAttribute.BYTES_IN_FROM_AFTER, g1ParallelFullGc, generational);
    add(344, GcEventAttribute.BYTES_IN_FROM_BEFORE, g1ParallelFullGc, generational);
    add(345, GcEventAttribute.BYTES_IN_OLD_AFTER, g1ParallelFullGc, generational);
    add(346, GcEventAttribute.BYTES_IN_OLD_BEFORE, g1ParallelFullGc, generational);
    add(347, GcEventAttribute.BYTES_IN_PERM_AFTER, g1ParallelFullGc, generational);
    add(348, GcEventAttribute.BYTES_IN_PERM_BEFORE, g1ParallelFullGc, generational);
    add(349, GcEventAttribute.BYTES_IN_TO_AFTER, g1ParallelFullGc, generational);
    add(350, GcEventAttribute.BYTES_IN_TO_BEFORE, g1ParallelFullGc, generational);
    add(351, GcEventAttribute.CPU_TIME, g1ParallelFullGc);
    add(352, GcEventAttribute.DURATION, g1ParallelFullGc);
    add(353, GcEventAttribute.PAGE_FAULTS, g1ParallelFullGc);
    add(354, GcEventAttribute.MAJOR_PAGE_FAULTS, g1ParallelFullGc);
    add(355, GcEventAttribute.MINOR_PAGE_FAULTS, g1ParallelFullGc);


    // Parallel mark-sweep, 356 to 383, uses the same layout as g1MarkSweepGc: thirteen detail
    // entries, ten generational entries and five common entries.
    add(356, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(357, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(358, GcEventAttribute.NR_OF_UNLOADED_CLASSES, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(359, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(360, GcEventAttribute.USED_PERM_DEAD_SPACE, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(361, GcEventAttribute.PHASE_1_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(362, GcEventAttribute.PHASE_1_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(363, GcEventAttribute.PHASE_2_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(364, GcEventAttribute.PHASE_2_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(365, GcEventAttribute.PHASE_3_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(366, GcEventAttribute.PHASE_3_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(367, GcEventAttribute.PHASE_4_DURATION, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(368, GcEventAttribute.PHASE_4_CPU_TIME, parallelGcMarkSweep, parallelGcMarkSweepDetails);
    add(369, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelGcMarkSweep, generational);
    add(370, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelGcMarkSweep, generational);
    add(371, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelGcMarkSweep, generational);
    add(372, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelGcMarkSweep, generational);
    add(373, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelGcMarkSweep, generational);
    add(374, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelGcMarkSweep, generational);
    add(375, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelGcMarkSweep, generational);
    add(376, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelGcMarkSweep, generational);
    add(377, GcEventAttribute.BYTES_IN_TO_AFTER, parallelGcMarkSweep, generational);
    add(378, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelGcMarkSweep, generational);
    add(379, GcEventAttribute.CPU_TIME, parallelGcMarkSweep);
    add(380, GcEventAttribute.DURATION, parallelGcMarkSweep);
    add(381, GcEventAttribute.PAGE_FAULTS, parallelGcMarkSweep);
    add(382, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelGcMarkSweep);
    add(383, GcEventAttribute.MINOR_PAGE_FAULTS, parallelGcMarkSweep);

    // Parallel compact, 384 to 415. Its seventeen detail entries add stealing counters and a
    // compact thread count to the mark-sweep list, and ten generational entries and the common
    // series follow.
    add(384, GcEventAttribute.SUCCESSFUL_STEALS, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(385, GcEventAttribute.FAILED_STEALS, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(386, GcEventAttribute.FAILED_STEALS_WITH_YIELD, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(387, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(388, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(389, GcEventAttribute.NR_OF_UNLOADED_CLASSES, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(390, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(391, GcEventAttribute.USED_PERM_DEAD_SPACE, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(392, GcEventAttribute.PHASE_1_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(393, GcEventAttribute.PHASE_1_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(394, GcEventAttribute.PHASE_2_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(395, GcEventAttribute.PHASE_2_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(396, GcEventAttribute.PHASE_3_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(397, GcEventAttribute.PHASE_3_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(398, GcEventAttribute.PHASE_4_DURATION, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(399, GcEventAttribute.PHASE_4_CPU_TIME, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(400, GcEventAttribute.NR_OF_PARALLEL_COMPACT_THREADS, parallelGcParallelCompact, parallelGcParallelCompactDetails);
    add(401, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelGcParallelCompact, generational);
    add(402, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelGcParallelCompact, generational);
    add(403, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelGcParallelCompact, generational);
    add(404, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelGcParallelCompact, generational);
    add(405, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelGcParallelCompact, generational);
    add(406, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelGcParallelCompact, generational);
    add(407, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelGcParallelCompact, generational);
    add(408, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelGcParallelCompact, generational);
    add(409, GcEventAttribute.BYTES_IN_TO_AFTER, parallelGcParallelCompact, generational);
    add(410, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelGcParallelCompact, generational);
    add(411, GcEventAttribute.CPU_TIME, parallelGcParallelCompact);
    add(412, GcEventAttribute.DURATION, parallelGcParallelCompact);
    add(413, GcEventAttribute.PAGE_FAULTS, parallelGcParallelCompact);
    add(414, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelGcParallelCompact);
    add(415, GcEventAttribute.MINOR_PAGE_FAULTS, parallelGcParallelCompact);

    // Parallel scavenge, 416 to 434. It has four detail entries, then ten generational entries and
    // the common series. getGroups uses this group for both PARALLEL_GC and PARALLEL_OLD_GC.
    add(416, GcEventAttribute.SUCCESSFUL_STEALS, parallelGcScavenge, parallelGcScavengeDetails);
    add(417, GcEventAttribute.FAILED_STEALS, parallelGcScavenge, parallelGcScavengeDetails);
    add(418, GcEventAttribute.FAILED_STEALS_WITH_YIELD, parallelGcScavenge, parallelGcScavengeDetails);
    add(419, GcEventAttribute.PLABSIZE, parallelGcScavenge, parallelGcScavengeDetails);
    add(420, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelGcScavenge, generational);
    add(421, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelGcScavenge, generational);
    add(422, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelGcScavenge, generational);
    add(423, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelGcScavenge, generational);
    add(424, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelGcScavenge, generational);
    add(425, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelGcScavenge, generational);
    add(426, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelGcScavenge, generational);
    add(427, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelGcScavenge, generational);
    add(428, GcEventAttribute.BYTES_IN_TO_AFTER, parallelGcScavenge, generational);
    add(429, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelGcScavenge, generational);
    add(430, GcEventAttribute.CPU_TIME, parallelGcScavenge);
    add(431, GcEventAttribute.DURATION, parallelGcScavenge);
    add(432, GcEventAttribute.PAGE_FAULTS, parallelGcScavenge);
    add(433, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelGcScavenge);
    add(434, GcEventAttribute.MINOR_PAGE_FAULTS, parallelGcScavenge);

    // Parallel young collection, 435 to 458. It has nine detail entries on stealing, overflow
    // refills, old-area fragmentation, buffer size and thread count, then ten generational entries
    // and the common series.
    add(435, GcEventAttribute.SUCCESSFUL_STEALS, parallelNewGc, parallelNewGcDetails);
    add(436, GcEventAttribute.FAILED_STEALS, parallelNewGc, parallelNewGcDetails);
    add(437, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, parallelNewGc, parallelNewGcDetails);
    add(438, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, parallelNewGc, parallelNewGcDetails);
    add(439, GcEventAttribute.FAILED_OVERFLOW_REFILLS, parallelNewGc, parallelNewGcDetails);
    add(440, GcEventAttribute.FAILED_STEALS_WITH_YIELD, parallelNewGc, parallelNewGcDetails);
    add(441, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, parallelNewGc, parallelNewGcDetails);
    add(442, GcEventAttribute.PLABSIZE, parallelNewGc, parallelNewGcDetails);
    add(443, GcEventAttribute.NR_OF_PARALLEL_GC_THREADS, parallelNewGc, parallelNewGcDetails);
    add(444, GcEventAttribute.BYTES_IN_EDEN_AFTER, parallelNewGc, generational);
    add(445, GcEventAttribute.BYTES_IN_EDEN_BEFORE, parallelNewGc, generational);
    add(446, GcEventAttribute.BYTES_IN_FROM_AFTER, parallelNewGc, generational);
    add(447, GcEventAttribute.BYTES_IN_FROM_BEFORE, parallelNewGc, generational);
    add(448, GcEventAttribute.BYTES_IN_OLD_AFTER, parallelNewGc, generational);
    add(449, GcEventAttribute.BYTES_IN_OLD_BEFORE, parallelNewGc, generational);
    add(450, GcEventAttribute.BYTES_IN_PERM_AFTER, parallelNewGc, generational);
    add(451, GcEventAttribute.BYTES_IN_PERM_BEFORE, parallelNewGc, generational);
    add(452, GcEventAttribute.BYTES_IN_TO_AFTER, parallelNewGc, generational);
    add(453, GcEventAttribute.BYTES_IN_TO_BEFORE, parallelNewGc, generational);
    add(454, GcEventAttribute.CPU_TIME, parallelNewGc);
    add(455, GcEventAttribute.DURATION, parallelNewGc);
    add(456, GcEventAttribute.PAGE_FAULTS, parallelNewGc);
    add(457, GcEventAttribute.MAJOR_PAGE_FAULTS, parallelNewGc);
    add(458, GcEventAttribute.MINOR_PAGE_FAULTS, parallelNewGc);

    // Serial young collection, 459 to 474. Unlike the other collectors that record eden, from,
    // old, perm and to byte counts, this group gets them without a generational subgroup, so every
    // entry is a direct member of serialNewGc.
    add(459, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, serialNewGc);
    add(460, GcEventAttribute.BYTES_IN_EDEN_AFTER, serialNewGc);
    add(461, GcEventAttribute.BYTES_IN_EDEN_BEFORE, serialNewGc);
    add(462, GcEventAttribute.BYTES_IN_FROM_AFTER, serialNewGc);
    add(463, GcEventAttribute.BYTES_IN_FROM_BEFORE, serialNewGc);
    add(464, GcEventAttribute.BYTES_IN_OLD_AFTER, serialNewGc);
    add(465, GcEventAttribute.BYTES_IN_OLD_BEFORE, serialNewGc);
    add(466, GcEventAttribute.BYTES_IN_PERM_AFTER, serialNewGc);
    add(467, GcEventAttribute.BYTES_IN_PERM_BEFORE, serialNewGc);
    add(468, GcEventAttribute.BYTES_IN_TO_AFTER, serialNewGc);
    add(469, GcEventAttribute.BYTES_IN_TO_BEFORE, serialNewGc);
    add(470, GcEventAttribute.CPU_TIME, serialNewGc);
    add(471, GcEventAttribute.DURATION, serialNewGc);
    add(472, GcEventAttribute.PAGE_FAULTS, serialNewGc);
    add(473, GcEventAttribute.MAJOR_PAGE_FAULTS, serialNewGc);
    add(474, GcEventAttribute.MINOR_PAGE_FAULTS, serialNewGc);

    // Tenured collection, 475 to 503. It has fourteen detail entries, starting with the largest
    // contiguous old block, then ten generational entries and the common series.
    add(475, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, tenuredGc, tenuredGcDetails);
    add(476, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
    add(477, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
    add(478, GcEventAttribute.NR_OF_UNLOADED_CLASSES, tenuredGc, tenuredGcDetails);
    add(479, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
    add(480, GcEventAttribute.USED_PERM_DEAD_SPACE, tenuredGc, tenuredGcDetails);
    add(481, GcEventAttribute.PHASE_1_DURATION, tenuredGc, tenuredGcDetails);
    add(482, GcEventAttribute.PHASE_1_CPU_TIME, tenuredGc, tenuredGcDetails);
    add(483, GcEventAttribute.PHASE_2_DURATION, tenuredGc, tenuredGcDetails);
    add(484, GcEventAttribute.PHASE_2_CPU_TIME, tenuredGc, tenuredGcDetails);
    add(485, GcEventAttribute.PHASE_3_DURATION, tenuredGc, tenuredGcDetails);
    add(486, GcEventAttribute.PHASE_3_CPU_TIME, tenuredGc, tenuredGcDetails);
    add(487, GcEventAttribute.PHASE_4_DURATION, tenuredGc, tenuredGcDetails);
    add(488, GcEventAttribute.PHASE_4_CPU_TIME, tenuredGc, tenuredGcDetails);
    add(489, GcEventAttribute.BYTES_IN_EDEN_AFTER, tenuredGc, generational);
    add(490, GcEventAttribute.BYTES_IN_EDEN_BEFORE, tenuredGc, generational);
    add(491, GcEventAttribute.BYTES_IN_FROM_AFTER, tenuredGc, generational);
    add(492, GcEventAttribute.BYTES_IN_FROM_BEFORE, tenuredGc, generational);
    add(493, GcEventAttribute.BYTES_IN_OLD_AFTER, tenuredGc, generational);
    add(494, GcEventAttribute.BYTES_IN_OLD_BEFORE, tenuredGc, generational);
    add(495, GcEventAttribute.BYTES_IN_PERM_AFTER, tenuredGc, generational);
    add(496, GcEventAttribute.BYTES_IN_PERM_BEFORE, tenuredGc, generational);
    add(497, GcEventAttribute.BYTES_IN_TO_AFTER, tenuredGc, generational);
    add(498, GcEventAttribute.BYTES_IN_TO_BEFORE, tenuredGc, generational);
    add(499, GcEventAttribute.CPU_TIME, tenuredGc);
    add(500, GcEventAttribute.DURATION, tenuredGc);
    add(501, GcEventAttribute.PAGE_FAULTS, tenuredGc);
    add(502, GcEventAttribute.MAJOR_PAGE_FAULTS, tenuredGc);
    add(503, GcEventAttribute.MINOR_PAGE_FAULTS, tenuredGc);

    // Reference handling for all generations, 504 to 550. Forty-two detail attributes on soft,
    // weak, final, phantom and JNI weak references are followed by the common five. The old
    // generation, young generation and partial groups below repeat this list in the same order,
    // each offset by forty-seven: DURATION, for instance, sits at 547, 594, 641 and 688.
    add(504, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, allGenRefHandling, allGenRefHandlingDetails);
    add(505, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, allGenRefHandling, allGenRefHandlingDetails);
    add(506, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, allGenRefHandling, allGenRefHandlingDetails);
    add(507, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
    add(508, GcEventAttribute.FINAL_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
    add(509, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
    add(510, GcEventAttribute.PHANTOM_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
    add(511, GcEventAttribute.SOFT_REFERENCES_CLEARED, allGenRefHandling, allGenRefHandlingDetails);
    add(512, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
    add(513, GcEventAttribute.SOFT_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
    add(514, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, allGenRefHandling, allGenRefHandlingDetails);
    add(515, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, allGenRefHandling, allGenRefHandlingDetails);
    add(516, GcEventAttribute.WEAK_REFERENCES_CLEARED, allGenRefHandling, allGenRefHandlingDetails);
    add(517, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, allGenRefHandling, allGenRefHandlingDetails);
    add(518, GcEventAttribute.WEAK_REFERENCES_FOUND, allGenRefHandling, allGenRefHandlingDetails);
    add(519, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(520, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(521, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(522, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(523, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(524, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(525, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(526, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(527, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(528, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(529, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(530, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, allGenRefHandling, allGenRefHandlingDetails);
    add(531, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
    add(532, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
    add(533, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
    add(534, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
    add(535, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
    add(536, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
    add(537, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
    add(538, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
    add(539, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
    add(540, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
    add(541, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, allGenRefHandling, allGenRefHandlingDetails);
    add(542, GcEventAttribute.JNIWEAK_REFS_ALIVE, allGenRefHandling, allGenRefHandlingDetails);
    add(543, GcEventAttribute.JNIWEAK_REFS_DEADS, allGenRefHandling, allGenRefHandlingDetails);
    add(544, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_DURATION, allGenRefHandling, allGenRefHandlingDetails);
    add(545, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, allGenRefHandling, allGenRefHandlingDetails);
    add(546, GcEventAttribute.CPU_TIME, allGenRefHandling);
    add(547, GcEventAttribute.DURATION, allGenRefHandling);
    add(548, GcEventAttribute.PAGE_FAULTS, allGenRefHandling);
    add(549, GcEventAttribute.MAJOR_PAGE_FAULTS, allGenRefHandling);
    add(550, GcEventAttribute.MINOR_PAGE_FAULTS, allGenRefHandling);

    // Old generation reference handling, 551 to 597. getGroups returns this group only for
    // CONC_MARK_SWEEP_GC.
    add(551, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(552, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(553, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(554, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
    add(555, GcEventAttribute.FINAL_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
    add(556, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
    add(557, GcEventAttribute.PHANTOM_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
    add(558, GcEventAttribute.SOFT_REFERENCES_CLEARED, oldGenRefHandling, oldGenRefHandlingDetails);
    add(559, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
    add(560, GcEventAttribute.SOFT_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
    add(561, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, oldGenRefHandling, oldGenRefHandlingDetails);
    add(562, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
    add(563, GcEventAttribute.WEAK_REFERENCES_CLEARED, oldGenRefHandling, oldGenRefHandlingDetails);
    add(564, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, oldGenRefHandling, oldGenRefHandlingDetails);
    add(565, GcEventAttribute.WEAK_REFERENCES_FOUND, oldGenRefHandling, oldGenRefHandlingDetails);
    add(566, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(567, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(568, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(569, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(570, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(571, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(572, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(573, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(574, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(575, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(576, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(577, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, oldGenRefHandling, oldGenRefHandlingDetails);
    add(578, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
    add(579, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
    add(580, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
    add(581, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
    add(582, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
    add(583, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
    add(584, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
    add(585, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
    add(586, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
    add(587, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
    add(588, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, oldGenRefHandling, oldGenRefHandlingDetails);
    add(589, GcEventAttribute.JNIWEAK_REFS_ALIVE, oldGenRefHandling, oldGenRefHandlingDetails);
    add(590, GcEventAttribute.JNIWEAK_REFS_DEADS, oldGenRefHandling, oldGenRefHandlingDetails);
    add(591, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_DURATION, oldGenRefHandling, oldGenRefHandlingDetails);
    add(592, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, oldGenRefHandling, oldGenRefHandlingDetails);
    add(593, GcEventAttribute.CPU_TIME, oldGenRefHandling);
    add(594, GcEventAttribute.DURATION, oldGenRefHandling);
    add(595, GcEventAttribute.PAGE_FAULTS, oldGenRefHandling);
    add(596, GcEventAttribute.MAJOR_PAGE_FAULTS, oldGenRefHandling);
    add(597, GcEventAttribute.MINOR_PAGE_FAULTS, oldGenRefHandling);

    // Young generation reference handling, 598 to 644. getGroups starts every list with this group
    // but removes it again for GARBAGE_FIRST_GC.
    add(598, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(599, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(600, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(601, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
    add(602, GcEventAttribute.FINAL_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
    add(603, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
    add(604, GcEventAttribute.PHANTOM_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
    add(605, GcEventAttribute.SOFT_REFERENCES_CLEARED, youngGenRefHandling, youngGenRefHandlingDetails);
    add(606, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
    add(607, GcEventAttribute.SOFT_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
    add(608, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, youngGenRefHandling, youngGenRefHandlingDetails);
    add(609, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
    add(610, GcEventAttribute.WEAK_REFERENCES_CLEARED, youngGenRefHandling, youngGenRefHandlingDetails);
    add(611, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, youngGenRefHandling, youngGenRefHandlingDetails);
    add(612, GcEventAttribute.WEAK_REFERENCES_FOUND, youngGenRefHandling, youngGenRefHandlingDetails);
    add(613, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(614, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(615, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(616, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(617, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(618, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(619, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(620, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(621, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(622, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(623, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(624, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, youngGenRefHandling, youngGenRefHandlingDetails);
    add(625, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
    add(626, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
    add(627, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
    add(628, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
    add(629, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
    add(630, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
    add(631, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
    add(632, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
    add(633, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
    add(634, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
    add(635, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, youngGenRefHandling, youngGenRefHandlingDetails);
    add(636, GcEventAttribute.JNIWEAK_REFS_ALIVE, youngGenRefHandling, youngGenRefHandlingDetails);
    add(637, GcEventAttribute.JNIWEAK_REFS_DEADS, youngGenRefHandling, youngGenRefHandlingDetails);
    add(638, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_DURATION, youngGenRefHandling, youngGenRefHandlingDetails);
    add(639, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, youngGenRefHandling, youngGenRefHandlingDetails);
    add(640, GcEventAttribute.CPU_TIME, youngGenRefHandling);
    add(641, GcEventAttribute.DURATION, youngGenRefHandling);
    add(642, GcEventAttribute.PAGE_FAULTS, youngGenRefHandling);
    add(643, GcEventAttribute.MAJOR_PAGE_FAULTS, youngGenRefHandling);
    add(644, GcEventAttribute.MINOR_PAGE_FAULTS, youngGenRefHandling);

    // Partial reference handling, 645 to 691. getGroups offers it only for GARBAGE_FIRST_GC, in
    // place of the young generation group.
    add(645, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, partialRefHandling, partialRefHandlingDetails);
    add(646, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, partialRefHandling, partialRefHandlingDetails);
    add(647, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, partialRefHandling, partialRefHandlingDetails);
    add(648, GcEventAttribute.FINAL_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
    add(649, GcEventAttribute.FINAL_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
    add(650, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
    add(651, GcEventAttribute.PHANTOM_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
    add(652, GcEventAttribute.SOFT_REFERENCES_CLEARED, partialRefHandling, partialRefHandlingDetails);
    add(653, GcEventAttribute.SOFT_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
    add(654, GcEventAttribute.SOFT_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
    add(655, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, partialRefHandling, partialRefHandlingDetails);
    add(656, GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, partialRefHandling, partialRefHandlingDetails);
    add(657, GcEventAttribute.WEAK_REFERENCES_CLEARED, partialRefHandling, partialRefHandlingDetails);
    add(658, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, partialRefHandling, partialRefHandlingDetails);
    add(659, GcEventAttribute.WEAK_REFERENCES_FOUND, partialRefHandling, partialRefHandlingDetails);
    add(660, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(661, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(662, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(663, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(664, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(665, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(666, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(667, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(668, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(669, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(670, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(671, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, partialRefHandling, partialRefHandlingDetails);
    add(672, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
    add(673, GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
    add(674, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
    add(675, GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
    add(676, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
    add(677, GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
    add(678, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
    add(679, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
    add(680, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, partialRefHandling, partialRefHandlingDetails);
    add(681, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
    add(682, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY, partialRefHandling, partialRefHandlingDetails);
    add(683, GcEventAttribute.JNIWEAK_REFS_ALIVE, partialRefHandling, partialRefHandlingDetails);
    add(684, GcEventAttribute.JNIWEAK_REFS_DEADS, partialRefHandling, partialRefHandlingDetails);
    add(685, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_DURATION, partialRefHandling, partialRefHandlingDetails);
    add(686, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, partialRefHandling, partialRefHandlingDetails);
    add(687, GcEventAttribute.CPU_TIME, partialRefHandling);
    add(688, GcEventAttribute.DURATION, partialRefHandling);
    add(689, GcEventAttribute.PAGE_FAULTS, partialRefHandling);
    add(690, GcEventAttribute.MAJOR_PAGE_FAULTS, partialRefHandling);
    add(691, GcEventAttribute.MINOR_PAGE_FAULTS, partialRefHandling);

    // Two counters of full collections for the aborted-concurrent-cycle group, stored directly
    // without a detail subgroup or the common series.
    add(692, GcEventAttribute.FULL_GCS_SINCE_CONC_GC, cmsAborted);
    add(693, GcEventAttribute.FULL_GCS_BEFORE_COMPACTION, cmsAborted);

    // A single attribute for the forced full collection group of the parallel collectors.
    add(694, GcEventAttribute.AVERAGE_PROMOTED, parallelSmallGcForcedFullGc);

    // Three attributes for promotion failures in the young generation, all direct members.
    add(695, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, youngGenPromotionFailure);
    add(696, GcEventAttribute.CAUSING_OBJECT_SIZE, youngGenPromotionFailure);
    add(697, GcEventAttribute.FAILED_PROMOTIONS_COUNT, youngGenPromotionFailure);

    // 702 and 703 are statistic attributes again, stored without a group; 698 to 701 are left
    // unset.
    add(702, GcStatisticAttribute.PROMOTIONS_TO_OLD);
    add(703, GcStatisticAttribute.SURVIVING_YOUNG);

    // System load and CPU utilization are event attributes filed under other, so their labels
    // carry the other group's name as prefix.
    add(704, GcEventAttribute.SYSTEM_LOAD_1MIN_AVERAGE, other);
    add(705, GcEventAttribute.SYSTEM_LOAD_5MIN_AVERAGE, other);
    add(706, GcEventAttribute.SYSTEM_LOAD_15MIN_AVERAGE, other);
    add(707, GcEventAttribute.VIRTUAL_CPU_UTILIZATION, other);

    // Per-area byte differences at 708 to 714 and, at 716, the time since the last concurrent
    // collection, all group-less statistics. 715 is left unset, and 716 is the last slot the
    // 717-entry arrays allow.
    add(708, GcStatisticAttribute.BYTES_IN_YOUNG_DIFFERENCE);
    add(709, GcStatisticAttribute.BYTES_IN_TO_DIFFERENCE);
    add(710, GcStatisticAttribute.BYTES_IN_FROM_DIFFERENCE);
    add(711, GcStatisticAttribute.BYTES_IN_EDEN_DIFFERENCE);
    add(712, GcStatisticAttribute.BYTES_IN_OLD_DIFFERENCE);
    add(713, GcStatisticAttribute.BYTES_IN_NON_PERM_DIFFERENCE);
    add(714, GcStatisticAttribute.BYTES_IN_PERM_DIFFERENCE);
    add(716, GcStatisticAttribute.TIME_SINCE_LAST_CONC_GC);
  }

  /**
   * Returns the groups to show for gcType. It starts from five shared groups, adjusts them in the
   * switch for the collector family, and appends other last; each group is then replaced by an
   * applicableTo copy that keeps only the members whose attribute is applicable for this session
   * and type. The static template groups are never modified, so calls with different sessions do
   * not affect each other. Example: SERIAL_GC yields allGenRefHandling, youngGenRefHandling,
   * youngGenPromotionFailure, both class unloading phases, serialNewGc, tenuredGc and other, eight
   * groups in that order.
   */
  public static final Group[] getGroups(GcType gcType, ProfilingSession session) {
    // The insertion order of this list becomes the order of the returned array.
    ArrayList<Group> result = new ArrayList<Group>();

    result.add(allGenRefHandling);
    result.add(youngGenRefHandling);
    result.add(youngGenPromotionFailure);
    result.add(classunloadingPhase1);
    result.add(classunloadingPhase2);

    // A GcType not named in a case falls to default and gets only the shared groups plus other.
    switch (gcType) {
      case GARBAGE_FIRST_GC :
        // remove(Object) finds youngGenRefHandling by identity, because Group does not override
        // equals. partialRefHandling is appended near the end of the list rather than taking the
        // removed group's position.
        result.remove(youngGenRefHandling);
        result.add(partialRefHandling);
        result.add(g1BitmapClearing);
        result.add(g1Cleanup);
        result.add(g1EmptyRegionsReclaim);
        result.add(g1ConcurrentCleanup);
        result.add(g1Counting);
        result.add(g1FinalMarking);
        result.add(g1InitialMarking);
        result.add(g1Marking);
        result.add(g1IncrementalGc);
        // A gcStatisticVersion below 2 selects the mark-sweep full collection group, and 2 or
        // above selects the parallel full collection group, so a single call never lists both.
        if (session.getSystemInfo().gcStatisticVersion() < 2) {
          result.add(g1MarkSweepGc);
        } else {
          result.add(g1ParallelFullGc);
        }
        result.add(g1RootScanning);
        break;
      // PARALLEL_GC and PARALLEL_OLD_GC differ only in their full collection group: mark-sweep
      // here, parallel compact in the other case.
      case PARALLEL_GC :
        result.add(parallelGcMarkSweep);
        result.add(parallelGcScavenge);
        result.add(parallelSmallGcForcedFullGc);
        break;
      case PARALLEL_NEW_GC :
        result.add(parallelNewGc);
        result.add(tenuredGc);
        break;
      case PARALLEL_OLD_GC :
        result.add(parallelGcParallelCompact);
        result.add(parallelGcScavenge);
        result.add(parallelSmallGcForcedFullGc);
        break;
      case SERIAL_GC :
        result.add(serialNewGc);
        result.add(tenuredGc);
        break;
      // CMS gets the old generation reference handling group, both the serial and the parallel
      // young collection groups, the tenured group and all seven CMS phase groups.
      case CONC_MARK_SWEEP_GC :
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
      default :
        break;
    }
    // other is filled by the static block, so this check passes once the class is initialized; it
    // keeps an empty catch-all group out of the result.
    if (!other.isEmpty()) {
      result.add(other);
    }

    // Each template group is replaced by a new filtered copy. Subgroups are copied recursively and
    // kept even when filtering leaves them with no members, so a returned group can contain empty
    // subgroups.
    return result.stream().map(g -> g.applicableTo(session, gcType)).toArray(Group[]::new);
  }

  /**
   * Builds a display label for one time-series index. time_series_idx must be within 0 to 716 and
   * must be a slot registered by the static block, because the attribute is used without a null
   * check. Statistic entries have a null group and get the attribute's short description alone;
   * event entries get the localized pattern {0} : {1} with the main group name first. Example:
   * index 1 gives only the DURATION statistic's description, while index 80 gives the class
   * unloading phase 1 name, a colon, and the DURATION event attribute's description.
   */
  public static String getDescriptionForTimeSeries(int time_series_idx, ProfilingSession session) {
    Attribute<?> attribute = ATTRIBUTE_FOR_TIMESERIES[time_series_idx];
    String group = GROUP_FOR_TIMESERIES[time_series_idx];
    // The prefix separates the many indices that share one GcEventAttribute, such as DURATION at
    // 80, 93 and 102. Without it, their labels would be identical.
    return group == null ? attribute.getShortDescription(session) : I18n._tss(
        I18n.TextType.XFLD,
        "Pair of group name and member name",
        "{0} : {1}",
        new Object[] { group, attribute.getShortDescription(session) });
  }

  /**
   * Registers a statistic attribute. The explicit null is what getDescriptionForTimeSeries uses to
   * skip the group prefix, and no Group gets the index as a member.
   */
  private static void add(int timeSeries, GcStatisticAttribute attribute) {
    ATTRIBUTE_FOR_TIMESERIES[timeSeries] = attribute;
    GROUP_FOR_TIMESERIES[timeSeries] = null;
  }

  /**
   * Registers an event attribute. It stores the attribute and its main group name at the index,
   * links mainGroup under root, walks or creates one subgroup level per entry of subGroupNames,
   * and adds the index as a member of the deepest group reached. With no names, the index becomes
   * a direct member of mainGroup. Each index should be passed only once: a second call would
   * overwrite both array slots but leave the index in the first group's member list too.
   */
  private static void add(int timeSeries, GcEventAttribute attribute, Group mainGroup, String... subGroupNames) {
    ATTRIBUTE_FOR_TIMESERIES[timeSeries] = attribute;
    GROUP_FOR_TIMESERIES[timeSeries] = mainGroup.groupName;
    root.addGroupIfMissing(mainGroup);

    // For example, with the generational name the loop runs once and last becomes that subgroup;
    // with two names, the second would be nested inside the first.
    Group last = mainGroup;
    for (String element : subGroupNames) {
      last = last.addSubGroupIfMissing(element);
    }
    last.addMember(timeSeries);
  }

  /**
   * A named node of the group tree whose members are time-series indices and whose children are
   * further groups. Template instances are changed only through the private mutators, which add
   * calls during static initialization. applicableTo produces detached filtered copies, and the
   * public getters expose read-only views.
   */
  public static class Group {
    /**
     * The text supplied at construction. It is the key addSubGroupIfMissing matches on and, for
     * main groups, the prefix stored in GROUP_FOR_TIMESERIES.
     */
    private final String groupName;
    /**
     * Time-series indices in the order add registered them; each one is an index into
     * ATTRIBUTE_FOR_TIMESERIES.
     */
    private ArrayList<Integer> members;
    /**
     * Child groups in creation order. For main groups these are the detail and generational
     * subgroups; for root they are the main groups.
     */
    private ArrayList<Group> subGroups;

    /**
     * Starts a group with empty, mutable lists that add fills in during static initialization.
     */
    private Group(String groupName) {
      this.groupName = groupName;
      this.members = new ArrayList<Integer>();
      this.subGroups = new ArrayList<Group>();
    }

    /**
     * Used only by applicableTo. It keeps the given lists as they are, so the copy works on the
     * freshly built lists passed in and shares no list with its template.
     */
    private Group(String name, ArrayList<Integer> applMembers, ArrayList<Group> applSubGroups) {
      this.groupName = name;
      this.members = applMembers;
      this.subGroups = applSubGroups;
    }

    /**
     * Recursively builds a copy of this group that keeps only the members whose attribute reports
     * isApplicable for session and gcType, with null passed as the third argument. Subgroups are
     * copied the same way and are never dropped, even when they end up empty. The original group
     * and its lists stay unchanged.
     */
    public Group applicableTo(ProfilingSession session, GcType gcType) {
      // The collected list is wrapped in a new ArrayList because the copying constructor takes an
      // ArrayList, and Collectors.toList makes no promise about the list type it returns.
      ArrayList<Integer> applMembers = new ArrayList<>(members.stream().filter(
          m -> ATTRIBUTE_FOR_TIMESERIES[(int)m].isApplicable(session, gcType, null)).collect(Collectors.toList()));
      ArrayList<Group> applSubGroups = new ArrayList<>(subGroups.stream().map(
          g -> g.applicableTo(session, gcType)).collect(Collectors.toList()));

      return new Group(groupName, applMembers, applSubGroups);
    }

    /**
     * Appends without checking for duplicates; add calls it once for each registered index.
     */
    private void addMember(int index) {
      this.members.add(Integer.valueOf(index));
    }

    /**
     * Used on root. contains relies on Object.equals, which Group does not override, so the check
     * is by identity and a main group object is linked once, however many attributes it receives.
     */
    private void addGroupIfMissing(Group subGroup) {
      if (!subGroups.contains(subGroup)) {
        this.subGroups.add(subGroup);
      }
    }

    /**
     * Returns the first direct child whose name equals subGroupName, or creates, appends and
     * returns a new empty child. Only direct children are searched, so the same name under
     * different parents yields separate groups.
     */
    private Group addSubGroupIfMissing(String subGroupName) {
      for (Group candidate : subGroups) {
        if (candidate.groupName.equals(subGroupName)) {
          return candidate;
        }
      }
      Group result = new Group(subGroupName);
      this.subGroups.add(result);
      return result;
    }

    public String getName() {
      return this.groupName;
    }

    /**
     * A read-only view over the live list: callers cannot change it, but it reflects this group's
     * list rather than a snapshot.
     */
    public List<Integer> getMembers() {
      return Collections.unmodifiableList(members);
    }

    /**
     * Like getMembers, this returns a read-only view, not a copy.
     */
    public List<Group> getSubGroups() {
      return Collections.unmodifiableList(this.subGroups);
    }

    /**
     * True only when the group has neither members nor subgroups. A group whose subgroups are all
     * empty still counts as non-empty.
     */
    public boolean isEmpty() {
      return this.members.isEmpty() && this.subGroups.isEmpty();
    }
  }
}
