package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;

import java.io.IOException;
import java.util.Arrays;

/**
 * File-filter element that accepts files by name, building a FileFilter from the names once at
 * construction. Equality and hashing defer to that filter. write stores the names, and the reading
 * constructor rebuilds both the array and the filter from them.
 */
public final class FilterByFileName implements FileFilterElement {

	private static final String TAG = "filter by file names";
	private static final int VERSION = 0;

	private final UTF8String[] names;
	private final FileFilter filter;

	public FilterByFileName() {
		this(new UTF8String[0]);
	}

	public FilterByFileName(UTF8String[] names) {
		this.names = names;
		this.filter = new FileFilter();
		this.filter.filterNames(names);
	}

	public FilterByFileName(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION, 0);
		this.names = new UTF8String[reader.readInt32()];
		for (int i = 0; i < this.names.length; i++) {
			// Names come back through readInternedUTF while write emits them with writeUTF, so the
			// two calls must stay matched for a round trip.
			this.names[i] = reader.readInternedUTF();
		}
		this.filter = new FileFilter();
		this.filter.filterNames(this.names);
	}

	public UTF8String[] getNames() {
		return this.names;
	}

	@Override
    public FileFilter getFilter() {
		return this.filter;
	}

	@Override
    public boolean equals(Object obj) {
		if (obj instanceof FilterByFileName) {
			FilterByFileName other = (FilterByFileName) obj;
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
		return "a filter by file names: " + Arrays.toString(this.names);
	}

	@Override
    public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);

		// Layout is the version, the count, then each name in array order.
		writer.writeInt32(names.length);
		for (UTF8String name : this.names) {
			writer.writeUTF(name);
		}
	}

	@Override
    public String getTag() {
		return TAG;
	}

}
