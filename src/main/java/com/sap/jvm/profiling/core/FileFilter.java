package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Accepts files by a name set, a sorted id list, or both. Each criterion counts only while its
 * flag is set, and a file must pass every active one.
 */
public final class FileFilter {

	final public static String NO_FILTER = "**";

	private HashSet<UTF8String> names;
	/**
	 * Must stay in ascending order, because contains() looks ids up by binary search.
	 */
	private ArrayList<Long>		sortedIds;
	private boolean             filteringIds;
	private boolean             filteringNames;

	
	public FileFilter() {
		names          = new HashSet<UTF8String>();
		sortedIds      = new ArrayList<Long>();
		filteringIds   = false;
		filteringNames = false;
	}
	
	public FileFilter(UTF8String[] filenames) {
		this();
		filterNames(filenames);
	}
	

	public boolean isFiltering() {
		return filteringIds || filteringNames;
	}
	
	public boolean isFilteringId() {
		return filteringIds;
	}
	
	public boolean isFilteringNames() {
		return filteringNames;
	}	
	
	/**
	 * Lists the name part first, then the id part, with no separator between them. Returns an
	 * empty string when nothing is filtered.
	 */
	public String asString() {
		final StringBuilder buffer;
		
		buffer = new StringBuilder();
		if (filteringNames)
			appendFileNames(buffer);
		
		if (filteringIds)
			appendFileIds(buffer);
		
		return buffer.toString();
	}

	/*
	 * Returns all file names held by the name filter (empty if none are set).
	 * Names that cannot be decoded are returned as "???".
	 */
	public String[] getFileNames() {
		// Array order follows HashSet iteration, so callers must not rely on it.
		final String[] result;
		int            idx;
		
		result = new String[names.size()];
		idx    = 0;
		for (UTF8String name : names) {
			try {
				result[idx] = new String(name.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				result[idx] = "???";
			}
			idx++;
		}		
		
		return result;
	}
	
	public FileFilter copy() {
		final FileFilter result;
		
		result = new FileFilter();
		result.names          = new HashSet<UTF8String>(names);
		result.sortedIds      = new ArrayList<Long>(sortedIds);
		result.filteringIds   = filteringIds;
		result.filteringNames = filteringNames;
		
		return result;
	}
	
	/*
	 * Narrowing a filter means the result will accept only those
	 * files that are accepted by both filters.
	 */
	public void narrow(FileFilter otherFilter) {
		// While the id flag is clear, sortedIds is empty, and so is the other filter's list when
		// its flag is clear. Taking over its ids therefore keeps the list sorted.
		if (!filteringIds) {
			
			/* 'narrow' does also happen to contain the union (for filtering lists) */
			filteringIds = otherFilter.filteringIds;
			sortedIds.addAll(otherFilter.sortedIds);
			
		} else if (otherFilter.filteringIds) {
			// Intersection: only ids present in both lists survive. For example, {2,5,9} narrowed
			// by {5,9,12} gives {5,9}.
			final ArrayList<Long> tmpIds;
			
			tmpIds = new ArrayList<Long>();
			for (long id : sortedIds)
				if (otherFilter.contains(id))
					tmpIds.add(id);
			
			sortedIds = tmpIds;
			Collections.sort(sortedIds);
		}
		
		if (!filteringNames) {
			
			/* 'narrow' does also happen to contain the union (for filtering lists) */			
			filteringNames = otherFilter.filteringNames;
			names.addAll(otherFilter.names);

		} else if (otherFilter.filteringNames) {
			final HashSet<UTF8String> tmpNames;
			
			tmpNames = new HashSet<UTF8String>();
			for (UTF8String name : names)
				if (otherFilter.names.contains(name))
					tmpNames.add(name);
			
			names = tmpNames;
		}
	}

	public void remove() {
		filteringIds   = false;
		filteringNames = false;
		names          = new HashSet<UTF8String>();
		sortedIds      = new ArrayList<Long>();		
	}
	
	/**
	 * Replaces any earlier names rather than adding to them. An empty array still sets the flag,
	 * so every name is then rejected.
	 */
	public void filterNames(UTF8String[] fileNames) {
		names.clear();
		
		for (UTF8String name : fileNames)
			names.add(name);
		
		filteringNames = true;
	}
	
	/* fileIds must always be valid, i.e. must be specified for all files */
	public void filterIds(long[] fileIds) {
		// Replaces any earlier ids. Duplicates are kept, and the sort below is what makes binary
		// search valid.
		sortedIds.clear();
		
		for (int i = 0; i < fileIds.length; i++)
			sortedIds.add(fileIds[i]);

		Collections.sort(sortedIds);
		
		filteringIds = true;
	}

	/*
	 * If a valid fileId (not -1) is specified and ids are filtered, it must be
	 * listed in the filter. If names are filtered, the name must be listed too.
	 */
	public boolean applies(UTF8String name, long id) {
		
		// An id of -1 skips only the id check; the name check below still applies. With ids {4,9},
		// id 5 fails and id -1 passes.
		if (filteringIds && id != -1 && !contains(id))
			return false;
		
		if (filteringNames && !names.contains(name))
			return false;
		
		return true;
	}

	private boolean contains(long fileId) {
		return Collections.binarySearch(sortedIds, fileId) >= 0;
	}
	
	/**
	 * Uses the same four fields as equals(), so equal filters hash alike.
	 */
	public int hashCode() {
		return names.hashCode() ^ sortedIds.hashCode() + 
			   (filteringIds   ? 3 : 5) + 
			   (filteringNames ? 7 : 11);
	}
	
	public boolean equals(Object obj) {
		final FileFilter tmpFilter;
		
		if (this == obj) return true;
		
		if (obj == null || !(obj instanceof FileFilter)) return false;

		tmpFilter = (FileFilter) obj;
		
		return names.equals(tmpFilter.names) && sortedIds.equals(tmpFilter.sortedIds) &&
			   filteringIds == tmpFilter.filteringIds &&
			   filteringNames == tmpFilter.filteringNames;
	}
	
	public String toString() {
		final StringBuilder builder;
		
		builder = new StringBuilder();
		
		builder.append("Filter file names (");
		builder.append(filteringNames ? "X): " : " ): ");
		builder.append(names.toString());
		builder.append(", file ids (");
		builder.append(filteringIds ? "X): " : " ): ");
		builder.append(sortedIds);
		
		return builder.toString();
	}

	/* 
	 * Produces statements of the form:
	 * name=<fileName1> || ... || name=<fileNameN>
	 */
	private void appendFileNames(final StringBuilder buffer) {
		
		if (names.isEmpty()) {
			buffer.append("matching no file name");
		} else {
			boolean firstEntry;
			
			firstEntry = true;
			for (UTF8String nextFileName : names) {
				if (!firstEntry)
					buffer.append(" || ");
			
				buffer.append("name=").append(UTF8Util.asString(nextFileName.getBytes()));
				firstEntry = false;
			}
		}		
	}

	/* 
	 * Produces statements of the form:
	 * id=<fileId1> || ... || id=<fileIdN>
	 */
	private void appendFileIds(final StringBuilder buffer) {
		
		if (sortedIds.isEmpty()) {
			buffer.append("matching no file id");
		} else {
			boolean firstEntry;
			
			firstEntry = true;
			for (long id : sortedIds) {
				if (!firstEntry)
					buffer.append(" || ");
			
				buffer.append("id=").append(id);
				firstEntry = false;
			}
		}
	}
}
