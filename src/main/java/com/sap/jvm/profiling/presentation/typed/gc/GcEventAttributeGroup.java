/*
 * Builds a fixed catalogue of labelled attribute trees for GC events and picks the right tree for
 * an event object, an event type or a collector type. Each GcEventAttributeGroup holds an ordered
 * array of entries, each wrapping either one GcEventAttribute or a nested group, so the static
 * constants can reuse shared groups such as GENERATIONAL. Lookups by event object or by GcType
 * return the shared constants unchanged. The session-aware lookups first ask each attribute's
 * value element whether it applies and, only if one does not, return a pruned copy. getAttributes
 * and getValueElements flatten a tree depth-first in declaration order.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import static com.sap.jvm.profiling.i18n.I18n.TextType.XFLD;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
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
import com.sap.jvm.profiling.memory.event.GcEventG1Marking;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkSweepGc;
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
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.memory.event.GcEventYoungGenPromotionFailure;
import com.sap.jvm.profiling.memory.event.GcType;

import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Has no setters; its two fields are set once in the constructor. The public static finals below
 * are shared by every caller, and getEntries returns the array itself, so callers must treat the
 * entries as read-only or they change the group for everyone.
 */
public class GcEventAttributeGroup {

	/**
	 * Non-static inner class, so every instance carries a reference to the group whose constructor
	 * created it. When the constructor argument is non-null, exactly one of the two fields is set
	 * and the other stays null.
	 */
	public class GroupOrAttribute  {
		/**
		 * Set only by the group constructor; null for attribute entries.
		 */
		private GcEventAttributeGroup group;
		/**
		 * Set only by the attribute constructor; null for group entries.
		 */
		private GcEventAttribute attribute;
		
		/**
		 * Protected, while the attribute constructor is package-private; both are called from the
		 * enclosing group constructor, which picks the kind with an instanceof test.
		 */
		protected GroupOrAttribute(GcEventAttributeGroup group) {
			this.group = group;
			this.attribute = null;
		}
		GroupOrAttribute(GcEventAttribute attribute) {
			this.attribute = attribute;
			this.group = null;
		}
		
		/**
		 * True only for a non-null group. The flattening helper below tests isAttribute instead,
		 * so any entry that is not an attribute is read as a group there.
		 */
		public boolean isGroup() {
			return this.group != null;
		}
		/**
		 * getAttributes, hasNonApplicables and removeNonApplicables all branch on this test first.
		 */
		public boolean isAttribute() {
			return this.attribute != null;
		}
		
		/**
		 * Null unless isAttribute is true, so check before using the result.
		 */
		public GcEventAttribute getAttribute() {
			return this.attribute;
		}
		/**
		 * Null unless isGroup is true, so check before descending into it.
		 */
		public GcEventAttributeGroup getGroup() {
			return this.group;
		}
	}
	
	// Basic state.
	
	public final static GcEventAttributeGroup BASE_ATTRIBUTES = 
		new GcEventAttributeGroup(I18n._t(XFLD, "Basic Attributes"),
                                          new GcEventAttribute[] {
                                              GcEventAttribute.TIME_STAMP,
                                          });
	
	/**
	 * Holds six attributes and shares the label of BASE_ATTRIBUTES. Every *_WITH_BASE constant
	 * below repeats these same six attributes in this order inline rather than nesting this group,
	 * so their flattened lists gain no extra level. getGroup returns this group for duration
	 * events that match no more specific type, so such an event still gets timing, CPU and
	 * page-fault values.
	 */
	public final static GcEventAttributeGroup DURATION_BASE_ATTRIBUTES = 
		new GcEventAttributeGroup(I18n._t(XFLD, "Basic Attributes"),
                                          new GcEventAttribute[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.DURATION,
                                              GcEventAttribute.CPU_TIME,
                                              GcEventAttribute.PAGE_FAULTS,
                                              GcEventAttribute.MAJOR_PAGE_FAULTS,
                                              GcEventAttribute.MINOR_PAGE_FAULTS });

    /**
     * Starts with TIME_STAMP only, not the six duration attributes. getGroup returns it for
     * GcEventCmsAborted instances and the event-type lookup for CMS_ABORTED. Its label is the
     * event type's short display description, like the other per-type groups.
     */
    public final static GcEventAttributeGroup CMS_ABORTED_ATTRIBUTES = 
		new GcEventAttributeGroup(GcEventType.CMS_ABORTED.getShortDescrDisplay(),
                                          new GcEventAttribute[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.FULL_GCS_SINCE_CONC_GC,
                                              GcEventAttribute.FULL_GCS_BEFORE_COMPACTION,
                                              GcEventAttribute.IS_USER_REQUESTED,
                                              GcEventAttribute.IS_INCREMENTAL_COLLECTION_WILL_FAIL,
                                              GcEventAttribute.IS_CLEAR_SOFTREFS });
	
    /**
     * Two entries only. getGroups adds it for both PARALLEL_GC and PARALLEL_OLD_GC, and the
     * event-type lookup returns it for PARALLEL_GC_SMALL_FORCED_FULL_GC.
     */
    public final static GcEventAttributeGroup PARALLEL_SMALL_GC_FORCED_FULL_GC = 
		new GcEventAttributeGroup(GcEventType.PARALLEL_GC_SMALL_FORCED_FULL_GC.getShortDescrDisplay(),
                                          new GcEventAttribute[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.AVERAGE_PROMOTED });
    
    /**
     * One shared group for every skipped collection: the event-type lookup maps each SKIPPED_*
     * type here, and getGroups adds it for every GcType. Its label is a fixed text rather than one
     * event type's description because it serves many types.
     */
    public final static GcEventAttributeGroup SKIPPED_GC = 
		new GcEventAttributeGroup(I18n._t(XFLD, "Skipped GC"),
                                          new GcEventAttribute[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.SKIPPED_REASON });
    
    /**
     * getGroups adds it for every collector type. It is reached both by the instance test on
     * GcEventYoungGenPromotionFailure and by the YOUNG_GEN_PROMOTION_FAILURE event type.
     */
    public final static GcEventAttributeGroup YOUNG_GEN_PROMOTION_FAILURE = 
		new GcEventAttributeGroup(GcEventType.YOUNG_GEN_PROMOTION_FAILURE.getShortDescrDisplay(),
                                          new GcEventAttribute[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.PROMOTION_FAILURE_NR,
                                              GcEventAttribute.CAUSING_OBJECT_TYPE,
                                              GcEventAttribute.CAUSING_OBJECT_SIZE,
                                              GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD,
                                              GcEventAttribute.FAILED_PROMOTIONS_COUNT,
                                              GcEventAttribute.FIRST_PROMOTION_FAILURE_TIMESTAMP });
    
	// State which we want to give to most GC event groups.
	
	public final static GcEventAttributeGroup GENERATIONAL = 
		new GcEventAttributeGroup(I18n._t(XFLD, "Generational"),
                                          new GcEventAttribute[] { 
		                              GcEventAttribute.BYTES_IN_EDEN_BEFORE,
                                              GcEventAttribute.BYTES_IN_EDEN_AFTER,
		                              GcEventAttribute.FREED_IN_EDEN,
                                              GcEventAttribute.BYTES_IN_FROM_BEFORE,
                                              GcEventAttribute.BYTES_IN_FROM_AFTER,
                                              GcEventAttribute.FREED_IN_FROM,
		                              GcEventAttribute.BYTES_IN_TO_BEFORE,
                                              GcEventAttribute.BYTES_IN_TO_AFTER,
                                              GcEventAttribute.FREED_IN_TO,
                                              GcEventAttribute.BYTES_IN_YOUNG_BEFORE,
                                              GcEventAttribute.BYTES_IN_YOUNG_AFTER,
                                              GcEventAttribute.FREED_IN_YOUNG,
                                              GcEventAttribute.BYTES_IN_OLD_BEFORE,
                                              GcEventAttribute.BYTES_IN_OLD_AFTER,
                                              GcEventAttribute.BYTES_FREED_IN_OLD,
                                              GcEventAttribute.BYTES_IN_PERM_BEFORE,
                                              GcEventAttribute.BYTES_IN_PERM_AFTER,
                                              GcEventAttribute.BYTES_FREED_IN_PERM,

                                              GcEventAttribute.SYSTEM_LOAD_AVERAGE,
                                              
                                              GcEventAttribute.VIRTUAL_CPU_UTILIZATION
		                          });

	/**
	 * Nests GENERATIONAL after the six duration attributes. GENERATIONAL holds eighteen before,
	 * after and freed values for six areas plus system load and virtual CPU, twenty attributes in
	 * all. GENERATIONAL must stay declared above, because Java rejects a simple-name forward
	 * reference to a static field in an initializer. Flattened with getAttributes this gives 6 +
	 * 20 = 26 attributes. The literal is Object[] because it mixes attributes and a group, and the
	 * constructor sorts them by instanceof.
	 */
	public final static GcEventAttributeGroup GENERATIONAL_WITH_BASE = 
		new GcEventAttributeGroup(I18n._t(XFLD, "Generational"),
                                          new Object[] { 
                                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              GENERATIONAL
		                          });
	
	/**
	 * Attribute-only group of 42 values with no time stamp or duration.
	 * REFERENCE_HANDLING_WITH_BASE nests it, and the event-type lookup returns that wrapper for
	 * the young, old, all-generation and partial reference handling types.
	 */
	public final static GcEventAttributeGroup REFERENCE_HANDLING = 
		new GcEventAttributeGroup(I18n._t(XFLD, "Reference Handling"),
                                          new GcEventAttribute[] {
                                              GcEventAttribute.SOFT_REFERENCE_MAX_LAST_USED_TIME,
                                              GcEventAttribute.SOFT_REFERENCES_FOUND,
                                              GcEventAttribute.SOFT_REFERENCES_RESURRECTED_BY_POLICY,
                                              GcEventAttribute.SOFT_REFERENCES_CLEARED,
                                              GcEventAttribute.SOFT_REFERENCES_NOT_CLEARED,
                                              GcEventAttribute.SOFT_REFERENCES_LIVE,
                                              GcEventAttribute.SOFT_REFERENCES_ENQUEUED,

                                              GcEventAttribute.SOFT_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING,
                                              GcEventAttribute.WEAK_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING,
                                              GcEventAttribute.FINAL_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING,
                                              GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_SOFT_REFERENCE_HANDLING,
                                              
                                              GcEventAttribute.WEAK_REFERENCES_FOUND,
                                              GcEventAttribute.WEAK_REFERENCES_CLEARED,
                                              GcEventAttribute.WEAK_REFERENCES_LIVE,
                                              GcEventAttribute.WEAK_REFERENCES_ENQUEUED,
                                              GcEventAttribute.FINAL_REFERENCES_FOUND,
                                              GcEventAttribute.FINAL_REFERENCES_LIVE,
                                              GcEventAttribute.FINAL_REFERENCES_ENQUEUED,

                                              GcEventAttribute.SOFT_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,
                                              GcEventAttribute.WEAK_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,
                                              GcEventAttribute.FINAL_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,
                                              GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_FINAL_REFERENCE_HANDLING,
                                              GcEventAttribute.PHANTOM_REFERENCES_FOUND,
                                              GcEventAttribute.PHANTOM_REFERENCES_LIVE,
                                              GcEventAttribute.PHANTOM_REFERENCES_ENQUEUED,

                                              GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,
                                              GcEventAttribute.WEAK_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,
                                              GcEventAttribute.FINAL_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,
                                              GcEventAttribute.PHANTOM_REFERENCES_FOUND_IN_PHANTOM_REFERENCE_HANDLING,

                                              GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
                                              GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING,
                                              GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING,
                                              
                                              GcEventAttribute.SOFT_REFERENCE_HANDLING_DURATION,
                                              GcEventAttribute.SOFT_REFERENCE_HANDLING_CPU_TIME,
                                              GcEventAttribute.WEAK_REFERENCE_HANDLING_DURATION,
                                              GcEventAttribute.WEAK_REFERENCE_HANDLING_CPU_TIME,
                                              GcEventAttribute.FINAL_REFERENCE_HANDLING_DURATION,
                                              GcEventAttribute.FINAL_REFERENCE_HANDLING_CPU_TIME,
                                              GcEventAttribute.PHANTOM_REFERENCE_HANDLING_DURATION,
                                              GcEventAttribute.PHANTOM_REFERENCE_HANDLING_CPU_TIME,
                                              GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_DURATION,
                                              GcEventAttribute.JNIWEAK_REFERENCE_HANDLING_CPU_TIME
		                          });
	/**
	 * Six duration attributes followed by REFERENCE_HANDLING as one nested entry, so getEntries
	 * has 7 entries while getAttributes returns 6 + 42 = 48. getGroups puts it first for every
	 * collector type. Unlike the collector wrappers it does not nest GENERATIONAL.
	 */
	public final static GcEventAttributeGroup REFERENCE_HANDLING_WITH_BASE = 
		new GcEventAttributeGroup(I18n._t(XFLD, "Reference Handling"),
                                          new Object[] {
                                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
                                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,

                                              REFERENCE_HANDLING
		                          });
	
	/**
	 * Detail part only, fourteen attributes: class unloading and dead-space figures followed by
	 * duration and CPU pairs for four phases. It carries no base attributes of its own; getGroup
	 * and getGroups hand out the WITH_BASE wrapper instead.
	 */
	public final static GcEventAttributeGroup PARALLEL_GC_MARK_SWEEP = 
		new GcEventAttributeGroup(GcEventType.PARALLEL_GC_MARK_SWEEP.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.CLEAR_SOFTREFS, 
                                              GcEventAttribute.NR_OF_UNLOADED_CLASSES, 
                                              GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, 
                                              GcEventAttribute.USED_NON_PERM_DEAD_SPACE, 
                                              GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, 
                                              GcEventAttribute.USED_PERM_DEAD_SPACE, 
                                              GcEventAttribute.PHASE_1_DURATION, 
                                              GcEventAttribute.PHASE_1_CPU_TIME, 
                                              GcEventAttribute.PHASE_2_DURATION, 
                                              GcEventAttribute.PHASE_2_CPU_TIME, 
                                              GcEventAttribute.PHASE_3_DURATION, 
                                              GcEventAttribute.PHASE_3_CPU_TIME, 
                                              GcEventAttribute.PHASE_4_DURATION, 
                                              GcEventAttribute.PHASE_4_CPU_TIME });
	
	/**
	 * Three-level composition for parallel mark-sweep events: six base attributes, then
	 * GENERATIONAL, then the detail group, giving 8 top-level entries and 6 + 20 + 14 = 40
	 * flattened attributes. The same nesting recurs for the parallel, serial, tenured and G1
	 * incremental and mark-sweep wrappers, while the CMS wrappers and the other G1 wrappers skip
	 * GENERATIONAL.
	 */
	public final static GcEventAttributeGroup PARALLEL_GC_MARK_SWEEP_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.PARALLEL_GC_MARK_SWEEP.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              GENERATIONAL,
		                              PARALLEL_GC_MARK_SWEEP
		                          });
        
	/**
	 * Same dead-space and phase attributes as PARALLEL_GC_MARK_SWEEP plus a thread count and three
	 * steal counters, eighteen in all.
	 */
	public final static GcEventAttributeGroup PARALLEL_GC_PARALLEL_COMPACT = 
		new GcEventAttributeGroup(GcEventType.PARALLEL_GC_PARALLEL_COMPACT.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.CLEAR_SOFTREFS,
                                              GcEventAttribute.NR_OF_UNLOADED_CLASSES,
                                              
                                              GcEventAttribute.NR_OF_PARALLEL_COMPACT_THREADS,
                                              GcEventAttribute.SUCCESSFUL_STEALS,
                                              GcEventAttribute.FAILED_STEALS,
                                              GcEventAttribute.FAILED_STEALS_WITH_YIELD,
                                              
                                              GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE,  
                                              GcEventAttribute.USED_NON_PERM_DEAD_SPACE,
                                              GcEventAttribute.ALLOWED_PERM_DEAD_SPACE,
                                              GcEventAttribute.USED_PERM_DEAD_SPACE,  
                                              
                                              GcEventAttribute.PHASE_1_DURATION,
                                              GcEventAttribute.PHASE_1_CPU_TIME,
                                              GcEventAttribute.PHASE_2_DURATION,
                                              GcEventAttribute.PHASE_2_CPU_TIME,
                                              GcEventAttribute.PHASE_3_DURATION,
                                              GcEventAttribute.PHASE_3_CPU_TIME,
                                              GcEventAttribute.PHASE_4_DURATION,
                                              GcEventAttribute.PHASE_4_CPU_TIME });
	
	/**
	 * getGroups uses it only for PARALLEL_OLD_GC; it flattens to 6 + 20 + 18 = 44 attributes.
	 */
	public final static GcEventAttributeGroup PARALLEL_GC_PARALLEL_COMPACT_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.PARALLEL_GC_PARALLEL_COMPACT.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              GENERATIONAL,
		                              PARALLEL_GC_PARALLEL_COMPACT
		                          });
	
	/**
	 * Seven attributes. getGroups adds its wrapper for both PARALLEL_GC and PARALLEL_OLD_GC, so
	 * the two parallel collector types differ only in their full-collection group.
	 */
	public final static GcEventAttributeGroup PARALLEL_GC_SCAVENGE = 
		new GcEventAttributeGroup(GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.IS_PROMOTION_FAILED, 
                                              GcEventAttribute.SUCCESSFUL_STEALS, 
                                              GcEventAttribute.FAILED_STEALS, 
                                              GcEventAttribute.FAILED_STEALS_WITH_YIELD,
                                              GcEventAttribute.PLABSIZE, 
                                              GcEventAttribute.AGE_COUNTS, 
                                              GcEventAttribute.AGE_SIZES });
	
	/**
	 * Flattens to 6 + 20 + 7 = 33 attributes.
	 */
	public final static GcEventAttributeGroup PARALLEL_GC_SCAVENGE_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.PARALLEL_GC_SCAVENGE.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              GENERATIONAL,
		                              PARALLEL_GC_SCAVENGE
		                          });
	
	/**
	 * Like PARALLEL_GC_MARK_SWEEP with LARGEST_CONTIGUOUS_BLOCK_IN_OLD added after the dead-space
	 * figures, fifteen attributes.
	 */
	public final static GcEventAttributeGroup TENURED_GC = 
		new GcEventAttributeGroup(GcEventType.TENURED_GC.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.CLEAR_SOFTREFS, 
                                              GcEventAttribute.NR_OF_UNLOADED_CLASSES, 
                                              GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE, 
                                              GcEventAttribute.USED_NON_PERM_DEAD_SPACE, 
                                              GcEventAttribute.ALLOWED_PERM_DEAD_SPACE, 
                                              GcEventAttribute.USED_PERM_DEAD_SPACE, 
                                              GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, 
                                              GcEventAttribute.PHASE_1_DURATION, 
                                              GcEventAttribute.PHASE_1_CPU_TIME, 
                                              GcEventAttribute.PHASE_2_DURATION, 
                                              GcEventAttribute.PHASE_2_CPU_TIME, 
                                              GcEventAttribute.PHASE_3_DURATION, 
                                              GcEventAttribute.PHASE_3_CPU_TIME, 
                                              GcEventAttribute.PHASE_4_DURATION, 
                                              GcEventAttribute.PHASE_4_CPU_TIME });
	
	/**
	 * getGroups shares it between SERIAL_GC and PARALLEL_NEW_GC, each pairing it with its own
	 * young collection wrapper. It flattens to 6 + 20 + 15 = 41 attributes.
	 */
	public final static GcEventAttributeGroup TENURED_GC_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.TENURED_GC.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              GENERATIONAL,
                                              TENURED_GC
		                          });
	
	/**
	 * Thirteen attributes covering thread count, promotion failure, steal and overflow-refill
	 * counters, buffer size, largest old block and age statistics.
	 */
	public final static GcEventAttributeGroup PARALLEL_NEW_GC = 
		new GcEventAttributeGroup(GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.NR_OF_PARALLEL_GC_THREADS, 
                                              GcEventAttribute.CLEAR_SOFTREFS, 
                                              GcEventAttribute.IS_PROMOTION_FAILED, 
                                              GcEventAttribute.SUCCESSFUL_STEALS, 
                                              GcEventAttribute.FAILED_STEALS, 
                                              GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS, 
                                              GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS, 
                                              GcEventAttribute.FAILED_OVERFLOW_REFILLS, 
                                              GcEventAttribute.FAILED_STEALS_WITH_YIELD,
                                              GcEventAttribute.PLABSIZE, 
                                              GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, 
                                              GcEventAttribute.AGE_COUNTS, 
                                              GcEventAttribute.AGE_SIZES });
	
	/**
	 * Flattens to 6 + 20 + 13 = 39 attributes.
	 */
	public final static GcEventAttributeGroup PARALLEL_NEW_GC_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.PARALLEL_NEW_GC.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              GENERATIONAL,
                                              PARALLEL_NEW_GC
		                          });
	
	/**
	 * Five attributes, all of which also appear in PARALLEL_NEW_GC, without its thread and steal
	 * counters.
	 */
	public final static GcEventAttributeGroup SERIAL_NEW_GC = 
		new GcEventAttributeGroup(GcEventType.SERIAL_NEW_GC.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.IS_PROMOTION_FAILED, 
                                              GcEventAttribute.CLEAR_SOFTREFS, 
                                              GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD, 
                                              GcEventAttribute.AGE_COUNTS, 
                                              GcEventAttribute.AGE_SIZES });
	
	/**
	 * Flattens to 6 + 20 + 5 = 31 attributes; getGroups adds it for SERIAL_GC.
	 */
	public final static GcEventAttributeGroup SERIAL_NEW_GC_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.SERIAL_NEW_GC.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              GENERATIONAL,
                                              SERIAL_NEW_GC
		                          });
	
	/**
	 * Same four attributes as CMS_PRECLEANING, kept as a separate constant so its label is this
	 * event type's description. Three of the four also appear in REFERENCE_HANDLING.
	 */
	public final static GcEventAttributeGroup CMS_ABORTABLE_PRECLEANING = 
		new GcEventAttributeGroup(GcEventType.CMS_ABORTABLE_PRECLEANING.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.NR_OF_CARDS_CLEANED, 
                                              GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, 
                                              GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, 
                                              GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING });
	
	/**
	 * No GENERATIONAL here: six base attributes and the four detail ones, 10 when flattened. The
	 * trailing comma in the array initializer is legal Java and adds no element.
	 */
	public final static GcEventAttributeGroup CMS_ABORTABLE_PRECLEANING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.CMS_ABORTABLE_PRECLEANING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              CMS_ABORTABLE_PRECLEANING,
		                          });

	/**
	 * Identical attribute list to CMS_ABORTABLE_PRECLEANING; only the label differs.
	 */
	public final static GcEventAttributeGroup CMS_PRECLEANING = 
		new GcEventAttributeGroup(GcEventType.CMS_PRECLEANING.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.NR_OF_CARDS_CLEANED, 
                                              GcEventAttribute.SOFT_REFERENCES_FOUND_IN_PREPROCESSING, 
                                              GcEventAttribute.DEAD_SOFT_REFERENCES_FOUND_IN_PREPROCESSING, 
                                              GcEventAttribute.SOFT_REFERENCES_RESURRECTED_IN_PREPROCESSING });
	
	/**
	 * Flattens to 10 attributes; getGroups lists it just before the abortable variant for
	 * CONC_MARK_SWEEP_GC.
	 */
	public final static GcEventAttributeGroup CMS_PRECLEANING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.CMS_PRECLEANING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              CMS_PRECLEANING,
		                          });

	/**
	 * Twenty-three attributes: flags and counters, five duration and CPU pairs, then system load
	 * and virtual CPU. The collector wrappers get those last two through GENERATIONAL, which this
	 * group does not nest.
	 */
	public final static GcEventAttributeGroup CMS_FINAL_MARKING = 
		new GcEventAttributeGroup(GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.IS_REMARKING_PARALLEL,
                                              GcEventAttribute.NR_OF_THREADS,
                                              GcEventAttribute.IS_REFERENCE_PROCESSING_PARALLEL,
                                              GcEventAttribute.NR_OF_NON_ARRAY_CLASSES_UNLOADED,
                                              GcEventAttribute.NR_OF_ARRAY_CLASSES_UNLOADED,
                                              GcEventAttribute.SUCCESSFUL_STEALS,
                                              GcEventAttribute.FAILED_STEALS,
                                              GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS,
                                              GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS,
                                              GcEventAttribute.FAILED_OVERFLOW_REFILLS,
                                              GcEventAttribute.FAILED_STEALS_WITH_YIELD,
                                              GcEventAttribute.REMARKING_DURATION,
                                              GcEventAttribute.REMARKING_CPU_TIME,
                                              GcEventAttribute.CLASS_UNLOADING_DURATION,
                                              GcEventAttribute.CLASS_UNLOADING_CPU_TIME,
                                              GcEventAttribute.SYMBOL_UNLOADING_DURATION,
                                              GcEventAttribute.SYMBOL_UNLOADING_CPU_TIME,
                                              GcEventAttribute.REFERENCE_HANDLING_DURATION,
                                              GcEventAttribute.REFERENCE_HANDLING_CPU_TIME,
                                              GcEventAttribute.REFERENCE_ENQUEUEING_DURATION,
                                              GcEventAttribute.REFERENCE_ENQUEUEING_CPU_TIME,

                                              GcEventAttribute.SYSTEM_LOAD_AVERAGE,
                                              
                                              GcEventAttribute.VIRTUAL_CPU_UTILIZATION });

	/**
	 * Flattens to 6 + 23 = 29 attributes.
	 */
	public final static GcEventAttributeGroup CMS_FINAL_MARKING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.CMS_FINAL_MARKING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              CMS_FINAL_MARKING,
		                          });
	
	/**
	 * Nine attributes of flags, a thread count and steal and overflow-refill counters. Unlike
	 * CMS_FINAL_MARKING it has no load or CPU-utilization values.
	 */
	public final static GcEventAttributeGroup CMS_MARKING = 
		new GcEventAttributeGroup(GcEventType.CMS_MARKING.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.IS_MARKING_CONCURRENT,
                                              GcEventAttribute.IS_PARALLEL,
                                              GcEventAttribute.NR_OF_GC_THREADS,
                                              GcEventAttribute.SUCCESSFUL_STEALS,
                                              GcEventAttribute.FAILED_STEALS,
                                              GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILLS,
                                              GcEventAttribute.SUCCESSFUL_OVERFLOW_REFILL_OBJECTS,
                                              GcEventAttribute.FAILED_OVERFLOW_REFILLS,
                                              GcEventAttribute.FAILED_STEALS_WITH_YIELD });
	
	/**
	 * Flattens to 6 + 9 = 15 attributes.
	 */
	public final static GcEventAttributeGroup CMS_MARKING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.CMS_MARKING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              CMS_MARKING,
		                          });

	/**
	 * Eight attributes: old and perm occupancy and commitment, class counts, then system load and
	 * virtual CPU.
	 */
	public final static GcEventAttributeGroup CMS_INITIAL_MARKING = 
		new GcEventAttributeGroup(GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.BYTES_IN_OLD, 
                                              GcEventAttribute.COMMITTED_BYTES_IN_OLD, 
                                              GcEventAttribute.PERM_USED, 
                                              GcEventAttribute.PERM_COMMITTED, 
                                              GcEventAttribute.NR_OF_NON_ARRAY_CLASSES, 
                                              GcEventAttribute.NR_OF_ARRAY_CLASSES, 

                                              GcEventAttribute.SYSTEM_LOAD_AVERAGE,
                                              
                                              GcEventAttribute.VIRTUAL_CPU_UTILIZATION });
	
	/**
	 * Flattens to 6 + 8 = 14 attributes; getGroups lists it first among the CMS wrappers.
	 */
	public final static GcEventAttributeGroup CMS_INITIAL_MARKING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.CMS_INITIAL_MARKING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              CMS_INITIAL_MARKING,
		                          });

	/**
	 * Eleven attributes of freed, promoted and allocated byte counts and block statistics for old
	 * and perm. BYTES_FREED_IN_OLD and BYTES_FREED_IN_PERM also appear in GENERATIONAL, which this
	 * wrapper does not nest, so they are not repeated when flattened.
	 */
	public final static GcEventAttributeGroup CMS_SWEEPING = 
		new GcEventAttributeGroup(GcEventType.CMS_SWEEPING.getShortDescrDisplay(),
									new GcEventAttribute[] { 
                                                                            GcEventAttribute.IS_SWEEPING_CONCURRENT,
                                                                            GcEventAttribute.BYTES_FREED_IN_OLD, 
                                                                            GcEventAttribute.BYTES_FREED_IN_PERM, 
                                                                            GcEventAttribute.BYTES_PROMOTED_TO_OLD, 
                                                                            GcEventAttribute.BYTES_ALLOCATED_IN_OLD, 
                                                                            GcEventAttribute.BYTES_ALLOCATED_IN_PERM, 
                                                                            GcEventAttribute.LARGEST_CONTIGUOUS_BLOCK_IN_OLD,
                                                                            GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_OLD,
                                                                            GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_OLD,
                                                                            GcEventAttribute.NR_OF_NON_COALESCABLE_BLOCKS_IN_PERM,
                                                                            GcEventAttribute.SIZE_OF_NON_COALESCABLE_BLOCKS_IN_PERM
		                                                          });
	
	/**
	 * Flattens to 6 + 11 = 17 attributes.
	 */
	public final static GcEventAttributeGroup CMS_SWEEPING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.CMS_SWEEPING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              CMS_SWEEPING,
		                          });

        
    /**
     * Flat: the two detail attributes sit directly beside the six base ones, with no separate
     * detail constant, so getEntries and getAttributes both give 8 items.
     */
    public final static GcEventAttributeGroup G1_BITMAP_CLEARING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.G1_BITMAP_CLEARING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              GcEventAttribute.CLEARED_BITMAP_BYTES, 
		                              GcEventAttribute.YIELD_COUNT, 
		                          });

	/**
	 * Ten attributes: parallelism, thread count, non-perm occupancy, live and garbage bytes,
	 * garbage region figures, system load and virtual CPU.
	 */
	public final static GcEventAttributeGroup G1_CLEANUP = 
		new GcEventAttributeGroup(GcEventType.G1_CLEANUP.getShortDescrDisplay(),
					  new GcEventAttribute[] { 
                                              GcEventAttribute.IS_PARALLEL,
                                              GcEventAttribute.NR_OF_GC_THREADS,
                                              GcEventAttribute.BYTES_IN_NON_PERM_BEFORE, 
                                              GcEventAttribute.LIVE_BYTES_IN_NON_PERM, 
                                              GcEventAttribute.GARBAGE_IN_NON_PERM, 
                                              GcEventAttribute.GARBAGE_REGION_COUNT,
                                              GcEventAttribute.BYTES_IN_GARBAGE_REGIONS,

                                              GcEventAttribute.SYSTEM_LOAD_AVERAGE,
                                              
                                              GcEventAttribute.VIRTUAL_CPU_UTILIZATION });
        
        
        /**
         * Flattens to 6 + 10 = 16 attributes.
         */
        public final static GcEventAttributeGroup G1_CLEANUP_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.G1_CLEANUP.getShortDescrDisplay(),
                                          new Object[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.DURATION,
                                              GcEventAttribute.CPU_TIME,
                                              GcEventAttribute.PAGE_FAULTS,
                                              GcEventAttribute.MAJOR_PAGE_FAULTS,
                                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              G1_CLEANUP,
                                          });
        
        /**
         * Flat like G1_BITMAP_CLEARING_WITH_BASE; eight entries, all of them attributes.
         */
        public final static GcEventAttributeGroup G1_CONCURRENT_CLEANUP_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.G1_CONCURRENT_CLEANUP.getShortDescrDisplay(),
                                          new Object[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.DURATION,
                                              GcEventAttribute.CPU_TIME,
                                              GcEventAttribute.PAGE_FAULTS,
                                              GcEventAttribute.MAJOR_PAGE_FAULTS,
                                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              GcEventAttribute.REGIONS_TO_BE_CLEANED_COUNT,
                                              GcEventAttribute.BYTES_FREED_IN_NON_PERM
                                          });
        
        /**
         * Flat, seven attributes; NR_OF_ITERATIONS is the only detail value.
         */
        public final static GcEventAttributeGroup G1_COUNTING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.G1_COUNTING.getShortDescrDisplay(),
                                          new Object[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.DURATION,
                                              GcEventAttribute.CPU_TIME,
                                              GcEventAttribute.PAGE_FAULTS,
                                              GcEventAttribute.MAJOR_PAGE_FAULTS,
                                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              GcEventAttribute.NR_OF_ITERATIONS });

        /**
         * Seven attributes, ending with system load and virtual CPU like the other G1 marking
         * phases that have them.
         */
        public final static GcEventAttributeGroup G1_FINAL_MARKING = 
		new GcEventAttributeGroup(GcEventType.G1_FINAL_MARKING.getShortDescrDisplay(),
                                          new GcEventAttribute[] { 
                                              GcEventAttribute.IS_REMARKING_PARALLEL,
                                              GcEventAttribute.NR_OF_THREADS,
                                              GcEventAttribute.HAS_MARKING_STACK_OVERFLOW_OCCURRED,
                                              GcEventAttribute.SUCCESSFUL_STEALS,
                                              GcEventAttribute.FAILED_STEALS,
                                              
                                              GcEventAttribute.SYSTEM_LOAD_AVERAGE,
                                              
                                              GcEventAttribute.VIRTUAL_CPU_UTILIZATION });

	/**
	 * Flattens to 6 + 7 = 13 attributes.
	 */
	public final static GcEventAttributeGroup G1_FINAL_MARKING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.G1_FINAL_MARKING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              G1_FINAL_MARKING,
		                          });

        
        /**
         * Seven attributes, including a flag for being part of a partial collection and non-perm
         * occupancy after the phase.
         */
        public final static GcEventAttributeGroup G1_INITIAL_MARKING = 
		new GcEventAttributeGroup(GcEventType.G1_INITIAL_MARKING.getShortDescrDisplay(),
                                          new GcEventAttribute[] { 
                                              GcEventAttribute.IS_PARALLEL,
                                              GcEventAttribute.IS_PART_OF_PARTIAL_GC,
                                              GcEventAttribute.BYTES_IN_NON_PERM_AFTER,
                                              GcEventAttribute.COMMITTED_BYTES_IN_NON_PERM_AFTER,
                                              GcEventAttribute.NR_OF_THREADS,
                                              
                                              GcEventAttribute.SYSTEM_LOAD_AVERAGE,
                                              
                                              GcEventAttribute.VIRTUAL_CPU_UTILIZATION });

	/**
	 * Flattens to 6 + 7 = 13 attributes.
	 */
	public final static GcEventAttributeGroup G1_INITIAL_MARKING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.G1_INITIAL_MARKING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
		                              G1_INITIAL_MARKING,
		                          });

        /**
         * Four attributes: parallelism, thread count and two steal counters.
         */
        public final static GcEventAttributeGroup G1_MARKING = 
		new GcEventAttributeGroup(GcEventType.G1_MARKING.getShortDescrDisplay(),
                                          new GcEventAttribute[] { 
                                              GcEventAttribute.IS_PARALLEL,
                                              GcEventAttribute.NR_OF_THREADS,
                                              GcEventAttribute.SUCCESSFUL_STEALS,
                                              GcEventAttribute.FAILED_STEALS });

	/**
	 * Flattens to 6 + 4 = 10 attributes. Unlike the initial and final marking wrappers it has no
	 * load or CPU-utilization values.
	 */
	public final static GcEventAttributeGroup G1_MARKING_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.G1_MARKING.getShortDescrDisplay(),
					  new Object[] { 
		                              GcEventAttribute.TIME_STAMP,
		                              GcEventAttribute.DURATION,
		                              GcEventAttribute.CPU_TIME,
		                              GcEventAttribute.PAGE_FAULTS,
		                              GcEventAttribute.MAJOR_PAGE_FAULTS,
		                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              G1_MARKING
		                          });
        /**
         * Nine attributes; it uses separate YOUNG_PLABSIZE and OLD_PLABSIZE where the parallel
         * groups have a single PLABSIZE.
         */
        public final static GcEventAttributeGroup G1_INCREMENTAL = 
		new GcEventAttributeGroup(GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay(),
                                          new GcEventAttribute[] { 
                                              GcEventAttribute.NR_OF_THREADS,
                                              GcEventAttribute.IS_PROMOTION_FAILED,
                                              GcEventAttribute.SUCCESSFUL_STEALS, 
                                              GcEventAttribute.FAILED_STEALS, 
                                              GcEventAttribute.FAILED_STEALS_WITH_YIELD,
                                              GcEventAttribute.YOUNG_PLABSIZE,
                                              GcEventAttribute.OLD_PLABSIZE,
                                              GcEventAttribute.AGE_COUNTS,
                                              GcEventAttribute.AGE_SIZES });
        
        /**
         * One of only two G1 wrappers that nest GENERATIONAL; it flattens to 6 + 20 + 9 = 35
         * attributes.
         */
        public final static GcEventAttributeGroup G1_INCREMENTAL_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.G1_INCREMENTAL_GC.getShortDescrDisplay(),
                                          new Object[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.DURATION,
                                              GcEventAttribute.CPU_TIME,
                                              GcEventAttribute.PAGE_FAULTS,
                                              GcEventAttribute.MAJOR_PAGE_FAULTS,
                                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              GENERATIONAL,
                                              G1_INCREMENTAL });
        
        /**
         * Thirteen attributes shared with PARALLEL_GC_MARK_SWEEP in a different order, plus
         * IS_CLEAR_SOFTREFS in place of CLEAR_SOFTREFS, fourteen in all.
         */
        public final static GcEventAttributeGroup G1_MARK_SWEEP = 
		new GcEventAttributeGroup(GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay(),
                                          new GcEventAttribute[] { 
                                              GcEventAttribute.ALLOWED_NON_PERM_DEAD_SPACE,
                                              GcEventAttribute.ALLOWED_PERM_DEAD_SPACE,
                                              GcEventAttribute.IS_CLEAR_SOFTREFS,
                                              GcEventAttribute.NR_OF_UNLOADED_CLASSES,
                                              GcEventAttribute.USED_NON_PERM_DEAD_SPACE,
                                              GcEventAttribute.USED_PERM_DEAD_SPACE,
                                              GcEventAttribute.PHASE_1_DURATION, 
                                              GcEventAttribute.PHASE_1_CPU_TIME, 
                                              GcEventAttribute.PHASE_2_DURATION, 
                                              GcEventAttribute.PHASE_2_CPU_TIME, 
                                              GcEventAttribute.PHASE_3_DURATION, 
                                              GcEventAttribute.PHASE_3_CPU_TIME, 
                                              GcEventAttribute.PHASE_4_DURATION, 
                                              GcEventAttribute.PHASE_4_CPU_TIME });
        
        /**
         * Flattens to 6 + 20 + 14 = 40 attributes, the same size as the parallel mark-sweep
         * wrapper.
         */
        public final static GcEventAttributeGroup G1_MARK_SWEEP_WITH_BASE = 
		new GcEventAttributeGroup(GcEventType.G1_MARK_SWEEP_GC.getShortDescrDisplay(),
                                          new Object[] {
                                              GcEventAttribute.TIME_STAMP,
                                              GcEventAttribute.DURATION,
                                              GcEventAttribute.CPU_TIME,
                                              GcEventAttribute.PAGE_FAULTS,
                                              GcEventAttribute.MAJOR_PAGE_FAULTS,
                                              GcEventAttribute.MINOR_PAGE_FAULTS,
                                              GENERATIONAL,
                                              G1_MARK_SWEEP
                                          });
        
	/**
	 * Picks a group from an event's runtime class by a chain of instanceof tests that returns on
	 * the first match. Order decides the answer for an event that is an instance of several tested
	 * types: the specific collector classes come before GcEventGenerational, and every *_WITH_BASE
	 * type comes before GcDurationEventBase. A GcEventCmsAborted that were also a
	 * GcDurationEventBase would therefore get DURATION_BASE_ATTRIBUTES. The shared constants are
	 * returned without applicability pruning.
	 */
	public final static GcEventAttributeGroup getGroup(GcEventBase event) {
		if (event instanceof GcEventParallelGcMarkSweep) return PARALLEL_GC_MARK_SWEEP_WITH_BASE;
		if (event instanceof GcEventParallelGcParallelCompact) return PARALLEL_GC_PARALLEL_COMPACT_WITH_BASE;
		if (event instanceof GcEventParallelGcScavenge) return PARALLEL_GC_SCAVENGE_WITH_BASE;
		if (event instanceof GcEventTenuredGc) return TENURED_GC_WITH_BASE;
		if (event instanceof GcEventSerialNewGc) return SERIAL_NEW_GC_WITH_BASE;
		if (event instanceof GcEventParallelNewGc) return PARALLEL_NEW_GC_WITH_BASE;
                // G1 incremental and mark-sweep events get wrappers that include GENERATIONAL, and
                // they are tested before the generic GcEventGenerational check.
                if (event instanceof GcEventG1IncrementalGc) return G1_INCREMENTAL_WITH_BASE;
		if (event instanceof GcEventG1MarkSweepGc) return G1_MARK_SWEEP_WITH_BASE;
		// Generational events that none of the tests above matched get the plain generational
		// wrapper.
		if (event instanceof GcEventGenerational) return GENERATIONAL_WITH_BASE;
		// Reference handling events get the six base attributes plus the 42 reference values.
		if (event instanceof GcEventReferenceHandling) return REFERENCE_HANDLING_WITH_BASE;
		if (event instanceof GcEventCmsAbortablePrecleaning) return CMS_ABORTABLE_PRECLEANING_WITH_BASE;
		if (event instanceof GcEventCmsPrecleaning) return CMS_PRECLEANING_WITH_BASE;
		if (event instanceof GcEventCmsFinalMarking) return CMS_FINAL_MARKING_WITH_BASE;
		if (event instanceof GcEventCmsMarking) return CMS_MARKING_WITH_BASE;
		if (event instanceof GcEventCmsInitialMarking) return CMS_INITIAL_MARKING_WITH_BASE;
		if (event instanceof GcEventCmsSweeping) return CMS_SWEEPING_WITH_BASE;
                // Each G1 phase class maps to its own wrapper, and none of these wrappers include
                // GENERATIONAL.
                if (event instanceof GcEventG1BitmapClearing) return G1_BITMAP_CLEARING_WITH_BASE;
                if (event instanceof GcEventG1Cleanup) return G1_CLEANUP_WITH_BASE;
                if (event instanceof GcEventG1ConcurrentCleanup) return G1_CONCURRENT_CLEANUP_WITH_BASE;
                if (event instanceof GcEventG1Counting) return G1_COUNTING_WITH_BASE;
                if (event instanceof GcEventG1FinalMarking) return G1_FINAL_MARKING_WITH_BASE;
                if (event instanceof GcEventG1InitialMarking) return G1_INITIAL_MARKING_WITH_BASE;
                if (event instanceof GcEventG1Marking) return G1_MARKING_WITH_BASE;

		// Events with a duration but no more specific group fall back to the six duration
		// attributes.
		if (event instanceof GcDurationEventBase) return DURATION_BASE_ATTRIBUTES;
		if (event instanceof GcEventCmsAborted) return CMS_ABORTED_ATTRIBUTES;
		if (event instanceof GcEventParallelSmallGcForcedFullGc) return PARALLEL_SMALL_GC_FORCED_FULL_GC;
		if (event instanceof GcEventSkippedGc) return SKIPPED_GC;
		if (event instanceof GcEventYoungGenPromotionFailure) return YOUNG_GEN_PROMOTION_FAILURE;
		
		// Anything else, including a null event, which fails every instanceof test, gets only the
		// time stamp.
		return BASE_ATTRIBUTES;
	}
	
	/**
	 * Lists every group a view may need for one collector type: three type-independent groups
	 * first, then the WITH_BASE wrappers for that type's own events. For example, SERIAL_GC yields
	 * reference handling, promotion failure, skipped, serial new and tenured, five groups in all;
	 * CONC_MARK_SWEEP_GC yields ten and GARBAGE_FIRST_GC twelve. A GcType with no case here gets
	 * only the first three. The groups are the unpruned constants, so no session is needed.
	 */
	public final static GcEventAttributeGroup[] getGroups(GcType type) {
		
                ArrayList<GcEventAttributeGroup> result = new ArrayList<GcEventAttributeGroup>();
                
	        // These three are added before the switch for every collector type, so they always
	        // lead the array in this order.
	        result.add(REFERENCE_HANDLING_WITH_BASE);
		result.add(YOUNG_GEN_PROMOTION_FAILURE); // not specific to GC type.
                result.add(SKIPPED_GC);
                
		// Switching on a null type throws NullPointerException, as for any enum switch.
		switch (type) {
		case PARALLEL_GC:
                        result.add(PARALLEL_GC_MARK_SWEEP_WITH_BASE);
                        result.add(PARALLEL_GC_SCAVENGE_WITH_BASE);
                        result.add(PARALLEL_SMALL_GC_FORCED_FULL_GC);
                        break;
		case PARALLEL_OLD_GC:
                        result.add(PARALLEL_GC_PARALLEL_COMPACT_WITH_BASE);
                        result.add(PARALLEL_GC_SCAVENGE_WITH_BASE);
                        result.add(PARALLEL_SMALL_GC_FORCED_FULL_GC);
                        break;
		case SERIAL_GC:
                        result.add(SERIAL_NEW_GC_WITH_BASE);
                        result.add(TENURED_GC_WITH_BASE);
                        break;
		case PARALLEL_NEW_GC:
                        result.add(PARALLEL_NEW_GC_WITH_BASE);
                        result.add(TENURED_GC_WITH_BASE);
                        break;
		// CMS_ABORTED_ATTRIBUTES is the only CMS group here without the six base attributes.
		case CONC_MARK_SWEEP_GC:
                        result.add(CMS_INITIAL_MARKING_WITH_BASE);
                        result.add(CMS_MARKING_WITH_BASE);
                        result.add(CMS_FINAL_MARKING_WITH_BASE);
                        result.add(CMS_SWEEPING_WITH_BASE);
                        result.add(CMS_PRECLEANING_WITH_BASE);
                        result.add(CMS_ABORTABLE_PRECLEANING_WITH_BASE);
                        result.add(CMS_ABORTED_ATTRIBUTES);
                        break;
                // Nine G1 wrappers, all of them carrying the six base attributes.
                case GARBAGE_FIRST_GC:
                        result.add(G1_BITMAP_CLEARING_WITH_BASE);
                        result.add(G1_CLEANUP_WITH_BASE);
                        result.add(G1_CONCURRENT_CLEANUP_WITH_BASE);
                        result.add(G1_COUNTING_WITH_BASE);
                        result.add(G1_FINAL_MARKING_WITH_BASE);
                        result.add(G1_INITIAL_MARKING_WITH_BASE);
                        result.add(G1_MARKING_WITH_BASE);
                        result.add(G1_INCREMENTAL_WITH_BASE);
                        result.add(G1_MARK_SWEEP_WITH_BASE);
                        break;
		}

                // Copies into a new array on each call, so callers may reorder it freely; the
                // groups inside are still the shared constants.
                return result.toArray(new GcEventAttributeGroup[result.size()]);
	}
	
	
	/**
	 * Label for the group: a fixed text obtained through I18n._t or an event type's short display
	 * description. removeNonApplicables reuses it, so a pruned copy keeps the original label.
	 */
	private String description; 
	/**
	 * One level of the tree; the order here is the order getAttributes flattens in.
	 */
	private GroupOrAttribute[] entries;
	
	 /**
	  * Accepts Object[] so one array can mix attributes and nested groups; the GcEventAttribute[]
	  * literals above pass here through Java array covariance. Each element is wrapped in order: a
	  * GcEventAttribute becomes an attribute entry, and any other element is cast to
	  * GcEventAttributeGroup, so an element of another type throws ClassCastException at
	  * construction. Nested groups are held by reference, so a shared group such as GENERATIONAL
	  * sits inside several wrappers.
	  */
	 public GcEventAttributeGroup(String description, Object[] entries) {
		 super();
		 this.description = description;
		 // Same length as the input, so no element is skipped or merged.
		 this.entries = new GroupOrAttribute[entries.length];
		 for (int i = 0; i < entries.length; i++) {
		 	Object entry = entries[i];
		 	// The inner-class constructor gets this group as its enclosing instance.
		 	if (entry instanceof GcEventAttribute) this.entries[i] = new GroupOrAttribute((GcEventAttribute) entry);
		 	else this.entries[i] = new GroupOrAttribute((GcEventAttributeGroup) entry);
		 }
	 }
	
	 /**
	  * Returns the label set at construction, which pruned copies share with their source.
	  */
	 public String getDescription() {
	 	return description;
	 }
	 
	 /**
	  * Returns the stored array itself. The recursive helpers below only read it, and callers must
	  * do the same because the static groups are shared.
	  */
	 public GroupOrAttribute[] getEntries() {
	 	return entries;
	 }

  // Session-aware lookups, as the profiling controllers and GC views call them.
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
    // Stays null for any event type without a case below, which then reaches the assertion.
    GcEventAttributeGroup result = null;
    // Maps each supported event type to its shared constant, then prunes below. Every SKIPPED_*
    // type maps to SKIPPED_GC, and the four reference handling types map to
    // REFERENCE_HANDLING_WITH_BASE.
    switch (eventType) {
      case PARALLEL_GC_SCAVENGE:
        result = PARALLEL_GC_SCAVENGE_WITH_BASE;
        break;
      // Each skipped variant gets the single SKIPPED_GC group rather than a form of its
      // collector's group.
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
      // Young, all and old reference handling share one wrapper, as does PARTIAL_REF_HANDLING
      // further down.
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
        result = CMS_ABORTED_ATTRIBUTES;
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
        result = DURATION_BASE_ATTRIBUTES; // no detail group for this type yet, as in getGroup(GcEventBase)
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
        result = DURATION_BASE_ATTRIBUTES; // no detail group for this type yet, as in getGroup(GcEventBase)
        break;
      case PARTIAL_REF_HANDLING:
        result = REFERENCE_HANDLING_WITH_BASE;
        break;
      case CLASSUNLOADING_PHASE1:
        result = DURATION_BASE_ATTRIBUTES; // no detail group for this type yet, as in getGroup(GcEventBase)
        break;
      case CLASSUNLOADING_PHASE2:
        result = DURATION_BASE_ATTRIBUTES; // no detail group for this type yet, as in getGroup(GcEventBase)
        break;
      case G1_EMPTY_REGIONS_RECLAIM:
        result = DURATION_BASE_ATTRIBUTES; // no detail group for this type yet, as in getGroup(GcEventBase)
        break;
      // Unlisted types leave result null.
      default:
        break;
    }
    // The check runs only when assertions are enabled.
    assert result != null; // the event type is not supported
    // Pruning is skipped when every attribute applies, and then the shared constant itself is
    // returned; otherwise a new tree is built for this call. For example, if only
    // MINOR_PAGE_FAULTS is not applicable for a SERIAL_NEW_GC event, the result keeps the same
    // label and nesting with five base attributes, 30 flattened instead of 31.
    if (hasNonApplicables(result, session, gcType, eventType)) {
      result = removeNonApplicables(result, session, gcType, eventType);
      assert result != null; // we should have at least the base group
    }
    // A pruned result is a fresh instance on each call, so callers should compare groups by
    // content rather than identity.
    return result;
  }

  /**
   * Walks the tree depth-first and reports true at the first attribute whose value element returns
   * false from isApplicable(session, gcType), searching nested groups recursively. A group with no
   * entries yields false.
   */
  private static boolean hasNonApplicables(GcEventAttributeGroup group, ProfilingSession session, GcType gcType, GcEventType evType) {
    // anyMatch short-circuits, so attributes after the first non-applicable one are not queried.
    return Arrays.stream(group.getEntries()).anyMatch(
      a -> a.isAttribute() ? !a.getAttribute().getValueElement().isApplicable(session, gcType) : hasNonApplicables(a.getGroup(), session, gcType, evType));
  }

  /**
   * Builds a pruned copy: attributes whose value element is not applicable are dropped, groups are
   * rebuilt recursively, and a subgroup left empty comes back null and is removed by the second
   * filter. Returns null when nothing remains, otherwise a new group with the original label; the
   * constants are never changed. For example, GENERATIONAL_WITH_BASE with every GENERATIONAL
   * attribute inapplicable and the base ones applicable becomes the six base attributes with no
   * nested entry.
   */
  private static final GcEventAttributeGroup removeNonApplicables(GcEventAttributeGroup group, ProfilingSession session, GcType type, GcEventType evType) {
    // The first filter lets every group through regardless of its content; only the recursive call
    // decides whether a group survives.
    Object[] filtered = Arrays.stream(group.getEntries()).filter(a -> (a.isAttribute() && a.getAttribute().getValueElement().isApplicable(session, type)) || a.isGroup()).map(
      a -> a.isAttribute() ? a.getAttribute() : removeNonApplicables(a.getGroup(), session, type, evType)).filter(g -> g != null).toArray(
        size -> new Object[size]);
    // The resulting Object[] mixes attributes and groups, which the constructor wraps again by
    // instanceof.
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
    // Uses the same prune-if-needed pattern as the event-type lookup but has no assertion, so the
    // result is null when no attribute of GENERATIONAL_WITH_BASE applies. Otherwise it is the
    // shared constant or a pruned copy.
    GcEventAttributeGroup res = GENERATIONAL_WITH_BASE;
    // No event type is involved here, hence the null.
    if (hasNonApplicables(res, session, type, null)) {
      res = removeNonApplicables(res, session, type, null);
    }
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
    // Same pattern on REFERENCE_HANDLING_WITH_BASE; the result is null only if none of its 48
    // attributes applies.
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
    // Builds the event types that can occur for one collector type: five shared types, then a
    // per-type block. Every type added here has a case in getGroup(GcEventType, ProfilingSession,
    // GcType), so pairing the two never hits its null assertion. Counts: PARALLEL_GC and
    // PARALLEL_OLD_GC give 10, SERIAL_GC and PARALLEL_NEW_GC 9, CONC_MARK_SWEEP_GC 18 and
    // GARBAGE_FIRST_GC 20.
    ArrayList<GcEventType> result = new ArrayList<GcEventType>();
    result.add(GcEventType.YOUNG_GEN_REF_HANDLING);
    result.add(GcEventType.ALL_GEN_REF_HANDLING);
    result.add(GcEventType.YOUNG_GEN_PROMOTION_FAILURE);
    result.add(GcEventType.CLASSUNLOADING_PHASE1);
    result.add(GcEventType.CLASSUNLOADING_PHASE2);
    // A GcType with no case keeps only the five shared types; a null type throws
    // NullPointerException.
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
        // Besides its own phases, the CMS list also carries the parallel new, serial new and
        // tenured collection types and two skipped forms.
        result.add(GcEventType.PARALLEL_NEW_GC);
        result.add(GcEventType.SERIAL_NEW_GC);
        result.add(GcEventType.TENURED_GC);
        result.add(GcEventType.SKIPPED_PARALLEL_NEW_GC);
        result.add(GcEventType.SKIPPED_SERIAL_NEW_GC);
        break;
      case GARBAGE_FIRST_GC:
        // ArrayList.remove(Object) is chosen because the argument is an enum, not an int. It drops
        // the young reference handling type added above, and PARTIAL_REF_HANDLING is added instead
        // after the four remaining shared types.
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
    // A new array on each call, in the order the types were added.
    return result.toArray(new GcEventType[result.size()]);
  }

  /**
   * Returns the list of attributes for this group.
   *
   * @return the list of attributes for this group
   */
  public List<GcEventAttribute> getAttributes() {
    // Flattens this tree depth-first in entry order and keeps duplicates. For
    // GENERATIONAL_WITH_BASE it gives TIME_STAMP through MINOR_PAGE_FAULTS, then
    // BYTES_IN_EDEN_BEFORE through VIRTUAL_CPU_UTILIZATION, 26 in all.
    ArrayList<GcEventAttribute> result = new ArrayList<GcEventAttribute>();
    // The helper appends into this one list, so nested levels need no lists of their own.
    getAttributes(result, getEntries());
    return result;
  }

  /**
   * Returns the list of {@link GcEventStatisticValueElement} for this group.
   *
   * @return the list of {@link GcEventStatisticValueElement} for this group
   */
  public List<GcEventStatisticValueElement> getValueElements() {
    // One value element per flattened attribute, in the same order and number, so index i of both
    // lists refers to the same attribute.
    List<GcEventAttribute> attributes = getAttributes();
    // Presized to the attribute count, since exactly one element is added per attribute.
    ArrayList<GcEventStatisticValueElement> result = new ArrayList<>(attributes.size());
    for (GcEventAttribute attribute : attributes) {
      result.add(attribute.getValueElement());
    }
    return result;
  }

  /**
   * Recursive worker for getAttributes: an entry that is not an attribute is read as a group and
   * descended into, so nesting depth is bounded only by the call stack.
   */
  private static final void getAttributes(Collection<GcEventAttribute> attributes, GroupOrAttribute[] entries) {
    for (GroupOrAttribute entry : entries) {
      if (entry.isAttribute()) {
        attributes.add(entry.getAttribute());
      } else {
        // Nested attributes land where their group sits, keeping the declared order across levels.
        getAttributes(attributes, entry.getGroup().getEntries());
      }
    }
  }

}
