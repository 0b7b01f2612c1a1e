/*
 * Holds a set of GC event types, a GcEventTypeFilter built from that set, a display name and a
 * custom flag. The format is at version 1, which appends the name and the flag after the type
 * names; the reader also accepts version 0 and supplies defaults for it. Equality and hash cover
 * the filter and the name but not the custom flag.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.GcEventTypeFilter;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FilterByGcEventType implements GcEventTypeFilterElement {

    private static final String TAG = "filter by gc event types";

    private static final int VERSION = 1;

    private final Set<GcEventType> eventTypes;
    private final GcEventTypeFilter filter;
    private String name;
    private boolean custom;

    public FilterByGcEventType() {
        // The empty set with a null name gets the localized default name "GC Events".
        this(Collections.<GcEventType>emptySet(), null, false);
    }

    public FilterByGcEventType(Set<GcEventType> eventTypes, String name, boolean custom) {
        this.eventTypes = eventTypes;
        this.filter = new GcEventTypeFilter();
        // A null name is replaced by the localized "GC Events" text, so name is non-null in both
        // constructors.
        this.name = name != null ? name : I18n._ts(I18n.TextType.XTBS, "GC Events"); // $NON-NLS-1$
        this.custom = custom;
        filter.filterIds(eventTypes);
    }

    public FilterByGcEventType(ResourceReader reader) throws IOException {
        // Accepts any version from 0 to VERSION and keeps the returned value to choose the layout
        // of the fields that follow.
        final int version = reader.readVersion(0, VERSION);
        final int size = reader.readInt32();
        // The HashSet drops duplicate names. Unknown names are traced and skipped, so three stored
        // names with one unknown yield two types.
        this.eventTypes = new HashSet<GcEventType>();
        for (int i = 0; i < size; ++i) {
            final String typeName = reader.readString();
            try {
                // valueOf throws IllegalArgumentException for a name that is not a constant of
                // GcEventType.
                eventTypes.add(GcEventType.valueOf(typeName));
            } catch (IllegalArgumentException e) {
                Trace.error(e, () -> "Could not read event type " + typeName + " for GC filter by event type");
            }
        }
        // Version 0 data ends after the types. Only version 1 or later carries the name and the
        // custom flag.
        if (version >= 1) {
            this.name = reader.readString();
            this.custom = reader.readBoolean();
        } else {
            this.name = I18n._ts(I18n.TextType.XTBS, "GC Events"); // $NON-NLS-1$
            this.custom = false;
        }
        filter = new GcEventTypeFilter();
        filter.filterIds(eventTypes);
    }

    public Set<GcEventType> getEventTypes() {
        return eventTypes;
    }

    @Override
    public GcEventTypeFilter getFilter() {
        return filter;
    }

    public String getName() {
        return name;
    }

    public boolean isCustom() {
        return custom;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FilterByGcEventType) {
            final FilterByGcEventType other = (FilterByGcEventType) obj;
            // The custom flag is not compared, so elements differing only in custom are equal.
            return other.filter.equals(filter) && other.name.equals(this.name);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, which keeps hash and equality
        // consistent.
        return filter.hashCode() ^ name.hashCode();
    }

    @Override
    public String toString() {
        return "a filter by gc event types: " + this.name + ": " + Arrays.toString(eventTypes.toArray());
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeVersion(VERSION);
        writer.writeInt32(eventTypes.size());
        // Types are written by enum name in the set's iteration order and restored with valueOf.
        // The name and flag always follow, as in version 1.
        for (GcEventType eventType : eventTypes) writer.writeString(eventType.name());
        writer.writeString(name);
        writer.writeBoolean(custom);
    }

    @Override
    public String getTag() {
        return TAG;
    }

}
