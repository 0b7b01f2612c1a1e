/*
 * Sorts the GcStatisticAttribute constants into titled, localized groups for display and picks the
 * set of groups that fits a given collector type. Each group is a fixed, shared instance built
 * during class initialization. getGroups hands out a fresh eight-slot array of these groups, with
 * the same slot order for every type and collector-specific variants swapped into some slots. The
 * last group, OTHER_ATTRIBUTES, is derived rather than listed: it holds every constant, in
 * declaration order, that no other named group except ALL_BASE_ATTRIBUTES contains, either
 * directly or as a sub attribute. It therefore relies on all those groups being initialized first.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.memory.event.GcType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class GcStatisticAttributeGroup {

  /**
   * Lists every constant in enum declaration order; values() yields a new array on each call, so
   * this group owns its own copy.
   */
  public static final GcStatisticAttributeGroup ALL_BASE_ATTRIBUTES =
      new GcStatisticAttributeGroup(I18n._t(TextType.XFLD, "All Attributes"), GcStatisticAttribute.values());

  /**
   * Default slot 0 of getGroups, used for any collector type not named in its switch; each variant
   * below starts with these same eight attributes and appends collector-specific ones.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES = new GcStatisticAttributeGroup(I18n._t(
      TextType.XFLD, "Basic Attributes"), new GcStatisticAttribute[] { GcStatisticAttribute.GC_NR,
      GcStatisticAttribute.GC_TYPE, GcStatisticAttribute.NR_OF_FULL_GCS, GcStatisticAttribute.GC_ALGORITHM,
      GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.DURATION,
      GcStatisticAttribute.CPU_TIME });

  /**
   * Slot 0 for CONC_MARK_SWEEP_GC; it reuses the "Basic Attributes" title, so the variant is shown
   * under the same label as the default group.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES_CMS = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Basic Attributes"), new GcStatisticAttribute[] {
      GcStatisticAttribute.GC_NR, GcStatisticAttribute.GC_TYPE,
      GcStatisticAttribute.NR_OF_FULL_GCS, GcStatisticAttribute.GC_ALGORITHM,
      GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.DURATION,
      GcStatisticAttribute.CPU_TIME,
      GcStatisticAttribute.IS_CONCURRENT, GcStatisticAttribute.IS_COMPACTING_OLD,
      GcStatisticAttribute.NR_OF_THREADS});

  /**
   * Slot 0 for GARBAGE_FIRST_GC: the basic eight plus IS_CONCURRENT and NR_OF_SCAVENGE_THREADS.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES_G1 = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Basic Attributes"), new GcStatisticAttribute[] {
      GcStatisticAttribute.GC_NR, GcStatisticAttribute.GC_TYPE,
      GcStatisticAttribute.NR_OF_FULL_GCS, GcStatisticAttribute.GC_ALGORITHM,
      GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.DURATION,
      GcStatisticAttribute.CPU_TIME,
      GcStatisticAttribute.IS_CONCURRENT,
      GcStatisticAttribute.NR_OF_SCAVENGE_THREADS });

  /**
   * Slot 0 shared by PARALLEL_GC and PARALLEL_NEW_GC.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES_PAR = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Basic Attributes"), new GcStatisticAttribute[] {
      GcStatisticAttribute.GC_NR, GcStatisticAttribute.GC_TYPE,
      GcStatisticAttribute.NR_OF_FULL_GCS, GcStatisticAttribute.GC_ALGORITHM,
      GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.DURATION,
      GcStatisticAttribute.CPU_TIME,
      GcStatisticAttribute.NR_OF_SCAVENGE_THREADS});

  /**
   * Slot 0 for PARALLEL_OLD_GC; it matches the PAR group plus NR_OF_COMPACT_THREADS.
   */
  public static final GcStatisticAttributeGroup BASIC_ATTRIBUTES_PAR_OLD = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Basic Attributes"), new GcStatisticAttribute[] {
      GcStatisticAttribute.GC_NR, GcStatisticAttribute.GC_TYPE,
      GcStatisticAttribute.NR_OF_FULL_GCS, GcStatisticAttribute.GC_ALGORITHM,
      GcStatisticAttribute.GC_CAUSE, GcStatisticAttribute.TIME_STAMP, GcStatisticAttribute.DURATION,
      GcStatisticAttribute.CPU_TIME,
      GcStatisticAttribute.NR_OF_SCAVENGE_THREADS,
      GcStatisticAttribute.NR_OF_COMPACT_THREADS });

  /**
   * Slot 1 for every collector type; no variant replaces it.
   */
  public static final GcStatisticAttributeGroup PAGE_FAULTS_ATTRIBUTES = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Page Faults"), new GcStatisticAttribute[] {
      GcStatisticAttribute.PAGE_FAULTS, GcStatisticAttribute.CUMULATIVE_PAGE_FAULTS,
      GcStatisticAttribute.MAJOR_PAGE_FAULTS, GcStatisticAttribute.CUMULATIVE_MAJOR_PAGE_FAULTS,
      GcStatisticAttribute.MINOR_PAGE_FAULTS, GcStatisticAttribute.CUMULATIVE_MINOR_PAGE_FAULTS });

  /**
   * Default slot 2; only CONC_MARK_SWEEP_GC replaces it, using the variant below that adds the two
   * concurrently-unloaded counts.
   */
  public static final GcStatisticAttributeGroup UNLOADED_CLASSES_ATTRIBUTES = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Unloaded Classes"), new GcStatisticAttribute[] {
      GcStatisticAttribute.NR_OF_UNLOADED_CLASSES,
      GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_BEFORE_GC,
      GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_AFTER_GC,
      GcStatisticAttribute.NR_OF_ARRAY_CLASSES_BEFORE_GC,
      GcStatisticAttribute.NR_OF_ARRAY_CLASSES_AFTER_GC,
      GcStatisticAttribute.CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES,
      GcStatisticAttribute.CUMULATIVE_UNLOADED_ARRAY_CLASSES });

  public static final GcStatisticAttributeGroup UNLOADED_CLASSES_ATTRIBUTES_CMS = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Unloaded Classes"), new GcStatisticAttribute[] {
      GcStatisticAttribute.NR_OF_UNLOADED_CLASSES,
      GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_BEFORE_GC,
      GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_AFTER_GC,
      GcStatisticAttribute.NR_OF_ARRAY_CLASSES_BEFORE_GC,
      GcStatisticAttribute.NR_OF_ARRAY_CLASSES_AFTER_GC,
      GcStatisticAttribute.CUMULATIVE_UNLOADED_NON_ARRAY_CLASSES,
      GcStatisticAttribute.CUMULATIVE_UNLOADED_ARRAY_CLASSES,
      GcStatisticAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED_CONCURRENTLY,
      GcStatisticAttribute.NR_OF_ARRAY_CLASSES_UNLOADED_CONCURRENTLY});

  /**
   * Default slot 3; CONC_MARK_SWEEP_GC and GARBAGE_FIRST_GC each swap in their own variant, which
   * appends one further freed-bytes attribute.
   */
  public static final GcStatisticAttributeGroup JAVA_HEAP_ATTRIBUTES = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Java Heap"), new GcStatisticAttribute[] {
      GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_NON_PERM_AFTER_GC,
      GcStatisticAttribute.MAX_NON_PERM_GEN_SIZE, GcStatisticAttribute.BYTES_DECOMMITTED_IN_JAVA_HEAP, GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM, GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_NON_PERM });


  public static final GcStatisticAttributeGroup JAVA_HEAP_ATTRIBUTES_CMS = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Java Heap"), new GcStatisticAttribute[] {
      GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_NON_PERM_AFTER_GC,
      GcStatisticAttribute.MAX_NON_PERM_GEN_SIZE, 
      GcStatisticAttribute.BYTES_DECOMMITTED_IN_JAVA_HEAP, 
      GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM, 
      GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_NON_PERM,
      GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_OLD
      });

  public static final GcStatisticAttributeGroup JAVA_HEAP_ATTRIBUTES_G1 = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Java Heap"), new GcStatisticAttribute[] {
      GcStatisticAttribute.BYTES_IN_NON_PERM_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_NON_PERM_AFTER_GC,
      GcStatisticAttribute.MAX_NON_PERM_GEN_SIZE, 
      GcStatisticAttribute.BYTES_DECOMMITTED_IN_JAVA_HEAP, 
      GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_NON_PERM, 
      GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_NON_PERM,
      GcStatisticAttribute.BYTES_FREED_CONCURRENTLY
      });


  /**
   * Slot 4 for every collector type.
   */
  public static final GcStatisticAttributeGroup JAVA_HEAP_DETAILS_ATTRIBUTES = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Java Heap Details"), new GcStatisticAttribute[] {
      GcStatisticAttribute.BYTES_IN_EDEN_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_EDEN_AFTER_GC, GcStatisticAttribute.BYTES_WASTED_BY_TLABS_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_FROM_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_FROM_AFTER_GC,
      GcStatisticAttribute.BYTES_IN_TO_BEFORE_GC, GcStatisticAttribute.BYTES_IN_TO_AFTER_GC,
      GcStatisticAttribute.BYTES_IN_YOUNG_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_YOUNG_AFTER_GC, GcStatisticAttribute.MAX_YOUNG_GEN_SIZE,
      GcStatisticAttribute.TENURING_THRESHOLD,
      GcStatisticAttribute.BYTES_IN_OLD_BEFORE_GC, GcStatisticAttribute.BYTES_IN_OLD_AFTER_GC,
      GcStatisticAttribute.MAX_OLD_GEN_SIZE });

  /**
   * Default slot 5; only CONC_MARK_SWEEP_GC swaps in the variant that adds
   * BYTES_FREED_CONCURRENTLY_IN_PERM.
   */
  public static final GcStatisticAttributeGroup PERM_ATTRIBUTES = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Permanent Generation"), new GcStatisticAttribute[] {
      GcStatisticAttribute.BYTES_IN_PERM_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_PERM_AFTER_GC, GcStatisticAttribute.MAX_PERM_GEN_SIZE, GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_PERM, GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_PERM});


  public static final GcStatisticAttributeGroup PERM_ATTRIBUTES_CMS = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Permanent Generation"), new GcStatisticAttribute[] {
      GcStatisticAttribute.BYTES_IN_PERM_BEFORE_GC,
      GcStatisticAttribute.BYTES_IN_PERM_AFTER_GC,
      GcStatisticAttribute.MAX_PERM_GEN_SIZE,
      GcStatisticAttribute.CUMULATIV_BYTES_ALLOCATED_IN_PERM,
      GcStatisticAttribute.CUMULATIV_BYTES_FREED_IN_PERM,
      GcStatisticAttribute.BYTES_FREED_CONCURRENTLY_IN_PERM });

  /**
   * Slot 6 for every collector type.
   */
  public static final GcStatisticAttributeGroup REFERENCE_ATTRIBUTES = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Reference Handling"), new GcStatisticAttribute[] {
      GcStatisticAttribute.FORCED_SOFT_REF_CLEAR,
      GcStatisticAttribute.CLEARED_SOFT_REFS_SUM, GcStatisticAttribute.ENQUEUED_SOFT_REFS_SUM,
      GcStatisticAttribute.CLEARED_WEAK_REFS_SUM, GcStatisticAttribute.ENQUEUED_WEAK_REFS_SUM,
      GcStatisticAttribute.ENQUEUED_FINAL_REFS_SUM,
      GcStatisticAttribute.ENQUEUED_PHANTOM_REFS_SUM });

  /**
   * Must stay declared after every group that getOtherAttributes reads. Static fields initialize
   * in text order, so moving this line up would make that method see null groups and fail with a
   * NullPointerException during class initialization.
   */
  public static final GcStatisticAttributeGroup OTHER_ATTRIBUTES = new GcStatisticAttributeGroup( I18n._t(
      TextType.XFLD, "Other"), getOtherAttributes());

  /**
   * Localized title, not necessarily unique: all five basic variants carry the same text.
   */
  private String description;
  /**
   * Kept by reference exactly as given to the constructor and handed out as is by getAttributes,
   * so the array is shared among all users of the group and must not be written to.
   */
  private GcStatisticAttribute[] attributes;

  /**
   * Chooses groups by the statistic's GC type only; a null statistic throws a
   * NullPointerException.
   */
  public static final GcStatisticAttributeGroup[] getGroups(GcStatistic data) {
    return getGroups(data.getGcType());
  }

  /**
   * Returns the same eight slots for every type: 0 basic, 1 page faults, 2 unloaded classes, 3
   * java heap, 4 heap details, 5 perm, 6 references, 7 other. A null type throws a
   * NullPointerException at the enum switch.
   */
  public static final GcStatisticAttributeGroup[] getGroups(GcType type) {

    // Builds a new array on each call, so a caller may reorder or replace slots without affecting
    // other callers; the groups inside are still shared instances.
    GcStatisticAttributeGroup[] result = new GcStatisticAttributeGroup[] { BASIC_ATTRIBUTES, 
        PAGE_FAULTS_ATTRIBUTES, UNLOADED_CLASSES_ATTRIBUTES,
        JAVA_HEAP_ATTRIBUTES, JAVA_HEAP_DETAILS_ATTRIBUTES, PERM_ATTRIBUTES,
        REFERENCE_ATTRIBUTES, OTHER_ATTRIBUTES };

    // There is no default branch, so types without a case keep every default group.
    switch (type) {

    // The only type that replaces four slots: 0, 2, 3 and 5.
    case CONC_MARK_SWEEP_GC :
        result[0] = BASIC_ATTRIBUTES_CMS;
        result[2] = UNLOADED_CLASSES_ATTRIBUTES_CMS;
        result[3] = JAVA_HEAP_ATTRIBUTES_CMS;
        result[5] = PERM_ATTRIBUTES_CMS;
        break;
    // Example: GARBAGE_FIRST_GC yields BASIC_ATTRIBUTES_G1, PAGE_FAULTS_ATTRIBUTES,
    // UNLOADED_CLASSES_ATTRIBUTES, JAVA_HEAP_ATTRIBUTES_G1, JAVA_HEAP_DETAILS_ATTRIBUTES,
    // PERM_ATTRIBUTES, REFERENCE_ATTRIBUTES, OTHER_ATTRIBUTES.
    case GARBAGE_FIRST_GC :
        result[0] = BASIC_ATTRIBUTES_G1;
        result[3] = JAVA_HEAP_ATTRIBUTES_G1;
        break;
    // PARALLEL_GC has no statements of its own and falls through, so both parallel types get the
    // same basic group.
    case PARALLEL_GC:
    case PARALLEL_NEW_GC:
        result[0] = BASIC_ATTRIBUTES_PAR;
        break;
    case PARALLEL_OLD_GC :
        result[0] = BASIC_ATTRIBUTES_PAR_OLD;
        break;
    }

    return result;
  }

  /**
   * Stores both arguments without checks or copies; a null array would only fail later, when the
   * result of getAttributes is iterated.
   */
  public GcStatisticAttributeGroup(String description, GcStatisticAttribute[] attributes) {
    this.description = description;
    this.attributes = attributes;
  }

  /**
   * Runs once, while OTHER_ATTRIBUTES is initialized, and computes the complement of all named
   * groups over the enum. Removal order does not matter, and an attribute listed in several groups
   * is already absent by its second removal.
   */
  private static GcStatisticAttribute[] getOtherAttributes() {
    // Copied into a LinkedList because Arrays.asList is fixed-size and its remove would throw
    // UnsupportedOperationException. The list keeps enum declaration order, which becomes the
    // order of the resulting group.
    LinkedList<GcStatisticAttribute> result =
        new LinkedList<GcStatisticAttribute>(Arrays.asList(GcStatisticAttribute.values()));

    // The five basic variants share their first eight attributes, so the repeated removals of
    // those in the following loops are no-ops.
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

    // Reading the G1 heap group here keeps BYTES_FREED_CONCURRENTLY out of OTHER_ATTRIBUTES,
    // although only that variant lists it.
    for (GcStatisticAttribute attribute : JAVA_HEAP_ATTRIBUTES_G1.getAttributes()) {
        removeRecursive(result, attribute);
      }

   
    for (GcStatisticAttribute attribute : REFERENCE_ATTRIBUTES.getAttributes()) {
      removeRecursive(result, attribute);
    }

    // The target array is sized exactly to the remaining elements, so toArray fills it rather than
    // allocating another; an empty remainder gives an empty group, not null.
    return result.toArray(new GcStatisticAttribute[result.size()]);
  }

  /**
   * Removes an attribute and, depth first, all of its sub attributes, so a child of a grouped
   * attribute does not resurface in OTHER_ATTRIBUTES. For example, an attribute with sub
   * attributes B and C removes itself, then B and B's children, then C. The recursion ends only if
   * no attribute is its own descendant.
   */
  private static void removeRecursive(List<GcStatisticAttribute> list, Attribute<GcStatistic> attr) {
    // List.remove(Object) drops the first equal element and returns false if there is none. Each
    // constant occurs once in the list, so one call is enough, and an attribute already removed
    // changes nothing.
    list.remove(attr);

    if (attr.hasSubAttributes()) {
      // Passes null as the context because no GcStatistic exists during class initialization, so
      // getSubAttributes must accept a null context here.
      for (Attribute<GcStatistic> subAttr : attr.getSubAttributes(null)) {
        removeRecursive(list, subAttr);
      }
    }
  }

  public String getDescription() {
    return description;
  }

  /**
   * Returns the stored array itself, not a copy; getOtherAttributes iterates it during class
   * initialization.
   */
  public GcStatisticAttribute[] getAttributes() {
    return attributes;
  }

}
