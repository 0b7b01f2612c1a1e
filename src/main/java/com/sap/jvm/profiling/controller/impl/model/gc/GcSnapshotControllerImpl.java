/*
 * Wraps one GcSnapshot as a resource controller and hands out the child controllers built on it:
 * value statistics, two kinds of report, GC event statistics and time series. Each child is found
 * by taking this controller's resource name, dropping its last element (the one that created this
 * controller), appending any filter, column or selection elements plus a creation element, and
 * resolving that name through ResourceControllerUtils with this controller's name as the parent.
 * The event statistic controllers get three things: an event type set narrowed to the types the
 * snapshot's GC type reports, columns from GcEventAttributeGroup, and a list of column tags that
 * are visible by default.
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
 * Gc snapshot controller implementation.
 */
public final class GcSnapshotControllerImpl
                extends AbstractSnapshotController<GcSnapshot> implements GcSnapshotController {

    /**
     * The snapshot is kept here because the base class receives only a resource name derived from
     * it.
     */
    private final GcSnapshot snapshot;

    GcSnapshotControllerImpl(GcSnapshot snapshot) {
        // The name is the snapshot's own resource name plus a CreateGcSnapshotController element.
        // GcSnapshotControllerResourceHandler matches on that last element and strips it to find
        // the snapshot again, so the two must stay in step.
        super(snapshot.asResourceName().addElement(
            new Elements.CreateGcSnapshotController()));
        this.snapshot = snapshot;
    }

    /**
     * Holds no resources of its own, so closing has no effect.
     */
    public void close() {
        // nothing to do
    }

    public GcSnapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public GcValueStatisticController getGcStatisticController() throws IOException {
        // Resolved from the snapshot's name plus a CreateGcValueStatisticController element, and
        // cast to the implementation class.
        return (GcValueStatisticControllerImpl)getResourceControllerImpl(
            new Elements.CreateGcValueStatisticController());
    }

    @Override
    public GcReportController getGcReportController() throws IOException {
        // Both report getters resolve the same way and differ only in the creation element they
        // append.
        return (GcReportController)getResourceControllerImpl(
            new Elements.CreateGcReportController());
    }

    @Override
    public GcReportController getGcConfigurationReportController()
        throws IOException {
        // A separate creation element gives the configuration report a resource name distinct from
        // the plain GC report.
        return (GcReportController)getResourceControllerImpl(
            new Elements.CreateGcConfigurationReportController());
    }

    @Override
    public GcEventValueStatisticController getRefHandlingEventStatisticController()
        throws IOException {

        // Only the reference-handling event types that this snapshot's GC type reports are kept,
        // so the set may be empty.
        Set<GcEventType> eventTypes = getRefHandlingEventTypes();
        List<GcEventStatisticValueElement> valueElements =
            GcEventAttributeGroup
                .getGroupForReferenceHandling(
                    snapshot.getSession(),
                    snapshot.getGcType()).getValueElements();

        // Default visible columns, turned into column tags in this order by getColomnTags. Adding
        // a column here changes only its initial visibility, not which columns exist.
        StatisticValueElement[] defaultVisible =
            new StatisticValueElement[] {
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
                GcEventStatisticValueElement.TRANSITION_TO_SINGLE_THREADING_DURATION};
        // Passed as a non-custom filter whose name is the localized title, so the title becomes
        // part of the child's resource name.
        return getGcEventValueStatisticController(I18n._ts(I18n.TextType.XTBS,
            "Reference Handling Events"), false, eventTypes, valueElements,
            getColomnTags(defaultVisible));
    }

    @Override
    public GcEventValueStatisticController getGenerationalGcEventStatisticController()
        throws IOException {

        // The set is narrowed the same way as for reference handling, to the generational
        // collections this GC type reports.
        Set<GcEventType> eventTypes = getGenerationalEventTypes();
        List<GcEventStatisticValueElement> valueElements =
            GcEventAttributeGroup
                .getGroupForGenerationalEvents(
                    snapshot.getSession(),
                    snapshot.getGcType())
                .getValueElements();

        StatisticValueElement[] defaultVisible =
            new StatisticValueElement[] {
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
                GcEventStatisticValueElement.SYSTEM_LOAD_AVERAGE};

        return getGcEventValueStatisticController(I18n._ts(I18n.TextType.XTBS,
            "Generational Events"), false, eventTypes, valueElements,
            getColomnTags(defaultVisible));
    }

    @Override
    public GcEventValueStatisticController getCustomGCEventValueStatisticController(
        Set<GcEventType> eventTypes, List<String> defaultVisibleColumnTags) throws IOException {

        // Only columns shared by every requested event type are offered, so each column has a
        // value for every row.
        ArrayList<GcEventStatisticValueElement> valueElements = getElementsForEventTypes(eventTypes);

        // Marked custom, and the caller's tags are used as given instead of being derived from a
        // fixed default list.
        return getGcEventValueStatisticController(I18n._ts(I18n.TextType.XTBS,
                "GC Events"), true, eventTypes, valueElements, defaultVisibleColumnTags);
    }

    private Set<GcEventType> getGenerationalEventTypes() {
        // Every event type this GC type can report; the fixed set below is intersected with it.
        Set<GcEventType> typesForGc = new HashSet<GcEventType>(Arrays
            .asList(GcEventAttributeGroup
                .getEventTypes(getSnapshot().getGcType())));
        HashSet<GcEventType> generationalEvents = new HashSet<GcEventType>();
        generationalEvents.add(GcEventType.G1_INCREMENTAL_GC);
        generationalEvents.add(GcEventType.G1_MARK_SWEEP_GC);
        generationalEvents.add(GcEventType.PARALLEL_GC_MARK_SWEEP);
        generationalEvents.add(GcEventType.PARALLEL_GC_PARALLEL_COMPACT);
        generationalEvents.add(GcEventType.PARALLEL_GC_SCAVENGE);
        generationalEvents.add(GcEventType.PARALLEL_NEW_GC);
        generationalEvents.add(GcEventType.SERIAL_NEW_GC);
        generationalEvents.add(GcEventType.TENURED_GC);
        // After this intersection, types the snapshot's collector never produces are dropped. For
        // example, with a G1 GC type only the G1 entries would remain if those are the types it
        // reports.
        generationalEvents.retainAll(typesForGc);
        return generationalEvents;
    }

    private Set<GcEventType> getRefHandlingEventTypes() {
        Set<GcEventType> typesForGc = new HashSet<GcEventType>(Arrays
            .asList(GcEventAttributeGroup
                .getEventTypes(getSnapshot().getGcType())));
        HashSet<GcEventType> refHandling = new HashSet<GcEventType>();
        refHandling.add(GcEventType.ALL_GEN_REF_HANDLING);
        refHandling.add(GcEventType.OLD_GEN_REF_HANDLING);
        refHandling.add(GcEventType.PARTIAL_REF_HANDLING);
        refHandling.add(GcEventType.YOUNG_GEN_REF_HANDLING);
        refHandling.retainAll(typesForGc);
        return refHandling;
    }

    private GcEventValueStatisticController getGcEventValueStatisticController(
        String name, boolean custom,
                    Set<GcEventType> eventTypes,
                    List<GcEventStatisticValueElement> valueElements,
                    List<String> defaultVisibleColumnTags)
        throws IOException {
        // The filter and the column element both become elements of the child's resource name.
        // Different event sets, titles or column choices therefore give different names and so
        // different controller instances.
        FilterByGcEventType filterElement = new FilterByGcEventType(
            eventTypes, name, custom);
        GcEventColumnsElement columnsElement = new GcEventColumnsElement(valueElements,
            defaultVisibleColumnTags);
        // The order is snapshot name, filter, columns, then the creation element, which must stay
        // last for the resource handler to recognize it.
        return (GcEventValueStatisticControllerImpl)getResourceControllerImpl(filterElement, columnsElement,
            new Elements.CreateGcEventValueStatisticController());
    }

    private List<String> getColomnTags(StatisticValueElement[] elements) {
        // Keeps the order of the given elements, one tag per element, duplicates included.
        List<String> defaultVisibleColumnTags = new ArrayList<String>(elements.length);
        for(StatisticValueElement element : elements) {
            defaultVisibleColumnTags.add(element.getColumnTag());
        }
        return defaultVisibleColumnTags;
    }

    private ArrayList<GcEventStatisticValueElement> getElementsForEventTypes(Set<GcEventType> eventTypes) {
        // Contains the common columns (the intersection) for the passed event types
        LinkedHashSet<GcEventStatisticValueElement> intersection = new LinkedHashSet<GcEventStatisticValueElement>();

        // The first list seeds the set; starting from the empty set, retainAll would leave
        // nothing.
        boolean first = true;

        // Which type comes first depends on the iteration order of the caller's set, and this
        // affects only column order, not membership.
        for(GcEventType type : eventTypes) {
            List<GcEventStatisticValueElement> elements = GcEventAttributeGroup
                    .getGroup(type, snapshot.getSession(), snapshot.getGcType()).getValueElements();
            // Use first column list as base for intersection
            if (first) {
                intersection.addAll(elements);
                first = false;
            } else {
                intersection.retainAll(elements);
            }
        }
        return new ArrayList<GcEventStatisticValueElement>(intersection);
    }

    @Override
    public GcTimeSeriesController getTimeSeriesController() throws IOException {
        // Uses the default series selection, because no SelectTimeSeriesElement is placed before
        // the creation element.
        return (GcTimeSeriesControllerImpl)getResourceControllerImpl(
            new Elements.CreateTimeSeriesController());
    }

    @Override
    public GcTimeSeriesController getTimeSeriesController(
        GcTimeSeriesSelection slection) throws IOException {

        // The resolution parent stays this controller's name, while the child name is built off
        // the snapshot's name.
        ResourceName parent = getResourceName();
        ResourceName tmpName = parent.stripLastElement();
        // The selection must sit directly before the creation element. GcTimeSeriesControllerImpl
        // reads it from that position and falls back to the default selection otherwise.
        tmpName = tmpName.addElement(new SelectTimeSeriesElement(slection));
        tmpName = tmpName.addElement(new Elements.CreateTimeSeriesController());
        return (GcTimeSeriesControllerImpl)ResourceControllerUtils
            .getResourceController(parent, tmpName);
    }

    /**
     * Shared name builder for the children. It strips CreateGcSnapshotController so that a child
     * hangs off the snapshot's name rather than this controller's name. For example, snapshot name
     * S plus CreateGcSnapshotController becomes S plus CreateGcReportController.
     */
    private ResourceController<?> getResourceControllerImpl(
        ResourceNameElement ... toAdd) throws IOException {
        ResourceName parent = getResourceName();
        ResourceName tmpName = parent.stripLastElement();
        for(ResourceNameElement element : toAdd) {
            tmpName = tmpName.addElement(element);
        }
        return ResourceControllerUtils.getResourceController(parent, tmpName);
    }

}
