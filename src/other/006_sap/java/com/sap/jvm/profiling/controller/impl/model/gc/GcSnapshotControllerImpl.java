/*
 * Hands out the GC sub-controllers of one snapshot (value statistic, reports, event statistics,
 * time series) by building resource names. Its own name is the snapshot's resource name plus a
 * CreateGcSnapshotController element. Each getter strips that last element, appends its own
 * filter, column and create elements, and then resolves the new name through
 * ResourceControllerUtils with this controller's name as parent. The event-statistic getters cut a
 * fixed list of event types down to those the snapshot's GC type produces. The custom variant
 * derives its columns from the attributes shared by all requested event types.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.impl.model.ResourceControllerUtils;
import com.sap.jvm.profiling.controller.model.gc.GcEventValueStatisticController;
import com.sap.jvm.profiling.controller.model.gc.GcReportController;
import com.sap.jvm.profiling.controller.model.gc.GcSnapshotController;
import com.sap.jvm.profiling.controller.model.gc.GcTimeSeriesController;
import com.sap.jvm.profiling.controller.model.gc.GcValueStatisticController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.presentation.typed.gc.GcEventAttributeGroup;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesSelection;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcEventType;
import com.sap.jvm.profiling.snapshot.elements.GcEventColumnsElement;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.StatisticValueElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 *        Controller implementation for GC Snapshot resources
 */
public final class GcSnapshotControllerImpl extends AbstractSnapshotController<GcSnapshot> implements GcSnapshotController {
  /**
   * Supplies the base of this controller's resource name, and its GC type decides which event
   * types the event-statistic getters offer.
   */
  private final GcSnapshot snapshot;
  
  GcSnapshotControllerImpl(GcSnapshot snapshot) {
    // Appending CreateGcSnapshotController matches what
    // GcSnapshotControllerResourceHandler.canHandle tests for, and create strips it again to find
    // this snapshot.
    super(snapshot.asResourceName().addElement(new Elements.CreateGcSnapshotController()));
    this.snapshot = snapshot;
  }

  /* 
   * {@inheritDoc} 
   */
  @Override
  public void close() {}

  /**
   * @return the snapshot
   */
  public GcSnapshot getSnapshot() {
    return this.snapshot;
  }

  /* 
   * {@inheritDoc} 
   */
  public GcValueStatisticController getGcStatisticController() throws IOException {
    // The resolved resource is cast to the implementation class, so a resource of another type
    // under this name fails with ClassCastException.
    return (GcValueStatisticControllerImpl) this.getResourceControllerImpl(new Elements.CreateGcValueStatisticController());
  }
  
  /* 
   * {@inheritDoc} 
   */
  public GcReportController getGcReportController() throws IOException {
    return (GcReportController) this.getResourceControllerImpl(new Elements.CreateGcReportController());
  }
  
  /* 
   * {@inheritDoc} 
   */
  public GcReportController getGcConfigurationReportController() throws IOException {
    return (GcReportController) this.getResourceControllerImpl(new Elements.CreateGcConfigurationReportController());
  }
  
  /**
   * Reference-handling statistic: the event types are the four reference-handling kinds kept only
   * if the snapshot's GC type produces them. The columns come from REFERENCE_HANDLING_WITH_BASE,
   * and the listed elements become the default visible column tags in the order given.
   */
  public GcEventValueStatisticController getRefHandlingEventStatisticController() throws IOException {
    Set<GcEventType> eventTypes = this.getRefHandlingEventTypes();
    List<GcEventStatisticValueElement> valueElements = GcEventAttributeGroup.REFERENCE_HANDLING_WITH_BASE.getValueElements();
    // Mixes GC-level elements (type, cause) with event-level ones. Only their column tags are
    // passed on, via getColomnTags.
    StatisticValueElement[] defaultVisible = 
    {
      GcStatisticValueElement.GC_TYPE,
      GcStatisticValueElement.GC_CAUSE,
      GcEventStatisticValueElement.EVENT_TYPE,
      GcEventStatisticValueElement.TIME_STAMP,
      GcEventStatisticValueElement.DURATION,
      GcEventStatisticValueElement.CPU_TIME,
      GcEventStatisticValueElement.PAGE_FAULTS,
      GcEventStatisticValueElement.SOFT_REFERENCES_FOUND,
      GcEventStatisticValueElement.SOFT_REFERENCES_CLEARED,
      GcEventStatisticValueElement.SOFT_REFERENCE_HANDLING_DURATION,
      GcEventStatisticValueElement.WEAK_REFERENCES_FOUND,
      GcEventStatisticValueElement.WEAK_REFERENCES_CLEARED,
      GcEventStatisticValueElement.WEAK_REFERENCE_HANDLING_DURATION,
      GcEventStatisticValueElement.FINAL_REFERENCES_FOUND,
      GcEventStatisticValueElement.FINAL_REFERENCE_HANDLING_DURATION,
      GcEventStatisticValueElement.PHANTOM_REFERENCE_HANDLING_DURATION,
      GcEventStatisticValueElement.JNIWEAK_REFERENCE_HANDLING_DURATION,
      GcEventStatisticValueElement.TRANSITION_TO_SINGLE_THREADING_DURATION
    };
    // custom is false because the event types and columns are fixed here rather than chosen by the
    // caller.
    return this.getGcEventValueStatisticController(
            I18n._t(I18n.TextType.XTBS, "Reference Handling Events"), 
            false, 
            eventTypes, 
            valueElements, 
            this.getColomnTags(defaultVisible));
  }
  
  /**
   * Generational statistic: built like the reference-handling one but with the young/old
   * generation event types, GENERATIONAL_WITH_BASE columns and before/after byte counts visible by
   * default.
   */
  public GcEventValueStatisticController getGenerationalGcEventStatisticController() throws IOException {
    Set<GcEventType> eventTypes = this.getGenerationalEventTypes();
    List<GcEventStatisticValueElement> valueElements = GcEventAttributeGroup.GENERATIONAL_WITH_BASE.getValueElements();
    StatisticValueElement[] defaultVisible = 
        {
          GcStatisticValueElement.GC_TYPE,
          GcStatisticValueElement.GC_CAUSE,
          GcEventStatisticValueElement.EVENT_TYPE,
          GcEventStatisticValueElement.TIME_STAMP,
          GcEventStatisticValueElement.DURATION,
          GcEventStatisticValueElement.CPU_TIME,
          GcEventStatisticValueElement.PAGE_FAULTS,
          GcEventStatisticValueElement.BYTES_IN_EDEN_BEFORE_AND_AFTER,
          GcEventStatisticValueElement.BYTES_IN_FROM_BEFORE_AND_AFTER,
          GcEventStatisticValueElement.BYTES_IN_YOUNG_BEFORE_AND_AFTER,
          GcEventStatisticValueElement.BYTES_IN_OLD_BEFORE_AND_AFTER,
          GcEventStatisticValueElement.SYSTEM_LOAD_AVERAGE
        };
        return this.getGcEventValueStatisticController(
                I18n._t(I18n.TextType.XTBS, "Generational Events"), 
                false, 
                eventTypes, 
                valueElements, 
                this.getColomnTags(defaultVisible));
  }
  
  /**
   * Caller-chosen event types; the columns are only those every chosen type supports, and the
   * caller's tags are used unchanged as the default visible set. An empty eventTypes yields an
   * empty column list.
   */
  public GcEventValueStatisticController getCustomGCEventValueStatisticController(Set<GcEventType> eventTypes, List<String> defaultVisibleColumnTags) throws IOException {
    ArrayList<GcEventStatisticValueElement> valueElements = this.getElementsForEventTypes(eventTypes);
    return this.getGcEventValueStatisticController(
        I18n._t(I18n.TextType.XTBS, "GC Events"), 
        true,
        eventTypes, valueElements, defaultVisibleColumnTags);
  }
  
  /**
   * Returns the fixed generational types that also appear in the GC type's event list. For
   * example, if that list holds SERIAL_NEW_GC and TENURED_GC among others, the result is exactly
   * those two; the result may be empty.
   */
  private Set<GcEventType> getGenerationalEventTypes() {
    // combine the event type for the current GC type with types 
    // supporting young and old generations
    Set<GcEventType> typesForGc = new HashSet<GcEventType>(Arrays.asList(GcEventAttributeGroup.getEventTypes(getSnapshot().getGcType())));
    HashSet<GcEventType> generationalEvents = new HashSet<GcEventType>();
    generationalEvents.add(GcEventType.G1_INCREMENTAL_GC);
    generationalEvents.add(GcEventType.G1_MARK_SWEEP_GC);
    generationalEvents.add(GcEventType.PARALLEL_GC_MARK_SWEEP);
    generationalEvents.add(GcEventType.PARALLEL_GC_PARALLEL_COMPACT);
    generationalEvents.add(GcEventType.PARALLEL_GC_SCAVENGE);
    generationalEvents.add(GcEventType.PARALLEL_NEW_GC);
    generationalEvents.add(GcEventType.SERIAL_NEW_GC);
    generationalEvents.add(GcEventType.TENURED_GC);
    // retainAll turns the fixed list into its intersection with the types the current GC type
    // produces.
    generationalEvents.retainAll(typesForGc);
    return generationalEvents;
  }
  
  /**
   * Same intersection scheme as getGenerationalEventTypes, over the four reference-handling event
   * types.
   */
  private Set<GcEventType> getRefHandlingEventTypes() {
    // combine the event type for the current GC type with types 
    // supporting reference handling
    Set<GcEventType> typesForGc = new HashSet<GcEventType>(Arrays.asList(GcEventAttributeGroup.getEventTypes(getSnapshot().getGcType())));
    HashSet<GcEventType> refHandling = new HashSet<GcEventType>();
    refHandling.add(GcEventType.ALL_GEN_REF_HANDLING);
    refHandling.add(GcEventType.OLD_GEN_REF_HANDLING);
    refHandling.add(GcEventType.PARTIAL_REF_HANDLING);
    refHandling.add(GcEventType.YOUNG_GEN_REF_HANDLING);
    refHandling.retainAll(typesForGc);
    return refHandling;
  }
  
  /**
   * Shared builder: the filter element carries the types, display name and custom flag, and the
   * columns element carries the value elements and default tags. Both are appended before the
   * create element so the created controller sees them in that order.
   */
  private GcEventValueStatisticController getGcEventValueStatisticController(
      String name,
      boolean custom, 
      Set<GcEventType> eventTypes,
      List<GcEventStatisticValueElement> valueElements,
      List<String> defaultVisibleColumnTags) throws IOException {
    FilterByGcEventType filterElement = new FilterByGcEventType(eventTypes, name, custom);
    GcEventColumnsElement columnsElement = new GcEventColumnsElement(valueElements, defaultVisibleColumnTags);
    return (GcEventValueStatisticControllerImpl) this.getResourceControllerImpl(filterElement, columnsElement, new Elements.CreateGcEventValueStatisticController());
  }
  
  /**
   * Maps each element to its column tag, preserving array order, so the default visible order
   * follows the declaration in the caller.
   */
  private List<String> getColomnTags(StatisticValueElement[] elements) {
    List<String> defaultVisibleColumnTags = new ArrayList<String>(elements.length);
    for (StatisticValueElement element : elements) {
      defaultVisibleColumnTags.add(element.getColumnTag());
    }
    return defaultVisibleColumnTags;
  }
  
  /**
   * Intersects the value elements of each event type's attribute group. LinkedHashSet keeps the
   * order of the first type iterated. For example, [A,B,C] followed by [C,A] gives [A,C].
   */
  private ArrayList<GcEventStatisticValueElement> getElementsForEventTypes(Set<GcEventType> eventTypes) {
    // calculate intersection of elements for the given event types
    LinkedHashSet<GcEventStatisticValueElement> intersection = new LinkedHashSet<GcEventStatisticValueElement>();
    
    // The first type seeds the set. Without this flag, retainAll on the initially empty set would
    // keep it empty forever.
    boolean first = true;
    for (GcEventType type : eventTypes) {
      List<GcEventStatisticValueElement> elements = GcEventAttributeGroup.getGroup(type).getValueElements();
      if (first) {
        intersection.addAll(elements);
        first = false;
      }
      else {
        intersection.retainAll(elements);
      }
    }
    
    ArrayList<GcEventStatisticValueElement> result = new ArrayList<GcEventStatisticValueElement>(intersection);
    return result;
  }
  
  /* 
   * {@inheritDoc} 
   */
  public GcTimeSeriesController getTimeSeriesController() throws IOException {
    // Time series with no explicit selection; GcTimeSeriesControllerImpl then falls back to
    // GcTimeSeriesSelection.getDefault().
    return (GcTimeSeriesControllerImpl) this.getResourceControllerImpl(new Elements.CreateTimeSeriesController());
  }

  /* 
   * {@inheritDoc} 
   */
  public GcTimeSeriesController getTimeSeriesController(GcTimeSeriesSelection slection) throws IOException {
    // The selection is placed directly before the create element because
    // GcTimeSeriesControllerImpl reads it back as the second-to-last name element.
    ResourceName parent = this.getResourceName();
    ResourceName tmpName = parent.stripLastElement();
    tmpName = tmpName.addElement(new SelectTimeSeriesElement(slection));
    tmpName = tmpName.addElement(new Elements.CreateTimeSeriesController());
    return (GcTimeSeriesControllerImpl) ResourceControllerUtils.getResourceController(parent, tmpName);
  }
  
  /**
   * stripLastElement removes this controller's CreateGcSnapshotController, so the new elements
   * hang off the snapshot's own name while this controller is still passed as parent.
   */
  private ResourceController<?> getResourceControllerImpl(ResourceNameElement ... toAdd) throws IOException {
    ResourceName parent = this.getResourceName();
    ResourceName tmpName = parent.stripLastElement();
    for (ResourceNameElement element : toAdd) {
      tmpName = tmpName.addElement(element);
    }
    return ResourceControllerUtils.getResourceController(parent, tmpName);
  }
}
