package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;

import java.io.IOException;
import java.util.Arrays;

/**
 * File-filter element that holds three parallel arrays (ids, display ids and fds) but builds its
 * FileFilter from the ids alone. The filter is created once in each constructor, and equality and
 * hashing go through it, so display ids and fds do not affect them.
 */
public final class FilterByFileId implements FileFilterElement {

	private static final String TAG = "filter by file ids";
	private static final int VERSION = 0;

	private final long[] ids;
	private final long[] displayIds;
	private final long[] fds;
	private final FileFilter filter;

	public FilterByFileId() {
		this(new long[0], new long[0], new long[0]);
	}

	/**
	 * The three arrays must have the same length, and these asserts check it only when assertions
	 * are enabled.
	 */
	public FilterByFileId(long[] ids, long[] displayIds, long[] fds) {
		assert (ids.length == displayIds.length);
		assert (ids.length == fds.length);

		this.ids = ids;
		this.displayIds = displayIds;
		this.fds = fds;
		this.filter = new FileFilter();
		this.filter.filterIds(ids);
	}

	/**
	 * One count is shared by all three arrays, which are read as consecutive blocks in the order
	 * write emits them.
	 */
	public FilterByFileId(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION, 0);
		int size = reader.readInt32();
		this.ids = readLongs(reader, size);
		this.displayIds = readLongs(reader, size);
		this.fds = readLongs(reader, size);
		this.filter = new FileFilter();
		this.filter.filterIds(this.ids);
	}

	public long[] getIds() {
		return this.ids;
	}

	public long[] getDisplayIds() {
		return displayIds;
	}

	public long[] getFds() {
		return fds;
	}

	@Override
    public FileFilter getFilter() {
		return this.filter;
	}

	@Override
    public boolean equals(Object obj) {
		if (obj instanceof FilterByFileId) {
			FilterByFileId other = (FilterByFileId) obj;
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
		return "a filter by file ids: " + Arrays.toString(this.ids);
	}

	@Override
    public void write(ResourceWriter writer) throws IOException {
		// Layout is the version, the count, all ids, all display ids, then all fds, each as 64-bit
		// values. For example, two files give 2, id1, id2, disp1, disp2, fd1, fd2.
		writer.writeVersion(VERSION);

		writer.writeInt32(ids.length);
		for (long id : this.ids) {
			writer.writeInt64(id);
		}
		for (long id : this.displayIds) {
			writer.writeInt64(id);
		}
		for (long id : this.fds) {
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
