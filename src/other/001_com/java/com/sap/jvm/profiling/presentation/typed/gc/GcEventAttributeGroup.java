/*
 * Builds fixed trees of labelled GC event attributes and, for one GC event type, returns the tree
 * cut down to what a given profiling session and collector type can supply. Each group holds a
 * description and an ordered list of entries, and each entry is either an attribute or a nested
 * group. The "_WITH_BASE" trees put a shared prefix of timing and page-fault attributes ahead of
 * one or two nested detail groups. getGroup and the two getGroupFor methods pick a static tree and
 * scan it with hasNonApplicables. Only when that scan finds something do they build a trimmed copy
 * through removeNonApplicables. getAttributes and getValueElements flatten a tree depth-first, and
 * getEventTypes lists the event types offered for a collector type.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * No method here writes to a group after its constructor returns, so the static trees below can be
 * shared by every caller. Trimming builds new groups instead of editing the shared ones.
 */
public class GcEventAttributeGroup {

  /**
   * getGroup returns this group alone for aborted G1 marking. It has only the event type and the
   * time stamp, without the duration, CPU time and page-fault attributes that the "_WITH_BASE"
   * trees add.
   */
  private static final GcEventAttributeGroup BASE_ATTRIBUTES = new GcEventAttributeGroup(I18n._ts(TextType.XFLD, "Basic Attributes"), new GcEventAttribute[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP
  });
  private static final GcEventAttributeGroup DURATION_BASE_ATTRIBUTES = new GcEventAttributeGroup(I18n._ts(TextType.XFLD, "Basic Attributes"), new GcEventAttribute[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS
  });

  /**
   * A flat group with no base prefix and no subgroup, which getGroup returns as is for
   * CMS_ABORTED. Its description comes from the event type's getShortDescrDisplay and is read
   * once, during class initialization.
   */
  private static final GcEventAttributeGroup CMS_ABORTED = new GcEventAttributeGroup(GcEventType.CMS_ABORTED.getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.FULL_GCS_SINCE_CONC_GC, GcEventAttribute.FULL_GCS_BEFORE_COMPACTION,
      GcEventAttribute.IS_USER_REQUESTED, GcEventAttribute.IS_INCREMENTAL_COLLECTION_WILL_FAIL, GcEventAttribute.IS_CLEAR_SOFTREFS
  });
  /**
   * Returned unwrapped for PARALLEL_GC_SMALL_FORCED_FULL_GC. Like the other flat groups it has no
   * nested group, so trimming can only drop single attributes from it and never a whole subgroup.
   */
  private static final GcEventAttributeGroup PARALLEL_SMALL_GC_FORCED_FULL_GC = new GcEventAttributeGroup(GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC
      .getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.AVERAGE_PROMOTED
  });
  /**
   * Nine SKIPPED_* event types in getGroup all map to this one instance. The trailing comma after
   * SKIPPED_REASON is legal Java and adds no entry, so the array holds three attributes.
   */
  private static final GcEventAttributeGroup SKIPPED_GC = new GcEventAttributeGroup(I18n._ts(TextType.XFLD, "Skipped GC"), new GcEventAttribute[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.SKIPPED_REASON,
  });
  /**
   * Returned directly for YOUNG_GEN_PROMOTION_FAILURE events, without the base prefix that most
   * event types get.
   */
  private static final GcEventAttributeGroup YOUNG_GEN_PROMOTION_FAILURE = new GcEventAttributeGroup(GcEventType.YOUNG_GEN_PROMOTION_FAILURE
      .getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.PROMOTION_FAILURE_NR, GcEventAttribute.CAUSING_OBJECT_TYPE,
      GcEventAttribute.CAUSING_OBJECT_SIZE, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, GcEventAttribute.FAILED_PROMOTIONS_COUNT,
      GcEventAttribute.FIRST_PROMOTION_FAILURE_TIMESTAMP
  });

  /**
   * A detail group without a base prefix that is nested in several "_WITH_BASE" trees. It must
   * stay declared above every field that lists it, because static fields initialize in text order.
   * An earlier reference would read null. The constructor would then wrap that null as an entry
   * that is neither group nor attribute, and getAttributes dereferences such an entry. It holds 26
   * attributes: four for each of six memory areas, then two load figures.
   */
  private static final GcEventAttributeGroup GENERATIONAL = new GcEventAttributeGroup(I18n._ts(TextType.XFLD, "Generational"), new GcEventAttribute[] {
      GcEventAttribute.BYTES_IN_EDEN_BEFORE_AND_AFTER, GcEventAttribute.BYTES_IN_EDEN_BEFORE, GcEventAttribute.BYTES_IN_EDEN_AFTER, GcEventAttribute.FREED_IN_EDEN,
      GcEventAttribute.BYTES_IN_FROM_BEFORE_AND_AFTER, GcEventAttribute.BYTES_IN_FROM_BEFORE, GcEventAttribute.BYTES_IN_FROM_AFTER, GcEventAttribute.FREED_IN_FROM,
      GcEventAttribute.BYTES_IN_TO_BEFORE_AND_AFTER, GcEventAttribute.BYTES_IN_TO_BEFORE, GcEventAttribute.BYTES_IN_TO_AFTER, GcEventAttribute.FREED_IN_TO,
      GcEventAttribute.BYTES_IN_YOUNG_BEFORE_AND_AFTER, GcEventAttribute.BYTES_IN_YOUNG_BEFORE, GcEventAttribute.BYTES_IN_YOUNG_AFTER, GcEventAttribute.FREED_IN_YOUNG,
      GcEventAttribute.BYTES_IN_OLD_BEFORE_AND_AFTER, GcEventAttribute.BYTES_IN_OLD_BEFORE, GcEventAttribute.BYTES_IN_OLD_AFTER, GcEventAttribute.BYTES_FREED_IN_OLD,
      GcEventAttribute.BYTES_IN_PERM_BEFORE_AND_AFTER, GcEventAttribute.BYTES_IN_PERM_BEFORE, GcEventAttribute.BYTES_IN_PERM_AFTER, GcEventAttribute.BYTES_FREED_IN_PERM,
      GcEventAttribute.SYSTEM_LOAD_AVERAGE, GcEventAttribute.VIRTUAL_CPU_UTILIZATION
  });
  /**
   * The seven-attribute base prefix followed by GENERATIONAL as a nested group.
   * getGroupForGenerationalEvents starts from this tree. The Object[] array mixes attribute
   * entries and a group entry, and the constructor separates them with instanceof.
   */
  private static final GcEventAttributeGroup GENERATIONAL_WITH_BASE = new GcEventAttributeGroup(I18n._ts(TextType.XFLD, "Generational"), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, GENERATIONAL
  });

  /**
   * Detail group used only inside CLASSUNLOADING_PHASE1_WITH_BASE. It holds six attributes: three
   * for non-array classes and three for array classes.
   */
  private static final GcEventAttributeGroup CLASSUNLOADING_PHASE1 = new GcEventAttributeGroup(I18n._ts(TextType.XFLD, "Classunloading phase 1"), new GcEventAttribute[] {
      GcEventAttribute.NR_OF_NON_ARRAY_CLASSES_BEFORE, GcEventAttribute.NR_OF_NON_ARRAY_CLASSES_AFTER, GcEventAttribute.NR_OF_UNLOADED_NON_ARRAY_CLASSES,
      GcEventAttribute.NR_OF_ARRAY_CLASSES_BEFORE, GcEventAttribute.NR_OF_ARRAY_CLASSES_AFTER, GcEventAttribute.NR_OF_UNLOADED_ARRAY_CLASSES
  });
  /**
   * Follows the usual pattern of seven base attributes and then one nested detail group. Before
   * any trimming it flattens to 7 + 6 = 13 attributes.
   */
  private static final GcEventAttributeGroup CLASSUNLOADING_PHASE1_WITH_BASE = new GcEventAttributeGroup(I18n._ts(TextType.XFLD,
      "Classunloading phase 1"), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, CLASSUNLOADING_PHASE1
  });

  /**
   * Twelve attributes: six for metaspace and six for class space, each set holding
   * before-and-after, before, after, freed and two committed figures.
   */
  private static final GcEventAttributeGroup CLASSUNLOADING_PHASE2 = new GcEventAttributeGroup(I18n._ts(TextType.XFLD, "Classunloading phase 2"), new GcEventAttribute[] {
      GcEventAttribute.METASPACE_USED_BEFORE_AND_AFTER, GcEventAttribute.METASPACE_USED_BEFORE, GcEventAttribute.METASPACE_USED_AFTER, GcEventAttribute.METASPACE_FREED, 
      GcEventAttribute.METASPACE_COMMITTED_BEFORE, GcEventAttribute.METASPACE_COMMITTED_AFTER, GcEventAttribute.CLASS_SPACE_USED_BEFORE_AND_AFTER, GcEventAttribute.CLASS_SPACE_USED_BEFORE,
      GcEventAttribute.CLASS_SPACE_USED_AFTER, GcEventAttribute.CLASS_SPACE_FREED, GcEventAttribute.CLASS_SPACE_COMMITTED_BEFORE, GcEventAttribute.CLASS_SPACE_COMMITTED_AFTER
  });
  /**
   * Returned for CLASSUNLOADING_PHASE2 events. Before trimming it flattens to 7 + 12 = 19
   * attributes.
   */
  private static final GcEventAttributeGroup CLASSUNLOADING_PHASE2_WITH_BASE = new GcEventAttributeGroup(I18n._ts(TextType.XFLD,
      "Classunloading phase 2"), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, CLASSUNLOADING_PHASE2
  });
  /**
   * The largest detail group, with 46 attributes. It is nested only in
   * REFERENCE_HANDLING_WITH_BASE. That tree serves four event types in getGroup as well as
   * getGroupForReferenceHandling, so an entry added or removed here shows up in all of them.
   */
  private static final GcEventAttributeGroup REFERENCE_HANDLING = new GcEventAttributeGroup(I18n._ts(TextType.XFLD, "Reference Handling"), new GcEventAttribute[] {
      GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME, GcEventAttribute.SOFT_REFERENCES_FOUND, GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY,
      GcEventAttribute.SOFT_REFERENCES_CLEARED, GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED, GcEventAttribute.SOFT_REFERENCES_LIVE,
      GcEventAttribute.SOFT_REFERENCES_ENQUEUED, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING,
      GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING,
      GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING, GcEventAttribute.WEAK_REFERENCES_FOUND, GcEventAttribute.WEAK_REFERENCES_CLEARED,
      GcEventAttribute.WEAK_REFERENCES_LIVE, GcEventAttribute.WEAK_REFERENCES_ENQUEUED, GcEventAttribute.FINAL_REFERENCES_FOUND,
      GcEventAttribute.FINAL_REFERENCES_LIVE, GcEventAttribute.FINAL_REFERENCES_ENQUEUED,
      GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,
      GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,
      GcEventAttribute.PHANTOM_REFERENCES_FOUND, GcEventAttribute.PHANTOM_REFERENCES_LIVE, GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED,
      GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,
      GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING, GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,
      GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
      GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING, GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION,
      GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME, GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION,
      GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME, GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION,
      GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME, GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION, 
      GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME, GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION, 
      GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME, GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_DURATION,
      GcEventAttribute.TRANSITION_TO_SINGLE_THREADING_CPU_TIME, GcEventAttribute.JNIWEAK_REFS_ALIVE, GcEventAttribute.JNIWEAK_REFS_DEADS
  });
  /**
   * getGroup returns this for YOUNG_GEN, ALL_GEN, OLD_GEN and PARTIAL reference handling. The
   * event type is passed to every isApplicable check, so the trimmed copies of this shared tree
   * can differ from one of those event types to another.
   */
  private static final GcEventAttributeGroup REFERENCE_HANDLING_WITH_BASE = new GcEventAttributeGroup(I18n._ts(TextType.XFLD, "Reference Handling"), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, REFERENCE_HANDLING
  });

  /**
   * Fourteen attributes for the parallel mark-sweep collection: soft-reference clearing, unloaded
   * classes, four dead-space figures, and a duration and CPU time for each of four phases.
   */
  private static final GcEventAttributeGroup PARALLEL_GC_MARK_SWEEP = new GcEventAttributeGroup(GcEventType.PARALLEL_GC_MARK_SWEEP.getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.CLEAR_SOFTREFS, GcEventAttribute.NR_OF_UNLOADED_CLASSES, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE,
      GcEventAttribute.USED_NON_PERM_DEAD_SPACE, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, GcEventAttribute.USED_PERM_DEAD_SPACE,
      GcEventAttribute.PHASE_1_DURATION, GcEventAttribute.PHASE_1_CPU_TIME, GcEventAttribute.PHASE_2_DURATION, GcEventAttribute.PHASE_2_CPU_TIME,
      GcEventAttribute.PHASE_3_DURATION, GcEventAttribute.PHASE_3_CPU_TIME, GcEventAttribute.PHASE_4_DURATION, GcEventAttribute.PHASE_4_CPU_TIME
  });
  /**
   * Nests two detail groups after the base prefix, with GENERATIONAL first. Flattened output
   * therefore lists the generation sizes before the collector-specific figures.
   * removeNonApplicables trims each of the two subgroups on its own, and an emptied subgroup is
   * dropped without affecting the other.
   */
  private static final GcEventAttributeGroup PARALLEL_GC_MARK_SWEEP_WITH_BASE = new GcEventAttributeGroup(GcEventType.PARALLEL_GC_MARK_SWEEP
      .getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, GENERATIONAL, PARALLEL_GC_MARK_SWEEP
  });

  /**
   * Eighteen attributes. It has the same dead-space and phase attributes as
   * PARALLEL_GC_MARK_SWEEP, plus the thread count and the three steal counters.
   */
  private static final GcEventAttributeGroup PARALLEL_GC_PARALLEL_COMPACT = new GcEventAttributeGroup(GcEventType.PARALLEL_GC_PARALLEL_COMPACT
      .getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.CLEAR_SOFTREFS, GcEventAttribute.NR_OF_UNLOADED_CLASSES, GcEventAttribute.NR_OF_PARALLEL_COMPACT_THREADS,
      GcEventAttribute.SUCCESSFUL_STEALS, GcEventAttribute.FAILED_STEALS, GcEventAttribute.FAILED_STEALS_WITH_YIELD,
      GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE,
      GcEventAttribute.USED_PERM_DEAD_SPACE, GcEventAttribute.PHASE_1_DURATION, GcEventAttribute.PHASE_1_CPU_TIME, GcEventAttribute.PHASE_2_DURATION,
      GcEventAttribute.PHASE_2_CPU_TIME, GcEventAttribute.PHASE_3_DURATION, GcEventAttribute.PHASE_3_CPU_TIME, GcEventAttribute.PHASE_4_DURATION,
      GcEventAttribute.PHASE_4_CPU_TIME
  });
  /**
   * Returned for PARALLEL_GC_PARALLEL_COMPACT and built like PARALLEL_GC_MARK_SWEEP_WITH_BASE.
   * Before trimming it flattens to 7 + 26 + 18 = 51 attributes.
   */
  private static final GcEventAttributeGroup PARALLEL_GC_PARALLEL_COMPACT_WITH_BASE = new GcEventAttributeGroup(GcEventType.PARALLEL_GC_PARALLEL_COMPACT
      .getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, GENERATIONAL, PARALLEL_GC_PARALLEL_COMPACT
  });

  /**
   * Seven scavenge-specific attributes. They are kept separate from GENERATIONAL so that they can
   * be trimmed as a unit.
   */
  private static final GcEventAttributeGroup PARALLEL_GC_SCAVENGE = new GcEventAttributeGroup(GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.IS_PROMOTION_FAILED, GcEventAttribute.SUCCESSFUL_STEALS, GcEventAttribute.FAILED_STEALS,
          GcEventAttribute.FAILED_STEALS_WITH_YIELD, GcEventAttribute.PLABSIZE, GcEventAttribute.AGE_COUNTS, GcEventAttribute.AGE_SIZES
      });
  /**
   * Before trimming this tree flattens to 40 attributes: 7 base, then 26 generational, then 7
   * scavenge.
   */
  private static final GcEventAttributeGroup PARALLEL_GC_SCAVENGE_WITH_BASE = new GcEventAttributeGroup(GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
          GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, GENERATIONAL, PARALLEL_GC_SCAVENGE
      });

  /**
   * Fifteen attributes. It is the mark-sweep set of PARALLEL_GC_MARK_SWEEP with
   * LARGEST_CONTIGUOUS_BLOCK_IN_OLD inserted before the phase timings.
   */
  private static final GcEventAttributeGroup TENURED_GC = new GcEventAttributeGroup(GcEventType.TENURED_GC.getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.CLEAR_SOFTREFS, GcEventAttribute.NR_OF_UNLOADED_CLASSES, GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE,
      GcEventAttribute.USED_NON_PERM_DEAD_SPACE, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, GcEventAttribute.USED_PERM_DEAD_SPACE,
      GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, GcEventAttribute.PHASE_1_DURATION, GcEventAttribute.PHASE_1_CPU_TIME,
      GcEventAttribute.PHASE_2_DURATION, GcEventAttribute.PHASE_2_CPU_TIME, GcEventAttribute.PHASE_3_DURATION, GcEventAttribute.PHASE_3_CPU_TIME,
      GcEventAttribute.PHASE_4_DURATION, GcEventAttribute.PHASE_4_CPU_TIME
  });
  /**
   * getGroup returns this for TENURED_GC. getEventTypes offers TENURED_GC for the SERIAL_GC,
   * PARALLEL_NEW_GC and CONC_MARK_SWEEP_GC collector types, so this one tree serves all three.
   */
  private static final GcEventAttributeGroup TENURED_GC_WITH_BASE = new GcEventAttributeGroup(GcEventType.TENURED_GC.getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, GENERATIONAL, TENURED_GC
  });

  /**
   * Thirteen attributes. It combines the thread count, the steal and overflow-refill counters,
   * PLAB size and the age histograms.
   */
  private static final GcEventAttributeGroup PARALLEL_NEW_GC = new GcEventAttributeGroup(GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.NR_OF_PARALLEL_GC_THREADS, GcEventAttribute.CLEAR_SOFTREFS, GcEventAttribute.IS_PROMOTION_FAILED,
      GcEventAttribute.SUCCESSFUL_STEALS, GcEventAttribute.FAILED_STEALS, GcEventAttribute.FAILED_STEALS_WITH_YIELD,
      GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, GcEventAttribute.FAILED_OVERFLOW_REFILLS,
      GcEventAttribute.PLABSIZE, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, GcEventAttribute.AGE_COUNTS, GcEventAttribute.AGE_SIZES
  });
  /**
   * Returned for PARALLEL_NEW_GC, which getEventTypes lists for both PARALLEL_NEW_GC and
   * CONC_MARK_SWEEP_GC.
   */
  private static final GcEventAttributeGroup PARALLEL_NEW_GC_WITH_BASE = new GcEventAttributeGroup(GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, GENERATIONAL, PARALLEL_NEW_GC
  });

  /**
   * The smallest young-collection detail group, with five attributes and no thread or steal
   * counters.
   */
  private static final GcEventAttributeGroup SERIAL_NEW_GC = new GcEventAttributeGroup(GcEventType.SERIAL_NEW_GC.getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.IS_PROMOTION_FAILED, GcEventAttribute.CLEAR_SOFTREFS, GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD,
      GcEventAttribute.AGE_COUNTS, GcEventAttribute.AGE_SIZES
  });
  /**
   * Same layout as PARALLEL_NEW_GC_WITH_BASE: base prefix, GENERATIONAL, then the serial-specific
   * group.
   */
  private static final GcEventAttributeGroup SERIAL_NEW_GC_WITH_BASE = new GcEventAttributeGroup(GcEventType.SERIAL_NEW_GC.getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS,
      GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, GENERATIONAL, SERIAL_NEW_GC
  });

  /**
   * Holds the same four attributes as CMS_PRECLEANING. It is still a separate instance because its
   * description comes from a different event type.
   */
  private static final GcEventAttributeGroup CMS_ABORTABLE_PRECLEANING = new GcEventAttributeGroup(GcEventType.CMS_ABORTABLE_PRECLEANING.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.NR_OF_CARDS_CLEANED, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
          GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING
      });
  /**
   * The "_WITH_BASE" trees for the CMS phases have no GENERATIONAL subgroup. Before trimming this
   * one flattens to 7 + 4 = 11 attributes.
   */
  private static final GcEventAttributeGroup CMS_ABORTABLE_PRECLEANING_WITH_BASE = new GcEventAttributeGroup(GcEventType.CMS_ABORTABLE_PRECLEANING
      .getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
      GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, CMS_ABORTABLE_PRECLEANING
  });

  /**
   * Four attributes: cleaned cards and three soft-reference preprocessing counts.
   */
  private static final GcEventAttributeGroup CMS_PRECLEANING = new GcEventAttributeGroup(GcEventType.CMS_PRECLEANING.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.NR_OF_CARDS_CLEANED, GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
          GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING
      });
  /**
   * Returned for CMS_PRECLEANING, with the same shape as CMS_ABORTABLE_PRECLEANING_WITH_BASE.
   */
  private static final GcEventAttributeGroup CMS_PRECLEANING_WITH_BASE = new GcEventAttributeGroup(GcEventType.CMS_PRECLEANING.getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
      GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, CMS_PRECLEANING
  });
  /**
   * Twenty-three attributes covering parallelism, steal and refill counters, duration and CPU time
   * for remarking, class unloading, symbol unloading, reference handling and enqueueing, and the
   * two load figures.
   */
  private static final GcEventAttributeGroup CMS_FINAL_MARKING = new GcEventAttributeGroup(GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.IS_REMARKING_PARALLEL, GcEventAttribute.NR_OF_THREADS, GcEventAttribute.IS_REFERENCE_PROCESSING_PARALLEL,
          GcEventAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED, GcEventAttribute.NR_OF_ARRAY_CLASSES_UNLOADED,
          GcEventAttribute.SUCCESSFUL_STEALS, GcEventAttribute.FAILED_STEALS, GcEventAttribute.FAILED_STEALS_WITH_YIELD,
          GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, GcEventAttribute.FAILED_OVERFLOW_REFILLS,
          GcEventAttribute.REMARKING_DURATION, GcEventAttribute.REMARKING_CPU_TIME,
          GcEventAttribute.CLASS_UNLOADING_DURATION, GcEventAttribute.CLASS_UNLOADING_CPU_TIME, GcEventAttribute.SYMBOL_UNLOADING_DURATION,
          GcEventAttribute.SYMBOL_UNLOADING_CPU_TIME, GcEventAttribute.REFERENCE_HANDLING_DURATION, GcEventAttribute.REFERENCE_HANDLING_CPU_TIME,
          GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, GcEventAttribute.REFERENCE_ENQUEUEING_CPU_TIME,
          GcEventAttribute.SYSTEM_LOAD_AVERAGE, GcEventAttribute.VIRTUAL_CPU_UTILIZATION
      });
  /**
   * Returned for CMS_FINAL_MARKING. Before trimming it flattens to 7 + 23 = 30 attributes.
   */
  private static final GcEventAttributeGroup CMS_FINAL_MARKING_WITH_BASE = new GcEventAttributeGroup(GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
          GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, CMS_FINAL_MARKING
      });

  /**
   * Nine attributes: two concurrency flags, the thread count, and the steal and overflow-refill
   * counters.
   */
  private static final GcEventAttributeGroup CMS_MARKING = new GcEventAttributeGroup(GcEventType.CMS_MARKING.getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.IS_MARKING_CONCURRENT, GcEventAttribute.IS_PARALLEL, GcEventAttribute.NR_OF_GC_THREADS,
      GcEventAttribute.SUCCESSFUL_STEALS, GcEventAttribute.FAILED_STEALS, GcEventAttribute.FAILED_STEALS_WITH_YIELD,
      GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, GcEventAttribute.FAILED_OVERFLOW_REFILLS
  });
  /**
   * Returned for CMS_MARKING, with one nested detail group after the base prefix.
   */
  private static final GcEventAttributeGroup CMS_MARKING_WITH_BASE = new GcEventAttributeGroup(GcEventType.CMS_MARKING.getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
      GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, CMS_MARKING
  });

  /**
   * Ten attributes, including old-generation and perm occupancy and class counts for the initial
   * mark.
   */
  private static final GcEventAttributeGroup CMS_INITIAL_MARKING = new GcEventAttributeGroup(GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.IS_PARALLEL, GcEventAttribute.NR_OF_THREADS, GcEventAttribute.BYTES_IN_OLD,
          GcEventAttribute.COMMITTED_BYTES_IN_OLD, GcEventAttribute.PERM_USED, GcEventAttribute.PERM_COMMITTED,
          GcEventAttribute.NR_OF_NON_ARRAY_CLASSES, GcEventAttribute.NR_OF_ARRAY_CLASSES, GcEventAttribute.SYSTEM_LOAD_AVERAGE,
          GcEventAttribute.VIRTUAL_CPU_UTILIZATION
      });
  /**
   * Returned for CMS_INITIAL_MARKING, with one nested detail group after the base prefix.
   */
  private static final GcEventAttributeGroup CMS_INITIAL_MARKING_WITH_BASE = new GcEventAttributeGroup(GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
          GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, CMS_INITIAL_MARKING
      });

  /**
   * Eleven attributes for the CMS sweep: freed, promoted and allocated bytes, and non-coalescable
   * block statistics for old and perm.
   */
  private static final GcEventAttributeGroup CMS_SWEEPING = new GcEventAttributeGroup(GcEventType.CMS_SWEEPING.getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.IS_SWEEPING_CONCURRENT, GcEventAttribute.BYTES_FREED_IN_OLD, GcEventAttribute.BYTES_FREED_IN_PERM,
      GcEventAttribute.BYTES_PROMOTED_TO_OLD, GcEventAttribute.BYTES_ALLOCATED_IN_OLD, GcEventAttribute.BYTES_ALLOCATED_IN_PERM,
      GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD, GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD,
      GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM, GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM
  });
  /**
   * Returned for CMS_SWEEPING, with one nested detail group after the base prefix.
   */
  private static final GcEventAttributeGroup CMS_SWEEPING_WITH_BASE = new GcEventAttributeGroup(GcEventType.CMS_SWEEPING.getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
      GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, CMS_SWEEPING
  });

  /**
   * Its two specific attributes follow the base prefix directly instead of sitting in a nested
   * group. The tree therefore has a single level, and trimming can only remove individual
   * attributes from it. G1_CONCURRENT_CLEANUP_WITH_BASE and G1_COUNTING_WITH_BASE use the same
   * flat layout.
   */
  private static final GcEventAttributeGroup G1_BITMAP_CLEARING_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_BITMAP_CLEARING.getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
      GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, GcEventAttribute.CLEARED_BITMAP_BYTES,
      GcEventAttribute.YIELD_COUNT
  });
  /**
   * Holds the same nine attributes, in the same order, as G1_EMPTY_REGIONS_RECLAIM. The two are
   * distinct instances, each with its own event-type description.
   */
  private static final GcEventAttributeGroup G1_CLEANUP = new GcEventAttributeGroup(GcEventType.G1_CLEANUP.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.IS_PARALLEL, GcEventAttribute.NR_OF_GC_THREADS, GcEventAttribute.BYTES_IN_NON_PERM_BEFORE, GcEventAttribute.LIVE_BYTES_IN_NON_PERM,
          GcEventAttribute.GARBAGE_IN_NON_PERM, GcEventAttribute.GARBAGE_REGION_COUNT, GcEventAttribute.BYTES_IN_GARBAGE_REGIONS,
          GcEventAttribute.SYSTEM_LOAD_AVERAGE, GcEventAttribute.VIRTUAL_CPU_UTILIZATION
      });
  /**
   * Returned for G1_CLEANUP. Before trimming it flattens to 7 + 9 = 16 attributes.
   */
  private static final GcEventAttributeGroup G1_CLEANUP_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_CLEANUP.getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
      GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, G1_CLEANUP
  });
  /**
   * Detail group for G1_EMPTY_REGIONS_RECLAIM, a copy of the G1_CLEANUP attribute list.
   */
  private static final GcEventAttributeGroup G1_EMPTY_REGIONS_RECLAIM = new GcEventAttributeGroup(GcEventType.G1_EMPTY_REGIONS_RECLAIM.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.IS_PARALLEL, GcEventAttribute.NR_OF_GC_THREADS, GcEventAttribute.BYTES_IN_NON_PERM_BEFORE, GcEventAttribute.LIVE_BYTES_IN_NON_PERM,
          GcEventAttribute.GARBAGE_IN_NON_PERM, GcEventAttribute.GARBAGE_REGION_COUNT, GcEventAttribute.BYTES_IN_GARBAGE_REGIONS,
          GcEventAttribute.SYSTEM_LOAD_AVERAGE, GcEventAttribute.VIRTUAL_CPU_UTILIZATION
      });
  /**
   * getGroup maps G1_EMPTY_REGIONS_RECLAIM to this tree. getEventTypes does not add that event
   * type for any collector type.
   */
  private static final GcEventAttributeGroup G1_EMPTY_REGIONS_RECLAIM_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_EMPTY_REGIONS_RECLAIM
      .getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
      GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, G1_EMPTY_REGIONS_RECLAIM
  });
  /**
   * Flat layout with two specific attributes after the base prefix. The trailing comma after
   * BYTES_FREED_IN_NON_PERM adds no entry, so the array has nine elements.
   */
  private static final GcEventAttributeGroup G1_CONCURRENT_CLEANUP_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_CONCURRENT_CLEANUP.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
          GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS,
          GcEventAttribute.REGIONS_TO_BE_CLEANED_COUNT, GcEventAttribute.BYTES_FREED_IN_NON_PERM,
      });
  /**
   * Flat layout with a single extra attribute, NR_OF_ITERATIONS, after the base prefix.
   */
  private static final GcEventAttributeGroup G1_COUNTING_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_COUNTING.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
          GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS,
          GcEventAttribute.NR_OF_ITERATIONS
      });
  /**
   * Eighteen attributes for G1 remarking, including bytes scanned, references reached and the
   * marking-stack overflow flag.
   */
  private static final GcEventAttributeGroup G1_FINAL_MARKING = new GcEventAttributeGroup(GcEventType.G1_FINAL_MARKING.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.IS_REMARKING_PARALLEL, GcEventAttribute.NR_OF_THREADS,
          GcEventAttribute.NR_OF_BYTES_SCANNED, GcEventAttribute.NR_OF_OBJECT_REFERENCES_REACHED,
          GcEventAttribute.HAS_MARKING_STACK_OVERFLOW_OCCURRED,
          GcEventAttribute.IS_REFERENCE_PROCESSING_PARALLEL, GcEventAttribute.SUCCESSFUL_STEALS, GcEventAttribute.FAILED_STEALS,
          GcEventAttribute.REMARKING_DURATION, GcEventAttribute.REMARKING_CPU_TIME,
          GcEventAttribute.SYMBOL_UNLOADING_DURATION, GcEventAttribute.SYMBOL_UNLOADING_CPU_TIME,
          GcEventAttribute.REFERENCE_HANDLING_DURATION, GcEventAttribute.REFERENCE_HANDLING_CPU_TIME,
          GcEventAttribute.REFERENCE_ENQUEUEING_DURATION, GcEventAttribute.REFERENCE_ENQUEUEING_CPU_TIME,
          GcEventAttribute.SYSTEM_LOAD_AVERAGE, GcEventAttribute.VIRTUAL_CPU_UTILIZATION
        });
  /**
   * Returned for G1_FINAL_MARKING, with one nested detail group after the base prefix.
   */
  private static final GcEventAttributeGroup G1_FINAL_MARKING_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_FINAL_MARKING.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
          GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, G1_FINAL_MARKING
        });
  /**
   * Seven attributes, including whether the initial mark was part of a partial collection and the
   * non-perm sizes after it.
   */
  private static final GcEventAttributeGroup G1_INITIAL_MARKING = new GcEventAttributeGroup(GcEventType.G1_INITIAL_MARKING.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.IS_PARALLEL, GcEventAttribute.IS_PART_OF_PARTIAL_GC, GcEventAttribute.BYTES_IN_NON_PERM_AFTER,
          GcEventAttribute.COMMITTED_BYTES_IN_NON_PERM_AFTER, GcEventAttribute.NR_OF_THREADS, GcEventAttribute.SYSTEM_LOAD_AVERAGE,
          GcEventAttribute.VIRTUAL_CPU_UTILIZATION
        });
  /**
   * Returned for G1_INITIAL_MARKING, with one nested detail group after the base prefix.
   */
  private static final GcEventAttributeGroup G1_INITIAL_MARKING_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_INITIAL_MARKING.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
          GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, G1_INITIAL_MARKING
        });

  /**
   * Four attributes: the parallel flag, the thread count and two steal counters.
   */
  private static final GcEventAttributeGroup G1_MARKING = new GcEventAttributeGroup(GcEventType.G1_MARKING.getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.IS_PARALLEL, GcEventAttribute.NR_OF_THREADS, GcEventAttribute.SUCCESSFUL_STEALS,
      GcEventAttribute.FAILED_STEALS
  });
  /**
   * Returned for G1_MARKING, with one nested detail group after the base prefix.
   */
  private static final GcEventAttributeGroup G1_MARKING_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_MARKING.getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
      GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, G1_MARKING
    });
  /**
   * Twenty-three attributes for an incremental G1 pause, mostly per-phase durations. The trailing
   * comma after AGE_SIZES adds no entry.
   */
  private static final GcEventAttributeGroup G1_INCREMENTAL = new GcEventAttributeGroup(GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.NR_OF_THREADS, GcEventAttribute.IS_PROMOTION_FAILED,
          GcEventAttribute.HAS_INITIAL_MARKING, GcEventAttribute.HAS_ONLY_YOUNG_REGIONS,
          GcEventAttribute.SUCCESSFUL_STEALS, GcEventAttribute.FAILED_STEALS,
          GcEventAttribute.FAILED_STEALS_WITH_YIELD,
          GcEventAttribute.YOUNG_PLABSIZE, GcEventAttribute.OLD_PLABSIZE,
          GcEventAttribute.CONCURRENT_MARKING_ROOT_SCAN_WAIT_DURATION,
          GcEventAttribute.PARALLEL_ROOT_SCANNING_DURATION,
          GcEventAttribute.PARALLEL_SNAPSHOT_AT_THE_BEGINNING_FILTERING_DURATION,
          GcEventAttribute.PARALLEL_REMEMBERED_SET_UPDATING_DURATION,
          GcEventAttribute.BUFFERS_PROCESSED_DURING_PARALLEL_REMEMBERED_SET_UPDATING,
          GcEventAttribute.PARALLEL_REMEMBERED_SET_SCANNING_DURATION,
          GcEventAttribute.PARALLEL_OBJECT_COPYING_DURATION,
          GcEventAttribute.CARD_TABLE_CLEARING_DURATION,
          GcEventAttribute.COLLECTION_SET_CHOOSING_DURATION,
          GcEventAttribute.COLLECTION_SET_FREEING_DURATION,
          GcEventAttribute.REFERENCE_HANDLING_DURATION,
          GcEventAttribute.REFERENCE_ENQUEUEING_DURATION,
          GcEventAttribute.AGE_COUNTS, GcEventAttribute.AGE_SIZES,
      });
  /**
   * Nests GENERATIONAL ahead of G1_INCREMENTAL. Before trimming the flattened list has 7 + 26 + 23
   * = 56 attributes.
   */
  private static final GcEventAttributeGroup G1_INCREMENTAL_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION, GcEventAttribute.CPU_TIME,
          GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS,
          GcEventAttribute.MINOR_PAGE_FAULTS, GENERATIONAL, G1_INCREMENTAL
      });

  /**
   * Fourteen attributes, the same set as PARALLEL_GC_MARK_SWEEP but in a different order and using
   * IS_CLEAR_SOFTREFS.
   */
  private static final GcEventAttributeGroup G1_MARK_SWEEP = new GcEventAttributeGroup(GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay(), new GcEventAttribute[] {
      GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, GcEventAttribute.IS_CLEAR_SOFTREFS,
      GcEventAttribute.NR_OF_UNLOADED_CLASSES, GcEventAttribute.USED_NON_PERM_DEAD_SPACE, GcEventAttribute.USED_PERM_DEAD_SPACE,
      GcEventAttribute.PHASE_1_DURATION, GcEventAttribute.PHASE_1_CPU_TIME, GcEventAttribute.PHASE_2_DURATION, GcEventAttribute.PHASE_2_CPU_TIME,
      GcEventAttribute.PHASE_3_DURATION, GcEventAttribute.PHASE_3_CPU_TIME, GcEventAttribute.PHASE_4_DURATION, GcEventAttribute.PHASE_4_CPU_TIME
  });
  /**
   * Returned for G1_MARK_SWEEP_GC, with GENERATIONAL as its first nested group.
   */
  private static final GcEventAttributeGroup G1_MARK_SWEEP_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
          GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, GENERATIONAL, G1_MARK_SWEEP
        });

  /**
   * Ten attributes: the soft-reference flag, the thread count and four phase duration and CPU
   * pairs.
   */
  private static final GcEventAttributeGroup G1_PARALLEL_FULL = new GcEventAttributeGroup(GcEventType.G1_PARALLEL_FULL_GC.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.IS_CLEAR_SOFTREFS, GcEventAttribute.NR_OF_THREADS, GcEventAttribute.PHASE_1_DURATION,
          GcEventAttribute.PHASE_1_CPU_TIME, GcEventAttribute.PHASE_2_DURATION, GcEventAttribute.PHASE_2_CPU_TIME,
          GcEventAttribute.PHASE_3_DURATION, GcEventAttribute.PHASE_3_CPU_TIME, GcEventAttribute.PHASE_4_DURATION,
          GcEventAttribute.PHASE_4_CPU_TIME
        });
  /**
   * Returned for G1_PARALLEL_FULL_GC, with GENERATIONAL as its first nested group.
   */
  private static final GcEventAttributeGroup G1_PARALLEL_FULL_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_PARALLEL_FULL_GC
      .getShortDescrDisplay(), new Object[] {
      GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
      GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS,
      GENERATIONAL, G1_PARALLEL_FULL
        });

  /**
   * Three attributes for G1 root-region scanning.
   */
  private static final GcEventAttributeGroup G1_ROOT_SCANNING = new GcEventAttributeGroup(GcEventType.G1_ROOT_SCANNING.getShortDescrDisplay(),
      new GcEventAttribute[] {
          GcEventAttribute.IS_PARALLEL, GcEventAttribute.NR_OF_THREADS,
          GcEventAttribute.SCANNED_ROOT_REGIONS
        });
  /**
   * Returned for G1_ROOT_SCANNING, with one nested detail group after the base prefix.
   */
  private static final GcEventAttributeGroup G1_ROOT_SCANNING_WITH_BASE = new GcEventAttributeGroup(GcEventType.G1_ROOT_SCANNING.getShortDescrDisplay(),
      new Object[] {
          GcEventAttribute.EVENT_TYPE, GcEventAttribute.TIME_STAMP, GcEventAttribute.DURATION,
          GcEventAttribute.CPU_TIME, GcEventAttribute.PAGE_FAULTS, GcEventAttribute.MAJOR_PAGE_FAULTS, GcEventAttribute.MINOR_PAGE_FAULTS, G1_ROOT_SCANNING
        });

  /**
   * Returns a predefined group for the provided data.
   *
   * @param eventType
   *          the eventType
   * @param session
   *          the session to check for availability
   * @param gcType
   *          the GcType to be used for determination of attributes
   * @return a predefined group for the provided data
   */
  public static final GcEventAttributeGroup getGroup(GcEventType eventType, ProfilingSession session, GcType gcType) {
    // Stays null unless a case below assigns it. The default branch leaves it null for any event
    // type without a case.
    GcEventAttributeGroup result = null;
    // Every case only picks a shared static tree and builds nothing. Because this is a switch on
    // an enum, a null eventType throws NullPointerException here. Nine SKIPPED_* types collapse
    // onto SKIPPED_GC, and four reference-handling types onto REFERENCE_HANDLING_WITH_BASE.
    switch (eventType) {
      case PARALLEL_GC_SCAVENGE:
        result = PARALLEL_GC_SCAVENGE_WITH_BASE;
        break;
      case SKIPPED_PARALLEL_GC_SCAVENGE:
        result = SKIPPED_GC;
        break;
      case PARALLEL_GC_MARK_SWEEP:
        result = PARALLEL_GC_MARK_SWEEP_WITH_BASE;
        break;
      case SKIPPED_PARALLEL_GC_MARK_SWEEP:
        result = SKIPPED_GC;
        break;
      case PARALLEL_GC_PARALLEL_COMPACT:
        result = PARALLEL_GC_PARALLEL_COMPACT_WITH_BASE;
        break;
      case PARALLEL_GC_SMALL_FORCED_FULL_GC:
        result = PARALLEL_SMALL_GC_FORCED_FULL_GC;
        break;
      case SKIPPED_PARALLEL_GC_PARALLEL_COMPACT:
        result = SKIPPED_GC;
        break;
      case SERIAL_NEW_GC:
        result = SERIAL_NEW_GC_WITH_BASE;
        break;
      case SKIPPED_SERIAL_NEW_GC:
        result = SKIPPED_GC;
        break;
      case PARALLEL_NEW_GC:
        result = PARALLEL_NEW_GC_WITH_BASE;
        break;
      case SKIPPED_PARALLEL_NEW_GC:
        result = SKIPPED_GC;
        break;
      case TENURED_GC:
        result = TENURED_GC_WITH_BASE;
        break;
      case SKIPPED_TENURED_GC:
        result = SKIPPED_GC;
        break;
      case YOUNG_GEN_REF_HANDLING:
        result = REFERENCE_HANDLING_WITH_BASE;
        break;
      case ALL_GEN_REF_HANDLING:
        result = REFERENCE_HANDLING_WITH_BASE;
        break;
      case OLD_GEN_REF_HANDLING:
        result = REFERENCE_HANDLING_WITH_BASE;
        break;
      case CMS_INITIAL_MARKING:
        result = CMS_INITIAL_MARKING_WITH_BASE;
        break;
      case CMS_MARKING:
        result = CMS_MARKING_WITH_BASE;
        break;
      case CMS_PRECLEANING:
        result = CMS_PRECLEANING_WITH_BASE;
        break;
      case CMS_ABORTABLE_PRECLEANING:
        result = CMS_ABORTABLE_PRECLEANING_WITH_BASE;
        break;
      case CMS_FINAL_MARKING:
        result = CMS_FINAL_MARKING_WITH_BASE;
        break;
      case CMS_SWEEPING:
        result = CMS_SWEEPING_WITH_BASE;
        break;
      case CMS_ABORTED:
        result = CMS_ABORTED;
        break;
      case YOUNG_GEN_PROMOTION_FAILURE:
        result = YOUNG_GEN_PROMOTION_FAILURE;
        break;
      case G1_INCREMENTAL_GC:
        result = G1_INCREMENTAL_WITH_BASE;
        break;
      case SKIPPED_G1_INCREMENTAL_GC:
        result = SKIPPED_GC;
        break;
      case G1_MARK_SWEEP_GC:
        result = G1_MARK_SWEEP_WITH_BASE;
        break;
      case SKIPPED_G1_MARK_SWEEP_GC:
        result = SKIPPED_GC;
        break;
      case G1_PARALLEL_FULL_GC:
        result = G1_PARALLEL_FULL_WITH_BASE;
        break;
      case SKIPPED_G1_PARALLEL_FULL_GC:
        result = SKIPPED_GC;
        break;
      case G1_INITIAL_MARKING:
        result = G1_INITIAL_MARKING_WITH_BASE;
        break;
      case G1_MARKING:
        result = G1_MARKING_WITH_BASE;
        break;
      case G1_FINAL_MARKING:
        result = G1_FINAL_MARKING_WITH_BASE;
        break;
      case G1_COUNTING:
        result = G1_COUNTING_WITH_BASE;
        break;
      case G1_CLEANUP:
        result = G1_CLEANUP_WITH_BASE;
        break;
      case G1_CONCURRENT_CLEANUP:
        result = G1_CONCURRENT_CLEANUP_WITH_BASE;
        break;
      case G1_BITMAP_CLEARING:
        result = G1_BITMAP_CLEARING_WITH_BASE;
        break;
      case G1_MARKING_ABORTED:
        result = BASE_ATTRIBUTES; // no additional information is given for aborted marking
        break;
      case G1_ROOT_SCANNING:
        result = G1_ROOT_SCANNING_WITH_BASE;
        break;
      case PARTIAL_REF_HANDLING:
        result = REFERENCE_HANDLING_WITH_BASE;
        break;
      case CLASSUNLOADING_PHASE1:
        result = CLASSUNLOADING_PHASE1_WITH_BASE;
        break;
      case CLASSUNLOADING_PHASE2:
        result = CLASSUNLOADING_PHASE2_WITH_BASE;
        break;
      case G1_EMPTY_REGIONS_RECLAIM:
        result = G1_EMPTY_REGIONS_RECLAIM_WITH_BASE;
        break;
      default:
        break;
    }
    // With assertions disabled, a null result continues into hasNonApplicables, where
    // group.getEntries() then throws NullPointerException.
    assert result != null; // the event type is not supported
    // The read-only scan runs first so that, when every attribute applies, the static instance
    // itself is returned with no copying. Only a mismatch makes removeNonApplicables build a new
    // tree. For example, if one GENERATIONAL attribute does not apply to SERIAL_NEW_GC, the caller
    // gets a new outer group and a new GENERATIONAL copy. The SERIAL_NEW_GC subgroup is still
    // rebuilt as a copy that keeps all five of its attributes.
    if (hasNonApplicables(result, session, gcType, eventType)) {
      result = removeNonApplicables(result, session, gcType, eventType);
      // removeNonApplicables returns null only when every attribute at every depth was filtered
      // out.
      assert result != null; // we should have at least the base group
    }
    // The caller receives either the shared static tree or a fresh trimmed copy. Which one depends
    // on the session and collector type, so the returned object's identity is not stable between
    // calls.
    return result;
  }

  /**
   * Works depth-first. An attribute entry counts when its isApplicable returns false for this
   * session, collector type and event type. A group entry counts when any entry inside it counts.
   * anyMatch stops at the first hit, so an inapplicable base attribute ends the scan of
   * REFERENCE_HANDLING_WITH_BASE before its 46 nested attributes are examined.
   */
  private static boolean hasNonApplicables(GcEventAttributeGroup group, ProfilingSession session, GcType gcType, GcEventType evType) {
    return Arrays.stream(group.getEntries()).anyMatch(
      a -> a.isAttribute() ? !a.getAttribute().isApplicable(session, gcType, evType) : hasNonApplicables(a.getGroup(), session, gcType, evType));
  }

  private static final GcEventAttributeGroup removeNonApplicables(GcEventAttributeGroup group, ProfilingSession session, GcType type, GcEventType evType) {
    // The first filter keeps every group entry whatever it contains, plus each applicable
    // attribute. The map then trims each kept subgroup recursively, and a subgroup left with
    // nothing comes back as null, which the second filter removes. Example: if none of the seven
    // PARALLEL_GC_SCAVENGE attributes apply, PARALLEL_GC_SCAVENGE_WITH_BASE comes back with its
    // applicable base attributes and a trimmed GENERATIONAL, but no third subgroup. The resulting
    // Object[] mixes attributes and groups, as the constructor accepts.
    Object[] filtered = Arrays.stream(group.getEntries()).filter(a -> (a.isAttribute() && a.getAttribute().isApplicable(session, type, evType)) || a.isGroup()).map(
      a -> a.isAttribute() ? a.getAttribute() : removeNonApplicables(a.getGroup(), session, type, evType)).filter(g -> g != null).toArray(
        size -> new Object[size]);
    // An empty result gives null instead of an empty group, which is what lets the parent level
    // drop this subgroup. Otherwise the copy keeps the source description, so labels survive
    // trimming.
    return filtered.length == 0 ? null : new GcEventAttributeGroup(group.description, filtered);
  }

  /**
   * Returns the group for generational event information.
   *
   * @param session
   *          the session
   * @param type
   *          the GcType
   * @return the group for generational event information
   */
  public static final GcEventAttributeGroup getGroupForGenerationalEvents(ProfilingSession session, GcType type) {
    // Starts from the shared static tree. No event type is involved here, so null is passed as the
    // event type to every isApplicable call.
    GcEventAttributeGroup res = GENERATIONAL_WITH_BASE;
    if (hasNonApplicables(res, session, type, null)) {
      res = removeNonApplicables(res, session, type, null);
    }
    // This may be the shared GENERATIONAL_WITH_BASE, a trimmed copy, or null if every attribute
    // was dropped, because nothing on this path checks for null.
    return res;
  }

  /**
   * Returns the group for reference handling.
   *
   * @param session
   *          the session
   * @param type
   *          the gc type
   * @return the group for reference handling
   */
  public static final GcEventAttributeGroup getGroupForReferenceHandling(ProfilingSession session, GcType type) {
    // Same pattern as getGroupForGenerationalEvents, applied to REFERENCE_HANDLING_WITH_BASE and
    // again with null as the event type. The result can likewise be the shared tree, a copy, or
    // null.
    GcEventAttributeGroup res = REFERENCE_HANDLING_WITH_BASE;
    if (hasNonApplicables(res, session, type, null)) {
      res = removeNonApplicables(res, session, type, null);
    }
    return res;
  }

  /**
   * Returns an array with the event types supported by the provided GcType.
   *
   * @param type
   *          the GcType
   * @return an array with the event types supported by the provided GcType
   */
  public static final GcEventType[] getEventTypes(GcType type) {
    // The list starts with five event types common to every collector type. The switch then
    // appends collector-specific ones, and the returned array keeps this insertion order.
    ArrayList<GcEventType> result = new ArrayList<GcEventType>();
    result.add(GcEventType.YOUNG_GEN_REF_HANDLING);
    result.add(GcEventType.ALL_GEN_REF_HANDLING);
    result.add(GcEventType.YOUNG_GEN_PROMOTION_FAILURE);
    result.add(GcEventType.CLASSUNLOADING_PHASE1);
    result.add(GcEventType.CLASSUNLOADING_PHASE2);
    // A collector type without a case adds nothing, leaving only the five common entries. A null
    // type throws NullPointerException at this enum switch. Resulting sizes: PARALLEL_GC and
    // PARALLEL_OLD_GC give 10, SERIAL_GC and PARALLEL_NEW_GC give 9, CONC_MARK_SWEEP_GC gives 18
    // and GARBAGE_FIRST_GC gives 20.
    switch (type) {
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
      case SERIAL_GC:
        result.add(GcEventType.SERIAL_NEW_GC);
        result.add(GcEventType.TENURED_GC);
        result.add(GcEventType.SKIPPED_SERIAL_NEW_GC);
        result.add(GcEventType.SKIPPED_TENURED_GC);
        break;
      case PARALLEL_NEW_GC:
        result.add(GcEventType.PARALLEL_NEW_GC);
        result.add(GcEventType.TENURED_GC);
        result.add(GcEventType.SKIPPED_PARALLEL_NEW_GC);
        result.add(GcEventType.SKIPPED_TENURED_GC);
        break;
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
      case GARBAGE_FIRST_GC:
        // ArrayList.remove(Object) drops the first equal element, here the one added at the top of
        // the list. G1 therefore keeps four common types, and PARTIAL_REF_HANDLING is added after
        // them.
        result.remove(GcEventType.YOUNG_GEN_REF_HANDLING);
        result.add(GcEventType.PARTIAL_REF_HANDLING);
        result.add(GcEventType.G1_INCREMENTAL_GC);
        result.add(GcEventType.G1_MARK_SWEEP_GC);
        result.add(GcEventType.G1_PARALLEL_FULL_GC);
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
        result.add(GcEventType.SKIPPED_G1_PARALLEL_FULL_GC);
        break;
    }
    // The array is sized to the list, so toArray fills it directly instead of allocating another
    // one.
    return result.toArray(new GcEventType[result.size()]);
  }

  /**
   * The label of the group. removeNonApplicables copies it into every trimmed copy.
   */
  private String description;
  /**
   * Filled once in the constructor, with one wrapper per source entry in the same order. That
   * order is the order in which getAttributes reports attributes.
   */
  private GroupOrAttribute[] entries;

  /**
   * Creates a group containing subgroups and/or attributes.
   *
   * @param description
   *          the text describing this entry
   * @param entries
   *          the array with the contained entries
   */
  public GcEventAttributeGroup(String description, Object[] entries) {
    // Reading entries.length throws NullPointerException if the array is null. A
    // GcEventAttribute[] is accepted for this Object[] parameter because Java arrays are
    // covariant.
    this.description = description;
    this.entries = new GroupOrAttribute[entries.length];
    for (int i = 0; i < entries.length; i++) {
      Object entry = entries[i];
      // Any element that is not a GcEventAttribute is cast to a group, and any other type throws
      // ClassCastException. A null element passes the cast and yields a wrapper whose isGroup and
      // isAttribute both return false.
      if (entry instanceof GcEventAttribute) {
        this.entries[i] = new GroupOrAttribute((GcEventAttribute) entry);
      } else {
        this.entries[i] = new GroupOrAttribute((GcEventAttributeGroup) entry);
      }
    }
  }

  /**
   * Returns the text describing this entry.
   *
   * @return the text describing this entry
   */
  public String getDescription() {
    return description;
  }

  /**
   * Returns the entries contained in this group.
   *
   * @return the entries contained in this group
   */
  public GroupOrAttribute[] getEntries() {
    // Returns the internal array itself, not a copy. The static trees hand out this same array, so
    // a store into it would change what every later getGroup caller sees.
    return entries;
  }

  /**
   * Returns the list of attributes for this group.
   *
   * @return the list of attributes for this group
   */
  public List<GcEventAttribute> getAttributes() {
    // Creates a new list on every call, which the static helper below fills in depth-first order.
    ArrayList<GcEventAttribute> result = new ArrayList<GcEventAttribute>();
    getAttributes(result, getEntries());
    return result;
  }

  /**
   * Returns the list of {@link GcEventStatisticValueElement} for this group.
   *
   * @return the list of {@link GcEventStatisticValueElement} for this group
   */
  public List<GcEventStatisticValueElement> getValueElements() {
    // Derived from getAttributes, so the elements follow the same depth-first order and there is
    // one element per attribute, duplicates included.
    List<GcEventAttribute> attributes = getAttributes();
    // Capacity is preset to the attribute count, since the loop adds exactly one element per
    // attribute.
    ArrayList<GcEventStatisticValueElement> result = new ArrayList<>(attributes.size());
    for (GcEventAttribute attribute : attributes) {
      result.add(attribute.getValueElement());
    }
    return result;
  }

  /**
   * Flattens recursively. An attribute is appended where it stands, and a subgroup's entries are
   * appended in place of the subgroup, so nesting depth does not affect the order. Example:
   * PARALLEL_GC_SCAVENGE_WITH_BASE yields its 7 base attributes, then the 26 from GENERATIONAL,
   * then the 7 from PARALLEL_GC_SCAVENGE, 40 in all. This is a plain add to a collection, so an
   * attribute appearing in two subgroups would be listed twice.
   */
  private static final void getAttributes(Collection<GcEventAttribute> attributes, GroupOrAttribute[] entries) {
    for (GroupOrAttribute entry : entries) {
      if (entry.isAttribute()) {
        attributes.add(entry.getAttribute());
      } else {
        // Every entry that is not an attribute is handled as a group, so the recursion relies on
        // each such entry returning a non-null group.
        getAttributes(attributes, entry.getGroup().getEntries());
      }
    }
  }

  /**
   * This class holds either a subgroup or an attribute.
   */
  public class GroupOrAttribute {
    /**
     * Each constructor sets exactly one of these two fields and nulls the other, and isGroup and
     * isAttribute test that. Being a non-static inner class, every wrapper also holds a hidden
     * reference to the group whose constructor created it.
     */
    private GcEventAttributeGroup group;
    private GcEventAttribute attribute;

    /**
     * Protected, so code outside the package can create a group wrapper only from a subclass
     * context. The attribute constructor below is package-private.
     */
    protected GroupOrAttribute(GcEventAttributeGroup group) {
      this.group = group;
      this.attribute = null;
    }

    /**
     * Package-private. The enclosing constructor uses it for every GcEventAttribute entry it
     * receives.
     */
    GroupOrAttribute(GcEventAttribute attribute) {
      this.attribute = attribute;
      this.group = null;
    }

    /**
     * Returns <code>true</code> if this instance holds a group, <code>false</code> if it is an attribute.
     *
     * @return <code>true</code> if this instance holds a group, <code>false</code> if it is an attribute
     */
    public boolean isGroup() {
      // Decided only by the group field. A wrapper built from a null group returns false here and
      // also from isAttribute.
      return group != null;
    }

    /**
     * Returns <code>true</code> if this instance holds an attribute, <code>false</code> if it is a group.
     *
     * @return <code>true</code> if this instance holds an attribute, <code>false</code> if it is a group
     */
    public boolean isAttribute() {
      // getAttributes and both filter methods test this first and treat every other entry as a
      // group.
      return attribute != null;
    }

    /**
     * Returns null when this wrapper holds a group, so callers test isAttribute first.
     */
    public GcEventAttribute getAttribute() {
      return attribute;
    }

    /**
     * Returns null when this wrapper holds an attribute. removeNonApplicables and getAttributes
     * call it only after ruling out the attribute case.
     */
    public GcEventAttributeGroup getGroup() {
      return group;
    }

  }
}
