/*
 * Represents one group for frame combining: a single method filter, or none for the "other" group,
 * together with a shared "any" filter. create() builds the full set of groups. createMatcher()
 * turns a group into a FilterEntityMatcher for stack matching. The persisted form is a version, a
 * flag saying whether a filter follows, the optional filter, then the any filter.
 */
package com.sap.jvm.profiling.snapshot.framecombiner;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * 
 * Represents a set of method filters.
 */
public final class FilterEntity implements CombinedEntity {
	private static final int VERSION = 0;
	
	private final MethodFilter filter;
	
	private final MethodFilter anyFilter;
	
	public FilterEntity(MethodFilter filter, MethodFilter anyFilter) {
		this.filter = filter;
		this.anyFilter = anyFilter;
	}
	
	/**
	 * Mirrors write(): the boolean flag tells whether a filter was stored, and when it is false
	 * the entity is the "other" group.
	 */
	public FilterEntity(ResourceReader reader) throws IOException {
		reader.readVersion(VERSION);
		
		if (reader.readBoolean()) {
			filter = new MethodFilter(reader);
		} else {
			filter = null;
		}
		anyFilter = new MethodFilter(reader);
	}
	
	/**
	 * Builds one entity per filter plus one trailing "other" entity with a null filter. All of
	 * them share a single wide filter named "any" that is built from every filter; for example, 3
	 * filters give 4 entities, and index 3 is "other".
	 */
	public static FilterEntity[] create(MethodFilter[] filters) {
		FilterEntity[] entities = new FilterEntity[filters.length + 1];
		MethodFilter anyFilter = MethodFilter.createWide("any", filters, true);
		for (int i = 0; i < filters.length; ++i) {
			entities[i] = new FilterEntity(filters[i], anyFilter);
		}
		entities[filters.length] = new FilterEntity(null, anyFilter);
		return entities;
	}

	public MethodFilter getFilter() {
		return filter;
	}

	public MethodFilter getAnyFilter() {
		return anyFilter;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof FilterEntity) {
			FilterEntity other = (FilterEntity) obj;
			
			// Two entities are equal only when both filters are null or both are equal, and their
			// any filters are also equal.
			if (filter == null) {
				if (other.filter != null) {
					return false;
				}
			} else {
				if (other.filter == null) {
					return false;
				} else if (! filter.equals(other.filter)) {
					return false;
				}
			}
			return anyFilter.equals(other.anyFilter);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 0;
		// A null filter adds 0, so for "other" the hash is just the any filter's hash.
		if (filter != null) {
			result = filter.hashCode();
		}
		return result ^ anyFilter.hashCode();
	}

	@Override
	public String toString() {
		if (filter == null) {
			return "other";
		} else {
			return filter.getName();
		}
	}

	public void write(ResourceWriter writer) throws IOException {
		writer.writeVersion(VERSION);
		
		if (filter == null) {
			writer.writeBoolean(false);
		} else {
			writer.writeBoolean(true);
			filter.write(writer);
		}
		anyFilter.write(writer);
	}
	
	public boolean isOther() {
		return filter == null;
	}

	public FilterEntityMatcher createMatcher() {
		return new FilterEntityMatcher(filter, anyFilter);
	}
}
