/*
 * GC filter element that selects garbage collections by id, building a GcFilter from the ids once
 * at construction. Equality and hashing go through that filter, and write and the reading
 * constructor share one layout.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.GcFilter;

import java.io.IOException;
import java.util.Arrays;

public final class FilterByGcId implements GcFilterElement {

	private static final String TAG = "filter by gc ids";
	private static final int VERSION = 0;

	/**
	 * Kept as given, and getIds returns this same array.
	 */
	private final long[] ids;
	private final GcFilter filter;

	public FilterByGcId() {
		this(new long[0]);
	}

	public FilterByGcId(long[] ids) {
		this.ids = ids;
		this.filter = new GcFilter();
		this.filter.filterIds(ids);
	}

	/**
	 * Reads the version, a count, then that many 64-bit ids, matching write.
	 */
	public FilterByGcId(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION, 0);
		int size = reader.readInt32();
		this.ids = readLongs(reader, size);
		this.filter = new GcFilter();
		this.filter.filterIds(this.ids);
	}

	public long[] getIds() {
		return this.ids;
	}

	@Override
    public GcFilter getFilter() {
		return this.filter;
	}

	@Override
    public boolean equals(Object obj) {
		if (obj instanceof FilterByGcId) {
			FilterByGcId other = (FilterByGcId) obj;
			// Compared through the filters, so the result follows how GcFilter defines equality
			// for its ids.
			return other.filter.equals(this.filter);
		} else {
			return false;
		}
	}

	@Override
    public int hashCode() {
		return filter.hashCode();
	}

	@Override
    public String toString() {
		return "a filter by gc ids: " + Arrays.toString(this.ids);
	}

	@Override
    public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		// For example, ids {7, 9} are written as the version, then 2, 7, 9.
		writer.writeInt32(ids.length);
		for (long id : this.ids) {
			writer.writeInt64(id);
		}
	}

	private long[] readLongs(ResourceReader reader, int size) throws IOException {
		long[] result = new long[size];
		for (int i = 0; i < size; i++) {
			result[i] = reader.readInt64();
		}
		return result;
	}

	@Override
    public String getTag() {
		return TAG;
	}

}
