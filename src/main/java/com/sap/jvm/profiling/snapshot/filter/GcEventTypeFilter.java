package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Filter for gc event types.
 */
public final class GcEventTypeFilter {

    /**
     * Empty whenever isFiltering is false. While filtering, an empty set matches no event.
     */
    private Set<GcEventType> eventTypes;
    private boolean          isFiltering = false;

    /**
     * Constructor for a filter that filters nothing.
     */
    public GcEventTypeFilter() {
        this.eventTypes = new HashSet<>();
        this.isFiltering = false;
    }

    /**
     * Is the filter really filtering?
     *
     * @return true if filtering
     */
    public boolean isFiltering() {
        return isFiltering;
    }

    /**
     * Returns the filter string.
     *
     * @return String recreating the filter
     */
    public String asString() {
        if (!isFiltering) {
            return "";
        }

        StringBuilder buffer = new StringBuilder("Filter GC event types (");
        if (eventTypes.isEmpty()) {
            buffer.append("matching no event types");
        } else {
            boolean first = true;
            for (GcEventType type : eventTypes) {
                if (!first) {
                    buffer.append(", ");
                }
                buffer.append(type.name());
                first = false;
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Deep copies a filter.
     *
     * @return The copy.
     */
    public GcEventTypeFilter copy() {
        GcEventTypeFilter result = new GcEventTypeFilter();
        result.eventTypes = new HashSet<>(eventTypes);
        result.isFiltering = isFiltering;
        return result;
    }

    /**
     * Narrow the filter by another filter.
     *
     * @param otherFilter Filter for narrowing
     */
    public void narrow(GcEventTypeFilter otherFilter) {
        // A non-filtering other imposes no restriction, so nothing changes.
        if (!otherFilter.isFiltering()) {
            // no-op
            return;
        } else if (!isFiltering) {
            eventTypes.addAll(otherFilter.eventTypes);
            isFiltering = true;
        }

        // Keeps types present in both sets. For example, {A,B} narrowed by {B,C} gives {B}.
        HashSet<GcEventType> tmpSet = new HashSet<>();
        for (GcEventType type : eventTypes) {
            if (otherFilter.eventTypes.contains(type)) {
                tmpSet.add(type);
            }
        }
        eventTypes = tmpSet;
    }

    /**
     * Removes all filters.
     */
    public void remove() {
        eventTypes.clear();
        isFiltering = false;
    }

    /**
     * Apply filter for the given event types.
     *
     * @param types The event types
     */
    public void filterIds(Set<GcEventType> types) {
        // types must not be a view of this filter's own set, such as the one from getEventTypes().
        // Clearing first would empty it before the copy.
        eventTypes.clear();
        eventTypes.addAll(types);
        isFiltering = true;
    }

    /**
     * Finds out whether gc event matches the filter.
     *
     * @param event The gc event
     * @return True iff there is a match.
     */
    public boolean applies(GcEventBase event) {
        // When not filtering, every event is accepted; otherwise an event is accepted only if its type is in
        // the active set.
        if (isFiltering) {
            for (GcEventType type : eventTypes) {
                if (type == event.getGcEventType()) {
                    return true;
                }
            }
        }
        return !isFiltering;
    }

    /**
     * Get the event types which are filtered.
     *
     * @return The filtered event types, null if no filter is specified.
     */
    public Set<GcEventType> getEventTypes() {
        if (!isFiltering) {
            // null means no filter is set. This is distinct from an empty set, which is an active
            // filter matching nothing.
            return null;
        }
        return Collections.unmodifiableSet(eventTypes);
    }

    /**
     * Hashcode implementation for filter object.
     *
     * @return The integer hashcode.
     */
    @Override
    public int hashCode() {
        // The two constants keep an inactive filter and an active empty filter from hashing alike.
        return eventTypes.hashCode() + (isFiltering ? 3 : 5);
    }

    /**
     * The equals implementation for the filter object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof GcEventTypeFilter)) {
            return false;
        }
        GcEventTypeFilter tmpFilter = (GcEventTypeFilter)obj;
        return eventTypes.equals(tmpFilter.eventTypes) &&
                isFiltering == tmpFilter.isFiltering;
    }

    @Override
    public String toString() {
        if (!isFiltering) {
            return "Filter GC event types, not filtering";
        }
        return asString();
    }
}
