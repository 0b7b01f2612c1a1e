/*
 * GC-event filter element built from a set of event types plus a display name and a custom flag,
 * with a GcEventTypeFilter derived from the set at construction. Types are stored by enum constant
 * name, so reading looks each one up with valueOf. Version 0 data holds only the types, version 1
 * adds the name and custom flag, and reading fills in defaults for older data.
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
	//V0: GC type only
	//V1: v0 + name + custom
	private static final int VERSION = 1;

	private final Set<GcEventType> eventTypes;
	private final GcEventTypeFilter filter;
	/**
	 * Never null after construction: a null argument or version 0 data gives the localized default
	 * "GC Events".
	 */
	private String name;
	private boolean custom;

	public FilterByGcEventType() {
		// Empty type set, default name, not custom.
		this(Collections.<GcEventType> emptySet(), null, false);
	}

	public FilterByGcEventType(Set<GcEventType> eventTypes, String name, boolean custom) {
		this.eventTypes = eventTypes;
		this.filter = new GcEventTypeFilter();
		this.name = name != null ? name : I18n._t(I18n.TextType.XTBS, "GC Events");
		this.custom = custom;
		this.filter.filterIds(eventTypes);
	}

	public FilterByGcEventType(ResourceReader reader) throws IOException {
		// The returned version decides below whether a name and custom flag follow the type list.
		int version = reader.readVersion(0, VERSION);
		int size = reader.readInt32();
		this.eventTypes = new HashSet<GcEventType>();
		for (int i = 0; i < size; i++) {
			String typeName = reader.readString();
			try {
				// A name with no matching constant is logged and skipped, so the set can end up
				// smaller than size.
				this.eventTypes.add(GcEventType.valueOf(typeName));
			} catch (IllegalArgumentException e) {
				// Could not read event type.
				Trace.error("Could not read event type " + typeName + " for GC filter by event type", e);
			}
		}
		// Version 1 data carries the name and custom flag after the types, while version 0 data
		// ends after the types.
		if (version >= VERSION) {
			this.name = reader.readString();
			this.custom = reader.readBoolean();
		} else {
			this.name = I18n._t(I18n.TextType.XTBS, "GC Events");
			this.custom = false;
		}
		this.filter = new GcEventTypeFilter();
		this.filter.filterIds(this.eventTypes);
	}

	public Set<GcEventType> getEventTypes() {
		return this.eventTypes;
	}

	@Override
    public GcEventTypeFilter getFilter() {
		return this.filter;
	}

	public String getName() {
		return this.name;
	}

	public boolean isCustom() {
		return this.custom;
	}

	@Override
    public boolean equals(Object obj) {
		if (obj instanceof FilterByGcEventType) {
			FilterByGcEventType other = (FilterByGcEventType) obj;
			// Compares the filter and the name only; the custom flag takes part in neither
			// equality nor hash.
			return other.filter.equals(this.filter) && other.name.equals(this.name);
		} else {
			return false;
		}
	}

	@Override
    public int hashCode() {
		return filter.hashCode() ^ name.hashCode();
	}

	@Override
    public String toString() {
		return "a filter by gc event types: " + this.name + ": " + Arrays.toString(this.eventTypes.toArray());
	}

	@Override
    public void write(ResourceWriter writer) throws IOException {
		// Always writes the current version, so the output includes the name and custom flag.
		// Types go out in the set's iteration order.
		writer.writeVersion(VERSION);

		writer.writeInt32(eventTypes.size());
		for (GcEventType type : this.eventTypes) {
			writer.writeString(type.name());
		}
		writer.writeString(this.name);
		writer.writeBoolean(this.custom);
	}

	@Override
    public String getTag() {
		return TAG;
	}

}
