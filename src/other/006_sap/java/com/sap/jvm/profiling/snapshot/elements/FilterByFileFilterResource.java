/*
 * File-filter element that refers by name to a filter stored as a separate resource, and fetches
 * that resource on each getFilter call. Only the name is written, compared and hashed, so two
 * elements naming the same resource are equal whatever the resource holds.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;
import com.sap.jvm.profiling.snapshot.resource.FileFilterResource;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public class FilterByFileFilterResource implements FileFilterElement {

	private static final String TAG = "filter by a file filter resource";
	private static final int VERSION = 0;

	/**
	 * The only state, which the no-argument constructor leaves null.
	 */
	private final ResourceName filterResourceName;

	public FilterByFileFilterResource() {
		this((ResourceName) null);
	}

	public FilterByFileFilterResource(ResourceName filterResourceName) {
		this.filterResourceName = filterResourceName;
	}

	public FilterByFileFilterResource(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION, 0);
		this.filterResourceName = reader.readResourceName();
	}

	@Override
	public FileFilter getFilter() {
		// Looked up afresh on every call through the name's resource manager, with a new
		// ProgressReporter.
		Object filterResource = null;
		try {
			filterResource = this.filterResourceName.getResourceManager().get(this.filterResourceName,
					new ProgressReporter());
		} catch (IOException e) {
			// A failed lookup is logged and not rethrown, and falls through to the empty-filter
			// result below.
			Trace.error("Could not get filter resource", e);
		}
		if (filterResource == null) {
			// instead of NPE we supply an empty filter
			return new FileFilter();
		}
		// Casts the stored resource to FileFilterResource; any other type fails with
		// ClassCastException.
		return ((FileFilterResource) filterResource).getFilter();
	}

	@Override
    public boolean equals(Object obj) {
		if (obj instanceof FilterByFileFilterResource) {
			FilterByFileFilterResource other = (FilterByFileFilterResource) obj;
			return other.filterResourceName.equals(this.filterResourceName);
		} else {
			return false;
		}
	}

	@Override
    public int hashCode() {
		return this.filterResourceName.hashCode();
	}

	@Override
    public String toString() {
		return "a filter by file filter resource";
	}

	@Override
    public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		this.filterResourceName.write(writer);
	}

	@Override
    public String getTag() {
		return TAG;
	}

}
