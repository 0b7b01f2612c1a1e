/*
 * Sorts GC statistic attributes into labelled display groups and picks the set of groups that fits
 * a given GC type. The fixed groups are static constants built when the class loads. The Other
 * group is built last: it starts from the full attribute list and drops every attribute, with its
 * sub-attributes, found in the named groups. getGroups(type) returns a fresh eight-slot array in a
 * fixed order (basic, page faults, unloaded classes, Java heap, heap details, permanent/meta
 * space, references, other) and swaps in collector variants for some GC types. The session
 * overload then narrows each slot to the attributes that apply to that session, and each label is
 * resolved per session through a SessionAwareString.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Pairs a label that can vary by session with an ordered array of attributes. No member of this
 * class changes a group after construction, so the static instances can be shared by every caller.
 */
public class GcStatisticAttributeGroup {

  /**
   * Holds every attribute value in declaration order. It is not one of the slots that getGroups
   * returns, and getOtherAttributes does not subtract it, since doing so would leave Other empty.
   */
  public static final GcStatisticAttributeGroup ALL_BASE_ATTRIBUTES = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "All Attributes"), GcStatisticAttribute.values());
  /**
   * Default first slot. The _CMS, _G1, _PAR and _PAR_OLD variants below repeat these ten
   * attributes and append collector-specific ones, so an attribute added only here does not appear
   * in slot 0 for those collectors.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Basic Attributes"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.GC_NR, GcStatisticAttribute.GC_TYPE, GcStatisticAttribute.NR_OF_FULL_GCS,
      GcStatisticAttribute.GC_ALGORITHM, GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.MAX_PAUSE_TIME, GcStatisticAttribute.DURATION, 
      GcStatisticAttribute.CPU_TIME, GcStatisticAttribute.PROMOTION_FAILURES});
  
  /**
   * Slot 0 for CONC_MARK_SWEEP_GC: the ten basic attributes plus concurrency, old-compaction,
   * thread-count and time-since-last-concurrent-GC values.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES_CMS = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Basic Attributes"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.GC_NR, GcStatisticAttribute.GC_TYPE, GcStatisticAttribute.NR_OF_FULL_GCS,
      GcStatisticAttribute.GC_ALGORITHM, GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.MAX_PAUSE_TIME, GcStatisticAttribute.DURATION, 
      GcStatisticAttribute.CPU_TIME, GcStatisticAttribute.PROMOTION_FAILURES, GcStatisticAttribute.IS_CONCURRENT, GcStatisticAttribute.IS_COMPACTING_OLD, 
      GcStatisticAttribute.NR_OF_THREADS, GcStatisticAttribute.TIME_SINCE_LAST_CONC_GC});

  /**
   * Slot 0 for GARBAGE_FIRST_GC. It adds IS_CONCURRENT, NR_OF_SCAVENGE_THREADS and
   * TIME_SINCE_LAST_CONC_GC, but not IS_COMPACTING_OLD or NR_OF_THREADS as the CMS variant does.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES_G1 = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Basic Attributes"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.GC_NR, GcStatisticAttribute.GC_TYPE, GcStatisticAttribute.NR_OF_FULL_GCS,
      GcStatisticAttribute.GC_ALGORITHM, GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.MAX_PAUSE_TIME, GcStatisticAttribute.DURATION, 
      GcStatisticAttribute.CPU_TIME, GcStatisticAttribute.PROMOTION_FAILURES, GcStatisticAttribute.IS_CONCURRENT, 
      GcStatisticAttribute.NR_OF_SCAVENGE_THREADS, GcStatisticAttribute.TIME_SINCE_LAST_CONC_GC}); 
  
  /**
   * Slot 0 for both PARALLEL_NEW_GC and PARALLEL_GC, adding only the scavenge thread count.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES_PAR = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Basic Attributes"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.GC_NR, GcStatisticAttribute.GC_TYPE, GcStatisticAttribute.NR_OF_FULL_GCS,
      GcStatisticAttribute.GC_ALGORITHM, GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.MAX_PAUSE_TIME, GcStatisticAttribute.DURATION, 
      GcStatisticAttribute.CPU_TIME, GcStatisticAttribute.PROMOTION_FAILURES, GcStatisticAttribute.NR_OF_SCAVENGE_THREADS});
  
  /**
   * Slot 0 for PARALLEL_OLD_GC, adding both the scavenge and the compact thread counts.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES_PAR_OLD = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Basic Attributes"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.GC_NR, GcStatisticAttribute.GC_TYPE, GcStatisticAttribute.NR_OF_FULL_GCS,
      GcStatisticAttribute.GC_ALGORITHM, GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.MAX_PAUSE_TIME, GcStatisticAttribute.DURATION, 
      GcStatisticAttribute.CPU_TIME, GcStatisticAttribute.PROMOTION_FAILURES, GcStatisticAttribute.NR_OF_SCAVENGE_THREADS, GcStatisticAttribute.NR_OF_COMPACT_THREADS});
  
  /**
   * Slot 1, the same for every GC type.
   */
  public static final GcStatisticAttributeGroup PAGE_FAULTS_ATTRIBUTES = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Page Faults"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.PAGE_FAULTS, GcStatisticAttribute.CUMULATIVE_PAGE_FAULTS, GcStatisticAttribute.MAJOR_PAGE_FAULTS,
      GcStatisticAttribute.CUMULATIVE_MAJOR_PAGE_FAULTS, GcStatisticAttribute.MINOR_PAGE_FAULTS, GcStatisticAttribute.CUMULATIVE_MINOR_PAGE_FAULTS});
  
  /**
   * Default slot 2; only CONC_MARK_SWEEP_GC replaces it.
   */
  public static final GcStatisticAttributeGroup UNLOADED_CLASSES_ATTRIBUTES = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Unloaded Classes"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.NR_OF_UNLOADED_CLASSES, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_BEFORE_GC, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_AFTER_GC,
      GcStatisticAttribute.NR_OF_ARRAY_CLASSES_BEFORE_GC, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_AFTER_GC, GcStatisticAttribute.CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES, 
      GcStatisticAttribute.CUMULATIVE_UNLOADED_ARRAY_CLASSES});
  
  /**
   * CMS slot 2: the default seven attributes plus the two counts of classes unloaded concurrently.
   */
  public static final GcStatisticAttributeGroup UNLOADED_CLASSES_ATTRIBUTES_CMS = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Unloaded Classes"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.NR_OF_UNLOADED_CLASSES, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_BEFORE_GC, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_AFTER_GC,
      GcStatisticAttribute.NR_OF_ARRAY_CLASSES_BEFORE_GC, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_AFTER_GC, GcStatisticAttribute.CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES, 
      GcStatisticAttribute.CUMULATIVE_UNLOADED_ARRAY_CLASSES, GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY, GcStatisticAttribute.NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY});
  
  /**
   * Default slot 3; CMS and G1 each replace it with their own variant.
   */
  public static final GcStatisticAttributeGroup JAVA_HEAP_ATTRIBUTES = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Java Heap"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_AND_AFTER, GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_GC, GcStatisticAttribute.BYTES_IN_NON_PERM_AFTER_GC,
      GcStatisticAttribute.BYTES_IN_NON_PERM_DIFFERENCE, GcStatisticAttribute.MAX_NON_PERM_GEN_SIZE, GcStatisticAttribute.BYTES_DECOMMITTED_IN_JAVA_HEAP, 
      GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM, GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_NON_PERM});
  
  /**
   * CMS slot 3, adding BYTES_FREED_CONCURRENTLY_IN_OLD to the default eight.
   */
  public static final GcStatisticAttributeGroup JAVA_HEAP_ATTRIBUTES_CMS = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Java Heap"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_AND_AFTER, GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_GC, GcStatisticAttribute.BYTES_IN_NON_PERM_AFTER_GC,
      GcStatisticAttribute.BYTES_IN_NON_PERM_DIFFERENCE, GcStatisticAttribute.MAX_NON_PERM_GEN_SIZE, GcStatisticAttribute.BYTES_DECOMMITTED_IN_JAVA_HEAP, 
      GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM, GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_NON_PERM, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_OLD});
  

  /**
   * G1 slot 3, adding BYTES_FREED_CONCURRENTLY instead of the CMS old-generation counterpart.
   */
  public static final GcStatisticAttributeGroup JAVA_HEAP_ATTRIBUTES_G1 = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Java Heap"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_AND_AFTER, GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_GC, GcStatisticAttribute.BYTES_IN_NON_PERM_AFTER_GC,
      GcStatisticAttribute.BYTES_IN_NON_PERM_DIFFERENCE, GcStatisticAttribute.MAX_NON_PERM_GEN_SIZE, GcStatisticAttribute.BYTES_DECOMMITTED_IN_JAVA_HEAP, 
      GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM, GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_NON_PERM, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY
});
  
  /**
   * Slot 4 for every GC type: per-space before, after and difference values for eden, from, to,
   * young and old, plus sizes and tenuring data.
   */
  public static final GcStatisticAttributeGroup JAVA_HEAP_DETAILS_ATTRIBUTES = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Java Heap Details"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.BYTES_IN_EDEN_BEFORE_AND_AFTER, GcStatisticAttribute.BYTES_IN_EDEN_BEFORE_GC, GcStatisticAttribute.BYTES_IN_EDEN_AFTER_GC,
      GcStatisticAttribute.BYTES_IN_EDEN_DIFFERENCE, GcStatisticAttribute.BYTES_WASTED_BY_TLABS_BEFORE_GC, GcStatisticAttribute.BYTES_IN_FROM_BEFORE_AND_AFTER, GcStatisticAttribute.BYTES_IN_FROM_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_FROM_AFTER_GC, GcStatisticAttribute.BYTES_IN_FROM_DIFFERENCE, GcStatisticAttribute.BYTES_IN_TO_BEFORE_AND_AFTER, GcStatisticAttribute.BYTES_IN_TO_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_TO_AFTER_GC, GcStatisticAttribute.BYTES_IN_TO_DIFFERENCE, GcStatisticAttribute.BYTES_IN_YOUNG_BEFORE_AND_AFTER, 
      GcStatisticAttribute.BYTES_IN_YOUNG_BEFORE_GC, GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC, GcStatisticAttribute.BYTES_IN_YOUNG_DIFFERENCE, GcStatisticAttribute.MAX_YOUNG_GEN_SIZE,
      GcStatisticAttribute.TENURING_THRESHOLD, GcStatisticAttribute.BYTES_IN_OLD_BEFORE_AND_AFTER, GcStatisticAttribute.BYTES_IN_OLD_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC, GcStatisticAttribute.BYTES_IN_OLD_DIFFERENCE, GcStatisticAttribute.PROMOTIONS_TO_OLD, GcStatisticAttribute.SURVIVING_YOUNG,
      GcStatisticAttribute.MAX_OLD_GEN_SIZE});
  
  /**
   * Slot 5 by default. The label is a MetaSpaceAwareString given both texts, so the text shown
   * depends on the session passed to getDescription.
   */
  public static final GcStatisticAttributeGroup PERM_ATTRIBUTES = new GcStatisticAttributeGroup(new MetaSpaceAwareString(
          I18n._t(TextType.XFLD, "Permanent Generation"),
          I18n._t(TextType.XFLD, "Meta Space")),
          new GcStatisticAttribute[]{GcStatisticAttribute.BYTES_IN_PERM_BEFORE_AND_AFTER, GcStatisticAttribute.BYTES_IN_PERM_BEFORE_GC, GcStatisticAttribute.BYTES_IN_PERM_AFTER_GC,
          GcStatisticAttribute.BYTES_IN_PERM_DIFFERENCE, GcStatisticAttribute.MAX_PERM_GEN_SIZE, GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_PERM, 
          GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_PERM});
  
  /**
   * CMS slot 5, adding BYTES_FREED_CONCURRENTLY_IN_PERM to the default seven.
   */
  public static final GcStatisticAttributeGroup PERM_ATTRIBUTES_CMS = new GcStatisticAttributeGroup(new MetaSpaceAwareString(
      I18n._t(TextType.XFLD, "Permanent Generation"),
      I18n._t(TextType.XFLD, "Meta Space")),
      new GcStatisticAttribute[]{GcStatisticAttribute.BYTES_IN_PERM_BEFORE_AND_AFTER, GcStatisticAttribute.BYTES_IN_PERM_BEFORE_GC, GcStatisticAttribute.BYTES_IN_PERM_AFTER_GC,
      GcStatisticAttribute.BYTES_IN_PERM_DIFFERENCE, GcStatisticAttribute.MAX_PERM_GEN_SIZE, GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_PERM, 
      GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_PERM, GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_PERM});
  
  /**
   * Slot 6 for every GC type.
   */
  public static final GcStatisticAttributeGroup REFERENCE_ATTRIBUTES = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Reference Handling"), 
      new GcStatisticAttribute[]{GcStatisticAttribute.FORCED_SOFT_REF_CLEAR , GcStatisticAttribute.CLEARED_SOFT_REFS_SUM, GcStatisticAttribute.ENQUEUED_SOFT_REFS_SUM,
      GcStatisticAttribute.CLEARED_WEAK_REFS_SUM, GcStatisticAttribute.ENQUEUED_WEAK_REFS_SUM, GcStatisticAttribute.ENQUEUED_FINAL_REFS_SUM, GcStatisticAttribute.ENQUEUED_PHANTOM_REFS_SUM});
  
  /**
   * Must stay below every group that getOtherAttributes reads. Static fields initialize in text
   * order, so a group declared after this line would still be null here, and calling getAttributes
   * on it would fail class initialization. For example, IS_CONCURRENT is removed through the CMS
   * group, so for PARALLEL_GC it appears in no returned group at all.
   */
  public static final GcStatisticAttributeGroup OTHER_ATTRIBUTES = new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "Other"), getOtherAttributes());
  
  /**
   * Uses the statistic's own GC type; data must not be null.
   */
  public static final GcStatisticAttributeGroup[] getGroups(GcStatistic data) {
    return getGroups(data.getGcType());
  }
  
  /**
   * Same as the one-argument form, then filtered by the given session.
   */
  public static final GcStatisticAttributeGroup[] getGroups(GcStatistic data, ProfilingSession session) {
    return getGroups(data.getGcType(), session);
  }

  /**
   * The groups of getGroups(type), each copied with only the attributes that apply to this
   * session and GC type. The static groups stay complete; a copy may come back empty.
   */
  public static final GcStatisticAttributeGroup[] getGroups(GcType type, ProfilingSession session) {
    // getGroups(type) builds a new array on each call, so overwriting its slots below leaves the
    // static constants untouched.
    GcStatisticAttributeGroup[] result = getGroups(type);
    for (int i = 0; i < result.length; i++) {
      // Filtering keeps the original order. If only 3 of the 10 basic attributes pass, slot 0
      // becomes a group of just those 3.
      GcStatisticAttribute[] applicable = Arrays.stream(result[i].attributes)
          .filter(a -> a.getValueElement().isApplicable(session, type)).toArray(GcStatisticAttribute[]::new);
      // The copy reuses the original label object, so it shows the same text for the same session.
      result[i] = new GcStatisticAttributeGroup(result[i].description, applicable);
    }
    return result;
  }

  /**
   * Slot indices are fixed: the switch below replaces entries by position, so reordering the
   * initial array would place variants in the wrong slots. A null type makes the enum switch throw
   * NullPointerException.
   */
  public static final GcStatisticAttributeGroup[] getGroups(GcType type) {
    GcStatisticAttributeGroup[] result = new GcStatisticAttributeGroup[]{BASIC_ATTRIBUTES,
      PAGE_FAULTS_ATTRIBUTES, UNLOADED_CLASSES_ATTRIBUTES, JAVA_HEAP_ATTRIBUTES, JAVA_HEAP_DETAILS_ATTRIBUTES,
      PERM_ATTRIBUTES, REFERENCE_ATTRIBUTES, OTHER_ATTRIBUTES};
    // Example: CONC_MARK_SWEEP_GC yields [BASIC_CMS, PAGE_FAULTS, UNLOADED_CLASSES_CMS,
    // JAVA_HEAP_CMS, JAVA_HEAP_DETAILS, PERM_CMS, REFERENCE, OTHER]. Types with no case here keep
    // all defaults.
    switch(type) {
    case PARALLEL_NEW_GC:
    case PARALLEL_GC:
      result[0] = BASIC_ATTRIBUTES_PAR;
      break;
    case PARALLEL_OLD_GC:
      result[0] = BASIC_ATTRIBUTES_PAR_OLD;
      break;
    case CONC_MARK_SWEEP_GC:
      result[0] = BASIC_ATTRIBUTES_CMS;
      result[2] = UNLOADED_CLASSES_ATTRIBUTES_CMS;
      result[3] = JAVA_HEAP_ATTRIBUTES_CMS;
      result[5] = PERM_ATTRIBUTES_CMS;
      break;
    // G1 changes only slots 0 and 3 and keeps the default unloaded-classes and permanent groups.
    case GARBAGE_FIRST_GC:
      result[0] = BASIC_ATTRIBUTES_G1;
      result[3] = JAVA_HEAP_ATTRIBUTES_G1;
    default:
      break;
    }
    return result;
  }
  
  /**
   * Resolved on each getDescription call. It is null only if the String constructor received null.
   */
  private SessionAwareString description;
  /**
   * Stored as passed in; element order is display order.
   */
  private GcStatisticAttribute[] attributes;
  
  /**
   * Wraps fixed text in a SessionAwareString that ignores the session, so both constructors store
   * the same type. A null text stays null, and getDescription on such a group then throws
   * NullPointerException.
   */
  public GcStatisticAttributeGroup(final String aDescription, GcStatisticAttribute[] someAttributes) {
    this.description = aDescription == null ? null : new SessionAwareString() {
      public String getValue(ProfilingSession session) {
        return aDescription;
      }
    };
    this.attributes = someAttributes;
  }
  
  /**
   * For labels that change with the session, such as MetaSpaceAwareString.
   */
  public GcStatisticAttributeGroup(SessionAwareString aDescription, GcStatisticAttribute[] someAttributes) {
    this.description = aDescription;
    this.attributes = someAttributes;
  }
  
  /**
   * Computes the Other group as the complement of the named groups over all attribute values, with
   * removal reaching sub-attributes too. Called once, during static initialization of
   * OTHER_ATTRIBUTES.
   */
  private static GcStatisticAttribute[] getOtherAttributes() {
    // Copied into a LinkedList because the list from Arrays.asList is fixed-size and its remove
    // would throw UnsupportedOperationException.
    LinkedList<GcStatisticAttribute> result = new LinkedList<GcStatisticAttribute>(Arrays.asList(GcStatisticAttribute.values()));
    // The order of these loops does not matter. Attributes shared by several groups, like the ten
    // basic ones, are removed the first time and found absent afterwards.
    for (GcStatisticAttribute attribute : BASIC_ATTRIBUTES.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : BASIC_ATTRIBUTES_CMS.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : BASIC_ATTRIBUTES_PAR.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : BASIC_ATTRIBUTES_PAR_OLD.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : BASIC_ATTRIBUTES_G1.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : PAGE_FAULTS_ATTRIBUTES.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : UNLOADED_CLASSES_ATTRIBUTES.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : UNLOADED_CLASSES_ATTRIBUTES_CMS.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : JAVA_HEAP_ATTRIBUTES.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : JAVA_HEAP_ATTRIBUTES_CMS.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : JAVA_HEAP_DETAILS_ATTRIBUTES.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : PERM_ATTRIBUTES.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : PERM_ATTRIBUTES_CMS.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : JAVA_HEAP_ATTRIBUTES_G1.getAttributes()) {
      removeRecursive(result, attribute);
    }
    for (GcStatisticAttribute attribute : REFERENCE_ATTRIBUTES.getAttributes()) {
      removeRecursive(result, attribute);
    }
    // What remains keeps the enum's declaration order.
    return result.toArray(new GcStatisticAttribute[result.size()]);
  }
  
  /**
   * List.remove(Object) drops the first equal element and does nothing when the element is absent,
   * so repeated or unknown attributes are harmless. The recursion also strips sub-attributes so
   * they do not show up again in Other.
   */
  private static void removeRecursive(List<GcStatisticAttribute> list, Attribute<GcStatistic> attr) {
    list.remove(attr);
    if (attr.hasSubAttributes()) {
      for (Attribute<GcStatistic> subAttr : attr.getSubAttributes(null)) {
        removeRecursive(list, subAttr);
      }
    }
  }
  
  /**
   * For groups built from a plain String the session is ignored and the same text is always
   * returned.
   */
  public String getDescription(ProfilingSession session) {
    return description.getValue(session);
  }
  
  /**
   * Returns the stored array itself rather than a copy, so changing its elements changes the
   * group, including the shared static groups.
   */
  public GcStatisticAttribute[] getAttributes() {
    return attributes;
  }

  /**
   * True for copies from the session-aware getGroups where no attribute applied, letting callers
   * skip such groups.
   */
  public boolean isEmpty() {
    return attributes.length == 0;
  }
}
